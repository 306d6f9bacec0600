// Stand-in for the game's default attribute container: only what the mod calls.
package net.minecraft;

public class class_5132 {
    /** Builder of an entity type's default attributes. */
    public static class class_5133 {
        /** The values set so far, by attribute. */
        public final java.util.Map<class_6880<class_1320>, Double> values = new java.util.LinkedHashMap<>();

        public class_5133 method_26868(class_6880<class_1320> attribute, double value) {
            values.put(attribute, value);
            return this;
        }
    }
}
