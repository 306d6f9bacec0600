// Stand-in for the game's movement input of the local player: what the keys ask for this tick.
package net.minecraft;

public class class_744 {
    /** Forward (+) or back (-). */
    public float field_3905;
    /** Left (+) or right (-). */
    public float field_3907;
    /** Jump. */
    public boolean field_3904;
    /** Sneak. */
    public boolean field_3903;
}
