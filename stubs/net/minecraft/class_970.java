// Stand-in for the game's armour layer (worn armour, with an inner and an outer model); nothing is drawn here.
package net.minecraft;

public class class_970<T extends class_1308, M extends class_572<T>, A extends class_572<T>> extends class_3887<T, M> {
    public class_970(class_927<T, M> context, A innerModel, A outerModel, class_1092 models) {
        super(context);
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
            float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
    }
}
