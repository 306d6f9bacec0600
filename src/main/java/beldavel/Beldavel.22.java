package beldavel;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1263;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1439;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_9334;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Beldavel implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("beldavel");
    public static final Random RANDOM = new Random();

    private final Map<UUID, Integer> villageMobHitCooldown = new HashMap<>();
    private final Map<UUID, Integer> villagePlayerHitCooldown = runtimeStore.mapView(s -> s.village.playerHitCooldown, (s, v) -> s.village.playerHitCooldown = v);
    private final Map<UUID, Integer> paranoiaNightTimers = runtimeStore.mapView(s -> s.paranoia.nightTimer, (s, v) -> s.paranoia.nightTimer = v);
    private final Map<UUID, Integer> paranoiaDayTimers = runtimeStore.mapView(s -> s.paranoia.dayTimer, (s, v) -> s.paranoia.dayTimer = v);
    private final Map<UUID, Integer> paranoiaFootstepTimers = runtimeStore.mapView(s -> s.paranoia.footstepTimer, (s, v) -> s.paranoia.footstepTimer = v);
    private final Map<UUID, Integer> paranoiaCloneTimers = runtimeStore.mapView(s -> s.paranoia.cloneTimer, (s, v) -> s.paranoia.cloneTimer = v);
    private final Map<UUID, Integer> paranoiaGlitchTimers = runtimeStore.mapView(s -> s.paranoia.glitchTimer, (s, v) -> s.paranoia.glitchTimer = v);
    private final Map<UUID, FootstepSequence> paranoiaFootstepSequences = runtimeStore.mapView(s -> s.paranoia.footstepSequence, (s, v) -> s.paranoia.footstepSequence = v);
    private final Map<UUID, Integer> paranoiaTurnScores = runtimeStore.mapView(s -> s.paranoia.turnScore, (s, v) -> s.paranoia.turnScore = v);
    private final Map<UUID, Float> paranoiaLastYaw = runtimeStore.mapView(s -> s.paranoia.lastYaw, (s, v) -> s.paranoia.lastYaw = v);
    private final Map<UUID, Boolean> paranoiaStalkerSeen = runtimeStore.mapView(s -> s.paranoia.stalkerSeen, (s, v) -> s.paranoia.stalkerSeen = v);
    private final Map<UUID, Boolean> paranoiaStalkerBehind = runtimeStore.mapView(s -> s.paranoia.stalkerBehind, (s, v) -> s.paranoia.stalkerBehind = v);

    private final Map<String, Integer> phantomChestMarkers = new HashMap<>();
    private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(s -> s.encounters.activeClone, (s, v) -> s.encounters.activeClone = v);

    /**
     * Only runs for players with recorded theft sites, and only within 72 blocks of one in the
     * same dimension. Mobs are gathered from the player's box grown by 34, 8 and 34.
     */
    private void handleVillageHostility(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry) {
        if (entry.villageTheftSites.isEmpty()) {
            return;
        }
        if (!isNearRobbedVillage(entry, world, player.method_24515(), 72.0)) {
            return;
        }

        class_238 area = player.method_5829().method_1009(34.0, 8.0, 34.0);
        for (class_1308 mob : world.method_8390(class_1308.class, area, class_1309::method_5805)) {
            if (!isVillageHostileResponder(mob)) {
                continue;
            }
            if (mob instanceof class_1321 tamed && tamed.method_6171(player)) {
                continue;
            }

            // Distant responders stand still and stare; close ones give chase
            double distanceSq = mob.method_5858(player);
            if (distanceSq > 100.0) {
                freezeVillageMob(mob, player);
                continue;
            }

            awakenVillageMob(mob, player);
            // Attacks are tried only in the innermost band. How often they land is limited by the
            // two cooldowns in tryVillageMobHit, not by this loop.
            if (distanceSq <= 9.0) {
                tryVillageMobHit(mob, player);
            }
        }
    }

    private void freezeVillageMob(class_1308 mob, class_3222 player) {
        mob.method_5942().method_6340();
        mob.method_5980(null);
        mob.method_18799(class_243.field_1353);
        mob.method_5988().method_6226(player, 70.0F, 40.0F);
    }

    private void awakenVillageMob(class_1308 mob, class_3222 player) {
        mob.method_5988().method_6226(player, 85.0F, 50.0F);
        mob.method_5980(player);
        mob.method_5942().method_6335(player, 0.85);
    }

    /**
     * Both the mob's cooldown and the player's cooldown must be at zero. The player cooldown is
     * shared by every mob, so a crowd of responders still lands at most one attempt per player per
     * 12 counts.
     */
    private void tryVillageMobHit(class_1308 mob, class_3222 player) {
        UUID mobId = mob.method_5667();
        if (villageMobHitCooldown.getOrDefault(mobId, 0) > 0) {
            return;
        }

        UUID playerId = player.method_5667();
        if (villagePlayerHitCooldown.getOrDefault(playerId, 0) > 0) {
            return;
        }

        // Scale the mob's own attack damage down and clamp it to a small range
        double baseDamage = 1.0;
        if (mob.method_6127().method_45331(class_5134.field_23721)) {
            // The mob's attribute value is scaled by 0.35 and clamped to 1.0..2.5. For example, 5
            // gives 1.75, 2 gives 0.7 and is raised to 1.0, and 10 gives 3.5 and is capped at 2.5.
            // Without the attribute the hit is 1.0.
            baseDamage = Math.min(2.5, Math.max(1.0, mob.method_45325(class_5134.field_23721) * 0.35));
        }
        float damage = (float) baseDamage;
        if (player.method_5643(mob.method_48923().method_48812(mob), damage)) {
            player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15115, class_3419.field_15251, 0.8F, 0.9F);
        }

        // Both cooldowns are set even when method_5643 returned false, so a hit that did not land
        // still uses up the attempt.
        villageMobHitCooldown.put(mobId, 40);
        villagePlayerHitCooldown.put(playerId, 12);
    }

    private void tickVillageMobCooldowns() {
        tickCooldownMap(villageMobHitCooldown);
        tickCooldownMap(villagePlayerHitCooldown);
    }

    private boolean isNearRobbedVillage(BeldavelProgressData.Entry entry, class_3218 world, class_2338 pos, double radius) {
        return findRobbedVillageSite(entry, world, pos, radius).isPresent();
    }

    private Optional<BeldavelProgressData.VillageTheftSite> findRobbedVillageSite(BeldavelProgressData.Entry entry, class_3218 world, class_2338 pos, double radius) {
        // Any null or empty input yields empty rather than throwing.
        if (entry == null || world == null || pos == null || entry.villageTheftSites == null || entry.villageTheftSites.isEmpty()) {
            return Optional.empty();
        }
        // Sites store their dimension as the string form of this id, so the match is by string
        // equality.
        String dimensionId = world.method_27983().method_29177().toString();
        // Compared squared to avoid a square root; a radius of 72 gives 5184.
        double radiusSq = radius * radius;
        // Returns the first site in list order that is in range, not the nearest one.
        for (BeldavelProgressData.VillageTheftSite site : entry.villageTheftSites) {
            if (site == null || site.dimension() == null || site.center() == null) {
                continue;
            }
            if (!dimensionId.equals(site.dimension())) {
                continue;
            }
            if (site.center().method_10262(pos) <= radiusSq) {
                return Optional.of(site);
            }
        }
        return Optional.empty();
    }

    /**
     * The cheap entity checks run first. The block scan below only runs when both come back empty.
     */
    boolean isVillageArea(class_3218 world, class_2338 center) {
        class_238 area = new class_238(center).method_1009(40.0, 12.0, 40.0);
        if (!world.method_18467(class_1646.class, area).isEmpty()) {
            return true;
        }
        if (!world.method_18467(class_1439.class, area).isEmpty()) {
            return true;
        }

        // Sparse block scan for a bell together with several beds
        int beds = 0;
        boolean bell = false;
        // The grid steps by 4 horizontally and 2 vertically: 13 * 13 * 7 = 1183 samples. Blocks
        // between sample points are never seen.
        for (int x = -24; x <= 24; x += 4) {
            for (int z = -24; z <= 24; z += 4) {
                for (int y = -6; y <= 6; y += 2) {
                    class_2680 state = world.method_8320(center.method_10069(x, y, z));
                    if (state.method_27852(class_2246.field_16332)) {
                        bell = true;
                    }
                    if (state.method_26204() instanceof class_2244) {
                        beds++;
                        // The early exit needs a bell already seen. Beds counted before the bell
                        // still count toward the final check, which accepts two.
                        if (bell && beds >= 3) {
                            return true;
                        }
                    }
                }
            }
        }
        return bell && beds >= 2;
    }

    /**
     * Sums item counts over every slot rather than counting stacks, so three stacks of 64 give
     * 192.
     */
    private int countInventoryItems(class_3222 player) {
        int total = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            total += player.method_31548().method_5438(i).method_7947();
        }
        return total;
    }

    /**
     * The first call for a player only records the yaw. After that, each sharp turn adds 8, capped
     * at 100, and every other call takes 1 away, down to 0.
     */
    private void updateParanoiaTurnScore(class_3222 player, UUID playerId) {
        float currentYaw = player.method_36454();
        Float lastYaw = paranoiaLastYaw.get(playerId);
        if (lastYaw == null) {
            paranoiaLastYaw.put(playerId, currentYaw);
            paranoiaTurnScores.putIfAbsent(playerId, 0);
            return;
        }

        float delta = Math.abs(currentYaw - lastYaw);
        // Folds the difference onto the short way round. For example, 170 to -170 gives 340, which
        // folds to 20 and is not a sharp turn.
        if (delta > 180.0F) {
            delta = 360.0F - delta;
        }
        int score = paranoiaTurnScores.getOrDefault(playerId, 0);
        if (delta > 28.0F) {
            score = Math.min(100, score + 8);
        } else {
            score = Math.max(0, score - 1);
        }
        paranoiaLastYaw.put(playerId, currentYaw);
        paranoiaTurnScores.put(playerId, score);
    }

    private void updatePassiveParanoia(class_3222 player, class_3218 world, UUID playerId,
                                       BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        long time = world.method_8510();
        long dayTime = world.method_8532() % 24000L;
        // Night is dayTime 13000 through 23000 inclusive, after reducing modulo 24000.
        boolean isNight = dayTime >= 13000L && dayTime <= 23000L;

        // Being alone at night slowly raises paranoia
        if (isNight && isPlayerAloneAtNight(player, world)) {
            // After 400 consecutive lonely night calls, paranoia rises by 1. Company or daylight
            // resets the count to a full 400, so partial progress is not kept.
            int nightTimer = paranoiaNightTimers.getOrDefault(playerId, 400) - 1;
            if (nightTimer <= 0) {
                applyParanoiaDelta(progress, entry, 1, time, false);
                nightTimer = 400;
            }
            paranoiaNightTimers.put(playerId, nightTimer);
        } else {
            paranoiaNightTimers.put(playerId, 400);
        }

        // Daylight slowly lowers it
        if (!isNight) {
            // After 600 daylight calls, paranoia drops by 2. Any night call resets this to 600.
            int dayTimer = paranoiaDayTimers.getOrDefault(playerId, 600) - 1;
            if (dayTimer <= 0) {
                applyParanoiaDelta(progress, entry, -2, time, false);
                dayTimer = 600;
            }
            paranoiaDayTimers.put(playerId, dayTimer);
        } else {
            paranoiaDayTimers.put(playerId, 600);
        }
    }

    private boolean isPlayerAloneAtNight(class_3222 player, class_3218 world) {
        for (class_3222 other : world.method_18456()) {
            if (other.method_5667().equals(player.method_5667())) {
                continue;
            }
            // 4096.0 is 64 * 64, so any other player in this world within that squared distance
            // means the player is not alone.
            if (other.method_5858(player) < 4096.0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The tiers are at 20, 40 and 80. Leaving a tier removes its timer, so re-entering starts a
     * fresh random countdown.
     */
    private void handleParanoiaThresholdEvents(class_3222 player, class_3218 world, UUID playerId,
                                               BeldavelProgressData.Entry entry, int stage) {
        int paranoia = entry.paranoiaLevel;

        if (paranoia >= 20 && !hasActiveStalker(playerId)) {
            // Starts between 800 and 2400. While a stalker is active, the timer and any footstep
            // sequence already under way are dropped.
            int stepTimer = paranoiaFootstepTimers.getOrDefault(
                    playerId,
                    800 + RANDOM.nextInt(1601)
            ) - 1;
            if (stepTimer <= 0) {
                startParanoiaFootstepSequence(player, playerId);
                stepTimer = 800 + RANDOM.nextInt(1601);
            }
            paranoiaFootstepTimers.put(playerId, stepTimer);
        } else {
            paranoiaFootstepTimers.remove(playerId);
            paranoiaFootstepSequences.remove(playerId);
        }

        if (paranoia >= 40 && !hasActiveStalker(playerId) && !activeClones.containsKey(playerId) && !isDirectorQuiet(playerId)) {
            // When the timer expires, the clone gets a 15% roll. A failed roll or failed spawn
            // still resets the timer to 2400. Stress added is 5 + (stage - 1), so stage 3 adds 7.
            int cloneTimer = paranoiaCloneTimers.getOrDefault(playerId, 2400) - 1;
            if (cloneTimer <= 0) {
                if (RANDOM.nextFloat() < 0.15F && trySpawnParanoiaClone(player, world, playerId)) {
                    addStress(playerId, 5 + Math.max(0, stage - 1));
                    markDirectorStrike(playerId, stage, false);
                }
                cloneTimer = 2400;
            }
            paranoiaCloneTimers.put(playerId, cloneTimer);
        } else {
            paranoiaCloneTimers.remove(playerId);
        }

        if (paranoia >= 80) {
            // The glitch interval is 2400 to 4800.
            int glitchTimer = paranoiaGlitchTimers.getOrDefault(
                    playerId,
                    2400 + RANDOM.nextInt(2401)
            ) - 1;
            if (glitchTimer <= 0) {
                triggerMinorUiGlitch(player, world, playerId, stage);
                glitchTimer = 2400 + RANDOM.nextInt(2401);
            }
            paranoiaGlitchTimers.put(playerId, glitchTimer);
        } else {
            paranoiaGlitchTimers.remove(playerId);
        }
    }

    private void trackParanoiaFromStalker(class_3222 player, class_3218 world, UUID playerId,
                                          BeldavelProgressData progress, BeldavelProgressData.Entry entry,
                                          BeldavelStalker stalker) {
        if (stalker == null || !stalker.isActive()) {
            return;
        }

        class_243 stalkerPos = stalker.getPosition();
        if (stalkerPos == null) {
            return;
        }
        // 625.0 is 25 * 25. Each flag below fires once per player: +8 on the first sighting and
        // +12 the first time it is behind. Nothing here clears them.
        if (player.method_19538().method_1025(stalkerPos) > 625.0) {
            return;
        }

        long tick = world.method_8510();
        if (!paranoiaStalkerSeen.getOrDefault(playerId, false)) {
            applyParanoiaDelta(progress, entry, 8, tick, true);
            paranoiaStalkerSeen.put(playerId, true);
        }

        if (!paranoiaStalkerBehind.getOrDefault(playerId, false) && isStalkerBehindPlayer(player, stalkerPos)) {
            applyParanoiaDelta(progress, entry, 12, tick, true);
            paranoiaStalkerBehind.put(playerId, true);
        }
    }

    private boolean isStalkerBehindPlayer(class_3222 player, class_243 stalkerPos) {
        class_243 look = player.method_5720().method_1029();
        class_243 toStalker = stalkerPos.method_1020(player.method_33571()).method_1029();
        // A dot product of the two unit vectors below -0.5 means more than 120 degrees away from
        // where the player is looking.
        return look.method_1026(toStalker) < -0.5;
    }

    void playParanoiaFootstep(class_3222 player, class_3218 world) {
        class_243 look = player.method_5720().method_1029();
        double distance = 2.0 + RANDOM.nextDouble() * 3.0;
        // The sound is placed 2 to 5 blocks back along the look vector. Only x and z come from
        // that point; height comes from method_23318.
        class_243 fromBehind = player.method_19538().method_1020(look.method_1021(distance));
        class_2338 soundPos = class_2338.method_49637(fromBehind.field_1352, player.method_23318(), fromBehind.field_1350);
        world.method_8396(null, soundPos, BeldavelSounds.AMBIENT, class_3419.field_15256, 0.13F, 0.58F + RANDOM.nextFloat() * 0.15F);
    }

    /**
     * Only one sequence per player: 1 to 3 steps, the first after 1 to 5 ticks, starting from the
     * current yaw.
     */
    void startParanoiaFootstepSequence(class_3222 player, UUID playerId) {
        if (paranoiaFootstepSequences.containsKey(playerId)) {
            return;
        }
        int steps = 1 + RANDOM.nextInt(3);
        int firstDelay = 1 + RANDOM.nextInt(5);
        paranoiaFootstepSequences.put(playerId, new FootstepSequence(steps, firstDelay, player.method_36454()));
    }

    private void tickParanoiaFootstepSequence(class_3222 player, class_3218 world, UUID playerId) {
        FootstepSequence sequence = paranoiaFootstepSequences.get(playerId);
        if (sequence == null) {
            return;
        }

        // Turning around sharply cancels the remaining footsteps
        float yaw = player.method_36454();
        // Compared against the yaw stored on the previous call, so a slow turn of under 32 degrees
        // per call never cancels.
        if (Math.abs(wrapDegrees(yaw - sequence.lastYaw())) > 32.0F) {
            paranoiaFootstepSequences.remove(playerId);
            return;
        }
        sequence.setLastYaw(yaw);

        sequence.decrementDelay();
        if (sequence.delayTicks() > 0) {
            return;
        }

        playParanoiaFootstep(player, world);
        sequence.decrementSteps();
        if (sequence.stepsLeft() <= 0) {
            paranoiaFootstepSequences.remove(playerId);
            return;
        }

        // Delays between later steps are 3 to 8.
        sequence.setDelayTicks(3 + RANDOM.nextInt(6));
    }

    void triggerMinorUiGlitch(class_3222 player, class_3218 world, UUID playerId, int stage) {
        // Hides for 20 to 27 ticks. The 45% effect lasts 18 + stage * 4, so stage 2 gives 26.
        int hideTicks = 20 + RANDOM.nextInt(8);
        BeldavelNetworking.sendGlitch(player, 0, hideTicks);

        if (RANDOM.nextFloat() < 0.45F) {
            player.method_6092(new class_1293(class_1294.field_5916, 18 + stage * 4, 0, false, false));
        }

        world.method_8396(null, player.method_24515(), class_3417.field_18311.comp_349(), class_3419.field_15256, 0.55F, 0.5F);
        addStress(playerId, 1 + Math.max(0, stage - 1));
    }

    // Normalizes an angle into the range [-180, 180)
    private float wrapDegrees(float value) {
        // For example, 190 gives -170, -190 gives 170, and 540 gives -180.
        float out = value % 360.0F;
        if (out >= 180.0F) {
            out -= 360.0F;
        }
        if (out < -180.0F) {
            out += 360.0F;
        }
        return out;
    }

    boolean trySpawnParanoiaClone(class_3222 player, class_3218 world, UUID playerId) {
        // A hidden position is required for every mode, though only the echo mode uses it.
        class_2338 spawnPos = findOutsideFovPosition(player, world, 8.0, 16.0, 24, 0.25);
        if (spawnPos == null) {
            return false;
        }

        // Worse reputation makes the aggressive clone modes more likely
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        int rep = getBadReputation(entry);
        BeldavelPlayerClone clone = new BeldavelPlayerClone();
        // A player at 75 or more who misses the 50% roll still gets the 35% impostor roll.
        if (rep >= 75 && RANDOM.nextFloat() < 0.5F) {
            clone.spawnWithMode(player, world, BeldavelPlayerClone.CloneMode.ASSAULT);
        } else if (rep >= 50 && RANDOM.nextFloat() < 0.35F) {
            clone.spawnWithMode(player, world, BeldavelPlayerClone.CloneMode.IMPOSTOR_CHAT);
        } else {
            int lifeTicks = 60 + RANDOM.nextInt(61);
            clone.spawnParanoiaEcho(player, world, spawnPos, lifeTicks);
        }
        // Registering the clone here blocks further paranoia clones for this player while the
        // entry remains.
        activeClones.put(playerId, clone);

        LOGGER.info("Paranoia clone spawned for {}", player.method_5477().getString());
        return true;
    }

    /**
     * Tries random points on the ring from minDistance to maxDistance around the player. Returns
     * the floor block position, or null once all attempts fail.
     */
    private class_2338 findOutsideFovPosition(class_3222 player, class_3218 world, double minDistance,
                                              double maxDistance, int attempts, double thresholdDot) {
        class_243 base = player.method_19538();
        int startY = (int) player.method_23318();

        for (int i = 0; i < attempts; i++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            // Keeps at least one block of spread even when min is not below max.
            double dist = minDistance + RANDOM.nextDouble() * Math.max(1.0, maxDistance - minDistance);
            int x = (int) Math.floor(base.field_1352 - Math.sin(angle) * dist);
            int z = (int) Math.floor(base.field_1350 + Math.cos(angle) * dist);

            class_2338 surface = findSafeSurface(world, x, startY, z);
            if (surface == null) {
                continue;
            }

            // Test roughly at eye height of a standing figure
            class_243 candidate = new class_243(surface.method_10263() + 0.5, surface.method_10264() + 1.6, surface.method_10260() + 0.5);
            if (FovUtils.isOutsideFov(player, candidate, thresholdDot)) {
                return surface;
            }
        }

        return null;
    }

    // Scans downward for a solid, non-liquid floor with two air blocks above it
    private class_2338 findSafeSurface(class_3218 world, int x, int startY, int z) {
        // Scans from 20 above down to 29 below the start height, top first, so the highest fitting
        // spot wins.
        for (int y = startY + 20; y > startY - 30; y--) {
            class_2338 below = new class_2338(x, y - 1, z);
            class_2338 feet = new class_2338(x, y, z);
            class_2338 head = new class_2338(x, y + 1, z);
            class_2680 belowState = world.method_8320(below);
            class_2680 feetState = world.method_8320(feet);
            class_2680 headState = world.method_8320(head);
            if (!belowState.method_26215() && belowState.method_51366() && !belowState.method_51176()
                    && feetState.method_26215() && headState.method_26215()) {
                return feet;
            }
        }
        return null;
    }

    private void markPhantomChest(class_3218 world, class_2338 chestPos) {
        // The marker is consumed when the chest is opened, so each mark triggers at most once.
        phantomChestMarkers.put(phantomChestKey(world, chestPos), 14400);
    }

    void handlePhantomChestOpen(class_3222 player, class_3218 world, class_2338 chestPos) {
        String key = phantomChestKey(world, chestPos);
        Integer marker = phantomChestMarkers.remove(key);
        if (marker == null) {
            return;
        }

        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        applyParanoiaDelta(progress, entry, 5, world.method_8510(), true);
        tryTriggerEventSignFromChest(player, world, progress, entry);
    }

    /**
     * An overworld site id takes precedence, and the template id is only read when there is none.
     */
    void handleMemoryStructureOpen(class_3222 player, class_3218 world, class_2338 containerPos, class_1263 container) {
        String storySiteId = readOverworldMemorySiteId(container);
        if (storySiteId != null) {
            BeldavelProgressData progress = BeldavelProgressData.get(world);
            BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
            registerOverworldMemoryDiscovery(player, world, progress, entry, storySiteId, containerPos);
            return;
        }

        String templateId = readMemoryTemplateId(container);
        if (templateId == null) {
            return;
        }

        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
        registerMemoryDiscovery(player, world, progress, entry, templateId, containerPos);
    }

    private String readMemoryTemplateId(class_1263 container) {
        // The first slot holding a valid book wins.
        for (int i = 0; i < container.method_5439(); i++) {
            class_1799 stack = container.method_5438(i);
            String id = readMemoryTemplateIdFromBook(stack);
            if (id != null) {
                return id;
            }
        }
        return null;
    }

    private String readOverworldMemorySiteId(class_1263 container) {
        for (int i = 0; i < container.method_5439(); i++) {
            class_1799 stack = container.method_5438(i);
            String id = readOverworldMemorySiteIdFromBook(stack);
            if (id != null) {
                return id;
            }
        }
        return null;
    }

    // A book whose custom name is "memory <template>" marks a memory structure
    private String readMemoryTemplateIdFromBook(class_1799 stack) {
        if (stack == null || stack.method_7960()
                || !(stack.method_31574(class_1802.field_8674) || stack.method_31574(class_1802.field_8360))) {
            return null;
        }

        class_2561 name = stack.method_57824(class_9334.field_49631);
        if (name == null) {
            return null;
        }
        String raw = name.getString().trim().toLowerCase();
        if (!raw.startsWith("memory")) {
            return null;
        }
        // Trimmed and lowercased first, and the space after the prefix is optional. For example, "
        // Memory Cabin " and "memorycabin" both give "cabin". Ids that memoryBitForTemplate
        // rejects with a negative value yield null.
        String id = raw.replaceFirst("^memory\\s*", "").trim();
        return memoryBitForTemplate(id) >= 0 ? id : null;
    }
}
