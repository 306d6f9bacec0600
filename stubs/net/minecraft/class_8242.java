// Stand-in for the game's sign text (one side, four lines): only what the mod calls, plus a line getter for tests.
package net.minecraft;

public final class class_8242 {
    private final class_2561[] lines;

    public class_8242() {
        this(new class_2561[] {class_2561.method_43470(""), class_2561.method_43470(""), class_2561.method_43470(""), class_2561.method_43470("")});
    }

    private class_8242(class_2561[] lines) {
        this.lines = lines;
    }

    /** A copy with the given line replaced. */
    public class_8242 method_49857(int line, class_2561 text) {
        class_2561[] copy = lines.clone();
        copy[line] = text;
        return new class_8242(copy);
    }

    /** Not called by the mod: lets tests read what a sign shows. */
    public class_2561 line(int line) {
        return lines[line];
    }
}
