package beldavel;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3468;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class Beldavel implements ModInitializer {

    /**
     * One generator is shared by every roll in this class.
     */
    public static final Random RANDOM = new Random();
    public static final class_5321<class_1937> BELDAVEL_VOID_LEVEL = class_5321.method_29179(
            class_7924.field_41223,
            class_2960.method_60655("beldavel", "beldavel_void"));

    /**
     * Each map is keyed by player UUID, and its two lambdas read and write one field of that
     * player's runtime state.
     */
    private final Map<UUID, Integer> paranoiaTurnScores = runtimeStore.mapView(
            state -> state.paranoia.turnScore,
            (state, value) -> state.paranoia.turnScore = value);

    private final Map<UUID, Integer> directorBuildUp = runtimeStore.mapView(
            state -> state.director.buildUp,
            (state, value) -> state.director.buildUp = value);

    private final Map<UUID, Integer> actionEventCooldowns = runtimeStore.mapView(
            state -> state.actions.eventCooldown,
            (state, value) -> state.actions.eventCooldown = value);

    private final Map<UUID, Integer> actionChatCooldowns = runtimeStore.mapView(
            state -> state.actions.chatCooldown,
            (state, value) -> state.actions.chatCooldown = value);

    private final Map<UUID, Integer> actionSleepCooldowns = runtimeStore.mapView(
            state -> state.actions.sleepCooldown,
            (state, value) -> state.actions.sleepCooldown = value);

    private final Map<UUID, Integer> actionMineCooldowns = runtimeStore.mapView(
            state -> state.actions.mineCooldown,
            (state, value) -> state.actions.mineCooldown = value);

    private final Map<UUID, Integer> actionMineStreak = runtimeStore.mapView(
            state -> state.actions.mineStreak,
            (state, value) -> state.actions.mineStreak = value);

    private final Map<UUID, Integer> actionMineTarget = runtimeStore.mapView(
            state -> state.actions.mineTarget,
            (state, value) -> state.actions.mineTarget = value);

    private final Map<UUID, Integer> lastSleepStat = runtimeStore.mapView(
            state -> state.actions.lastSleepStat,
            (state, value) -> state.actions.lastSleepStat = value);

    private final Map<UUID, Integer> beldavelNameDebugCharges = runtimeStore.mapView(
            state -> state.session.beldavelNameDebugCharges,
            (state, value) -> state.session.beldavelNameDebugCharges = value);

    private final Map<UUID, Integer> mineSilhouetteCooldowns = runtimeStore.mapView(
            state -> state.ambient.mineSilhouetteCooldown,
            (state, value) -> state.ambient.mineSilhouetteCooldown = value);

    private final Map<UUID, VoidFinaleScene> activeVoidFinales = runtimeStore.mapView(
            state -> state.voidState.activeFinale,
            (state, value) -> state.voidState.activeFinale = value);
    private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(
            state -> state.encounters.activeClone,
            (state, value) -> state.encounters.activeClone = value);
    private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(
            state -> state.encounters.activeBossFight,
            (state, value) -> state.encounters.activeBossFight = value);

    private final Map<UUID, Integer> earlyNetherPressureTimers = runtimeStore.mapView(
            state -> state.ambient.earlyNetherPressureTimer,
            (state, value) -> state.ambient.earlyNetherPressureTimer = value);
    private final Map<UUID, Integer> earlyNetherStayTicks = runtimeStore.mapView(
            state -> state.ambient.earlyNetherStayTicks,
            (state, value) -> state.ambient.earlyNetherStayTicks = value);

    int debugTriggerPcIdentityEvent(class_3222 player) {
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        // Passing true as the last argument forces the event past its usual gating. A false result
        // still means the conditions refused it.
        boolean ok = triggerPcIdentityEvent(player, world, entry, true);
        player.method_43496(class_2561.method_43470(ok
                ? "[Debug] pc identity event triggered"
                : "[Debug] pc identity event skipped (conditions)"));
        // 1 on success and 0 on skip, reported as the command result.
        return ok ? 1 : 0;
    }

    int debugArmBeldavelNameTrigger(class_3222 player) {
        UUID playerId = player.method_5667();
        // One charge, meant for the next encounter only.
        beldavelNameDebugCharges.put(playerId, 1);
        player.method_43496(class_2561.method_43470("[Debug] beldavel-name trigger armed for next Beldavel encounter"));
        return 1;
    }

    void handleChatActionTrigger(class_3222 sender, String text) {
        if (sender == null || sender.field_13995 == null) {
            return;
        }
        // Chat arrives off the server thread; handle it on the server thread
        sender.field_13995.execute(() -> {
            // Checked again inside the task because the sender's state can change between the chat
            // and the queued run.
            if (!sender.method_5805()) {
                return;
            }
            UUID playerId = sender.method_5667();
            int chatCd = actionChatCooldowns.getOrDefault(playerId, 0);
            if (chatCd > 0) {
                return;
            }
            // Null text counts as empty, so it can never be a direct mention and only gets the 22%
            // roll.
            String normalized = text == null ? "" : text.toLowerCase();
            boolean directMention = normalized.contains("beldavel")
                    || normalized.contains("\u0430\u0440\u0432\u0435\u043d")
                    || normalized.contains("arven");
            float chance = directMention ? 0.85F : 0.22F;
            // Passes with probability equal to chance: 85% for a direct mention, 22% otherwise.
            if (RANDOM.nextFloat() > chance) {
                return;
            }
            class_3218 world = sender.method_51469();
            BeldavelProgressData progress = BeldavelProgressData.get(world);
            BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
            if (triggerActionEvent(sender, world, playerId, progress, entry, ActionTriggerType.CHAT, directMention, false)) {
                // The chat cooldown (700 to 1399) is set only when the event actually fired. A
                // refused event leaves chat free to retry on the next message.
                actionChatCooldowns.put(playerId, 700 + RANDOM.nextInt(700));
            }
        });
    }

    private void handleSleepActionTrigger(class_3222 player, class_3218 world, UUID playerId,
                                          BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        int sleepStat = player.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15381));
        // Defaulting to the current value means the first reading only records a baseline and
        // never triggers. Later triggers need the stat to rise.
        int previous = lastSleepStat.getOrDefault(playerId, sleepStat);
        lastSleepStat.put(playerId, sleepStat);

        if (sleepStat <= previous) {
            return;
        }

        // This message is sent before the cooldown check, so it is not held back by the sleep
        // cooldown.
        if ("QuietFern".equalsIgnoreCase(player.method_7334().getName()) && previous == 0 && sleepStat > 0) {
            sendBeldavelChat(player, class_2561.method_43471("beldavel.special.quietfern.sleep"));
        }

        int sleepCd = actionSleepCooldowns.getOrDefault(playerId, 0);
        if (sleepCd > 0) {
            return;
        }

        if (triggerActionEvent(player, world, playerId, progress, entry, ActionTriggerType.SLEEP, false, false)) {
            // Sleep cooldown is 900 to 1499, set only when the event fired.
            actionSleepCooldowns.put(playerId, 900 + RANDOM.nextInt(600));
        }
    }

    void onPlayerMinedBlock(class_3222 player, class_3218 world, class_2680 state) {
        if (state == null) {
            return;
        }
        if (player == null || player.method_7325() || player.field_13974.method_14257() == class_1934.field_9220) {
            return;
        }
        if (world.method_27983() == BELDAVEL_VOID_LEVEL) {
            return;
        }
        if (!isMiningStressBlock(state)) {
            return;
        }

        UUID playerId = player.method_5667();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        // The ore shock and the glimpse below run before the mining cooldown check, so that
        // cooldown never suppresses them.
        if (isOreStressBlock(state) && isEarlyMinePressureActive(player, world, playerId, entry)) {
            float shockChance = !entry.firstNightPassed ? 0.45F : 0.28F;
            if (RANDOM.nextFloat() < shockChance) {
                applyEarlyMineOreShock(player, world, playerId, progress, entry);
            }
        }

        int glimpseCd = mineSilhouetteCooldowns.getOrDefault(playerId, 0);
        if (glimpseCd <= 0
                && player.method_23318() < world.method_8615() - 4
                && RANDOM.nextFloat() < 0.012F
                && triggerMineGlimpseEvent(player, world, playerId)) {
            // The glimpse cooldown (4200 to 7399) is set only when the glimpse reports it
            // happened. A failed attempt can be retried on the next block.
            mineSilhouetteCooldowns.put(playerId, 4200 + RANDOM.nextInt(3200));
        }

        int mineCd = actionMineCooldowns.getOrDefault(playerId, 0);
        if (mineCd > 0) {
            return;
        }

        // Count mined blocks until a randomized target is reached, then fire a mining event
        int streak = actionMineStreak.getOrDefault(playerId, 0) + 1;
        // The target is kept between calls so the randomized goal stays fixed while the streak
        // counts up. The first target is 10 to 17.
        int target = actionMineTarget.getOrDefault(playerId, 10 + RANDOM.nextInt(8));
        if (streak < target) {
            actionMineStreak.put(playerId, streak);
            actionMineTarget.put(playerId, target);
            return;
        }

        // The streak resets even when the event is refused, for example by the shared cooldown. In
        // that case no mining cooldown is set and counting starts again.
        actionMineStreak.put(playerId, 0);
        // Later targets are 9 to 16, one lower at each end than the first.
        actionMineTarget.put(playerId, 9 + RANDOM.nextInt(8));

        if (triggerActionEvent(player, world, playerId, progress, entry, ActionTriggerType.MINE, false, false)) {
            // Mining cooldown is 560 to 1259, set only when the event fired.
            actionMineCooldowns.put(playerId, 560 + RANDOM.nextInt(700));
        }
    }

    /**
     * Gate for all mining reactions. Any block listed in isOreStressBlock must also be listed
     * here.
     */
    private boolean isMiningStressBlock(class_2680 state) {
        return state.method_27852(class_2246.field_10340)
                || state.method_27852(class_2246.field_10445)
                || state.method_27852(class_2246.field_28888)
                || state.method_27852(class_2246.field_29031)
                || state.method_27852(class_2246.field_10515)
                || state.method_27852(class_2246.field_23869)
                || state.method_27852(class_2246.field_27165)
                || state.method_27852(class_2246.field_10115)
                || state.method_27852(class_2246.field_10508)
                || state.method_27852(class_2246.field_10474)
                || state.method_27852(class_2246.field_10255)
                || state.method_27852(class_2246.field_10566)
                || state.method_27852(class_2246.field_10418)
                || state.method_27852(class_2246.field_10212)
                || state.method_27852(class_2246.field_10571)
                || state.method_27852(class_2246.field_27120)
                || state.method_27852(class_2246.field_10080)
                || state.method_27852(class_2246.field_10442)
                || state.method_27852(class_2246.field_10013)
                || state.method_27852(class_2246.field_10090)
                || state.method_27852(class_2246.field_29219)
                || state.method_27852(class_2246.field_29027)
                || state.method_27852(class_2246.field_29026)
                || state.method_27852(class_2246.field_29221)
                || state.method_27852(class_2246.field_29030)
                || state.method_27852(class_2246.field_29029)
                || state.method_27852(class_2246.field_29220)
                || state.method_27852(class_2246.field_29028);
    }

    /**
     * Every block here also appears in isMiningStressBlock. The caller returns early for anything
     * outside that list, so a block added only here would never count.
     */
    private boolean isOreStressBlock(class_2680 state) {
        return state.method_27852(class_2246.field_10418)
                || state.method_27852(class_2246.field_10212)
                || state.method_27852(class_2246.field_10571)
                || state.method_27852(class_2246.field_27120)
                || state.method_27852(class_2246.field_10080)
                || state.method_27852(class_2246.field_10442)
                || state.method_27852(class_2246.field_10013)
                || state.method_27852(class_2246.field_10090)
                || state.method_27852(class_2246.field_29219)
                || state.method_27852(class_2246.field_29027)
                || state.method_27852(class_2246.field_29026)
                || state.method_27852(class_2246.field_29221)
                || state.method_27852(class_2246.field_29030)
                || state.method_27852(class_2246.field_29029)
                || state.method_27852(class_2246.field_29220)
                || state.method_27852(class_2246.field_29028);
    }

    /**
     * Applies only in one specific dimension outside the void, during the first 3 tracked days,
     * and no more than 8 blocks above the world's reference height. The player must also be inside
     * a cave environment.
     */
    private boolean isEarlyMinePressureActive(class_3222 player, class_3218 world, UUID playerId,
                                              BeldavelProgressData.Entry entry) {
        if (player == null || world == null || entry == null) {
            return false;
        }
        if (world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
            return false;
        }
        if (!player.method_5805() || player.method_7325() || player.field_13974.method_14257() == class_1934.field_9220) {
            return false;
        }
        int days = getTrackedDays(world, playerId);
        if (days > 3) {
            return false;
        }
        if (player.method_23318() > world.method_8615() + 8) {
            return false;
        }
        return isPlayerInCaveEnvironment(player, world);
    }

    private void applyEarlyMineOreShock(class_3222 player, class_3218 world, UUID playerId,
                                         BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        // Either condition is enough, so a player with a home but before the first night still
        // gets the stronger 0.48 volume, +4 stress and +2 paranoia.
        boolean preHome = !entry.firstNightPassed || !entry.homePlaced;
        playCaveAmbienceThrottled(player, world, preHome ? 0.48F : 0.36F, 0.45F + RANDOM.nextFloat() * 0.15F, 160, 320);
        addStress(playerId, preHome ? 4 : 2);
        applyParanoiaDelta(progress, entry, preHome ? 2 : 1, world.method_8510(), true);
    }

    /**
     * A defeated final boss unlocks the story outright. Otherwise the player needs at least 14
     * tracked days, a placed home and at least one seen memory.
     */
    private boolean isNetherStoryUnlocked(class_3218 world, UUID playerId, BeldavelProgressData.Entry entry) {
        if (entry == null || world == null) {
            return false;
        }
        if (entry.finalBossDefeated) {
            return true;
        }
        int days = getTrackedDays(world, playerId);
        if (days < 14) {
            return false;
        }
        if (!entry.homePlaced) {
            return false;
        }
        return BeldavelOverworldMemorySystem.countSeen(entry) > 0;
    }

    /**
     * Returns false when the lock does not apply. Leaving the dimension, switching game mode or
     * unlocking the story clears both counters, so a later visit starts over. During a boss fight
     * or void finale it also returns false but keeps the counters as they are.
     */
    private boolean tickEarlyNetherStoryLock(class_3222 player, class_3218 world, UUID playerId,
                                             BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        if (world.method_27983() != class_1937.field_25180) {
            earlyNetherPressureTimers.remove(playerId);
            earlyNetherStayTicks.remove(playerId);
            return false;
        }
        if (player.method_7325() || player.field_13974.method_14257() == class_1934.field_9220) {
            earlyNetherPressureTimers.remove(playerId);
            earlyNetherStayTicks.remove(playerId);
            return false;
        }
        if (isNetherStoryUnlocked(world, playerId, entry)) {
            earlyNetherPressureTimers.remove(playerId);
            earlyNetherStayTicks.remove(playerId);
            return false;
        }
        if (activeBossFights.containsKey(playerId) || activeVoidFinales.containsKey(playerId)) {
            return false;
        }

        int stay = earlyNetherStayTicks.getOrDefault(playerId, 0) + 1;
        earlyNetherStayTicks.put(playerId, stay);

        // The first countdown is 80 to 140 (20 * 4..7). After each pulse it is reset to 80 to 160
        // (20 * 4..8).
        int timer = earlyNetherPressureTimers.getOrDefault(playerId, 20 * (4 + RANDOM.nextInt(4)));
        timer--;
        if (timer <= 0) {
            boolean preHome = !entry.homePlaced || !entry.firstNightPassed;
            player.method_6092(new class_1293(class_1294.field_5901, preHome ? 120 : 90, preHome ? 1 : 0, false, false));
            player.method_6092(new class_1293(class_1294.field_5911, preHome ? 120 : 80, 0, false, false));
            player.method_6092(new class_1293(class_1294.field_38092, preHome ? 60 : 40, 0, false, false));
            if (RANDOM.nextFloat() < 0.28F) {
                player.method_6092(new class_1293(class_1294.field_5916, 60, 0, false, false));
            }
            world.method_8396(null, player.method_24515(), class_3417.field_15021, class_3419.field_15256, 0.5F, 0.6F);
            world.method_8396(null, player.method_24515(), class_3417.field_14993, class_3419.field_15256, 0.32F, 0.75F);
            addStress(playerId, preHome ? 4 : 2);
            applyParanoiaDelta(progress, entry, preHome ? 3 : 2, world.method_8510(), true);
            timer = 20 * (4 + RANDOM.nextInt(5));
        }
        // The reset value from a pulse is stored here too, so the countdown always continues from
        // the stored value.
        earlyNetherPressureTimers.put(playerId, timer);

        // After staying too long, throw the player back to their spawn in the overworld
        if (stay >= 3000) {
            MinecraftServer server = world.method_8503();
            if (server == null) {
                return true;
            }
            // The player's respawn dimension is tried first, then the server's default world. If
            // neither exists the player stays and the counters keep growing.
            class_3218 target = server.method_3847(player.method_26281());
            if (target == null) {
                target = server.method_30002();
            }
            if (target == null) {
                return true;
            }

            // Without a personal spawn point the target world's own spawn is used.
            class_2338 base = player.method_26280();
            if (base == null) {
                base = target.method_43126();
            }
            class_2338 destination = findSafeOverworldArrival(target, base);
            // Adding 0.5 puts the player at the center of the block.
            player.method_14251(target, destination.method_10263() + 0.5D, destination.method_10264(), destination.method_10260() + 0.5D,
                    player.method_36454(), player.method_36455());
            player.method_6092(new class_1293(class_1294.field_5911, 300, 0, false, false));
            player.method_6092(new class_1293(class_1294.field_38092, 120, 0, false, false));
            target.method_8396(null, destination, class_3417.field_14879, class_3419.field_15251, 0.6F, 0.5F);
            earlyNetherPressureTimers.remove(playerId);
            earlyNetherStayTicks.remove(playerId);
            return true;
        }
        return true;
    }

    /**
     * Runs one reaction of the given kind and returns true whenever it gets past the opening
     * checks, even if the random parts of the branch do nothing. Callers set their own per-kind
     * cooldown on that true. debugBypass skips both reading and setting the shared event cooldown,
     * but an active boss fight still blocks it.
     */
    private boolean triggerActionEvent(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress,
                                       BeldavelProgressData.Entry entry, ActionTriggerType type, boolean intense, boolean debugBypass) {
        if (player == null || world == null || isVoidDimension(world)) {
            return false;
        }
        if (activeBossFights.containsKey(playerId)) {
            return false;
        }
        if (!debugBypass && actionEventCooldowns.getOrDefault(playerId, 0) > 0) {
            return false;
        }

        int stage = getThreatStage(playerId);
        boolean safeZone = isInSafeZone(player, world, entry);
        float intensity = switch (type) {
            case CHAT -> intense ? 0.95F : 0.60F;
            case SLEEP -> 0.48F;
            case MINE -> 0.72F;
            case THEFT -> 1.0F;
            case AUDIO -> 0.78F;
        };
        // Theft keeps full strength in a safe zone. Other kinds are scaled down, for example
        // mining 0.72 * 0.75 = 0.54.
        if (safeZone && type != ActionTriggerType.THEFT) {
            intensity *= 0.75F;
        }

        // This switch is a statement, so a new ActionTriggerType compiles without a case here and
        // then only gets the shared cooldown. The intensity switch above is an expression and must
        // cover every value.
        switch (type) {
            case CHAT -> {
                triggerAudioPulse(player, world, playerId, stage, intensity, true);
                if (intense && stage >= 2 && !activeClones.containsKey(playerId) && RANDOM.nextFloat() < 0.28F) {
                    trySpawnParanoiaClone(player, world, playerId);
                }
                applyParanoiaDelta(progress, entry, intense ? 3 : 2, world.method_8510(), true);
                addStress(playerId, intense ? 7 : 4);
            }
            case SLEEP -> {
                triggerAudioPulse(player, world, playerId, stage, intensity, false);
                if (RANDOM.nextFloat() < 0.22F) {
                    player.method_6092(new class_1293(class_1294.field_5909, 40 + stage * 10, 0, false, false));
                }
                applyParanoiaDelta(progress, entry, 2, world.method_8510(), true);
                addStress(playerId, 4);
            }
            case MINE -> {
                triggerAudioPulse(player, world, playerId, stage, intensity, true);
                if (!activeClones.containsKey(playerId) && stage >= 1 && RANDOM.nextFloat() < 0.20F) {
                    trySpawnParanoiaClone(player, world, playerId);
                }
                applyParanoiaDelta(progress, entry, 3, world.method_8510(), true);
                addStress(playerId, 6);
            }
            case THEFT -> {
                triggerAudioPulse(player, world, playerId, stage, intensity, true);
                world.method_8396(null, player.method_24515(), class_3417.field_15163, class_3419.field_15251, 0.45F, 0.58F);
                if (stage >= 2 && !hasActiveStalker(playerId) && RANDOM.nextFloat() < 0.18F) {
                    BeldavelStalker stalker = new BeldavelStalker();
                    stalker.spawn(player, world, false, getAdaptiveParanoiaForSpawn(entry, stage), paranoiaTurnScores.getOrDefault(playerId, 0));
                    registerStalkerForPlayer(playerId, stalker);
                }
                applyParanoiaDelta(progress, entry, 6, world.method_8510(), true);
                addStress(playerId, 10);
            }
            case AUDIO -> {
                triggerAudioPulse(player, world, playerId, stage, intensity, true);
                addStress(playerId, 4 + stage);
            }
        }

        if (!debugBypass) {
            // Shared cooldown for all kinds is 640 to 1520, so one chat reaction also holds back
            // sleep and mining reactions.
            actionEventCooldowns.put(playerId, 640 + RANDOM.nextInt(881));
        }
        return true;
    }

    /**
     * Both paths drain director build-up by 18 + 4 * stage, clamped at 0. For example, stage 2
     * removes 26 and a build-up of 20 becomes 0.
     */
    private void triggerAudioPulse(class_3222 player, class_3218 world, UUID playerId, int stage, float intensity, boolean allowWhisper) {
        // In caves no sound is played; only the director build-up is drained
        if (isPlayerInCaveEnvironment(player, world)) {
            int caveBuild = directorBuildUp.getOrDefault(playerId, 0);
            directorBuildUp.put(playerId, Math.max(0, caveBuild - (18 + stage * 4)));
            return;
        }
        int variant = RANDOM.nextInt(4);
        if (variant == 0) {
            playParanoiaFootstep(player, world);
        } else if (variant == 1) {
            // Volume grows with intensity, for example 0.35 + 0.72 * 0.35 = 0.602 for a mining
            // event.
            playCaveAmbienceThrottled(player, world, 0.35F + intensity * 0.35F, 0.42F + RANDOM.nextFloat() * 0.15F, 180, 320);
        } else if (variant == 2) {
            world.method_8396(null, player.method_24515(), class_3417.field_15117, class_3419.field_15251, 0.28F + intensity * 0.24F, 0.56F);
            world.method_8396(null, player.method_24515(), class_3417.field_14621, class_3419.field_15256, 0.25F + intensity * 0.2F, 0.62F);
        } else {
            world.method_8396(null, player.method_24515(), class_3417.field_14696, class_3419.field_15256, 0.24F + intensity * 0.24F, 0.52F);
        }
        int build = directorBuildUp.getOrDefault(playerId, 0);
        directorBuildUp.put(playerId, Math.max(0, build - (18 + stage * 4)));
    }

}
