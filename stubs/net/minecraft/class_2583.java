// Stand-in for the game's text style: colour, bold, underline, hover and click events; only what the mod calls.
package net.minecraft;

public final class class_2583 {
    static final class_2583 EMPTY = new class_2583(null, null, null, null, null);

    private final class_124 color;
    private final Boolean bold;
    private final Boolean underlined;
    private final class_2568 hoverEvent;
    private final class_2558 clickEvent;

    private class_2583(class_124 color, Boolean bold, Boolean underlined, class_2568 hoverEvent, class_2558 clickEvent) {
        this.color = color;
        this.bold = bold;
        this.underlined = underlined;
        this.hoverEvent = hoverEvent;
        this.clickEvent = clickEvent;
    }

    /**
     * Stores any class_124 value as the colour; the game first turns it into a text colour, so a
     * value that is not a colour, such as bold, leaves no colour there.
     */
    public class_2583 method_10977(class_124 color) {
        return new class_2583(color, bold, underlined, hoverEvent, clickEvent);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, underlined, hoverEvent, clickEvent);
    }

    public class_2583 method_30938(Boolean underlined) {
        return new class_2583(color, bold, underlined, hoverEvent, clickEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, bold, underlined, hoverEvent, clickEvent);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, underlined, hoverEvent, clickEvent);
    }

    public class_124 color() {
        return color;
    }

    public boolean bold() {
        return Boolean.TRUE.equals(bold);
    }

    public boolean underlined() {
        return Boolean.TRUE.equals(underlined);
    }

    public class_2568 hoverEvent() {
        return hoverEvent;
    }

    public class_2558 clickEvent() {
        return clickEvent;
    }
}
