// Stand-in for the game's elytra layer; nothing is drawn here.
package net.minecraft;

public class class_989<T extends class_1308, M extends class_572<T>> extends class_3887<T, M> {
    public class_989(class_927<T, M> context, class_5599 models) {
        super(context);
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
            float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
    }
}
