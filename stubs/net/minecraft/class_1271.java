// Stand-in for the game's result of using an item: whether the use took, and the stack left in the hand; only what the mod calls.
package net.minecraft;

public class class_1271<T> {
    private final boolean success;
    private final T value;

    private class_1271(boolean success, T value) {
        this.success = success;
        this.value = value;
    }

    /** The use took; value is what the hand holds after it. */
    public static <T> class_1271<T> method_22427(T value) {
        return new class_1271<>(true, value);
    }

    /** The use did nothing (an item's default). */
    static <T> class_1271<T> pass(T value) {
        return new class_1271<>(false, value);
    }
}
