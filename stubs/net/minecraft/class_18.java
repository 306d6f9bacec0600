// Stand-in for the game's saved data: only what the mod calls, extends or overrides.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    public abstract class_2487 method_75(class_2487 tag, class_7225.class_7874 registries);

    /** Marks the data changed; the stand-in storage keeps data in memory, so nothing more is due. */
    public void method_80() {
    }

    /** How to create new data and how to load it from NBT; the third part (data fixing) is unused. */
    public record class_8645<T extends class_18>(Supplier<T> constructor,
            BiFunction<class_2487, class_7225.class_7874, T> deserializer, Object dataFixType) {
    }
}
