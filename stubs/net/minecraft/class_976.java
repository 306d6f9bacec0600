// Stand-in for the game's head layer (what a mob wears on its head); nothing is drawn here.
package net.minecraft;

public class class_976<T extends class_1308, M extends class_572<T>> extends class_3887<T, M> {
    public class_976(class_927<T, M> context, class_759 items, class_5599 models) {
        super(context);
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
            float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
    }
}
