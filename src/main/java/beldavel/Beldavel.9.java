package beldavel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public class Beldavel implements ModInitializer {
    public static final Random RANDOM = new Random();
    /**
     * Each map reads and writes a runtimeStore field through the given getter and setter, keyed by
     * player UUID. Scenes use an entity map and a ticks map in pairs, and clearing must remove
     * both.
     */
    private final Map<UUID, VoidFinaleScene> activeVoidFinales = runtimeStore.mapView(s -> s.voidState.activeFinale, (s, v) -> s.voidState.activeFinale = v);
    private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(s -> s.encounters.activeBossFight, (s, v) -> s.encounters.activeBossFight = v);
    private final Map<UUID, Integer> caveDiggerTimers = runtimeStore.mapView(s -> s.ambient.caveDiggerTimer, (s, v) -> s.ambient.caveDiggerTimer = v);
    private final Map<UUID, Integer> netherWatcherTimers = runtimeStore.mapView(s -> s.ambient.netherWatcherTimer, (s, v) -> s.ambient.netherWatcherTimer = v);
    private final Map<UUID, Integer> netherFalseChaseTimers = runtimeStore.mapView(s -> s.ambient.netherFalseChaseTimer, (s, v) -> s.ambient.netherFalseChaseTimer = v);
    private final Map<UUID, Integer> netherTunnelEchoTimers = runtimeStore.mapView(s -> s.ambient.netherTunnelEchoTimer, (s, v) -> s.ambient.netherTunnelEchoTimer = v);
    private final Map<UUID, CaveDiggerScene> activeCaveDiggers = runtimeStore.mapView(s -> s.encounters.caveDiggerScene, (s, v) -> s.encounters.caveDiggerScene = v);
    private final Map<UUID, SwapScene> activeSwapScenes = runtimeStore.mapView(s -> s.encounters.swapScene, (s, v) -> s.encounters.swapScene = v);
    private final Map<UUID, UUID> activeZombieMirageEntities = runtimeStore.mapView(s -> s.encounters.zombieMirageEntity, (s, v) -> s.encounters.zombieMirageEntity = v);
    private final Map<UUID, Integer> activeZombieMirageTicks = runtimeStore.mapView(s -> s.encounters.zombieMirageTicks, (s, v) -> s.encounters.zombieMirageTicks = v);
    private final Map<UUID, UUID> activeNetherWatcherEntities = runtimeStore.mapView(s -> s.encounters.netherWatcherEntity, (s, v) -> s.encounters.netherWatcherEntity = v);
    private final Map<UUID, Integer> activeNetherWatcherTicks = runtimeStore.mapView(s -> s.encounters.netherWatcherTicks, (s, v) -> s.encounters.netherWatcherTicks = v);
    private final Map<UUID, UUID> activeNetherFalseChaseEntities = runtimeStore.mapView(s -> s.encounters.netherFalseChaseEntity, (s, v) -> s.encounters.netherFalseChaseEntity = v);
    private final Map<UUID, Integer> activeNetherFalseChaseTicks = runtimeStore.mapView(s -> s.encounters.netherFalseChaseTicks, (s, v) -> s.encounters.netherFalseChaseTicks = v);
    /**
     * Keyed by entity UUID rather than player UUID; values are remaining ticks.
     */
    private final Map<UUID, Integer> transientEventEntities = new HashMap<>();

    /**
     * Map entries are removed before the entity lookup, so the scene state is dropped even when
     * the entity can no longer be found. A null world is tolerated and skips removal.
     */
    private void clearZombieMirageScene(class_3218 world, UUID playerId, boolean removeEntity) {
        UUID entityId = activeZombieMirageEntities.remove(playerId);
        activeZombieMirageTicks.remove(playerId);
        if (!removeEntity || entityId == null) {
            return;
        }

        class_1297 entity = world != null ? world.method_14190(entityId) : null;
        if (entity == null && world != null && world.method_8503() != null) {
            entity = findEntityAcrossLevels(world.method_8503(), entityId);
        }
        if (entity != null && entity.method_5805()) {
            entity.method_31472();
        }
    }

    private void tickNetherEvents(class_3222 player, class_3218 world, UUID playerId,
                                  BeldavelProgressData.Entry entry, int stage) {
        // Leaving this dimension, or a locked story, removes both Nether scenes and their
        // entities.
        if (world.method_27983() != class_1937.field_25180) {
            clearNetherWatcherScene(world, playerId, true);
            clearNetherFalseChaseScene(world, playerId, true);
            return;
        }

        if (!isNetherStoryUnlocked(world, playerId, entry)) {
            clearNetherWatcherScene(world, playerId, true);
            clearNetherFalseChaseScene(world, playerId, true);
            return;
        }

        // Running scenes are ticked before the day, stage and mode gates, so they still count down
        // and clear while new events are blocked.
        tickActiveNetherWatcherScene(player, world, playerId);
        tickActiveNetherFalseChaseScene(player, world, playerId);

        int day = getTrackedDays(world, playerId);
        // New events need day 16 or later, stage 2 or higher, a live player, a false method_7325,
        // and a game mode other than field_9220.
        if (day < 16 || stage < 2 || !player.method_5805() || player.method_7325()
                || player.field_13974.method_14257() == class_1934.field_9220) {
            return;
        }

        // No new Nether events start while a boss fight, swap scene or void finale is running for
        // the player.
        if (activeBossFights.containsKey(playerId) || activeSwapScenes.containsKey(playerId) || activeVoidFinales.containsKey(playerId)) {
            return;
        }

        // The default is computed on every call, so RANDOM advances even when a timer already
        // exists. On first sight a player gets a fresh timer, and each call subtracts one. At
        // zero, a successful spawn resets to the long range, while a missed roll or a failed spawn
        // retries from the shorter range.
        int watcherTimer = netherWatcherTimers.getOrDefault(playerId, nextNetherEventTimer(220, 340)) - 1;
        if (watcherTimer <= 0) {
            if (RANDOM.nextFloat() < boostNormalEventChance(0.35F) && spawnNetherWatcherPerch(player, world, playerId, false)) {
                watcherTimer = nextNetherEventTimer(220, 340);
            } else {
                watcherTimer = nextNetherEventTimer(120, 190);
            }
        }
        netherWatcherTimers.put(playerId, watcherTimer);

        int falseChaseTimer = netherFalseChaseTimers.getOrDefault(playerId, nextNetherEventTimer(180, 300)) - 1;
        if (falseChaseTimer <= 0) {
            if (RANDOM.nextFloat() < boostNormalEventChance(0.28F) && spawnNetherFalseHunterRush(player, world, playerId, false)) {
                falseChaseTimer = nextNetherEventTimer(180, 300);
            } else {
                falseChaseTimer = nextNetherEventTimer(100, 160);
            }
        }
        netherFalseChaseTimers.put(playerId, falseChaseTimer);

        int tunnelEchoTimer = netherTunnelEchoTimers.getOrDefault(playerId, nextNetherEventTimer(160, 260)) - 1;
        if (tunnelEchoTimer <= 0) {
            if (RANDOM.nextFloat() < boostNormalEventChance(0.32F) && triggerNetherTunnelEcho(player, world, playerId, false)) {
                tunnelEchoTimer = nextNetherEventTimer(160, 260);
            } else {
                tunnelEchoTimer = nextNetherEventTimer(100, 150);
            }
        }
        netherTunnelEchoTimers.put(playerId, tunnelEchoTimer);
    }

    /**
     * The range is inclusive, and Math.max keeps the nextInt bound positive if max is below min.
     * For example, (100, 150) gives delta 51, so 100 to 150 seconds, which is 2000 to 3000 ticks
     * before boostNormalEventTimer adjusts it.
     */
    private int nextNetherEventTimer(int minSeconds, int maxSeconds) {
        int delta = Math.max(1, maxSeconds - minSeconds + 1);
        return boostNormalEventTimer(20 * (minSeconds + RANDOM.nextInt(delta)));
    }

    private boolean spawnNetherWatcherPerch(class_3222 player, class_3218 world, UUID playerId, boolean debugForce) {
        // Only one watcher exists per player; an older one is removed first.
        if (activeNetherWatcherEntities.containsKey(playerId)) {
            clearNetherWatcherScene(world, playerId, true);
        }

        class_2338 spawnPos = findOutsideFovPosition(player, world, 14.0, 28.0, 24, 0.15);
        if (spawnPos == null) {
            return false;
        }

        BeldavelStalkerEntity watcher = new BeldavelStalkerEntity(BELDAVEL_STALKER, world);
        watcher.method_5808(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5,
                player.method_36454() + 180.0F, 0.0F);
        watcher.method_5977(true);
        watcher.method_5803(true);
        watcher.method_5684(true);
        watcher.method_5952(false);

        // A rejected spawn records nothing, so the caller falls back to the short retry timer.
        if (!world.method_8649(watcher)) {
            return false;
        }

        faceMobAtPlayer(watcher, player);
        world.method_8396(null, watcher.method_24515(), class_3417.field_14621, class_3419.field_15251,
                debugForce ? 0.45F : 0.28F, 0.85F);
        activeNetherWatcherEntities.put(playerId, watcher.method_5667());
        // The watcher lasts 8 to 12 seconds, which is 160 to 240 ticks.
        activeNetherWatcherTicks.put(playerId, 20 * (8 + RANDOM.nextInt(5)));
        return true;
    }

    private void tickActiveNetherWatcherScene(class_3222 player, class_3218 world, UUID playerId) {
        UUID entityId = activeNetherWatcherEntities.get(playerId);
        if (entityId == null) {
            activeNetherWatcherTicks.remove(playerId);
            return;
        }

        class_1297 raw = world.method_14190(entityId);
        // A missing ticks entry counts as 0 and becomes -1, so the scene is cleared on this call.
        int ticks = activeNetherWatcherTicks.getOrDefault(playerId, 0) - 1;
        // The lookup uses only the current world. If the entity is not found here, the clear falls
        // back to searching every level.
        if (!(raw instanceof class_1308 watcher) || !watcher.method_5805() || ticks <= 0) {
            clearNetherWatcherScene(world, playerId, true);
            return;
        }

        watcher.method_5977(true);
        watcher.method_18799(class_243.field_1353);
        faceMobAtPlayer(watcher, player);

        // The watcher vanishes once the player comes within 20 blocks.
        if (watcher.method_5858(player) <= 400.0) {
            clearNetherWatcherScene(world, playerId, true);
            return;
        }

        activeNetherWatcherTicks.put(playerId, ticks);
    }

    private void clearNetherWatcherScene(class_3218 world, UUID playerId, boolean removeEntity) {
        UUID entityId = activeNetherWatcherEntities.remove(playerId);
        activeNetherWatcherTicks.remove(playerId);
        if (!removeEntity || entityId == null) {
            return;
        }

        class_1297 entity = world != null ? world.method_14190(entityId) : null;
        if (entity == null && world != null && world.method_8503() != null) {
            entity = findEntityAcrossLevels(world.method_8503(), entityId);
        }
        if (entity != null && entity.method_5805()) {
            entity.method_31472();
        }
    }

    private boolean spawnNetherFalseHunterRush(class_3222 player, class_3218 world, UUID playerId, boolean debugForce) {
        if (activeNetherFalseChaseEntities.containsKey(playerId)) {
            clearNetherFalseChaseScene(world, playerId, true);
        }

        class_2338 spawnPos = findOutsideFovPosition(player, world, 10.0, 16.0, 28, 0.2);
        if (spawnPos == null) {
            return false;
        }

        BeldavelStalkerEntity hunter = new BeldavelStalkerEntity(BELDAVEL_STALKER, world);
        hunter.method_5808(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5,
                player.method_36454() + 180.0F, 0.0F);
        hunter.method_5803(true);
        hunter.method_5684(true);
        hunter.method_5952(false);
        if (!world.method_8649(hunter)) {
            return false;
        }

        hunter.method_5980(player);
        world.method_8396(null, hunter.method_24515(), class_3417.field_14852, class_3419.field_15251,
                debugForce ? 0.5F : 0.35F, 0.8F);
        activeNetherFalseChaseEntities.put(playerId, hunter.method_5667());
        // The false chase lasts 40 ticks unless its entity disappears first.
        activeNetherFalseChaseTicks.put(playerId, 40);
        return true;
    }

    private void tickActiveNetherFalseChaseScene(class_3222 player, class_3218 world, UUID playerId) {
        UUID entityId = activeNetherFalseChaseEntities.get(playerId);
        if (entityId == null) {
            activeNetherFalseChaseTicks.remove(playerId);
            return;
        }

        class_1297 raw = world.method_14190(entityId);
        int ticks = activeNetherFalseChaseTicks.getOrDefault(playerId, 0) - 1;
        if (!(raw instanceof class_1308 hunter) || !hunter.method_5805() || ticks <= 0) {
            clearNetherFalseChaseScene(world, playerId, true);
            return;
        }

        hunter.method_5980(player);
        // Only class_1314 mobs get a navigation order; others are just targeted and turned.
        if (hunter instanceof class_1314 mob) {
            mob.method_5942().method_6335(player, 1.35);
        }
        faceMobAtPlayer(hunter, player);
        activeNetherFalseChaseTicks.put(playerId, ticks);
    }

    private void clearNetherFalseChaseScene(class_3218 world, UUID playerId, boolean removeEntity) {
        UUID entityId = activeNetherFalseChaseEntities.remove(playerId);
        activeNetherFalseChaseTicks.remove(playerId);
        if (!removeEntity || entityId == null) {
            return;
        }

        class_1297 entity = world != null ? world.method_14190(entityId) : null;
        if (entity == null && world != null && world.method_8503() != null) {
            entity = findEntityAcrossLevels(world.method_8503(), entityId);
        }
        if (entity != null && entity.method_5805()) {
            entity.method_31472();
        }
    }

    private boolean triggerNetherTunnelEcho(class_3222 player, class_3218 world, UUID playerId, boolean debugForce) {
        // The echo keeps no per-player scene. Its silhouette is tracked only in
        // transientEventEntities for 12 ticks. The method reports success even if the silhouette
        // spawn is rejected, because the effects have already played.
        class_2338 start = findOutsideFovPosition(player, world, 10.0, 18.0, 24, 0.1);
        if (start == null) {
            return false;
        }

        class_2338 playerPos = player.method_24515();
        // Integer.compare yields -1, 0 or 1 per axis, so each segment moves one block toward the
        // player, diagonally when both differ. When start shares the player's column, stepZ is
        // forced to 1 so the segments do not all land on start.
        int stepX = Integer.compare(playerPos.method_10263(), start.method_10263());
        int stepZ = Integer.compare(playerPos.method_10260(), start.method_10260());
        if (stepX == 0 && stepZ == 0) {
            stepZ = 1;
        }

        // Plays block-break effects (event 2001) along a short line toward the player.
        int length = 3 + RANDOM.nextInt(5);
        for (int i = 0; i < length; i++) {
            class_2338 segment = start.method_10069(stepX * i, 0, stepZ * i);
            class_2680 state = world.method_8320(segment);
            // Air positions get no effect.
            if (!state.method_26215()) {
                world.method_20290(2001, segment, class_2248.method_9507(state));
            }
        }

        world.method_8396(null, start, class_3417.field_14670, class_3419.field_15251,
                debugForce ? 0.5F : 0.35F, 0.72F);
        world.method_8396(null, start, class_3417.field_14621, class_3419.field_15251,
                debugForce ? 0.4F : 0.28F, 0.85F);

        BeldavelStalkerEntity silhouette = new BeldavelStalkerEntity(BELDAVEL_STALKER, world);
        silhouette.method_5808(start.method_10263() + 0.5, start.method_10264(), start.method_10260() + 0.5,
                player.method_36454() + 180.0F, 0.0F);
        silhouette.method_5977(true);
        silhouette.method_5803(true);
        silhouette.method_5684(true);
        silhouette.method_5952(false);
        if (world.method_8649(silhouette)) {
            transientEventEntities.put(silhouette.method_5667(), 12);
        }
        return true;
    }

    private void tickTransientEventEntities(MinecraftServer server) {
        if (transientEventEntities.isEmpty()) {
            return;
        }

        // Changes are gathered into nextTimers and toRemove and applied after the loop, because
        // removing from transientEventEntities while iterating its entry set would throw
        // ConcurrentModificationException.
        Map<UUID, Integer> nextTimers = new HashMap<>();
        List<UUID> toRemove = new ArrayList<>();
        for (Map.Entry<UUID, Integer> entry : transientEventEntities.entrySet()) {
            UUID entityId = entry.getKey();
            // A null timer counts as 0, so that entry is removed.
            int ticksRemaining = entry.getValue() == null ? 0 : entry.getValue() - 1;
            // Entries are not tied to a world, so every level is searched.
            class_1297 entity = findEntityAcrossLevels(server, entityId);
            if (entity == null || !entity.method_5805() || ticksRemaining <= 0) {
                if (entity != null && entity.method_5805()) {
                    entity.method_31472();
                }
                toRemove.add(entityId);
                continue;
            }
            nextTimers.put(entityId, ticksRemaining);
        }

        for (UUID entityId : toRemove) {
            transientEventEntities.remove(entityId);
        }
        for (Map.Entry<UUID, Integer> entry : nextTimers.entrySet()) {
            transientEventEntities.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns the first level's match, or null for a null server or id.
     */
    private class_1297 findEntityAcrossLevels(MinecraftServer server, UUID entityId) {
        if (server == null || entityId == null) {
            return null;
        }
        for (class_3218 world : server.method_3738()) {
            class_1297 entity = world.method_14190(entityId);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    // The cave digger event is switched off: any leftover scene and timer are cleared.
    private void tickCaveDiggerEvent(class_3222 player, class_3218 world, UUID playerId,
                                     BeldavelProgressData progress, BeldavelProgressData.Entry entry,
                                     int stage, int cursedLevel, boolean baseProtected) {
        clearCaveDiggerScene(world, playerId, true);
        caveDiggerTimers.remove(playerId);
    }

    private void tickActiveCaveDiggerScene(class_3222 player, class_3218 world, UUID playerId, CaveDiggerScene scene) {
        // Digger scenes live only in class_1937.field_25179 and never in a void dimension.
        if (world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
            clearCaveDiggerScene(world, playerId, true);
            return;
        }

        class_1297 raw = world.method_14190(scene.entityId);
        // If the digger is gone, only the map entry is dropped, since there is no entity to
        // remove.
        if (!(raw instanceof BeldavelStalkerEntity digger) || !digger.method_5805()) {
            activeCaveDiggers.remove(playerId);
            return;
        }

        // The scene ends with a sound when the player dies, endTick passes, or the digger is
        // within 2.8 blocks.
        if (!player.method_5805() || world.method_8510() >= scene.endTick || digger.method_5739(player) <= 2.8D) {
            world.method_8396(null, digger.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251,
                    0.45F, 0.95F);
            clearCaveDiggerScene(world, playerId, true);
            return;
        }

        faceMobAtPlayer(digger, player);
        // Facing updates every tick, but digging steps wait for nextStepTick.
        if (world.method_8510() < scene.nextStepTick) {
            return;
        }

        class_243 toPlayer = player.method_19538().method_1020(digger.method_19538());
        class_243 flat = new class_243(toPlayer.field_1352, 0.0D, toPlayer.field_1350);
        // A near-zero horizontal offset is skipped, since normalizing it would give no usable
        // direction. Step length is 0.9 to 1.35 blocks.
        if (flat.method_1027() > 0.001D) {
            class_243 step = flat.method_1029().method_1021(0.9D + (RANDOM.nextDouble() * 0.45D));
            int targetX = (int) Math.floor(digger.method_23317() + step.field_1352);
            int targetZ = (int) Math.floor(digger.method_23321() + step.field_1350);
            // The surface search starts at the player's Y rather than the digger's. If it finds
            // nothing, the digger stays put but the sounds and effects below still play.
            class_2338 safeFloor = findSafeCaveSurface(world, targetX, player.method_24515().method_10264(), targetZ, 1, 2);
            if (safeFloor != null) {
                digger.method_5814(safeFloor.method_10263() + 0.5D, safeFloor.method_10264(),
                        safeFloor.method_10260() + 0.5D);
            }
        }

        class_2338 diggerPos = digger.method_24515();
        class_2338 playerPos = player.method_24515();
        // tunnelPos is one block from the digger toward the player on each horizontal axis.
        int dx = Integer.compare(playerPos.method_10263(), diggerPos.method_10263());
        int dz = Integer.compare(playerPos.method_10260(), diggerPos.method_10260());
        class_2338 tunnelPos = diggerPos.method_10069(dx, 0, dz);

        world.method_8396(null, tunnelPos, class_3417.field_15026, class_3419.field_15245, 0.55F, 0.75F);
        world.method_8396(null, tunnelPos, class_3417.field_14670, class_3419.field_15251, 0.3F, 0.6F);
        world.method_8444(null, 2001, tunnelPos, class_2248.method_9507(class_2246.field_10340.method_9564()));
        digger.method_6104(class_1268.field_5808);

        // The next step comes 6 to 13 ticks later.
        scene.nextStepTick = world.method_8510() + 6L + RANDOM.nextInt(8);
    }

    private boolean spawnCaveDiggerScene(class_3222 player, class_3218 world, UUID playerId) {
        class_2338 spawnPos = findCaveDiggerSpawn(player, world);
        if (spawnPos == null) {
            return false;
        }

        BeldavelStalkerEntity digger = new BeldavelStalkerEntity(BELDAVEL_STALKER, world);
        digger.method_5814(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D);
        digger.method_5977(true);
        digger.method_5803(true);
        digger.method_5684(true);
        digger.method_5952(false);
        digger.method_5665(class_2561.method_43470("Beldavel"));
        digger.method_5880(false);
        digger.method_5646();
        digger.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8403));
        digger.method_5946(class_1304.field_6173, 0.0F);
        world.method_8649(digger);
        faceMobAtPlayer(digger, player);

        long now = world.method_8510();
        // endTick is 240 to 380 ticks after spawn (12 to 19 seconds), and the first step comes 6
        // ticks after spawn.
        activeCaveDiggers.put(playerId, new CaveDiggerScene(world.method_27983(),
                digger.method_5667(), now + (20L * (12 + RANDOM.nextInt(8))), now + 6L));
        world.method_8396(null, spawnPos, class_3417.field_15026, class_3419.field_15245, 0.7F, 0.65F);
        return true;
    }

    private void clearCaveDiggerScene(class_3218 world, UUID playerId, boolean removeEntity) {
        CaveDiggerScene scene = activeCaveDiggers.remove(playerId);
        if (!removeEntity || scene == null || world == null || world.method_8503() == null) {
            return;
        }
        // The entity is looked up in the dimension recorded in the scene, not in the world passed
        // in.
        class_3218 level = world.method_8503().method_3847(scene.dimension);
        if (level == null) {
            return;
        }
        class_1297 entity = level.method_14190(scene.entityId);
        if (entity != null && entity.method_5805()) {
            entity.method_31472();
        }
    }

    private boolean isPlayerInCaveEnvironment(class_3222 player, class_3218 world) {
        class_2338 playerPos = player.method_24515();
        // A true method_8311 result at the player's position rules out a cave.
        if (world.method_8311(playerPos)) {
            return false;
        }

        // Samples a 9x9x5 box of 405 positions, skipping air. For example, 90 filled blocks need
        // at least 30 listed blocks, using integer division.
        int caveBlocks = 0;
        int filledBlocks = 0;
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    class_2338 samplePos = playerPos.method_10069(dx, dy, dz);
                    class_2680 state = world.method_8320(samplePos);
                    if (state.method_26215()) {
                        continue;
                    }
                    filledBlocks++;
                    if (state.method_27852(class_2246.field_10340) || state.method_27852(class_2246.field_28888)
                            || state.method_27852(class_2246.field_29031) || state.method_27852(class_2246.field_27165)
                            || state.method_27852(class_2246.field_28049) || state.method_27852(class_2246.field_10115)
                            || state.method_27852(class_2246.field_10508)
                            || state.method_27852(class_2246.field_10474)) {
                        caveBlocks++;
                    }
                }
            }
        }
        // Fewer than 25 filled blocks never count as a cave.
        return filledBlocks > 24 && caveBlocks >= filledBlocks / 3;
    }
}
