// Stand-in for the game's entity: identity, position, rotation and tracked data; only what the mod calls.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    protected final class_2945 field_6011;
    private final class_1299<?> type;
    private class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private class_5529 removalReason;
    private boolean silent;
    private class_2561 customName;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222();
        method_5693(builder);
        this.field_6011 = builder.build();
    }

    /** Defines the entity's tracked data; subclasses add their keys. */
    protected void method_5693(class_2945.class_9222 builder) {
    }

    public UUID method_5667() {
        return uuid;
    }

    /** Used by the host when it restores a known entity (e.g. a joining player). */
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    /** Moves the entity to another level (teleport); the levels keep their entity lists. */
    protected void setWorld(class_1937 world) {
        this.world = world;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /** The box the entity fills: its type's width and height around its feet. */
    public class_238 method_5829() {
        double half = type == null ? 0.3 : type.dimensions.width / 2.0;
        double height = type == null ? 1.8 : type.dimensions.height;
        return new class_238(x - half, y, z - half, x + half, y + height, z + half);
    }

    public float method_5739(class_1297 other) {
        return (float) method_19538().method_1022(other.method_19538());
    }

    public boolean method_5805() {
        return removalReason == null;
    }

    public void method_5650(class_5529 reason) {
        this.removalReason = reason;
    }

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean method_5701() {
        return silent;
    }

    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    public class_2561 method_5797() {
        return customName;
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    /** The custom name, else the entity's class name. */
    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43470(getClass().getSimpleName());
    }

    /** Whether the entity may start riding the vehicle. */
    protected boolean method_5860(class_1297 vehicle) {
        return !isRemoved() && vehicle != this;
    }

    /** The sound of the entity stepping on a block (the stand-in plays none). */
    protected void method_5712(class_2338 pos, class_2680 state) {
    }

    protected class_3414 method_5737() {
        return null;
    }

    protected class_3414 method_5625() {
        return null;
    }

    protected class_3414 method_5672() {
        return null;
    }

    /** Why an entity was removed. */
    public enum class_5529 {
        field_26999
    }
}
