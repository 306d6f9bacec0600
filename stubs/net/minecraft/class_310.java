// Stand-in for the game's client: only what the mod calls.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public final class_757 field_1773 = new class_757();
    public final class_327 field_1772 = new class_327();
    /** The local player and the world it is in; both null while no world is open. */
    public class_746 field_1724;
    public class_638 field_1687;
    /** The open screen, or null. */
    public class_437 field_1755;
    private final class_1041 window = new class_1041();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_1041 method_22683() {
        return window;
    }

    /** Closes the open screen and opens the given one (null: none) at the window's size. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.open(this, window.method_4486(), window.method_4502());
        }
    }

    /** The stand-in host is a single-player game: its integrated server runs while a world is open. */
    public boolean method_1496() {
        return field_1687 != null;
    }

    public boolean method_1542() {
        return field_1687 != null;
    }
}
