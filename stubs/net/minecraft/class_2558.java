// Stand-in for the game's click event of a text: an action and its value.
package net.minecraft;

public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    public class_2559 action() {
        return action;
    }

    public String value() {
        return value;
    }

    /** What clicking the text does. */
    public enum class_2559 {
        /** Runs the value as a command. */
        field_11750
    }
}
