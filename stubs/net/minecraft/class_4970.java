// Stand-in for the game's abstract block: holds the settings a block is made with; only what the mod calls.
package net.minecraft;

public abstract class class_4970 {
    /** The settings a block is made with: strength, collision and opacity. */
    public static class class_2251 {
        private float hardness;
        private float resistance;
        private boolean collidable = true;
        private boolean opaque = true;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }

        /** Entities pass through the block. */
        public class_2251 method_9634() {
            this.collidable = false;
            return this;
        }

        /** Light and sight pass through the block. */
        public class_2251 method_22488() {
            this.opaque = false;
            return this;
        }

        public float hardness() {
            return hardness;
        }

        public float resistance() {
            return resistance;
        }

        public boolean opaque() {
            return opaque;
        }

        /** A block one can walk through is thin; any other is solid. */
        public class_2248.Shape shape() {
            return collidable ? class_2248.Shape.SOLID : class_2248.Shape.THIN;
        }
    }
}
