package beldavel;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4970;

/**
 * Mod entry point that runs night-time scare events against the overworld: tunnels, surface
 * corruption, lifted shards and a staged boss visit near home. All randomness goes through the
 * shared RANDOM.
 */
public class Beldavel implements ModInitializer {
    public static final Random RANDOM = new Random();

    public static final class_2248 VOID_GATE_BLOCK = new class_2248(class_4970.class_2251.method_9637()
            .method_9629(1.5f, 1200.0f)
            .method_9634()
            .method_22488());
    public static final class_2248 FRACTURED_MEMORY_BLOCK = new class_2248(class_4970.class_2251.method_9637()
            .method_9629(2.6f, 6.0f));
    private final Map<UUID, Integer> homeBossNextTriggerDay = runtimeStore.mapView(s -> s.home.bossNextTriggerDay, (s, v) -> s.home.bossNextTriggerDay = v);
    private final Map<UUID, HomeBossScene> activeHomeBossScenes = runtimeStore.mapView(s -> s.home.activeBossScene, (s, v) -> s.home.activeBossScene = v);
    private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(s -> s.encounters.activeClone, (s, v) -> s.encounters.activeClone = v);
    private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(s -> s.encounters.activeBossFight, (s, v) -> s.encounters.activeBossFight = v);
    private final Map<UUID, Integer> bossSceneCooldowns = runtimeStore.mapView(s -> s.core.bossSceneCooldown, (s, v) -> s.core.bossSceneCooldown = v);
    /**
     * Unlike the neighbouring maps this is a plain HashMap, not a runtimeStore view, so it lives
     * only as long as this instance.
     */
    private final Map<UUID, Long> homeBossAttemptNights = new HashMap<>();
    private final Map<UUID, Integer> daysSurvived = runtimeStore.mapView(s -> s.core.daysSurvived, (s, v) -> s.core.daysSurvived = v);

    private boolean spawnGhostMinerTunnel(class_3222 player, class_3218 world, BeldavelProgressData.Entry entry, boolean force) {
        class_2338 playerPos = player.method_24515();
        class_2338 home = player.method_26280() != null ? player.method_26280() : entry.homePos;
        // Up to 28 candidate spots are tried. The first that yields a real tunnel wins, and false
        // means none did.
        for (int attempt = 0; attempt < 28; attempt++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2;
            int distance = 10 + RANDOM.nextInt(16);
            int cx = playerPos.method_10263() + (int) Math.round(Math.cos(angle) * distance);
            int cz = playerPos.method_10260() + (int) Math.round(Math.sin(angle) * distance);
            class_2338 surface = world.method_8598(class_2902.class_2903.field_13203, new class_2338(cx, playerPos.method_10264(), cz));
            // Unless forced, spots that method_19771 reports within 30 of home or within 9 of the
            // player are skipped.
            if (!force && home != null && surface.method_19771(home, 30.0)) continue;
            if (!force && surface.method_19771(playerPos, 9.0)) continue;
            int floorY = Math.max(world.method_31607() + 2, surface.method_10264() - 2);
            boolean alongX = RANDOM.nextBoolean();
            int dir = RANDOM.nextBoolean() ? 1 : -1;
            // Tunnel is 6..10 long with a 2x2 cross-section, so at most 40 cells can be cleared.
            int length = 6 + RANDOM.nextInt(5);
            int changed = 0;
            for (int i = 0; i < length; ++i) {
                int x = cx + (alongX ? i * dir : 0);
                int z = cz + (alongX ? 0 : i * dir);
                for (int w = 0; w < 2; ++w) {
                    for (int h = 0; h < 2; ++h) {
                        int px = alongX ? x : x + w;
                        int pz = alongX ? z + w : z;
                        class_2338 pos = new class_2338(px, floorY + h, pz);
                        class_2680 state = world.method_8320(pos);
                        if (!canGhostMine(state, world, pos)) continue;
                        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                        ++changed;
                    }
                }
            }
            // Fewer than 10 cleared cells counts as a failed attempt and the loop tries another
            // spot.
            if (changed < 10) continue;
            class_2338 soundPos = new class_2338(cx, floorY, cz);
            world.method_8396(null, soundPos, class_3417.field_15026, class_3419.field_15245, 0.6f, 0.75f);
            world.method_8396(null, soundPos, class_3417.field_14670, class_3419.field_15251, 0.35f, 0.8f);
            addStress(player.method_5667(), 3);
            return true;
        }
        return false;
    }

    private boolean canGhostMine(class_2680 state, class_3218 world, class_2338 pos) {
        if (state.method_26215() || state.method_31709()) {
            return false;
        }
        if (!state.method_26227().method_15769()) {
            return false;
        }
        // A negative method_26214 value is rejected along with block entities and fluid-holding
        // states.
        if (state.method_26214(world, pos) < 0) {
            return false;
        }
        if (state.method_27852(class_2246.field_9987)
                || state.method_27852(VOID_GATE_BLOCK)
                || state.method_27852(FRACTURED_MEMORY_BLOCK)) {
            return false;
        }
        // Only this fixed list is ever mined. Anything else is left in place.
        return state.method_27852(class_2246.field_10340)
                || state.method_27852(class_2246.field_28888)
                || state.method_27852(class_2246.field_29031)
                || state.method_27852(class_2246.field_27165)
                || state.method_27852(class_2246.field_10115)
                || state.method_27852(class_2246.field_10508)
                || state.method_27852(class_2246.field_10474)
                || state.method_27852(class_2246.field_10566)
                || state.method_27852(class_2246.field_10253)
                || state.method_27852(class_2246.field_10219)
                || state.method_27852(class_2246.field_10255)
                || state.method_27852(class_2246.field_10102)
                || state.method_27852(class_2246.field_10534);
    }

    private boolean triggerWorldCorruptionEvent(class_3222 player, class_3218 world, UUID playerId, int days, int paranoia, boolean strict, boolean forced) {
        if (world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
            return false;
        }
        int trackedDays = getTrackedDays(world, playerId);
        // Needs 18 tracked days unless forced. Only days beyond 18 feed dayBoost.
        if (!forced && trackedDays < 18) {
            return false;
        }
        int dayBoost = Math.max(0, trackedDays - 18);
        // Example: trackedDays 30 and days 2 give dayBoost 12, patchSize 18 and targetChanges 6,
        // or 4 when strict.
        int patchSize = 10 + Math.min(18, dayBoost / 3 + days * 2);
        int targetChanges = 2 + days + Math.min(4, dayBoost / 5);
        if (strict) {
            targetChanges = Math.max(2, targetChanges - 2);
        }
        int changed = corruptNearbySurface(player, world, patchSize, targetChanges);
        int liftedBlocks = 0;
        // With the same numbers, liftChance is 0.08 + 0.10 + 0.084 = 0.264, halved to 0.132 when
        // strict. The roll is capped at 0.65, and forced always lifts.
        float liftChance = 0.08f + days * 0.05f + Math.min(0.22f, dayBoost * 0.007f);
        if (strict) {
            liftChance *= 0.5f;
        }
        if (forced || RANDOM.nextFloat() < Math.min(0.65f, liftChance)) {
            liftedBlocks = raiseTerrainShard(player, world, 10, 28);
        }
        if (changed <= 0 && liftedBlocks <= 0) {
            return false;
        }
        if (liftedBlocks > 0) {
            world.method_8396(null, player.method_24515(), (class_3414)class_3417.field_15152.comp_349(), class_3419.field_15256, 0.45f, 0.55f);
        } else {
            playCaveAmbienceThrottled(player, world, 0.55f, 0.4f + RANDOM.nextFloat() * 0.2f, 240, 400);
        }
        // Stress is capped at 16. A lifted shard adds 4, and every 25 paranoia adds 1.
        addStress(playerId, Math.min(16, 4 + days + (liftedBlocks > 0 ? 4 : 0) + Math.max(0, paranoia / 25)));
        return true;
    }

    private int corruptNearbySurface(class_3222 player, class_3218 world, int patchSize, int targetChanges) {
        int changed = 0;
        class_2338 center = player.method_24515();
        // At least 90 tries, or 24 per wanted change, so small targets still get enough samples to
        // land.
        int attempts = Math.max(90, targetChanges * 24);
        for (int i = 0; i < attempts && changed < targetChanges; ++i) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            int distance = 5 + RANDOM.nextInt(Math.max(6, patchSize));
            int x = center.method_10263() + (int)Math.round(Math.cos(angle) * distance);
            int z = center.method_10260() + (int)Math.round(Math.sin(angle) * distance);
            class_2338 top = world.method_8598(class_2902.class_2903.field_13203, new class_2338(x, center.method_10264(), z));
            // Works on the block just below the heightmap top, not the top position itself.
            class_2338 pos = top.method_10074();
            if (!center.method_19771(pos, patchSize + 12.0)) {
                continue;
            }
            class_2680 state = world.method_8320(pos);
            if (!canCorruptBlock(world, pos, state)) {
                continue;
            }
            class_2680 above = world.method_8320(pos.method_10084());
            // Covered blocks are skipped 75% of the time, which favours exposed surface.
            if (!above.method_26215() && RANDOM.nextFloat() < 0.75f) {
                continue;
            }
            class_2680 replacement = pickCorruptedState(state);
            // A pick equal to the current state or empty is a no-op and does not count toward
            // targetChanges.
            if (replacement == state || replacement.method_26215()) {
                continue;
            }
            world.method_8652(pos, replacement, 3);
            ++changed;
        }
        return changed;
    }

    private int raiseTerrainShard(class_3222 player, class_3218 world, int minDistance, int maxDistance) {
        class_2338 center = player.method_24515();
        int attempts = 48;
        for (int attempt = 0; attempt < attempts; ++attempt) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            // Distance is inclusive of both ends, 10..28 for the current caller. Max(1, ...) keeps
            // nextInt positive if the bounds cross.
            int distance = minDistance + RANDOM.nextInt(Math.max(1, maxDistance - minDistance + 1));
            int sx = center.method_10263() + (int)Math.round(Math.cos(angle) * distance);
            int sz = center.method_10260() + (int)Math.round(Math.sin(angle) * distance);
            class_2338 top = world.method_8598(class_2902.class_2903.field_13203, new class_2338(sx, center.method_10264(), sz));
            int groundY = top.method_10264() - 1;
            int width = 2 + RANDOM.nextInt(2);
            int length = 2 + RANDOM.nextInt(2);
            int height = 1 + RANDOM.nextInt(2);
            int lift = 1 + RANDOM.nextInt(2);
            // Rejects shards whose raised top would reach the build limit or whose base sits at
            // the bottom two layers.
            if (groundY + height + lift >= world.method_31600() - 1 || groundY <= world.method_31607() + 1) {
                continue;
            }
            class_2338 origin = new class_2338(sx - width / 2, groundY, sz - length / 2);
            // Every source and destination is checked before any block changes, so a shard moves
            // whole or not at all.
            class_2680[][][] states = new class_2680[width][height][length];
            boolean valid = true;
            for (int x = 0; x < width && valid; ++x) {
                for (int z = 0; z < length && valid; ++z) {
                    for (int y = 0; y < height; ++y) {
                        class_2338 src = origin.method_10069(x, y, z);
                        class_2338 dst = src.method_10086(lift);
                        class_2680 state = world.method_8320(src);
                        if (!canMoveCorruptionBlock(world, src, state)) {
                            valid = false;
                            break;
                        }
                        // Every destination must already be empty. With height 2 and lift 1 the
                        // lower layer's destination is the upper source, so that combination never
                        // passes.
                        if (!world.method_8320(dst).method_26215()) {
                            valid = false;
                            break;
                        }
                        states[x][y][z] = state;
                    }
                }
            }
            if (!valid) {
                continue;
            }
            // All copies are placed before any source is cleared. Destinations never overlap
            // sources here, so clearing cannot erase a copy.
            for (int y = height - 1; y >= 0; --y) {
                for (int x = 0; x < width; ++x) {
                    for (int z = 0; z < length; ++z) {
                        class_2338 src = origin.method_10069(x, y, z);
                        class_2338 dst = src.method_10086(lift);
                        world.method_8652(dst, states[x][y][z], 3);
                    }
                }
            }
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    for (int z = 0; z < length; ++z) {
                        class_2338 src = origin.method_10069(x, y, z);
                        world.method_8652(src, class_2246.field_10124.method_9564(), 3);
                    }
                }
            }
            // Returns the block count moved, e.g. 3 x 2 x 2 = 12.
            return width * length * height;
        }
        return 0;
    }

    private boolean canCorruptBlock(class_3218 world, class_2338 pos, class_2680 state) {
        if (state.method_26215() || state.method_31709()) {
            return false;
        }
        if (!state.method_26227().method_15769()) {
            return false;
        }
        if (state.method_26214(world, pos) < 0) {
            return false;
        }
        if (state.method_27852(class_2246.field_9987)
                || state.method_27852(VOID_GATE_BLOCK)
                || state.method_27852(FRACTURED_MEMORY_BLOCK)) {
            return false;
        }
        return isNaturalCorruptionBlock(state);
    }

    private boolean canMoveCorruptionBlock(class_3218 world, class_2338 pos, class_2680 state) {
        if (!canCorruptBlock(world, pos, state)) {
            return false;
        }
        // Movable blocks are corruptible blocks minus two extra excluded types.
        return !state.method_27852(class_2246.field_10540) && !state.method_27852(class_2246.field_22423);
    }

    private boolean isNaturalCorruptionBlock(class_2680 state) {
        return state.method_27852(class_2246.field_10219)
                || state.method_27852(class_2246.field_10566)
                || state.method_27852(class_2246.field_10253)
                || state.method_27852(class_2246.field_10520)
                || state.method_27852(class_2246.field_10402)
                || state.method_27852(class_2246.field_10340)
                || state.method_27852(class_2246.field_10445)
                || state.method_27852(class_2246.field_9989)
                || state.method_27852(class_2246.field_28888)
                || state.method_27852(class_2246.field_29031)
                || state.method_27852(class_2246.field_27165)
                || state.method_27852(class_2246.field_10115)
                || state.method_27852(class_2246.field_10508)
                || state.method_27852(class_2246.field_10474)
                || state.method_27852(class_2246.field_28681)
                || state.method_27852(class_2246.field_10102)
                || state.method_27852(class_2246.field_10534)
                || state.method_27852(class_2246.field_10255)
                || state.method_27852(class_2246.field_10515)
                || state.method_27852(class_2246.field_10491);
    }

    /**
     * Maps a natural block to its corrupted form. The last branch is the fallback for every other
     * natural block, so a block already of that fallback type gets itself back 60% of the time and
     * the caller skips it.
     */
    private class_2680 pickCorruptedState(class_2680 state) {
        if (state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10566) || state.method_27852(class_2246.field_10520)
                || state.method_27852(class_2246.field_10402) || state.method_27852(class_2246.field_28681) || state.method_27852(class_2246.field_10491)) {
            return RANDOM.nextFloat() < 0.7f ? class_2246.field_10253.method_9564() : FRACTURED_MEMORY_BLOCK.method_9564();
        }
        if (state.method_27852(class_2246.field_10102) || state.method_27852(class_2246.field_10534)) {
            return RANDOM.nextFloat() < 0.55f ? class_2246.field_10114.method_9564() : class_2246.field_10255.method_9564();
        }
        if (state.method_27852(class_2246.field_10255)) {
            return RANDOM.nextFloat() < 0.5f ? class_2246.field_10114.method_9564() : FRACTURED_MEMORY_BLOCK.method_9564();
        }
        if (state.method_27852(class_2246.field_10445) || state.method_27852(class_2246.field_9989)) {
            return FRACTURED_MEMORY_BLOCK.method_9564();
        }
        if (state.method_27852(class_2246.field_10515)) {
            return RANDOM.nextFloat() < 0.6f ? FRACTURED_MEMORY_BLOCK.method_9564() : class_2246.field_22090.method_9564();
        }
        return RANDOM.nextFloat() < 0.6f ? class_2246.field_29031.method_9564() : FRACTURED_MEMORY_BLOCK.method_9564();
    }

    private boolean tryTriggerParanoiaBossScene(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, int days, int paranoia, boolean strict) {
        if (player == null || world == null) {
            return false;
        }
        if (world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
            return false;
        }
        if (!player.method_5805() || player.method_7325()) {
            return false;
        }
        if (activeBossFights.containsKey(playerId) || activeHomeBossScenes.containsKey(playerId) || hasActiveStalker(playerId) || activeClones.containsKey(playerId)) {
            return false;
        }
        // Only strict mode from day 2 on can start the home scene.
        if (!strict || days < 2) {
            return false;
        }
        if (!isNightForBossScene(world)) {
            return false;
        }
        if (entry.paranoiaLevel < 45) {
            return false;
        }
        int currentDay = getTrackedDays(world, playerId);
        int nextTrigger = homeBossNextTriggerDay.getOrDefault(playerId, -1);
        // The first eligible call only schedules a trigger day 5..10 tracked days ahead and
        // returns false.
        if (nextTrigger < 0) {
            homeBossNextTriggerDay.put(playerId, currentDay + 5 + RANDOM.nextInt(6));
            return false;
        }
        if (currentDay < nextTrigger) {
            return false;
        }
        // One roll per player per 24000-tick night. The night is stored before rolling, so a
        // failed roll is not retried that night.
        long night = world.method_8532() / 24000L;
        long lastHandledNight = homeBossAttemptNights.getOrDefault(playerId, Long.MIN_VALUE);
        if (lastHandledNight == night) {
            return false;
        }
        homeBossAttemptNights.put(playerId, night);
        // Example: paranoiaLevel 70, paranoia 50 and days 3 give 0.24 + 0.055 + 0.06 + 0.036 =
        // 0.391. The two middle terms cap at 0.16 and 0.10.
        float chance = 0.24f
                + Math.min(0.16f, Math.max(0, entry.paranoiaLevel - 45) * 0.0022f)
                + Math.min(0.10f, paranoia * 0.0012f)
                + days * 0.012f;
        if (RANDOM.nextFloat() > chance) {
            // A failed roll pushes the next try 1..2 days out instead of the full 5..10.
            homeBossNextTriggerDay.put(playerId, currentDay + 1 + RANDOM.nextInt(2));
            return false;
        }
        HomeBossOutcome outcome = pickHomeBossOutcome();
        return startHomeBossScene(player, world, playerId, entry, outcome);
    }

    /**
     * Returns true while the scene is still counting down and false once it has ended or was
     * dropped.
     */
    private boolean tickHomeBossScene(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, BeldavelProgressData data) {
        HomeBossScene scene = activeHomeBossScenes.get(playerId);
        if (scene == null) {
            return false;
        }
        if (!scene.sameDimension(world.method_27983())) {
            clearHomeBossScene(world, playerId);
            return false;
        }
        scene.tick();
        if (scene.ticksLeft() > 0) {
            BeldavelBossEntity boss = scene.entity(world);
            // 2304 is 48 squared, so the boss turns to face the player only within that range,
            // compared as a squared distance.
            if (boss != null && boss.method_5805() && player.method_5858(boss) < 2304.0d) {
                boss.method_5951(player, 50.0f, 50.0f);
            }
            return true;
        }
        // The outcome runs before the scene is cleared, so the scene's entity can still be
        // resolved while it plays out.
        executeHomeBossOutcome(player, world, playerId, entry, data, scene);
        clearHomeBossScene(world, playerId);
        return false;
    }

    private boolean startHomeBossScene(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, HomeBossOutcome outcome) {
        class_2338 anchor = resolveHomeAnchor(player, world, playerId, entry);
        if (anchor == null) {
            return false;
        }
        if (activeHomeBossScenes.containsKey(playerId) || activeBossFights.containsKey(playerId)) {
            return false;
        }
        // Prefers a spot out of the player's view, 8..16 away. Otherwise it falls back to a
        // surface spot offset 8 and 8 from the home anchor.
        class_2338 safePos = findOutsideFovPosition(player, world, 8.0, 16.0, 18, 0.18);
        if (safePos == null) {
            safePos = findSafeSurface(world, anchor.method_10263() + 8, anchor.method_10264(), anchor.method_10260() + 8);
        }
        if (safePos == null) {
            return false;
        }
        BeldavelBossEntity boss = new BeldavelBossEntity(BELDAVEL_BOSS, world);
        boss.method_5814((double)safePos.method_10263() + 0.5, safePos.method_10264(), (double)safePos.method_10260() + 0.5);
        boss.method_5684(true);
        boss.method_5977(true);
        boss.method_5803(true);
        boss.method_5665(class_2561.method_43470("Beldavel"));
        boss.method_5880(false);
        world.method_8649(boss);
        player.method_6092(new class_1293(class_1294.field_38092, 45, 0, false, false));
        // The scene lasts 42..65 ticks.
        activeHomeBossScenes.put(playerId, new HomeBossScene(world.method_27983(), boss.method_5667(), outcome, 42 + RANDOM.nextInt(24)));
        // The next trigger is rescheduled 5..10 days past daysSurvived, and the scene cooldown is
        // set to 2400..4799.
        homeBossNextTriggerDay.put(playerId, daysSurvived.getOrDefault(playerId, 0) + 5 + RANDOM.nextInt(6));
        bossSceneCooldowns.put(playerId, 2400 + RANDOM.nextInt(2400));
        return true;
    }

    private void clearHomeBossScene(class_3218 world, UUID playerId) {
        // The scene is removed first, so a repeated clear returns early.
        HomeBossScene scene = activeHomeBossScenes.remove(playerId);
        if (scene == null) {
            return;
        }
        class_3218 lookupWorld = world;
        // When called from another dimension, the boss is looked up in the scene's own world
        // through the server, falling back to the given world.
        if (lookupWorld != null && !scene.sameDimension(lookupWorld.method_27983()) && lookupWorld.method_8503() != null) {
            class_3218 resolved = lookupWorld.method_8503().method_3847(scene.dimension());
            if (resolved != null) {
                lookupWorld = resolved;
            }
        }
        BeldavelBossEntity boss = scene.entity(lookupWorld);
        if (boss != null && boss.method_5805()) {
            boss.method_31472();
        }
    }

    private HomeBossOutcome pickHomeBossOutcome() {
        // Roll weights: DISAPPEAR 22%, LIGHTNING 17%, HOME_DAMAGE 19%, HUNTER_CHASE 18%, NOTHING
        // 24%.
        int roll = RANDOM.nextInt(100);
        if (roll < 22) {
            return HomeBossOutcome.DISAPPEAR;
        }
        if (roll < 39) {
            return HomeBossOutcome.LIGHTNING;
        }
        if (roll < 58) {
            return HomeBossOutcome.HOME_DAMAGE;
        }
        if (roll < 76) {
            return HomeBossOutcome.HUNTER_CHASE;
        }
        return HomeBossOutcome.NOTHING;
    }

}
