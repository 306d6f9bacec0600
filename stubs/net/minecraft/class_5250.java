// Stand-in for the game's mutable text: a content followed by appended texts; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings = new ArrayList<>();
    private final List<class_124> formatting = new ArrayList<>();
    private class_2583 style = class_2583.EMPTY;

    public class_5250(class_7417 content) {
        this.content = content;
    }

    @Override
    public class_7417 method_10851() {
        return content;
    }

    /** Appends the text; returns this text. */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** Adds the formatting (colour, bold...) to the text's style; returns this text. */
    public class_5250 method_27692(class_124 format) {
        formatting.add(format);
        return this;
    }

    /** The formatting given to this text. */
    public List<class_124> formatting() {
        return formatting;
    }

    /** Gives the text the style the function makes of its current one; returns this text. */
    public class_5250 method_27694(UnaryOperator<class_2583> styler) {
        style = styler.apply(style);
        return this;
    }

    /** The style given through method_27694. */
    public class_2583 style() {
        return style;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(content);
        copy.siblings.addAll(siblings);
        copy.formatting.addAll(formatting);
        copy.style = style;
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(content.render());
        for (class_2561 sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
