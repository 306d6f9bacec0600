// Stand-in for the game's mob: only what the mod calls.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_1308 extends class_1309 {
    private boolean aiDisabled;
    private boolean persistent;
    private boolean picksUpLoot;
    private class_1309 target;
    private boolean attacking;
    private final class_1408 navigation = new class_1408();
    private final class_1333 lookControl = new class_1333();

    public class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    /** Switches the mob's AI off (true) or on; with it off the mob stands still. */
    public void method_5977(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
        if (aiDisabled) {
            navigation.method_6340();
        }
    }

    public boolean method_5987() {
        return aiDisabled;
    }

    public class_1408 method_5942() {
        return navigation;
    }

    public class_1333 method_5988() {
        return lookControl;
    }

    /** Keeps the mob from despawning. */
    public void method_5971() {
        this.persistent = true;
    }

    public void method_5952(boolean picksUpLoot) {
        this.picksUpLoot = picksUpLoot;
    }

    /** The entity the mob attacks (null for none). */
    /** Marks the mob as attacking (its pose; the stand-in only records it). */
    public void method_19540(boolean attacking) {
        this.attacking = attacking;
    }

    public void method_5980(class_1309 target) {
        this.target = target;
    }

    protected class_3414 method_5994() {
        return null;
    }

    private final Map<class_1304, Float> dropChances = new EnumMap<>(class_1304.class);

    /** The chance that the slot's stack drops when the mob dies. */
    public void method_5946(class_1304 slot, float chance) {
        dropChances.put(slot, chance);
    }

    /** Turns the mob to face the entity's eyes (at once; the stand-in ignores the turn limits). */
    public void method_5951(class_1297 target, float maxYawChange, float maxPitchChange) {
        class_243 to = target.method_33571().method_1020(method_33571());
        float yaw = (float) Math.toDegrees(Math.atan2(to.field_1350, to.field_1352)) - 90.0F;
        float pitch = (float) -Math.toDegrees(Math.atan2(to.field_1351, Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350)));
        method_36456(yaw);
        method_36457(pitch);
        method_5847(yaw);
    }
}
