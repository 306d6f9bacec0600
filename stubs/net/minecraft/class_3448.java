// Stand-in for the game's stat type: makes the stat of one value (the same for an equal value).
package net.minecraft;

public class class_3448<T> {
    public class_3445<T> method_14956(T value) {
        return new class_3445<>(this, value);
    }
}
