// Stand-in for the game's action result: only what the mod calls.
package net.minecraft;

public enum class_1269 {
    /** Nothing was done; the interaction goes on as usual. */
    field_5811,
    /** The action was done (e.g. a block item placed its block). */
    field_5812,
    /** The interaction is refused. */
    field_5814
}
