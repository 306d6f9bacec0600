package beldavel;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_124;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-player runtime state lives in the maps below; most are views over runtimeStore, keyed by
 * player UUID.
 */
public class Beldavel implements ModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger("beldavel");
	public static final Random RANDOM = new Random();

	public static final class_5321<class_1937> BELDAVEL_VOID_LEVEL = class_5321.method_29179(
		class_7924.field_41223,
		class_2960.method_60655("beldavel", "beldavel_void")
	);

	public static final class_2248 VOID_GATE_BLOCK = new class_2248(
		class_4970.class_2251.method_9637()
			.method_9629(1.5F, 1200.0F)
			.method_9634()
			.method_22488()
	);

	public static final class_2248 VOID_RETURN_BLOCK = new class_2248(
		class_4970.class_2251.method_9637()
			.method_9629(1.5F, 1200.0F)
			.method_9634()
			.method_22488()
	);

	public static final class_2248 FRACTURED_MEMORY_BLOCK = new class_2248(
		class_4970.class_2251.method_9637()
			.method_9629(2.6F, 6.0F)
	);

	/**
	 * Builds a 13x13 column area (radius 6, so -6..+6) with two floor layers. For center y=64:
	 * floor at 63 and 62, air from 64 to 72.
	 */
	private static void prepareVoidArrivalArea(class_3218 world, class_2338 center) {
		int radius = 6;
		int floorY = center.method_10264() - 1;

		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				class_2338 floor = new class_2338(center.method_10263() + dx, floorY, center.method_10260() + dz);
				world.method_8652(floor.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
				world.method_8652(floor, FRACTURED_MEMORY_BLOCK.method_9564(), 3);

				// Keep a generous vertical arrival pocket above the floor.
				for (int dy = 1; dy <= 9; dy++) {
					world.method_8652(floor.method_10086(dy), class_2246.field_10124.method_9564(), 3);
				}
			}
		}

		// Floor under the arrival point, clear headroom above it, and four blocks placed around it.
		world.method_8652(center.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
		world.method_8652(center, class_2246.field_10124.method_9564(), 3);
		world.method_8652(center.method_10084(), class_2246.field_10124.method_9564(), 3);
		world.method_8652(center.method_10086(2), class_2246.field_10124.method_9564(), 3);
		world.method_8652(center.method_10086(3), class_2246.field_10124.method_9564(), 3);
		// These four blocks go in after the air passes, which would otherwise overwrite them. They
		// sit at feet level, two blocks out on each axis.
		world.method_8652(center.method_10069(2, 0, 0), class_2246.field_10336.method_9564(), 3);
		world.method_8652(center.method_10069(-2, 0, 0), class_2246.field_10336.method_9564(), 3);
		world.method_8652(center.method_10069(0, 0, 2), class_2246.field_10336.method_9564(), 3);
		world.method_8652(center.method_10069(0, 0, -2), class_2246.field_10336.method_9564(), 3);
	}

	/**
	 * Builds a closed 17x17 room (-8..+8): floor at y-1, six open layers y..y+5 with solid
	 * perimeter walls, ceiling at y+6.
	 */
	private static void prepareVoidFinaleRoom(class_3218 world, class_2338 center) {
		int minX = center.method_10263() - 8;
		int maxX = center.method_10263() + 8;
		int minZ = center.method_10260() - 8;
		int maxZ = center.method_10260() + 8;
		int floorY = center.method_10264() - 1;
		int ceilingY = center.method_10264() + 6;

		for (int x = minX; x <= maxX; x++) {
			for (int z = minZ; z <= maxZ; z++) {
				class_2338 floor = new class_2338(x, floorY, z);
				world.method_8652(floor, FRACTURED_MEMORY_BLOCK.method_9564(), 3);
				for (int y = center.method_10264(); y < ceilingY; y++) {
					class_2338 inside = new class_2338(x, y, z);
					boolean wall = x == minX || x == maxX || z == minZ || z == maxZ;
					world.method_8652(inside, wall ? FRACTURED_MEMORY_BLOCK.method_9564() : class_2246.field_10124.method_9564(), 3);
				}
				world.method_8652(new class_2338(x, ceilingY, z), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
			}
		}

		// Corners at ±7 are one block inside the walls. They are placed after the fill loop, which
		// would clear them otherwise.
		world.method_8652(center.method_10069(7, 0, 7), class_2246.field_22092.method_9564(), 3);
		world.method_8652(center.method_10069(-7, 0, 7), class_2246.field_22092.method_9564(), 3);
		world.method_8652(center.method_10069(7, 0, -7), class_2246.field_22092.method_9564(), 3);
		world.method_8652(center.method_10069(-7, 0, -7), class_2246.field_22092.method_9564(), 3);
	}

	/**
	 * 1500 ticks, 75 seconds at 20 ticks per second. This is the default for stalkers that are
	 * neither screamer nor hunter.
	 */
	private static final int STALKER_HARD_CLEANUP_TICKS = 20 * 75;

	private final Map<UUID, BeldavelStalker> activeStalkers = runtimeStore.mapView(s -> s.core.activeStalker, (s, v) -> s.core.activeStalker = v);
	private final Map<UUID, Integer> stalkerHardCleanupTimer = runtimeStore.mapView(s -> s.core.stalkerHardCleanupTimer, (s, v) -> s.core.stalkerHardCleanupTimer = v);
	private final Map<UUID, Boolean> paranoiaStalkerSeen = runtimeStore.mapView(s -> s.paranoia.stalkerSeen, (s, v) -> s.paranoia.stalkerSeen = v);
	private final Map<UUID, Boolean> paranoiaStalkerBehind = runtimeStore.mapView(s -> s.paranoia.stalkerBehind, (s, v) -> s.paranoia.stalkerBehind = v);
	private final Map<UUID, Integer> voidGateCooldowns = runtimeStore.mapView(s -> s.voidState.gateCooldown, (s, v) -> s.voidState.gateCooldown = v);
	private final Map<UUID, Integer> fakeHunterTimers = runtimeStore.mapView(s -> s.ambient.fakeHunterTimer, (s, v) -> s.ambient.fakeHunterTimer = v);
	private final Map<UUID, Integer> multiplayerControlTimers = runtimeStore.mapView(s -> s.session.multiplayerControlTimer, (s, v) -> s.session.multiplayerControlTimer = v);
	private final Map<UUID, UUID> multiplayerControlTargets = runtimeStore.mapView(s -> s.session.multiplayerControlTarget, (s, v) -> s.session.multiplayerControlTarget = v);
	private final Map<UUID, Integer> multiplayerControlCooldowns = runtimeStore.mapView(s -> s.session.multiplayerControlCooldown, (s, v) -> s.session.multiplayerControlCooldown = v);
	private final Map<UUID, Integer> multiplayerControlJumpCooldowns = runtimeStore.mapView(s -> s.session.multiplayerControlJumpCooldown, (s, v) -> s.session.multiplayerControlJumpCooldown = v);
	/**
	 * Unlike the maps around them, these two are plain HashMaps. The no-world branch of
	 * cleanupRegularCombatEncounters removes them explicitly.
	 */
	private final Map<UUID, UUID> multiplayerControlProxyEntities = new HashMap<>();
	private final Map<UUID, class_1934> multiplayerControlPrevModes = new HashMap<>();
	private final Map<UUID, Integer> beldavelNameDebugCharges = runtimeStore.mapView(s -> s.session.beldavelNameDebugCharges, (s, v) -> s.session.beldavelNameDebugCharges = v);
	private final Map<UUID, VoidFinaleScene> activeVoidFinales = runtimeStore.mapView(s -> s.voidState.activeFinale, (s, v) -> s.voidState.activeFinale = v);
	private final Map<UUID, BeldavelPlayerClone> activeClones = runtimeStore.mapView(s -> s.encounters.activeClone, (s, v) -> s.encounters.activeClone = v);
	private final Map<UUID, BeldavelBossWorld> activeBossFights = runtimeStore.mapView(s -> s.encounters.activeBossFight, (s, v) -> s.encounters.activeBossFight = v);
	private final Map<UUID, Integer> bossSceneCooldowns = runtimeStore.mapView(s -> s.core.bossSceneCooldown, (s, v) -> s.core.bossSceneCooldown = v);
	private final Map<UUID, Boolean> stalkerSeenThisEncounter = runtimeStore.mapView(s -> s.core.stalkerSeenThisEncounter, (s, v) -> s.core.stalkerSeenThisEncounter = v);
	private final Map<UUID, class_2338> lastVoidPositions = runtimeStore.mapView(s -> s.voidState.lastVoidPos, (s, v) -> s.voidState.lastVoidPos = v);
	private final Map<UUID, Boolean> netherJoinStoryHold = runtimeStore.mapView(s -> s.ambient.netherJoinStoryHold, (s, v) -> s.ambient.netherJoinStoryHold = v);
	private final Map<UUID, Integer> netherJoinGraceTimers = runtimeStore.mapView(s -> s.ambient.netherJoinGraceTimer, (s, v) -> s.ambient.netherJoinGraceTimer = v);

	/**
	 * While the finale is in FAKE_REALITY inside the void level, only a return gate can be used.
	 * The cooldown is checked before any block lookup.
	 */
	private boolean tryEnterVoidGate(class_3222 player, UUID playerId) {
		boolean inReturnGate = isPlayerInsideVoidReturnGate(player);
		if (isVoidDimension(player.method_51469())) {
			VoidFinaleScene finale = activeVoidFinales.get(playerId);
			if (!inReturnGate && finale != null && finale.stage() == VoidFinaleStage.FAKE_REALITY) {
				return false;
			}
		}
		if (voidGateCooldowns.getOrDefault(playerId, 0) > 0) {
			return false;
		}
		if (!isPlayerInsideVoidGate(player) && !inReturnGate) {
			return false;
		}
		// The finale completes and the return block is removed before the teleport is attempted.
		if (inReturnGate) {
			completeVoidFinaleOnReturnGate(player, playerId);
			consumeReturnGateBlock(player);
		}
		if (!teleportViaVoidGate(player)) {
			return false;
		}
		// 40 ticks. It is set only after a successful teleport, so standing in a gate cannot fire
		// again on the next ticks.
		voidGateCooldowns.put(playerId, 40);
		return true;
	}

	/**
	 * Feet or eye position counts, so a single gate block at either height triggers.
	 */
	private boolean isPlayerInsideVoidGate(class_3222 player) {
		class_2338 feet = player.method_24515();
		class_2338 eye = class_2338.method_49637(player.method_23317(), player.method_23320(), player.method_23321());
		return player.method_37908().method_8320(feet).method_27852(VOID_GATE_BLOCK)
			|| player.method_37908().method_8320(eye).method_27852(VOID_GATE_BLOCK);
	}

	private boolean isPlayerInsideVoidReturnGate(class_3222 player) {
		class_2338 feet = player.method_24515();
		class_2338 eye = class_2338.method_49637(player.method_23317(), player.method_23320(), player.method_23321());
		return player.method_37908().method_8320(feet).method_27852(VOID_RETURN_BLOCK)
			|| player.method_37908().method_8320(eye).method_27852(VOID_RETURN_BLOCK);
	}

	/**
	 * Removes only return-gate blocks at the player's feet and eye. A level that is not a
	 * class_3218 is left alone.
	 */
	private void consumeReturnGateBlock(class_3222 player) {
		if (!(player.method_37908() instanceof class_3218 world)) {
			return;
		}
		class_2338 feet = player.method_24515();
		class_2338 eye = class_2338.method_49637(player.method_23317(), player.method_23320(), player.method_23321());
		if (world.method_8320(feet).method_27852(VOID_RETURN_BLOCK)) {
			world.method_8652(feet, class_2246.field_10124.method_9564(), 3);
		}
		if (world.method_8320(eye).method_27852(VOID_RETURN_BLOCK)) {
			world.method_8652(eye, class_2246.field_10124.method_9564(), 3);
		}
	}

	private void tickVoidGateCooldowns() {
		tickCooldownMap(voidGateCooldowns);
	}

	private void activateNetherJoinBootstrap(class_3222 player) {
		if (player == null) {
			return;
		}
		UUID playerId = player.method_5667();
		// Grace is 2400 + 0..1200 ticks, 2 to 3 minutes. Joining any other level drops the hold
		// and its timer.
		if (player.method_51469().method_27983() == class_1937.field_25180) {
			netherJoinStoryHold.put(playerId, true);
			int grace = 20 * 120 + RANDOM.nextInt(20 * 60 + 1);
			netherJoinGraceTimers.put(playerId, grace);
		} else {
			netherJoinStoryHold.remove(playerId);
			netherJoinGraceTimers.remove(playerId);
		}
	}

	/**
	 * Returns true for as long as the hold flag is set and the player stays in that level, even
	 * after the timer has run out. Only isNetherJoinGraceActive also needs time left.
	 */
	private boolean tickNetherJoinBootstrap(class_3222 player, UUID playerId) {
		if (player == null || playerId == null) {
			return false;
		}
		if (!Boolean.TRUE.equals(netherJoinStoryHold.get(playerId))) {
			return false;
		}
		if (player.method_51469().method_27983() != class_1937.field_25180) {
			netherJoinStoryHold.remove(playerId);
			netherJoinGraceTimers.remove(playerId);
			return false;
		}
		// Counts down by one per call. At zero the timer is removed, but the hold stays until the
		// player leaves the level.
		int grace = netherJoinGraceTimers.getOrDefault(playerId, 0);
		if (grace > 0) {
			netherJoinGraceTimers.put(playerId, grace - 1);
		} else {
			netherJoinGraceTimers.remove(playerId);
		}
		return true;
	}

	private boolean isNetherJoinGraceActive(class_3218 world, UUID playerId) {
		return world != null
			&& world.method_27983() == class_1937.field_25180
			&& Boolean.TRUE.equals(netherJoinStoryHold.get(playerId))
			&& netherJoinGraceTimers.getOrDefault(playerId, 0) > 0;
	}

	void onPlayerJoin(class_3222 player) {
		if (player == null || player.field_13995 == null) {
			return;
		}

		activateNetherJoinBootstrap(player);

		// Sent to every online player, including the one who joined.
		class_2561 line = class_2561.method_43470(player.method_5477().getString() + " joined the game")
			.method_27692(class_124.field_1054);

		for (class_3222 online : player.field_13995.method_3760().method_14571()) {
			online.method_43496(line);
		}
	}

	void onPlayerRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
		if (oldPlayer == null || newPlayer == null || newPlayer.field_13995 == null) {
			return;
		}
		// Only deaths in BELDAVEL_VOID_LEVEL are redirected back into it.
		if (oldPlayer.method_51469().method_27983() != BELDAVEL_VOID_LEVEL) {
			return;
		}

		class_3218 target = newPlayer.field_13995.method_3847(BELDAVEL_VOID_LEVEL);
		if (target == null) {
			return;
		}

		// The fallback is computed even when a last position is stored, because getOrDefault
		// evaluates its argument first.
		class_2338 fallback = sanitizeVoidArrival(target, findSafeVoidArrival(target, class_2338.field_10980));
		class_2338 destination = sanitizeVoidArrival(target, lastVoidPositions.getOrDefault(newPlayer.method_5667(), fallback));
		// The area is rebuilt before the move. The +0.5 offsets center the player on the block,
		// and +2.0 puts them inside the cleared pocket (y=66 for destination y=64).
		prepareVoidArrivalArea(target, destination);
		newPlayer.method_14251(
			target,
			destination.method_10263() + 0.5,
			destination.method_10264() + 2.0,
			destination.method_10260() + 0.5,
			newPlayer.method_36454(),
			newPlayer.method_36455()
		);
		runtimeMessage(newPlayer, class_2561.method_43471("beldavel.system.void_respawn"));
	}

	void startBossFight(class_3222 player) {
		startBossFight(player, false);
	}

	/**
	 * The boolean is not read. A boss fight already in the map is never replaced.
	 */
	void startBossFight(class_3222 player, boolean ignoredSecondEncounter) {
		UUID playerId = player.method_5667();
		if (activeBossFights.containsKey(playerId)) {
			return;
		}
		class_3218 currentWorld = player.method_51469();
		BeldavelProgressData progress = BeldavelProgressData.get(currentWorld);
		BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
		// In that level, the fight starts only if player.method_5687(2) holds or the story is
		// unlocked.
		if (currentWorld.method_27983() == class_1937.field_25180
			&& !player.method_5687(2)
			&& !isNetherStoryUnlocked(currentWorld, playerId, entry)) {
			return;
		}
		BeldavelBossWorld bossWorld = new BeldavelBossWorld();
		bossWorld.teleportPlayer(player, currentWorld, false);
		activeBossFights.put(playerId, bossWorld);
		// Cooldown is 4400 + 0..3200 ticks, 220 to 380 seconds.
		bossSceneCooldowns.put(playerId, 20 * 220 + RANDOM.nextInt(20 * 160 + 1));

		LOGGER.info("Boss scene started for {}", player.method_5477().getString());
	}

	void spawnCloneForPlayer(class_3222 player, boolean forceAggressive, BeldavelPlayerClone.CloneMode forcedMode) {
		UUID playerId = player.method_5667();
		if (activeClones.containsKey(playerId)) {
			return;
		}

		BeldavelPlayerClone clone = new BeldavelPlayerClone();
		// A forced mode takes precedence, and forceAggressive is then ignored.
		if (forcedMode != null) {
			clone.spawnWithMode(player, player.method_51469(), forcedMode);
		} else {
			clone.spawn(player, player.method_51469(), forceAggressive);
		}
		activeClones.put(playerId, clone);

		LOGGER.info("Clone encounter started for {}", player.method_5477().getString());
	}

	boolean hasActiveStalker(UUID playerId) {
		BeldavelStalker stalker = activeStalkers.get(playerId);
		if (stalker == null) {
			return false;
		}
		// Querying has a side effect: an inactive stalker is dropped here without removing its
		// entity.
		if (!stalker.isActive()) {
			clearStalkerForPlayer(playerId, false);
			return false;
		}
		return true;
	}

	boolean registerStalkerForPlayer(UUID playerId, BeldavelStalker stalker) {
		if (stalker == null || !stalker.isActive()) {
			clearStalkerForPlayer(playerId, false);
			return false;
		}
		// Each registration uses one debug charge, and the entry is removed when the last one is
		// used.
		int debugCharges = beldavelNameDebugCharges.getOrDefault(playerId, 0);
		if (debugCharges > 0) {
			stalker.enableDebugBeldavelNameReaction();
			if (debugCharges <= 1) {
				beldavelNameDebugCharges.remove(playerId);
			} else {
				beldavelNameDebugCharges.put(playerId, debugCharges - 1);
			}
		}
		activeStalkers.put(playerId, stalker);
		stalkerSeenThisEncounter.put(playerId, false);
		// Screamer 300 ticks (15 s), hunter 1100 (55 s), otherwise 1500. The screamer check wins
		// if both apply.
		int timeout = STALKER_HARD_CLEANUP_TICKS;
		if (stalker.isScreamerType()) {
			timeout = 20 * 15;
		} else if (stalker.isHunterType()) {
			timeout = 20 * 55;
		}
		stalkerHardCleanupTimer.put(playerId, timeout);
		return true;
	}

	/**
	 * Drops every stalker-related entry for the player. The entity is removed only when
	 * forceRemoveEntity is set.
	 */
	private void clearStalkerForPlayer(UUID playerId, boolean forceRemoveEntity) {
		BeldavelStalker stalker = activeStalkers.remove(playerId);
		if (forceRemoveEntity && stalker != null) {
			stalker.forceRemove();
		}
		fakeHunterTimers.remove(playerId);
		stalkerHardCleanupTimer.remove(playerId);
		paranoiaStalkerSeen.remove(playerId);
		paranoiaStalkerBehind.remove(playerId);
		stalkerSeenThisEncounter.remove(playerId);
	}

	private void cleanupStalker(UUID playerId) {
		clearStalkerForPlayer(playerId, true);
	}

	private void cleanupClone(UUID playerId) {
		BeldavelPlayerClone clone = activeClones.remove(playerId);
		if (clone != null) {
			clone.forceRemove();
		}
	}

	private void cleanupBoss(UUID playerId, class_3218 fallbackWorld) {
		// The fight is removed from the map even without a world, but abort is then skipped.
		BeldavelBossWorld bossFight = activeBossFights.remove(playerId);
		if (bossFight == null || fallbackWorld == null) {
			return;
		}
		bossFight.abort(fallbackWorld);
	}

	private void cleanupRegularCombatEncounters(UUID playerId, class_3218 fallbackWorld) {
		cleanupStalker(playerId);
		cleanupClone(playerId);
		cleanupBoss(playerId, fallbackWorld);
		// endMultiplayerControlLoss needs a world. Without one, the control state is dropped map
		// by map.
		if (fallbackWorld != null) {
			endMultiplayerControlLoss(null, fallbackWorld, playerId, false);
		} else {
			multiplayerControlTimers.remove(playerId);
			multiplayerControlTargets.remove(playerId);
			multiplayerControlCooldowns.remove(playerId);
			multiplayerControlJumpCooldowns.remove(playerId);
			multiplayerControlJumpBoostTicks.remove(playerId);
			multiplayerControlProxyEntities.remove(playerId);
			multiplayerControlPrevModes.remove(playerId);
		}
		clearZombieMirageScene(fallbackWorld, playerId, true);
		clearNetherWatcherScene(fallbackWorld, playerId, true);
		clearNetherFalseChaseScene(fallbackWorld, playerId, true);
		clearCaveDiggerScene(fallbackWorld, playerId, true);
		clearSwapScene(fallbackWorld, playerId, true);
		// Vanish and trap entries are removed even with a null world. Only the restore step needs
		// the server.
		MobVanishScene vanish = activeMobVanishScenes.remove(playerId);
		if (vanish != null && fallbackWorld != null && fallbackWorld.method_8503() != null) {
			restoreHostileVanishSceneNow(fallbackWorld.method_8503(), vanish);
		}
		BedrockTrapScene trap = activeBedrockTraps.remove(playerId);
		if (trap != null && fallbackWorld != null && fallbackWorld.method_8503() != null) {
			// The trap is restored in the dimension it recorded, not necessarily in fallbackWorld.
			class_3218 trapLevel = fallbackWorld.method_8503().method_3847(trap.dimension());
			if (trapLevel != null) {
				restoreBedrockTrap(trapLevel, trap);
			}
		}
	}

	private void cleanupVoidScene(UUID playerId, class_3218 world) {
		clearVoidEncounter(playerId, world, true);
		clearVoidFinaleState(playerId, world);
	}

	/**
	 * Combat encounters are cleared first, then the void scene, then the home boss scene.
	 */
	void cleanupTransientEncounters(UUID playerId, class_3218 fallbackWorld) {
		cleanupRegularCombatEncounters(playerId, fallbackWorld);
		cleanupVoidScene(playerId, fallbackWorld);
		clearHomeBossScene(fallbackWorld, playerId);
	}

	private void cleanupPlayerRuntimeState(UUID playerId) {
		runtimeStore.clearPlayer(playerId);
	}

	private void tickStalkerHardTimeout(UUID playerId) {
		if (!hasActiveStalker(playerId)) {
			stalkerHardCleanupTimer.remove(playerId);
			return;
		}

		// A missing timer starts from 1500. Reaching 0 removes the entity too.
		int timer = stalkerHardCleanupTimer.getOrDefault(playerId, STALKER_HARD_CLEANUP_TICKS) - 1;
		if (timer <= 0) {
			clearStalkerForPlayer(playerId, true);
			LOGGER.warn("Force-cleaned stuck Beldavel stalker for player {}", playerId);
			return;
		}
		stalkerHardCleanupTimer.put(playerId, timer);
	}

	/**
	 * Returns 1 on success and 0 otherwise. The disguise is applied before spawn so that spawn can
	 * see it.
	 */
	int debugSpawnStalker(class_3222 player, boolean hunter) {
		UUID playerId = player.method_5667();
		class_3218 world = player.method_51469();
		if (hasActiveStalker(playerId)) {
			player.method_43496(class_2561.method_43470("[Debug] stalker is already active"));
			return 0;
		}
		BeldavelStalker stalker = new BeldavelStalker();
		if (hunter) {
			maybeApplyHunterFriendDisguise(stalker, getThreatStage(playerId));
		}
		stalker.spawn(player, world, hunter);
		// On failure, registerStalkerForPlayer has already cleared the player's stalker state.
		if (!registerStalkerForPlayer(playerId, stalker)) {
			player.method_43496(class_2561.method_43470("[Debug] stalker failed to spawn here"));
			return 0;
		}
		player.method_43496(class_2561.method_43470(hunter ? "[Debug] hunter stalker triggered" : "[Debug] watcher stalker triggered"));
		return 1;
	}

	int debugSpawnPhantomChest(class_3222 player) {
		class_3218 world = player.method_51469();
		class_2338 placedChest = BeldavelPhantomChest.tryPlace(player, world);
		if (placedChest == null) {
			player.method_43496(class_2561.method_43470("[Debug] could not place phantom chest in nearby cave"));
			return 0;
		}
		markPhantomChest(world, placedChest);
		player.method_43496(class_2561.method_43470("[Debug] phantom chest triggered"));
		return 1;
	}

}
