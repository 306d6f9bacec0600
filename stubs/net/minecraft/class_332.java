// Stand-in for the game's GUI draw context: nothing is drawn here, so its calls do nothing.
package net.minecraft;

public class class_332 {
    private final class_4587 matrices = new class_4587();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_51430(class_327 font, class_5481 line, int x, int y, int color, boolean shadow) {
    }

    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
    }

    public void method_52706(class_2960 sprite, int x, int y, int width, int height) {
    }

    /** The GUI's width: the window's. */
    public int method_51421() {
        return class_310.method_1551().method_22683().method_4486();
    }

    public class_4587 method_51448() {
        return matrices;
    }
}
