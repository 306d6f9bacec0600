// Stand-in for Fabric loader's environment type: only what the mod names.
package net.fabricmc.api;

public enum EnvType {
    CLIENT
}
