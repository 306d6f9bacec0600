package beldavel;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1439;
import net.minecraft.class_1646;
import net.minecraft.class_167;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_8779;

public class Beldavel implements ModInitializer {
    public static final Random RANDOM = new Random();

    public static final class_1792 FRACTURED_MEMORY_ITEM = new class_1747(Beldavel.FRACTURED_MEMORY_BLOCK, new class_1792.class_1793());
    /**
     * Each map reads and writes one field of the per-player state held in runtimeStore.
     */
    private final Map<UUID, Integer> spawnTimers = runtimeStore.mapView(s -> s.core.spawnTimer, (s, v) -> s.core.spawnTimer = v);
    private final Map<UUID, BeldavelStalker> activeStalkers = runtimeStore.mapView(s -> s.core.activeStalker, (s, v) -> s.core.activeStalker = v);
    private final Map<UUID, Boolean> hasSeenBeldavel = runtimeStore.mapView(s -> s.core.hasSeenBeldavel, (s, v) -> s.core.hasSeenBeldavel = v);
    private final Map<UUID, Integer> ambushTimers = runtimeStore.mapView(s -> s.director.ambushTimer, (s, v) -> s.director.ambushTimer = v);
    private final Map<UUID, Integer> paranoiaTurnScores = runtimeStore.mapView(s -> s.paranoia.turnScore, (s, v) -> s.paranoia.turnScore = v);

    private final Map<UUID, Boolean> stalkerSeenThisEncounter = runtimeStore.mapView(s -> s.core.stalkerSeenThisEncounter, (s, v) -> s.core.stalkerSeenThisEncounter = v);

    private record SwapInventoryBackup(List<class_1799> items, int selectedSlot) {}

    private void triggerHauntingEvent(class_3222 player, class_3218 world, UUID playerId,
                                      float dangerLevel, int dread, int stage, int stress, boolean safeZone,
                                      BeldavelProgressData.Entry entry, int phase, boolean inHauntRecovery) {
        // Hard events need both the hard-event gate and a director strike, and are never allowed
        // inside a recovery window.
        boolean allowHard = canTriggerHardEvent(world, playerId, stage)
                && canDirectorStrike(playerId)
                && !inHauntRecovery;

        int pool = getHauntPoolByPhase(stage, phase);
        int type = pickHauntEventType(playerId, pool);
        // Scales the chance of heavy events; dampened while a recovery window is active.
        float heavyMod = inHauntRecovery ? 0.72f : (0.84f + phase * 0.11f + Math.max(0, stress - 45) * 0.003f);

        if (type == 0) {
            world.method_8396(null, player.method_24515(), class_3417.field_14696, class_3419.field_15256,
                    0.2f + stage * 0.08f, 0.5f);
            addStress(playerId, 4);
            markHauntEvent(playerId, 0, stage, false);
            return;
        }

        if (type == 1) {
            playCaveAmbienceThrottled(player, world, 0.55f, 0.4f, 160, 280);
            addStress(playerId, 5);
            markHauntEvent(playerId, 1, stage, false);
            return;
        }

        if (type == 2) {
            if (stage >= 2 && allowHard && !safeZone && !hasActiveStalker(playerId)) {
                // Worked example: phase 2 at stress 65 gives heavyMod 0.84 + 0.22 + 20 × 0.003 =
                // 1.12, so the base chance is 0.30 × 1.12 = 0.336, under the 0.52 cap, before
                // boostNormalEventChance.
                if (RANDOM.nextFloat() < boostNormalEventChance(Math.min(0.52f, 0.30f * heavyMod))) {
                    BeldavelStalker screamer = new BeldavelStalker();
                    screamer.spawnScreamer(player, world);
                    // If registration fails, nothing else is recorded for this event: no ambush,
                    // strike, stress or event mark.
                    if (!registerStalkerForPlayer(playerId, screamer)) {
                        return;
                    }

                    // The ambush is armed only from stage 3. It waits 30 to 99 calls before
                    // boosting, and trySpawnAmbush counts it down by one per call.
                    if (stage >= 3) {
                        ambushTimers.put(playerId, boostNormalEventTimer(30 + RANDOM.nextInt(70)));
                    }
                    markHardEvent(world, playerId);
                    markDirectorStrike(playerId, stage, true);
                    addStress(playerId, 14);
                    markHauntEvent(playerId, 2, stage, true);
                    return;
                }
            }
        }

        if (type == 3) {
            if (stage >= 4 && allowHard && !safeZone && !hasActiveStalker(playerId)) {
                if (RANDOM.nextFloat() < boostNormalEventChance(Math.min(0.44f, 0.22f * heavyMod))) {
                    BeldavelStalker hunter = new BeldavelStalker();
                    maybeApplyHunterFriendDisguise(hunter, stage);
                    hunter.spawn(player, world, true, getAdaptiveParanoiaForSpawn(entry, stage),
                            paranoiaTurnScores.getOrDefault(playerId, 0));
                    if (!registerStalkerForPlayer(playerId, hunter)) {
                        return;
                    }
                    runtimeMessage(player, class_2561.method_43471("beldavel.system.script_hunter"));
                    markHardEvent(world, playerId);
                    markDirectorStrike(playerId, stage, true);
                    addStress(playerId, 16);
                    markHauntEvent(playerId, 3, stage, true);
                    return;
                }
            }
        }

        if (type == 4) {
            // Unlike types 2 and 3, this event does not check for an active stalker, because it
            // spawns none.
            if (stage >= 4 && allowHard && !safeZone) {
                if (RANDOM.nextFloat() < boostNormalEventChance(Math.min(0.48f, 0.28f * heavyMod))) {
                    player.method_6092(new class_1293(class_1294.field_5919, 90, 0, false, false));
                    player.method_6092(new class_1293(class_1294.field_5911, 120, 1, false, false));
                    world.method_8396(null, player.method_24515(), class_3417.field_15163, class_3419.field_15251, 0.7f, 0.5f);
                    markHardEvent(world, playerId);
                    markDirectorStrike(playerId, stage, true);
                    addStress(playerId, 12);
                    markHauntEvent(playerId, 4, stage, true);
                    return;
                }
            }
        }

        // Types 2 to 4 fall through to here when their gate or roll fails, so every call ends in
        // exactly one marked haunt event.
        world.method_8396(null, player.method_24515(), class_3417.field_15117, class_3419.field_15251, 0.5f, 0.55f);
        world.method_8396(null, player.method_24515(), class_3417.field_14621, class_3419.field_15251, 0.35f, 0.6f);
        addStress(playerId, 6);
        markHauntEvent(playerId, 5, stage, false);
    }

    private boolean trySpawnAmbush(class_3222 player, class_3218 world, UUID playerId, float dangerLevel, int stage) {
        if (stage < 2) {
            ambushTimers.remove(playerId);
            return false;
        }

        if (getTrackedDays(world, playerId) < 28) {
            ambushTimers.remove(playerId);
            return false;
        }

        // This gate and the safe-zone gate leave the timer in place, so the ambush stays armed
        // until it is allowed.
        if (!canTriggerHardEvent(world, playerId, stage) || !canDirectorStrike(playerId)) {
            return false;
        }

        BeldavelProgressData.Entry entry = BeldavelProgressData.get(world).getOrCreate(playerId);
        // The safe zone only shields through stage 3. From stage 4 an ambush can fire there too.
        if (isInSafeZone(player, world, entry) && stage <= 3) {
            return false;
        }

        // A missing or zero timer means no ambush is armed. A stored 1 fires on this call.
        int ambush = ambushTimers.getOrDefault(playerId, 0);
        if (ambush <= 0) {
            return false;
        }
        ambush--;
        if (ambush > 0) {
            ambushTimers.put(playerId, ambush);
            return false;
        }
        // The timer is cleared before the stalker check, so an existing stalker uses up the ambush
        // instead of delaying it.
        ambushTimers.remove(playerId);

        if (hasActiveStalker(playerId)) {
            return false;
        }

        BeldavelStalker runner = new BeldavelStalker();
        maybeApplyHunterFriendDisguise(runner, stage);
        runner.spawn(player, world, true, getAdaptiveParanoiaForSpawn(entry, stage), paranoiaTurnScores.getOrDefault(playerId, 0));
        if (!registerStalkerForPlayer(playerId, runner)) {
            return false;
        }
        markHardEvent(world, playerId);
        markDirectorStrike(playerId, stage, true);
        startHauntRecoveryWindow(playerId, stage, true);
        addStress(playerId, 14);
        runtimeMessage(player, class_2561.method_43471("beldavel.system.run"));
        // Worked example: danger 0.5 gives 260 − 70 = 190. Any danger above about 1.21 hits the
        // floor of 90.
        spawnTimers.put(playerId, boostNormalEventTimer(Math.max(90, (int) (260f - dangerLevel * 140f))));
        return true;
    }

    private void checkBeldavelSeen(class_3222 player, UUID playerId) {
        BeldavelStalker stalker = activeStalkers.get(playerId);
        if (stalker == null) return;

        if (stalker.isPlayerLookingAtBeldavel(player)) {
            // Ensure per-encounter sighting is counted once (not every tick while looking).
            if (!stalkerSeenThisEncounter.getOrDefault(playerId, false)) {
                stalkerSeenThisEncounter.put(playerId, true);
                class_3218 world = player.method_51469();
                BeldavelProgressData progress = BeldavelProgressData.get(world);
                BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
                // The count is capped at 999. The sign check below needs only 3.
                entry.stalkerSightings = Math.min(999, entry.stalkerSightings + 1);
                progress.method_80();
                tryTriggerEventSignFromSightings(player, world, progress, entry);
            }

            if (!hasSeenBeldavel.getOrDefault(playerId, false)) {
                hasSeenBeldavel.put(playerId, true);
                awardAdvancement(player, "observation");
            }
        }
    }

    private boolean isVillageHostileResponder(class_1308 entity) {
        return entity instanceof class_1646 || entity instanceof class_1439;
    }

    private void tryTriggerEventSignFromSightings(class_3222 player, class_3218 world,
                                                  BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        // The sign is placed once, after three counted sightings. If placement fails, the flag
        // stays false and it is retried on the next counted sighting.
        if (entry.eventSignSeenPlaced || entry.stalkerSightings < 3) {
            return;
        }
        boolean placed = BeldavelSignPlacer.placeEventSign(
                player,
                world,
                "beldavel.sign.event.seen.1",
                "beldavel.sign.event.seen.2",
                "beldavel.sign.event.seen.3",
                "beldavel.sign.event.seen.4"
        );
        if (!placed) {
            return;
        }
        entry.eventSignSeenPlaced = true;
        progress.method_80();
    }

    private void tryTriggerEventSignFromChest(class_3222 player, class_3218 world,
                                              BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        // The flag is set only after a successful placement, so a failed attempt is retried on the
        // next call.
        if (entry.eventSignChestPlaced) {
            return;
        }
        boolean placed = BeldavelSignPlacer.placeEventSign(
                player,
                world,
                "beldavel.sign.event.chest.1",
                "beldavel.sign.event.chest.2",
                "beldavel.sign.event.chest.3",
                "beldavel.sign.event.chest.4"
        );
        if (!placed) {
            return;
        }
        entry.eventSignChestPlaced = true;
        progress.method_80();
    }

    private void checkInsideConsciousnessAdvancement(class_3222 player) {
        if (hasItemInInventory(player, FRACTURED_MEMORY_ITEM)) {
            awardAdvancement(player, "inside_consciousness");
        }
    }

    private void syncStoryAdvancements(class_3222 player, BeldavelProgressData.Entry entry) {
        // A null entry awards nothing. Each advancement below follows its own flag and does not
        // depend on the others.
        if (entry == null) {
            return;
        }
        if (entry.homePlaced) {
            awardAdvancement(player, "home_found");
        }
        if (entry.memoryFragmentsCollected > 0) {
            awardAdvancement(player, "fragments");
        }
        if (entry.voidTruthUnlocked) {
            awardAdvancement(player, "truth_hurts");
        }
        if (entry.finalBossDefeated) {
            awardAdvancement(player, "wake_up");
        }
    }

    private void awardAdvancement(class_3222 player, String path) {
        // Missing player, server or path makes this a no-op.
        if (player == null || player.field_13995 == null || path == null || path.isBlank()) {
            return;
        }
        class_2960 id = class_2960.method_60655("beldavel", path);
        class_8779 holder = player.field_13995.method_3851().method_12896(id);
        // An id that is not registered is ignored.
        if (holder == null) {
            return;
        }
        class_167 progress = player.method_14236().method_12882(holder);
        // An advancement that is already complete is left alone.
        if (progress.method_740()) {
            return;
        }
        // Every criterion that the progress lists is granted, which completes the advancement in
        // one call.
        for (String criterion : progress.method_731()) {
            player.method_14236().method_12878(holder, criterion);
        }
    }

    private boolean hasItemInInventory(class_3222 player, class_1792 item) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            // Empty stacks are skipped before the item comparison.
            if (!stack.method_7960() && stack.method_31574(item)) {
                return true;
            }
        }
        return false;
    }

}
