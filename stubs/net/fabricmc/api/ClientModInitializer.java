// Stand-in for Fabric loader's client entrypoint: the host calls onInitializeClient after the main entrypoints.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
