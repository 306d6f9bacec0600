// Stand-in for the game's living entity: health, status effects and sounds; only what the mod calls.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;

public class class_1309 extends class_1297 {
    private final class_5131 attributes;
    private float health;
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private class_1268 swingingHand;
    /** Ticks left of the flash after being hurt; the entity takes no new damage hit meanwhile in the game. */
    public int field_6008;

    /** The entity starts with its type's registered attributes (none for a player) and full health. */
    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
        this.attributes = new class_5131(type == null ? null : FabricDefaultAttributeRegistry.get(type));
        this.health = method_6063();
    }

    public class_5131 method_6127() {
        return attributes;
    }

    /** The attribute's value; an attribute the entity lacks is an error. */
    public double method_45325(class_6880<class_1320> attribute) {
        return attributes.value(attribute);
    }

    /** The entity's instance of the attribute, or null when it lacks it. */
    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.method_45331(attribute) ? new class_1324(attributes, attribute) : null;
    }

    /** The entity's size factor (the stand-in's entities keep their normal size). */
    public float method_55693() {
        return 1.0F;
    }

    public boolean method_29504() {
        return health <= 0.0F;
    }

    /** Takes the amount from health (dying at 0); false when the entity is dead, removed or invulnerable. */
    public boolean method_5643(class_1282 source, float amount) {
        if (!method_5805() || invulnerable()) {
            return false;
        }
        method_6033(health - amount);
        field_6008 = 10;
        return true;
    }

    /** The stack in the equipment slot; empty when there is none. */
    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    /** Swings the hand (an animation for clients; the stand-in records the hand). */
    public void method_23667(class_1268 hand, boolean sendToSelf) {
        this.swingingHand = hand;
    }

    /** The hand swung last, or null. */
    public class_1268 swingingHand() {
        return swingingHand;
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (field_6008 > 0) {
            field_6008--;
        }
    }

    /**
     * Whether a straight line from these eyes to the other's eyes passes no solid block; the
     * line is tested every quarter block.
     */
    public boolean method_6057(class_1297 other) {
        if (other.method_37908() != method_37908()) {
            return false;
        }
        class_243 from = method_33571();
        class_243 to = other.method_33571();
        int steps = (int) Math.ceil(from.method_1022(to) * 4.0);
        for (int i = 1; i < steps; i++) {
            class_243 point = from.method_1031((to.field_1352 - from.field_1352) * i / steps,
                    (to.field_1351 - from.field_1351) * i / steps, (to.field_1350 - from.field_1350) * i / steps);
            if (method_37908().method_8320(class_2338.method_49637(point.field_1352, point.field_1351, point.field_1350)).method_51366()) {
                return false;
            }
        }
        return true;
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(health, method_6063()));
    }

    /** The max-health attribute when the entity has one, else 20. */
    public float method_6063() {
        return attributes.method_45331(class_5134.field_23716) ? (float) attributes.value(class_5134.field_23716) : 20.0F;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0.0F;
    }

    /** Gives the entity the effect, replacing any it has of the same kind. */
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.effect(), effect);
        return true;
    }

    /** Takes the effect away; false when the entity did not have it. */
    public boolean method_6016(class_6880<class_1291> effect) {
        return effects.remove(effect) != null;
    }

    /** The effects the entity has now. */
    public Collection<class_1293> effects() {
        return Collections.unmodifiableCollection(effects.values());
    }

    /** One tick passes for the entity's effects; run out ones end. */
    public void tickEffects() {
        effects.values().removeIf(effect -> !effect.tick());
    }

    protected class_3414 method_6011(class_1282 source) {
        return null;
    }

    protected class_3414 method_6002() {
        return null;
    }

    public class_3414 method_18869(class_1799 stack) {
        return null;
    }

    protected float method_6107() {
        return 1.0F;
    }

    /** Swings the arm of the hand: only an animation, which the stand-in does not show. */
    public void method_6104(class_1268 hand) {
    }
}
