// Stand-in for the game's container (inventory): only what the mod calls.
package net.minecraft;

public interface class_1263 {
    int method_5439();

    class_1799 method_5438(int slot);

    void method_5447(int slot, class_1799 stack);

    /** Marks the container changed; stand-in containers live in memory, so nothing more is due. */
    default void method_5431() {
    }
}
