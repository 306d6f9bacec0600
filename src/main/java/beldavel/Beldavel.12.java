package beldavel;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1430;
import net.minecraft.class_1548;
import net.minecraft.class_1642;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2897;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class Beldavel implements ModInitializer {

    public static final Random RANDOM = new Random();

    /**
     * Each map reads and writes one per-player field of runtimeStore's state through the getter
     * and setter pair. Both lambdas must name the same field.
     */
    private final Map<UUID, Integer> spawnTimers = runtimeStore.mapView(state -> state.core.spawnTimer, (state, value) -> state.core.spawnTimer = value);
    private final Map<UUID, class_2338> liveHomeAnchors = runtimeStore.mapView(state -> state.home.liveAnchor, (state, value) -> state.home.liveAnchor = value);
    private final Map<UUID, Integer> liveHomeAnchorRefreshTimers = runtimeStore.mapView(state -> state.home.liveAnchorRefresh, (state, value) -> state.home.liveAnchorRefresh = value);
    private final Map<UUID, Integer> mobAnomalyTimers = runtimeStore.mapView(state -> state.ambient.mobAnomalyTimer, (state, value) -> state.ambient.mobAnomalyTimer = value);
    private final Map<UUID, Integer> unstableWatcherTimers = runtimeStore.mapView(state -> state.ambient.unstableWatcherTimer, (state, value) -> state.ambient.unstableWatcherTimer = value);
    private final Map<UUID, Integer> legacyCaveAmbienceTimers = runtimeStore.mapView(state -> state.ambient.legacyCaveTimer, (state, value) -> state.ambient.legacyCaveTimer = value);
    private final Map<UUID, Integer> legacyVoidFogPulseTimers = runtimeStore.mapView(state -> state.ambient.legacyVoidFogTimer, (state, value) -> state.ambient.legacyVoidFogTimer = value);
    private final Map<UUID, Integer> humanBreakthroughTimers = runtimeStore.mapView(state -> state.ambient.humanBreakthroughTimer, (state, value) -> state.ambient.humanBreakthroughTimer = value);
    private final Map<UUID, Integer> pcIdentityTimers = runtimeStore.mapView(state -> state.ambient.pcIdentityTimer, (state, value) -> state.ambient.pcIdentityTimer = value);
    private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(state -> state.encounters.activeClone, (state, value) -> state.encounters.activeClone = value);
    private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(state -> state.encounters.activeBossFight, (state, value) -> state.encounters.activeBossFight = value);
    private static final DateTimeFormatter PC_LOCAL_TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");

    private class_2338 resolveHomeAnchor(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry) {
        if (player == null || world == null || playerId == null) {
            return null;
        }

        // The default of 0 becomes -1, so a player without a timer always recomputes. While the
        // count stays positive but no anchor is cached, the search still runs and restarts the
        // window.
        int refresh = this.liveHomeAnchorRefreshTimers.getOrDefault(playerId, 0) - 1;
        if (refresh > 0) {
            this.liveHomeAnchorRefreshTimers.put(playerId, refresh);
            class_2338 cached = this.liveHomeAnchors.get(playerId);
            if (cached != null) {
                return cached;
            }
        }

        class_2338 current = player.method_24515();
        class_2338 bed = player.method_26280();
        class_2338 storyHome = entry != null ? entry.homePos : null;
        class_2338 resolved = null;

        // Priority order: the current spot, if it looks like a base and is 96 or more from both
        // the bed and the story home; then the bed; then the story home.
        if (isLikelyPlayerBase(world, current)) {
            boolean farFromBed = bed == null || !current.method_19771(bed, 96.0D);
            boolean farFromStoryHome = storyHome == null || !current.method_19771(storyHome, 96.0D);
            if (farFromBed && farFromStoryHome) {
                resolved = current.method_10062();
            }
        }

        if (resolved == null && bed != null) {
            resolved = bed;
        }
        if (resolved == null) {
            resolved = storyHome;
        }
        if (resolved == null && isLikelyPlayerBase(world, current)) {
            resolved = current.method_10062();
        }

        if (resolved != null) {
            this.liveHomeAnchors.put(playerId, resolved);
        } else {
            this.liveHomeAnchors.remove(playerId);
        }
        // Sets a 100-tick window, so the next 99 calls return the cached anchor and the 100th
        // recomputes. A null result is not cached: the anchor is removed, so every call rescans
        // until something resolves.
        this.liveHomeAnchorRefreshTimers.put(playerId, 100); // ~5s
        return resolved;
    }

    private boolean isLikelyPlayerBase(class_3218 world, class_2338 center) {
        if (world == null || center == null) {
            return false;
        }
        // Rejects centers at the world's minimum Y or one above it.
        if (center.method_10264() <= world.method_31607() + 1) {
            return false;
        }

        int utility = 0;
        boolean hasBed = false;
        boolean hasDoor = false;

        // Scans a 9x9x5 box (405 positions) around the center. Air is skipped before any type
        // checks.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                for (int y = -2; y <= 2; y++) {
                    class_2338 p = center.method_10069(x, y, z);
                    class_2680 state = world.method_8320(p);
                    if (state.method_26215()) {
                        continue;
                    }
                    if (state.method_26204() instanceof class_2244) {
                        hasBed = true;
                    }
                    if (state.method_26204() instanceof class_2323) {
                        hasDoor = true;
                    }

                    if (state.method_27852(class_2246.field_10034)
                            || state.method_27852(class_2246.field_10380)
                            || state.method_27852(class_2246.field_16328)
                            || state.method_27852(class_2246.field_10181)
                            || state.method_27852(class_2246.field_16333)
                            || state.method_27852(class_2246.field_16334)
                            || state.method_27852(class_2246.field_9980)
                            || state.method_27852(class_2246.field_10443)
                            || state.method_27852(class_2246.field_10535)
                            || state.method_27852(class_2246.field_10105)
                            || state.method_27852(class_2246.field_10414)) {
                        utility++;
                        // This exit only skips the rest of the scan. Three utility blocks plus a
                        // bed or door would also pass the final check below.
                        if (utility >= 3 && (hasBed || hasDoor)) {
                            return true;
                        }
                    }
                }
            }
        }

        boolean sheltered = !world.method_8311(center) || !world.method_8311(center.method_10084());
        // Two utility blocks are enough if a bed or door was seen, or if the center or the block
        // above fails the method_8311 check.
        return utility >= 2 && (hasBed || hasDoor || sheltered);
    }

    private void tickLegacyAlphaBetaVibe(class_3222 player, class_3218 world, UUID playerId) {
        if (player == null || world == null || !player.method_5805() || player.method_7325()) {
            return;
        }

        // Removing the timers means returning to this dimension starts a fresh random cave delay,
        // and the fog pulse fires on its first eligible tick.
        if (world.method_27983() != class_1937.field_25179 || isVoidDimension(world) || this.activeBossFights.containsKey(playerId)) {
            this.legacyCaveAmbienceTimers.remove(playerId);
            this.legacyVoidFogPulseTimers.remove(playerId);
            return;
        }

        // Flat worlds skip the legacy cave and void fog ambience.
        if (isFlatWorld(world)) {
            this.legacyCaveAmbienceTimers.remove(playerId);
            this.legacyVoidFogPulseTimers.remove(playerId);
            return;
        }

        tickLegacyCaveAmbience(player, world, playerId);
        applyLegacyVoidFogPulse(player, world, playerId, false);
    }

    private boolean isFlatWorld(class_3218 world) {
        return world != null && world.method_14178().method_12129() instanceof class_2897;
    }

    private void tickLegacyCaveAmbience(class_3222 player, class_3218 world, UUID playerId) {
        // Cave ambience is attempted every 2600-7600 ticks.
        int timer = this.legacyCaveAmbienceTimers.getOrDefault(playerId, 2600 + RANDOM.nextInt(5001)) - 1;
        if (timer > 0) {
            this.legacyCaveAmbienceTimers.put(playerId, timer);
            return;
        }

        tryPlayLegacyCaveAmbience(player, world, false);
        this.legacyCaveAmbienceTimers.put(playerId, 2600 + RANDOM.nextInt(5001));
    }

    private void tickHumanBreakthroughMessages(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, int stage, boolean safeZone) {
        if (player == null || world == null || isVoidDimension(world) || this.activeBossFights.containsKey(playerId)) {
            return;
        }
        // The entry must be non-null whenever this method is called; it is read here without a
        // check.
        if (!player.method_5805() || player.method_7325() || stage < 1 || !entry.firstNightPassed) {
            return;
        }

        // Rare one-off human breakthrough lines.
        int baseMin = 20 * 60 * 7; // ~7 min
        int baseMax = 20 * 60 * 15; // ~15 min
        // Both bounds are inclusive: 8400 to 18000 ticks.
        int timer = this.humanBreakthroughTimers.getOrDefault(playerId, baseMin + RANDOM.nextInt(baseMax - baseMin + 1)) - 1;
        if (timer > 0) {
            this.humanBreakthroughTimers.put(playerId, timer);
            return;
        }

        float chance = safeZone ? 0.23f : 0.33f;
        // The stage bonus caps at 0.14 from stage 5. Example: stage 3 outside a safe zone gives
        // 0.33+0.09=0.42.
        chance += Math.min(0.14f, stage * 0.03f);
        if (RANDOM.nextFloat() <= chance) {
            String[] pool = RANDOM.nextFloat() < 0.56f ? HUMAN_BREAKTHROUGH_TRUE : HUMAN_BREAKTHROUGH_MISLEAD;
            String line = pool[RANDOM.nextInt(pool.length)];
            sendBeldavelChat(player, class_2561.method_43470(line));
            this.humanBreakthroughTimers.put(playerId, baseMin + RANDOM.nextInt(baseMax - baseMin + 1));
        } else {
            // A failed roll retries sooner, in 3600-7200 ticks.
            int retryMin = 20 * 60 * 3;
            int retryMax = 20 * 60 * 6;
            this.humanBreakthroughTimers.put(playerId, retryMin + RANDOM.nextInt(retryMax - retryMin + 1));
        }
    }

    private void tickPcIdentityMessages(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, int stage) {
        if (player == null || world == null || entry == null) {
            return;
        }
        if (!player.method_5805() || player.method_7325() || isVoidDimension(world) || this.activeBossFights.containsKey(playerId)) {
            return;
        }
        if (stage < 1 || !entry.firstNightPassed) {
            return;
        }

        // First countdown and post-event delay are 48000-108000 ticks, i.e. 40 to 90 minutes.
        int timer = this.pcIdentityTimers.getOrDefault(playerId, 20 * 60 * 40 + RANDOM.nextInt(20 * 60 * 50 + 1)) - 1;
        if (timer > 0) {
            this.pcIdentityTimers.put(playerId, timer);
            return;
        }

        boolean triggered = triggerPcIdentityEvent(player, world, entry, false);
        if (triggered) {
            this.pcIdentityTimers.put(playerId, 20 * 60 * 40 + RANDOM.nextInt(20 * 60 * 50 + 1));
            return;
        }

        // Retry range is 9600-19200 ticks.
        int retryMin = 20 * 60 * 8;
        int retryMax = 20 * 60 * 16;
        this.pcIdentityTimers.put(playerId, retryMin + RANDOM.nextInt(retryMax - retryMin + 1));
    }

    private boolean triggerPcIdentityEvent(class_3222 contextPlayer, class_3218 contextWorld, BeldavelProgressData.Entry entry, boolean debugBypass) {
        if (contextPlayer == null || contextWorld == null || entry == null) {
            return false;
        }
        if (!debugBypass && (!contextPlayer.method_5805() || contextPlayer.method_7325() || isVoidDimension(contextWorld))) {
            return false;
        }

        // The host name and real clock are used only when the choice was made and enabled.
        // Otherwise it is a 50/50 pick between the player's name and the in-game clock.
        if (entry.pcAwareChoiceMade && entry.pcAwareEnabled) {
            String host = sanitizePcIdentity(resolvePcHostName());
            LocalTime now = LocalTime.now();
            sendBeldavelChat(contextPlayer, buildPcAwareIdentityMessage(host, now));
        } else {
            String key;
            String value;
            if (RANDOM.nextBoolean()) {
                key = "beldavel.pc.event.fallback.name";
                value = contextPlayer.method_5477().getString();
            } else {
                key = "beldavel.pc.event.fallback.time";
                value = formatInGameClock(contextWorld);
            }
            sendBeldavelChat(contextPlayer, class_2561.method_43469(key, value));
        }
        return true;
    }

    private String resolvePcHostName() {
        // Tries COMPUTERNAME, then HOSTNAME. The result may still be null or blank, and the
        // sanitizer handles both.
        String host = System.getenv("COMPUTERNAME");
        if (host == null || host.isBlank()) {
            host = System.getenv("HOSTNAME");
        }
        return host;
    }

    private class_2561 buildPcAwareIdentityMessage(String hostName, LocalTime localTime) {
        LocalTime time = localTime == null ? LocalTime.now() : localTime;
        String timeText = time.format(PC_LOCAL_TIME_FORMAT);
        // The phase string becomes part of a translation key, so each returned value needs a
        // matching "beldavel.pc.event.time.<phase>" entry.
        String phase = pcTimePhase(time.getHour());
        return class_2561.method_43469("beldavel.pc.event.time." + phase, timeText);
    }

    /**
     * Hours 23 through 5 fall through to night.
     */
    private String pcTimePhase(int hour) {
        if (hour >= 6 && hour <= 10) {
            return "morning";
        }
        if (hour >= 11 && hour <= 16) {
            return "day";
        }
        if (hour >= 17 && hour <= 22) {
            return "evening";
        }
        return "night";
    }

    private String sanitizePcIdentity(String raw) {
        String source = raw == null ? "" : raw.trim();
        if (source.isEmpty()) {
            return "unknown-host";
        }
        // Keeps letters, digits, underscore, hyphen and space, then caps at 20 characters.
        // Example: "  my.pc!  " gives "mypc". Empty or all-stripped input gives "unknown-host".
        String cleaned = source.replaceAll("[^A-Za-z0-9_\\- ]", "").trim();
        if (cleaned.isEmpty()) {
            cleaned = "unknown-host";
        }
        if (cleaned.length() > 20) {
            cleaned = cleaned.substring(0, 20);
        }
        return cleaned;
    }

    private String formatInGameClock(class_3218 world) {
        // Shifts so day tick 0 reads 06:00. Example: 1000 becomes 7000, 7000*1440/24000=420
        // minutes, "07:00". Tick 18000 becomes "00:00".
        long dayTicks = world.method_8532() % 24000L;
        long shifted = (dayTicks + 6000L) % 24000L;
        int totalMinutes = (int) ((shifted * 24L * 60L) / 24000L);
        int hour = totalMinutes / 60;
        int minute = totalMinutes % 60;
        return String.format("%02d:%02d", hour, minute);
    }

    private boolean tryPlayLegacyCaveAmbience(class_3222 player, class_3218 world, boolean debugBypass) {
        // Candidates come from 27 grid points 4 blocks apart. The player's own block is skipped
        // unless debugging, so some of the 6 tries can be spent on it.
        int[] offsets = {-4, 0, 4};
        class_2338 base = player.method_24515();

        for (int attempts = 0; attempts < 6; attempts++) {
            class_2338 candidate = base.method_10069(
                    offsets[RANDOM.nextInt(offsets.length)],
                    offsets[RANDOM.nextInt(offsets.length)],
                    offsets[RANDOM.nextInt(offsets.length)]
            );
            if (!debugBypass && candidate.equals(base)) {
                continue;
            }

            class_2680 state = world.method_8320(candidate);
            int sky = world.method_8314(class_1944.field_9284, candidate);
            int block = world.method_8314(class_1944.field_9282, candidate);
            // Block light L passes with probability (9-L)/9. Light 0 always passes, and light 9 or
            // more never does.
            int caveThreshold = RANDOM.nextInt(9); // random block-light limit for dark cave air
            if (debugBypass || (state.method_26215() && sky == 0 && block <= caveThreshold)) {
                world.method_8396(null, candidate, class_3417.field_14564.comp_349(), class_3419.field_15256, 1.0f, 1.0f);
                return true;
            }
        }

        // Rare fallback: play at a surface spot 8-20 blocks away.
        if (!debugBypass && RANDOM.nextFloat() < 0.12f) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            int distance = 8 + RANDOM.nextInt(13);
            int x = base.method_10263() + (int) Math.round(Math.cos(angle) * distance);
            int z = base.method_10260() + (int) Math.round(Math.sin(angle) * distance);
            class_2338 fallback = world.method_8598(class_2902.class_2903.field_13203, new class_2338(x, base.method_10264(), z));
            world.method_8396(null, fallback, class_3417.field_14564.comp_349(), class_3419.field_15256, 0.7f, 0.82f);
            return true;
        }
        return debugBypass;
    }

    private boolean applyLegacyVoidFogPulse(class_3222 player, class_3218 world, UUID playerId, boolean debugBypass) {
        int minY = world.method_31607();
        int thresholdY = minY + 32;
        // Depth is positive only when the player's Y is below minY+32. At or above that, the timer
        // is cleared.
        int depth = thresholdY - player.method_31478();

        if (!debugBypass && depth <= 0) {
            this.legacyVoidFogPulseTimers.remove(playerId);
            return false;
        }

        // With no stored timer the default 0 becomes -1, so the first tick below the threshold
        // pulses at once.
        int timer = this.legacyVoidFogPulseTimers.getOrDefault(playerId, 0) - 1;
        if (!debugBypass && timer > 0) {
            this.legacyVoidFogPulseTimers.put(playerId, timer);
            return false;
        }

        // Strength equals depth below the threshold, at least 1. Sound plays only past depth 8,
        // that is below minY+24. Volume example: depth 20 gives 0.26+0.16=0.42. The bonus caps at
        // 0.2 from depth 25.
        int strength = debugBypass ? 10 : Math.max(1, depth);
        if (strength > 8 || debugBypass) {
            world.method_8396(null, player.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256, 0.26f + Math.min(0.2f, strength * 0.008f), 0.78f + (RANDOM.nextFloat() * 0.08f));
        }

        // The interval shrinks with depth. Depth 1 waits 23 ticks, and depth 18 or more waits 6
        // ticks.
        int next = Math.max(6, 24 - Math.min(18, strength));
        this.legacyVoidFogPulseTimers.put(playerId, next);
        return true;
    }

    private void tickMobAnomalyEvents(class_3222 player, class_3218 world, UUID playerId, int stage, int stress) {
        if (stage < 1 || world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
            return;
        }
        if (!player.method_5805() || player.method_7325() || this.activeBossFights.containsKey(playerId)) {
            return;
        }

        // First countdown is 5200-10399 ticks, since the upper bound of nextInt is exclusive.
        int timer = this.mobAnomalyTimers.getOrDefault(playerId, 5200 + RANDOM.nextInt(5200)) - 1;
        if (timer > 0) {
            this.mobAnomalyTimers.put(playerId, timer);
            return;
        }

        // Example: stage 2 with stress 100 gives 0.12+0.14+0.13=0.39. The chance never exceeds
        // 0.52.
        float chance = Math.min(0.52f, 0.12f + (stage * 0.07f) + (stress * 0.0013f));
        if (RANDOM.nextFloat() > chance) {
            // Failed roll retries in 3800-7399 ticks.
            this.mobAnomalyTimers.put(playerId, 3800 + RANDOM.nextInt(3600));
            return;
        }

        boolean changed = triggerMobAnomaly(player, world);
        // Success waits 5600-10799 ticks. A roll that found no usable mob retries in 2400-4399.
        this.mobAnomalyTimers.put(playerId, changed ? 5600 + RANDOM.nextInt(5200) : 2400 + RANDOM.nextInt(2000));
    }

    private boolean triggerMobAnomaly(class_3222 player, class_3218 world) {
        class_238 area = new class_238(player.method_24515()).method_1014(24.0D);
        List<class_1308> nearby = world.method_8390(
                class_1308.class,
                area,
                mob -> mob.method_5805()
                        && !(mob instanceof BeldavelStalkerEntity)
                        && !(mob instanceof BeldavelBossEntity)
                        && !(mob instanceof BeldavelCloneEntity)
                        && !(mob instanceof BeldavelFriendEntity)
        );
        if (nearby.isEmpty()) {
            return false;
        }

        List<class_1642> zombies = new ArrayList<>();
        List<class_1430> cows = new ArrayList<>();
        List<class_1548> creepers = new ArrayList<>();
        for (class_1308 mob : nearby) {
            if (mob instanceof class_1642 zombie && !(mob instanceof BeldavelStalkerEntity)) {
                zombies.add(zombie);
            } else if (mob instanceof class_1430 cow) {
                cows.add(cow);
            } else if (mob instanceof class_1548 creeper) {
                creepers.add(creeper);
            }
        }

        // Starts at a random category and rotates, so an empty category falls through to the next
        // one. False only when none of the three types is nearby.
        int mode = RANDOM.nextInt(3);
        for (int attempt = 0; attempt < 3; attempt++) {
            int actual = (mode + attempt) % 3;
            if (actual == 0 && !zombies.isEmpty()) {
                class_1642 zombie = zombies.get(RANDOM.nextInt(zombies.size()));
                zombie.method_5980(null);
                zombie.method_5942().method_6340();
                zombie.method_6092(new class_1293(class_1294.field_5909, 80, 6, false, false));
                zombie.method_5951(player, 60.0f, 50.0f);
                world.method_8396(null, zombie.method_24515(), class_3417.field_15174, class_3419.field_15251, 0.45f, 0.45f);
                return true;
            }
            if (actual == 1 && !cows.isEmpty()) {
                class_1430 cow = cows.get(RANDOM.nextInt(cows.size()));
                cow.method_5942().method_6340();
                cow.method_6092(new class_1293(class_1294.field_5909, 90, 7, false, false));
                cow.method_5951(player, 60.0f, 50.0f);
                world.method_8396(null, cow.method_24515(), class_3417.field_14780, class_3419.field_15254, 0.55f, 0.60f);
                return true;
            }
            if (actual == 2 && !creepers.isEmpty()) {
                class_1548 creeper = creepers.get(RANDOM.nextInt(creepers.size()));
                world.method_8396(null, creeper.method_24515(), class_3417.field_15057, class_3419.field_15251, 0.45f, 0.35f);
                creeper.method_31472();
                return true;
            }
        }
        return false;
    }

    private void tickUnstableWatcherEvents(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, int stage, boolean safeZone) {
        if (stage < 2 || safeZone || world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
            return;
        }
        if (!player.method_5805() || player.method_7325() || hasActiveStalker(playerId) || this.activeClones.containsKey(playerId)) {
            return;
        }

        int timer = this.unstableWatcherTimers.getOrDefault(playerId, 6800 + RANDOM.nextInt(6000)) - 1;
        if (timer > 0) {
            this.unstableWatcherTimers.put(playerId, timer);
            return;
        }

        // Stage 2 gives 0.20, and stage 5 and above reach the 0.38 cap.
        float chance = Math.min(0.38f, 0.08f + (stage * 0.06f));
        if (RANDOM.nextFloat() > chance) {
            this.unstableWatcherTimers.put(playerId, 4400 + RANDOM.nextInt(3600));
            return;
        }

        BeldavelStalker stalker = new BeldavelStalker();
        stalker.spawnUnstableCloseWatcher(player, world);
        if (!registerStalkerForPlayer(playerId, stalker)) {
            // A stalker that could not be registered retries in 1800-3599 ticks.
            this.unstableWatcherTimers.put(playerId, 1800 + RANDOM.nextInt(1800));
            return;
        }
        this.unstableWatcherTimers.put(playerId, 8400 + RANDOM.nextInt(5200));
        // On success the player's spawn timer is also reset to 260-479 ticks.
        this.spawnTimers.put(playerId, 260 + RANDOM.nextInt(220));
    }

    private boolean triggerMineGlimpseEvent(class_3222 player, class_3218 world, UUID playerId) {
        // Only one of stalker, clone or boss fight may be active per player. Registration can
        // still refuse the new stalker.
        if (hasActiveStalker(playerId) || this.activeClones.containsKey(playerId) || this.activeBossFights.containsKey(playerId)) {
            return false;
        }

        BeldavelStalker stalker = new BeldavelStalker();
        stalker.spawnGlimpseSilhouette(player, world);
        if (!registerStalkerForPlayer(playerId, stalker)) {
            return false;
        }
        world.method_8396(null, player.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256, 0.32f, 0.5f);
        return true;
    }
}
