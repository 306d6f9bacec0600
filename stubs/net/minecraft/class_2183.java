// Stand-in for the game's entity anchor holder: the point of an entity (feet or eyes) used to aim it.
package net.minecraft;

public final class class_2183 {
    private class_2183() {
    }

    public enum class_2184 {
        /** The entity's feet. */
        field_9851,
        /** The entity's eyes. */
        field_9853;

        /** The anchor's point on the entity. */
        public class_243 positionOf(class_1297 entity) {
            return this == field_9851 ? entity.method_19538() : new class_243(entity.method_23317(), entity.method_23320(), entity.method_23321());
        }
    }
}
