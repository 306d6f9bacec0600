// Stand-in for the game's living entity: health, status effects and sounds; only what the mod calls.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private float health = 20.0F;
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(health, method_6063()));
    }

    public float method_6063() {
        return 20.0F;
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
}
