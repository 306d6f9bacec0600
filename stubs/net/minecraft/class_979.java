// Stand-in for the game's held item layer; nothing is drawn here.
package net.minecraft;

public class class_979<T extends class_1308, M extends class_572<T>> extends class_3887<T, M> {
    public class_979(class_927<T, M> context, class_759 items) {
        super(context);
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
            float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
    }
}
