/*
 * Extends class_1642 with an owner UUID kept as a string in the entity's tracked data, and fixes
 * the results of several overridden hooks. The key is registered once with class_2945.method_12791
 * and given its default in method_5693. setOwnerUuid and getOwnerUuid convert between UUID and
 * that string.
 */
package beldavel;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1688;
import net.minecraft.class_1690;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3414;

public class BeldavelCloneEntity extends class_1642 {
    /**
     * Stored as a string, with the empty string meaning no owner.
     */
    private static final class_2940<String> OWNER_UUID =
            class_2945.method_12791(BeldavelCloneEntity.class, class_2943.field_13326);

    public BeldavelCloneEntity(class_1299<? extends class_1642> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // The default must be registered here for the key to be usable; getOwnerUuid reads this
        // empty value as null.
        builder.method_56912(OWNER_UUID, "");
    }

    public void setOwnerUuid(UUID uuid) {
        // A null uuid throws NullPointerException from toString before anything is stored.
        this.field_6011.method_12778(OWNER_UUID, uuid.toString());
    }

    public UUID getOwnerUuid() {
        // Empty or malformed text yields null instead of an exception, so callers must handle a
        // missing owner.
        String raw = this.field_6011.method_12789(OWNER_UUID);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    @Override
    protected boolean method_7216() {
        return false;
    }

    @Override
    protected boolean method_5860(class_1297 vehicle) {
        // class_1690 and class_1688 are refused outright; every other vehicle is decided by the
        // superclass.
        if (vehicle instanceof class_1690 || vehicle instanceof class_1688) {
            return false;
        }
        return super.method_5860(vehicle);
    }

    @Override
    protected class_3414 method_5994() {
        // This and each class_3414 override below return null, method_5712 does nothing, and
        // method_6107 returns 0.0f.
        return null;
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return null;
    }

    @Override
    protected class_3414 method_6002() {
        return null;
    }

    @Override
    protected void method_5712(class_2338 pos, class_2680 state) {
    }

    @Override
    protected class_3414 method_5737() {
        return null;
    }

    @Override
    protected class_3414 method_5625() {
        return null;
    }

    @Override
    protected class_3414 method_5672() {
        return null;
    }

    @Override
    public class_3414 method_18869(class_1799 stack) {
        return null;
    }

    @Override
    protected float method_6107() {
        return 0.0f;
    }

    @Override
    public boolean method_5701() {
        return true;
    }
}
