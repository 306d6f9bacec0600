package beldavel;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2770;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class Beldavel implements ModInitializer {
	public static final Random RANDOM = new Random();

	/**
	 * Each map here is a view over one per-player field, so get, put and remove all go through
	 * that field's getter and setter lambdas.
	 */
	private final Map<UUID, BeldavelStalker> activeStalkers = runtimeStore.mapView(s -> s.core.activeStalker, (s, v) -> s.core.activeStalker = v);

	private final Map<UUID, Integer> ghostMinerTimers = runtimeStore.mapView(s -> s.ambient.ghostMinerTimer, (s, v) -> s.ambient.ghostMinerTimer = v);
	private final Map<UUID, Integer> fakeHunterCooldowns = runtimeStore.mapView(s -> s.ambient.fakeHunterCooldown, (s, v) -> s.ambient.fakeHunterCooldown = v);
	private final Map<UUID, Integer> homeTamperTimers = runtimeStore.mapView(s -> s.home.tamperTimer, (s, v) -> s.home.tamperTimer = v);
	private final Map<UUID, Integer> homeTrailTimers = runtimeStore.mapView(s -> s.home.trailTimer, (s, v) -> s.home.trailTimer = v);
	private final Map<UUID, Integer> homeNightWatcherTimers = runtimeStore.mapView(s -> s.home.nightWatcherTimer, (s, v) -> s.home.nightWatcherTimer = v);
	private final Map<UUID, Integer> ambientUiGlitchTimers = runtimeStore.mapView(s -> s.ambient.uiGlitchTimer, (s, v) -> s.ambient.uiGlitchTimer = v);
	private final Map<UUID, Integer> silenceEventTimers = runtimeStore.mapView(s -> s.ambient.silenceEventTimer, (s, v) -> s.ambient.silenceEventTimer = v);
	private final Map<UUID, Integer> silenceActiveTicks = runtimeStore.mapView(s -> s.ambient.silenceActiveTicks, (s, v) -> s.ambient.silenceActiveTicks = v);
	private final Map<UUID, Integer> compassDistortionTicks = runtimeStore.mapView(s -> s.ambient.compassDistortionTicks, (s, v) -> s.ambient.compassDistortionTicks = v);
	private final Map<UUID, Integer> compassDistortionCooldowns = runtimeStore.mapView(s -> s.ambient.compassDistortionCooldown, (s, v) -> s.ambient.compassDistortionCooldown = v);

	private final Map<UUID, VoidFinaleScene> activeVoidFinales = runtimeStore.mapView(s -> s.voidState.activeFinale, (s, v) -> s.voidState.activeFinale = v);
	private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(s -> s.encounters.activeClone, (s, v) -> s.encounters.activeClone = v);
	private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(s -> s.encounters.activeBossFight, (s, v) -> s.encounters.activeBossFight = v);

	private final Map<UUID, Integer> forcedDropCooldowns = runtimeStore.mapView(s -> s.ambient.forcedDropCooldown, (s, v) -> s.ambient.forcedDropCooldown = v);
	private final Map<UUID, Integer> earlyMinePressureTimers = runtimeStore.mapView(s -> s.ambient.earlyMinePressureTimer, (s, v) -> s.ambient.earlyMinePressureTimer = v);
	private final Map<UUID, Integer> zombieMirageCooldowns = runtimeStore.mapView(s -> s.ambient.zombieMirageCooldown, (s, v) -> s.ambient.zombieMirageCooldown = v);
	private final Map<UUID, SwapScene> activeSwapScenes = runtimeStore.mapView(s -> s.encounters.swapScene, (s, v) -> s.encounters.swapScene = v);
	private final Map<UUID, UUID> activeZombieMirageEntities = runtimeStore.mapView(s -> s.encounters.zombieMirageEntity, (s, v) -> s.encounters.zombieMirageEntity = v);
	private final Map<UUID, Integer> activeZombieMirageTicks = runtimeStore.mapView(s -> s.encounters.zombieMirageTicks, (s, v) -> s.encounters.zombieMirageTicks = v);

	private void tickGhostMiner(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry,
								int stage, int stress, boolean safeZone) {
		if (player == null || world == null || world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
			return;
		}
		if (!player.method_5805() || player.method_7325()) {
			return;
		}

		int days = getTrackedDays(world, playerId);
		if (days < 7 || !isNightForBossScene(world)) {
			return;
		}

		// Because this return happens before the countdown, the timer does not advance at all
		// during the conditions listed here.
		if (safeZone || hasActiveStalker(playerId) || activeClones.containsKey(playerId) || activeBossFights.containsKey(playerId)) {
			// keep timer paused while another higher-priority scene is active
			return;
		}

		// A higher day count, stage and stress shorten the interval, with 1900 as the floor. For
		// example, days=10, stage=2, stress=40 gives 4200-70-70-40 = 4020.
		int base = Math.max(1900, 4200 - days * 7 - stage * 35 - stress);
		// On the first call the timer is seeded at base plus up to base/2 random. Every later call
		// counts it down by one.
		int timer = ghostMinerTimers.getOrDefault(playerId, base + RANDOM.nextInt(Math.max(80, base / 2))) - 1;
		if (timer > 0) {
			ghostMinerTimers.put(playerId, timer);
			return;
		}

		// Capped at 0.58. For example, stage=2, stress=55 gives 0.16+0.16+20*0.002 = 0.36.
		float chance = Math.min(0.58f, 0.16f + stage * 0.08f + Math.max(0, stress - 35) * 0.002f);
		if (RANDOM.nextFloat() > chance) {
			// A failed roll reschedules with a floor of 1400 instead of retrying on the next call.
			ghostMinerTimers.put(playerId, Math.max(1400, base / 2) + RANDOM.nextInt(Math.max(80, base / 2)));
			return;
		}

		boolean spawned = spawnGhostMinerTunnel(player, world, entry, false);
		// A failed spawn retries sooner (about base/3) than a successful one (about base/2).
		int next = spawned
			? Math.max(1600, base / 2) + RANDOM.nextInt(Math.max(100, base / 2))
			: Math.max(1000, base / 3) + RANDOM.nextInt(Math.max(80, base / 3));
		ghostMinerTimers.put(playerId, next);
	}

	private void tickAmbientPresenceEvents(class_3222 player, class_3218 world, UUID playerId,
										   BeldavelProgressData.Entry entry, int stage, boolean safeZone, int stress) {
		if (player == null || world == null || world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
			return;
		}
		if (!player.method_5805() || player.method_7325() || activeBossFights.containsKey(playerId)) {
			return;
		}

		class_2338 homeAnchor = resolveHomeAnchor(player, world, playerId, entry);
		// nearHome stays false whenever there is no anchor, so every home branch below is skipped.
		boolean nearHome = homeAnchor != null && player.method_24515().method_19771(homeAnchor, 96.0);

		if (stage >= 1 && homeAnchor != null && nearHome && !hasActiveStalker(playerId)) {
			boolean singleplayerSolo = player.field_13995 != null
				&& !player.field_13995.method_3816()
				&& player.field_13995.method_3760().method_14574() <= 1;

			int tamper = homeTamperTimers.getOrDefault(playerId, boostNormalEventTimer(8400 + RANDOM.nextInt(5200))) - 1;
			if (tamper <= 0) {
				triggerHomeMicroChange(world, homeAnchor);
				tamper = boostNormalEventTimer(8000 + RANDOM.nextInt(6400));
			}
			homeTamperTimers.put(playerId, tamper);

			int trail = homeTrailTimers.getOrDefault(playerId, boostNormalEventTimer(11200 + RANDOM.nextInt(6000))) - 1;
			if (trail <= 0) {
				// When solo, the doorstep trail is tried 72% of the time, and the plain home trail
				// is the fallback if it fails.
				if (singleplayerSolo && RANDOM.nextFloat() < 0.72f) {
					if (!spawnDoorstepPresenceTrail(world, homeAnchor)) {
						spawnHomeTrail(world, homeAnchor);
					}
				} else {
					spawnHomeTrail(world, homeAnchor);
				}
				trail = boostNormalEventTimer(10400 + RANDOM.nextInt(7200));
			}
			homeTrailTimers.put(playerId, trail);
		}

		if (stage >= 1 && homeAnchor != null && nearHome && isNightForBossScene(world) && !hasActiveStalker(playerId) && !activeClones.containsKey(playerId)) {
			int watcherTimer = homeNightWatcherTimers.getOrDefault(playerId, boostNormalEventTimer(9200 + RANDOM.nextInt(7200))) - 1;
			if (watcherTimer <= 0) {
				// stage is at least 1 here, so default covers stage 4 and above.
				float watcherBaseChance = switch (stage) {
					case 1 -> 0.30f;
					case 2 -> 0.42f;
					case 3 -> 0.56f;
					default -> 0.68f;
				};

				float nearHomeWatcherChance = watcherBaseChance;
				nearHomeWatcherChance = boostNormalEventChance(nearHomeWatcherChance);

				if (RANDOM.nextFloat() < nearHomeWatcherChance) {
					if (spawnNightWatcherNearHome(player, world, playerId, entry, stage, false)) {
						watcherTimer = boostNormalEventTimer(10400 + RANDOM.nextInt(8400));
					} else {
						// A failed spawn and a failed roll both give the short 3000..5599 retry
						// instead of the long 10400..18799 interval.
						watcherTimer = boostNormalEventTimer(3000 + RANDOM.nextInt(2600));
					}
				} else {
					watcherTimer = boostNormalEventTimer(3000 + RANDOM.nextInt(2600));
				}
			}
			homeNightWatcherTimers.put(playerId, watcherTimer);
		}

		if (stage >= 2 && !hasActiveStalker(playerId) && !activeClones.containsKey(playerId)) {
			// Inside a safe zone this cooldown is neither decremented nor written, so it stays
			// frozen.
			if (!safeZone) {
				int fakeCd = fakeHunterCooldowns.getOrDefault(playerId, boostNormalEventTimer(4200 + RANDOM.nextInt(2800))) - 1;
				if (fakeCd <= 0) {
					float chance = Math.min(0.45f, 0.08f + stage * 0.05f + Math.max(0, stress - 35) * 0.0022f);
					chance = boostNormalEventChance(chance);
					// The spawn is only attempted once the roll passes, and a failed spawn gets
					// the short cooldown.
					if (RANDOM.nextFloat() < chance && spawnFakeHunter(player, world, playerId, entry, stage)) {
						fakeCd = boostNormalEventTimer(6000 + RANDOM.nextInt(4400));
					} else {
						fakeCd = boostNormalEventTimer(2200 + RANDOM.nextInt(2200));
					}
				}
				fakeHunterCooldowns.put(playerId, fakeCd);
			}
		}

		if (stage >= 2) {
			int glitchTimer = ambientUiGlitchTimers.getOrDefault(playerId, boostNormalEventTimer(4000 + RANDOM.nextInt(4400))) - 1;
			if (glitchTimer <= 0) {
				if (RANDOM.nextFloat() < boostNormalEventChance(0.35f)) {
					triggerMinorUiGlitch(player, world, playerId, stage);
				}
				// The timer resets whether or not the glitch fired.
				glitchTimer = boostNormalEventTimer(4400 + RANDOM.nextInt(5200));
			}
			ambientUiGlitchTimers.put(playerId, glitchTimer);
		}
	}

	private void tickSilenceEvent(class_3222 player, class_3218 world, UUID playerId,
								  BeldavelProgressData.Entry entry, int stage, int stress, boolean safeZone) {
		if (player == null || world == null || playerId == null || entry == null) {
			return;
		}
		// Leaving the overworld drops both the timer and any running silence.
		if (world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
			silenceEventTimers.remove(playerId);
			silenceActiveTicks.remove(playerId);
			return;
		}
		// This returns without clearing anything, so both values are held while these scenes run.
		if (!player.method_5805() || player.method_7325() || activeBossFights.containsKey(playerId) || activeSwapScenes.containsKey(playerId)) {
			return;
		}

		// A running silence is handled before the stage, safe-zone and stalker checks, so it
		// continues through them.
		int active = silenceActiveTicks.getOrDefault(playerId, 0);
		if (active > 0) {
			active--;
			silenceActiveTicks.put(playerId, active);
			// The stop is re-sent every 10th tick so that sounds started after the first stop are
			// cut as well.
			if (player.field_6012 % 10 == 0) {
				sendStopAllSounds(player);
			}
			if (player.field_6012 % 24 == 0) {
				world.method_8396(null, player.method_24515(), class_3417.field_14621, class_3419.field_15256, 0.12f, 0.55f);
			}
			if (player.field_6012 % 40 == 0) {
				world.method_8396(null, player.method_24515(), class_3417.field_14726, class_3419.field_15256, 0.12f, 0.62f);
			}
			// When the silence ends, the next one is scheduled 5200..9999 ticks out, scaled by
			// reputation.
			if (active <= 0) {
				silenceEventTimers.put(playerId, applyReputationTimer(entry, 5200 + RANDOM.nextInt(4800)));
			}
			return;
		}

		if (stage < 1 || safeZone || hasActiveStalker(playerId)) {
			return;
		}

		int timer = silenceEventTimers.getOrDefault(playerId, applyReputationTimer(entry, 6000 + RANDOM.nextInt(4400))) - 1;
		if (timer > 0) {
			silenceEventTimers.put(playerId, timer);
			return;
		}

		float chance = Math.min(0.42f, (0.10f + stage * 0.05f + Math.max(0, stress - 28) * 0.0014f) * getReputationChanceMultiplier(entry));
		chance = boostNormalEventChance(chance);
		if (RANDOM.nextFloat() > chance) {
			silenceEventTimers.put(playerId, applyReputationTimer(entry, 2400 + RANDOM.nextInt(2400)));
			return;
		}

		// 400..800 ticks, which is 20 to 40 seconds at 20 ticks per second.
		int duration = 20 * (20 + RANDOM.nextInt(21));
		silenceActiveTicks.put(playerId, duration);
		sendStopAllSounds(player);
		addStress(playerId, 4 + Math.max(0, stage - 1));
		silenceEventTimers.put(playerId, applyReputationTimer(entry, 6400 + RANDOM.nextInt(5200)));
	}

	private void sendStopAllSounds(class_3222 player) {
		if (player == null || player.field_13987 == null) {
			return;
		}
		player.field_13987.method_14364(new class_2770(null, null));
	}

	private void tickCompassDistortion(class_3222 player, class_3218 world, UUID playerId, int stage) {
		if (player == null || world == null || playerId == null) {
			return;
		}
		// Both entries are dropped when outside the overworld or below stage 1, which resets the
		// cooldown too.
		if (world.method_27983() != class_1937.field_25179 || isVoidDimension(world) || stage < 1) {
			compassDistortionTicks.remove(playerId);
			compassDistortionCooldowns.remove(playerId);
			return;
		}

		class_1799 main = player.method_6047();
		class_1799 off = player.method_6079();
		boolean holdingCompass = main.method_31574(class_1802.field_8251) || off.method_31574(class_1802.field_8251);
		// Only the ticks are cleared here. The cooldown is kept but stops counting down while no
		// compass is held.
		if (!holdingCompass) {
			compassDistortionTicks.remove(playerId);
			return;
		}

		int cooldown = compassDistortionCooldowns.getOrDefault(playerId, 0);
		if (cooldown > 0) {
			compassDistortionCooldowns.put(playerId, cooldown - 1);
		}

		int ticks = compassDistortionTicks.getOrDefault(playerId, 0);
		BeldavelStalker stalker = activeStalkers.get(playerId);
		boolean watcherNearby = false;
		if (stalker != null && stalker.isActive() && !stalker.isHunterType() && !stalker.isScreamerType()) {
			class_243 pos = stalker.getPosition();
			watcherNearby = pos != null && pos.method_1022(player.method_19538()) <= 32.0;
		}

		// A new distortion needs a non-hunter, non-screamer stalker within 32.0 and no cooldown
		// left.
		if (ticks <= 0) {
			if (!watcherNearby || cooldown > 0) {
				return;
			}
			float chance = stage >= 3 ? 0.12f : 0.07f;
			if (RANDOM.nextFloat() >= chance) {
				return;
			}
			// The distortion lasts 60..129 ticks. The 400..719 cooldown starts at the same moment,
			// so it runs down alongside the distortion.
			ticks = 60 + RANDOM.nextInt(70);
			compassDistortionTicks.put(playerId, ticks);
			compassDistortionCooldowns.put(playerId, 400 + RANDOM.nextInt(320));
		}

		ticks--;
		compassDistortionTicks.put(playerId, ticks);
		if (player.field_6012 % 6 == 0) {
			// The yaw jitter spans ±(5 + 2*stage) degrees. At stage 3 that is ±11.
			float yaw = player.method_36454() + (RANDOM.nextFloat() - 0.5f) * (10.0f + stage * 4.0f);
			player.method_36456(yaw);
			player.field_5982 = yaw;
			player.method_5847(yaw);
			world.method_8396(null, player.method_24515(), class_3417.field_26980, class_3419.field_15256, 0.16f, 0.70f + RANDOM.nextFloat() * 0.15f);
		}

		if (ticks <= 0) {
			compassDistortionTicks.remove(playerId);
		}
	}

	private void tickForcedItemDrop(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress,
									BeldavelProgressData.Entry entry, int stage, int stress, boolean safeZone) {
		if (stage < 2 || stress < 45 || safeZone || world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
			return;
		}
		if (activeBossFights.containsKey(playerId) || activeSwapScenes.containsKey(playerId)) {
			return;
		}

		// Floor of 160. For example, stage=2, stress=60 gives 520-36-30 = 454 before reputation
		// scaling.
		int baseCheck = Math.max(160, applyReputationTimer(entry, 520 - stage * 18 - Math.max(0, stress - 45) * 2));
		int timer = forcedDropCooldowns.getOrDefault(playerId, baseCheck + RANDOM.nextInt(Math.max(20, baseCheck / 2))) - 1;
		if (timer > 0) {
			forcedDropCooldowns.put(playerId, timer);
			return;
		}

		// For example, stage=2, stress=60 gives 0.05+0.04+0.03 = 0.12 times the reputation
		// multiplier.
		float chance = (0.05f + stage * 0.02f + Math.max(0, stress - 45) * 0.002f) * getReputationChanceMultiplier(entry);
		chance = Math.min(0.18f, chance);
		// The boost is applied after the 0.18 cap, so the final chance can exceed 0.18.
		chance = boostNormalEventChance(chance);
		if (RANDOM.nextFloat() > chance) {
			forcedDropCooldowns.put(playerId, Math.max(120, baseCheck / 2) + RANDOM.nextInt(Math.max(20, baseCheck / 2)));
			return;
		}

		class_1799 held = player.method_6047();
		// With nothing in hand, a short 120..239 retry is set and no stress or reputation is
		// added.
		if (held.method_7960()) {
			forcedDropCooldowns.put(playerId, 120 + RANDOM.nextInt(120));
			return;
		}

		// The copy is taken before the slot is emptied, so the dropped stack does not depend on
		// the one being cleared.
		class_1799 toDrop = held.method_7972();
		player.method_6122(class_1268.field_5808, class_1799.field_8037);
		player.method_7329(toDrop, true, false);
		player.method_23667(class_1268.field_5808, true);
		world.method_8396(null, player.method_24515(), class_3417.field_14770, class_3419.field_15248, 0.65f, 0.8f);
		forcedDropCooldowns.put(playerId, 800 + RANDOM.nextInt(600));
		addStress(playerId, 5);
		addBadReputation(world, playerId, progress, entry, 3);
	}

	private void tickEarlyMinePressure(class_3222 player, class_3218 world, UUID playerId,
										BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		if (!isEarlyMinePressureActive(player, world, playerId, entry)) {
			earlyMinePressureTimers.remove(playerId);
			return;
		}

		int timer = earlyMinePressureTimers.getOrDefault(playerId, 100 + RANDOM.nextInt(60)) - 1;
		if (timer > 0) {
			earlyMinePressureTimers.put(playerId, timer);
			return;
		}

		boolean preHome = !entry.firstNightPassed || !entry.homePlaced;
		// Before the first night or before a home is placed, pulses come every 80..119 ticks and
		// hit harder. Otherwise they come every 120..179 ticks.
		earlyMinePressureTimers.put(playerId, preHome ? 20 * (4 + RANDOM.nextInt(3)) : 20 * (6 + RANDOM.nextInt(4)));
		playCaveAmbienceThrottled(player, world, preHome ? 0.44f : 0.32f, 0.43f + RANDOM.nextFloat() * 0.14f, 140, 300);
		addStress(playerId, preHome ? 3 : 1);
		applyParanoiaDelta(progress, entry, preHome ? 2 : 1, world.method_8510(), true);
	}

	boolean handleZombieMirageHit(class_3222 player, class_3218 world, class_1642 zombie, boolean force) {
		if (player == null || world == null || zombie == null || !zombie.method_5805()) {
			return false;
		}
		// Keeps a mirage from being replaced by another mirage.
		if (zombie instanceof BeldavelStalkerEntity) {
			return false;
		}

		UUID playerId = player.method_5667();
		if (isVoidDimension(world)
			|| activeBossFights.containsKey(playerId)
			|| activeSwapScenes.containsKey(playerId)
			|| activeVoidFinales.containsKey(playerId)) {
			return false;
		}

		int cooldown = zombieMirageCooldowns.getOrDefault(playerId, 0);
		// force skips both the cooldown and the roll below.
		if (!force && cooldown > 0) {
			return false;
		}

		float chance = boostNormalEventChance(0.09f);
		if (!force && RANDOM.nextFloat() > chance) {
			// A missed roll still starts a 400..699 cooldown, so rolls are not repeated on every
			// hit.
			zombieMirageCooldowns.put(playerId, 400 + RANDOM.nextInt(300));
			return false;
		}

		// Clearing first keeps at most one mirage per player.
		clearZombieMirageScene(world, playerId, true);

		BeldavelStalkerEntity mirage = new BeldavelStalkerEntity(BELDAVEL_STALKER, world);
		mirage.method_5808(
			zombie.method_23317(),
			zombie.method_23318(),
			zombie.method_23321(),
			zombie.method_36454(),
			zombie.method_36455()
		);
		mirage.method_5977(true);
		mirage.method_5803(true);
		mirage.method_5684(true);
		mirage.method_5952(false);

		// On a failed spawn the zombie is left in place and no cooldown is set.
		if (!world.method_8649(mirage)) {
			return false;
		}

		// The zombie is removed only after the mirage has been added.
		zombie.method_31472();
		faceMobAtPlayer(mirage, player);
		world.method_8396(null, mirage.method_24515(), class_3417.field_14670, class_3419.field_15251, 0.35f, 0.65f);
		activeZombieMirageEntities.put(playerId, mirage.method_5667());
		// Lifetime in scene ticks. The tick function decrements before it checks, so 18 gives 17
		// further ticks.
		activeZombieMirageTicks.put(playerId, 18);
		zombieMirageCooldowns.put(playerId, 1600);
		return true;
	}

	private void tickActiveZombieMirageScene(class_3222 player, class_3218 world, UUID playerId) {
		UUID entityId = activeZombieMirageEntities.get(playerId);
		// Drops a leftover tick count when no mirage is recorded.
		if (entityId == null) {
			activeZombieMirageTicks.remove(playerId);
			return;
		}

		class_1297 raw = world.method_14190(entityId);
		int ticks = activeZombieMirageTicks.getOrDefault(playerId, 0) - 1;
		// A missing entity, one of another type, or an expired count all end the scene.
		if (!(raw instanceof class_1308 mirage) || !mirage.method_5805() || ticks <= 0) {
			clearZombieMirageScene(world, playerId, true);
			return;
		}

		mirage.method_5977(true);
		// Velocity is zeroed on every tick to keep the mirage in place.
		mirage.method_18799(class_243.field_1353);
		faceMobAtPlayer(mirage, player);
		activeZombieMirageTicks.put(playerId, ticks);
	}

}
