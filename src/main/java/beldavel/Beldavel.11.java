package beldavel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.server.MinecraftServer;

public class Beldavel implements ModInitializer {
    public static final Random RANDOM = new Random();

    private final Map<UUID, Integer> spawnTimers = runtimeStore.mapView(
            data -> data.core.spawnTimer,
            (data, value) -> data.core.spawnTimer = value);
    private final Map<UUID, Integer> paranoiaTurnScores = runtimeStore.mapView(
            data -> data.paranoia.turnScore,
            (data, value) -> data.paranoia.turnScore = value);
    private final Map<UUID, Integer> fakeHunterTimers = runtimeStore.mapView(
            data -> data.ambient.fakeHunterTimer,
            (data, value) -> data.ambient.fakeHunterTimer = value);
    private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(
            data -> data.encounters.activeClone,
            (data, value) -> data.encounters.activeClone = value);
    private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(
            data -> data.encounters.activeBossFight,
            (data, value) -> data.encounters.activeBossFight = value);
    private final Map<UUID, Integer> noHomeTrapCheckTimers = runtimeStore.mapView(
            data -> data.home.noHomeTrapCheckTimer,
            (data, value) -> data.home.noHomeTrapCheckTimer = value);
    private final Map<UUID, BedrockTrapScene> activeBedrockTraps = runtimeStore.mapView(
            data -> data.encounters.bedrockTrapScene,
            (data, value) -> data.encounters.bedrockTrapScene = value);
    /**
     * Unlike the maps above, backups live only in this HashMap.
     */
    private final Map<UUID, SwapInventoryBackup> swapInventoryBackups = new HashMap<>();

    private record SwapInventoryBackup(List<class_1799> items, int selectedSlot) {}

    private void stashSwapInventory(class_3222 player, UUID playerId) {
        // A second stash while a backup is pending is ignored, so the first backup is never
        // replaced by the already emptied inventory.
        if (player == null || playerId == null || swapInventoryBackups.containsKey(playerId)) {
            return;
        }
        class_1661 inventory = player.method_31548();
        int size = inventory.method_5439();
        List<class_1799> snapshot = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            snapshot.add(inventory.method_5438(i).method_7972());
            inventory.method_5447(i, class_1799.field_8037);
        }
        swapInventoryBackups.put(playerId, new SwapInventoryBackup(snapshot, inventory.field_7545));
        inventory.field_7545 = 0;
        player.field_7512.method_7623();
    }

    private void restoreSwapInventory(class_3222 player, UUID playerId) {
        if (player == null || playerId == null) {
            return;
        }
        // Removing the backup before applying it means each stash is restored at most once; with
        // no backup this does nothing.
        SwapInventoryBackup backup = swapInventoryBackups.remove(playerId);
        if (backup == null) {
            return;
        }
        class_1661 inventory = player.method_31548();
        int size = inventory.method_5439();
        // The backup and the current inventory may differ in size, e.g. a 36-entry backup into 41
        // slots copies 36 entries and sets the last 5 to field_8037.
        int copied = Math.min(size, backup.items().size());
        for (int i = 0; i < copied; i++) {
            inventory.method_5447(i, backup.items().get(i).method_7972());
        }
        for (int i = copied; i < size; i++) {
            inventory.method_5447(i, class_1799.field_8037);
        }
        // The saved slot is clamped into 0..size-1, e.g. a saved 9 with size 5 becomes 4; a size
        // of 0 gives max(0, -1), which is 0.
        inventory.field_7545 = Math.max(0, Math.min(size - 1, backup.selectedSlot()));
        player.field_7512.method_7623();
    }

    private BeldavelCloneEntity createSwapClone(class_3222 player, class_3218 world, UUID playerId, class_243 pos) {
        BeldavelCloneEntity clone = new BeldavelCloneEntity(BELDAVEL_CLONE, world);
        clone.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
        clone.method_5977(true);
        clone.method_5803(true);
        clone.method_5684(true);
        clone.method_5952(false);
        clone.method_5665(class_2561.method_43470(player.method_7334().getName()));
        clone.method_5880(false);
        clone.setOwnerUuid(playerId);
        for (class_1304 slot : class_1304.values()) {
            clone.method_5673(slot, player.method_6118(slot).method_7972());
        }
        return clone;
    }

    private void faceMobAtPlayer(class_1308 mob, class_3222 player) {
        if (mob == null || player == null) {
            return;
        }
        class_243 dir = player.method_19538().method_1020(mob.method_19538());
        // When the two positions nearly coincide there is no usable heading, so the current
        // rotation is kept.
        if (dir.method_1027() < 1.0E-5) {
            return;
        }
        // The yaw is atan2(-x, z) in degrees (57.2957... is 180/π). A direction of (0, 0, 1) gives
        // 0, and (-1, 0, 0) gives 90.
        float yaw = (float) (Math.atan2(-dir.field_1352, dir.field_1350) * 57.29577951308232);
        mob.method_36456(yaw);
        mob.method_5847(yaw);
        mob.method_5636(yaw);
    }

    private void faceMobAwayFromPlayer(class_1308 mob, class_3222 player) {
        if (mob == null || player == null) {
            return;
        }
        // The subtraction is reversed from faceMobAtPlayer, so the mob ends up facing away.
        class_243 dir = mob.method_19538().method_1020(player.method_19538());
        if (dir.method_1027() < 1.0E-5) {
            return;
        }
        float yaw = (float) (Math.atan2(-dir.field_1352, dir.field_1350) * 57.29577951308232);
        mob.method_36456(yaw);
        mob.method_5847(yaw);
        mob.method_5636(yaw);
    }

    private boolean isPlayerLookingAtEntity(class_3222 player, class_1297 target, double thresholdDot) {
        if (player == null || target == null || !player.method_6057(target)) {
            return false;
        }
        class_243 look = player.method_5720().method_1029();
        class_243 toTarget = target.method_33571().method_1020(player.method_33571()).method_1029();
        // thresholdDot is compared with the dot product of the two direction vectors. For unit
        // vectors, 0.9 accepts about 26 degrees off centre.
        return look.method_1026(toTarget) >= thresholdDot;
    }

    private class_2338 findSwapTeleportSpot(class_3222 player, class_3218 world) {
        class_2338 origin = player.method_24515();

        // The search makes up to 24 random tries at 4..8 blocks out and returns null if all fail,
        // so callers must handle null.
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            int distance = 4 + RANDOM.nextInt(5);
            int x = origin.method_10263() + (int) Math.round(Math.cos(angle) * distance);
            int z = origin.method_10260() + (int) Math.round(Math.sin(angle) * distance);

            class_2338 surface = findSwapSurfaceNearPlayerY(player, world, x, z);
            // Rounding can land a candidate close to the origin, so spots within the 3.0 check are
            // skipped.
            if (surface == null || surface.method_19771(origin, 3.0)) {
                continue;
            }
            return surface;
        }

        return null;
    }

    private class_2338 findSwapSurfaceNearPlayerY(class_3222 player, class_3218 world, int x, int z) {
        if (player == null || world == null) {
            return null;
        }
        class_2338 origin = player.method_24515();
        int playerY = origin.method_10264();
        boolean playerUnderSky = world.method_8311(origin);

        // Only feet levels within one block of playerY pass the check below, so the first passing
        // level from the top, at most playerY + 1, is returned.
        for (int y = playerY + 2; y >= playerY - 2; y--) {
            class_2338 below = new class_2338(x, y - 1, z);
            class_2338 feet = new class_2338(x, y, z);
            class_2338 head = feet.method_10084();
            class_2680 belowState = world.method_8320(below);
            if (Math.abs(feet.method_10264() - playerY) > 1
                    || belowState.method_26215()
                    || !belowState.method_51366()
                    || belowState.method_51176()
                    || belowState.method_26164(class_3481.field_15503)
                    || belowState.method_26164(class_3481.field_15475)
                    || !world.method_8320(feet).method_26215()
                    || !world.method_8320(head).method_26215()) {
                continue;
            }
            // When the player is under open sky the destination must be too, so an outdoor player
            // is not moved under cover.
            if (playerUnderSky && !world.method_8311(feet)) {
                continue;
            }
            return feet;
        }

        return null;
    }

    private void tickNoHomeBedrockTrap(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        // Traps only run in the field_25179 dimension and never in a void dimension.
        if (world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
            return;
        }

        // While a trap is active it is only ticked toward restoration, and no new trap is
        // considered.
        BedrockTrapScene active = activeBedrockTraps.get(playerId);
        if (active != null) {
            tickActiveBedrockTrap(world.method_8503(), playerId, active);
            return;
        }

        if (entry.noHomeBedrockTrapTriggered) {
            return;
        }

        // Nothing happens before 100 tracked days.
        if (getTrackedDays(world, playerId) < 100) {
            return;
        }

        // The first countdown starts at 600. The timer is re-armed to 1000..1799 before the home
        // check, so a player with a home is checked again only after another full countdown.
        int timer = noHomeTrapCheckTimers.getOrDefault(playerId, 600) - 1;
        if (timer > 0) {
            noHomeTrapCheckTimers.put(playerId, timer);
            return;
        }
        noHomeTrapCheckTimers.put(playerId, 1000 + RANDOM.nextInt(800));

        if (hasBuiltHome(player)) {
            return;
        }

        if (!startBedrockTrap(player, world, playerId)) {
            return;
        }

        // The one-time flag is set only after the trap actually started, so a failed start is
        // retried at the next check.
        entry.noHomeBedrockTrapTriggered = true;
        progress.method_80();
        markHardEvent(world, playerId);
        world.method_8396(null, player.method_24515(), class_3417.field_14792, class_3419.field_15251, 0.45f, 0.7f);
    }

    private void tickActiveBedrockTrap(MinecraftServer server, UUID playerId, BedrockTrapScene scene) {
        // Without a server, scene or level the entry is dropped and the replaced blocks are not
        // put back.
        if (server == null || scene == null) {
            activeBedrockTraps.remove(playerId);
            return;
        }
        class_3218 level = server.method_3847(scene.dimension());
        if (level == null) {
            activeBedrockTraps.remove(playerId);
            return;
        }
        // Blocks stay in place until method_8510 reaches restoreTick, which is 6000 past the
        // start.
        if (level.method_8510() < scene.restoreTick()) {
            return;
        }
        restoreBedrockTrap(level, scene);
        activeBedrockTraps.remove(playerId);
    }

    // Encloses the player in a 5x5x5 bedrock shell with an air interior, remembering the replaced blocks.
    private boolean startBedrockTrap(class_3222 player, class_3218 world, UUID playerId) {
        class_2338 center = player.method_24515();
        List<BlockStateSnapshot> replaced = new ArrayList<>();

        // The box spans 5 by 5 columns and dy -1..3, which is 125 positions. The outer ring, floor
        // and ceiling form the shell, and the inner 3 by 3 by 3 holds 27 interior positions. Each
        // state is recorded before it is overwritten so restoration returns the original.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = -1; dy <= 3; dy++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    replaced.add(new BlockStateSnapshot(pos.method_10062(), world.method_8320(pos)));
                    boolean shell = Math.abs(dx) == 2 || Math.abs(dz) == 2 || dy == -1 || dy == 3;
                    if (!shell) {
                        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                    } else {
                        world.method_8652(pos, class_2246.field_9987.method_9564(), 3);
                    }
                }
            }
        }

        if (replaced.isEmpty()) {
            return false;
        }

        // The +0.5 offsets put the player at the block centre of the interior, keeping the current
        // rotation.
        player.method_14251(world, center.method_10263() + 0.5, center.method_10264(), center.method_10260() + 0.5, player.method_36454(), player.method_36455());
        activeBedrockTraps.put(playerId, new BedrockTrapScene(world.method_27983(), world.method_8510() + 6000L, replaced));
        return true;
    }

    private void restoreBedrockTrap(class_3218 world, BedrockTrapScene scene) {
        if (world == null || scene == null) {
            return;
        }
        // Snapshots are written back in placement order; null entries or fields are skipped.
        for (BlockStateSnapshot snapshot : scene.replacedBlocks()) {
            if (snapshot == null || snapshot.pos() == null || snapshot.state() == null) {
                continue;
            }
            world.method_8652(snapshot.pos(), snapshot.state(), 3);
        }
    }

    // A home counts as built when the area around the spawn bed has a door, a roof and enough building blocks.
    private boolean hasBuiltHome(class_3222 player) {
        if (player == null || player.field_13995 == null) {
            return false;
        }

        class_2338 bed = player.method_26280();
        if (bed == null) {
            return false;
        }

        // If the spawn dimension's level is missing, the method_30002 level is searched instead.
        class_3218 level = player.field_13995.method_3847(player.method_26281());
        if (level == null) {
            level = player.field_13995.method_30002();
        }
        if (level == null) {
            return false;
        }

        int structureBlocks = 0;
        boolean hasDoor = false;
        boolean hasRoof = false;

        // The scan covers 13 by 13 columns and 7 layers, which is 1183 positions around the bed.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                for (int dy = -2; dy <= 4; dy++) {
                    class_2338 pos = bed.method_10069(dx, dy, dz);
                    class_2680 state = level.method_8320(pos);
                    if (state.method_26215()) continue;

                    if (state.method_26204() instanceof class_2323) {
                        hasDoor = true;
                    }
                    if (state.method_26164(class_3481.field_15471)
                            || state.method_26164(class_3481.field_15475)
                            || state.method_27852(class_2246.field_10445)
                            || state.method_27852(class_2246.field_10056)
                            || state.method_27852(class_2246.field_10033)
                            || state.method_27852(class_2246.field_10285)
                            || state.method_27852(class_2246.field_10104)) {
                        structureBlocks++;
                    }
                    // Any block accepted by method_51366 two to four above the bed counts as a
                    // roof.
                    if (dy >= 2 && state.method_51366()) {
                        hasRoof = true;
                    }
                }
            }
        }

        // All three conditions are required, with at least 28 matching building blocks.
        return hasDoor && hasRoof && structureBlocks >= 28;
    }

    private void tickFakeHunterLifetime(class_3222 player, class_3218 world, UUID playerId) {
        int timer = fakeHunterTimers.getOrDefault(playerId, 0);
        if (timer <= 0) {
            fakeHunterTimers.remove(playerId);
            return;
        }

        // If the stalker is gone before the timer runs out, the timer is dropped without the
        // disappear sound or a new spawn delay.
        if (!hasActiveStalker(playerId)) {
            fakeHunterTimers.remove(playerId);
            return;
        }

        timer--;
        // On expiry the stalker is cleared and the next spawn is delayed by 210..389.
        if (timer <= 0) {
            fakeHunterTimers.remove(playerId);
            clearStalkerForPlayer(playerId, true);
            world.method_8396(null, player.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.5f, 1.05f);
            spawnTimers.put(playerId, 210 + RANDOM.nextInt(180));
            return;
        }

        fakeHunterTimers.put(playerId, timer);
    }

    private boolean spawnFakeHunter(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, int stage) {
        // A fake hunter spawns only when no stalker, clone or boss fight is active for this
        // player.
        if (hasActiveStalker(playerId) || activeClones.containsKey(playerId) || activeBossFights.containsKey(playerId)) {
            return false;
        }

        BeldavelStalker stalker = new BeldavelStalker();
        maybeApplyHunterFriendDisguise(stalker, stage);
        stalker.spawn(player, world, true, getAdaptiveParanoiaForSpawn(entry, stage), paranoiaTurnScores.getOrDefault(playerId, 0));
        // If registration fails, no lifetime timer is set.
        if (!registerStalkerForPlayer(playerId, stalker)) {
            return false;
        }

        // The lifetime is 65..120 ticks of tickFakeHunterLifetime.
        fakeHunterTimers.put(playerId, 65 + RANDOM.nextInt(56));
        return true;
    }

    private boolean spawnNightWatcherNearHome(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, int stage, boolean force) {
        class_2338 homeAnchor = resolveHomeAnchor(player, world, playerId, entry);
        // force skips the home and night checks but not the exclusivity check below.
        if (!force && homeAnchor == null) {
            return false;
        }
        if (!force && !isNightForBossScene(world)) {
            return false;
        }
        if (hasActiveStalker(playerId) || activeClones.containsKey(playerId) || activeBossFights.containsKey(playerId)) {
            return false;
        }

        BeldavelStalker stalker = new BeldavelStalker();
        // Paranoia is computed for stage 2 or higher, even if stage is lower.
        stalker.spawn(player, world, false, getAdaptiveParanoiaForSpawn(entry, Math.max(2, stage)), paranoiaTurnScores.getOrDefault(playerId, 0));
        if (!registerStalkerForPlayer(playerId, stalker)) {
            return false;
        }
        // The next spawn is delayed by 220..399.
        spawnTimers.put(playerId, 220 + RANDOM.nextInt(180));
        return true;
    }

    private boolean triggerHomeMicroChange(class_3218 world, class_2338 homeAnchor) {
        List<class_2338> doors = new ArrayList<>();
        List<class_2338> torches = new ArrayList<>();
        List<class_2338> removable = new ArrayList<>();
        List<class_2338> creepySpots = new ArrayList<>();

        // The scan covers 21 by 21 columns and layers -3..5 around the anchor.
        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = -10; dz <= 10; dz++) {
                for (int dy = -3; dy <= 5; dy++) {
                    class_2338 pos = homeAnchor.method_10069(dx, dy, dz);
                    class_2680 state = world.method_8320(pos);
                    if (state.method_26215()) continue;

                    // Only doors that have the field_10945 property and currently hold false are
                    // collected.
                    if (state.method_26204() instanceof class_2323
                            && state.method_28498(class_2323.field_10945)
                            && !state.method_11654(class_2323.field_10945)) {
                        doors.add(pos);
                        continue;
                    }

                    if (state.method_27852(class_2246.field_10336) || state.method_27852(class_2246.field_10099)) {
                        torches.add(pos);
                        continue;
                    }

                    // A removable block needs air above and a method_51366 block below. Those at
                    // least 7 out on x or z also offer the air spot above them as a creepy spot.
                    if ((state.method_27852(class_2246.field_10161)
                            || state.method_27852(class_2246.field_9975)
                            || state.method_27852(class_2246.field_10148)
                            || state.method_27852(class_2246.field_10445)
                            || state.method_27852(class_2246.field_10056)
                            || state.method_27852(class_2246.field_10285))
                            && world.method_8320(pos.method_10084()).method_26215()
                            && world.method_8320(pos.method_10074()).method_51366()) {
                        removable.add(pos);
                        if (isEdgeSpot(homeAnchor, pos, 7)) {
                            creepySpots.add(pos.method_10084());
                        }
                    }
                }
            }
        }

        // Start at a random change type and fall through the others until one applies.
        int roll = RANDOM.nextInt(4);
        for (int attempt = 0; attempt < 4; attempt++) {
            int mode = (roll + attempt) % 4;
            if (mode == 0 && !doors.isEmpty()) {
                class_2338 pos = doors.get(RANDOM.nextInt(doors.size()));
                class_2680 state = world.method_8320(pos);
                // The state is read again and the property checked before it is set; if the check
                // fails, the next mode is tried.
                if (state.method_28498(class_2323.field_10945)) {
                    world.method_8652(pos, state.method_11657(class_2323.field_10945, true), 3);
                    world.method_8396(null, pos, class_3417.field_14664, class_3419.field_15245, 0.5f, 0.8f);
                    return true;
                }
                continue;
            }

            if (mode == 1 && !torches.isEmpty()) {
                class_2338 pos = torches.get(RANDOM.nextInt(torches.size()));
                world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                world.method_8396(null, pos, class_3417.field_15102, class_3419.field_15245, 0.5f, 0.8f);
                return true;
            }

            if (mode == 2 && !removable.isEmpty()) {
                class_2338 pos = removable.get(RANDOM.nextInt(removable.size()));
                world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                world.method_8396(null, pos, class_3417.field_15215, class_3419.field_15245, 0.45f, 0.85f);
                return true;
            }

            // This mode applies only 55% of the time, and only if the spot is still air; otherwise
            // the loop moves to the next mode.
            if (mode == 3 && !creepySpots.isEmpty() && RANDOM.nextFloat() < 0.55f) {
                class_2338 pos = creepySpots.get(RANDOM.nextInt(creepySpots.size()));
                if (world.method_8320(pos).method_26215()) {
                    world.method_8652(pos, class_2246.field_10343.method_9564(), 3);
                    world.method_8396(null, pos, class_3417.field_23060.comp_349(), class_3419.field_15256, 0.25f, 0.7f);
                    return true;
                }
            }
        }

        // Reached when every list was empty or every chance failed.
        return false;
    }

    private boolean isEdgeSpot(class_2338 center, class_2338 pos, int radius) {
        int dx = Math.abs(pos.method_10263() - center.method_10263());
        int dz = Math.abs(pos.method_10260() - center.method_10260());
        // This tests a square ring rather than a circle. With radius 7, offsets (7, 0) and (3, -8)
        // qualify but (5, 5) does not.
        return dx >= radius || dz >= radius;
    }

    private boolean spawnHomeTrail(class_3218 world, class_2338 homeAnchor) {
        double angle = RANDOM.nextDouble() * Math.PI * 2.0;
        // Rounding cos and sin gives one of eight directions. A diagonal step moves one block on
        // both x and z.
        int dx = (int) Math.round(Math.cos(angle));
        int dz = (int) Math.round(Math.sin(angle));
        if (dx == 0 && dz == 0) {
            dx = 1;
        }

        // The trail starts 6..11 steps from the anchor and is 4..8 steps long.
        int startDistance = 6 + RANDOM.nextInt(6);
        int length = 4 + RANDOM.nextInt(5);
        int placed = 0;
        for (int i = 0; i < length; i++) {
            int x = homeAnchor.method_10263() + dx * (startDistance + i);
            int z = homeAnchor.method_10260() + dz * (startDistance + i);
            class_2338 top = world.method_8598(class_2902.class_2903.field_13203, new class_2338(x, homeAnchor.method_10264(), z));
            class_2338 ground = top.method_10074();
            class_2680 groundState = world.method_8320(ground);
            // A column is skipped when the block above the ground is not air.
            if (!world.method_8320(ground.method_10084()).method_26215()) {
                continue;
            }
            if (groundState.method_27852(class_2246.field_10219)
                    || groundState.method_27852(class_2246.field_10566)
                    || groundState.method_27852(class_2246.field_10253)
                    || groundState.method_27852(class_2246.field_10520)
                    || groundState.method_27852(class_2246.field_10402)
                    || groundState.method_27852(class_2246.field_10194)) {
                // field_10194 is both accepted and placed, so existing trail blocks count toward
                // placed.
                world.method_8652(ground, class_2246.field_10194.method_9564(), 3);
                placed++;
            }
        }

        // With fewer than 3 placed, the blocks already changed stay, but the result is false and
        // no sound plays.
        if (placed >= 3) {
            world.method_8396(null, homeAnchor, class_3417.field_14621, class_3419.field_15256, 0.35f, 0.62f);
            return true;
        }
        return false;
    }
}
