// Stand-in for the game's stream codec: writes a value to a buffer and reads it back; only what the mod calls.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Composite codecs write their fields in argument order and read them back in that same order into
 * the constructor, so a buffer decodes only what was encoded field by field.
 */
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> class_9139<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }
        };
    }

    /** A record of one field, encoded by its codec and rebuilt through the constructor. */
    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> codec1, Function<C, T1> get1,
            Function<T1, C> constructor) {
        return of((buf, value) -> codec1.encode(buf, get1.apply(value)),
                buf -> constructor.apply(codec1.decode(buf)));
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> codec1, Function<C, T1> get1,
            class_9139<? super B, T2> codec2, Function<C, T2> get2, BiFunction<T1, T2, C> constructor) {
        return of((buf, value) -> {
            codec1.encode(buf, get1.apply(value));
            codec2.encode(buf, get2.apply(value));
        }, buf -> {
            T1 v1 = codec1.decode(buf);
            return constructor.apply(v1, codec2.decode(buf));
        });
    }

    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(class_9139<? super B, T1> codec1, Function<C, T1> get1,
            class_9139<? super B, T2> codec2, Function<C, T2> get2, class_9139<? super B, T3> codec3, Function<C, T3> get3,
            class_9139<? super B, T4> codec4, Function<C, T4> get4, class_9139<? super B, T5> codec5, Function<C, T5> get5,
            Function5<T1, T2, T3, T4, T5, C> constructor) {
        return of((buf, value) -> {
            codec1.encode(buf, get1.apply(value));
            codec2.encode(buf, get2.apply(value));
            codec3.encode(buf, get3.apply(value));
            codec4.encode(buf, get4.apply(value));
            codec5.encode(buf, get5.apply(value));
        }, buf -> {
            T1 v1 = codec1.decode(buf);
            T2 v2 = codec2.decode(buf);
            T3 v3 = codec3.decode(buf);
            T4 v4 = codec4.decode(buf);
            return constructor.apply(v1, v2, v3, v4, codec5.decode(buf));
        });
    }

    interface Function5<T1, T2, T3, T4, T5, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }
}
