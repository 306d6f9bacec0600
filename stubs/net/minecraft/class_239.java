// Stand-in for the game's hit result (of a ray cast): only what the mod calls.
package net.minecraft;

public abstract class class_239 {
    public abstract class_240 method_17783();

    /** What a ray cast hit. */
    public enum class_240 {
        /** Nothing. */
        field_1333,
        /** A block. */
        field_1332,
        /** An entity. */
        field_1331
    }
}
