// Stand-in for the game's tag key: a named set of registry values (e.g. blocks), membership as a test.
package net.minecraft;

import java.util.function.Predicate;

public final class class_6862<T> {
    private final class_2960 id;
    private final Predicate<T> members;

    public class_6862(class_2960 id, Predicate<T> members) {
        this.id = id;
        this.members = members;
    }

    public boolean contains(T value) {
        return members.test(value);
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
