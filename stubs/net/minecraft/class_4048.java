// Stand-in for the game's entity dimensions (box width and height): only what the mod calls.
package net.minecraft;

public final class class_4048 {
    final float width;
    final float height;

    private class_4048(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static class_4048 method_18385(float width, float height) {
        return new class_4048(width, height);
    }
}
