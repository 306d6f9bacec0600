package beldavel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1299;
import net.minecraft.class_1538;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class Beldavel implements ModInitializer {
    public static final Random RANDOM = new Random();
    public static final class_5321<class_1937> BELDAVEL_VOID_LEVEL = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("beldavel", "beldavel_void"));
    /**
     * Hardness 1.5 with blast resistance 1200.
     */
    public static final class_2248 VOID_GATE_BLOCK = new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 1200.0F).method_9634().method_22488());
    public static final class_2248 FRACTURED_MEMORY_BLOCK = new class_2248(class_4970.class_2251.method_9637().method_9629(2.6F, 6.0F));
    /**
     * Each map below is built from a getter and setter pair over one field of runtimeStore's
     * per-player state, grouped by section (core, ambient, director, paranoia, actions).
     */
    private final Map<UUID, Integer> spawnTimers = runtimeStore.mapView(s -> s.core.spawnTimer, (s, v) -> s.core.spawnTimer = v);
    private final Map<UUID, Integer> structureTimer = runtimeStore.mapView(s -> s.ambient.structureTimer, (s, v) -> s.ambient.structureTimer = v);
    private final Map<UUID, Integer> watchTimer = runtimeStore.mapView(s -> s.ambient.watchTimer, (s, v) -> s.ambient.watchTimer = v);
    private final Map<UUID, Integer> homeTimer = runtimeStore.mapView(s -> s.ambient.homeTimer, (s, v) -> s.ambient.homeTimer = v);
    private final Map<UUID, Integer> chestTimer = runtimeStore.mapView(s -> s.ambient.chestTimer, (s, v) -> s.ambient.chestTimer = v);
    private final Map<UUID, Integer> hauntTimers = runtimeStore.mapView(s -> s.director.hauntTimer, (s, v) -> s.director.hauntTimer = v);
    private final Map<UUID, Integer> hauntRecoveryWindowTimers = runtimeStore.mapView(s -> s.director.hauntRecoveryWindow, (s, v) -> s.director.hauntRecoveryWindow = v);
    private final Map<UUID, Integer> hauntLastEventType = runtimeStore.mapView(s -> s.director.hauntLastEventType, (s, v) -> s.director.hauntLastEventType = v);
    private final Map<UUID, Integer> hauntRepeatStreak = runtimeStore.mapView(s -> s.director.hauntRepeatStreak, (s, v) -> s.director.hauntRepeatStreak = v);
    private final Map<UUID, Integer> hauntHiddenPhase = runtimeStore.mapView(s -> s.director.hauntHiddenPhase, (s, v) -> s.director.hauntHiddenPhase = v);
    private final Map<UUID, Integer> ambushTimers = runtimeStore.mapView(s -> s.director.ambushTimer, (s, v) -> s.director.ambushTimer = v);
    private final Map<UUID, FootstepSequence> paranoiaFootstepSequences = runtimeStore.mapView(s -> s.paranoia.footstepSequence, (s, v) -> s.paranoia.footstepSequence = v);
    private final Map<UUID, Integer> actionEventCooldowns = runtimeStore.mapView(s -> s.actions.eventCooldown, (s, v) -> s.actions.eventCooldown = v);
    private final Map<UUID, Integer> actionMineStreak = runtimeStore.mapView(s -> s.actions.mineStreak, (s, v) -> s.actions.mineStreak = v);
    private final Map<UUID, Integer> actionMineTarget = runtimeStore.mapView(s -> s.actions.mineTarget, (s, v) -> s.actions.mineTarget = v);
    private final Map<UUID, Integer> lightningTimers = runtimeStore.mapView(s -> s.ambient.lightningTimer, (s, v) -> s.ambient.lightningTimer = v);
    private final Map<UUID, Integer> pcErrorTimers = runtimeStore.mapView(s -> s.ambient.pcErrorTimer, (s, v) -> s.ambient.pcErrorTimer = v);
    private final Map<UUID, Integer> ghostMinerTimers = runtimeStore.mapView(s -> s.ambient.ghostMinerTimer, (s, v) -> s.ambient.ghostMinerTimer = v);
    private final Map<UUID, Integer> worldCorruptionTimers = runtimeStore.mapView(s -> s.ambient.worldCorruptionTimer, (s, v) -> s.ambient.worldCorruptionTimer = v);
    /**
     * Unlike the neighbouring maps, this set is a plain in-memory HashSet and not a runtimeStore
     * view, so it starts empty on every load.
     */
    private final Set<UUID> internalHunterBuildLagPlayers = new HashSet<>();
    private final Map<UUID, Long> lastDayChecked = runtimeStore.mapView(s -> s.core.lastDayChecked, (s, v) -> s.core.lastDayChecked = v);
    private final Map<UUID, Integer> daysSurvived = runtimeStore.mapView(s -> s.core.daysSurvived, (s, v) -> s.core.daysSurvived = v);
    private final Map<UUID, Float> dayMultiplier = runtimeStore.mapView(s -> s.core.dayMultiplier, (s, v) -> s.core.dayMultiplier = v);
    private final BeldavelDirector director = new BeldavelDirector(directorQuietTimers, directorBurstTimers, directorBuildUp, directorStrikeCooldowns, 260, Beldavel.RANDOM);
    
    /**
     * Each outcome adds a fixed amount of stress: DISAPPEAR 6, LIGHTNING 8, HOME_DAMAGE 10,
     * HUNTER_CHASE 12, NOTHING 3. The last three of the first four also raise paranoia by 2, 3 and
     * 4.
     */
    private void executeHomeBossOutcome(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, BeldavelProgressData progress, HomeBossScene scene) {
        switch (scene.outcome()) {
            case DISAPPEAR -> {
                world.method_8396(null, player.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.6F, 0.95F);
                addStress(playerId, 6);
            }
            case LIGHTNING -> {
                // The bolt lands on the top surface of the player's column, not at the player, so
                // a player under a roof is not hit directly.
                class_2338 strikePos = world.method_8598(class_2902.class_2903.field_13203, player.method_24515());
                class_1538 bolt = (class_1538)class_1299.field_6112.method_5883(world);
                // If the entity cannot be created, no bolt appears, but stress and paranoia are
                // still applied.
                if (bolt != null) {
                    bolt.method_24203(strikePos.method_10263() + 0.5D, strikePos.method_10264(), strikePos.method_10260() + 0.5D);
                    world.method_8649(bolt);
                }
                addStress(playerId, 8);
                this.applyParanoiaDelta(progress, entry, 2, world.method_8510(), true);
            }
            case HOME_DAMAGE -> {
                class_2338 anchor = this.resolveHomeAnchor(player, world, playerId, entry);
                // Without a home anchor no blocks break, but the sound, stress and paranoia still
                // apply.
                if (anchor != null) {
                    // Asks for 8 to 14 blocks.
                    this.damageHomeArea(world, anchor, 8 + RANDOM.nextInt(7));
                }
                world.method_8396(null, player.method_24515(), (class_3414)class_3417.field_15152.comp_349(), class_3419.field_15251, 0.7F, 0.6F);
                addStress(playerId, 10);
                this.applyParanoiaDelta(progress, entry, 3, world.method_8510(), true);
            }
            case HUNTER_CHASE -> {
                // A chase always uses at least stage 2, even for a player with few recorded days.
                int stage = Math.max(2, this.getThreatStage(playerId));
                this.spawnFakeHunter(player, world, playerId, entry, stage);
                addStress(playerId, 12);
                this.applyParanoiaDelta(progress, entry, 4, world.method_8510(), true);
            }
            case NOTHING -> addStress(playerId, 3);
            default -> {
            }
        }
        
    }
    
    // Breaks random building blocks (planks, glass, doors, ...) around the home anchor; beds, block entities and mod blocks are spared.
    private int damageHomeArea(class_3218 world, class_2338 anchor, int blocksToBreak) {
        List<class_2338> candidates = new ArrayList<>();
        // The scan covers a 21 by 21 column area and 11 layers, from anchor-4 to anchor+6, clamped
        // inside the world's height limits.
        int minY = Math.max(world.method_31607() + 1, anchor.method_10264() - 4);
        int maxY = Math.min(world.method_31600() - 1, anchor.method_10264() + 6);
        
        for (int x = anchor.method_10263() - 10; x <= anchor.method_10263() + 10; ++x) {
            for (int z = anchor.method_10260() - 10; z <= anchor.method_10260() + 10; ++z) {
                for (int y = minY; y <= maxY; ++y) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2680 state = world.method_8320(pos);
                    // Air, block entities, beds, bedrock and this mod's own blocks are never
                    // candidates, even when they would match the building-block list.
                    if (!state.method_26215() && !state.method_31709() && !(state.method_26204() instanceof class_2244) && !state.method_27852(class_2246.field_9987) && !state.method_27852(VOID_GATE_BLOCK) && !state.method_27852(FRACTURED_MEMORY_BLOCK) && (state.method_27852(class_2246.field_10161) || state.method_27852(class_2246.field_9975) || state.method_27852(class_2246.field_10148) || state.method_27852(class_2246.field_10075) || state.method_27852(class_2246.field_10445) || state.method_27852(class_2246.field_10056) || state.method_27852(class_2246.field_10033) || state.method_27852(class_2246.field_10285) || state.method_26204() instanceof class_2323)) {
                        candidates.add(pos);
                    }
                }
            }
        }
        
        if (candidates.isEmpty()) {
            return 0;
        } else {
            // Shuffling before the cut spreads the damage at random instead of always clearing the
            // lowest corner of the scan.
            Collections.shuffle(candidates, RANDOM);
            int broken = 0;
            
            for (class_2338 pos : candidates) {
                // Flag 3 both updates neighbours and sends the change to clients.
                world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                ++broken;
                if (broken >= blocksToBreak) {
                    break;
                }
            }
            
            // Returns at most blocksToBreak, and fewer when the area has fewer candidates. An area
            // with none returns 0.
            return broken;
        }
    }
    
    private boolean isNightForBossScene(class_3218 world) {
        // Uses the day-cycle time within one 24000-tick day. Night here is 13000 to 23000
        // inclusive.
        long time = world.method_8532() % 24000L;
        return time >= 13000L && time <= 23000L;
    }
    
    private float getDayMultiplier(class_3222 player, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        class_3218 world = player.method_51469();
        // One day is 24000 ticks, so tick 250000 is day 10.
        long currentDay = world.method_8532() / 24000L;
        int absoluteDays = (int)currentDay;
        int persistedMaxDays = Math.max(0, entry.maxDaysSurvived);
        Long lastDay = lastDayChecked.get(playerId);
        // First sight of this player this session: the count starts at the larger of the current
        // world day and the persisted maximum. No milestone message is sent on this call.
        if (lastDay == null) {
            lastDayChecked.put(playerId, currentDay);
            int startDays = Math.max(absoluteDays, persistedMaxDays);
            daysSurvived.put(playerId, startDays);
            if (entry.maxDaysSurvived != startDays) {
                entry.maxDaysSurvived = startDays;
                progress.method_80();
            }
            // One percent per recorded day, capped at +0.9. Day 30 gives 1.30, and any day from 90
            // on gives 1.90.
            float startMultiplier = 1.0F + Math.min(0.9F, startDays * 0.01F);
            dayMultiplier.put(playerId, startMultiplier);
            return startMultiplier;
        } else {
            // The recorded day count never goes down, even if the world time is set back.
            int previousRecordedDay = Math.max(daysSurvived.getOrDefault(playerId, (int)lastDay.longValue()), persistedMaxDays);
            int stableDay = previousRecordedDay;
            if (absoluteDays > previousRecordedDay) {
                stableDay = absoluteDays;
                // Milestones fire only when the record actually moves onto a multiple of 5, so day
                // 10 is announced once and not again after a time reset.
                if (absoluteDays % 5 == 0) {
                    this.runtimeMessage(player, class_2561.method_43469("beldavel.system.day_alive", new Object[] { absoluteDays }));
                }
            }
            daysSurvived.put(playerId, stableDay);
            // method_80 runs only when the persisted maximum really changed, not on every call.
            if (entry.maxDaysSurvived != stableDay) {
                entry.maxDaysSurvived = stableDay;
                progress.method_80();
            }
            lastDayChecked.put(playerId, currentDay);
            float multiplier = 1.0F + Math.min(0.9F, stableDay * 0.01F);
            dayMultiplier.put(playerId, multiplier);
            return multiplier;
        }
    }
    
    private int getTrackedDays(class_3218 world, UUID playerId) {
        // Falls back to the world day for a player not yet tracked. getThreatStage falls back to 0
        // instead.
        return daysSurvived.getOrDefault(playerId, (int)(world.method_8532() / 24000L));
    }
    
    /**
     * Stages by recorded days: 0 to 7 gives 0, 8 to 21 gives 1, 22 to 49 gives 2, 50 to 99 gives
     * 3, and 100 or more gives 4.
     */
    int getThreatStage(UUID playerId) {
        int days = daysSurvived.getOrDefault(playerId, 0);
        if (days < 8) {
            return 0;
        } else if (days < 22) {
            return 1;
        } else if (days < 50) {
            return 2;
        } else {
            return days < 100 ? 3 : 4;
        }
    }
    
    private int getAdaptiveParanoiaForSpawn(BeldavelProgressData.Entry entry, int stage) {
        // From stage 3 on, spawns act as if paranoia were at least 60, whatever the stored level.
        return stage >= 3 ? Math.max(60, entry.paranoiaLevel) : entry.paranoiaLevel;
    }
    
    /**
     * One roll decides the mode. Higher reputation moves weight toward ASSAULT. Below 25 with
     * stage 1 or less the split is 60 BLINK_STAND and 40 ECHO_DELAY. Below 25 with a higher stage
     * it is 45/40/15 with no ASSAULT. From 25 it is 30/30/30/10, from 50 it is 18/24/28/30, and
     * from 75 it is 15/18/25/42, in the order ECHO_DELAY, BLINK_STAND, IMPOSTOR_CHAT, ASSAULT.
     */
    private BeldavelPlayerClone.CloneMode pickEventCloneMode(int stage, int badReputation) {
        int roll = RANDOM.nextInt(100);
        if (badReputation < 25) {
            if (stage <= 1) {
                return roll < 60 ? BeldavelPlayerClone.CloneMode.BLINK_STAND : BeldavelPlayerClone.CloneMode.ECHO_DELAY;
            } else if (roll < 45) {
                return BeldavelPlayerClone.CloneMode.ECHO_DELAY;
            } else {
                return roll < 85 ? BeldavelPlayerClone.CloneMode.BLINK_STAND : BeldavelPlayerClone.CloneMode.IMPOSTOR_CHAT;
            }
        } else if (badReputation < 50) {
            if (roll < 30) {
                return BeldavelPlayerClone.CloneMode.ECHO_DELAY;
            } else if (roll < 60) {
                return BeldavelPlayerClone.CloneMode.BLINK_STAND;
            } else {
                return roll < 90 ? BeldavelPlayerClone.CloneMode.IMPOSTOR_CHAT : BeldavelPlayerClone.CloneMode.ASSAULT;
            }
        } else if (badReputation < 75) {
            if (roll < 18) {
                return BeldavelPlayerClone.CloneMode.ECHO_DELAY;
            } else if (roll < 42) {
                return BeldavelPlayerClone.CloneMode.BLINK_STAND;
            } else {
                return roll < 70 ? BeldavelPlayerClone.CloneMode.IMPOSTOR_CHAT : BeldavelPlayerClone.CloneMode.ASSAULT;
            }
        } else if (roll < 15) {
            return BeldavelPlayerClone.CloneMode.ECHO_DELAY;
        } else if (roll < 33) {
            return BeldavelPlayerClone.CloneMode.BLINK_STAND;
        } else {
            return roll < 58 ? BeldavelPlayerClone.CloneMode.IMPOSTOR_CHAT : BeldavelPlayerClone.CloneMode.ASSAULT;
        }
    }
    
    private void tickDirectorPacing(UUID playerId, int stage, int stress, boolean activeThreat) {
        this.director.tick(playerId, stage, stress, activeThreat);
    }
    
    private boolean isDirectorQuiet(UUID playerId) {
        return this.director.isQuiet(playerId);
    }
    
    private boolean canDirectorStrike(UUID playerId) {
        return this.director.canStrike(playerId);
    }
    
    private void markDirectorStrike(UUID playerId, int stage, boolean heavy) {
        this.director.markStrike(playerId, stage, heavy);
    }
    
    private int applyDirectorTimerBias(UUID playerId, int base, int stage) {
        // The director's bias is applied first and boostNormalEventTimer second.
        return this.boostNormalEventTimer(this.director.applyTimerBias(playerId, base, stage));
    }
    
    private boolean isVoidDimension(class_3218 world) {
        return world.method_27983() == BELDAVEL_VOID_LEVEL;
    }
    
    private void clearRegularEventsForVoid(UUID playerId, class_3218 overworld) {
        this.cleanupRegularCombatEncounters(playerId, overworld);
        this.spawnTimers.remove(playerId);
        this.ambushTimers.remove(playerId);
        this.hauntTimers.remove(playerId);
        this.hauntRecoveryWindowTimers.remove(playerId);
        this.hauntLastEventType.remove(playerId);
        this.hauntRepeatStreak.remove(playerId);
        this.hauntHiddenPhase.remove(playerId);
        this.structureTimer.remove(playerId);
        this.watchTimer.remove(playerId);
        this.homeTimer.remove(playerId);
        this.chestTimer.remove(playerId);
        this.actionEventCooldowns.remove(playerId);
        this.actionMineStreak.remove(playerId);
        this.actionMineTarget.remove(playerId);
        this.paranoiaFootstepSequences.remove(playerId);
        this.lightningTimers.remove(playerId);
        this.pcErrorTimers.remove(playerId);
        this.ghostMinerTimers.remove(playerId);
        this.worldCorruptionTimers.remove(playerId);
        this.fakeHunterTimers.remove(playerId);
        this.fakeHunterCooldowns.remove(playerId);
        this.homeTamperTimers.remove(playerId);
        this.homeTrailTimers.remove(playerId);
        this.homeNightWatcherTimers.remove(playerId);
        this.liveHomeAnchors.remove(playerId);
        this.liveHomeAnchorRefreshTimers.remove(playerId);
        this.homeVoidGateSpawnTimers.remove(playerId);
        this.homeBossAttemptNights.remove(playerId);
        // A null player is passed because this runs without a player entity, for example from
        // stopPostFinalEvents.
        this.endMultiplayerControlLoss((class_3222)null, overworld, playerId, false);
        this.beldavelNameDebugCharges.remove(playerId);
        this.ambientUiGlitchTimers.remove(playerId);
        this.mobAnomalyTimers.remove(playerId);
        this.mineSilhouetteCooldowns.remove(playerId);
        this.unstableWatcherTimers.remove(playerId);
        this.homeBossNextTriggerDay.remove(playerId);
        this.legacyCaveAmbienceTimers.remove(playerId);
        this.legacyVoidFogPulseTimers.remove(playerId);
        this.humanBreakthroughTimers.remove(playerId);
        this.pcIdentityTimers.remove(playerId);
        this.silenceEventTimers.remove(playerId);
        this.silenceActiveTicks.remove(playerId);
        this.compassDistortionTicks.remove(playerId);
        this.compassDistortionCooldowns.remove(playerId);
        this.caveDiggerTimers.remove(playerId);
        this.hostileVanishTimers.remove(playerId);
        this.swapEventTimers.remove(playerId);
        this.forcedDropCooldowns.remove(playerId);
        this.earlyMinePressureTimers.remove(playerId);
        this.earlyNetherPressureTimers.remove(playerId);
        this.earlyNetherStayTicks.remove(playerId);
        this.zombieMirageCooldowns.remove(playerId);
        this.netherWatcherTimers.remove(playerId);
        this.netherFalseChaseTimers.remove(playerId);
        this.netherTunnelEchoTimers.remove(playerId);
        this.caveAmbienceCooldowns.remove(playerId);
        this.noHomeTrapCheckTimers.remove(playerId);
        this.clearZombieMirageScene(overworld, playerId, true);
        this.clearNetherWatcherScene(overworld, playerId, true);
        this.clearNetherFalseChaseScene(overworld, playerId, true);
        this.clearCaveDiggerScene(overworld, playerId, true);
        this.clearSwapScene(overworld, playerId, true);
        // The scene is removed before it is restored, so it can be restored only once. If no
        // server is reachable, the entry is still dropped without a restore.
        MobVanishScene vanish = this.activeMobVanishScenes.remove(playerId);
        if (vanish != null && overworld != null && overworld.method_8503() != null) {
            this.restoreHostileVanishSceneNow(overworld.method_8503(), vanish);
        }
        
        // The trap is restored in the dimension it was placed in, not in the overworld passed
        // here. If that level is not loaded, the entry is dropped and its blocks stay as they are.
        BedrockTrapScene trap = this.activeBedrockTraps.remove(playerId);
        if (trap != null && overworld != null && overworld.method_8503() != null) {
            class_3218 trapLevel = overworld.method_8503().method_3847(trap.dimension());
            if (trapLevel != null) {
                this.restoreBedrockTrap(trapLevel, trap);
            }
        }
        
        this.clearHomeBossScene(overworld, playerId);
        this.bossSceneCooldowns.remove(playerId);
        this.stalkerSeenThisEncounter.remove(playerId);
        this.pendingFriendLines.remove(playerId);
        this.pendingHunterBuildLag.remove(playerId);
        this.internalHunterBuildLagPlayers.remove(playerId);
    }
    
    private void stopPostFinalEvents(UUID playerId, class_3218 currentWorld, MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        // Regular events are cleared against the overworld, while the void encounter is cleared in
        // the world the player is in now.
        this.clearRegularEventsForVoid(playerId, overworld);
        this.clearVoidEncounter(playerId, currentWorld, true);
        this.activeMemorySites.remove(playerId);
        this.falseMemoryTimers.remove(playerId);
        this.voidMindTimers.remove(playerId);
        this.voidProtectCooldowns.remove(playerId);
        this.voidSceneTimers.remove(playerId);
        this.voidNoProgressTicks.remove(playerId);
        this.voidLastFragmentCount.remove(playerId);
        this.voidPressurePulseCooldowns.remove(playerId);
        this.netherJoinStoryHold.remove(playerId);
        this.netherJoinGraceTimers.remove(playerId);
    }
    
    private void resetAllEventsForPlayer(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        // player may be null. The server is then taken from world, so world must be non-null in
        // that case.
        if (player != null) {
            BeldavelNetworking.sendControlLossEnd(player);
        }
        this.cleanupTransientEncounters(playerId, player != null ? player.field_13995.method_30002() : world.method_8503().method_30002());
        this.resetTransientState(playerId);
        // Persistent progress is reset after the transient state, and method_80 runs once at the
        // end.
        this.resetPersistentProgress(entry);
        progress.method_80();
    }
}
