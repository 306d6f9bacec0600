// Stand-in for the game's hover event of a text: an action and its value.
package net.minecraft;

public class class_2568 {
    private final class_5247<?> action;
    private final Object value;

    public <T> class_2568(class_5247<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public class_5247<?> action() {
        return action;
    }

    public Object value() {
        return value;
    }

    /** What hovering over the text shows, typed by its value. */
    public static final class class_5247<T> {
        /** Shows a text. */
        public static final class_5247<class_2561> field_24342 = new class_5247<>();

        private class_5247() {
        }
    }
}
