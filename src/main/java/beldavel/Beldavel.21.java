package beldavel;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4970;
import net.minecraft.class_5321;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every per-player timer here counts down by one per call. It is seeded with base plus a random
 * value below base, so the first wait is base to 2 * base - 1.
 */
public class Beldavel implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("beldavel");
    public static final Random RANDOM = new Random();
    public static final class_2248 VOID_GATE_BLOCK = new class_2248(class_4970.class_2251.method_9637()
            .method_9629(1.5F, 1200.0F)
            .method_9634()
            .method_22488());

    private final Map<UUID, Integer> afkTicks = runtimeStore.mapView(s -> s.core.afkTicks, (s, v) -> s.core.afkTicks = v);
    private final Map<UUID, Integer> disc11Timer = runtimeStore.mapView(s -> s.core.disc11Timer, (s, v) -> s.core.disc11Timer = v);

    private final Map<UUID, Integer> structureTimer = runtimeStore.mapView(s -> s.ambient.structureTimer, (s, v) -> s.ambient.structureTimer = v);
    private final Map<UUID, Integer> watchTimer = runtimeStore.mapView(s -> s.ambient.watchTimer, (s, v) -> s.ambient.watchTimer = v);
    private final Map<UUID, Integer> homeTimer = runtimeStore.mapView(s -> s.ambient.homeTimer, (s, v) -> s.ambient.homeTimer = v);
    private final Map<UUID, Integer> chestTimer = runtimeStore.mapView(s -> s.ambient.chestTimer, (s, v) -> s.ambient.chestTimer = v);

    private final Map<UUID, Integer> villageScanTimer = runtimeStore.mapView(s -> s.village.scanTimer, (s, v) -> s.village.scanTimer = v);
    private final Map<UUID, VillageTheftWatch> villageTheftWatch = runtimeStore.mapView(s -> s.village.theftWatch, (s, v) -> s.village.theftWatch = v);
    private final Map<UUID, class_2338> villageCrimeCenter = runtimeStore.mapView(s -> s.village.crimeCenter, (s, v) -> s.village.crimeCenter = v);
    private final Map<UUID, class_5321<class_1937>> villageCrimeDimension = runtimeStore.mapView(s -> s.village.crimeDimension, (s, v) -> s.village.crimeDimension = v);

    private final Map<UUID, Integer> homeVoidGateSpawnTimers = runtimeStore.mapView(s -> s.home.voidGateSpawnTimer, (s, v) -> s.home.voidGateSpawnTimer = v);

    private final Map<UUID, Integer> daysSurvived = runtimeStore.mapView(s -> s.core.daysSurvived, (s, v) -> s.core.daysSurvived = v);
    boolean runHomeSpawnPipeline(class_3222 player, boolean debug) {
        class_3218 world = player.method_51469();
        UUID playerId = player.method_5667();

        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);

        class_2338 playerPos = player.method_24515();
        class_2338 anchor = player.method_26280();
        // Without an anchor within 1200 of the player, the search centres on the player. The hint
        // is shown only outside debug.
        if (anchor == null || !anchor.method_19771(playerPos, 1200.0D)) {
            anchor = playerPos;
            if (!debug) {
                runtimeMessage(player, class_2561.method_43471("beldavel.system.sleep_hint"));
            }
        }

        BeldavelHomeSpawner.PlaceResult result = BeldavelHomeSpawner.tryPlaceNear(player, world, anchor, 96, 180, 56, true);

        // Debug retries once around the player with tighter bounds.
        if (debug && (result.status() != BeldavelHomeSpawner.Status.SUCCESS || result.origin() == null)) {
            result = BeldavelHomeSpawner.tryPlaceNear(player, world, playerPos, 72, 140, 48, true);
        }
        if (result.status() == BeldavelHomeSpawner.Status.SUCCESS && result.origin() != null) {
            // These flags are set before startLoreIntro, which returns early while homePos is
            // null.
            entry.homePlaced = true;
            entry.homePos = result.origin();
            entry.firstNightPassed = true;

            homeTimer.remove(playerId);
            progress.method_80();

            startLoreIntro(player, world, progress, entry);
            awardAdvancement(player, "home_found");

            if (debug) {
                runtimeMessage(player, class_2561.method_43471("beldavel.system.home_spawned_debug"));
            }
            return true;
        }

        if (result.status() == BeldavelHomeSpawner.Status.TEMPLATE_MISSING) {
            runtimeMessage(player, class_2561.method_43471("beldavel.system.home_template_missing"));
        } else if (debug) {
            runtimeMessage(player, class_2561.method_43471("beldavel.system.home_spawn_failed"));
            runtimeMessage(player, class_2561.method_43469("beldavel.system.home_spawn_failed_reason", result.status().name()));
        }

        homeTimer.put(playerId, 500 + RANDOM.nextInt(600));
        return false;
    }

    boolean runWatchSpawnPipeline(class_3222 player, boolean debug) {
        class_3218 world = player.method_51469();
        UUID playerId = player.method_5667();

        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);

        class_2338 playerPos = player.method_24515();
        class_2338 anchor = player.method_26280();
        if (anchor == null || !anchor.method_19771(playerPos, 2000.0D)) {
            // The watch search falls back to the home first, and to the player only if no home
            // exists. The hint is shown only when there is no home.
            anchor = entry.homePos != null ? entry.homePos : playerPos;
            if (entry.homePos == null && !debug) {
                runtimeMessage(player, class_2561.method_43471("beldavel.system.sleep_hint"));
            }
        }

        BeldavelWatchSpawner.PlaceResult result = BeldavelWatchSpawner.tryPlaceNear(player, world, anchor, 32, 104, 84, true);

        if (debug && (result.status() != BeldavelWatchSpawner.Status.SUCCESS || result.origin() == null)) {
            result = BeldavelWatchSpawner.tryPlaceNear(player, world, playerPos, 20, 72, 72, true);
        }
        if (result.status() == BeldavelWatchSpawner.Status.SUCCESS && result.origin() != null) {
            entry.watchPlaced = true;
            entry.watchPos = result.origin();
            watchTimer.remove(playerId);
            progress.method_80();

            if (debug) {
                runtimeMessage(player, class_2561.method_43471("beldavel.system.watch_spawned_debug"));
            }
            return true;
        }

        if (result.status() == BeldavelWatchSpawner.Status.TEMPLATE_MISSING) {
            runtimeMessage(player, class_2561.method_43471("beldavel.system.watch_template_missing"));
        } else if (debug) {
            runtimeMessage(player, class_2561.method_43471("beldavel.system.watch_spawn_failed"));
            runtimeMessage(player, class_2561.method_43469("beldavel.system.watch_spawn_failed_reason", result.status().name()));
        }

        watchTimer.put(playerId, 900 + RANDOM.nextInt(700));
        return false;
    }

    private void startLoreIntro(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        if (entry.homePos == null) {
            return;
        }
        // Runs on every call, even after the intro. The sound and the stage bump happen only once.
        BeldavelLore.ensureLoreLoot(world, entry.homePos, player);
        if (entry.introTriggered) {
            return;
        }
        entry.introTriggered = true;
        // Math.max keeps a higher stage that is already stored.
        entry.loreStage = Math.max(entry.loreStage, 1);
        progress.method_80();

        world.method_8396(null, player.method_24515(), (class_3414) class_3417.field_14564.comp_349(), class_3419.field_15256, 0.75F, 0.5F);
    }

    private void updateLoreProgress(class_3222 player, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        if (!entry.introTriggered) {
            return;
        }

        int days = daysSurvived.getOrDefault(player.method_5667(), 0);
        if (days >= 3 && entry.loreStage < 2) {
            entry.loreStage = 2;
            progress.method_80();
        }
        // Both checks run in one call, so a player already at day 7 goes from stage 1 straight to
        // 3. Stages only rise.
        if (days >= 7 && entry.loreStage < 3) {
            entry.loreStage = 3;
            progress.method_80();
        }
    }

    private void handleBreathing(class_3222 player, PlayerState state, class_3218 world, UUID playerId) {
        int afk = afkTicks.getOrDefault(playerId, 0);
        if (state.isCalm()) {
            afk++;
            // The first sound plays at afk 640, then every 40 ticks while the state stays calm.
            if (afk > 600 && afk % 40 == 0) {
                world.method_8396(null, player.method_24515(), class_3417.field_14726, class_3419.field_15256, 0.15F, 0.6F);
            }
        } else {
            afk = 0;
        }
        afkTicks.put(playerId, afk);
    }

    private boolean handleAfkPunishment(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        int afk = afkTicks.getOrDefault(playerId, 0);
        if (afk < 12000) {
            return false;
        }
        if (player.method_7325()) {
            return false;
        }
        // The counter is removed before the disconnect, so a returning player starts from 0.
        // Spectating players, as checked by method_7325, are never disconnected and keep their
        // count.
        afkTicks.remove(playerId);

        player.field_13987.method_52396(class_2561.method_43471("beldavel.afk.punish"));
        return true;
    }

    private void handleDisc11(class_3222 player, class_3218 world, UUID playerId, int stage) {
        int base = switch (stage) {
            case 1 -> 5200;
            case 2 -> 3200;
            case 3 -> 1800;
            default -> 900;
        };

        // On the first call the timer is seeded with base plus up to base - 1. At stage 2 that is
        // 3200 to 6399 ticks. After a change of stage, the old countdown runs out before the new
        // base applies.
        int timer = disc11Timer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            world.method_8396(null, player.method_24515(), (class_3414) class_3417.field_14654.comp_349(),
                    class_3419.field_15247, 0.25F + stage * 0.05F, 0.85F);
            disc11Timer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            disc11Timer.put(playerId, timer);
        }
    }

    private void trySpawnHomeVoidGate(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        // Outside this dimension, once the gate exists, after the final boss, or before a home
        // exists, the countdown is dropped. Otherwise the not-yet-unlocked returns below keep it
        // as is.
        if (world.method_27983() != class_1937.field_25179 || entry.voidBossMarkerPlaced || entry.finalBossDefeated || !entry.homePlaced) {
            homeVoidGateSpawnTimers.remove(playerId);
            return;
        }
        int days = getTrackedDays(world, playerId);
        int stage = getThreatStage(playerId);
        boolean unlockedByProgress = days >= 16 && stage >= 2;
        if (!unlockedByProgress) {
            return;
        }

        class_2338 homeAnchor = resolveHomeAnchorForVoidGate(player, world, entry);
        if (homeAnchor == null) {
            return;
        }
        // The bound is written as 48 * 48 = 2304 so it can be compared directly with the value
        // method_10262 returns; beyond it the countdown pauses rather than resets.
        if (player.method_24515().method_10262(homeAnchor) > 48.0D * 48.0D) {
            return;
        }

        // The first wait is 20 * (8..20), so 160 to 400 ticks. After a failed search it is 20 *
        // (12..29), so 240 to 580.
        int timer = homeVoidGateSpawnTimers.getOrDefault(playerId, 20 * (8 + RANDOM.nextInt(13)));
        if (--timer > 0) {
            homeVoidGateSpawnTimers.put(playerId, timer);
            return;
        }

        class_2338 gatePos = findHomeCenterVoidGatePos(world, homeAnchor);
        if (gatePos == null) {
            homeVoidGateSpawnTimers.put(playerId, 20 * (12 + RANDOM.nextInt(18)));
            return;
        }

        world.method_8652(gatePos, VOID_GATE_BLOCK.method_9564(), 3);
        // Clears the cell above the gate. canPlaceHomeVoidGateAt already required it to be empty
        // or field_31037.
        world.method_8652(gatePos.method_10084(), class_2246.field_10124.method_9564(), 3);
        entry.voidBossMarkerPlaced = true;
        progress.method_80();
        homeVoidGateSpawnTimers.remove(playerId);

        runtimeMessage(player, class_2561.method_43471("beldavel.system.void_gate_home_spawned"));
        world.method_8396(null, gatePos, BeldavelSounds.AMBIENT, class_3419.field_15256, 0.22F, 0.65F);
    }

    private class_2338 resolveHomeAnchorForVoidGate(class_3222 player, class_3218 world, BeldavelProgressData.Entry entry) {
        class_2338 bed = player.method_26280();
        // The bed only counts in the world being checked. Otherwise the stored homePos is used,
        // which may be null.
        if (bed != null && player.method_26281() == world.method_27983()) {
            return bed;
        }
        return entry.homePos;
    }

    private class_2338 findHomeCenterVoidGatePos(class_3218 world, class_2338 anchor) {
        class_2338 best = null;
        int bestScore = Integer.MIN_VALUE;

        for (int dy = -2; dy <= 3; dy++) {
            for (int dx = -8; dx <= 8; dx++) {
                for (int dz = -8; dz <= 8; dz++) {
                    class_2338 pos = anchor.method_10069(dx, dy, dz);
                    if (!canPlaceHomeVoidGateAt(world, pos)) {
                        continue;
                    }

                    int openness = scoreRoomCenter(world, pos);
                    int distPenalty = Math.abs(dx) + Math.abs(dz);
                    // Openness is multiplied by 100 while distPenalty is at most 8 + 8 = 16, so a
                    // more open spot always wins. Distance only breaks ties in openness, and on an
                    // exact tie the first position scanned (lowest dy, then dx, then dz) is kept.
                    int score = openness * 100 - distPenalty;
                    if (score > bestScore) {
                        bestScore = score;
                        best = pos.method_10062();
                    }
                }
            }
        }
        return best;
    }

    private boolean canPlaceHomeVoidGateAt(class_3218 world, class_2338 pos) {
        class_2680 at = world.method_8320(pos);
        class_2680 above = world.method_8320(pos.method_10084());
        class_2680 below = world.method_8320(pos.method_10074());

        // An existing VOID_GATE_BLOCK counts as empty, so a repeated search can pick the same spot
        // again.
        boolean atEmpty = at.method_26215() || at.method_27852(class_2246.field_31037) || at.method_27852(VOID_GATE_BLOCK);
        boolean aboveEmpty = above.method_26215() || above.method_27852(class_2246.field_31037);
        if (!atEmpty || !aboveEmpty) {
            return false;
        }

        boolean belowUnsafe = below.method_26215() || below.method_51176();
        return !belowUnsafe;
    }

    private int scoreRoomCenter(class_3218 world, class_2338 pos) {
        int north = distanceToWall(world, pos, class_2350.field_11043);
        int south = distanceToWall(world, pos, class_2350.field_11035);
        int west = distanceToWall(world, pos, class_2350.field_11039);
        int east = distanceToWall(world, pos, class_2350.field_11034);

        int min = Math.min(Math.min(north, south), Math.min(west, east));
        int sum = north + south + west + east;
        // The narrowest side counts three times in total, which favours centred spots. For
        // example, distances 3, 3, 5, 5 give 3 * 2 + 16 = 22, while 1, 5, 5, 5 give 2 + 16 = 18.
        // The range is 0 to 36.
        return min * 2 + sum;
    }

    private int distanceToWall(class_3218 world, class_2338 start, class_2350 dir) {
        int distance = 0;
        class_2338 cursor = start;
        // The start cell itself is never tested. Each step needs both the cell and the one above
        // it clear, and the count stops at 6, so the result is 0 to 6.
        while (distance < 6) {
            cursor = cursor.method_10093(dir);
            class_2680 body = world.method_8320(cursor);
            class_2680 head = world.method_8320(cursor.method_10084());

            boolean clearBody = body.method_26215() || body.method_27852(class_2246.field_31037);
            boolean clearHead = head.method_26215() || head.method_27852(class_2246.field_31037);
            if (!clearBody || !clearHead) {
                break;
            }
            distance++;
        }
        return distance;
    }

    private void handleBeldavelHome(class_3222 player, UUID playerId, int stage) {
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);

        if (entry.homePlaced) {
            return;
        }

        int base = switch (stage) {
            case 1 -> 9000;
            case 2 -> 5000;
            case 3 -> 2800;
            default -> 1400;
        };

        int timer = homeTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer > 0) {
            homeTimer.put(playerId, timer);
            return;
        }

        if (runHomeSpawnPipeline(player, false)) {
            homeTimer.remove(playerId);
            LOGGER.info("Beldavel home placed for {}", player.method_5477().getString());
        } else {
            // This overwrites the 500 to 1099 retry that runHomeSpawnPipeline writes on failure,
            // so scheduled attempts retry after 1000 to 1999 ticks.
            homeTimer.put(playerId, 1000 + RANDOM.nextInt(1000));
        }
    }

    private void handleWatchTower(class_3222 player, class_3218 world, UUID playerId, int stage) {
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        // The watch tower is only attempted after the home exists and before a watch exists.
        if (entry.watchPlaced || !entry.homePlaced) {
            return;
        }

        // Any stage other than 2 or 3 uses 5200.
        int base = switch (stage) {
            case 2 -> 14000;
            case 3 -> 8600;
            default -> 5200;
        };

        int timer = watchTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer > 0) {
            watchTimer.put(playerId, timer);
            return;
        }

        if (runWatchSpawnPipeline(player, false)) {
            watchTimer.remove(playerId);
            LOGGER.info("Beldavel watch tower placed for {}", player.method_5477().getString());
        } else {
            watchTimer.put(playerId, 1500 + RANDOM.nextInt(900));
        }
    }

    private void handleStructures(class_3222 player, class_3218 world, UUID playerId, int stage) {
        if (world.method_27983() != class_1937.field_25179) {
            return;
        }
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        // Whole days since world time 0. For example, time 50000 gives day 2.
        int currentDay = (int) (world.method_8532() / 24000L);
        boolean canSpawnStorySiteToday = entry.lastOverworldStorySpawnDay != currentDay;

        int base = switch (stage) {
            case 2 -> 12000;
            case 3 -> 7200;
            default -> 4200;
        };

        int timer = structureTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            boolean storyPlaced = false;
            if (stage >= 1 && canSpawnStorySiteToday) {
                BeldavelOverworldMemorySystem.SpawnResult result = BeldavelOverworldMemorySystem.trySpawnNextSite(player, world, progress, entry, stage, false);
                storyPlaced = result.status() == BeldavelOverworldMemorySystem.SpawnStatus.SUCCESS;
                if (storyPlaced && result.siteId() != null) {
                    entry.lastOverworldStorySpawnDay = currentDay;
                    progress.method_80();
                    runtimeMessage(player, class_2561.method_43469("beldavel.story.site.spawned", class_2561.method_43471(BeldavelOverworldMemorySystem.displayKey(result.siteId()))));
                }
            }
            // canSpawnStorySiteToday was computed before this tick's spawn, so the trap house can
            // still follow a story site placed in the same call, with 45% odds. If no story site
            // was placed, it always follows. A success with a null siteId does not record the day.
            if (canSpawnStorySiteToday && (!storyPlaced || RANDOM.nextFloat() < 0.45F)) {
                BeldavelTrapHouse.tryPlace(player, world);
            }

            structureTimer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            structureTimer.put(playerId, timer);
        }
    }

    private void handlePhantomChests(class_3222 player, class_3218 world, UUID playerId, int stage) {
        int base = switch (stage) {
            case 2 -> 3800;
            case 3 -> 2200;
            default -> 900;
        };

        int timer = chestTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            class_2338 placedChest = BeldavelPhantomChest.tryPlace(player, world);
            if (placedChest != null) {
                // A null return means nothing was placed, and nothing is marked.
                markPhantomChest(world, placedChest);
            }
            chestTimer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            chestTimer.put(playerId, timer);
        }
    }

    private void handleVillageScan(class_3222 player, class_3218 world, UUID playerId, int stage) {
        // Stage 4 and above scans about twice as often, every 160 to 319 ticks instead of 340 to
        // 679.
        int base = stage >= 4 ? 160 : 340;
        int timer = villageScanTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            BeldavelVillageTrap.scanAndTrap(player, world);
            villageScanTimer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            villageScanTimer.put(playerId, timer);
        }
    }

    void registerVillageContainerInteraction(class_3222 player, class_2338 containerPos) {
        villageTheftWatch.put(player.method_5667(), new VillageTheftWatch(countInventoryItems(player), containerPos.method_10062(), 120));
    }

    private void markVillageTheft(class_3222 player, class_3218 world, class_2338 containerPos, boolean playAlert) {
        UUID playerId = player.method_5667();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);

        villageCrimeCenter.put(playerId, containerPos.method_10062());
        villageCrimeDimension.put(playerId, world.method_27983());

        if (findRobbedVillageSite(entry, world, containerPos, 96.0D).isPresent()) {
            // A site within 96 of a recorded one adds no reputation and fires no event. The flag
            // is only re-derived from the recorded site list.
            entry.villageThief = !entry.villageTheftSites.isEmpty();
            return;
        }

        entry.villageTheftSites.add(new BeldavelProgressData.VillageTheftSite(world.method_27983().method_29177().toString(), containerPos.method_10062()));
        entry.villageThief = true;
        addBadReputation(world, playerId, progress, entry, 12);
        progress.method_80();
        triggerActionEvent(player, world, playerId, progress, entry, ActionTriggerType.THEFT, true, true);

        if (playAlert) {
            runtimeMessage(player, class_2561.method_43471("beldavel.system.village_thief_marked"));
            world.method_8396(null, player.method_24515(), class_3417.field_15008, class_3419.field_15254, 0.9F, 0.7F);
        }
    }

    private void updateVillageTheftWatch(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        UUID playerId = player.method_5667();
        VillageTheftWatch watch = villageTheftWatch.get(playerId);
        if (watch == null) {
            return;
        }

        watch.tick();
        if (watch.ticksLeft() <= 0 || !player.method_24515().method_19771(watch.containerPos(), 16.0D)) {
            villageTheftWatch.remove(playerId);
            return;
        }

        int currentItems = countInventoryItems(player);
        // Theft means the total item count rose above the baseline taken when the container was
        // opened. Equal or lower counts keep the watch running until 120 ticks pass or the player
        // moves outside range 16.
        if (currentItems <= watch.inventoryBaseline()) {
            return;
        }
        // The watch is removed before marking, so one container interaction can mark theft at most
        // once.
        villageTheftWatch.remove(playerId);
        markVillageTheft(player, world, watch.containerPos(), true);
    }

}
