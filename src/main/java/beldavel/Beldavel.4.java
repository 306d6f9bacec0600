package beldavel;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Entry points for debug commands that force individual haunt events for one player. Each returns
 * 1 when the event ran and 0 when it was refused or failed, and always sends the player a chat
 * line first. Nearly all per-player state goes through the map views below, so a containsKey check
 * on a view also reads the shared runtime store.
 */
public class Beldavel implements ModInitializer {
    /**
     * One shared generator for the whole mod. The home boss debug pick below uses it, so its
     * outcomes follow this sequence.
     */
    public static final Random RANDOM = new Random();

    // Per-player views backed by the shared runtime store.
    private final Map<UUID, Integer> stressLevels = runtimeStore.mapView(
        s -> s.director.stress,
        (s, v) -> s.director.stress = v
    );
    private final Map<UUID, Integer> paranoiaTurnScores = runtimeStore.mapView(
        s -> s.paranoia.turnScore,
        (s, v) -> s.paranoia.turnScore = v
    );
    private final Map<UUID, HomeBossScene> activeHomeBossScenes = runtimeStore.mapView(
        s -> s.home.activeBossScene,
        (s, v) -> s.home.activeBossScene = v
    );
    private final Map<UUID, Integer> caveDiggerTimers = runtimeStore.mapView(
        s -> s.ambient.caveDiggerTimer,
        (s, v) -> s.ambient.caveDiggerTimer = v
    );
    private final Map<UUID, Integer> forcedDropCooldowns = runtimeStore.mapView(
        s -> s.ambient.forcedDropCooldown,
        (s, v) -> s.ambient.forcedDropCooldown = v
    );
    private final Map<UUID, MobVanishScene> activeMobVanishScenes = runtimeStore.mapView(
        s -> s.encounters.mobVanishScene,
        (s, v) -> s.encounters.mobVanishScene = v
    );
    private final Map<UUID, SwapScene> activeSwapScenes = runtimeStore.mapView(
        s -> s.encounters.swapScene,
        (s, v) -> s.encounters.swapScene = v
    );
    private final Map<UUID, BedrockTrapScene> activeBedrockTraps = runtimeStore.mapView(
        s -> s.encounters.bedrockTrapScene,
        (s, v) -> s.encounters.bedrockTrapScene = v
    );

    int debugMarkVillageThief(class_3222 player) {
        class_3218 world = player.method_51469();
        markVillageTheft(player, world, player.method_24515(), true);
        player.method_43496(class_2561.method_43470("[Debug] village hostility enabled for this player"));
        return 1;
    }

    int debugSpawnMemoryStructure(class_3222 player, String templateId) {
        class_3218 world = player.method_51469();
        class_2338 placed = tryPlaceVoidMemoryStructureNearPlayer(player, world, templateId);
        if (placed == null) {
            player.method_43496(class_2561.method_43470("[Debug] failed to spawn " + templateId + " near player"));
            return 0;
        }
        // Lore is attached only after placement returned a position, so a failed spawn leaves no
        // lore behind.
        BeldavelLore.ensureMemoryStructureLore(world, placed, templateId, player);
        player.method_43496(class_2561.method_43470("[Debug] spawned " + templateId + " at " + placed.method_10263() + " " + placed.method_10264() + " " + placed.method_10260()));
        return 1;
    }

    int debugSpawnOverworldMemorySite(class_3222 player, String siteId) {
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        // Stage is at least 1, so a player with no threat progress still gets a site that needs a
        // stage. For example, stored 0 becomes 1 and stored 3 stays 3.
        int stage = Math.max(1, getThreatStage(player.method_5667()));
        BeldavelOverworldMemorySystem.SpawnResult result = BeldavelOverworldMemorySystem.trySpawnSite(
            player,
            world,
            progress,
            entry,
            siteId,
            stage,
            true
        );
        // Success needs both the SUCCESS status and a non-null origin, because the position is
        // printed below.
        if (result.status() == BeldavelOverworldMemorySystem.SpawnStatus.SUCCESS && result.origin() != null) {
            class_2338 pos = result.origin();
            player.method_43496(class_2561.method_43470(
                "[Debug] story site spawned (" + result.siteId() + ") at "
                    + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260()
            ));
            return 1;
        }
        // Any other status, or SUCCESS without an origin, reports the status name in lower case.
        player.method_43496(class_2561.method_43470(
            "[Debug] story site spawn failed: " + result.status().name().toLowerCase()
        ));
        return 0;
    }

    int debugTriggerHaunt(class_3222 player, DebugHauntType type) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        // Arrow cases do not fall through. Every type ends in the shared message and returns 1
        // unless a case returns 0 early.
        switch (type) {
            case WHISPER -> world.method_8396(null, player.method_24515(), class_3417.field_14696, class_3419.field_15256, 0.45F, 0.5F);
            case DARKNESS -> {
                player.method_6092(new class_1293(class_1294.field_38092, 90, 0, false, false));
                world.method_8396(null, player.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256, 0.55F, 0.45F);
            }
            case SCREAMER -> {
                // Only one stalker per player. A second screamer or hunter is refused instead of
                // replacing the first.
                if (hasActiveStalker(playerId)) {
                    player.method_43496(class_2561.method_43470("[Debug] stalker already active"));
                    return 0;
                }
                BeldavelStalker stalker = new BeldavelStalker();
                stalker.spawnScreamer(player, world);
                // Spawning happens before registration, and only the registration result decides
                // success. When it is false, the method returns 0 and the shared "triggered"
                // message is not sent.
                if (!registerStalkerForPlayer(playerId, stalker)) {
                    player.method_43496(class_2561.method_43470("[Debug] screamer failed to spawn here"));
                    return 0;
                }
            }
            case HUNTER -> {
                if (hasActiveStalker(playerId)) {
                    player.method_43496(class_2561.method_43470("[Debug] stalker already active"));
                    return 0;
                }
                BeldavelStalker stalker = new BeldavelStalker();
                // The disguise is applied to the stalker before spawn is called, so the spawn
                // works with the configured stalker. It uses the raw threat stage, with no floor.
                maybeApplyHunterFriendDisguise(stalker, getThreatStage(playerId));
                stalker.spawn(
                    player,
                    world,
                    true,
                    90,
                    paranoiaTurnScores.getOrDefault(playerId, 0)
                );
                if (!registerStalkerForPlayer(playerId, stalker)) {
                    player.method_43496(class_2561.method_43470("[Debug] hunter failed to spawn here"));
                    return 0;
                }
                runtimeMessage(player, class_2561.method_43471("beldavel.system.script_hunter"));
            }
            case DEBUFF -> {
                player.method_6092(new class_1293(class_1294.field_5919, 90, 0, false, false));
                player.method_6092(new class_1293(class_1294.field_5911, 120, 1, false, false));
                world.method_8396(null, player.method_24515(), class_3417.field_15163, class_3419.field_15251, 0.7F, 0.5F);
            }
            case HOWL -> {
                world.method_8396(null, player.method_24515(), class_3417.field_15117, class_3419.field_15251, 0.5F, 0.55F);
                world.method_8396(null, player.method_24515(), class_3417.field_14621, class_3419.field_15251, 0.35F, 0.6F);
            }
            // Types without their own case do nothing, but still report "triggered" and return 1.
            default -> {
            }
        }
        player.method_43496(class_2561.method_43470("[Debug] haunt event triggered: " + type.name().toLowerCase()));
        return 1;
    }

    int debugTriggerActionEvent(class_3222 player, ActionTriggerType type) {
        class_3218 world = player.method_51469();
        UUID playerId = player.method_5667();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        boolean ok = triggerActionEvent(player, world, playerId, progress, entry, type, true, true);
        player.method_43496(class_2561.method_43470(ok
            ? "[Debug] action event triggered: " + type.name().toLowerCase()
            : "[Debug] action event skipped: " + type.name().toLowerCase()));
        return ok ? 1 : 0;
    }

    int debugTriggerWorldBreak(class_3222 player) {
        class_3218 world = player.method_51469();
        UUID playerId = player.method_5667();
        if (world.method_27983() != class_1937.field_25179) {
            player.method_43496(class_2561.method_43470("[Debug] worldbreak is available only in overworld"));
            return 0;
        }
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        // The corruption event gets at least stage 2 and stress 35. A player with no stored stress
        // counts as 35. For example, stored stress 10 becomes 35 and stored stress 60 stays 60.
        int stage = Math.max(2, getThreatStage(playerId));
        int stress = Math.max(35, stressLevels.getOrDefault(playerId, 35));
        // Safe-zone status is passed through as is, so the event can still react to the player
        // being at home.
        boolean safeZone = isInSafeZone(player, world, entry);
        boolean ok = triggerWorldCorruptionEvent(player, world, playerId, stage, stress, safeZone, true);
        player.method_43496(class_2561.method_43470(ok
            ? "[Debug] world corruption triggered"
            : "[Debug] world corruption failed"));
        return ok ? 1 : 0;
    }

    int debugTriggerGhostMiner(class_3222 player) {
        class_3218 world = player.method_51469();
        if (world.method_27983() != class_1937.field_25179) {
            player.method_43496(class_2561.method_43470("[Debug] ghost miner is available only in overworld"));
            return 0;
        }
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        boolean ok = spawnGhostMinerTunnel(player, world, entry, true);
        player.method_43496(class_2561.method_43470(ok
            ? "[Debug] ghost miner tunnel triggered"
            : "[Debug] ghost miner failed to find valid place"));
        return ok ? 1 : 0;
    }

    int debugTriggerCaveDigger(class_3222 player) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        // Any running cave digger scene and its timer are cleared first. The command then always
        // returns 0 and never starts a new digger.
        clearCaveDiggerScene(world, playerId, true);
        caveDiggerTimers.remove(playerId);
        player.method_43496(class_2561.method_43470("[Debug] cave digger is disabled for this release"));
        return 0;
    }

    int debugTriggerHostileVanish(class_3222 player) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        if (world.method_27983() != class_1937.field_25179) {
            player.method_43496(class_2561.method_43470("[Debug] hostile vanish is available only in overworld"));
            return 0;
        }
        // One hostile vanish scene per player. A second request is refused while the first is
        // still stored.
        if (activeMobVanishScenes.containsKey(playerId)) {
            player.method_43496(class_2561.method_43470("[Debug] hostile vanish scene is already active"));
            return 0;
        }
        boolean ok = startHostileVanishScene(player, world, playerId);
        player.method_43496(class_2561.method_43470(ok
            ? "[Debug] hostile vanish/return triggered"
            : "[Debug] hostile vanish failed (need nearby hostile mobs)"));
        return ok ? 1 : 0;
    }

    int debugTriggerZombieMirage(class_3222 player) {
        class_3218 world = player.method_51469();
        if (world.method_27983() != class_1937.field_25179) {
            player.method_43496(class_2561.method_43470("[Debug] zombie mirage is available only in overworld"));
            return 0;
        }
        // Only living class_1642 instances that are not BeldavelStalkerEntity are considered, so
        // the mirage never targets a stalker. findFirst takes whatever the query lists first,
        // which is not necessarily the nearest.
        class_1642 target = world.method_8390(
            class_1642.class,
            player.method_5829().method_1014(20.0D),
            z -> z.method_5805() && !(z instanceof BeldavelStalkerEntity)
        ).stream().findFirst().orElse(null);
        if (target == null) {
            player.method_43496(class_2561.method_43470("[Debug] no zombie found nearby"));
            return 0;
        }
        boolean ok = handleZombieMirageHit(player, world, target, true);
        player.method_43496(class_2561.method_43470(ok
            ? "[Debug] zombie mirage triggered"
            : "[Debug] zombie mirage failed"));
        return ok ? 1 : 0;
    }

    int debugTriggerNetherWatcher(class_3222 player) {
        class_3218 world = player.method_51469();
        // The nether events below share this gate. They check the nether dimension, while the
        // other events check the overworld.
        if (world.method_27983() != class_1937.field_25180) {
            player.method_43496(class_2561.method_43470("[Debug] nether watcher is available only in nether"));
            return 0;
        }
        boolean ok = spawnNetherWatcherPerch(player, world, player.method_5667(), true);
        player.method_43496(class_2561.method_43470(ok
            ? "[Debug] nether watcher triggered"
            : "[Debug] nether watcher failed"));
        return ok ? 1 : 0;
    }

    int debugTriggerNetherFalseChase(class_3222 player) {
        class_3218 world = player.method_51469();
        if (world.method_27983() != class_1937.field_25180) {
            player.method_43496(class_2561.method_43470("[Debug] nether false chase is available only in nether"));
            return 0;
        }
        boolean ok = spawnNetherFalseHunterRush(player, world, player.method_5667(), true);
        player.method_43496(class_2561.method_43470(ok
            ? "[Debug] nether false chase triggered"
            : "[Debug] nether false chase failed"));
        return ok ? 1 : 0;
    }

    int debugTriggerNetherTunnelEcho(class_3222 player) {
        class_3218 world = player.method_51469();
        if (world.method_27983() != class_1937.field_25180) {
            player.method_43496(class_2561.method_43470("[Debug] nether tunnel echo is available only in nether"));
            return 0;
        }
        boolean ok = triggerNetherTunnelEcho(player, world, player.method_5667(), true);
        player.method_43496(class_2561.method_43470(ok
            ? "[Debug] nether tunnel echo triggered"
            : "[Debug] nether tunnel echo failed"));
        return ok ? 1 : 0;
    }

    int debugTriggerSwapScene(class_3222 player) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        if (world.method_27983() != class_1937.field_25179) {
            player.method_43496(class_2561.method_43470("[Debug] swap scene is available only in overworld"));
            return 0;
        }
        // One swap scene per player. An active one blocks a new start.
        if (activeSwapScenes.containsKey(playerId)) {
            player.method_43496(class_2561.method_43470("[Debug] swap scene is already active"));
            return 0;
        }
        boolean ok = startSwapScene(player, world, playerId);
        player.method_43496(class_2561.method_43470(ok
            ? "[Debug] swap scene triggered"
            : "[Debug] swap scene failed (no valid spot)"));
        return ok ? 1 : 0;
    }

    int debugTriggerForcedDrop(class_3222 player) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        class_1799 held = player.method_6047();
        // An empty main hand ends the command with no cooldown and no reputation change.
        if (held.method_7960()) {
            player.method_43496(class_2561.method_43470("[Debug] main hand is empty"));
            return 0;
        }

        // The copy is taken before the hand slot is overwritten, so the dropped stack keeps the
        // item that was held.
        class_1799 toDrop = held.method_7972();
        player.method_6122(class_1268.field_5808, class_1799.field_8037);
        player.method_7329(toDrop, true, false);
        player.method_23667(class_1268.field_5808, true);
        world.method_8396(null, player.method_24515(), class_3417.field_14770, class_3419.field_15248, 0.65F, 0.8F);
        // The debug drop has the same lasting effects as a real one: the forced-drop cooldown is
        // set to 1000, and bad reputation goes up by 3 through the normal add path.
        forcedDropCooldowns.put(playerId, 1000);

        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        addBadReputation(world, playerId, progress, entry, 3);

        player.method_43496(class_2561.method_43470("[Debug] forced hand drop triggered"));
        return 1;
    }

    int debugTriggerNoHomeTrap(class_3222 player) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        if (world.method_27983() != class_1937.field_25179) {
            player.method_43496(class_2561.method_43470("[Debug] bedrock trap is available only in overworld"));
            return 0;
        }
        // Only one bedrock trap per player is tracked at a time.
        if (activeBedrockTraps.containsKey(playerId)) {
            player.method_43496(class_2561.method_43470("[Debug] bedrock trap is already active"));
            return 0;
        }
        boolean ok = startBedrockTrap(player, world, playerId);
        player.method_43496(class_2561.method_43470(ok
            ? "[Debug] 100-day bedrock trap triggered"
            : "[Debug] bedrock trap failed"));
        return ok ? 1 : 0;
    }

    int debugReleaseNoHomeTrap(class_3222 player) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        // The trap is removed from tracking before anything is restored. If the server or the
        // trap's level cannot be resolved, the trap is dropped anyway and no blocks are put back.
        BedrockTrapScene trap = activeBedrockTraps.remove(playerId);
        if (trap == null) {
            player.method_43496(class_2561.method_43470("[Debug] no active bedrock trap"));
            return 0;
        }
        if (world.method_8503() != null) {
            // Restoring uses the dimension stored with the trap, not the player's current world,
            // so it still works after the player has changed dimension.
            class_3218 trapLevel = world.method_8503().method_3847(trap.dimension());
            if (trapLevel != null) {
                restoreBedrockTrap(trapLevel, trap);
            }
        }
        player.method_43496(class_2561.method_43470("[Debug] bedrock trap released"));
        return 1;
    }

    int debugShowReputation(class_3222 player) {
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        player.method_43496(class_2561.method_43470(
            "[Debug] reputation=" + getBadReputation(entry)
                + " lastChangeDay=" + entry.reputationLastChangeDay
                + " lastDecayDay=" + entry.reputationLastDecayDay
        ));
        return 1;
    }

    int debugSetReputation(class_3222 player, int value) {
        class_3218 world = player.method_51469();
        UUID playerId = player.method_5667();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        // The value is clamped to 0..100. For example, 150 becomes 100 and -5 becomes 0. The entry
        // fields are written directly here instead of going through addBadReputation, so the
        // change day is set by hand below.
        int clamped = Math.max(0, Math.min(100, value));
        entry.badReputation = clamped;
        entry.reputationLastChangeDay = getTrackedDays(world, playerId);
        // A decay day of 0 or less counts as never set. It is seeded with the change day so decay
        // starts counting from now. An existing decay day is kept.
        if (entry.reputationLastDecayDay <= 0) {
            entry.reputationLastDecayDay = entry.reputationLastChangeDay;
        }
        progress.method_80();
        player.method_43496(class_2561.method_43470("[Debug] reputation set to " + clamped));
        return 1;
    }

    int debugAddReputation(class_3222 player, int delta) {
        class_3218 world = player.method_51469();
        UUID playerId = player.method_5667();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        // Unlike the set command, the delta goes through addBadReputation, so its own rules and
        // bookkeeping apply. The value printed afterwards is read back from the entry.
        addBadReputation(world, playerId, progress, entry, delta);
        player.method_43496(class_2561.method_43470("[Debug] reputation now " + getBadReputation(entry)));
        return 1;
    }

    int debugTriggerFakeHunter(class_3222 player) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        // The fake hunter gets at least stage 2, whatever the player's real threat stage is.
        boolean ok = spawnFakeHunter(player, world, playerId, entry, Math.max(2, getThreatStage(playerId)));
        player.method_43496(class_2561.method_43470(ok
            ? "[Debug] fake hunter apparition triggered"
            : "[Debug] fake hunter skipped"));
        return ok ? 1 : 0;
    }

    int debugTriggerWatcherNearHome(class_3222 player) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        // The home watcher gets at least stage 1, whatever the player's real threat stage is.
        boolean ok = spawnNightWatcherNearHome(player, world, playerId, entry, Math.max(1, getThreatStage(playerId)), true);
        player.method_43496(class_2561.method_43470(ok
            ? "[Debug] home watcher triggered"
            : "[Debug] home watcher skipped"));
        return ok ? 1 : 0;
    }

    int debugTriggerHomeChange(class_3222 player) {
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        class_2338 anchor = resolveHomeAnchor(player, world, player.method_5667(), entry);
        // A null anchor means no bed or home was found. Nothing is changed and the command returns
        // 0.
        if (anchor == null) {
            player.method_43496(class_2561.method_43470("[Debug] no bed/home anchor found"));
            return 0;
        }
        boolean ok = triggerHomeMicroChange(world, anchor);
        player.method_43496(class_2561.method_43470(ok
            ? "[Debug] home micro-change triggered"
            : "[Debug] home micro-change failed"));
        return ok ? 1 : 0;
    }

    int debugTriggerHomeTrail(class_3222 player) {
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        class_2338 anchor = resolveHomeAnchor(player, world, player.method_5667(), entry);
        if (anchor == null) {
            player.method_43496(class_2561.method_43470("[Debug] no bed/home anchor found"));
            return 0;
        }
        boolean ok = spawnHomeTrail(world, anchor);
        player.method_43496(class_2561.method_43470(ok
            ? "[Debug] home trail triggered"
            : "[Debug] home trail failed"));
        return ok ? 1 : 0;
    }

    int debugTriggerHomeBossScene(class_3222 player) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        // One home boss scene per player. The check comes before an outcome is drawn, so a refused
        // call uses no random value.
        if (activeHomeBossScenes.containsKey(playerId)) {
            player.method_43496(class_2561.method_43470("[Debug] home boss scene is already active"));
            return 0;
        }

        // nextInt(5) gives 0..4, so each outcome has a 1 in 5 chance, with NOTHING on 4. Adding an
        // outcome means raising the bound.
        HomeBossOutcome forced = switch (RANDOM.nextInt(5)) {
            case 0 -> HomeBossOutcome.DISAPPEAR;
            case 1 -> HomeBossOutcome.LIGHTNING;
            case 2 -> HomeBossOutcome.HOME_DAMAGE;
            case 3 -> HomeBossOutcome.HUNTER_CHASE;
            default -> HomeBossOutcome.NOTHING;
        };
        // The drawn outcome is forced on the scene and printed, so the result can be checked
        // against what happened.
        boolean ok = startHomeBossScene(player, world, playerId, entry, forced);
        player.method_43496(class_2561.method_43470(ok
            ? "[Debug] home boss scene triggered (" + forced.name().toLowerCase() + ")"
            : "[Debug] home boss scene failed"));
        return ok ? 1 : 0;
    }

    private int debugTriggerMobAnomaly(class_3222 player) {
        boolean ok = triggerMobAnomaly(player, player.method_51469());
        player.method_43496(class_2561.method_43470(ok ? "[Debug] mob anomaly triggered" : "[Debug] mob anomaly failed"));
        return ok ? 1 : 0;
    }

    int debugTriggerMineGlimpse(class_3222 player) {
        UUID playerId = player.method_5667();
        class_3218 world = player.method_51469();
        boolean ok = triggerMineGlimpseEvent(player, world, playerId);
        player.method_43496(class_2561.method_43470(ok ? "[Debug] mine glimpse triggered" : "[Debug] mine glimpse failed"));
        return ok ? 1 : 0;
    }
}
