// Stand-in for Fabric API's packet sender handed to connection events; the mod never uses it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
