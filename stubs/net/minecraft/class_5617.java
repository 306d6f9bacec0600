// Stand-in for the game's entity renderer factory: only what the mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** What a renderer is built from (models, item and block renderers). */
    class class_5618 {
        private final class_759 items = new class_759();
        private final class_5599 models = new class_5599();
        private final class_1092 bakedModels = new class_1092();

        /** The root part of the layer's model. */
        public class_630 method_32167(class_5601 layer) {
            return new class_630();
        }

        public class_759 method_32170() {
            return items;
        }

        public class_5599 method_43338() {
            return models;
        }

        public class_1092 method_48481() {
            return bakedModels;
        }
    }
}
