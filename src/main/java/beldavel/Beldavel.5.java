package beldavel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1934;
import net.minecraft.class_2183;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class Beldavel implements ModInitializer {
    public static final Random RANDOM = new Random();

    // ── Многопользовательский контроль ────────────────────────────────────
    private final Map<UUID, Integer> multiplayerControlTimers = runtimeStore.mapView(
            s -> s.session.multiplayerControlTimer,
            (s, v) -> s.session.multiplayerControlTimer = v);
    private final Map<UUID, UUID> multiplayerControlTargets = runtimeStore.mapView(
            s -> s.session.multiplayerControlTarget,
            (s, v) -> s.session.multiplayerControlTarget = v);
    private final Map<UUID, Integer> multiplayerControlCooldowns = runtimeStore.mapView(
            s -> s.session.multiplayerControlCooldown,
            (s, v) -> s.session.multiplayerControlCooldown = v);
    private final Map<UUID, Integer> multiplayerControlJumpCooldowns = runtimeStore.mapView(
            s -> s.session.multiplayerControlJumpCooldown,
            (s, v) -> s.session.multiplayerControlJumpCooldown = v);
    private final Map<UUID, Integer> multiplayerControlJumpBoostTicks = runtimeStore.mapView(
            s -> s.session.multiplayerControlJumpBoostTicks,
            (s, v) -> s.session.multiplayerControlJumpBoostTicks = v);
    private final Map<UUID, UUID> multiplayerControlProxyEntities = new HashMap<>();
    private final Map<UUID, class_1934> multiplayerControlPrevModes = new HashMap<>();
    private final Map<UUID, Integer> humanBreakthroughTimers = runtimeStore.mapView(
            s -> s.ambient.humanBreakthroughTimer,
            (s, v) -> s.ambient.humanBreakthroughTimer = v);
    private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(
            s -> s.encounters.activeClone,
            (s, v) -> s.encounters.activeClone = v);
    private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(
            s -> s.encounters.activeBossFight,
            (s, v) -> s.encounters.activeBossFight = v);
    private final Map<UUID, SwapScene> activeSwapScenes = runtimeStore.mapView(
            s -> s.encounters.swapScene,
            (s, v) -> s.encounters.swapScene = v);

    /**
     * Only one stalker per player. The spawn comes before registration, and a refused registration
     * is reported as a failed spawn.
     */
    int debugTriggerUnstableWatcher(class_3222 player) {
        UUID playerId = player.method_5667();
        if (hasActiveStalker(playerId)) {
            player.method_43496(class_2561.method_43470("[Debug] stalker already active"));
            return 0;
        }

        BeldavelStalker stalker = new BeldavelStalker();
        class_3218 world = player.method_51469();
        stalker.spawnUnstableCloseWatcher(player, world);
        if (!registerStalkerForPlayer(playerId, stalker)) {
            player.method_43496(class_2561.method_43470("[Debug] unstable watcher failed to spawn"));
            return 0;
        }
        player.method_43496(class_2561.method_43470("[Debug] unstable watcher triggered"));
        return 1;
    }

    int debugTriggerLegacyCave(class_3222 player) {
        boolean started = tryPlayLegacyCaveAmbience(player, player.method_51469(), true);
        player.method_43496(class_2561.method_43470(started
                ? "[Debug] alpha/beta cave ambience triggered"
                : "[Debug] alpha/beta cave ambience conditions not met"));
        return started ? 1 : 0;
    }

    int debugTriggerLegacyVoidFog(class_3222 player) {
        boolean started = applyLegacyVoidFogPulse(player, player.method_51469(), player.method_5667(), true);
        player.method_43496(class_2561.method_43470(started
                ? "[Debug] alpha/beta void fog pulse triggered"
                : "[Debug] alpha/beta void fog not active at this Y"));
        return started ? 1 : 0;
    }

    // Runtime status messages are not shown.
    private void runtimeMessage(class_3222 player, class_2561 message) {
    }

    void sendBeldavelChat(class_3222 player, class_2561 message) {
        // Without a player, field_13995 or a message, nothing is sent.
        if (player == null || player.field_13995 == null || message == null) {
            return;
        }

        class_3218 world = player.method_51469();
        class_2561 formatted = class_2561.method_43470("<Beldavel> ").method_10852(message);
        // A copy of the player list is iterated, so changes to the world's list while sending do
        // not affect the loop.
        for (class_3222 target : new ArrayList<>(world.method_18456())) {
            if (target != null && target.method_5805()) {
                target.method_43496(formatted);
            }
        }
    }

    int setPcAwarePreference(class_3222 player, boolean enabled) {
        if (player == null) {
            return 0;
        }
        class_3218 world = player.method_51469();
        BeldavelProgressData data = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = data.getOrCreate(player.method_5667());
        // Both flags are set, so the automatic prompt in maybeSendPcAwareConsentPrompt never shows
        // after an explicit choice.
        entry.pcAwareChoiceMade = true;
        entry.pcAwarePromptShown = true;
        entry.pcAwareEnabled = enabled;
        data.method_80();
        class_2561 status = class_2561.method_43471(enabled ? "beldavel.pc.system.enabled" : "beldavel.pc.system.disabled");
        player.method_43496(status);
        player.method_7353(status.method_27661().method_27692(class_124.field_1080), true);
        return 1;
    }

    int showPcAwarePromptNow(class_3222 player) {
        if (player == null) {
            return 0;
        }
        class_3218 world = player.method_51469();
        BeldavelProgressData data = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = data.getOrCreate(player.method_5667());
        if (entry.pcAwareChoiceMade) {
            class_2561 status = class_2561.method_43471(entry.pcAwareEnabled
                    ? "beldavel.pc.system.status.enabled"
                    : "beldavel.pc.system.status.disabled");
            player.method_43496(status);
            player.method_7353(status.method_27661().method_27692(class_124.field_1080), true);
            return 1;
        }
        // The prompt shows only before a choice. Setting pcAwarePromptShown keeps the automatic
        // prompt from repeating it.
        sendPcAwareConsentPrompt(player);
        entry.pcAwarePromptShown = true;
        data.method_80();
        return 1;
    }

    int showPcAwareStatus(class_3222 player) {
        if (player == null) {
            return 0;
        }
        class_3218 world = player.method_51469();
        BeldavelProgressData data = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = data.getOrCreate(player.method_5667());
        if (!entry.pcAwareChoiceMade) {
            runtimeMessage(player, class_2561.method_43471("beldavel.pc.system.status.asking"));
            return 1;
        }
        runtimeMessage(player, class_2561.method_43471(entry.pcAwareEnabled
                ? "beldavel.pc.system.status.enabled"
                : "beldavel.pc.system.status.disabled"));
        return 1;
    }

    private void sendPcAwareConsentPrompt(class_3222 player) {
        if (player == null) {
            return;
        }
        class_2561 yes = class_2561.method_43471("beldavel.pc.screen.yes").method_27661().method_27694(style -> style
                .method_10977(class_124.field_1060)
                .method_10982(true)
                .method_30938(true)
                .method_10949(new class_2568(
                        class_2568.class_5247.field_24342,
                        class_2561.method_43470("/peltnikpc enable")
                ))
                .method_10958(new class_2558(
                        class_2558.class_2559.field_11750,
                        "/peltnikpc enable"
                )));
        class_2561 no = class_2561.method_43471("beldavel.pc.screen.no").method_27661().method_27694(style -> style
                .method_10977(class_124.field_1061)
                .method_10982(true)
                .method_30938(true)
                .method_10949(new class_2568(
                        class_2568.class_5247.field_24342,
                        class_2561.method_43470("/peltnikpc disable")
                ))
                .method_10958(new class_2558(
                        class_2558.class_2559.field_11750,
                        "/peltnikpc disable"
                )));
        player.method_43496(class_2561.method_43471("beldavel.pc.chat.prompt").method_27692(class_124.field_1080));
        player.method_43496(class_2561.method_43470("[").method_10852(yes).method_10852(class_2561.method_43470("]   [").method_27692(class_124.field_1063)).method_10852(no).method_10852(class_2561.method_43470("]")));
        player.method_43496(class_2561.method_43471("beldavel.pc.chat.hint").method_27692(class_124.field_1063));
    }

    private void maybeSendPcAwareConsentPrompt(class_3222 player, class_3218 world, BeldavelProgressData data, BeldavelProgressData.Entry entry) {
        if (player == null || world == null || entry == null) {
            return;
        }
        if (isVoidDimension(world) || !player.method_5805() || player.method_7325()) {
            return;
        }
        if (entry.pcAwareChoiceMade || entry.pcAwarePromptShown) {
            return;
        }
        // Don't interrupt immediately at spawn/login flow.
        if (player.field_6012 < 40) {
            return;
        }
        sendPcAwareConsentPrompt(player);
        entry.pcAwarePromptShown = true;
        data.method_80();
    }

    private void maybeApplyHunterFriendDisguise(BeldavelStalker stalker, int stage) {
        if (stalker == null) {
            return;
        }
        // The chance is 8% from stage 4 on and 4% below that.
        float chance = stage >= 4 ? 0.08f : 0.04f;
        if (RANDOM.nextFloat() >= chance) {
            return;
        }
        String name = RANDOM.nextBoolean() ? "hollowfern" : "rustcanary";
        stalker.setHunterDisguise(name);
    }

    private boolean tickMultiplayerControlLoss(
            class_3222 player,
            class_3218 world,
            UUID playerId,
            int stage,
            int stress,
            boolean inSafeZone
    ) {
        if (player == null || world == null || playerId == null) {
            return false;
        }
        // A dead victim ends the session with a fixed 2400-tick cooldown (two minutes at 20 ticks
        // per second).
        if (!player.method_5805()) {
            endMultiplayerControlLoss(player, world, playerId, false);
            multiplayerControlCooldowns.put(playerId, 2400);
            return false;
        }
        // With one or no online players the session ends and the cooldown is cleared, so nothing
        // carries over once others join.
        if (player.field_13995 == null || player.field_13995.method_3760().method_14574() <= 1) {
            endMultiplayerControlLoss(player, world, playerId, false);
            multiplayerControlCooldowns.remove(playerId);
            return false;
        }

        // The cooldown drops once per call, also during an active session. Every end path in this
        // method then replaces it with a fresh value.
        int cd = multiplayerControlCooldowns.getOrDefault(playerId, 0);
        if (cd > 0) {
            multiplayerControlCooldowns.put(playerId, cd - 1);
        }

        int active = multiplayerControlTimers.getOrDefault(playerId, 0);
        if (active > 0) {
            class_3222 target = resolveControlTarget(player, world, playerId);
            BeldavelCloneEntity proxy = getMultiplayerControlProxy(world, playerId);
            if (target == null) {
                endMultiplayerControlLoss(player, world, playerId, false);
                // A lost target gives a 1800 to 2799 tick cooldown, a lost proxy 2400 to 3999, and
                // a natural end 3600 to 5999.
                multiplayerControlCooldowns.put(playerId, 1800 + RANDOM.nextInt(1000));
                return false;
            }
            if (proxy == null || !proxy.method_5805()) {
                // Fallback: never hang the victim in a broken state.
                endMultiplayerControlLoss(player, world, playerId, false);
                multiplayerControlCooldowns.put(playerId, 2400 + RANDOM.nextInt(1600));
                return false;
            }
            forceProxyAttackTarget(playerId, proxy, target, active);

            // Mode and camera are checked again on every active tick, not only at the start. From
            // here on the start packet carries 7, not the remaining time; only
            // beginMultiplayerControlLoss sends the full duration.
            if (!player.method_7325()) player.method_7336(class_1934.field_9219);
            if (player.method_14242() != proxy) player.method_14224(proxy);
            BeldavelNetworking.sendControlLossStart(player, 7, target.method_33571());

            // The timer drops after this tick's actions. A 600 timer gives 600 active calls, and
            // the 600th call ends the session.
            active--;
            if (active <= 0) {
                endMultiplayerControlLoss(player, world, playerId, true);
                multiplayerControlCooldowns.put(playerId, 3600 + RANDOM.nextInt(2400));
                return false;
            }
            multiplayerControlTimers.put(playerId, active);
            return true;
        }

        if (multiplayerControlCooldowns.getOrDefault(playerId, 0) > 0) return false;
        if (inSafeZone || stage < 2 || stress < 34) return false;
        if (hasActiveStalker(playerId) || activeBossFights.containsKey(playerId)) return false;
        if (activeClones.containsKey(playerId) || activeSwapScenes.containsKey(playerId)) return false;

        // The chance grows with stage and stress up to a cap. At stage 2 and stress 34 it is
        // 0.00007 + 0.0001 + 0.000102 = 0.000272 per tick. At stage 4 and stress 50 it reaches the
        // 0.00042 cap.
        float chance = Math.min(0.00042f, 0.00007f + stage * 0.00005f + stress * 0.000003f);
        if (RANDOM.nextFloat() >= chance) return false;

        class_3222 target = findNearestMultiplayerTarget(player, world, 24.0D);
        if (target == null) return false;
        // The cooldown passed here lasts only while the session runs. Each end path in
        // tickMultiplayerControlLoss replaces it.
        return beginMultiplayerControlLoss(player, world, playerId, target, 600, 4000 + RANDOM.nextInt(2400), false);
    }

    private class_3222 resolveControlTarget(class_3222 player, class_3218 world, UUID playerId) {
        UUID targetId = multiplayerControlTargets.get(playerId);
        if (targetId != null) {
            class_3222 existing = player.field_13995.method_3760().method_14602(targetId);
            // A current target is kept while alive, in the same world and within 64 blocks
            // (squared distance 4096). A new one is only picked within 24 blocks, so a target can
            // drift farther than it could be chosen from.
            if (existing != null && existing.method_5805() && existing.method_51469() == world && existing.method_5858(player) <= 64.0D * 64.0D) {
                return existing;
            }
        }
        class_3222 fallback = findNearestMultiplayerTarget(player, world, 24.0D);
        if (fallback != null) multiplayerControlTargets.put(playerId, fallback.method_5667());
        return fallback;
    }

    private class_3222 findNearestMultiplayerTarget(class_3222 player, class_3218 world, double maxRadius) {
        class_3222 best = null;
        // Squared distances are compared against the squared radius, so a candidate must be
        // strictly closer than maxRadius to be chosen.
        double bestDist = maxRadius * maxRadius;
        for (class_3222 candidate : world.method_18456()) {
            if (candidate == null || candidate == player || !candidate.method_5805() || candidate.method_7325()) continue;
            double d = player.method_5858(candidate);
            if (d < bestDist) {
                bestDist = d;
                best = candidate;
            }
        }
        return best;
    }

    private boolean beginMultiplayerControlLoss(
            class_3222 player,
            class_3218 world,
            UUID playerId,
            class_3222 target,
            int durationTicks,
            int cooldownTicks,
            boolean debugTriggered
    ) {
        if (player == null || world == null || playerId == null || target == null) return false;
        // The proxy is spawned before any map is written, so a failed spawn returns false and
        // leaves no state to clean up.
        BeldavelCloneEntity proxy = spawnMultiplayerControlProxy(player, world, target);
        if (proxy == null) return false;

        multiplayerControlTargets.put(playerId, target.method_5667());
        // Duration and cooldown are both held to at least 20 ticks.
        multiplayerControlTimers.put(playerId, Math.max(20, durationTicks));
        multiplayerControlCooldowns.put(playerId, Math.max(20, cooldownTicks));
        multiplayerControlJumpCooldowns.put(playerId, 8 + RANDOM.nextInt(12));
        multiplayerControlJumpBoostTicks.put(playerId, 0);
        multiplayerControlProxyEntities.put(playerId, proxy.method_5667());
        // The previous mode must be saved here, before line 349 changes it; saved any later, the
        // restore in endMultiplayerControlLoss would bring back the mode set here.
        multiplayerControlPrevModes.put(playerId, player.field_13974.method_14257());

        if (!player.method_7325()) {
            player.method_7336(class_1934.field_9219);
        }
        player.method_14224(proxy);
        BeldavelNetworking.sendControlLossStart(player, durationTicks, target.method_33571());
        if (debugTriggered) {
            player.method_43496(class_2561.method_43470("[Debug] multiplayer control triggered -> " + target.method_5477().getString()));
        }
        return true;
    }

    private BeldavelCloneEntity spawnMultiplayerControlProxy(class_3222 player, class_3218 world, class_3222 target) {
        if (player == null || world == null || target == null) return null;
        BeldavelCloneEntity proxy = new BeldavelCloneEntity(BELDAVEL_CLONE, world);
        proxy.setOwnerUuid(player.method_5667());
        // The proxy takes the victim's position, rotation, name and six equipment slots, and is
        // added to the world only after it is fully set up.
        proxy.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455());
        proxy.method_5665(player.method_5477().method_27661());
        proxy.method_5880(true);
        proxy.method_5952(false);
        proxy.method_5971();
        proxy.method_19540(true);
        proxy.method_5803(true);
        proxy.method_5980(target);
        proxy.method_5673(class_1304.field_6173, player.method_6047().method_7972());
        proxy.method_5673(class_1304.field_6171, player.method_6079().method_7972());
        proxy.method_5673(class_1304.field_6169, player.method_6118(class_1304.field_6169).method_7972());
        proxy.method_5673(class_1304.field_6174, player.method_6118(class_1304.field_6174).method_7972());
        proxy.method_5673(class_1304.field_6172, player.method_6118(class_1304.field_6172).method_7972());
        proxy.method_5673(class_1304.field_6166, player.method_6118(class_1304.field_6166).method_7972());
        world.method_8649(proxy);
        return proxy;
    }

    /**
     * Every server world is searched because the proxy may not be in the victim's world. Only a
     * living proxy is returned.
     */
    private BeldavelCloneEntity getMultiplayerControlProxy(class_3218 fallbackWorld, UUID playerId) {
        if (fallbackWorld == null || playerId == null) return null;
        UUID proxyId = multiplayerControlProxyEntities.get(playerId);
        if (proxyId == null) return null;
        MinecraftServer server = fallbackWorld.method_8503();
        if (server == null) return null;
        for (class_3218 world : server.method_3738()) {
            class_1297 entity = world.method_14190(proxyId);
            if (entity instanceof BeldavelCloneEntity proxy && proxy.method_5805()) {
                return proxy;
            }
        }
        return null;
    }

    private void forceProxyAttackTarget(UUID playerId, BeldavelCloneEntity proxy, class_3222 target, int remainingTicks) {
        if (proxy == null || target == null || !proxy.method_5805() || !target.method_5805()) return;

        class_243 delta = target.method_19538().method_1020(proxy.method_19538());
        double dist = delta.method_1033();

        // This tick uses the boost value from before the decrement.
        int boostTicks = multiplayerControlJumpBoostTicks.getOrDefault(playerId, 0);
        if (boostTicks > 0) multiplayerControlJumpBoostTicks.put(playerId, boostTicks - 1);

        proxy.method_5728(boostTicks > 0);
        // Steering is skipped when the proxy sits on the target, where the direction would be
        // degenerate.
        if (dist > 0.001D) {
            proxy.method_5702(class_2183.class_2184.field_9851, target.method_33571());
            proxy.method_5988().method_6226(target, 90.0F, 60.0F);
            // Base speed is 1.05, plus 0.04 beyond 5 blocks or 0.07 beyond 9, plus 0.24 while
            // boosted. At 10 blocks with boost that is 1.36.
            double speed = 1.05D + (dist > 9.0D ? 0.07D : dist > 5.0D ? 0.04D : 0.0D) + (boostTicks > 0 ? 0.24D : 0.0D);
            proxy.method_5942().method_6335(target, speed);
        }

        int jumpCd = multiplayerControlJumpCooldowns.getOrDefault(playerId, 0);
        if (jumpCd > 0) multiplayerControlJumpCooldowns.put(playerId, jumpCd - 1);
        // Jumps happen only on the ground. A field_5976 collision jumps at once, ignoring the
        // cooldown. Otherwise there is a 9% roll once beyond 4 blocks with the cooldown spent.
        boolean shouldJump = proxy.method_24828() && (proxy.field_5976 || (dist > 4.0D && jumpCd <= 0 && RANDOM.nextFloat() < 0.09f));
        if (shouldJump) {
            class_243 v = proxy.method_18798();
            // Only the vertical speed is replaced, so the horizontal run-up is kept. Each jump
            // sets a 14 to 31 tick cooldown and an 8 to 13 tick boost.
            proxy.method_18800(v.field_1352, 0.43D, v.field_1350);
            proxy.field_6037 = true;
            multiplayerControlJumpCooldowns.put(playerId, 14 + RANDOM.nextInt(18));
            multiplayerControlJumpBoostTicks.put(playerId, 8 + RANDOM.nextInt(6));
        }

        // Within 2.95 blocks the proxy swings on every 8th remaining tick. The 4 damage applies
        // only while target.field_6008 is zero or below.
        if (dist <= 2.95D && remainingTicks % 8 == 0) {
            proxy.method_23667(class_1268.field_5808, true);
            if (target.field_6008 <= 0) {
                target.method_5643(target.method_48923().method_48812(proxy), 4.0F);
            }
        }
    }

    private void removeMultiplayerControlProxy(class_3218 fallbackWorld, UUID playerId) {
        if (fallbackWorld == null || playerId == null) return;
        // The mapping is removed first, so it is gone even when no world holds the entity. The
        // search stops at the first match.
        UUID proxyId = multiplayerControlProxyEntities.remove(playerId);
        if (proxyId == null) return;
        MinecraftServer server = fallbackWorld.method_8503();
        if (server == null) return;
        for (class_3218 world : server.method_3738()) {
            class_1297 entity = world.method_14190(proxyId);
            if (entity != null) {
                entity.method_31472();
                break;
            }
        }
    }

    /**
     * Teardown order is proxy, then the timer, target and jump maps, then the player. The previous
     * mode is removed on both branches so a stale entry never outlives the session.
     */
    private void endMultiplayerControlLoss(class_3222 fallbackPlayer, class_3218 fallbackWorld, UUID playerId, boolean naturalEnd) {
        removeMultiplayerControlProxy(fallbackWorld, playerId);
        multiplayerControlTimers.remove(playerId);
        multiplayerControlTargets.remove(playerId);
        multiplayerControlJumpCooldowns.remove(playerId);
        multiplayerControlJumpBoostTicks.remove(playerId);
        class_3222 player = fallbackPlayer;
        if (player == null && fallbackWorld != null && fallbackWorld.method_8503() != null && playerId != null) {
            player = fallbackWorld.method_8503().method_3760().method_14602(playerId);
        }
        if (player != null) {
            player.method_14224(player);
            class_1934 prev = multiplayerControlPrevModes.remove(playerId);
            if (prev != null) player.method_7336(prev);
            else if (player.method_7325()) player.method_7336(class_1934.field_9215);
            player.field_13987.method_14372();
            BeldavelNetworking.sendControlLossEnd(player);
        } else {
            multiplayerControlPrevModes.remove(playerId);
        }
    }

    int debugTriggerMultiplayerControl(class_3222 player) {
        // The debug trigger needs at least two online players. It searches 64 blocks instead of 24
        // and sets a 20 * 260 = 5200 tick cooldown.
        if (player.field_13995 == null || player.field_13995.method_3760().method_14574() <= 1) {
            player.method_43496(class_2561.method_43470("[Debug] multiplayer control requires at least 2 online players"));
            return 0;
        }
        class_3218 world = player.method_51469();
        class_3222 target = findNearestMultiplayerTarget(player, world, 64.0D);
        if (target == null) {
            player.method_43496(class_2561.method_43470("[Debug] no nearby multiplayer target in this world"));
            return 0;
        }
        UUID playerId = player.method_5667();
        boolean ok = beginMultiplayerControlLoss(player, world, playerId, target, 600, 20 * 260, true);
        if (!ok) {
            player.method_43496(class_2561.method_43470("[Debug] multiplayer control failed (proxy spawn error)"));
            return 0;
        }
        return 1;
    }

    int debugTriggerHumanBreakthrough(class_3222 player) {
        UUID playerId = player.method_5667();
        // 56% of lines come from HUMAN_BREAKTHROUGH_TRUE, the rest from
        // HUMAN_BREAKTHROUGH_MISLEAD.
        String line = RANDOM.nextFloat() < 0.56f
                ? HUMAN_BREAKTHROUGH_TRUE[RANDOM.nextInt(HUMAN_BREAKTHROUGH_TRUE.length)]
                : HUMAN_BREAKTHROUGH_MISLEAD[RANDOM.nextInt(HUMAN_BREAKTHROUGH_MISLEAD.length)];
        sendBeldavelChat(player, class_2561.method_43470(line));
        // Seven to fifteen minutes at 20 ticks per second gives 8400 to 18000 ticks; the +1 makes
        // 18000 reachable.
        int min = 7 * 60 * 20;
        int max = 15 * 60 * 20;
        humanBreakthroughTimers.put(playerId, min + RANDOM.nextInt(max - min + 1));
        player.method_43496(class_2561.method_43470("[Debug] human breakthrough message triggered"));
        return 1;
    }
}
