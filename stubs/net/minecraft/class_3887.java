// Stand-in for the game's feature renderer (a layer drawn over a mob's model): only what the mod calls or overrides.
package net.minecraft;

public abstract class class_3887<T extends class_1308, M extends class_572<T>> {
    private final class_927<T, M> context;

    protected class_3887(class_927<T, M> context) {
        this.context = context;
    }

    /** The model of the renderer this layer belongs to. */
    public M method_17165() {
        return context.field_4737;
    }

    public abstract void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
            float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch);
}
