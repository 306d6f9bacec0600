// Stand-in for the game's button: a label and what pressing it does; only what the mod calls.
package net.minecraft;

public class class_4185 implements class_364 {
    private class_2561 message;
    private final class_4241 onPress;

    private class_4185(class_2561 message, class_4241 onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(new class_4185(message, onPress));
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /** The button is pressed. */
    public void method_25306() {
        onPress.onPress(this);
    }

    /** What pressing the button does. */
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Builds a button; position and size do not matter where nothing is drawn. */
    public static class class_7840 {
        private final class_4185 button;

        private class_7840(class_4185 button) {
            this.button = button;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            return this;
        }

        public class_4185 method_46431() {
            return button;
        }
    }
}
