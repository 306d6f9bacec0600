// Stand-in for the game's font: every glyph 6 pixels wide; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    private static final int GLYPH_WIDTH = 6;

    public int method_1727(String text) {
        return text.length() * GLYPH_WIDTH;
    }

    public int method_30880(class_5481 line) {
        return method_1727(line.text());
    }

    /** Wraps the text at spaces and line breaks into lines at most maxWidth wide (a longer word stands alone). */
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && method_1727(line + " " + word) > maxWidth) {
                    lines.add(new class_5481(line.toString()));
                    line.setLength(0);
                }
                line.append(line.length() > 0 ? " " : "").append(word);
            }
            lines.add(new class_5481(line.toString()));
        }
        return lines;
    }
}
