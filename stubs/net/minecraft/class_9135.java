// Stand-in for the game's basic stream codecs: only the ones the mod's payloads use.
package net.minecraft;

public final class class_9135 {
    public static final class_9139<class_9129, Boolean> field_48547 = class_9139.of(class_9129::writeBoolean, class_9129::readBoolean);
    public static final class_9139<class_9129, Integer> field_48550 = class_9139.of(class_9129::writeInt, class_9129::readInt);
    public static final class_9139<class_9129, Double> field_48553 = class_9139.of(class_9129::writeDouble, class_9129::readDouble);
    public static final class_9139<class_9129, String> field_48554 = class_9139.of(class_9129::writeString, class_9129::readString);

    private class_9135() {
    }
}
