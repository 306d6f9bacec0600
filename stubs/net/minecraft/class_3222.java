// Stand-in for the game's server player: game mode, permission level, teleport, and every message it is sent.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    /** A message the player was sent: chat, or (overlay) the line above the hotbar. */
    public record Message(class_2561 text, boolean overlay) {
    }

    public final MinecraftServer field_13995;
    public final class_3225 field_13974 = new class_3225();
    /** The player's connection, set when it is made. */
    public class_3244 field_13987;
    private final List<Message> messages = new ArrayList<>();
    private final class_2985 advancements = new class_2985();
    private int permissionLevel;
    private class_1297 camera = this;
    private final class_3442 stats = new class_3442();
    private class_5321<class_1937> spawnDimension = class_1937.field_25179;
    private class_2338 spawnPos;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    public class_2985 method_14236() {
        return advancements;
    }

    public void method_43496(class_2561 text) {
        method_7353(text, false);
    }

    @Override
    public void method_7353(class_2561 text, boolean overlay) {
        messages.add(new Message(text, overlay));
    }

    /** Every message sent to the player so far, oldest first. */
    public List<Message> messages() {
        return Collections.unmodifiableList(messages);
    }

    /** The player's respawn point (a bed, say), or null when it has none. */
    public class_2338 method_26280() {
        return spawnPos;
    }

    /** The level of the respawn point; the overworld when none is set. */
    public class_5321<class_1937> method_26281() {
        return spawnDimension;
    }

    /** Sets the respawn point (the host's part: sleeping in a bed). */
    public void setSpawnPoint(class_5321<class_1937> dimension, class_2338 pos) {
        this.spawnDimension = dimension;
        this.spawnPos = pos;
    }

    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    /** Host side: the level a command source made for this player carries. */
    public int permissionLevel() {
        return permissionLevel;
    }

    /** Sets the game mode; false when the player already has it. */
    public boolean method_7336(class_1934 mode) {
        if (field_13974.method_14257() == mode) {
            return false;
        }
        field_13974.setGameMode(mode);
        return true;
    }

    @Override
    public boolean method_7325() {
        return field_13974.method_14257() == class_1934.field_9219;
    }

    /** Moves the player into the level (leaving the one it is in) at the position, facing yaw and pitch. */
    public void method_14251(class_3218 level, double x, double y, double z, float yaw, float pitch) {
        class_3218 from = method_51469();
        if (from != level) {
            from.removeEntity(this);
            setWorld(level);
            level.method_8649(this);
        }
        method_5808(x, y, z, yaw, pitch);
    }

    /** The entity whose view the player sees: itself unless set. */
    public class_1297 method_14242() {
        return camera;
    }

    /** Makes the player see through the entity's eyes; null means its own. */
    public void method_14224(class_1297 entity) {
        this.camera = entity == null ? this : entity;
    }

    public class_3442 method_14248() {
        return stats;
    }
}
