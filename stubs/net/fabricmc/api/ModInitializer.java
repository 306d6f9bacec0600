// Stand-in for Fabric loader's main entrypoint: the host calls onInitialize once at start.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
