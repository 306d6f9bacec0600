// Stand-in for the game's entity renderer factory: only what the mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** What a renderer is built from (models, item and block renderers). */
    class class_5618 {
    }
}
