// Stand-in for the game's filterable value (e.g. a book page): the raw value and, if any, a filtered one.
package net.minecraft;

import java.util.Optional;

public record class_9262<T>(T raw, Optional<T> filtered) {
    /** A value with no filtered form. */
    public static <T> class_9262<T> method_57137(T raw) {
        return new class_9262<>(raw, Optional.empty());
    }
}
