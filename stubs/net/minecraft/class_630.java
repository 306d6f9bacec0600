// Stand-in for the game's model part: its pose and visibility; drawing it does nothing.
package net.minecraft;

public class class_630 {
    /** Rotation about x, in radians. */
    public float field_3654;
    public boolean field_3665 = true;

    public void method_22698(class_4587 matrices, class_4588 vertices, int light, int overlay) {
    }
}
