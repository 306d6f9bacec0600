// Stand-in for the game's entity: identity, position, rotation and tracked data; only what the mod calls.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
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
    private final Set<String> commandTags = new HashSet<>();
    private boolean noGravity;
    private boolean sprinting;
    private int fireTicks;
    private boolean invulnerable;
    private boolean customNameVisible;
    private boolean invisible;
    private boolean sneaking;
    private class_243 velocity = class_243.field_1353;
    private float headYaw;
    private float bodyYaw;
    /** Ticks the entity has lived (the level's tick counts them). */
    public int field_6012;
    /** Whether the entity ran into a wall on its last move (the stand-in never moves entities itself). */
    public boolean field_5976;
    /** Whether the velocity changed and should be sent to clients. */
    public boolean field_6037;
    /** The yaw on the previous tick. */
    public float field_5982;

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

    /** The unit vector the entity looks along: yaw 0 faces +z, yaw 90 faces -x, positive pitch looks down. */
    public class_243 method_5720() {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        return new class_243(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    /** The eyes, at nine tenths of the box height (1.62 for a 1.8 tall player). */
    public class_243 method_33571() {
        class_238 box = method_5829();
        return new class_243(x, y + (box.field_1325 - box.field_1322) * 0.9, z);
    }

    public boolean method_5809() {
        return fireTicks > 0;
    }

    /** Puts the fire out. */
    public void method_5646() {
        fireTicks = 0;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean invulnerable() {
        return invulnerable;
    }

    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** Sets the velocity; the stand-in has no physics that moves the entity by it. */
    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_5847(float headYaw) {
        this.headYaw = headYaw;
    }

    public void method_5636(float bodyYaw) {
        this.bodyYaw = bodyYaw;
    }

    /** The height of the eyes above the feet. */
    public float method_5751() {
        return (float) (method_33571().field_1351 - y);
    }

    /** Moves the entity there at once (a teleport within its level). */
    public void method_5859(double x, double y, double z) {
        method_5814(x, y, z);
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

    public boolean method_16914() {
        return customName != null;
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

    /** Squared distance between the two entities' positions. */
    public double method_5858(class_1297 other) {
        return method_19538().method_1025(other.method_19538());
    }

    public void method_18800(double x, double y, double z) {
        method_18799(new class_243(x, y, z));
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean noGravity() {
        return noGravity;
    }

    public boolean method_5624() {
        return sprinting;
    }

    /** Adds a command tag; false when the entity already had it. */
    public boolean method_5780(String tag) {
        return commandTags.add(tag);
    }

    public Set<String> method_5752() {
        return commandTags;
    }

    public class_8109 method_48923() {
        return method_37908().method_48963();
    }

    public double method_23320() {
        return method_33571().field_1351;
    }

    public void method_5728(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** Turns the entity so that its anchor point (feet or eyes) faces the target point. */
    public void method_5702(class_2183.class_2184 anchor, class_243 target) {
        class_243 from = anchor.positionOf(this);
        double dx = target.field_1352 - from.field_1352;
        double dy = target.field_1351 - from.field_1351;
        double dz = target.field_1350 - from.field_1350;
        method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        method_36457((float) Math.toDegrees(Math.atan2(-dy, Math.sqrt(dx * dx + dz * dz))));
        method_5847(method_36454());
    }

    /** Whether the entity stands on a solid block. */
    public boolean method_24828() {
        return method_37908() != null && method_37908().method_8320(class_2338.method_49637(x, y - 0.01, z)).method_51366();
    }

    public class_243 method_18798() {
        return velocity;
    }

    /** Moves the entity to the position after a teleport. */
    public void method_24203(double x, double y, double z) {
        method_5814(x, y, z);
    }

    /** One tick of the entity's life, run by its level. */
    public void baseTick() {
        field_5982 = yaw;
        field_6012++;
    }

    /** Why an entity was removed. */
    public enum class_5529 {
        field_26999
    }

    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    public boolean method_5767() {
        return invisible;
    }

    /** The y of the block the entity's feet are in. */
    public int method_31478() {
        return method_24515().method_10264();
    }
}
