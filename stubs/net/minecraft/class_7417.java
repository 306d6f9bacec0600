// Stand-in for the game's text content (what a text holds before its appended texts): only what the mod names.
package net.minecraft;

public interface class_7417 {
    /** The content as shown. */
    String render();

    /** A literal string. */
    record Literal(String text) implements class_7417 {
        @Override
        public String render() {
            return text;
        }
    }
}
