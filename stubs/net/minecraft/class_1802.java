// Stand-in for the game's item list: the items the mod names.
package net.minecraft;

public final class class_1802 {
    /** The book and quill (pages of plain strings). */
    public static final class_1792 field_8674 = new class_1792(new class_1792.class_1793().method_7889(1));
    /** The written (signed) book. */
    public static final class_1792 field_8360 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8251 = new class_1792(new class_1792.class_1793());
    /** The iron pickaxe. */
    public static final class_1792 field_8403 = new class_1792(new class_1792.class_1793().method_7889(1));

    private class_1802() {
    }
}
