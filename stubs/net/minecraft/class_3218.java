// Stand-in for the game's server level: its entities, its time and its server; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final List<class_1297> entities = new ArrayList<>();
    private final class_26 savedData = new class_26();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, Terrain terrain) {
        super(key, terrain);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    /** The level's saved-data storage, kept in memory. */
    public class_26 method_17983() {
        return savedData;
    }

    public class_3485 method_14183() {
        return server.structureTemplates();
    }

    /** One server tick: time moves on, effects wear off, and removed entities leave the level. */
    public void tick() {
        time++;
        timeOfDay++;
        entities.removeIf(class_1297::isRemoved);
        for (class_1297 entity : entities) {
            entity.baseTick();
            if (entity instanceof class_1309 living) {
                living.tickEffects();
            }
        }
    }

    /** Adds the entity to the level; false if it is removed or already here. */
    public boolean method_8649(class_1297 entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    /** Takes the entity out of the level's list (a player leaving or changing level). */
    public void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    public class_1297 method_14190(UUID id) {
        for (class_1297 entity : entities) {
            if (!entity.isRemoved() && entity.method_5667().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity instanceof class_3222 player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    /** The level's entities of the class whose box meets the box and that pass the filter. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.method_5829().intersects(box)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        return method_8390(type, box, entity -> true);
    }

    /** Every entity in the level, removed ones included until the next tick. */
    public List<class_1297> entities() {
        return entities;
    }

    /** The stand-in's terrain stands in for a normal world, so its generator is not a flat one. */
    private final class_3215 chunkManager = new class_3215(new class_2794());

    public class_3215 method_14178() {
        return chunkManager;
    }
}
