package beldavel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1538;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Beldavel implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("beldavel");

    public static final Random RANDOM = new Random();

    public static final class_5321<class_1937> BELDAVEL_VOID_LEVEL =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("beldavel", "beldavel_void"));

    private final Map<UUID, BeldavelStalker> activeStalkers = runtimeStore.mapView(s -> s.core.activeStalker, (s, v) -> s.core.activeStalker = v);

    private final Map<UUID, Integer> actionEventCooldowns = runtimeStore.mapView(s -> s.actions.eventCooldown, (s, v) -> s.actions.eventCooldown = v);
    private final Map<UUID, Integer> actionChatCooldowns = runtimeStore.mapView(s -> s.actions.chatCooldown, (s, v) -> s.actions.chatCooldown = v);
    private final Map<UUID, Integer> actionSleepCooldowns = runtimeStore.mapView(s -> s.actions.sleepCooldown, (s, v) -> s.actions.sleepCooldown = v);
    private final Map<UUID, Integer> actionMineCooldowns = runtimeStore.mapView(s -> s.actions.mineCooldown, (s, v) -> s.actions.mineCooldown = v);
    private final Map<UUID, Integer> lightningTimers = runtimeStore.mapView(s -> s.ambient.lightningTimer, (s, v) -> s.ambient.lightningTimer = v);
    private final Map<UUID, Integer> pcErrorTimers = runtimeStore.mapView(s -> s.ambient.pcErrorTimer, (s, v) -> s.ambient.pcErrorTimer = v);
    private final Map<UUID, Integer> worldCorruptionTimers = runtimeStore.mapView(s -> s.ambient.worldCorruptionTimer, (s, v) -> s.ambient.worldCorruptionTimer = v);
    private final Map<UUID, Integer> mineSilhouetteCooldowns = runtimeStore.mapView(s -> s.ambient.mineSilhouetteCooldown, (s, v) -> s.ambient.mineSilhouetteCooldown = v);
    private final Map<UUID, List<DelayedPlaceAction>> pendingHunterBuildLag = runtimeStore.mapView(s -> s.encounters.pendingHunterBuildLag, (s, v) -> s.encounters.pendingHunterBuildLag = v);
    private final Set<UUID> internalHunterBuildLagPlayers = new HashSet<>();
    private class_3218 eventBalanceContextWorld;
    private UUID eventBalanceContextPlayerId;
    private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(s -> s.encounters.activeBossFight, (s, v) -> s.encounters.activeBossFight = v);
    private final Map<UUID, Integer> bossSceneCooldowns = runtimeStore.mapView(s -> s.core.bossSceneCooldown, (s, v) -> s.core.bossSceneCooldown = v);
    /**
     * Unlike the maps above, this one and internalHunterBuildLagPlayers are plain in-memory
     * collections, not views over runtimeStore.
     */
    private final Map<UUID, Integer> caveAmbienceCooldowns = new HashMap<>();

    private void playCaveAmbienceThrottled(class_3222 player, class_3218 world, float volume, float pitch, int minCooldownTicks, int maxCooldownTicks) {
        if (player == null || world == null) return;
        UUID playerId = player.method_5667();
        int currentCooldown = caveAmbienceCooldowns.getOrDefault(playerId, 0);
        // At most one sound plays per cooldown window. The cooldown is counted down in
        // tickActionEventCooldowns.
        if (currentCooldown > 0) return;
        world.method_8396(null,
                player.method_24515(),
                (class_3414) class_3417.field_14564.comp_349(),
                class_3419.field_15256,
                volume,
                pitch);
        // Bounds are normalized so that swapped or non-positive values still give a valid range.
        // For example, 40 and 20 give 20..40, and 0 and 0 give exactly 1.
        int low = Math.max(1, Math.min(minCooldownTicks, maxCooldownTicks));
        int high = Math.max(low, Math.max(minCooldownTicks, maxCooldownTicks));
        int next = low + RANDOM.nextInt((high - low) + 1);
        caveAmbienceCooldowns.put(playerId, next);
    }

    private void tickActionEventCooldowns() {
        tickCooldownMap(actionEventCooldowns);
        tickCooldownMap(actionChatCooldowns);
        tickCooldownMap(actionSleepCooldowns);
        tickCooldownMap(actionMineCooldowns);
        tickCooldownMap(mineSilhouetteCooldowns);
        tickCooldownMap(caveAmbienceCooldowns);
    }

    private void tickBossSceneCooldowns() {
        tickCooldownMap(bossSceneCooldowns);
    }

    class_1269 handleHunterBuildLag(class_3222 player, class_3218 level, class_1268 hand, class_3965 hitResult) {
        UUID playerId = player.method_5667();
        // A delayed placement being replayed passes straight through here, so it is neither
        // delayed a second time nor appended to the queue that tickDelayedHunterBuildLag is
        // iterating.
        if (internalHunterBuildLagPlayers.contains(playerId)) {
            return class_1269.field_5811;
        }

        BeldavelStalker stalker = activeStalkers.get(playerId);
        if (stalker == null || !stalker.isActive() || !stalker.isHunterType()) {
            return class_1269.field_5811;
        }

        class_243 stalkerPos = stalker.getPosition();
        // Squared distance is compared against 144 (12 blocks) to avoid a square root.
        if (stalkerPos == null || player.method_19538().method_1025(stalkerPos) > (12.0 * 12.0)) {
            return class_1269.field_5811;
        }

        class_1799 held = player.method_5998(hand);
        if (held.method_7960() || !(held.method_7909() instanceof class_1747)) {
            return class_1269.field_5811;
        }

        // Only some block placements near a hunter get delayed.
        if (RANDOM.nextFloat() >= 0.28f) {
            return class_1269.field_5811;
        }

        int delayTicks = 3 + RANDOM.nextInt(3); // 3..5 ticks
        // Only the main hand records the selected hotbar slot. The off hand stores -1, and the
        // slot check in executeDelayedHunterPlace applies only to the main hand.
        int heldSlot = hand == class_1268.field_5808 ? player.method_31548().field_7545 : -1;
        class_2960 itemId = class_7923.field_41178.method_10221(held.method_7909());
        // The block placed is the one adjacent to the clicked block on the hit face, not the
        // clicked block itself.
        class_2338 targetPos = hitResult.method_17777().method_10093(hitResult.method_17780());
        DelayedPlaceAction delayed = new DelayedPlaceAction(
                level.method_27983(),
                level.method_8510() + delayTicks,
                hand,
                heldSlot,
                itemId,
                hitResult.method_17777().method_10062(),
                hitResult.method_17780(),
                hitResult.method_17784().field_1352,
                hitResult.method_17784().field_1351,
                hitResult.method_17784().field_1350,
                hitResult.method_17781(),
                targetPos.method_10062());

        pendingHunterBuildLag.computeIfAbsent(playerId, id -> new ArrayList<>()).add(delayed);
        level.method_8396(null, player.method_24515(), class_3417.field_26980, class_3419.field_15245, 0.18f, 0.75f + (RANDOM.nextFloat() * 0.1f));
        // This is the only path that returns something other than the value returned on every
        // other path, so it alone marks the placement as taken over by the queued action.
        return class_1269.field_5814;
    }

    private void tickDelayedHunterBuildLag(MinecraftServer server) {
        if (pendingHunterBuildLag.isEmpty()) return;

        List<UUID> removePlayers = new ArrayList<>();
        for (Map.Entry<UUID, List<DelayedPlaceAction>> entry : pendingHunterBuildLag.entrySet()) {
            UUID playerId = entry.getKey();
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player == null || !player.method_5805()) {
                removePlayers.add(playerId);
                continue;
            }

            List<DelayedPlaceAction> queue = entry.getValue();
            if (queue == null || queue.isEmpty()) {
                removePlayers.add(playerId);
                continue;
            }

            Iterator<DelayedPlaceAction> iterator = queue.iterator();
            while (iterator.hasNext()) {
                DelayedPlaceAction action = iterator.next();
                class_3218 targetLevel = server.method_3847(action.dimension());
                // Actions whose dimension no longer exists are dropped right away.
                if (targetLevel != null && targetLevel.method_8510() < action.executeTick()) {
                    continue;
                }
                executeDelayedHunterPlace(server, player, action);
                iterator.remove();
            }

            if (queue.isEmpty()) {
                removePlayers.add(playerId);
            }
        }

        // Players are removed after the loop so the map is not modified during iteration. This
        // also clears any leftover internal flag for them.
        for (UUID removed : removePlayers) {
            pendingHunterBuildLag.remove(removed);
            internalHunterBuildLagPlayers.remove(removed);
        }
    }

    private void executeDelayedHunterPlace(MinecraftServer server, class_3222 player, DelayedPlaceAction action) {
        class_3218 level = server.method_3847(action.dimension());
        // Every check below silently drops the action. This happens if the player changed
        // dimension, switched slot or item, or moved more than 7 blocks (squared distance 49) from
        // the recorded hit point.
        if (level == null || player.method_51469() != level || !player.method_5805()) {
            return;
        }

        if (action.hand() == class_1268.field_5808 && player.method_31548().field_7545 != action.slot()) {
            return;
        }

        class_1799 current = player.method_5998(action.hand());
        if (current.method_7960() || !(current.method_7909() instanceof class_1747 blockItem)) {
            return;
        }

        class_2960 currentId = class_7923.field_41178.method_10221(current.method_7909());
        if (!action.itemId().equals(currentId)) {
            return;
        }

        if (player.method_19538().method_1028(action.hitX(), action.hitY(), action.hitZ()) > (7.0 * 7.0)) {
            return;
        }

        class_3965 recreatedHit = action.createHitResult();

        // Marks the placement as our own so handleHunterBuildLag lets it through.
        internalHunterBuildLagPlayers.add(player.method_5667());
        // The finally block clears the flag even if placement throws. A failure is only logged at
        // debug level, and the action is still discarded by the caller.
        try {
            class_1838 context = new class_1838(player, action.hand(), recreatedHit);
            blockItem.method_7884(context);
        } catch (Exception ex) {
            LOGGER.debug("Delayed hunter block place failed for {}: {}", player.method_5477().getString(), ex.getMessage());
        } finally {
            internalHunterBuildLagPlayers.remove(player.method_5667());
        }
    }

    /**
     * Removals and updates are collected first and applied after the loop, so the map is never
     * changed while its entry set is being iterated. A value of 1, 0 or null is removed on this
     * call. For example, a stored 3 becomes 2, then 1, and is removed on the third call.
     */
    private <K> void tickCooldownMap(Map<K, Integer> state) {
        if (state.isEmpty()) return;
        Map<K, Integer> updates = new HashMap<>();
        List<K> removals = new ArrayList<>();
        for (Map.Entry<K, Integer> entry : state.entrySet()) {
            int value = entry.getValue() == null ? 0 : entry.getValue();
            int next = value - 1;
            if (next <= 0) {
                removals.add(entry.getKey());
            } else {
                updates.put(entry.getKey(), next);
            }
        }
        for (K key : removals) {
            state.remove(key);
        }
        for (Map.Entry<K, Integer> entry : updates.entrySet()) {
            state.put(entry.getKey(), entry.getValue());
        }
    }

    private float getDangerLevel(int days) {
        // Danger grows linearly and caps at 1 from day 20. For example, day 10 gives 0.5.
        return Math.min(1f, days / 20f);
    }

    private int getBadReputation(BeldavelProgressData.Entry state) {
        if (state == null) return 0;
        // Stored reputation is clamped to 0..100 before use.
        return Math.max(0, Math.min(100, state.badReputation));
    }

    private float getReputationChanceMultiplier(BeldavelProgressData.Entry state) {
        int reputation = getBadReputation(state);
        // Reputation 100 gives 1.35 and reputation 50 gives 1.175.
        return 1f + ((reputation / 100f) * 0.35f);
    }

    private float getReputationTimerMultiplier(BeldavelProgressData.Entry state) {
        int reputation = getBadReputation(state);
        // Reputation 100 gives 0.65, shortening timers by 35%.
        return 1f - ((reputation / 100f) * 0.35f);
    }

    /**
     * Both day multipliers read these fields. While they are unset or cleared, the multipliers
     * return 1.
     */
    private void setEventBalanceContext(class_3218 world, UUID playerId) {
        this.eventBalanceContextWorld = world;
        this.eventBalanceContextPlayerId = playerId;
    }

    private void clearEventBalanceContext() {
        this.eventBalanceContextWorld = null;
        this.eventBalanceContextPlayerId = null;
    }

    private float getDayEventChanceMultiplier() {
        if (eventBalanceContextWorld == null || eventBalanceContextPlayerId == null) return 1f;
        int days = getTrackedDays(eventBalanceContextWorld, eventBalanceContextPlayerId);
        if (days < 8) return 0.72f;
        if (days < 18) return 0.86f;
        if (days < 35) return 1f;
        if (days < 70) return 1.12f;
        return 1.24f;
    }

    private float getDayEventTimerMultiplier() {
        if (eventBalanceContextWorld == null || eventBalanceContextPlayerId == null) return 1f;
        int days = getTrackedDays(eventBalanceContextWorld, eventBalanceContextPlayerId);
        if (days < 8) return 1.28f;
        if (days < 18) return 1.14f;
        if (days < 35) return 1f;
        if (days < 70) return 0.90f;
        return 0.82f;
    }

    private float boostNormalEventChance(float baseChance) {
        // For example, base 0.5 on day 40 gives 0.5 * 1.12 * 1.12 = 0.627. The result is capped at
        // 0.95.
        return Math.min(0.95f, baseChance * 1.12f * getDayEventChanceMultiplier());
    }

    private int boostNormalEventTimer(int baseTicks) {
        // For example, 1000 ticks on day 5 gives 1000 * 0.9 * 1.28 = 1152. The result never goes
        // below 20.
        return Math.max(20, Math.round(baseTicks * 0.90f * getDayEventTimerMultiplier()));
    }

    private int applyReputationTimer(BeldavelProgressData.Entry state, int baseTicks) {
        // Reputation is applied before the day scaling. For example, base 2000 at reputation 100
        // gives 1300, which becomes 1170 between days 18 and 34.
        int reputationAdjusted = Math.max(20, (int) (baseTicks * getReputationTimerMultiplier(state)));
        return boostNormalEventTimer(reputationAdjusted);
    }

    private void addBadReputation(class_3218 world, UUID playerId, BeldavelProgressData data, BeldavelProgressData.Entry state, int delta) {
        // A zero delta, or one fully absorbed by the 0..100 clamp, leaves the day stamps and data
        // untouched.
        if (state == null || data == null || delta == 0) return;
        int before = getBadReputation(state);
        int after = Math.max(0, Math.min(100, before + delta));
        if (before == after) return;
        state.badReputation = after;
        if (world != null && playerId != null) {
            int nowDay = getTrackedDays(world, playerId);
            state.reputationLastChangeDay = nowDay;
            // The decay stamp is only initialised here. The change stamp alone is what postpones
            // the next decay.
            if (state.reputationLastDecayDay <= 0) {
                state.reputationLastDecayDay = nowDay;
            }
        }
        data.method_80();
    }

    private void tickBadReputationDecay(class_3218 world, UUID playerId, BeldavelProgressData data, BeldavelProgressData.Entry state) {
        if (world == null || playerId == null || data == null || state == null) return;
        if (state.badReputation <= 0) return;

        int nowDay = getTrackedDays(world, playerId);
        // A stamp of 0 or less counts as unset and is replaced by the current tracked day.
        if (state.reputationLastChangeDay <= 0) {
            state.reputationLastChangeDay = nowDay;
        }
        if (state.reputationLastDecayDay <= 0) {
            state.reputationLastDecayDay = nowDay;
        }

        // Decay waits two tracked days after the later of the last change and the last decay, then
        // removes 2 points. For example, reputation 10 with no further changes reaches 0 after
        // five decay steps, about ten days.
        int anchorDay = Math.max(state.reputationLastChangeDay, state.reputationLastDecayDay);
        if (nowDay - anchorDay < 2) return;

        state.badReputation = Math.max(0, state.badReputation - 2);
        state.reputationLastDecayDay = nowDay;
        data.method_80();
    }

    private void tickDayLightning(class_3222 player, class_3218 world, UUID playerId, int tier, boolean inSafeZone) {
        if (player == null || world == null) return;
        if (world.method_27983() == BELDAVEL_VOID_LEVEL) return;
        if (activeBossFights.containsKey(playerId)) return;
        if (world.method_27983() != class_1937.field_25179) return;
        if (!player.method_5805() || player.method_7325() || player.field_13974.method_14257() == class_1934.field_9220) return;

        int days = getTrackedDays(world, playerId);
        if (days < 6) return;

        // For example, day 100 at tier 2 gives 8800 - 2200 - 360 = 6240. The floor is 2200, and a
        // safe zone adds 1200.
        int baseInterval = Math.max(2200, 8800 - (days * 22) - (tier * 180));
        if (inSafeZone) baseInterval += 1200;
        // The first call seeds the timer with the interval plus random jitter. After that, each
        // call subtracts one.
        int timer = lightningTimers.getOrDefault(playerId, baseInterval + RANDOM.nextInt(Math.max(240, baseInterval / 2))) - 1;
        if (timer > 0) {
            lightningTimers.put(playerId, timer);
            return;
        }

        // For example, day 100 at tier 2 gives 0.08 + 0.16 + 0.04 = 0.28. The cap is 0.42, and a
        // safe zone multiplies the chance by 0.75.
        float spawnChance = Math.min(0.42f, 0.08f + (days * 0.0016f) + (tier * 0.020f));
        if (inSafeZone) spawnChance *= 0.75f;
        if (RANDOM.nextFloat() > spawnChance) {
            // A failed roll reschedules at no less than 1600 plus jitter, sooner than after a
            // strike.
            lightningTimers.put(playerId, Math.max(1600, (int) (baseInterval * 0.75)) + RANDOM.nextInt(Math.max(320, baseInterval / 2)));
            return;
        }

        float directChance = Math.min(0.55f, 0.08f + (days * 0.0015f) + (tier * 0.030f));
        boolean direct = RANDOM.nextFloat() < directChance;
        class_2338 center = player.method_24515();
        // For example, tier 2 on day 30 gives 4 + min(12, 9) = 13, so offsets range from -13 to 13
        // on each axis.
        int radius = 4 + Math.min(12, tier * 3 + (days / 10));
        class_2338 randomTarget = direct ? center : center.method_10069(
                RANDOM.nextInt((radius * 2) + 1) - radius,
                0,
                RANDOM.nextInt((radius * 2) + 1) - radius);
        // An offset strike lands on the surface height at the random column. A direct strike uses
        // the player's exact position instead.
        class_2338 sky = world.method_8598(class_2902.class_2903.field_13203, randomTarget);

        class_1538 bolt = (class_1538) class_1299.field_6112.method_5883(world);
        if (bolt != null) {
            if (direct) {
                bolt.method_24203(player.method_23317(), player.method_23318(), player.method_23321());
            } else {
                bolt.method_24203(sky.method_10263() + 0.5, sky.method_10264(), sky.method_10260() + 0.5);
            }
            bolt.method_6961(player);
            world.method_8649(bolt);
        }

        lightningTimers.put(playerId, Math.max(1900, (int) (baseInterval * 0.85)) + RANDOM.nextInt(Math.max(360, baseInterval / 2)));
    }

    private void tickComputerErrors(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData data, BeldavelProgressData.Entry state, int tier, int stress) {
        if (player == null || world == null) return;
        if (world.method_27983() == BELDAVEL_VOID_LEVEL) return;
        if (activeBossFights.containsKey(playerId)) return;
        if (!player.method_5805()) return;

        int days = getTrackedDays(world, playerId);
        if (days < 4) return;

        // For example, day 50, tier 1 and stress 20 give 5200 - 800 - 210 - 140 = 4050. The floor
        // is 360.
        int baseInterval = Math.max(360, 5200 - (days * 16) - (tier * 210) - (stress * 7));
        int timer = pcErrorTimers.getOrDefault(playerId, baseInterval + RANDOM.nextInt(Math.max(160, baseInterval / 2))) - 1;
        if (timer > 0) {
            pcErrorTimers.put(playerId, timer);
            return;
        }

        // The cap is 0.55. For example, day 50, tier 1 and stress 20 give 0.10 + 0.10 + 0.05 +
        // 0.03 = 0.28.
        float spawnChance = Math.min(0.55f, 0.10f + (days * 0.002f) + (tier * 0.05f) + (stress * 0.0015f));
        if (RANDOM.nextFloat() > spawnChance) {
            pcErrorTimers.put(playerId, baseInterval + RANDOM.nextInt(Math.max(160, baseInterval / 2)));
            return;
        }

        int errorVariant = 1 + RANDOM.nextInt(5);
        BeldavelNetworking.sendGlitch(player, 2, errorVariant);
        world.method_8396(null, player.method_24515(), (class_3414) class_3417.field_18311.comp_349(), class_3419.field_15256, 0.65f, 0.45f);

        if (RANDOM.nextFloat() < 0.22f) {
            BeldavelNetworking.sendGlitch(player, 0, 7);
        }
        // Each shown error adds 1 paranoia and 3 + tier stress.
        applyParanoiaDelta(data, state, 1, world.method_8510(), true);
        addStress(playerId, 3 + tier);
        pcErrorTimers.put(playerId, baseInterval + RANDOM.nextInt(Math.max(180, baseInterval / 2)));
    }

    private void tickWorldCorruption(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry state, int tier, int stress, boolean inSafeZone) {
        if (player == null || world == null) return;
        if (world.method_27983() != class_1937.field_25179) return;
        if (isVoidDimension(world)) return;
        if (!player.method_5805() || player.method_7325() || player.field_13974.method_14257() == class_1934.field_9220) return;

        int days = getTrackedDays(world, playerId);
        if (days < 18) return;

        // The day term counts from day 18, the first day this event can run. For example, day 58,
        // tier 2 and stress 30 give 2400 - 200 - 64 - 30 = 2106. The floor is 720.
        int baseInterval = Math.max(720, 2400 - ((days - 18) * 5) - (tier * 32) - stress);
        if (inSafeZone) baseInterval += 480;

        int timer = worldCorruptionTimers.getOrDefault(playerId, baseInterval + RANDOM.nextInt(Math.max(80, baseInterval / 2))) - 1;
        if (timer > 0) {
            worldCorruptionTimers.put(playerId, timer);
            return;
        }

        // A safe zone multiplies the chance by 0.55. The cap is 0.68.
        float spawnChance = Math.min(0.68f, 0.12f + ((days - 18) * 0.007f) + (tier * 0.045f) + (stress * 0.0011f));
        if (inSafeZone) spawnChance *= 0.55f;
        if (RANDOM.nextFloat() > spawnChance) {
            worldCorruptionTimers.put(playerId, Math.max(480, baseInterval / 2) + RANDOM.nextInt(Math.max(80, baseInterval / 2)));
            return;
        }

        boolean triggered = triggerWorldCorruptionEvent(player, world, playerId, tier, stress, inSafeZone, false);
        // A successful trigger waits about half the interval. A declined trigger waits at least
        // the full interval.
        int nextDelay = triggered
                ? Math.max(440, baseInterval / 2) + RANDOM.nextInt(Math.max(70, baseInterval / 3))
                : Math.max(480, baseInterval) + RANDOM.nextInt(Math.max(90, baseInterval / 2));
        worldCorruptionTimers.put(playerId, nextDelay);
    }

}
