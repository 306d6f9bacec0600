// Stand-in for the game's sound event list: the sounds the mod names.
package net.minecraft;

/**
 * Makes each sound event here without registering it, unlike the game's list, which registers
 * every sound; only ambient.cave carries a game sound id, and each other sound's id is its own
 * field name.
 */
public final class class_3417 {
    public static final class_6880<class_3414> field_14564 = of("ambient.cave");
    /* Sounds the mod names by field alone (nothing in its code says which): their ids carry the field name. */
    public static final class_6880<class_3414> field_15152 = of("field_15152");
    public static final class_3414 field_14562 = sound("field_14562");
    public static final class_3414 field_14627 = sound("field_14627");
    public static final class_3414 field_14670 = sound("field_14670");
    public static final class_3414 field_14967 = sound("field_14967");
    public static final class_3414 field_15115 = sound("field_15115");
    public static final class_6880<class_3414> field_18311 = of("field_18311");
    public static final class_6880<class_3414> field_23060 = of("field_23060");
    public static final class_6880<class_3414> field_14654 = of("field_14654");
    public static final class_3414 field_14713 = sound("field_14713");
    public static final class_3414 field_43154 = sound("field_43154");
    public static final class_3414 field_38366 = sound("field_38366");
    public static final class_3414 field_28973 = sound("field_28973");
    public static final class_3414 field_26980 = sound("field_26980");
    public static final class_3414 field_15163 = sound("field_15163");
    public static final class_3414 field_15117 = sound("field_15117");
    public static final class_3414 field_15008 = sound("field_15008");
    public static final class_3414 field_14891 = sound("field_14891");
    public static final class_3414 field_14840 = sound("field_14840");
    public static final class_3414 field_14726 = sound("field_14726");
    public static final class_3414 field_14703 = sound("field_14703");
    public static final class_3414 field_14696 = sound("field_14696");
    public static final class_3414 field_14621 = sound("field_14621");
    public static final class_3414 field_14664 = sound("field_14664");
    public static final class_3414 field_14780 = sound("field_14780");
    public static final class_3414 field_14792 = sound("field_14792");
    public static final class_3414 field_14852 = sound("field_14852");
    public static final class_3414 field_14879 = sound("field_14879");
    public static final class_3414 field_15026 = sound("field_15026");
    public static final class_3414 field_15057 = sound("field_15057");
    public static final class_3414 field_15102 = sound("field_15102");
    public static final class_3414 field_15136 = sound("field_15136");
    public static final class_3414 field_15174 = sound("field_15174");
    public static final class_3414 field_15215 = sound("field_15215");
    public static final class_3414 field_26942 = sound("field_26942");
    public static final class_3414 field_14770 = sound("field_14770");
    public static final class_3414 field_15021 = sound("field_15021");
    public static final class_3414 field_14993 = sound("field_14993");

    private class_3417() {
    }

    private static class_3414 sound(String path) {
        return class_3414.method_47908(class_2960.method_60656(path));
    }

    private static class_6880<class_3414> of(String path) {
        return new class_6880<>(class_3414.method_47908(class_2960.method_60656(path)));
    }
}
