// Stand-in for the game's item data component types: the ones the mod names.
package net.minecraft;

public final class class_9334 {
    /** A stack's custom name. */
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name");
    /** The pages of a book and quill. */
    public static final class_9331<class_9301> field_49653 = new class_9331<>("writable_book_content");

    private class_9334() {
    }
}
