package beldavel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

public class Beldavel implements ModInitializer {
	public static final Random RANDOM = new Random();

	private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(
		state -> state.encounters.activeClone,
		(state, next) -> state.encounters.activeClone = next
	);

	private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(
		state -> state.encounters.activeBossFight,
		(state, next) -> state.encounters.activeBossFight = next
	);

	private final Map<UUID, Integer> hostileVanishTimers = runtimeStore.mapView(
		state -> state.ambient.hostileVanishTimer,
		(state, next) -> state.ambient.hostileVanishTimer = next
	);

	private final Map<UUID, Integer> swapEventTimers = runtimeStore.mapView(
		state -> state.ambient.swapEventTimer,
		(state, next) -> state.ambient.swapEventTimer = next
	);

	private static final int SWAP_WARNING_TICKS = 100;
	private static final int SWAP_AFTER_SWAP_STARE_TICKS = 20;
	private static final int VISION_LINGER_TICKS = 10;

	private static final double SWAP_LOOK_DOT_THRESHOLD = 0.94;

	private static final int HOSTILE_VANISH_BASE_MIN = 5800;
	private static final int HOSTILE_VANISH_STAGE_BONUS = 26;
	private static final int HOSTILE_VANISH_MIN_COOLDOWN = 2400;
	private static final int HOSTILE_VANISH_MIN_DURATION_TICKS = 20 * 4;
	private static final int HOSTILE_VANISH_MAX_DURATION_TICKS = 20 * 8;
	private static final int HOSTILE_VANISH_STRESS_THRESHOLD = 30;

	private static final int STRESS_VANISH_COST = 4;
	private static final int STRESS_SWAP_COST = 8;

	private static final String VANISH_TAG = "beldavel_vanished";

	private final Map<UUID, MobVanishScene> activeMobVanishScenes = runtimeStore.mapView(
		state -> state.encounters.mobVanishScene,
		(state, next) -> state.encounters.mobVanishScene = next
	);

	private final Map<UUID, SwapScene> activeSwapScenes = runtimeStore.mapView(
		state -> state.encounters.swapScene,
		(state, next) -> state.encounters.swapScene = next
	);

	private class_2338 findCaveDiggerSpawn(class_3222 player, class_3218 world) {
		class_2338 anchor = player.method_24515();
		class_2338 best = null;
		int bestScore = Integer.MIN_VALUE;

		// Up to 18 random points 14 to 24 blocks away; returns null when none qualifies.
		for (int attempt = 0; attempt < 18; attempt++) {
			double angle = RANDOM.nextDouble() * Math.PI * 2.0;
			int distance = 14 + RANDOM.nextInt(11);
			int x = anchor.method_10263() + (int) Math.round(Math.cos(angle) * distance);
			int z = anchor.method_10260() + (int) Math.round(Math.sin(angle) * distance);

			class_2338 candidate = findSafeCaveSurface(world, x, anchor.method_10264(), z, 1, 2);
			// The surface search spans one above to two below, but only spots within one block of
			// the player's height are kept.
			if (candidate == null || java.lang.Math.abs(candidate.method_10264() - anchor.method_10264()) > 1) {
				continue;
			}

			class_243 checkPos = new class_243(candidate.method_10263() + 0.5, candidate.method_10264() + 1.5, candidate.method_10260() + 0.5);
			if (!FovUtils.isOutsideFov(player, checkPos, 0.35)) {
				continue;
			}

			// Prefer tight tunnels that are hidden from the player behind solid blocks.
			int narrowScore = getNarrowCaveScore(world, candidate);
			if (narrowScore < 5 || !hasStoneBetween(world, player.method_33571(), checkPos)) {
				continue;
			}

			// Random 0..2 jitter so equally narrow spots do not always resolve the same way.
			int score = narrowScore + RANDOM.nextInt(3);
			if (score > bestScore) {
				bestScore = score;
				best = candidate;
			}
		}

		return best;
	}

	/**
	 * Scans from the top of the range downward, so the highest matching spot wins; null if none.
	 */
	private class_2338 findSafeCaveSurface(class_3218 world, int x, int startY, int z, int upRange, int downRange) {
		for (int y = startY + upRange; y >= startY - downRange; y--) {
			class_2338 below = new class_2338(x, y - 1, z);
			class_2338 feet = new class_2338(x, y, z);
			class_2338 head = feet.method_10084();

			class_2680 belowState = world.method_8320(below);
			if (world.method_8311(feet) || belowState.method_26215() || !belowState.method_51366() || belowState.method_51176()) {
				continue;
			}

			if (!world.method_8320(feet).method_26215() || !world.method_8320(head).method_26215()) {
				continue;
			}

			return feet;
		}

		return null;
	}

	/**
	 * Each solid side adds 2 and a non-air block two above the feet adds 2. The threshold of 5
	 * therefore needs three solid sides, or two sides plus the low ceiling.
	 */
	private int getNarrowCaveScore(class_3218 world, class_2338 feet) {
		int solidSides = 0;
		for (class_2350 dir : class_2350.class_2353.field_11062) {
			class_2338 side = feet.method_10093(dir);
			if (!world.method_8320(side).method_26215() && world.method_8320(side).method_51366()) {
				solidSides++;
			}
		}

		boolean lowCeiling = !world.method_8320(feet.method_10086(2)).method_26215();
		int score = solidSides * 2;
		if (lowCeiling) {
			score += 2;
		}
		return score;
	}

	/**
	 * Any hit type other than field_1333 returns true; the material of the block hit is never
	 * checked.
	 */
	private boolean hasStoneBetween(class_3218 world, class_243 from, class_243 to) {
		class_3965 hit = world.method_17742(new class_3959(
			from,
			to,
			class_3959.class_3960.field_17558,
			class_3959.class_242.field_1348,
			(class_1297) null
		));
		return hit.method_17783() != class_239.class_240.field_1333;
	}

	private void tickHostileVanishEvent(
		class_3222 player,
		class_3218 world,
		UUID playerId,
		BeldavelProgressData progress,
		BeldavelProgressData.Entry entry,
		int stage,
		int stress,
		boolean safeZone
	) {
		// A running scene is ticked before any gate below, so it still gets restored after the
		// player enters a safe zone or stress drops.
		MobVanishScene active = activeMobVanishScenes.get(playerId);
		if (active != null) {
			tickActiveHostileVanishScene(world.method_8503(), playerId, active);
			return;
		}

		if (stage < 2 || safeZone || stress < HOSTILE_VANISH_STRESS_THRESHOLD) {
			return;
		}

		if (world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
			return;
		}

		// Keeps this event from overlapping a stalker, a clone or a swap scene for the same
		// player.
		if (!player.method_5805() || player.method_7325() || hasActiveStalker(playerId) || activeClones.containsKey(playerId) || activeSwapScenes.containsKey(playerId)) {
			return;
		}

		// Example: stage 3, stress 50 gives 5800 - 78 - 100 = 5622 before the reputation
		// adjustment, never below 2400.
		int base = Math.max(HOSTILE_VANISH_MIN_COOLDOWN, applyReputationTimer(
			entry,
			HOSTILE_VANISH_BASE_MIN - stage * HOSTILE_VANISH_STAGE_BONUS - stress * 2
		));
		// With no stored timer, the first countdown is base plus a random extra of up to max(80,
		// base / 2) ticks.
		int timer = hostileVanishTimers.getOrDefault(playerId, base + RANDOM.nextInt(Math.max(80, base / 2)));
		timer--;
		if (timer > 0) {
			hostileVanishTimers.put(playerId, timer);
			return;
		}

		// Example: stage 3, stress 50 gives 0.05 + 0.06 + 15 * 0.0011 = 0.1265, then scaled by
		// reputation and capped at 0.22.
		float chance = 0.05F + stage * 0.02F + Math.max(0, stress - 35) * 0.0011F;
		chance = Math.min(0.22F, chance * getReputationChanceMultiplier(entry));
		if (RANDOM.nextFloat() <= chance) {
			if (startHostileVanishScene(player, world, playerId)) {
				// A started scene earns the long cooldown (at least 3400); a failed start or a
				// missed roll falls back to the shorter one below.
				hostileVanishTimers.put(playerId, Math.max(3400, base) + RANDOM.nextInt(Math.max(120, base / 2)));
				addStress(playerId, STRESS_VANISH_COST);
				addBadReputation(world, playerId, progress, entry, 3);
			} else {
				hostileVanishTimers.put(playerId, Math.max(1400, base / 2) + RANDOM.nextInt(Math.max(80, base / 2)));
			}
			return;
		}

		hostileVanishTimers.put(playerId, Math.max(1400, base / 2) + RANDOM.nextInt(Math.max(80, base / 2)));
	}

	private boolean startHostileVanishScene(class_3222 player, class_3218 world, UUID playerId) {
		class_238 area = player.method_5829().method_1009(26, 10, 26);
		List<class_1308> mobs = world.method_8390(class_1308.class, area, this::isHostileForVanish);
		// Needs at least two matching mobs; after the shuffle a random subset of at most 12 is
		// taken.
		if (mobs.size() < 2) {
			return false;
		}

		java.util.Collections.shuffle(mobs, RANDOM);
		// Whole seconds between the min and max: 20 * (4 + nextInt(5)), so 80, 100, 120, 140 or
		// 160 ticks.
		int durationTicks = 20 * (HOSTILE_VANISH_MIN_DURATION_TICKS / 20 + RANDOM.nextInt(1 + (HOSTILE_VANISH_MAX_DURATION_TICKS - HOSTILE_VANISH_MIN_DURATION_TICKS) / 20));
		List<MobVanishSnapshot> snapshots = new java.util.ArrayList<>();

		int cap = java.lang.Math.min(12, mobs.size());
		for (int i = 0; i < cap; i++) {
			class_1308 mob = mobs.get(i);
			// The snapshot is taken before the flags are changed, so the restore puts back the
			// mob's own no-AI and silent values, not the vanish ones.
			snapshots.add(new MobVanishSnapshot(
				mob.method_5667(),
				mob.method_19538(),
				mob.method_5987(),
				mob.method_5701()
			));

			// Freeze, silence and hide the mob until the scene restores it.
			mob.method_5977(true);
			mob.method_5803(true);
			mob.method_18799(class_243.field_1353);
			// The effect runs 30 ticks past the scene so it cannot wear off before the restore
			// tick; the restore removes it explicitly anyway.
			mob.method_6092(new class_1293(class_1294.field_5905, durationTicks + 30, 0, false, false));
			// The tag makes isHostileForVanish reject this mob, so a later scene cannot snapshot
			// it in its already altered state.
			mob.method_5780(VANISH_TAG);
		}

		if (snapshots.isEmpty()) {
			return false;
		}

		// The dimension is stored so the restore can find the mobs even if the player has changed
		// dimension.
		activeMobVanishScenes.put(playerId, new MobVanishScene(world.method_27983(), world.method_8510() + durationTicks, snapshots));
		world.method_8396(null, player.method_24515(), class_3417.field_14696, class_3419.field_15256, 0.4F, 0.5F);
		return true;
	}

	private void tickActiveHostileVanishScene(MinecraftServer server, UUID playerId, MobVanishScene scene) {
		if (server == null || scene == null) {
			activeMobVanishScenes.remove(playerId);
			return;
		}

		// If the level is gone the scene is dropped and its mobs are not restored.
		class_3218 level = server.method_3847(scene.dimension());
		if (level == null) {
			activeMobVanishScenes.remove(playerId);
			return;
		}

		// The scene stays stored until its restore tick, which also blocks new vanish scenes for
		// this player.
		if (level.method_8510() < scene.restoreTick()) {
			return;
		}

		for (MobVanishSnapshot snapshot : scene.mobs()) {
			if (snapshot == null) {
				continue;
			}

			class_1297 raw = level.method_14190(snapshot.mobId());
			// Dead or unloaded mobs are skipped; their snapshots are dropped with the scene.
			if (!(raw instanceof class_1308 mob) || !mob.method_5805()) {
				continue;
			}

			class_243 pos = snapshot.position();
			class_243 safe = resolveSafeMobRestorePos(level, pos);
			mob.method_5859(safe.field_1352, safe.field_1351, safe.field_1350);
			mob.method_5977(snapshot.hadNoAi());
			mob.method_5803(snapshot.wasSilent());
			mob.method_6016(class_1294.field_5905);
			mob.method_5738(VANISH_TAG);
		}

		activeMobVanishScenes.remove(playerId);

		class_3222 player = server.method_3760().method_14602(playerId);
		if (player != null) {
			level.method_8396(null, player.method_24515(), class_3417.field_14879, class_3419.field_15251, 0.55F, 0.6F);
		}
	}

	/**
	 * Restores at once, ignoring restoreTick, and leaves the scene in activeMobVanishScenes;
	 * removing it is up to the caller.
	 */
	private void restoreHostileVanishSceneNow(MinecraftServer server, MobVanishScene scene) {
		if (server == null || scene == null) {
			return;
		}

		class_3218 level = server.method_3847(scene.dimension());
		if (level == null) {
			return;
		}

		for (MobVanishSnapshot snapshot : scene.mobs()) {
			if (snapshot == null) {
				continue;
			}

			class_1297 raw = level.method_14190(snapshot.mobId());
			if (!(raw instanceof class_1308 mob) || !mob.method_5805()) {
				continue;
			}

			class_243 pos = snapshot.position();
			class_243 safe = resolveSafeMobRestorePos(level, pos);
			mob.method_5859(safe.field_1352, safe.field_1351, safe.field_1350);
			mob.method_5977(snapshot.hadNoAi());
			mob.method_5803(snapshot.wasSilent());
			mob.method_6016(class_1294.field_5905);
			mob.method_5738(VANISH_TAG);
		}
	}

	/**
	 * Tries the stored block first, then square rings of radius 1 to 3 at dy -1..1, returning the
	 * first standable block centred on x and z. Each ring loop covers the whole square, so inner
	 * cells are checked again. Falls back to the stored position unchanged.
	 */
	private class_243 resolveSafeMobRestorePos(class_3218 level, class_243 preferred) {
		if (level == null || preferred == null) {
			return preferred;
		}

		class_2338 base = class_2338.method_49638(preferred);
		if (isStandableForMob(level, base)) {
			return new class_243(base.method_10263() + 0.5, base.method_10264(), base.method_10260() + 0.5);
		}

		for (int radius = 1; radius <= 3; radius++) {
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					for (int dy = -1; dy <= 1; dy++) {
						class_2338 candidate = base.method_10069(dx, dy, dz);
						if (isStandableForMob(level, candidate)) {
							return new class_243(candidate.method_10263() + 0.5, candidate.method_10264(), candidate.method_10260() + 0.5);
						}
					}
				}
			}
		}

		return preferred;
	}

	/**
	 * Same floor and air checks as findSafeCaveSurface, without the method_8311 check on the feet
	 * block.
	 */
	private boolean isStandableForMob(class_3218 level, class_2338 feet) {
		if (level == null || feet == null) {
			return false;
		}

		class_2338 below = feet.method_10074();
		class_2338 head = feet.method_10084();

		class_2680 belowState = level.method_8320(below);
		if (belowState.method_26215() || !belowState.method_51366() || belowState.method_51176()) {
			return false;
		}

		return level.method_8320(feet).method_26215() && level.method_8320(head).method_26215();
	}

	private boolean isHostileForVanish(class_1308 mob) {
		if (mob == null || !mob.method_5805()) {
			return false;
		}

		if (mob.method_5864().method_5891() != class_1311.field_6302) {
			return false;
		}

		if (mob instanceof BeldavelStalkerEntity || mob instanceof BeldavelBossEntity || mob instanceof BeldavelCloneEntity || mob instanceof BeldavelFriendEntity) {
			return false;
		}

		return !mob.method_5752().contains(VANISH_TAG);
	}

	private boolean tickSwapEvent(
		class_3222 player,
		class_3218 world,
		UUID playerId,
		BeldavelProgressData progress,
		BeldavelProgressData.Entry entry,
		int stage,
		int stress,
		boolean safeZone
	) {
		SwapScene active = activeSwapScenes.get(playerId);
		if (active != null) {
			return tickActiveSwapScene(player, world, playerId, active);
		}

		if (stage < 2 || safeZone || stress < 36) {
			return false;
		}

		if (world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
			return false;
		}

		if (!player.method_5805() || player.method_7325() || hasActiveStalker(playerId) || activeClones.containsKey(playerId) || activeBossFights.containsKey(playerId)) {
			return false;
		}

		// Example: stage 3, stress 50 gives 6800 - 90 - 100 = 6610 before reputation, never below
		// 3400.
		int base = Math.max(3400, applyReputationTimer(entry, 6800 - stage * 30 - stress * 2));
		int timer = swapEventTimers.getOrDefault(playerId, base + RANDOM.nextInt(Math.max(80, base / 2)));
		timer--;
		if (timer > 0) {
			swapEventTimers.put(playerId, timer);
			return false;
		}

		// Example: stage 3, stress 50 gives 0.045 + 0.054 + 10 * 0.0012 = 0.111. The 0.2 cap is
		// applied before boostNormalEventChance.
		float chance = 0.045F + stage * 0.018F + Math.max(0, stress - 40) * 0.0012F;
		chance = Math.min(0.2F, chance * getReputationChanceMultiplier(entry));
		chance = boostNormalEventChance(chance);
		if (RANDOM.nextFloat() <= chance) {
			if (startSwapScene(player, world, playerId)) {
				// A started swap earns a cooldown of at least 5000 ticks.
				swapEventTimers.put(playerId, Math.max(5000, base + 800) + RANDOM.nextInt(Math.max(120, base / 2)));
				addStress(playerId, STRESS_SWAP_COST);
				addBadReputation(world, playerId, progress, entry, 4);
				return true;
			}

			swapEventTimers.put(playerId, Math.max(1600, base / 2) + RANDOM.nextInt(Math.max(70, base / 2)));
			return false;
		}

		swapEventTimers.put(playerId, Math.max(1600, base / 2) + RANDOM.nextInt(Math.max(70, base / 2)));
		return false;
	}

	private boolean startSwapScene(class_3222 player, class_3218 world, UUID playerId) {
		class_2338 beldavelSpawn = findSwapPreviewBehindPosition(player, world);
		if (beldavelSpawn == null) {
			beldavelSpawn = findSwapTeleportSpot(player, world);
		}
		if (beldavelSpawn == null) {
			return false;
		}

		class_243 beldavelPos = new class_243(beldavelSpawn.method_10263() + 0.5, beldavelSpawn.method_10264(), beldavelSpawn.method_10260() + 0.5);

		BeldavelStalkerEntity beldavel = new BeldavelStalkerEntity(BELDAVEL_STALKER, world);
		beldavel.method_5814(beldavelPos.field_1352, beldavelPos.field_1351, beldavelPos.field_1350);
		beldavel.method_5977(true);
		beldavel.method_5803(true);
		beldavel.method_5684(true);
		beldavel.method_5952(false);
		beldavel.method_5665(class_2561.method_43470("Beldavel"));
		beldavel.method_5880(false);

		long now = world.method_8510();
		// The player has 100 ticks to look; after the swap the scene lasts until endTick, 20 ticks
		// past swapTick.
		long swapTick = now + SWAP_WARNING_TICKS;
		long endTick = swapTick + SWAP_AFTER_SWAP_STARE_TICKS;

		world.method_8649(beldavel);
		faceMobAtPlayer(beldavel, player);
		activeSwapScenes.put(playerId, new SwapScene(
			world.method_27983(),
			player.method_19538(),
			player.method_36454(),
			player.method_36455(),
			beldavelPos,
			swapTick,
			endTick,
			0,
			now,
			null,
			beldavel.method_5667()
		));
		return true;
	}

	private class_2338 findSwapPreviewBehindPosition(class_3222 player, class_3218 world) {
		class_2338 origin = player.method_24515();
		class_243 look = player.method_5720().method_1029();
		// Bails out when the look vector is degenerate instead of building directions from it.
		if (look.method_1027() < 1.0E-5) {
			return null;
		}

		class_243 back = look.method_1021(-1.0);
		// Horizontal perpendicular to back: back (0, 0, 1) gives right (-1, 0, 0).
		class_243 right = new class_243(-back.field_1350, 0.0, back.field_1352).method_1029();

		for (int attempt = 0; attempt < 24; attempt++) {
			// 3.8 to 6.4 blocks behind the player, shifted sideways by up to 1.1 either way.
			double distance = 3.8 + RANDOM.nextDouble() * 2.6;
			double side = (RANDOM.nextDouble() - 0.5) * 2.2;
			double tx = player.method_23317() + back.field_1352 * distance + right.field_1352 * side;
			double tz = player.method_23321() + back.field_1350 * distance + right.field_1350 * side;
			int bx = (int) Math.round(tx);
			int bz = (int) Math.round(tz);

			class_2338 surface = findSwapSurfaceNearPlayerY(player, world, bx, bz);
			if (surface == null) {
				continue;
			}

			if (surface.method_19771(origin, 3.2)) {
				continue;
			}

			class_243 eyeTarget = new class_243(surface.method_10263() + 0.5, surface.method_10264() + 1.2, surface.method_10260() + 0.5);
			if (!FovUtils.isOutsideFov(player, eyeTarget, -0.2)) {
				continue;
			}

			return surface;
		}

		return null;
	}

	private boolean tickActiveSwapScene(class_3222 player, class_3218 world, UUID playerId, SwapScene scene) {
		if (scene == null || world.method_8503() == null) {
			clearSwapScene(world, playerId, true);
			return false;
		}

		MinecraftServer server = world.method_8503();
		class_3218 level = server.method_3847(scene.dimension());
		if (level == null) {
			clearSwapScene(world, playerId, true);
			return false;
		}

		// Death, a dimension change or reaching endTick all end the scene through clearSwapScene.
		if (!player.method_5805() || player.method_51469().method_27983() != scene.dimension() || level.method_8510() >= scene.endTick()) {
			clearSwapScene(level, playerId, true);
			return false;
		}

		long now = level.method_8510();
		SwapScene updatedScene = scene;

		if (scene.phase() == 0) {
			class_1297 beldavelRaw = level.method_14190(scene.beldavelId());
			if (!(beldavelRaw instanceof class_1308 beldavel) || !beldavel.method_5805()) {
				clearSwapScene(level, playerId, true);
				return false;
			}

			beldavel.method_5977(true);
			beldavel.method_18799(class_243.field_1353);

			// Squared distance compared against 24 * 24 = 576.
			if (player.method_19538().method_1025(beldavel.method_19538()) > 24.0 * 24.0) {
				clearSwapScene(level, playerId, true);
				return false;
			}

			faceMobAtPlayer(beldavel, player);

			// Once the player turns to look at Beldavel, swap places: the player takes its spot and a clone takes theirs.
			boolean gazeReady = now - scene.phaseTick() >= 4;
			boolean lookTriggered = gazeReady && isPlayerLookingAtEntity(player, beldavel, SWAP_LOOK_DOT_THRESHOLD);
			if (lookTriggered) {
				class_243 originPos = player.method_19538();
				float originYaw = player.method_36454();
				float originPitch = player.method_36455();

				BeldavelCloneEntity clone = createSwapClone(player, level, playerId, originPos);
				// The clone is spawned first, so a failed spawn clears the scene before the player
				// has moved or had items stashed.
				if (!level.method_8649(clone)) {
					clearSwapScene(level, playerId, true);
					return false;
				}

				// Stashed before the teleport; clearSwapScene always restores it when the player
				// is online.
				stashSwapInventory(player, playerId);

				// The player keeps the current facing; the stored origin yaw and pitch are used
				// for the return trip.
				player.method_14251(level, scene.beldavelPos().field_1352, scene.beldavelPos().field_1351, scene.beldavelPos().field_1350, player.method_36454(), player.method_36455());
				beldavel.method_5859(originPos.field_1352, originPos.field_1351, originPos.field_1350);
				beldavel.method_31472();

				faceMobAwayFromPlayer(clone, player);

				level.method_8396(null, player.method_24515(), class_3417.field_14879, class_3419.field_15251, 0.62F, 0.52F);
				BeldavelNetworking.sendSwapVisionStart(player, VISION_LINGER_TICKS, clone.method_33571());

				// beldavelId becomes null because the entity was just discarded; the scene now
				// tracks the clone instead.
				updatedScene = new SwapScene(
					scene.dimension(),
					originPos,
					originYaw,
					originPitch,
					scene.beldavelPos(),
					scene.swapTick(),
					scene.endTick(),
					1,
					now,
					clone.method_5667(),
					null
				);
			} else if (now >= scene.swapTick()) {
				clearSwapScene(level, playerId, true);
				return false;
			}
		} else if (scene.phase() == 1) {
			class_1297 cloneRaw = level.method_14190(scene.playerCloneId());
			if (!(cloneRaw instanceof class_1308 clone) || !clone.method_5805()) {
				clearSwapScene(level, playerId, true);
				return false;
			}

			clone.method_5977(true);
			clone.method_18799(class_243.field_1353);

			// The clone faces away for the first VISION_LINGER_TICKS after the swap, then turns
			// toward the player. Phase 1 ends at the fixed endTick, so its length depends on when
			// the swap happened.
			if (now - scene.phaseTick() >= VISION_LINGER_TICKS) {
				faceMobAtPlayer(clone, player);
			} else {
				faceMobAwayFromPlayer(clone, player);
			}
		} else {
			clearSwapScene(level, playerId, true);
			return false;
		}

		// The stored record changes only on a phase transition.
		if (updatedScene != scene) {
			activeSwapScenes.put(playerId, updatedScene);
		}
		return true;
	}

	private void clearSwapScene(class_3218 world, UUID playerId, boolean removeEntities) {
		// Removed first, so a second call finds nothing and returns early.
		SwapScene scene = activeSwapScenes.remove(playerId);
		if (scene == null || world == null || world.method_8503() == null) {
			return;
		}

		MinecraftServer server = world.method_8503();
		class_3222 player = server.method_3760().method_14602(playerId);
		if (player != null) {
			restoreSwapInventory(player, playerId);

			// After the swap happened, send the player back to where they stood.
			if (player.method_5805() && scene.phase() != 0) {
				class_3218 restoreLevel = server.method_3847(scene.dimension());
				if (restoreLevel != null) {
					player.method_14251(restoreLevel, scene.originPos().field_1352, scene.originPos().field_1351, scene.originPos().field_1350, scene.originYaw(), scene.originPitch());
				}
			}

			BeldavelNetworking.sendSwapVisionEnd(player);
		}

		if (!removeEntities) {
			return;
		}

		class_3218 sceneLevel = server.method_3847(scene.dimension());
		if (sceneLevel == null) {
			return;
		}

		if (scene.playerCloneId() != null) {
			class_1297 clone = sceneLevel.method_14190(scene.playerCloneId());
			if (clone != null && clone.method_5805()) {
				clone.method_31472();
			}
		}
		if (scene.beldavelId() != null) {
			class_1297 beldavel = sceneLevel.method_14190(scene.beldavelId());
			if (beldavel != null && beldavel.method_5805()) {
				beldavel.method_31472();
			}
		}
	}

	/**
	 * Restores the stashed inventory without touching any active swap scene.
	 */
	void forceRestoreSwapInventory(class_3222 player) {
		if (player == null) {
			return;
		}

		restoreSwapInventory(player, player.method_5667());
	}

}
