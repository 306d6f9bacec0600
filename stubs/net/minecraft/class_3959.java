// Stand-in for the game's ray-cast context: only what the mod calls.
package net.minecraft;

public class class_3959 {
    final class_243 start;
    final class_243 end;

    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    /** Which block shapes stop the ray; in the stand-in, solid blocks. */
    public enum class_3960 {
        field_17558
    }

    /** Whether fluids stop the ray; the stand-in's blocks hold none. */
    public enum class_242 {
        field_1348
    }
}
