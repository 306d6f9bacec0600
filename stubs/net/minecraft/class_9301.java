// Stand-in for the game's book-and-quill content: its pages.
package net.minecraft;

import java.util.List;

public record class_9301(List<class_9262<String>> pages) {
}
