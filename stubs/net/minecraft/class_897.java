// Stand-in for the game's entity renderer: only what the mod calls.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    /** The texture the entity is drawn with. */
    public abstract class_2960 method_3931(T entity);

    /** Draws the entity (nothing is drawn here). */
    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }

    /** Whether the entity's name is drawn above it: when it has a custom name. */
    protected boolean method_4056(T entity) {
        return entity.method_16914();
    }
}
