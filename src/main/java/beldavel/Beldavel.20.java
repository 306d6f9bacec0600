package beldavel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives the per-player event flow. Within one player's pass, each active scene (void, boss fight,
 * clone, swap, stalker) ends that pass with continue, so the order of checks below sets their
 * priority.
 */
public class Beldavel implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("beldavel");
    public static final Random RANDOM = new Random();
    /**
     * Each map is a view over one per-player field of runtimeStore, read and written through the
     * paired getter and setter lambdas.
     */
    private final Map<UUID, Integer> spawnTimers = runtimeStore.mapView(s -> s.core.spawnTimer,
            (s, v) -> s.core.spawnTimer = v);
    private final Map<UUID, BeldavelStalker> activeStalkers = runtimeStore.mapView(s -> s.core.activeStalker,
            (s, v) -> s.core.activeStalker = v);
    private final Map<UUID, PlayerState> playerStates = runtimeStore.mapView(s -> s.core.playerState,
            (s, v) -> s.core.playerState = v);
    private final Map<UUID, Boolean> wasCreative = runtimeStore.mapView(s -> s.core.wasCreative,
            (s, v) -> s.core.wasCreative = v);
    private final Map<UUID, Integer> bedHintTimer = runtimeStore.mapView(s -> s.ambient.bedHintTimer,
            (s, v) -> s.ambient.bedHintTimer = v);
    private final Map<UUID, Integer> ambushTimers = runtimeStore.mapView(s -> s.director.ambushTimer,
            (s, v) -> s.director.ambushTimer = v);
    private final Map<UUID, Integer> stressLevels = runtimeStore.mapView(s -> s.director.stress,
            (s, v) -> s.director.stress = v);
    private final Map<UUID, Integer> paranoiaTurnScores = runtimeStore.mapView(s -> s.paranoia.turnScore,
            (s, v) -> s.paranoia.turnScore = v);
    private final Map<UUID, Integer> voidNoProgressTicks = runtimeStore.mapView(s -> s.voidState.noProgressTicks,
            (s, v) -> s.voidState.noProgressTicks = v);
    private final Map<UUID, Integer> voidLastFragmentCount = runtimeStore.mapView(s -> s.voidState.lastFragmentCount,
            (s, v) -> s.voidState.lastFragmentCount = v);
    private final Map<UUID, Integer> voidPressurePulseCooldowns = runtimeStore.mapView(s -> s.voidState.pressurePulseCooldown,
            (s, v) -> s.voidState.pressurePulseCooldown = v);
    private final Map<UUID, Integer> multiplayerControlTimers = runtimeStore.mapView(s -> s.session.multiplayerControlTimer,
            (s, v) -> s.session.multiplayerControlTimer = v);
    private final Map<UUID, Integer> legacyCaveAmbienceTimers = runtimeStore.mapView(s -> s.ambient.legacyCaveTimer,
            (s, v) -> s.ambient.legacyCaveTimer = v);
    private final Map<UUID, Integer> legacyVoidFogPulseTimers = runtimeStore.mapView(s -> s.ambient.legacyVoidFogTimer,
            (s, v) -> s.ambient.legacyVoidFogTimer = v);
    private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(s -> s.encounters.activeClone,
            (s, v) -> s.encounters.activeClone = v);
    private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(s -> s.encounters.activeBossFight,
            (s, v) -> s.encounters.activeBossFight = v);
    private final Map<UUID, class_2338> lastVoidPositions = runtimeStore.mapView(s -> s.voidState.lastVoidPos,
            (s, v) -> s.voidState.lastVoidPos = v);
    private final Map<UUID, Integer> zombieMirageCooldowns = runtimeStore.mapView(s -> s.ambient.zombieMirageCooldown,
            (s, v) -> s.ambient.zombieMirageCooldown = v);
    private final Map<UUID, SwapScene> activeSwapScenes = runtimeStore.mapView(s -> s.encounters.swapScene,
            (s, v) -> s.encounters.swapScene = v);
    private final Map<UUID, Integer> daysSurvived = runtimeStore.mapView(s -> s.core.daysSurvived,
            (s, v) -> s.core.daysSurvived = v);

    /**
     * Shared cooldowns and transient entities advance once per call, before any player is
     * processed, so every player in this pass sees the same cooldown state.
     */
    void onTick(MinecraftServer server) {
        tickTransientEventEntities(server);
        tickCooldownMap(zombieMirageCooldowns);
        tickVillageMobCooldowns();
        tickPhantomChestMarkers();
        tickVoidGateCooldowns();
        tickDelayedHunterBuildLag(server);
        tickActionEventCooldowns();
        tickBossSceneCooldowns();

        // Iterates a copy of the player list, so handlers that change the server's player list do
        // not disturb this loop.
        List<class_3222> playersSnapshot = new ArrayList<>(server.method_3760().method_14571());
        for (class_3222 player : playersSnapshot) {
            UUID playerId = player.method_5667();
            class_3218 world = player.method_51469();

            // The balance context is replaced for each player and cleared only once, after the
            // loop.
            setEventBalanceContext(world, playerId);

            BeldavelProgressData progress = BeldavelProgressData.get(world);
            BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
            boolean netherBootstrapInNether = tickNetherJoinBootstrap(player, playerId);
            boolean netherGraceActive = isNetherJoinGraceActive(world, playerId);

            maybeSendPcAwareConsentPrompt(player, world, progress, entry);

            syncStoryAdvancements(player, entry);

            if (tryEnterVoidGate(player, playerId)) continue;

            // After the final boss, only the post-final unlock runs. Void handling and all events
            // are skipped for good.
            if (entry.finalBossDefeated) {
                unlockPostFinalState(player, world, progress, entry);
                stopPostFinalEvents(playerId, world, server);
                continue;
            }

            if (!netherBootstrapInNether) {
                syncMemoryProgressFromInventory(player, world, progress, entry);
                checkInsideConsciousnessAdvancement(player);
            }

            tickFalseMemoryCurse(player, world, playerId);

            // While in the void dimension, regular events are cleared and only the mindscape runs.
            // Leaving it drops the void counters, so they restart from scratch on the next entry.
            if (isVoidDimension(world)) {
                lastVoidPositions.put(playerId, player.method_24515());
                clearRegularEventsForVoid(playerId, server.method_30002());
                tickVoidMindscape(player, world, playerId, progress, entry);
                continue;
            } else {
                clearVoidEncounter(playerId, world, false);
                clearVoidFinaleState(playerId, world);
                voidNoProgressTicks.remove(playerId);
                voidLastFragmentCount.remove(playerId);
                voidPressurePulseCooldowns.remove(playerId);
            }

            PlayerState state = playerStates.computeIfAbsent(playerId, k -> new PlayerState());
            state.update(player);
            legacyCaveAmbienceTimers.remove(playerId);
            legacyVoidFogPulseTimers.remove(playerId);

            updateParanoiaTurnScore(player, playerId);
            updatePassiveParanoia(player, world, playerId, progress, entry);
            tickParanoiaFootstepSequence(player, world, playerId);
            handleSleepActionTrigger(player, world, playerId, progress, entry);
            tickStalkerHardTimeout(playerId);
            tickFakeHunterLifetime(player, world, playerId);
            if (tickHomeBossScene(player, world, playerId, entry, progress)) continue;

            // An active boss fight owns the whole pass. Dying or leaving the arena aborts it.
            if (activeBossFights.containsKey(playerId)) {
                BeldavelBossWorld bossFight = activeBossFights.get(playerId);
                class_3218 bossWorldLevel = player.method_51469();
                boolean playerFailedFight = player.method_29504() || !bossFight.isPlayerInArena(player);

                if (playerFailedFight) {
                    bossFight.abort(bossWorldLevel);
                    activeBossFights.remove(playerId);
                    // A failed second encounter re-arms the void boss and marks its marker as not
                    // placed, so the marker can be placed again.
                    if (bossFight.isSecondEncounter()) {
                        entry.voidBossReady = true;
                        entry.voidBossMarkerPlaced = false;
                    }
                    progress.method_80();
                    continue;
                }

                try {
                    boolean alive = bossFight.tick(player, bossWorldLevel);
                    // A fight that ends without being defeated is just dropped and changes no
                    // progress flags.
                    if (!alive) {
                        activeBossFights.remove(playerId);
                        if (bossFight.isDefeated()) {
                            if (bossFight.isSecondEncounter()) {
                                entry.finalBossDefeated = true;
                                LOGGER.info("Final boss defeated by {}", player.method_5477().getString());
                            } else {
                                entry.netherBossDefeated = true;
                                // Beating the nether boss clears both void boss flags, so the
                                // second encounter starts unarmed.
                                entry.voidBossReady = false;
                                entry.voidBossMarkerPlaced = false;
                                LOGGER.info("Nether boss defeated by {}", player.method_5477().getString());
                            }
                            progress.method_80();
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("Boss fight tick error: {}", e.getMessage());
                    bossFight.abort(bossWorldLevel);
                    activeBossFights.remove(playerId);
                }
                continue;
            }

            updateVillageTheftWatch(player, world, progress, entry);
            handleVillageHostility(player, world, playerId, entry);
            tickActiveZombieMirageScene(player, world, playerId);

            // A running control loss is ticked ahead of clones and scenes. It passes stage 0,
            // stress 0 and safe zone true, unlike the later call that uses the real values.
            if (multiplayerControlTimers.getOrDefault(playerId, 0) > 0
                    && tickMultiplayerControlLoss(player, world, playerId, 0, 0, true)) {
                continue;
            }

            if (activeClones.containsKey(playerId)) {
                BeldavelPlayerClone clone = activeClones.get(playerId);
                try {
                    boolean alive = clone.tick(player, world);
                    if (!alive) {
                        activeClones.remove(playerId);
                    }
                } catch (Exception e) {
                    LOGGER.error("Clone tick error: {}", e.getMessage());
                    activeClones.remove(playerId);
                }
                continue;
            }

            SwapScene activeSwap = activeSwapScenes.get(playerId);
            if (activeSwap != null) {
                tickActiveSwapScene(player, world, playerId, activeSwap);
                continue;
            }

            if (!entry.firstNightPassed && !netherBootstrapInNether) {
                // Uses world time rather than per-player time, divided by 24000 ticks per day. For
                // example, 23999 gives day 0 and 24000 gives day 1, so a player joining an older
                // world passes at once.
                long worldDay = world.method_8532() / 24000L;
                if (worldDay >= 1) {
                    entry.firstNightPassed = true;
                    progress.method_80();
                }
            }

            class_2338 bedPos = player.method_26280();
            boolean hasBedAnchor = bedPos != null;

            // Пока не прошёл первый мировой день, события не запускаются.
            if (!entry.firstNightPassed) {
                continue;
            }

            // With no bed anchor, no event below runs. The first hint comes after 1000 ticks, and
            // later hints every 2200 to 3199 ticks.
            if (!hasBedAnchor) {
                int hint = bedHintTimer.getOrDefault(playerId, 1000);
                if (--hint <= 0) {
                    runtimeMessage(player, class_2561.method_43471("beldavel.system.sleep_hint"));
                    bedHintTimer.put(playerId, 2200 + RANDOM.nextInt(1000));
                } else {
                    bedHintTimer.put(playerId, hint);
                }
                continue;
            }

            // Fires only on the tick the player switches into creative, because wasCreative is
            // updated every tick. It is skipped while a stalker is already active.
            boolean inCreative = player.field_13974.method_14257() == class_1934.field_9220;
            boolean wasInCreative = wasCreative.getOrDefault(playerId, false);
            if (inCreative && !wasInCreative && !hasActiveStalker(playerId)) {
                runtimeMessage(player, class_2561.method_43471("beldavel.system.creative_warning"));
                // Effect durations are 60 and 200 ticks, both at amplifier 0.
                player.method_6092(new class_1293(class_1294.field_5919, 60, 0, false, false));
                player.method_6092(new class_1293(class_1294.field_5911, 200, 0, false, false));
                BeldavelStalker stalker = new BeldavelStalker();
                stalker.spawnScreamer(player, world);
                registerStalkerForPlayer(playerId, stalker);
            }
            wasCreative.put(playerId, inCreative);

            // During the nether bootstrap, every overworld scene is torn down. Nether events then
            // use a stage capped at 2, so stage 4 runs as 2.
            if (netherBootstrapInNether) {
                clearStalkerForPlayer(playerId, true);
                cleanupClone(playerId);
                clearSwapScene(world, playerId, true);
                clearZombieMirageScene(world, playerId, true);
                if (netherGraceActive) {
                    continue;
                }
                int netherSoftStage = Math.min(2, getThreatStage(playerId));
                tickNetherEvents(player, world, playerId, entry, netherSoftStage);
                continue;
            }

            float dayScale = getDayMultiplier(player, playerId, progress, entry);
            int stage = getThreatStage(playerId);
            boolean safeZone = isInSafeZone(player, world, entry);

            tickBadReputationDecay(world, playerId, progress, entry);
            tickNoHomeBedrockTrap(player, world, playerId, progress, entry);
            trySpawnHomeVoidGate(player, world, playerId, progress, entry);
            tickHumanBreakthroughMessages(player, world, playerId, entry, stage, safeZone);
            tickPcIdentityMessages(player, world, playerId, entry, stage);
            tickSilenceEvent(player, world, playerId, entry, stage, stressLevels.getOrDefault(playerId, 0), safeZone);
            tickCompassDistortion(player, world, playerId, stage);
            tickDayLightning(player, world, playerId, stage, safeZone);
            int stress = updateStress(player, world, playerId, state, entry, stage, safeZone);

            if (tickEarlyNetherStoryLock(player, world, playerId, progress, entry)) {
                continue;
            }

            tickNetherEvents(player, world, playerId, entry, stage);
            tickCaveDiggerEvent(player, world, playerId, progress, entry, stage, stress, safeZone);
            tickHostileVanishEvent(player, world, playerId, progress, entry, stage, stress, safeZone);
            if (tickSwapEvent(player, world, playerId, progress, entry, stage, stress, safeZone)) {
                continue;
            }
            tickForcedItemDrop(player, world, playerId, progress, entry, stage, stress, safeZone);
            tickComputerErrors(player, world, playerId, progress, entry, stage, stress);
            tickWorldCorruption(player, world, playerId, entry, stage, stress, safeZone);
            tickGhostMiner(player, world, playerId, entry, stage, stress, safeZone);
            tickEarlyMinePressure(player, world, playerId, progress, entry);

            int paranoia = entry.paranoiaLevel;
            // Float division keeps the fraction: stress 0 gives 0.75, stress 100 gives 1.30, and
            // in a safe zone stress 100 gives 0.975.
            float stressScale = 0.75F + stress / 100.0F * 0.55F;
            if (safeZone) {
                stressScale *= 0.75F;
            }
            int trackedDays = getTrackedDays(world, playerId);
            float dangerLevel = getDangerLevel(trackedDays) * dayScale * stressScale * getReputationChanceMultiplier(entry);
            tickDirectorPacing(
                    playerId,
                    stage,
                    stress,
                    hasActiveStalker(playerId) || activeClones.containsKey(playerId)
            );
            updateLoreProgress(player, progress, entry);
            handleParanoiaThresholdEvents(player, world, playerId, entry, stage);
            if (tryTriggerParanoiaBossScene(player, world, playerId, entry, stage, stress, safeZone)) {
                continue;
            }

            if (stage >= 2 && stress >= 35 && !activeClones.containsKey(playerId) && !hasActiveStalker(playerId)) {
                // Per-tick chance: 0.0032 at stage 4 or above, 0.0016 below that, and 0.0005 when
                // the director cannot strike.
                float cloneChance = canDirectorStrike(playerId)
                        ? (stage >= 4 ? 0.0032F : 0.0016F)
                        : 0.0005F;
                cloneChance *= getReputationChanceMultiplier(entry);
                cloneChance = boostNormalEventChance(cloneChance);
                if (RANDOM.nextFloat() < cloneChance) {
                    spawnCloneForPlayer(player, false, pickEventCloneMode(stage, getBadReputation(entry)));
                    addStress(playerId, 8);
                    markDirectorStrike(playerId, stage, false);
                    continue;
                }
            }

            if (stage >= 1) {
                handleBeldavelHome(player, playerId, stage);
                BeldavelSignPlacer.tryPlaceSign(player, world);
            }

            handleBreathing(player, state, world, playerId);

            if (handleAfkPunishment(player, world, playerId, progress, entry)) continue;
            if (tickMultiplayerControlLoss(player, world, playerId, stage, stress, safeZone)) continue;

            // handleHaunting runs at every stage. Only disc 11 is gated by stage 1.
            if (stage >= 1) {
                handleDisc11(player, world, playerId, stage);
                handleHaunting(player, world, playerId, dangerLevel, stage, stress, safeZone, entry);
            } else {
                handleHaunting(player, world, playerId, dangerLevel, stage, stress, safeZone, entry);
            }

            tickAmbientPresenceEvents(player, world, playerId, entry, stage, safeZone, stress);
            tickUnstableWatcherEvents(player, world, playerId, entry, stage, safeZone);
            tickMobAnomalyEvents(player, world, playerId, stage, stress);

            if (stage >= 2) {
                handlePhantomChests(player, world, playerId, stage);
                handleStructures(player, world, playerId, stage);
                handleWatchTower(player, world, playerId, stage);
            }
            if (stage >= 3) {
                handleVillageScan(player, world, playerId, stage);
            }

            if (hasActiveStalker(playerId)) {
                BeldavelStalker stalker = activeStalkers.get(playerId);
                trackParanoiaFromStalker(player, world, playerId, progress, entry, stalker); // проверка действий игрока

                try {
                    boolean alive = stalker.tick(player, world);
                    if (alive) {
                        checkBeldavelSeen(player, playerId);
                    } else {
                        clearStalkerForPlayer(playerId, true);
                        // Screamer ambush chance is 0.18 + 0.07 × stage, capped at 0.48. Stage 2
                        // gives 0.32 and stage 4 gives 0.46. The ambush delay is 80 − 10 × stage
                        // plus 0 to 59 ticks, before the boost.
                        if (stage >= 2 && stalker.isScreamerType() && RANDOM.nextFloat() < Math.min(0.48F, 0.18F + stage * 0.07F)) {
                            ambushTimers.put(playerId, boostNormalEventTimer(80 - stage * 10 + RANDOM.nextInt(60)));
                        } else if (stage >= 3 && stalker.isHunterType() && RANDOM.nextFloat() < 0.30F) {
                            ambushTimers.put(playerId, boostNormalEventTimer(70 + RANDOM.nextInt(90)));
                        }
                        // Stage 1 has a longer cooldown than stage 0, and stages 2 and up shorten
                        // it.
                        int cooldownBase = switch (stage) {
                            case 0 -> 500;
                            case 1 -> 950;
                            case 2 -> 620;
                            case 3 -> 420;
                            default -> 260;
                        };
                        // For example, stage 3 with dangerLevel 1.0 gives 420 − 220 = 200. The
                        // floor of 170 applies before the random 0 to 219 is added, so the result
                        // is never below 170.
                        int cooldown = (int) (cooldownBase - (dangerLevel * 220.0F));
                        spawnTimers.put(playerId, Math.max(170, applyReputationTimer(entry, cooldown)) + RANDOM.nextInt(220));
                    }
                } catch (Exception e) {
                    LOGGER.error("Stalker tick error: {}", e.getMessage());
                    clearStalkerForPlayer(playerId, true);
                }
                continue;
            }

            // Runs on every tick that has no active stalker.
            clearStalkerForPlayer(playerId, false);

            if (trySpawnAmbush(player, world, playerId, dangerLevel, stage)) {
                addStress(playerId, 10);
                continue;
            }

            int spawnBase = switch (stage) {
                case 0 -> 1800;
                case 1 -> 1400;
                case 2 -> 760;
                case 3 -> 500;
                default -> 300;
            };

            spawnBase = boostNormalEventTimer(spawnBase);
            // Safe zones lengthen the base by 240 + 60 × stage, for example +420 at stage 3.
            if (safeZone) {
                spawnBase += 240 + (stage * 60);
            }

            spawnBase = applyDirectorTimerBias(playerId, spawnBase, stage);
            // The default expression is evaluated on every tick, even when a timer is already
            // stored, so RANDOM is drawn each time. A fresh timer is at least 130 plus 0 to 159
            // ticks.
            int timer = spawnTimers.getOrDefault(playerId, Math.max(130, applyReputationTimer(entry, (int) (spawnBase - (dangerLevel * 180.0F)))) + RANDOM.nextInt(160));
            if (--timer <= 0) {
                float audioInsteadChance = switch (stage) {
                    case 0 -> 0.65F;
                    case 1 -> 0.58F;
                    case 2 -> 0.42F;
                    case 3 -> 0.30F;
                    default -> 0.24F;
                };
                if (safeZone) {
                    audioInsteadChance += 0.10F;
                }
                audioInsteadChance = boostNormalEventChance(audioInsteadChance);

                // The chance is capped at 0.82. triggerActionEvent runs only when the roll passes,
                // and if it returns false, the code falls through to a stalker spawn.
                if (RANDOM.nextFloat() < Math.min(0.82F, audioInsteadChance)
                        && triggerActionEvent(player, world, playerId, progress, entry, ActionTriggerType.AUDIO, false, false)) {
                    spawnTimers.put(playerId, boostNormalEventTimer(180 + RANDOM.nextInt(200)));
                    continue;
                }

                BeldavelStalker stalker = new BeldavelStalker();
                int trackedDaysNow = getTrackedDays(world, playerId);

                float hunterChance;
                float screamerChance;
                // One roll decides both types. Values below the capped hunter chance give a
                // hunter, and values below the capped sum (at most 0.54) give a screamer. For
                // example, stage 3, danger 0.5 and stress 50 give 0.145 and 0.3325 before the
                // boost.
                float random = RANDOM.nextFloat();

                // Stages 0 and 1 have zero base chance for hunters and screamers, so this path
                // yields only watchers there.
                if (stage == 0) {
                    hunterChance = 0.0F;
                    screamerChance = 0.0F;
                } else if (stage == 1) {
                    hunterChance = 0.0F;
                    screamerChance = 0.0F;
                } else if (stage == 2) {
                    hunterChance = 0.036F + dangerLevel * 0.06F + stress / 100.0F * 0.04F;
                    screamerChance = 0.065F + dangerLevel * 0.08F + stress / 100.0F * 0.052F;
                } else if (stage == 3) {
                    hunterChance = 0.075F + dangerLevel * 0.085F + stress / 100.0F * 0.055F;
                    screamerChance = 0.11F + dangerLevel * 0.095F + stress / 100.0F * 0.060F;
                } else {
                    hunterChance = 0.12F + dangerLevel * 0.10F + stress / 100.0F * 0.065F;
                    screamerChance = 0.145F + dangerLevel * 0.11F + stress / 100.0F * 0.070F;
                }

                // Below 18 tracked days there are no hunters or screamers. From 18 to 27 there are
                // no hunters, and the screamer chance is 55%.
                if (trackedDaysNow < 18) {
                    hunterChance = 0.0F;
                    screamerChance = 0.0F;
                } else if (trackedDaysNow < 28) {
                    hunterChance = 0.0F;
                    screamerChance *= 0.55F;
                }

                if (safeZone) {
                    hunterChance *= 0.30F;
                    screamerChance *= 0.34F;
                }
                hunterChance = boostNormalEventChance(hunterChance);
                screamerChance = boostNormalEventChance(screamerChance);

                boolean hunter = random < Math.min(0.38F, hunterChance);
                boolean screamer = !hunter && random < Math.min(0.54F, hunterChance + screamerChance);
                boolean watcher = !hunter && !screamer;
                // A hunter always needs both permissions. A screamer needs them only from stage 2.
                boolean allowHardEvent = canTriggerHardEvent(world, playerId, stage) && canDirectorStrike(playerId);

                if (hunter && !allowHardEvent) {
                    hunter = false;
                }
                if (screamer && stage >= 2 && !allowHardEvent) {
                    screamer = false;
                }

                // Recomputed so that a demoted hunter or screamer becomes a watcher and has to
                // pass the watcher gate.
                watcher = !hunter && !screamer;
                if (watcher) {
                    float watcherSpawnGate = switch (stage) {
                        case 0 -> 0.12F;
                        case 1 -> 0.22F;
                        case 2 -> 0.50F;
                        case 3 -> 0.66F;
                        default -> 0.78F;
                    };
                    watcherSpawnGate = boostNormalEventChance(watcherSpawnGate);
                    // A failed gate retries after 180 to 359 ticks, sooner than a spawn failure.
                    if (RANDOM.nextFloat() > watcherSpawnGate) {
                        spawnTimers.put(playerId, boostNormalEventTimer(180 + RANDOM.nextInt(180)));
                        continue;
                    }
                }

                try {
                    if (screamer) {
                        stalker.spawnScreamer(player, world);
                        markHardEvent(world, playerId);
                        markDirectorStrike(playerId, stage, true);
                        addStress(playerId, 14);
                        LOGGER.info("Beldavel SCREAMER spawned. Danger:{} Day:{}", dangerLevel, daysSurvived.getOrDefault(playerId, 0));
                    } else if (hunter) {
                        maybeApplyHunterFriendDisguise(stalker, stage);
                        stalker.spawn(player, world, true, getAdaptiveParanoiaForSpawn(entry, stage), paranoiaTurnScores.getOrDefault(playerId, 0));
                        markHardEvent(world, playerId);
                        markDirectorStrike(playerId, stage, true);
                        addStress(playerId, 18);
                        LOGGER.info("Beldavel HUNTER spawned. Danger:{} Day:{}", dangerLevel, daysSurvived.getOrDefault(playerId, 0));
                    } else {
                        stalker.spawn(player, world, false, getAdaptiveParanoiaForSpawn(entry, stage), paranoiaTurnScores.getOrDefault(playerId, 0));
                        markDirectorStrike(playerId, stage, false);
                        addStress(playerId, 6);
                        LOGGER.info("Beldavel WATCHER spawned. Danger:{} Day:{}", dangerLevel, daysSurvived.getOrDefault(playerId, 0));
                    }

                    // Stress and director marks from the spawn above are already applied even when
                    // registration is refused.
                    if (!registerStalkerForPlayer(playerId, stalker)) {
                        spawnTimers.put(playerId, boostNormalEventTimer(260 + RANDOM.nextInt(240)));
                        continue;
                    }
                    // The timer is dropped on success, and the next one is set when this stalker
                    // ends.
                    spawnTimers.remove(playerId);
                } catch (Exception e) {
                    LOGGER.error("Beldavel spawn error: {}", e.getMessage());
                    spawnTimers.put(playerId, boostNormalEventTimer(260 + RANDOM.nextInt(240)));
                }
            } else {
                spawnTimers.put(playerId, timer);
            }
        }
        clearEventBalanceContext();
    }

}
