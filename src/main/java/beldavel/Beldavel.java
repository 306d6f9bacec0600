package beldavel;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1314;
import net.minecraft.class_1321;
import net.minecraft.class_1430;
import net.minecraft.class_1439;
import net.minecraft.class_1538;
import net.minecraft.class_1548;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_1661;
import net.minecraft.class_167;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1838;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2183;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2382;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2415;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2586;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2770;
import net.minecraft.class_2897;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3468;
import net.minecraft.class_3481;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3793;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4048;
import net.minecraft.class_4970;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8242;
import net.minecraft.class_8779;
import net.minecraft.class_9262;
import net.minecraft.class_9301;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point. Every static field below is built when the class loads, in source order. A
 * field that uses another, like a block item using its block, must therefore come after it, or it
 * would see null.
 */
public class Beldavel implements ModInitializer {
	public static final String MOD_ID = "beldavel";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	/**
	 * One generator shared by the whole mod. It is created without a seed, so results differ on
	 * every run.
	 */
	public static final Random RANDOM = new Random();

	/**
	 * The boolean given to BeldavelSpawnItem is the only difference between the two eggs.
	 */
	public static final class_1792 WATCHER_EGG = new BeldavelSpawnItem(false);
	public static final class_1792 HUNTER_EGG = new BeldavelSpawnItem(true);
	/**
	 * Stack size is capped at 1, so each fragment takes its own inventory slot.
	 */
	public static final class_1792 MEMORY_FRAGMENT = new class_1792(new class_1792.class_1793().method_7889(1));
	/**
	 * This is only a registry key for the dimension id "beldavel:beldavel_void". Code that travels
	 * there looks the level up by this key, so the id string must match the dimension the game
	 * actually loads.
	 */
	public static final class_5321<class_1937> BELDAVEL_VOID_LEVEL = class_5321.method_29179(
			class_7924.field_41223,
			class_2960.method_60655(MOD_ID, "beldavel_void")
	);
	/**
	 * Hardness 1.5 with blast resistance 1200 means the block can be mined normally but explosions
	 * don't remove it. It uses the same settings as VOID_RETURN_BLOCK below.
	 */
	public static final class_2248 VOID_GATE_BLOCK = new class_2248(
			class_4970.class_2251.method_9637()
					.method_9629(1.5F, 1200.0F)
					.method_9634()
					.method_22488()
	);

	/**
	 * Wraps VOID_GATE_BLOCK, which must already be built at this point. See the note on static
	 * order above.
	 */
	public static final class_1792 VOID_GATE_ITEM = new class_1747(VOID_GATE_BLOCK, new class_1792.class_1793());
	/**
	 * This is a separate instance with settings identical to VOID_GATE_BLOCK. Each block needs its
	 * own object, so one instance cannot be shared between the two.
	 */
	public static final class_2248 VOID_RETURN_BLOCK = new class_2248(
			class_4970.class_2251.method_9637()
					.method_9629(1.5F, 1200.0F)
					.method_9634()
					.method_22488()
	);

	public static final class_1792 VOID_RETURN_ITEM = new class_1747(VOID_RETURN_BLOCK, new class_1792.class_1793());
	/**
	 * Unlike the two gate blocks, this one keeps default collision and opacity. Its blast
	 * resistance of 6.0 is low enough for explosions to break it.
	 */
	public static final class_2248 FRACTURED_MEMORY_BLOCK = new class_2248(
			class_4970.class_2251.method_9637()
					.method_9629(2.6F, 6.0F)
	);

	public static final class_1792 FRACTURED_MEMORY_ITEM = new class_1747(FRACTURED_MEMORY_BLOCK, new class_1792.class_1793());

	/**
	 * Registering here, at class load, puts the type into the entity registry under
	 * "beldavel:stalker". Entities saved in a world are stored under this id, so renaming it leaves
	 * saved stalkers without a type. It tracks within 8 chunks, and position updates are sent
	 * every 2 ticks.
	 */
	public static final class_1299<BeldavelStalkerEntity> BELDAVEL_STALKER = class_2378.method_10230(
			class_7923.field_41177,
			class_2960.method_60655(MOD_ID, "stalker"),
			FabricEntityTypeBuilder.create(class_1311.field_6302, BeldavelStalkerEntity::new)
					.dimensions(class_4048.method_18385(0.6f, 1.95f))
					.trackRangeChunks(8)
					.trackedUpdateRate(2)
					.build()
	);
	/**
	 * The boss has a larger box than the other three types (0.9 by 2.9) and the widest tracking
	 * range, 10 chunks. It is the only one of them marked fire immune.
	 */
	public static final class_1299<BeldavelBossEntity> BELDAVEL_BOSS = class_2378.method_10230(
			class_7923.field_41177,
			class_2960.method_60655(MOD_ID, "boss"),
			FabricEntityTypeBuilder.create(class_1311.field_6302, BeldavelBossEntity::new)
					.dimensions(class_4048.method_18385(0.9f, 2.9f))
					.trackRangeChunks(10)
					.trackedUpdateRate(2)
					.fireImmune()
					.build()
	);
	/**
	 * The clone is registered as "player_clone", not "clone". It shares the 0.6 by 1.95 box of the
	 * stalker and friend types.
	 */
	public static final class_1299<BeldavelCloneEntity> BELDAVEL_CLONE = class_2378.method_10230(
			class_7923.field_41177,
			class_2960.method_60655(MOD_ID, "player_clone"),
			FabricEntityTypeBuilder.create(class_1311.field_6302, BeldavelCloneEntity::new)
					.dimensions(class_4048.method_18385(0.6f, 1.95f))
					.trackRangeChunks(10)
					.trackedUpdateRate(2)
					.build()
	);
	public static final class_1299<BeldavelFriendEntity> BELDAVEL_FRIEND = class_2378.method_10230(
			class_7923.field_41177,
			class_2960.method_60655(MOD_ID, "friend_apparition"),
			FabricEntityTypeBuilder.create(class_1311.field_6302, BeldavelFriendEntity::new)
					.dimensions(class_4048.method_18385(0.6f, 1.95f))
					.trackRangeChunks(10)
					.trackedUpdateRate(2)
					.build()
	);

	/**
	 * Holds one BeldavelPlayerRuntimeState per player UUID. Every map below built with mapView is a
	 * keyed view onto a single field of that state.
	 *
	 * This store must stay declared above every mapView field, since Java runs field initializers
	 * in source order and the views below would otherwise be built from a null store.
	 */
	private final BeldavelPlayerRuntimeStore runtimeStore = new BeldavelPlayerRuntimeStore();
	/**
	 * The store's own map of whole states, keyed by player UUID.
	 */
	private final Map<UUID, BeldavelPlayerRuntimeState> playerRuntime = runtimeStore.states();
	/**
	 * The two lambdas tie this map to state.core.spawnTimer. A put here writes through the setter
	 * into that field, and a get reads it back through the getter. The same pattern holds for
	 * every mapView field below, each bound to the field named in its lambdas.
	 */
	private final Map<UUID, Integer> spawnTimers = runtimeStore.mapView(state -> state.core.spawnTimer, (state, value) -> state.core.spawnTimer = value);
	private final Map<UUID, BeldavelStalker> activeStalkers = runtimeStore.mapView(state -> state.core.activeStalker, (state, value) -> state.core.activeStalker = value);
	private final Map<UUID, PlayerState> playerStates = runtimeStore.mapView(state -> state.core.playerState, (state, value) -> state.core.playerState = value);
	private final Map<UUID, Boolean> wasCreative = runtimeStore.mapView(state -> state.core.wasCreative, (state, value) -> state.core.wasCreative = value);
	private final Map<UUID, Integer> afkTicks = runtimeStore.mapView(state -> state.core.afkTicks, (state, value) -> state.core.afkTicks = value);
	private final Map<UUID, Integer> disc11Timer = runtimeStore.mapView(state -> state.core.disc11Timer, (state, value) -> state.core.disc11Timer = value);
	private final Map<UUID, Boolean> hasSeenBeldavel = runtimeStore.mapView(state -> state.core.hasSeenBeldavel, (state, value) -> state.core.hasSeenBeldavel = value);
	private final Map<UUID, Integer> structureTimer = runtimeStore.mapView(state -> state.ambient.structureTimer, (state, value) -> state.ambient.structureTimer = value);
	private final Map<UUID, Integer> watchTimer = runtimeStore.mapView(state -> state.ambient.watchTimer, (state, value) -> state.ambient.watchTimer = value);
	private final Map<UUID, Integer> homeTimer = runtimeStore.mapView(state -> state.ambient.homeTimer, (state, value) -> state.ambient.homeTimer = value);
	private final Map<UUID, Integer> chestTimer = runtimeStore.mapView(state -> state.ambient.chestTimer, (state, value) -> state.ambient.chestTimer = value);
	private final Map<UUID, Integer> bedHintTimer = runtimeStore.mapView(state -> state.ambient.bedHintTimer, (state, value) -> state.ambient.bedHintTimer = value);
	private final Map<UUID, Integer> villageScanTimer = runtimeStore.mapView(state -> state.village.scanTimer, (state, value) -> state.village.scanTimer = value);
	private final Map<UUID, VillageTheftWatch> villageTheftWatch = runtimeStore.mapView(state -> state.village.theftWatch, (state, value) -> state.village.theftWatch = value);
	/**
	 * The crime center is stored apart from its dimension on the next line. A position is only
	 * meaningful together with the dimension key stored for the same player.
	 */
	private final Map<UUID, class_2338> villageCrimeCenter = runtimeStore.mapView(state -> state.village.crimeCenter, (state, value) -> state.village.crimeCenter = value);
	private final Map<UUID, class_5321<class_1937>> villageCrimeDimension = runtimeStore.mapView(state -> state.village.crimeDimension, (state, value) -> state.village.crimeDimension = value);
	/**
	 * This is a plain HashMap, not a store view. Its entries live outside the per-player state, so
	 * clearing that state leaves them in place.
	 */
	private final Map<UUID, Integer> villageMobHitCooldown = new HashMap<>();
	private final Map<UUID, Integer> villagePlayerHitCooldown = runtimeStore.mapView(state -> state.village.playerHitCooldown, (state, value) -> state.village.playerHitCooldown = value);
	private final Map<UUID, Integer> stalkerHardCleanupTimer = runtimeStore.mapView(state -> state.core.stalkerHardCleanupTimer, (state, value) -> state.core.stalkerHardCleanupTimer = value);
	private final Map<UUID, Integer> hauntTimers = runtimeStore.mapView(state -> state.director.hauntTimer, (state, value) -> state.director.hauntTimer = value);
	private final Map<UUID, Integer> hauntRecoveryWindowTimers = runtimeStore.mapView(state -> state.director.hauntRecoveryWindow, (state, value) -> state.director.hauntRecoveryWindow = value);
	/**
	 * The type is kept as an Integer, together with a repeat streak on the next line. Together
	 * they let the director count how often the same haunt type came up in a row.
	 */
	private final Map<UUID, Integer> hauntLastEventType = runtimeStore.mapView(state -> state.director.hauntLastEventType, (state, value) -> state.director.hauntLastEventType = value);
	private final Map<UUID, Integer> hauntRepeatStreak = runtimeStore.mapView(state -> state.director.hauntRepeatStreak, (state, value) -> state.director.hauntRepeatStreak = value);
	private final Map<UUID, Integer> hauntHiddenPhase = runtimeStore.mapView(state -> state.director.hauntHiddenPhase, (state, value) -> state.director.hauntHiddenPhase = value);
	private final Map<UUID, Integer> ambushTimers = runtimeStore.mapView(state -> state.director.ambushTimer, (state, value) -> state.director.ambushTimer = value);
	private final Map<UUID, Integer> dreadLevels = runtimeStore.mapView(state -> state.director.dread, (state, value) -> state.director.dread = value);
	private final Map<UUID, Integer> stressLevels = runtimeStore.mapView(state -> state.director.stress, (state, value) -> state.director.stress = value);
	/**
	 * Stored per player together with hardEventCounts. The count belongs to the night identified
	 * by this key.
	 */
	private final Map<UUID, Long> hardEventNightKeys = runtimeStore.mapView(state -> state.director.hardEventNightKey, (state, value) -> state.director.hardEventNightKey = value);
	private final Map<UUID, Integer> hardEventCounts = runtimeStore.mapView(state -> state.director.hardEventCount, (state, value) -> state.director.hardEventCount = value);
	private final Map<UUID, Integer> paranoiaNightTimers = runtimeStore.mapView(state -> state.paranoia.nightTimer, (state, value) -> state.paranoia.nightTimer = value);
	private final Map<UUID, Integer> paranoiaDayTimers = runtimeStore.mapView(state -> state.paranoia.dayTimer, (state, value) -> state.paranoia.dayTimer = value);
	private final Map<UUID, Integer> paranoiaFootstepTimers = runtimeStore.mapView(state -> state.paranoia.footstepTimer, (state, value) -> state.paranoia.footstepTimer = value);
	private final Map<UUID, Integer> paranoiaCloneTimers = runtimeStore.mapView(state -> state.paranoia.cloneTimer, (state, value) -> state.paranoia.cloneTimer = value);
	private final Map<UUID, Integer> paranoiaGlitchTimers = runtimeStore.mapView(state -> state.paranoia.glitchTimer, (state, value) -> state.paranoia.glitchTimer = value);
	private final Map<UUID, FootstepSequence> paranoiaFootstepSequences = runtimeStore.mapView(state -> state.paranoia.footstepSequence, (state, value) -> state.paranoia.footstepSequence = value);
	private final Map<UUID, Integer> paranoiaTurnScores = runtimeStore.mapView(state -> state.paranoia.turnScore, (state, value) -> state.paranoia.turnScore = value);
	/**
	 * Holds the previous yaw so the next tick can compare against it. It is a Float, so a missing
	 * entry reads back as null, not 0.
	 */
	private final Map<UUID, Float> paranoiaLastYaw = runtimeStore.mapView(state -> state.paranoia.lastYaw, (state, value) -> state.paranoia.lastYaw = value);
	private final Map<UUID, Boolean> paranoiaStalkerSeen = runtimeStore.mapView(state -> state.paranoia.stalkerSeen, (state, value) -> state.paranoia.stalkerSeen = value);
	private final Map<UUID, Boolean> paranoiaStalkerBehind = runtimeStore.mapView(state -> state.paranoia.stalkerBehind, (state, value) -> state.paranoia.stalkerBehind = value);

	private final Map<UUID, Integer> voidGateCooldowns = runtimeStore.mapView(state -> state.voidState.gateCooldown, (state, value) -> state.voidState.gateCooldown = value);
	private final Map<UUID, Integer> directorQuietTimers = runtimeStore.mapView(state -> state.director.quietTicks, (state, value) -> state.director.quietTicks = value);
	private final Map<UUID, Integer> directorBurstTimers = runtimeStore.mapView(state -> state.director.burstTicks, (state, value) -> state.director.burstTicks = value);
	private final Map<UUID, Integer> directorBuildUp = runtimeStore.mapView(state -> state.director.buildUp, (state, value) -> state.director.buildUp = value);
	private final Map<UUID, Integer> directorStrikeCooldowns = runtimeStore.mapView(state -> state.director.strikeCooldown, (state, value) -> state.director.strikeCooldown = value);
	private final Map<UUID, Integer> voidMindTimers = runtimeStore.mapView(state -> state.voidState.mindTimer, (state, value) -> state.voidState.mindTimer = value);
	private final Map<UUID, Integer> voidProtectCooldowns = runtimeStore.mapView(state -> state.voidState.protectCooldown, (state, value) -> state.voidState.protectCooldown = value);
	private final Map<UUID, Integer> voidSceneTimers = runtimeStore.mapView(state -> state.voidState.sceneTimer, (state, value) -> state.voidState.sceneTimer = value);
	private final Map<UUID, Integer> voidNoProgressTicks = runtimeStore.mapView(state -> state.voidState.noProgressTicks, (state, value) -> state.voidState.noProgressTicks = value);
	/**
	 * Stores the fragment count from the previous check. voidNoProgressTicks is tracked next to
	 * it.
	 */
	private final Map<UUID, Integer> voidLastFragmentCount = runtimeStore.mapView(state -> state.voidState.lastFragmentCount, (state, value) -> state.voidState.lastFragmentCount = value);
	private final Map<UUID, Integer> voidPressurePulseCooldowns = runtimeStore.mapView(state -> state.voidState.pressurePulseCooldown, (state, value) -> state.voidState.pressurePulseCooldown = value);
	private final Map<UUID, Integer> actionEventCooldowns = runtimeStore.mapView(state -> state.actions.eventCooldown, (state, value) -> state.actions.eventCooldown = value);
	private final Map<UUID, Integer> actionChatCooldowns = runtimeStore.mapView(state -> state.actions.chatCooldown, (state, value) -> state.actions.chatCooldown = value);
	private final Map<UUID, Integer> actionSleepCooldowns = runtimeStore.mapView(state -> state.actions.sleepCooldown, (state, value) -> state.actions.sleepCooldown = value);
	private final Map<UUID, Integer> actionMineCooldowns = runtimeStore.mapView(state -> state.actions.mineCooldown, (state, value) -> state.actions.mineCooldown = value);
	private final Map<UUID, Integer> actionMineStreak = runtimeStore.mapView(state -> state.actions.mineStreak, (state, value) -> state.actions.mineStreak = value);
	private final Map<UUID, Integer> actionMineTarget = runtimeStore.mapView(state -> state.actions.mineTarget, (state, value) -> state.actions.mineTarget = value);
	private final Map<UUID, Integer> lastSleepStat = runtimeStore.mapView(state -> state.actions.lastSleepStat, (state, value) -> state.actions.lastSleepStat = value);
	private final Map<UUID, Integer> lightningTimers = runtimeStore.mapView(state -> state.ambient.lightningTimer, (state, value) -> state.ambient.lightningTimer = value);
	private final Map<UUID, Integer> pcErrorTimers = runtimeStore.mapView(state -> state.ambient.pcErrorTimer, (state, value) -> state.ambient.pcErrorTimer = value);
	private final Map<UUID, Integer> ghostMinerTimers = runtimeStore.mapView(state -> state.ambient.ghostMinerTimer, (state, value) -> state.ambient.ghostMinerTimer = value);
	private final Map<UUID, Integer> worldCorruptionTimers = runtimeStore.mapView(state -> state.ambient.worldCorruptionTimer, (state, value) -> state.ambient.worldCorruptionTimer = value);
	private final Map<UUID, Integer> fakeHunterTimers = runtimeStore.mapView(state -> state.ambient.fakeHunterTimer, (state, value) -> state.ambient.fakeHunterTimer = value);
	private final Map<UUID, Integer> fakeHunterCooldowns = runtimeStore.mapView(state -> state.ambient.fakeHunterCooldown, (state, value) -> state.ambient.fakeHunterCooldown = value);
	private final Map<UUID, Integer> homeTamperTimers = runtimeStore.mapView(state -> state.home.tamperTimer, (state, value) -> state.home.tamperTimer = value);
	private final Map<UUID, Integer> homeTrailTimers = runtimeStore.mapView(state -> state.home.trailTimer, (state, value) -> state.home.trailTimer = value);
	private final Map<UUID, Integer> homeNightWatcherTimers = runtimeStore.mapView(state -> state.home.nightWatcherTimer, (state, value) -> state.home.nightWatcherTimer = value);
	private final Map<UUID, class_2338> liveHomeAnchors = runtimeStore.mapView(state -> state.home.liveAnchor, (state, value) -> state.home.liveAnchor = value);
	private final Map<UUID, Integer> liveHomeAnchorRefreshTimers = runtimeStore.mapView(state -> state.home.liveAnchorRefresh, (state, value) -> state.home.liveAnchorRefresh = value);
	private final Map<UUID, Integer> multiplayerControlTimers = runtimeStore.mapView(state -> state.session.multiplayerControlTimer, (state, value) -> state.session.multiplayerControlTimer = value);
	/**
	 * Both key and value are player UUIDs. The value is another player's id, not a state of the
	 * key player.
	 */
	private final Map<UUID, UUID> multiplayerControlTargets = runtimeStore.mapView(state -> state.session.multiplayerControlTarget, (state, value) -> state.session.multiplayerControlTarget = value);
	private final Map<UUID, Integer> multiplayerControlCooldowns = runtimeStore.mapView(state -> state.session.multiplayerControlCooldown, (state, value) -> state.session.multiplayerControlCooldown = value);
	private final Map<UUID, Integer> multiplayerControlJumpCooldowns = runtimeStore.mapView(state -> state.session.multiplayerControlJumpCooldown, (state, value) -> state.session.multiplayerControlJumpCooldown = value);
	private final Map<UUID, Integer> multiplayerControlJumpBoostTicks = runtimeStore.mapView(state -> state.session.multiplayerControlJumpBoostTicks, (state, value) -> state.session.multiplayerControlJumpBoostTicks = value);
	/**
	 * Like villageMobHitCooldown, this is a plain HashMap kept outside the per-player store. The
	 * same goes for multiplayerControlPrevModes on the next line. Entries here are not removed
	 * along with a player's store state.
	 *
	 * Unlike the maps around them, these two are plain HashMaps. The no-world branch of
	 * cleanupRegularCombatEncounters removes them explicitly.
	 */
	private final Map<UUID, UUID> multiplayerControlProxyEntities = new HashMap<>();
	/**
	 * Records each player's previous game mode, so the mode can be put back when control ends.
	 */
	private final Map<UUID, class_1934> multiplayerControlPrevModes = new HashMap<>();
	private final Map<UUID, Integer> beldavelNameDebugCharges = runtimeStore.mapView(state -> state.session.beldavelNameDebugCharges, (state, value) -> state.session.beldavelNameDebugCharges = value);
	private final Map<UUID, Integer> ambientUiGlitchTimers = runtimeStore.mapView(state -> state.ambient.uiGlitchTimer, (state, value) -> state.ambient.uiGlitchTimer = value);
	private final Map<UUID, Integer> mobAnomalyTimers = runtimeStore.mapView(state -> state.ambient.mobAnomalyTimer, (state, value) -> state.ambient.mobAnomalyTimer = value);
	private final Map<UUID, Integer> mineSilhouetteCooldowns = runtimeStore.mapView(state -> state.ambient.mineSilhouetteCooldown, (state, value) -> state.ambient.mineSilhouetteCooldown = value);
	private final Map<UUID, Integer> unstableWatcherTimers = runtimeStore.mapView(state -> state.ambient.unstableWatcherTimer, (state, value) -> state.ambient.unstableWatcherTimer = value);
	/**
	 * This is a day number compared against the world day, not a tick countdown like the timers
	 * around it.
	 */
	private final Map<UUID, Integer> homeBossNextTriggerDay = runtimeStore.mapView(state -> state.home.bossNextTriggerDay, (state, value) -> state.home.bossNextTriggerDay = value);
	private final Map<UUID, Integer> homeVoidGateSpawnTimers = runtimeStore.mapView(state -> state.home.voidGateSpawnTimer, (state, value) -> state.home.voidGateSpawnTimer = value);
	/**
	 * Holds at most one running scene per player. Putting a new value replaces the field, so an
	 * older scene is no longer reachable through this map.
	 */
	private final Map<UUID, HomeBossScene> activeHomeBossScenes = runtimeStore.mapView(state -> state.home.activeBossScene, (state, value) -> state.home.activeBossScene = value);
	private final Map<UUID, Integer> legacyCaveAmbienceTimers = runtimeStore.mapView(state -> state.ambient.legacyCaveTimer, (state, value) -> state.ambient.legacyCaveTimer = value);
	private final Map<UUID, Integer> legacyVoidFogPulseTimers = runtimeStore.mapView(state -> state.ambient.legacyVoidFogTimer, (state, value) -> state.ambient.legacyVoidFogTimer = value);
	private final Map<UUID, Integer> humanBreakthroughTimers = runtimeStore.mapView(state -> state.ambient.humanBreakthroughTimer, (state, value) -> state.ambient.humanBreakthroughTimer = value);
	private final Map<UUID, Integer> pcIdentityTimers = runtimeStore.mapView(state -> state.ambient.pcIdentityTimer, (state, value) -> state.ambient.pcIdentityTimer = value);
	private final Map<UUID, Integer> silenceEventTimers = runtimeStore.mapView(state -> state.ambient.silenceEventTimer, (state, value) -> state.ambient.silenceEventTimer = value);
	private final Map<UUID, Integer> silenceActiveTicks = runtimeStore.mapView(state -> state.ambient.silenceActiveTicks, (state, value) -> state.ambient.silenceActiveTicks = value);
	private final Map<UUID, Integer> compassDistortionTicks = runtimeStore.mapView(state -> state.ambient.compassDistortionTicks, (state, value) -> state.ambient.compassDistortionTicks = value);
	private final Map<UUID, Integer> compassDistortionCooldowns = runtimeStore.mapView(state -> state.ambient.compassDistortionCooldown, (state, value) -> state.ambient.compassDistortionCooldown = value);
	private final Map<UUID, Integer> falseMemoryTimers = runtimeStore.mapView(state -> state.voidState.falseMemoryTimer, (state, value) -> state.voidState.falseMemoryTimer = value);
	/**
	 * Holds at most one memory site per player, in the void part of the state.
	 */
	private final Map<UUID, ActiveMemorySite> activeMemorySites = runtimeStore.mapView(state -> state.voidState.activeMemorySite, (state, value) -> state.voidState.activeMemorySite = value);
	/**
	 * Holds at most one friend encounter per player. It is the only field bound to
	 * state.encounters.
	 */
	private final Map<UUID, FriendEncounter> activeFriendEncounters = runtimeStore.mapView(state -> state.encounters.friendEncounter, (state, value) -> state.encounters.friendEncounter = value);

    // Saved inventory contents and hotbar slot for a player during a swap scene.
    private record SwapInventoryBackup(List<class_1799> items, int selectedSlot) {}

    private final Map<UUID, List<PendingFriendLine>> pendingFriendLines
        = runtimeStore.mapView(state -> state.encounters.pendingFriendLines, (state, value) -> state.encounters.pendingFriendLines = value);
    /**
     * Reads and writes go through runtimeStore into state.voidState.activeFinale.
     * clearVoidFinaleState is what removes an entry.
     */
    private final Map<UUID, VoidFinaleScene> activeVoidFinales
        = runtimeStore.mapView(state -> state.voidState.activeFinale, (state, value) -> state.voidState.activeFinale = value);
    private final Map<UUID, List<DelayedPlaceAction>> pendingHunterBuildLag
        = runtimeStore.mapView(state -> state.encounters.pendingHunterBuildLag, (state, value) -> state.encounters.pendingHunterBuildLag = value);
    /**
     * Unlike the neighbouring maps, this set is a plain in-memory HashSet and not a runtimeStore
     * view, so it starts empty on every load.
     */
    private final Set<UUID> internalHunterBuildLagPlayers = new HashSet<>();
    private class_3218 eventBalanceContextWorld;
    private UUID eventBalanceContextPlayerId;
    private final Map<String, Integer> phantomChestMarkers = new HashMap<>();
    private final Map<UUID, BeldavelPlayerClone> activeClones
        = runtimeStore.mapView(state -> state.encounters.activeClone, (state, value) -> state.encounters.activeClone = value);
    private final Map<UUID, BeldavelBossWorld> activeBossFights
        = runtimeStore.mapView(state -> state.encounters.activeBossFight, (state, value) -> state.encounters.activeBossFight = value);
    private final Map<UUID, Integer> bossSceneCooldowns
        = runtimeStore.mapView(state -> state.core.bossSceneCooldown, (state, value) -> state.core.bossSceneCooldown = value);
    private final Map<UUID, Boolean> stalkerSeenThisEncounter
        = runtimeStore.mapView(state -> state.core.stalkerSeenThisEncounter, (state, value) -> state.core.stalkerSeenThisEncounter = value);
    private final Map<UUID, class_2338> lastVoidPositions
        = runtimeStore.mapView(state -> state.voidState.lastVoidPos, (state, value) -> state.voidState.lastVoidPos = value);
    private final Map<UUID, Integer> caveDiggerTimers
        = runtimeStore.mapView(state -> state.ambient.caveDiggerTimer, (state, value) -> state.ambient.caveDiggerTimer = value);
    private final Map<UUID, Integer> hostileVanishTimers
        = runtimeStore.mapView(state -> state.ambient.hostileVanishTimer, (state, value) -> state.ambient.hostileVanishTimer = value);
    private final Map<UUID, Integer> swapEventTimers
        = runtimeStore.mapView(state -> state.ambient.swapEventTimer, (state, value) -> state.ambient.swapEventTimer = value);
    private final Map<UUID, Integer> forcedDropCooldowns
        = runtimeStore.mapView(state -> state.ambient.forcedDropCooldown, (state, value) -> state.ambient.forcedDropCooldown = value);
    private final Map<UUID, Integer> earlyMinePressureTimers
        = runtimeStore.mapView(state -> state.ambient.earlyMinePressureTimer, (state, value) -> state.ambient.earlyMinePressureTimer = value);
    private final Map<UUID, Integer> earlyNetherPressureTimers
        = runtimeStore.mapView(state -> state.ambient.earlyNetherPressureTimer, (state, value) -> state.ambient.earlyNetherPressureTimer = value);
    private final Map<UUID, Integer> earlyNetherStayTicks
        = runtimeStore.mapView(state -> state.ambient.earlyNetherStayTicks, (state, value) -> state.ambient.earlyNetherStayTicks = value);
    private final Map<UUID, Boolean> netherJoinStoryHold
        = runtimeStore.mapView(state -> state.ambient.netherJoinStoryHold, (state, value) -> state.ambient.netherJoinStoryHold = value);
    private final Map<UUID, Integer> netherJoinGraceTimers
        = runtimeStore.mapView(state -> state.ambient.netherJoinGraceTimer, (state, value) -> state.ambient.netherJoinGraceTimer = value);
    private final Map<UUID, Integer> zombieMirageCooldowns
        = runtimeStore.mapView(state -> state.ambient.zombieMirageCooldown, (state, value) -> state.ambient.zombieMirageCooldown = value);
    private final Map<UUID, Integer> netherWatcherTimers
        = runtimeStore.mapView(state -> state.ambient.netherWatcherTimer, (state, value) -> state.ambient.netherWatcherTimer = value);
    private final Map<UUID, Integer> netherFalseChaseTimers
        = runtimeStore.mapView(state -> state.ambient.netherFalseChaseTimer, (state, value) -> state.ambient.netherFalseChaseTimer = value);
    private final Map<UUID, Integer> netherTunnelEchoTimers
        = runtimeStore.mapView(state -> state.ambient.netherTunnelEchoTimer, (state, value) -> state.ambient.netherTunnelEchoTimer = value);
    private final Map<UUID, Integer> noHomeTrapCheckTimers
        = runtimeStore.mapView(state -> state.home.noHomeTrapCheckTimer, (state, value) -> state.home.noHomeTrapCheckTimer = value);
    private final Map<UUID, CaveDiggerScene> activeCaveDiggers
        = runtimeStore.mapView(state -> state.encounters.caveDiggerScene, (state, value) -> state.encounters.caveDiggerScene = value);
    private final Map<UUID, MobVanishScene> activeMobVanishScenes
        = runtimeStore.mapView(state -> state.encounters.mobVanishScene, (state, value) -> state.encounters.mobVanishScene = value);
    private final Map<UUID, SwapScene> activeSwapScenes
        = runtimeStore.mapView(state -> state.encounters.swapScene, (state, value) -> state.encounters.swapScene = value);
    private final Map<UUID, BedrockTrapScene> activeBedrockTraps
        = runtimeStore.mapView(state -> state.encounters.bedrockTrapScene, (state, value) -> state.encounters.bedrockTrapScene = value);

    /**
     * Each map reads and writes a runtimeStore field through the given getter and setter, keyed by
     * player UUID. Scenes use an entity map and a ticks map in pairs, and clearing must remove
     * both.
     */
    private final Map<UUID, UUID> activeZombieMirageEntities
        = runtimeStore.mapView(state -> state.encounters.zombieMirageEntity, (state, value) -> state.encounters.zombieMirageEntity = value);
    private final Map<UUID, Integer> activeZombieMirageTicks
        = runtimeStore.mapView(state -> state.encounters.zombieMirageTicks, (state, value) -> state.encounters.zombieMirageTicks = value);
    private final Map<UUID, UUID> activeNetherWatcherEntities
        = runtimeStore.mapView(state -> state.encounters.netherWatcherEntity, (state, value) -> state.encounters.netherWatcherEntity = value);
    private final Map<UUID, Integer> activeNetherWatcherTicks
        = runtimeStore.mapView(state -> state.encounters.netherWatcherTicks, (state, value) -> state.encounters.netherWatcherTicks = value);
    private final Map<UUID, UUID> activeNetherFalseChaseEntities
        = runtimeStore.mapView(state -> state.encounters.netherFalseChaseEntity, (state, value) -> state.encounters.netherFalseChaseEntity = value);
    private final Map<UUID, Integer> activeNetherFalseChaseTicks
        = runtimeStore.mapView(state -> state.encounters.netherFalseChaseTicks, (state, value) -> state.encounters.netherFalseChaseTicks = value);
    /**
     * These plain maps live only in this object and do not go through runtimeStore, so they are
     * separate from the per-player state that the views expose.
     */
    private final Map<UUID, SwapInventoryBackup> swapInventoryBackups = new HashMap<>();
    private final Map<UUID, Integer> caveAmbienceCooldowns = new HashMap<>();
    private final Map<UUID, Long> homeBossAttemptNights = new HashMap<>();
    /**
     * Keyed by entity UUID rather than player UUID; values are remaining ticks.
     */
    private final Map<UUID, Integer> transientEventEntities = new HashMap<>();

    private static final int MAX_DREAD = 100;
    private static final int MAX_STRESS = 100;
    private static final int MAX_HARD_EVENTS_PER_NIGHT = 2;
    private static final int MAX_PARANOIA = 100;
    private static final int MAX_BAD_REPUTATION = 100;
    private static final int HOME_VOID_GATE_MIN_DAY = 16;
    private static final int PARANOIA_NIGHT_INTERVAL = 400;
    private static final int PARANOIA_DAY_INTERVAL = 600;
    private static final int STALKER_HARD_TIMEOUT_TICKS = 1500;
    private static final int NETHER_JOIN_GRACE_MIN_TICKS = 2400;
    private static final int NETHER_JOIN_GRACE_MAX_TICKS = 3600;
    private static final int DIRECTOR_BUILD_MAX = 260;
    private static final int VOID_BOUNDARY_RADIUS = 160;
    private static final int VOID_FRAGMENT_TARGET = 4;
    private static final int ACTION_GLOBAL_COOLDOWN_MIN = 640;
    private static final int ACTION_GLOBAL_COOLDOWN_MAX = 1520;
    private static final int BOSS_SCENE_MIN_COOLDOWN = 4400;
    private static final int BOSS_SCENE_MAX_COOLDOWN = 7600;
    private static final int VOID_FINALE_SILENCE_MIN = 100;
    private static final int VOID_FINALE_SILENCE_MAX = 200;
    private static final int VOID_FINALE_GLITCH_TICKS = 160;
    private static final int VOID_FINALE_ROOM_RADIUS = 8;
    private static final int VOID_FINALE_ROOM_HEIGHT = 6;
    private static final int VOID_FINALE_TRUE_TARGET = 3;
    private static final String FINALE_TRIO_TAG = "beldavel_finale_trio";
    private static final int VOID_NO_PROGRESS_SOFT_TICKS = 6000;
    private static final int VOID_NO_PROGRESS_HARD_TICKS = 12000;
    private static final int VOID_NO_PROGRESS_RESET_TICKS = 18000;
    private static final int WORLD_CORRUPTION_START_DAY = 18;
    private static final int GHOST_MINER_START_DAY = 7;
    private static final int CAVE_DIGGER_START_DAY = 12;
    private static final boolean ENABLE_CAVE_DIGGER_EVENT = false;
    private static final int HOME_BOSS_MIN_DAYS = 5;
    private static final int HOME_BOSS_MAX_DAYS = 10;
    private static final int REPUTATION_DECAY_DAYS = 2;
    private static final int EARLY_MINE_PRESSURE_MAX_DAY = 3;
    private static final int HARD_EVENT_UNLOCK_DAY = 16;
    private static final int SCREAMER_UNLOCK_DAY = 18;
    private static final int HUNTER_UNLOCK_DAY = 28;
    private static final int NETHER_STORY_UNLOCK_DAY = 14;
    private static final int EARLY_NETHER_EJECT_TICKS = 3000;
    private static final int SWAP_PREVIEW_TICKS = 100;
    private static final int SWAP_PREVIEW_MIN_LOOK_TICKS = 4;
    private static final int SWAP_CLONE_HOLD_TICKS = 20;
    private static final int SWAP_CLONE_TURN_DELAY_TICKS = 10;
    private static final int SWAP_CAMERA_LOCK_TICKS = 10;
    private static final int AFK_KICK_TICKS = 12000;
    private static final int BEDROCK_TRAP_DURATION_TICKS = 6000;
    private static final int LEGACY_CAVE_MIN_TICKS = 2600;
    private static final int LEGACY_CAVE_MAX_TICKS = 7600;
    private static final int PC_IDENTITY_MIN_TICKS = 48000;
    private static final int PC_IDENTITY_MAX_TICKS = 108000;
    private static final double VILLAGE_THEFT_SAME_VILLAGE_RADIUS = 96.0;
    private static final double VILLAGE_HOSTILITY_RADIUS = 72.0;
    /**
     * Gives a 24-hour clock, so 9:05 PM is formatted as "21:05".
     */
    private static final DateTimeFormatter PC_LOCAL_TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");
    private static final int HAUNT_EVENT_WHISPER = 0;
    private static final int HAUNT_EVENT_DARKNESS = 1;
    private static final int HAUNT_EVENT_SCREAMER = 2;
    private static final int HAUNT_EVENT_HUNTER = 3;
    private static final int HAUNT_EVENT_DEBUFF = 4;
    private static final int HAUNT_EVENT_HOWL = 5;
    private static final int HAUNT_PHASE_MIN = 0;
    private static final int HAUNT_PHASE_MAX = 4;
    private static final int HAUNT_RECOVERY_MIN = 360;
    private static final int HAUNT_RECOVERY_MAX = 680;
    private static final float EVENT_CHANCE_MULT = 1.12F;
    private static final float EVENT_TIMER_MULT = 0.9F;

    private static final int ZOMBIE_MIRAGE_COOLDOWN_TICKS = 1600;
    private static final int ZOMBIE_MIRAGE_LIFETIME_TICKS = 18;
    private static final int NETHER_EVENT_MIN_DAY = 16;

    private static final boolean SHOW_RUNTIME_SYSTEM_TEXT = false;
    private static final String[] HUMAN_BREAKTHROUGH_TRUE = {
        "спаси.",
        "он присвоил мое тело.",
        "я не понимаю...",
        "я всё ещё здесь",
        "не верь никому",
        "небезопасно",
        "не засыпай"
    };
    private static final String[] HUMAN_BREAKTHROUGH_MISLEAD = {
        "иди налево",
        "теперь безопасно",
        "иди на свет",
        "копай глубже",
        "обернись",
        "уйди из дома"
    };

    static final String MEMORY_TEMPLATE_1 = "memory1";
    static final String MEMORY_TEMPLATE_2 = "memory2";
    static final String MEMORY_TEMPLATE_3 = "memory3";
    static final String MEMORY_TEMPLATE_4_FAKE = "memory4fake";
    static final String MEMORY_TEMPLATE_4_REAL = "memory4real";
    private static final String[] VOID_MEMORY_BASE = {MEMORY_TEMPLATE_1, MEMORY_TEMPLATE_2, MEMORY_TEMPLATE_3};

    private final Map<UUID, Long> lastDayChecked
        = runtimeStore.mapView(state -> state.core.lastDayChecked, (state, value) -> state.core.lastDayChecked = value);
    private final Map<UUID, Integer> daysSurvived
        = runtimeStore.mapView(state -> state.core.daysSurvived, (state, value) -> state.core.daysSurvived = value);
    private final Map<UUID, Float> dayMultiplier
        = runtimeStore.mapView(state -> state.core.dayMultiplier, (state, value) -> state.core.dayMultiplier = value);
    /**
     * The director is built after the four director maps above, which it needs non-null at
     * construction, so this field has to stay below them.
     */
    private final BeldavelDirector director = new BeldavelDirector(
        directorQuietTimers,
        directorBurstTimers,
        directorBuildUp,
        directorStrikeCooldowns,
        DIRECTOR_BUILD_MAX,
        RANDOM
    );
    /**
     * This is null until onInitialize runs.
     */
    private static Beldavel instance;

	/**
	 * 1500 ticks, 75 seconds at 20 ticks per second. This is the default for stalkers that are
	 * neither screamer nor hunter.
	 */
	private static final int STALKER_HARD_CLEANUP_TICKS = 20 * 75;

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

	private static final String[] FRIEND_KEYS = {"frostlark", "quillmoth", "tidewarden"};

    public static Beldavel getInstance() {
        return instance;
    }

    @Override
    public void onInitialize() {
        // The instance is set before bootstrap, handlers and commands are registered, so any of
        // them that calls getInstance during setup sees this object.
        instance = this;
        LOGGER.info("Beldavel is watching.");
        BeldavelBootstrap.initialize(this);
        BeldavelEventHandlers.register(this);
        BeldavelCommandRegistrar.register(this);
        LOGGER.info("Beldavel loaded.");
    }

    /**
     * A player gets at most one stalker, and a second call returns before anything is built while
     * one is active.
     */
    public void spawnForPlayer(class_3222 player, boolean hunter) {
        UUID id = player.method_5667();
        class_3218 world = player.method_51469();

        if (hasActiveStalker(id)) return;

        BeldavelStalker stalker = new BeldavelStalker();
        // The disguise is chosen from the threat stage before spawn, so a hunter appears in its
        // final look from the start.
        if (hunter) {
            int stage = getThreatStage(id);
            maybeApplyHunterFriendDisguise(stalker, stage);
        }

        stalker.spawn(player, world, hunter);
        registerStalkerForPlayer(id, stalker);
    }

    public static boolean teleportViaVoidGate(class_3222 player) {
        MinecraftServer server = player.field_13995;
        // With no server there is nowhere to resolve target worlds, so the gate reports failure.
        if (server == null) return false;

        // Any exception thrown while resolving worlds, preparing the arrival area or teleporting
        // ends in false instead of leaving the caller with an exception.
        try {
        class_3218 current = player.method_51469();
        // Using the gate from inside the void always leads out, and using it anywhere else always
        // leads in.
        if (current.method_27983() == BELDAVEL_VOID_LEVEL) {
            class_5321<class_1937> respawnDim = player.method_26281();
            class_3218 target = server.method_3847(respawnDim);
            // If the player's respawn dimension is not loaded, the server's default world is used
            // instead.
            if (target == null) target = server.method_30002();
            class_2338 base = player.method_26280();
            // With no respawn position set, the target world's spawn position is used as the
            // column.
            if (base == null) base = target.method_43126();
            class_2338 destination = findSafeOverworldArrival(target, base);
            // The +0.5 offsets put the player in the center of the block column instead of on its
            // corner.
            player.method_14251(target, destination.method_10263() + 0.5, destination.method_10264(), destination.method_10260() + 0.5, player.method_36454(), player.method_36455());
            runtimeMessageStatic(player, class_2561.method_43471("beldavel.system.void_gate_leave"));
            return true;
        }

        // A missing void dimension is reported as failure, and no teleport is attempted.
        class_3218 target = server.method_3847(BELDAVEL_VOID_LEVEL);
        if (target == null) {
            runtimeMessageStatic(player, class_2561.method_43471("beldavel.system.void_gate_missing_dimension"));
            return false;
        }

        // The arrival height is clamped twice, first to 70 to 96 and then to the world's build
        // range, so a world with a narrow height range still gives an in-bounds position.
        class_2338 destination = sanitizeVoidArrival(target, findSafeVoidArrival(target, player.method_24515()));
        // The arrival area is prepared before the teleport, so the player does not arrive before
        // it is ready.
        prepareVoidArrivalArea(target, destination);
        // The player is placed two blocks above the prepared arrival point.
        player.method_14251(target, destination.method_10263() + 0.5, destination.method_10264() + 2.0, destination.method_10260() + 0.5, player.method_36454(), player.method_36455());
        runtimeMessageStatic(player, class_2561.method_43471("beldavel.system.void_gate_enter"));
        return true;
        } catch (Exception e) {
            LOGGER.error("Void gate teleport failed: {}", e.getMessage(), e);
            runtimeMessageStatic(player, class_2561.method_43471("beldavel.system.void_gate_failed"));
            return false;
        }
    }

    private static void runtimeMessageStatic(class_3222 player, class_2561 message) {
        player.method_43496(message);
    }

    /**
     * The player lands one block above the highest motion-blocking block in the base column, but
     * never lower than one above the world bottom. For example, a top of 63 gives y 64.
     */
    private static class_2338 findSafeOverworldArrival(class_3218 world, class_2338 base) {
        int x = base.method_10263();
        int z = base.method_10260();
        int top = world.method_8624(class_2902.class_2903.field_13203, x, z);
        int y = Math.max(world.method_31607() + 1, top + 1);
        return new class_2338(x, y, z);
    }

    // The void arrival is always at the world origin, clamped between heights 70 and 96.
    private static class_2338 findSafeVoidArrival(class_3218 world, class_2338 base) {
        // The base argument is not read, so every player arrives at the same column.
        int x = 0;
        int z = 0;
        // For example, a heightmap value of 100 gives 102, which is clamped to 96, and a value of
        // 40 gives 42, which is raised to 70.
        int y = Math.max(70, Math.min(96, world.method_8624(class_2902.class_2903.field_13203, x, z) + 2));
        return new class_2338(x, y, z);
    }

    /**
     * Keeps the arrival at least 8 blocks above the world bottom and at least 16 below the upper
     * limit. If that range is empty, the lower bound wins.
     */
    private static class_2338 sanitizeVoidArrival(class_3218 world, class_2338 raw) {
        int minY = world.method_31607() + 8;
        int maxY = world.method_31600() - 16;
        // With a bottom of -64 and an upper limit of 320, y is held to the range -56 to 304.
        int y = Math.max(minY, Math.min(maxY, raw.method_10264()));
        return new class_2338(raw.method_10263(), y, raw.method_10260());
    }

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
		int minX = center.method_10263() - VOID_FINALE_ROOM_RADIUS;
		int maxX = center.method_10263() + VOID_FINALE_ROOM_RADIUS;
		int minZ = center.method_10260() - VOID_FINALE_ROOM_RADIUS;
		int maxZ = center.method_10260() + VOID_FINALE_ROOM_RADIUS;
		int floorY = center.method_10264() - 1;
		int ceilingY = center.method_10264() + VOID_FINALE_ROOM_HEIGHT;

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
			int grace = NETHER_JOIN_GRACE_MIN_TICKS + RANDOM.nextInt(NETHER_JOIN_GRACE_MAX_TICKS - NETHER_JOIN_GRACE_MIN_TICKS + 1);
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
		bossSceneCooldowns.put(playerId, BOSS_SCENE_MIN_COOLDOWN + RANDOM.nextInt(BOSS_SCENE_MAX_COOLDOWN - BOSS_SCENE_MIN_COOLDOWN + 1));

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

    /*
     * Entry points for debug commands that force individual haunt events for one player. Each returns
     * 1 when the event ran and 0 when it was refused or failed, and always sends the player a chat
     * line first. Nearly all per-player state goes through the map views below, so a containsKey check
     * on a view also reads the shared runtime store.
     */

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
        int clamped = Math.max(0, Math.min(MAX_BAD_REPUTATION, value));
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

    private void runtimeMessage(class_3222 player, class_2561 message) {
        player.method_43496(message);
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
        BeldavelNetworking.sendPcConsentPrompt(player);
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
        String name = RANDOM.nextBoolean() ? "tidewarden" : "frostlark";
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
        // A running session is ended first, so its proxy goes and its saved mode comes back
        // before the new one is saved.
        endMultiplayerControlLoss(player, world, playerId, false);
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
        // The previous mode must be saved here, before the game mode is changed below; saved any
        // later, the restore in endMultiplayerControlLoss would bring back the mode set here.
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
        boolean sessionActive = multiplayerControlTimers.remove(playerId) != null;
        multiplayerControlTargets.remove(playerId);
        multiplayerControlJumpCooldowns.remove(playerId);
        multiplayerControlJumpBoostTicks.remove(playerId);
        class_3222 player = fallbackPlayer;
        if (player == null && fallbackWorld != null && fallbackWorld.method_8503() != null && playerId != null) {
            player = fallbackWorld.method_8503().method_3760().method_14602(playerId);
        }
        // The camera, mode and client are reset only when a session was running.
        if (player != null && sessionActive) {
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
        if (days > EARLY_MINE_PRESSURE_MAX_DAY) {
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
        if (days < NETHER_STORY_UNLOCK_DAY) {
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
        if (stay >= EARLY_NETHER_EJECT_TICKS) {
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
            actionEventCooldowns.put(playerId, ACTION_GLOBAL_COOLDOWN_MIN + RANDOM.nextInt(ACTION_GLOBAL_COOLDOWN_MAX - ACTION_GLOBAL_COOLDOWN_MIN + 1));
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

    private void playCaveAmbienceThrottled(class_3222 player, class_3218 world, float volume, float pitch, int minCooldownTicks, int maxCooldownTicks) {
        if (player == null || world == null) return;
        UUID playerId = player.method_5667();
        int currentCooldown = caveAmbienceCooldowns.getOrDefault(playerId, 0);
        // At most one sound plays per cooldown window. The cooldown is counted down in
        // tickActionEventCooldowns.
        if (currentCooldown > 0) return;
        world.method_8396(null,
                player.method_24515(),
                class_3417.field_14564.comp_349(),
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
        return Math.max(0, Math.min(MAX_BAD_REPUTATION, state.badReputation));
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
        return Math.min(0.95f, baseChance * EVENT_CHANCE_MULT * getDayEventChanceMultiplier());
    }

    private int boostNormalEventTimer(int baseTicks) {
        // For example, 1000 ticks on day 5 gives 1000 * 0.9 * 1.28 = 1152. The result never goes
        // below 20.
        return Math.max(20, Math.round(baseTicks * EVENT_TIMER_MULT * getDayEventTimerMultiplier()));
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
        int after = Math.max(0, Math.min(MAX_BAD_REPUTATION, before + delta));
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
        if (nowDay - anchorDay < REPUTATION_DECAY_DAYS) return;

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

        class_1538 bolt = class_1299.field_6112.method_5883(world);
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
        BeldavelNetworking.sendGlitch(player, BeldavelNetworking.GLITCH_WINDOWS_ERROR_POPUP, errorVariant);
        world.method_8396(null, player.method_24515(), class_3417.field_18311.comp_349(), class_3419.field_15256, 0.65f, 0.45f);

        if (RANDOM.nextFloat() < 0.22f) {
            BeldavelNetworking.sendGlitch(player, BeldavelNetworking.GLITCH_HIDE_HOTBAR, 7);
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
        if (days < WORLD_CORRUPTION_START_DAY) return;

        // The day term counts from day 18, the first day this event can run. For example, day 58,
        // tier 2 and stress 30 give 2400 - 200 - 64 - 30 = 2106. The floor is 720.
        int baseInterval = Math.max(720, 2400 - ((days - WORLD_CORRUPTION_START_DAY) * 5) - (tier * 32) - stress);
        if (inSafeZone) baseInterval += 480;

        int timer = worldCorruptionTimers.getOrDefault(playerId, baseInterval + RANDOM.nextInt(Math.max(80, baseInterval / 2))) - 1;
        if (timer > 0) {
            worldCorruptionTimers.put(playerId, timer);
            return;
        }

        // A safe zone multiplies the chance by 0.55. The cap is 0.68.
        float spawnChance = Math.min(0.68f, 0.12f + ((days - WORLD_CORRUPTION_START_DAY) * 0.007f) + (tier * 0.045f) + (stress * 0.0011f));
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

	private void tickGhostMiner(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry,
								int stage, int stress, boolean safeZone) {
		if (player == null || world == null || world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
			return;
		}
		if (!player.method_5805() || player.method_7325()) {
			return;
		}

		int days = getTrackedDays(world, playerId);
		if (days < GHOST_MINER_START_DAY || !isNightForBossScene(world)) {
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

				float nearHomeWatcherChance = boostNormalEventChance(watcherBaseChance);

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
		activeZombieMirageTicks.put(playerId, ZOMBIE_MIRAGE_LIFETIME_TICKS);
		zombieMirageCooldowns.put(playerId, ZOMBIE_MIRAGE_COOLDOWN_TICKS);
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

    /**
     * Map entries are removed before the entity lookup, so the scene state is dropped even when
     * the entity can no longer be found. A null world is tolerated and skips removal.
     */
    private void clearZombieMirageScene(class_3218 world, UUID playerId, boolean removeEntity) {
        UUID entityId = activeZombieMirageEntities.remove(playerId);
        activeZombieMirageTicks.remove(playerId);
        if (!removeEntity || entityId == null) {
            return;
        }

        class_1297 entity = world != null ? world.method_14190(entityId) : null;
        if (entity == null && world != null && world.method_8503() != null) {
            entity = findEntityAcrossLevels(world.method_8503(), entityId);
        }
        if (entity != null && entity.method_5805()) {
            entity.method_31472();
        }
    }

    private void tickNetherEvents(class_3222 player, class_3218 world, UUID playerId,
                                  BeldavelProgressData.Entry entry, int stage) {
        // Leaving this dimension, or a locked story, removes both Nether scenes and their
        // entities.
        if (world.method_27983() != class_1937.field_25180) {
            clearNetherWatcherScene(world, playerId, true);
            clearNetherFalseChaseScene(world, playerId, true);
            return;
        }

        if (!isNetherStoryUnlocked(world, playerId, entry)) {
            clearNetherWatcherScene(world, playerId, true);
            clearNetherFalseChaseScene(world, playerId, true);
            return;
        }

        // Running scenes are ticked before the day, stage and mode gates, so they still count down
        // and clear while new events are blocked.
        tickActiveNetherWatcherScene(player, world, playerId);
        tickActiveNetherFalseChaseScene(player, world, playerId);

        int day = getTrackedDays(world, playerId);
        // New events need day 16 or later, stage 2 or higher, a live player, a false method_7325,
        // and a game mode other than field_9220.
        if (day < NETHER_EVENT_MIN_DAY || stage < 2 || !player.method_5805() || player.method_7325()
                || player.field_13974.method_14257() == class_1934.field_9220) {
            return;
        }

        // No new Nether events start while a boss fight, swap scene or void finale is running for
        // the player.
        if (activeBossFights.containsKey(playerId) || activeSwapScenes.containsKey(playerId) || activeVoidFinales.containsKey(playerId)) {
            return;
        }

        // The default is computed on every call, so RANDOM advances even when a timer already
        // exists. On first sight a player gets a fresh timer, and each call subtracts one. At
        // zero, a successful spawn resets to the long range, while a missed roll or a failed spawn
        // retries from the shorter range.
        int watcherTimer = netherWatcherTimers.getOrDefault(playerId, nextNetherEventTimer(220, 340)) - 1;
        if (watcherTimer <= 0) {
            if (RANDOM.nextFloat() < boostNormalEventChance(0.35F) && spawnNetherWatcherPerch(player, world, playerId, false)) {
                watcherTimer = nextNetherEventTimer(220, 340);
            } else {
                watcherTimer = nextNetherEventTimer(120, 190);
            }
        }
        netherWatcherTimers.put(playerId, watcherTimer);

        int falseChaseTimer = netherFalseChaseTimers.getOrDefault(playerId, nextNetherEventTimer(180, 300)) - 1;
        if (falseChaseTimer <= 0) {
            if (RANDOM.nextFloat() < boostNormalEventChance(0.28F) && spawnNetherFalseHunterRush(player, world, playerId, false)) {
                falseChaseTimer = nextNetherEventTimer(180, 300);
            } else {
                falseChaseTimer = nextNetherEventTimer(100, 160);
            }
        }
        netherFalseChaseTimers.put(playerId, falseChaseTimer);

        int tunnelEchoTimer = netherTunnelEchoTimers.getOrDefault(playerId, nextNetherEventTimer(160, 260)) - 1;
        if (tunnelEchoTimer <= 0) {
            if (RANDOM.nextFloat() < boostNormalEventChance(0.32F) && triggerNetherTunnelEcho(player, world, playerId, false)) {
                tunnelEchoTimer = nextNetherEventTimer(160, 260);
            } else {
                tunnelEchoTimer = nextNetherEventTimer(100, 150);
            }
        }
        netherTunnelEchoTimers.put(playerId, tunnelEchoTimer);
    }

    /**
     * The range is inclusive, and Math.max keeps the nextInt bound positive if max is below min.
     * For example, (100, 150) gives delta 51, so 100 to 150 seconds, which is 2000 to 3000 ticks
     * before boostNormalEventTimer adjusts it.
     */
    private int nextNetherEventTimer(int minSeconds, int maxSeconds) {
        int delta = Math.max(1, maxSeconds - minSeconds + 1);
        return boostNormalEventTimer(20 * (minSeconds + RANDOM.nextInt(delta)));
    }

    private boolean spawnNetherWatcherPerch(class_3222 player, class_3218 world, UUID playerId, boolean debugForce) {
        // Only one watcher exists per player; an older one is removed first.
        if (activeNetherWatcherEntities.containsKey(playerId)) {
            clearNetherWatcherScene(world, playerId, true);
        }

        class_2338 spawnPos = findOutsideFovPosition(player, world, 14.0, 28.0, 24, 0.15);
        if (spawnPos == null) {
            return false;
        }

        BeldavelStalkerEntity watcher = new BeldavelStalkerEntity(BELDAVEL_STALKER, world);
        watcher.method_5808(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5,
                player.method_36454() + 180.0F, 0.0F);
        watcher.method_5977(true);
        watcher.method_5803(true);
        watcher.method_5684(true);
        watcher.method_5952(false);

        // A rejected spawn records nothing, so the caller falls back to the short retry timer.
        if (!world.method_8649(watcher)) {
            return false;
        }

        faceMobAtPlayer(watcher, player);
        world.method_8396(null, watcher.method_24515(), class_3417.field_14621, class_3419.field_15251,
                debugForce ? 0.45F : 0.28F, 0.85F);
        activeNetherWatcherEntities.put(playerId, watcher.method_5667());
        // The watcher lasts 8 to 12 seconds, which is 160 to 240 ticks.
        activeNetherWatcherTicks.put(playerId, 20 * (8 + RANDOM.nextInt(5)));
        return true;
    }

    private void tickActiveNetherWatcherScene(class_3222 player, class_3218 world, UUID playerId) {
        UUID entityId = activeNetherWatcherEntities.get(playerId);
        if (entityId == null) {
            activeNetherWatcherTicks.remove(playerId);
            return;
        }

        class_1297 raw = world.method_14190(entityId);
        // A missing ticks entry counts as 0 and becomes -1, so the scene is cleared on this call.
        int ticks = activeNetherWatcherTicks.getOrDefault(playerId, 0) - 1;
        // The lookup uses only the current world. If the entity is not found here, the clear falls
        // back to searching every level.
        if (!(raw instanceof class_1308 watcher) || !watcher.method_5805() || ticks <= 0) {
            clearNetherWatcherScene(world, playerId, true);
            return;
        }

        watcher.method_5977(true);
        watcher.method_18799(class_243.field_1353);
        faceMobAtPlayer(watcher, player);

        // The watcher vanishes once the player comes within 20 blocks.
        if (watcher.method_5858(player) <= 400.0) {
            clearNetherWatcherScene(world, playerId, true);
            return;
        }

        activeNetherWatcherTicks.put(playerId, ticks);
    }

    private void clearNetherWatcherScene(class_3218 world, UUID playerId, boolean removeEntity) {
        UUID entityId = activeNetherWatcherEntities.remove(playerId);
        activeNetherWatcherTicks.remove(playerId);
        if (!removeEntity || entityId == null) {
            return;
        }

        class_1297 entity = world != null ? world.method_14190(entityId) : null;
        if (entity == null && world != null && world.method_8503() != null) {
            entity = findEntityAcrossLevels(world.method_8503(), entityId);
        }
        if (entity != null && entity.method_5805()) {
            entity.method_31472();
        }
    }

    private boolean spawnNetherFalseHunterRush(class_3222 player, class_3218 world, UUID playerId, boolean debugForce) {
        if (activeNetherFalseChaseEntities.containsKey(playerId)) {
            clearNetherFalseChaseScene(world, playerId, true);
        }

        class_2338 spawnPos = findOutsideFovPosition(player, world, 10.0, 16.0, 28, 0.2);
        if (spawnPos == null) {
            return false;
        }

        BeldavelStalkerEntity hunter = new BeldavelStalkerEntity(BELDAVEL_STALKER, world);
        hunter.method_5808(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5,
                player.method_36454() + 180.0F, 0.0F);
        hunter.method_5803(true);
        hunter.method_5684(true);
        hunter.method_5952(false);
        if (!world.method_8649(hunter)) {
            return false;
        }

        hunter.method_5980(player);
        world.method_8396(null, hunter.method_24515(), class_3417.field_14852, class_3419.field_15251,
                debugForce ? 0.5F : 0.35F, 0.8F);
        activeNetherFalseChaseEntities.put(playerId, hunter.method_5667());
        // The false chase lasts 40 ticks unless its entity disappears first.
        activeNetherFalseChaseTicks.put(playerId, 40);
        return true;
    }

    private void tickActiveNetherFalseChaseScene(class_3222 player, class_3218 world, UUID playerId) {
        UUID entityId = activeNetherFalseChaseEntities.get(playerId);
        if (entityId == null) {
            activeNetherFalseChaseTicks.remove(playerId);
            return;
        }

        class_1297 raw = world.method_14190(entityId);
        int ticks = activeNetherFalseChaseTicks.getOrDefault(playerId, 0) - 1;
        if (!(raw instanceof class_1308 hunter) || !hunter.method_5805() || ticks <= 0) {
            clearNetherFalseChaseScene(world, playerId, true);
            return;
        }

        hunter.method_5980(player);
        // Only class_1314 mobs get a navigation order; others are just targeted and turned.
        if (hunter instanceof class_1314 mob) {
            mob.method_5942().method_6335(player, 1.35);
        }
        faceMobAtPlayer(hunter, player);
        activeNetherFalseChaseTicks.put(playerId, ticks);
    }

    private void clearNetherFalseChaseScene(class_3218 world, UUID playerId, boolean removeEntity) {
        UUID entityId = activeNetherFalseChaseEntities.remove(playerId);
        activeNetherFalseChaseTicks.remove(playerId);
        if (!removeEntity || entityId == null) {
            return;
        }

        class_1297 entity = world != null ? world.method_14190(entityId) : null;
        if (entity == null && world != null && world.method_8503() != null) {
            entity = findEntityAcrossLevels(world.method_8503(), entityId);
        }
        if (entity != null && entity.method_5805()) {
            entity.method_31472();
        }
    }

    private boolean triggerNetherTunnelEcho(class_3222 player, class_3218 world, UUID playerId, boolean debugForce) {
        // The echo keeps no per-player scene. Its silhouette is tracked only in
        // transientEventEntities for 12 ticks. The method reports success even if the silhouette
        // spawn is rejected, because the effects have already played.
        class_2338 start = findOutsideFovPosition(player, world, 10.0, 18.0, 24, 0.1);
        if (start == null) {
            return false;
        }

        class_2338 playerPos = player.method_24515();
        // Integer.compare yields -1, 0 or 1 per axis, so each segment moves one block toward the
        // player, diagonally when both differ. When start shares the player's column, stepZ is
        // forced to 1 so the segments do not all land on start.
        int stepX = Integer.compare(playerPos.method_10263(), start.method_10263());
        int stepZ = Integer.compare(playerPos.method_10260(), start.method_10260());
        if (stepX == 0 && stepZ == 0) {
            stepZ = 1;
        }

        // Plays block-break effects (event 2001) along a short line toward the player.
        int length = 3 + RANDOM.nextInt(5);
        for (int i = 0; i < length; i++) {
            class_2338 segment = start.method_10069(stepX * i, 0, stepZ * i);
            class_2680 state = world.method_8320(segment);
            // Air positions get no effect.
            if (!state.method_26215()) {
                world.method_20290(2001, segment, class_2248.method_9507(state));
            }
        }

        world.method_8396(null, start, class_3417.field_14670, class_3419.field_15251,
                debugForce ? 0.5F : 0.35F, 0.72F);
        world.method_8396(null, start, class_3417.field_14621, class_3419.field_15251,
                debugForce ? 0.4F : 0.28F, 0.85F);

        BeldavelStalkerEntity silhouette = new BeldavelStalkerEntity(BELDAVEL_STALKER, world);
        silhouette.method_5808(start.method_10263() + 0.5, start.method_10264(), start.method_10260() + 0.5,
                player.method_36454() + 180.0F, 0.0F);
        silhouette.method_5977(true);
        silhouette.method_5803(true);
        silhouette.method_5684(true);
        silhouette.method_5952(false);
        if (world.method_8649(silhouette)) {
            transientEventEntities.put(silhouette.method_5667(), 12);
        }
        return true;
    }

    private void tickTransientEventEntities(MinecraftServer server) {
        if (transientEventEntities.isEmpty()) {
            return;
        }

        // Changes are gathered into nextTimers and toRemove and applied after the loop, because
        // removing from transientEventEntities while iterating its entry set would throw
        // ConcurrentModificationException.
        Map<UUID, Integer> nextTimers = new HashMap<>();
        List<UUID> toRemove = new ArrayList<>();
        for (Map.Entry<UUID, Integer> entry : transientEventEntities.entrySet()) {
            UUID entityId = entry.getKey();
            // A null timer counts as 0, so that entry is removed.
            int ticksRemaining = entry.getValue() == null ? 0 : entry.getValue() - 1;
            // Entries are not tied to a world, so every level is searched.
            class_1297 entity = findEntityAcrossLevels(server, entityId);
            if (entity == null || !entity.method_5805() || ticksRemaining <= 0) {
                if (entity != null && entity.method_5805()) {
                    entity.method_31472();
                }
                toRemove.add(entityId);
                continue;
            }
            nextTimers.put(entityId, ticksRemaining);
        }

        for (UUID entityId : toRemove) {
            transientEventEntities.remove(entityId);
        }
        for (Map.Entry<UUID, Integer> entry : nextTimers.entrySet()) {
            transientEventEntities.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns the first level's match, or null for a null server or id.
     */
    private class_1297 findEntityAcrossLevels(MinecraftServer server, UUID entityId) {
        if (server == null || entityId == null) {
            return null;
        }
        for (class_3218 world : server.method_3738()) {
            class_1297 entity = world.method_14190(entityId);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    // The cave digger event is switched off: any leftover scene and timer are cleared.
    private void tickCaveDiggerEvent(class_3222 player, class_3218 world, UUID playerId,
                                     BeldavelProgressData progress, BeldavelProgressData.Entry entry,
                                     int stage, int cursedLevel, boolean baseProtected) {
        clearCaveDiggerScene(world, playerId, true);
        caveDiggerTimers.remove(playerId);
    }

    private void tickActiveCaveDiggerScene(class_3222 player, class_3218 world, UUID playerId, CaveDiggerScene scene) {
        // Digger scenes live only in class_1937.field_25179 and never in a void dimension.
        if (world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
            clearCaveDiggerScene(world, playerId, true);
            return;
        }

        class_1297 raw = world.method_14190(scene.entityId);
        // If the digger is gone, only the map entry is dropped, since there is no entity to
        // remove.
        if (!(raw instanceof BeldavelStalkerEntity digger) || !digger.method_5805()) {
            activeCaveDiggers.remove(playerId);
            return;
        }

        // The scene ends with a sound when the player dies, endTick passes, or the digger is
        // within 2.8 blocks.
        if (!player.method_5805() || world.method_8510() >= scene.endTick || digger.method_5739(player) <= 2.8D) {
            world.method_8396(null, digger.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251,
                    0.45F, 0.95F);
            clearCaveDiggerScene(world, playerId, true);
            return;
        }

        faceMobAtPlayer(digger, player);
        // Facing updates every tick, but digging steps wait for nextStepTick.
        if (world.method_8510() < scene.nextStepTick) {
            return;
        }

        class_243 toPlayer = player.method_19538().method_1020(digger.method_19538());
        class_243 flat = new class_243(toPlayer.field_1352, 0.0D, toPlayer.field_1350);
        // A near-zero horizontal offset is skipped, since normalizing it would give no usable
        // direction. Step length is 0.9 to 1.35 blocks.
        if (flat.method_1027() > 0.001D) {
            class_243 step = flat.method_1029().method_1021(0.9D + (RANDOM.nextDouble() * 0.45D));
            int targetX = (int) Math.floor(digger.method_23317() + step.field_1352);
            int targetZ = (int) Math.floor(digger.method_23321() + step.field_1350);
            // The surface search starts at the player's Y rather than the digger's. If it finds
            // nothing, the digger stays put but the sounds and effects below still play.
            class_2338 safeFloor = findSafeCaveSurface(world, targetX, player.method_24515().method_10264(), targetZ, 1, 2);
            if (safeFloor != null) {
                digger.method_5814(safeFloor.method_10263() + 0.5D, safeFloor.method_10264(),
                        safeFloor.method_10260() + 0.5D);
            }
        }

        class_2338 diggerPos = digger.method_24515();
        class_2338 playerPos = player.method_24515();
        // tunnelPos is one block from the digger toward the player on each horizontal axis.
        int dx = Integer.compare(playerPos.method_10263(), diggerPos.method_10263());
        int dz = Integer.compare(playerPos.method_10260(), diggerPos.method_10260());
        class_2338 tunnelPos = diggerPos.method_10069(dx, 0, dz);

        world.method_8396(null, tunnelPos, class_3417.field_15026, class_3419.field_15245, 0.55F, 0.75F);
        world.method_8396(null, tunnelPos, class_3417.field_14670, class_3419.field_15251, 0.3F, 0.6F);
        world.method_8444(null, 2001, tunnelPos, class_2248.method_9507(class_2246.field_10340.method_9564()));
        digger.method_6104(class_1268.field_5808);

        // The next step comes 6 to 13 ticks later.
        scene.nextStepTick = world.method_8510() + 6L + RANDOM.nextInt(8);
    }

    private boolean spawnCaveDiggerScene(class_3222 player, class_3218 world, UUID playerId) {
        class_2338 spawnPos = findCaveDiggerSpawn(player, world);
        if (spawnPos == null) {
            return false;
        }

        BeldavelStalkerEntity digger = new BeldavelStalkerEntity(BELDAVEL_STALKER, world);
        digger.method_5814(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D);
        digger.method_5977(true);
        digger.method_5803(true);
        digger.method_5684(true);
        digger.method_5952(false);
        digger.method_5665(class_2561.method_43470("Beldavel"));
        digger.method_5880(false);
        digger.method_5646();
        digger.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8403));
        digger.method_5946(class_1304.field_6173, 0.0F);
        world.method_8649(digger);
        faceMobAtPlayer(digger, player);

        long now = world.method_8510();
        // endTick is 240 to 380 ticks after spawn (12 to 19 seconds), and the first step comes 6
        // ticks after spawn.
        activeCaveDiggers.put(playerId, new CaveDiggerScene(world.method_27983(),
                digger.method_5667(), now + (20L * (12 + RANDOM.nextInt(8))), now + 6L));
        world.method_8396(null, spawnPos, class_3417.field_15026, class_3419.field_15245, 0.7F, 0.65F);
        return true;
    }

    private void clearCaveDiggerScene(class_3218 world, UUID playerId, boolean removeEntity) {
        CaveDiggerScene scene = activeCaveDiggers.remove(playerId);
        if (!removeEntity || scene == null || world == null || world.method_8503() == null) {
            return;
        }
        // The entity is looked up in the dimension recorded in the scene, not in the world passed
        // in.
        class_3218 level = world.method_8503().method_3847(scene.dimension);
        if (level == null) {
            return;
        }
        class_1297 entity = level.method_14190(scene.entityId);
        if (entity != null && entity.method_5805()) {
            entity.method_31472();
        }
    }

    private boolean isPlayerInCaveEnvironment(class_3222 player, class_3218 world) {
        class_2338 playerPos = player.method_24515();
        // A true method_8311 result at the player's position rules out a cave.
        if (world.method_8311(playerPos)) {
            return false;
        }

        // Samples a 9x9x5 box of 405 positions, skipping air. For example, 90 filled blocks need
        // at least 30 listed blocks, using integer division.
        int caveBlocks = 0;
        int filledBlocks = 0;
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    class_2338 samplePos = playerPos.method_10069(dx, dy, dz);
                    class_2680 state = world.method_8320(samplePos);
                    if (state.method_26215()) {
                        continue;
                    }
                    filledBlocks++;
                    if (state.method_27852(class_2246.field_10340) || state.method_27852(class_2246.field_28888)
                            || state.method_27852(class_2246.field_29031) || state.method_27852(class_2246.field_27165)
                            || state.method_27852(class_2246.field_28049) || state.method_27852(class_2246.field_10115)
                            || state.method_27852(class_2246.field_10508)
                            || state.method_27852(class_2246.field_10474)) {
                        caveBlocks++;
                    }
                }
            }
        }
        // Fewer than 25 filled blocks never count as a cave.
        return filledBlocks > 24 && caveBlocks >= filledBlocks / 3;
    }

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
			if (candidate == null || Math.abs(candidate.method_10264() - anchor.method_10264()) > 1) {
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

		Collections.shuffle(mobs, RANDOM);
		// Whole seconds between the min and max: 20 * (4 + nextInt(5)), so 80, 100, 120, 140 or
		// 160 ticks.
		int durationTicks = 20 * (HOSTILE_VANISH_MIN_DURATION_TICKS / 20 + RANDOM.nextInt(1 + (HOSTILE_VANISH_MAX_DURATION_TICKS - HOSTILE_VANISH_MIN_DURATION_TICKS) / 20));
		List<MobVanishSnapshot> snapshots = new ArrayList<>();

		int cap = Math.min(12, mobs.size());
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
			boolean gazeReady = now - scene.phaseTick() >= SWAP_PREVIEW_MIN_LOOK_TICKS;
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

    private void stashSwapInventory(class_3222 player, UUID playerId) {
        // A second stash while a backup is pending is ignored, so the first backup is never
        // replaced by the already emptied inventory.
        if (player == null || playerId == null || swapInventoryBackups.containsKey(playerId)) {
            return;
        }
        class_1661 inventory = player.method_31548();
        int size = inventory.method_5439();
        List<class_1799> snapshot = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            snapshot.add(inventory.method_5438(i).method_7972());
            inventory.method_5447(i, class_1799.field_8037);
        }
        swapInventoryBackups.put(playerId, new SwapInventoryBackup(snapshot, inventory.field_7545));
        inventory.field_7545 = 0;
        player.field_7512.method_7623();
    }

    private void restoreSwapInventory(class_3222 player, UUID playerId) {
        if (player == null || playerId == null) {
            return;
        }
        // Removing the backup before applying it means each stash is restored at most once; with
        // no backup this does nothing.
        SwapInventoryBackup backup = swapInventoryBackups.remove(playerId);
        if (backup == null) {
            return;
        }
        class_1661 inventory = player.method_31548();
        int size = inventory.method_5439();
        // The backup and the current inventory may differ in size, e.g. a 36-entry backup into 41
        // slots copies 36 entries and sets the last 5 to field_8037.
        int copied = Math.min(size, backup.items().size());
        for (int i = 0; i < copied; i++) {
            inventory.method_5447(i, backup.items().get(i).method_7972());
        }
        for (int i = copied; i < size; i++) {
            inventory.method_5447(i, class_1799.field_8037);
        }
        // The saved slot is clamped into 0..size-1, e.g. a saved 9 with size 5 becomes 4; a size
        // of 0 gives max(0, -1), which is 0.
        inventory.field_7545 = Math.max(0, Math.min(size - 1, backup.selectedSlot()));
        player.field_7512.method_7623();
    }

    private BeldavelCloneEntity createSwapClone(class_3222 player, class_3218 world, UUID playerId, class_243 pos) {
        BeldavelCloneEntity clone = new BeldavelCloneEntity(BELDAVEL_CLONE, world);
        clone.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
        clone.method_5977(true);
        clone.method_5803(true);
        clone.method_5684(true);
        clone.method_5952(false);
        clone.method_5665(class_2561.method_43470(player.method_7334().getName()));
        clone.method_5880(false);
        clone.setOwnerUuid(playerId);
        for (class_1304 slot : class_1304.values()) {
            clone.method_5673(slot, player.method_6118(slot).method_7972());
        }
        return clone;
    }

    private void faceMobAtPlayer(class_1308 mob, class_3222 player) {
        if (mob == null || player == null) {
            return;
        }
        class_243 dir = player.method_19538().method_1020(mob.method_19538());
        // When the two positions nearly coincide there is no usable heading, so the current
        // rotation is kept.
        if (dir.method_1027() < 1.0E-5) {
            return;
        }
        // The yaw is atan2(-x, z) in degrees (57.2957... is 180/π). A direction of (0, 0, 1) gives
        // 0, and (-1, 0, 0) gives 90.
        float yaw = (float) (Math.atan2(-dir.field_1352, dir.field_1350) * (180.0D / Math.PI));
        mob.method_36456(yaw);
        mob.method_5847(yaw);
        mob.method_5636(yaw);
    }

    private void faceMobAwayFromPlayer(class_1308 mob, class_3222 player) {
        if (mob == null || player == null) {
            return;
        }
        // The subtraction is reversed from faceMobAtPlayer, so the mob ends up facing away.
        class_243 dir = mob.method_19538().method_1020(player.method_19538());
        if (dir.method_1027() < 1.0E-5) {
            return;
        }
        float yaw = (float) (Math.atan2(-dir.field_1352, dir.field_1350) * (180.0D / Math.PI));
        mob.method_36456(yaw);
        mob.method_5847(yaw);
        mob.method_5636(yaw);
    }

    private boolean isPlayerLookingAtEntity(class_3222 player, class_1297 target, double thresholdDot) {
        if (player == null || target == null || !player.method_6057(target)) {
            return false;
        }
        class_243 look = player.method_5720().method_1029();
        class_243 toTarget = target.method_33571().method_1020(player.method_33571()).method_1029();
        // thresholdDot is compared with the dot product of the two direction vectors. For unit
        // vectors, 0.9 accepts about 26 degrees off centre.
        return look.method_1026(toTarget) >= thresholdDot;
    }

    private class_2338 findSwapTeleportSpot(class_3222 player, class_3218 world) {
        class_2338 origin = player.method_24515();

        // The search makes up to 24 random tries at 4..8 blocks out and returns null if all fail,
        // so callers must handle null.
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            int distance = 4 + RANDOM.nextInt(5);
            int x = origin.method_10263() + (int) Math.round(Math.cos(angle) * distance);
            int z = origin.method_10260() + (int) Math.round(Math.sin(angle) * distance);

            class_2338 surface = findSwapSurfaceNearPlayerY(player, world, x, z);
            // Rounding can land a candidate close to the origin, so spots within the 3.0 check are
            // skipped.
            if (surface == null || surface.method_19771(origin, 3.0)) {
                continue;
            }
            return surface;
        }

        return null;
    }

    private class_2338 findSwapSurfaceNearPlayerY(class_3222 player, class_3218 world, int x, int z) {
        if (player == null || world == null) {
            return null;
        }
        class_2338 origin = player.method_24515();
        int playerY = origin.method_10264();
        boolean playerUnderSky = world.method_8311(origin);

        // Only feet levels within one block of playerY pass the check below, so the first passing
        // level from the top, at most playerY + 1, is returned.
        for (int y = playerY + 2; y >= playerY - 2; y--) {
            class_2338 below = new class_2338(x, y - 1, z);
            class_2338 feet = new class_2338(x, y, z);
            class_2338 head = feet.method_10084();
            class_2680 belowState = world.method_8320(below);
            if (Math.abs(feet.method_10264() - playerY) > 1
                    || belowState.method_26215()
                    || !belowState.method_51366()
                    || belowState.method_51176()
                    || belowState.method_26164(class_3481.field_15503)
                    || belowState.method_26164(class_3481.field_15475)
                    || !world.method_8320(feet).method_26215()
                    || !world.method_8320(head).method_26215()) {
                continue;
            }
            // When the player is under open sky the destination must be too, so an outdoor player
            // is not moved under cover.
            if (playerUnderSky && !world.method_8311(feet)) {
                continue;
            }
            return feet;
        }

        return null;
    }

    private void tickNoHomeBedrockTrap(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        // Traps only run in the field_25179 dimension and never in a void dimension.
        if (world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
            return;
        }

        // While a trap is active it is only ticked toward restoration, and no new trap is
        // considered.
        BedrockTrapScene active = activeBedrockTraps.get(playerId);
        if (active != null) {
            tickActiveBedrockTrap(world.method_8503(), playerId, active);
            return;
        }

        if (entry.noHomeBedrockTrapTriggered) {
            return;
        }

        // Nothing happens before 100 tracked days.
        if (getTrackedDays(world, playerId) < 100) {
            return;
        }

        // The first countdown starts at 600. The timer is re-armed to 1000..1799 before the home
        // check, so a player with a home is checked again only after another full countdown.
        int timer = noHomeTrapCheckTimers.getOrDefault(playerId, 600) - 1;
        if (timer > 0) {
            noHomeTrapCheckTimers.put(playerId, timer);
            return;
        }
        noHomeTrapCheckTimers.put(playerId, 1000 + RANDOM.nextInt(800));

        if (hasBuiltHome(player)) {
            return;
        }

        if (!startBedrockTrap(player, world, playerId)) {
            return;
        }

        // The one-time flag is set only after the trap actually started, so a failed start is
        // retried at the next check.
        entry.noHomeBedrockTrapTriggered = true;
        progress.method_80();
        markHardEvent(world, playerId);
        world.method_8396(null, player.method_24515(), class_3417.field_14792, class_3419.field_15251, 0.45f, 0.7f);
    }

    private void tickActiveBedrockTrap(MinecraftServer server, UUID playerId, BedrockTrapScene scene) {
        // Without a server, scene or level the entry is dropped and the replaced blocks are not
        // put back.
        if (server == null || scene == null) {
            activeBedrockTraps.remove(playerId);
            return;
        }
        class_3218 level = server.method_3847(scene.dimension());
        if (level == null) {
            activeBedrockTraps.remove(playerId);
            return;
        }
        // Blocks stay in place until method_8510 reaches restoreTick, which is 6000 past the
        // start.
        if (level.method_8510() < scene.restoreTick()) {
            return;
        }
        restoreBedrockTrap(level, scene);
        activeBedrockTraps.remove(playerId);
    }

    // Encloses the player in a 5x5x5 bedrock shell with an air interior, remembering the replaced blocks.
    private boolean startBedrockTrap(class_3222 player, class_3218 world, UUID playerId) {
        class_2338 center = player.method_24515();
        List<BlockStateSnapshot> replaced = new ArrayList<>();

        // The box spans 5 by 5 columns and dy -1..3, which is 125 positions. The outer ring, floor
        // and ceiling form the shell, and the inner 3 by 3 by 3 holds 27 interior positions. Each
        // state, with a container's items, is recorded before it is overwritten so restoration
        // returns the original.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = -1; dy <= 3; dy++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    replaced.add(BlockStateSnapshot.take(world, pos));
                    boolean shell = Math.abs(dx) == 2 || Math.abs(dz) == 2 || dy == -1 || dy == 3;
                    if (!shell) {
                        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                    } else {
                        world.method_8652(pos, class_2246.field_9987.method_9564(), 3);
                    }
                }
            }
        }

        if (replaced.isEmpty()) {
            return false;
        }

        // The +0.5 offsets put the player at the block centre of the interior, keeping the current
        // rotation.
        player.method_14251(world, center.method_10263() + 0.5, center.method_10264(), center.method_10260() + 0.5, player.method_36454(), player.method_36455());
        activeBedrockTraps.put(playerId, new BedrockTrapScene(world.method_27983(), world.method_8510() + BEDROCK_TRAP_DURATION_TICKS, replaced));
        return true;
    }

    private void restoreBedrockTrap(class_3218 world, BedrockTrapScene scene) {
        if (world == null || scene == null) {
            return;
        }
        // Snapshots are written back in placement order; null entries or fields are skipped.
        for (BlockStateSnapshot snapshot : scene.replacedBlocks()) {
            if (snapshot == null || snapshot.pos() == null || snapshot.state() == null) {
                continue;
            }
            snapshot.restore(world, snapshot.pos());
        }
    }

    // A home counts as built when the area around the spawn bed has a door, a roof and enough building blocks.
    private boolean hasBuiltHome(class_3222 player) {
        if (player == null || player.field_13995 == null) {
            return false;
        }

        class_2338 bed = player.method_26280();
        if (bed == null) {
            return false;
        }

        // If the spawn dimension's level is missing, the method_30002 level is searched instead.
        class_3218 level = player.field_13995.method_3847(player.method_26281());
        if (level == null) {
            level = player.field_13995.method_30002();
        }
        if (level == null) {
            return false;
        }

        int structureBlocks = 0;
        boolean hasDoor = false;
        boolean hasRoof = false;

        // The scan covers 13 by 13 columns and 7 layers, which is 1183 positions around the bed.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                for (int dy = -2; dy <= 4; dy++) {
                    class_2338 pos = bed.method_10069(dx, dy, dz);
                    class_2680 state = level.method_8320(pos);
                    if (state.method_26215()) continue;

                    if (state.method_26204() instanceof class_2323) {
                        hasDoor = true;
                    }
                    if (state.method_26164(class_3481.field_15471)
                            || state.method_26164(class_3481.field_15475)
                            || state.method_27852(class_2246.field_10445)
                            || state.method_27852(class_2246.field_10056)
                            || state.method_27852(class_2246.field_10033)
                            || state.method_27852(class_2246.field_10285)
                            || state.method_27852(class_2246.field_10104)) {
                        structureBlocks++;
                    }
                    // Any block accepted by method_51366 two to four above the bed counts as a
                    // roof.
                    if (dy >= 2 && state.method_51366()) {
                        hasRoof = true;
                    }
                }
            }
        }

        // All three conditions are required, with at least 28 matching building blocks.
        return hasDoor && hasRoof && structureBlocks >= 28;
    }

    private void tickFakeHunterLifetime(class_3222 player, class_3218 world, UUID playerId) {
        int timer = fakeHunterTimers.getOrDefault(playerId, 0);
        if (timer <= 0) {
            fakeHunterTimers.remove(playerId);
            return;
        }

        // If the stalker is gone before the timer runs out, the timer is dropped without the
        // disappear sound or a new spawn delay.
        if (!hasActiveStalker(playerId)) {
            fakeHunterTimers.remove(playerId);
            return;
        }

        timer--;
        // On expiry the stalker is cleared and the next spawn is delayed by 210..389.
        if (timer <= 0) {
            fakeHunterTimers.remove(playerId);
            clearStalkerForPlayer(playerId, true);
            world.method_8396(null, player.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.5f, 1.05f);
            spawnTimers.put(playerId, 210 + RANDOM.nextInt(180));
            return;
        }

        fakeHunterTimers.put(playerId, timer);
    }

    private boolean spawnFakeHunter(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, int stage) {
        // A fake hunter spawns only when no stalker, clone or boss fight is active for this
        // player.
        if (hasActiveStalker(playerId) || activeClones.containsKey(playerId) || activeBossFights.containsKey(playerId)) {
            return false;
        }

        BeldavelStalker stalker = new BeldavelStalker();
        maybeApplyHunterFriendDisguise(stalker, stage);
        stalker.spawn(player, world, true, getAdaptiveParanoiaForSpawn(entry, stage), paranoiaTurnScores.getOrDefault(playerId, 0));
        // If registration fails, no lifetime timer is set.
        if (!registerStalkerForPlayer(playerId, stalker)) {
            return false;
        }

        // The lifetime is 65..120 ticks of tickFakeHunterLifetime.
        fakeHunterTimers.put(playerId, 65 + RANDOM.nextInt(56));
        return true;
    }

    private boolean spawnNightWatcherNearHome(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, int stage, boolean force) {
        class_2338 homeAnchor = resolveHomeAnchor(player, world, playerId, entry);
        // force skips the home and night checks but not the exclusivity check below.
        if (!force && homeAnchor == null) {
            return false;
        }
        if (!force && !isNightForBossScene(world)) {
            return false;
        }
        if (hasActiveStalker(playerId) || activeClones.containsKey(playerId) || activeBossFights.containsKey(playerId)) {
            return false;
        }

        BeldavelStalker stalker = new BeldavelStalker();
        // Paranoia is computed for stage 2 or higher, even if stage is lower.
        stalker.spawn(player, world, false, getAdaptiveParanoiaForSpawn(entry, Math.max(2, stage)), paranoiaTurnScores.getOrDefault(playerId, 0));
        if (!registerStalkerForPlayer(playerId, stalker)) {
            return false;
        }
        // The next spawn is delayed by 220..399.
        spawnTimers.put(playerId, 220 + RANDOM.nextInt(180));
        return true;
    }

    private boolean triggerHomeMicroChange(class_3218 world, class_2338 homeAnchor) {
        List<class_2338> doors = new ArrayList<>();
        List<class_2338> torches = new ArrayList<>();
        List<class_2338> removable = new ArrayList<>();
        List<class_2338> creepySpots = new ArrayList<>();

        // The scan covers 21 by 21 columns and layers -3..5 around the anchor.
        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = -10; dz <= 10; dz++) {
                for (int dy = -3; dy <= 5; dy++) {
                    class_2338 pos = homeAnchor.method_10069(dx, dy, dz);
                    class_2680 state = world.method_8320(pos);
                    if (state.method_26215()) continue;

                    // Only doors that have the field_10945 property and currently hold false are
                    // collected.
                    if (state.method_26204() instanceof class_2323
                            && state.method_28498(class_2323.field_10945)
                            && !state.method_11654(class_2323.field_10945)) {
                        doors.add(pos);
                        continue;
                    }

                    if (state.method_27852(class_2246.field_10336) || state.method_27852(class_2246.field_10099)) {
                        torches.add(pos);
                        continue;
                    }

                    // A removable block needs air above and a method_51366 block below. Those at
                    // least 7 out on x or z also offer the air spot above them as a creepy spot.
                    if ((state.method_27852(class_2246.field_10161)
                            || state.method_27852(class_2246.field_9975)
                            || state.method_27852(class_2246.field_10148)
                            || state.method_27852(class_2246.field_10445)
                            || state.method_27852(class_2246.field_10056)
                            || state.method_27852(class_2246.field_10285))
                            && world.method_8320(pos.method_10084()).method_26215()
                            && world.method_8320(pos.method_10074()).method_51366()) {
                        removable.add(pos);
                        if (isEdgeSpot(homeAnchor, pos, 7)) {
                            creepySpots.add(pos.method_10084());
                        }
                    }
                }
            }
        }

        // Start at a random change type and fall through the others until one applies.
        int roll = RANDOM.nextInt(4);
        for (int attempt = 0; attempt < 4; attempt++) {
            int mode = (roll + attempt) % 4;
            if (mode == 0 && !doors.isEmpty()) {
                class_2338 pos = doors.get(RANDOM.nextInt(doors.size()));
                class_2680 state = world.method_8320(pos);
                // The state is read again and the property checked before it is set; if the check
                // fails, the next mode is tried.
                if (state.method_28498(class_2323.field_10945)) {
                    world.method_8652(pos, state.method_11657(class_2323.field_10945, true), 3);
                    world.method_8396(null, pos, class_3417.field_14664, class_3419.field_15245, 0.5f, 0.8f);
                    return true;
                }
                continue;
            }

            if (mode == 1 && !torches.isEmpty()) {
                class_2338 pos = torches.get(RANDOM.nextInt(torches.size()));
                world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                world.method_8396(null, pos, class_3417.field_15102, class_3419.field_15245, 0.5f, 0.8f);
                return true;
            }

            if (mode == 2 && !removable.isEmpty()) {
                class_2338 pos = removable.get(RANDOM.nextInt(removable.size()));
                world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                world.method_8396(null, pos, class_3417.field_15215, class_3419.field_15245, 0.45f, 0.85f);
                return true;
            }

            // This mode applies only 55% of the time, and only if the spot is still air; otherwise
            // the loop moves to the next mode.
            if (mode == 3 && !creepySpots.isEmpty() && RANDOM.nextFloat() < 0.55f) {
                class_2338 pos = creepySpots.get(RANDOM.nextInt(creepySpots.size()));
                if (world.method_8320(pos).method_26215()) {
                    world.method_8652(pos, class_2246.field_10343.method_9564(), 3);
                    world.method_8396(null, pos, class_3417.field_23060.comp_349(), class_3419.field_15256, 0.25f, 0.7f);
                    return true;
                }
            }
        }

        // Reached when every list was empty or every chance failed.
        return false;
    }

    private boolean isEdgeSpot(class_2338 center, class_2338 pos, int radius) {
        int dx = Math.abs(pos.method_10263() - center.method_10263());
        int dz = Math.abs(pos.method_10260() - center.method_10260());
        // This tests a square ring rather than a circle. With radius 7, offsets (7, 0) and (3, -8)
        // qualify but (5, 5) does not.
        return dx >= radius || dz >= radius;
    }

    private boolean spawnHomeTrail(class_3218 world, class_2338 homeAnchor) {
        double angle = RANDOM.nextDouble() * Math.PI * 2.0;
        // Rounding cos and sin gives one of eight directions. A diagonal step moves one block on
        // both x and z.
        int dx = (int) Math.round(Math.cos(angle));
        int dz = (int) Math.round(Math.sin(angle));
        if (dx == 0 && dz == 0) {
            dx = 1;
        }

        // The trail starts 6..11 steps from the anchor and is 4..8 steps long.
        int startDistance = 6 + RANDOM.nextInt(6);
        int length = 4 + RANDOM.nextInt(5);
        int placed = 0;
        for (int i = 0; i < length; i++) {
            int x = homeAnchor.method_10263() + dx * (startDistance + i);
            int z = homeAnchor.method_10260() + dz * (startDistance + i);
            class_2338 top = world.method_8598(class_2902.class_2903.field_13203, new class_2338(x, homeAnchor.method_10264(), z));
            class_2338 ground = top.method_10074();
            class_2680 groundState = world.method_8320(ground);
            // A column is skipped when the block above the ground is not air.
            if (!world.method_8320(ground.method_10084()).method_26215()) {
                continue;
            }
            if (groundState.method_27852(class_2246.field_10219)
                    || groundState.method_27852(class_2246.field_10566)
                    || groundState.method_27852(class_2246.field_10253)
                    || groundState.method_27852(class_2246.field_10520)
                    || groundState.method_27852(class_2246.field_10402)
                    || groundState.method_27852(class_2246.field_10194)) {
                // field_10194 is both accepted and placed, so existing trail blocks count toward
                // placed.
                world.method_8652(ground, class_2246.field_10194.method_9564(), 3);
                placed++;
            }
        }

        // With fewer than 3 placed, the blocks already changed stay, but the result is false and
        // no sound plays.
        if (placed >= 3) {
            world.method_8396(null, homeAnchor, class_3417.field_14621, class_3419.field_15256, 0.35f, 0.62f);
            return true;
        }
        return false;
    }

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
        int timer = this.legacyCaveAmbienceTimers.getOrDefault(playerId, LEGACY_CAVE_MIN_TICKS + RANDOM.nextInt(LEGACY_CAVE_MAX_TICKS - LEGACY_CAVE_MIN_TICKS + 1)) - 1;
        if (timer > 0) {
            this.legacyCaveAmbienceTimers.put(playerId, timer);
            return;
        }

        tryPlayLegacyCaveAmbience(player, world, false);
        this.legacyCaveAmbienceTimers.put(playerId, LEGACY_CAVE_MIN_TICKS + RANDOM.nextInt(LEGACY_CAVE_MAX_TICKS - LEGACY_CAVE_MIN_TICKS + 1));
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
        int timer = this.pcIdentityTimers.getOrDefault(playerId, PC_IDENTITY_MIN_TICKS + RANDOM.nextInt(PC_IDENTITY_MAX_TICKS - PC_IDENTITY_MIN_TICKS + 1)) - 1;
        if (timer > 0) {
            this.pcIdentityTimers.put(playerId, timer);
            return;
        }

        boolean triggered = triggerPcIdentityEvent(player, world, entry, false);
        if (triggered) {
            this.pcIdentityTimers.put(playerId, PC_IDENTITY_MIN_TICKS + RANDOM.nextInt(PC_IDENTITY_MAX_TICKS - PC_IDENTITY_MIN_TICKS + 1));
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
        return class_2561.method_43469("beldavel.pc.event.time." + phase, timeText, hostName);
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
            int skyLight = world.method_8314(class_1944.field_9284, candidate);
            int blockLight = world.method_8314(class_1944.field_9282, candidate);
            // Block light L passes with probability (9-L)/9. Light 0 always passes, and light 9 or
            // more never does.
            int caveThreshold = RANDOM.nextInt(9); // random block-light limit for dark cave air
            if (debugBypass || (state.method_26215() && skyLight == 0 && blockLight <= caveThreshold)) {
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

    private boolean spawnGhostMinerTunnel(class_3222 player, class_3218 world, BeldavelProgressData.Entry entry, boolean force) {
        class_2338 playerPos = player.method_24515();
        class_2338 home = player.method_26280() != null ? player.method_26280() : entry.homePos;
        // Up to 28 candidate spots are tried. The first that yields a real tunnel wins, and false
        // means none did.
        for (int attempt = 0; attempt < 28; attempt++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2;
            int distance = 10 + RANDOM.nextInt(16);
            int cx = playerPos.method_10263() + (int) Math.round(Math.cos(angle) * distance);
            int cz = playerPos.method_10260() + (int) Math.round(Math.sin(angle) * distance);
            class_2338 surface = world.method_8598(class_2902.class_2903.field_13203, new class_2338(cx, playerPos.method_10264(), cz));
            // Unless forced, spots that method_19771 reports within 30 of home or within 9 of the
            // player are skipped.
            if (!force && home != null && surface.method_19771(home, 30.0)) continue;
            if (!force && surface.method_19771(playerPos, 9.0)) continue;
            int floorY = Math.max(world.method_31607() + 2, surface.method_10264() - 2);
            boolean alongX = RANDOM.nextBoolean();
            int dir = RANDOM.nextBoolean() ? 1 : -1;
            // Tunnel is 6..10 long with a 2x2 cross-section, so at most 40 cells can be cleared.
            int length = 6 + RANDOM.nextInt(5);
            int changed = 0;
            for (int i = 0; i < length; ++i) {
                int x = cx + (alongX ? i * dir : 0);
                int z = cz + (alongX ? 0 : i * dir);
                for (int w = 0; w < 2; ++w) {
                    for (int h = 0; h < 2; ++h) {
                        int px = alongX ? x : x + w;
                        int pz = alongX ? z + w : z;
                        class_2338 pos = new class_2338(px, floorY + h, pz);
                        class_2680 state = world.method_8320(pos);
                        if (!canGhostMine(state, world, pos)) continue;
                        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                        ++changed;
                    }
                }
            }
            // Fewer than 10 cleared cells counts as a failed attempt and the loop tries another
            // spot.
            if (changed < 10) continue;
            class_2338 soundPos = new class_2338(cx, floorY, cz);
            world.method_8396(null, soundPos, class_3417.field_15026, class_3419.field_15245, 0.6f, 0.75f);
            world.method_8396(null, soundPos, class_3417.field_14670, class_3419.field_15251, 0.35f, 0.8f);
            addStress(player.method_5667(), 3);
            return true;
        }
        return false;
    }

    private boolean canGhostMine(class_2680 state, class_3218 world, class_2338 pos) {
        if (state.method_26215() || state.method_31709()) {
            return false;
        }
        if (!state.method_26227().method_15769()) {
            return false;
        }
        // A negative method_26214 value is rejected along with block entities and fluid-holding
        // states.
        if (state.method_26214(world, pos) < 0) {
            return false;
        }
        if (state.method_27852(class_2246.field_9987)
                || state.method_27852(VOID_GATE_BLOCK)
                || state.method_27852(FRACTURED_MEMORY_BLOCK)) {
            return false;
        }
        // Only this fixed list is ever mined. Anything else is left in place.
        return state.method_27852(class_2246.field_10340)
                || state.method_27852(class_2246.field_28888)
                || state.method_27852(class_2246.field_29031)
                || state.method_27852(class_2246.field_27165)
                || state.method_27852(class_2246.field_10115)
                || state.method_27852(class_2246.field_10508)
                || state.method_27852(class_2246.field_10474)
                || state.method_27852(class_2246.field_10566)
                || state.method_27852(class_2246.field_10253)
                || state.method_27852(class_2246.field_10219)
                || state.method_27852(class_2246.field_10255)
                || state.method_27852(class_2246.field_10102)
                || state.method_27852(class_2246.field_10534);
    }

    private boolean triggerWorldCorruptionEvent(class_3222 player, class_3218 world, UUID playerId, int days, int paranoia, boolean strict, boolean forced) {
        if (world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
            return false;
        }
        int trackedDays = getTrackedDays(world, playerId);
        // Needs 18 tracked days unless forced. Only days beyond 18 feed dayBoost.
        if (!forced && trackedDays < WORLD_CORRUPTION_START_DAY) {
            return false;
        }
        int dayBoost = Math.max(0, trackedDays - WORLD_CORRUPTION_START_DAY);
        // Example: trackedDays 30 and days 2 give dayBoost 12, patchSize 18 and targetChanges 6,
        // or 4 when strict.
        int patchSize = 10 + Math.min(18, dayBoost / 3 + days * 2);
        int targetChanges = 2 + days + Math.min(4, dayBoost / 5);
        if (strict) {
            targetChanges = Math.max(2, targetChanges - 2);
        }
        int changed = corruptNearbySurface(player, world, patchSize, targetChanges);
        int liftedBlocks = 0;
        // With the same numbers, liftChance is 0.08 + 0.10 + 0.084 = 0.264, halved to 0.132 when
        // strict. The roll is capped at 0.65, and forced always lifts.
        float liftChance = 0.08f + days * 0.05f + Math.min(0.22f, dayBoost * 0.007f);
        if (strict) {
            liftChance *= 0.5f;
        }
        if (forced || RANDOM.nextFloat() < Math.min(0.65f, liftChance)) {
            liftedBlocks = raiseTerrainShard(player, world, 10, 28);
        }
        if (changed <= 0 && liftedBlocks <= 0) {
            return false;
        }
        if (liftedBlocks > 0) {
            world.method_8396(null, player.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15256, 0.45f, 0.55f);
        } else {
            playCaveAmbienceThrottled(player, world, 0.55f, 0.4f + RANDOM.nextFloat() * 0.2f, 240, 400);
        }
        // Stress is capped at 16. A lifted shard adds 4, and every 25 paranoia adds 1.
        addStress(playerId, Math.min(16, 4 + days + (liftedBlocks > 0 ? 4 : 0) + Math.max(0, paranoia / 25)));
        return true;
    }

    private int corruptNearbySurface(class_3222 player, class_3218 world, int patchSize, int targetChanges) {
        int changed = 0;
        class_2338 center = player.method_24515();
        // At least 90 tries, or 24 per wanted change, so small targets still get enough samples to
        // land.
        int attempts = Math.max(90, targetChanges * 24);
        for (int i = 0; i < attempts && changed < targetChanges; ++i) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            int distance = 5 + RANDOM.nextInt(Math.max(6, patchSize));
            int x = center.method_10263() + (int)Math.round(Math.cos(angle) * distance);
            int z = center.method_10260() + (int)Math.round(Math.sin(angle) * distance);
            class_2338 top = world.method_8598(class_2902.class_2903.field_13203, new class_2338(x, center.method_10264(), z));
            // Works on the block just below the heightmap top, not the top position itself.
            class_2338 pos = top.method_10074();
            if (!center.method_19771(pos, patchSize + 12.0)) {
                continue;
            }
            class_2680 state = world.method_8320(pos);
            if (!canCorruptBlock(world, pos, state)) {
                continue;
            }
            class_2680 above = world.method_8320(pos.method_10084());
            // Covered blocks are skipped 75% of the time, which favours exposed surface.
            if (!above.method_26215() && RANDOM.nextFloat() < 0.75f) {
                continue;
            }
            class_2680 replacement = pickCorruptedState(state);
            // A pick equal to the current state or empty is a no-op and does not count toward
            // targetChanges.
            if (replacement == state || replacement.method_26215()) {
                continue;
            }
            world.method_8652(pos, replacement, 3);
            ++changed;
        }
        return changed;
    }

    private int raiseTerrainShard(class_3222 player, class_3218 world, int minDistance, int maxDistance) {
        class_2338 center = player.method_24515();
        int attempts = 48;
        for (int attempt = 0; attempt < attempts; ++attempt) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            // Distance is inclusive of both ends, 10..28 for the current caller. Max(1, ...) keeps
            // nextInt positive if the bounds cross.
            int distance = minDistance + RANDOM.nextInt(Math.max(1, maxDistance - minDistance + 1));
            int sx = center.method_10263() + (int)Math.round(Math.cos(angle) * distance);
            int sz = center.method_10260() + (int)Math.round(Math.sin(angle) * distance);
            class_2338 top = world.method_8598(class_2902.class_2903.field_13203, new class_2338(sx, center.method_10264(), sz));
            int groundY = top.method_10264() - 1;
            int width = 2 + RANDOM.nextInt(2);
            int length = 2 + RANDOM.nextInt(2);
            int height = 1 + RANDOM.nextInt(2);
            int lift = 1 + RANDOM.nextInt(2);
            // Rejects shards whose raised top would reach the build limit or whose base sits at
            // the bottom two layers.
            if (groundY + height + lift >= world.method_31600() - 1 || groundY <= world.method_31607() + 1) {
                continue;
            }
            class_2338 origin = new class_2338(sx - width / 2, groundY, sz - length / 2);
            // Every source and destination is checked before any block changes, so a shard moves
            // whole or not at all.
            class_2680[][][] states = new class_2680[width][height][length];
            boolean valid = true;
            for (int x = 0; x < width && valid; ++x) {
                for (int z = 0; z < length && valid; ++z) {
                    for (int y = 0; y < height; ++y) {
                        class_2338 src = origin.method_10069(x, y, z);
                        class_2338 dst = src.method_10086(lift);
                        class_2680 state = world.method_8320(src);
                        if (!canMoveCorruptionBlock(world, src, state)) {
                            valid = false;
                            break;
                        }
                        // Every destination must already be empty. With height 2 and lift 1 the
                        // lower layer's destination is the upper source, so that combination never
                        // passes.
                        if (!world.method_8320(dst).method_26215()) {
                            valid = false;
                            break;
                        }
                        states[x][y][z] = state;
                    }
                }
            }
            if (!valid) {
                continue;
            }
            // All copies are placed before any source is cleared. Destinations never overlap
            // sources here, so clearing cannot erase a copy.
            for (int y = height - 1; y >= 0; --y) {
                for (int x = 0; x < width; ++x) {
                    for (int z = 0; z < length; ++z) {
                        class_2338 src = origin.method_10069(x, y, z);
                        class_2338 dst = src.method_10086(lift);
                        world.method_8652(dst, states[x][y][z], 3);
                    }
                }
            }
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    for (int z = 0; z < length; ++z) {
                        class_2338 src = origin.method_10069(x, y, z);
                        world.method_8652(src, class_2246.field_10124.method_9564(), 3);
                    }
                }
            }
            // Returns the block count moved, e.g. 3 x 2 x 2 = 12.
            return width * length * height;
        }
        return 0;
    }

    private boolean canCorruptBlock(class_3218 world, class_2338 pos, class_2680 state) {
        if (state.method_26215() || state.method_31709()) {
            return false;
        }
        if (!state.method_26227().method_15769()) {
            return false;
        }
        if (state.method_26214(world, pos) < 0) {
            return false;
        }
        if (state.method_27852(class_2246.field_9987)
                || state.method_27852(VOID_GATE_BLOCK)
                || state.method_27852(FRACTURED_MEMORY_BLOCK)) {
            return false;
        }
        return isNaturalCorruptionBlock(state);
    }

    private boolean canMoveCorruptionBlock(class_3218 world, class_2338 pos, class_2680 state) {
        if (!canCorruptBlock(world, pos, state)) {
            return false;
        }
        // Movable blocks are corruptible blocks minus two extra excluded types.
        return !state.method_27852(class_2246.field_10540) && !state.method_27852(class_2246.field_22423);
    }

    private boolean isNaturalCorruptionBlock(class_2680 state) {
        return state.method_27852(class_2246.field_10219)
                || state.method_27852(class_2246.field_10566)
                || state.method_27852(class_2246.field_10253)
                || state.method_27852(class_2246.field_10520)
                || state.method_27852(class_2246.field_10402)
                || state.method_27852(class_2246.field_10340)
                || state.method_27852(class_2246.field_10445)
                || state.method_27852(class_2246.field_9989)
                || state.method_27852(class_2246.field_28888)
                || state.method_27852(class_2246.field_29031)
                || state.method_27852(class_2246.field_27165)
                || state.method_27852(class_2246.field_10115)
                || state.method_27852(class_2246.field_10508)
                || state.method_27852(class_2246.field_10474)
                || state.method_27852(class_2246.field_28681)
                || state.method_27852(class_2246.field_10102)
                || state.method_27852(class_2246.field_10534)
                || state.method_27852(class_2246.field_10255)
                || state.method_27852(class_2246.field_10515)
                || state.method_27852(class_2246.field_10491);
    }

    /**
     * Maps a natural block to its corrupted form. The last branch is the fallback for every other
     * natural block, so a block already of that fallback type gets itself back 60% of the time and
     * the caller skips it.
     */
    private class_2680 pickCorruptedState(class_2680 state) {
        if (state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10566) || state.method_27852(class_2246.field_10520)
                || state.method_27852(class_2246.field_10402) || state.method_27852(class_2246.field_28681) || state.method_27852(class_2246.field_10491)) {
            return RANDOM.nextFloat() < 0.7f ? class_2246.field_10253.method_9564() : FRACTURED_MEMORY_BLOCK.method_9564();
        }
        if (state.method_27852(class_2246.field_10102) || state.method_27852(class_2246.field_10534)) {
            return RANDOM.nextFloat() < 0.55f ? class_2246.field_10114.method_9564() : class_2246.field_10255.method_9564();
        }
        if (state.method_27852(class_2246.field_10255)) {
            return RANDOM.nextFloat() < 0.5f ? class_2246.field_10114.method_9564() : FRACTURED_MEMORY_BLOCK.method_9564();
        }
        if (state.method_27852(class_2246.field_10445) || state.method_27852(class_2246.field_9989)) {
            return FRACTURED_MEMORY_BLOCK.method_9564();
        }
        if (state.method_27852(class_2246.field_10515)) {
            return RANDOM.nextFloat() < 0.6f ? FRACTURED_MEMORY_BLOCK.method_9564() : class_2246.field_22090.method_9564();
        }
        return RANDOM.nextFloat() < 0.6f ? class_2246.field_29031.method_9564() : FRACTURED_MEMORY_BLOCK.method_9564();
    }

    private boolean tryTriggerParanoiaBossScene(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, int days, int paranoia, boolean strict) {
        if (player == null || world == null) {
            return false;
        }
        if (world.method_27983() != class_1937.field_25179 || isVoidDimension(world)) {
            return false;
        }
        if (!player.method_5805() || player.method_7325()) {
            return false;
        }
        if (activeBossFights.containsKey(playerId) || activeHomeBossScenes.containsKey(playerId) || hasActiveStalker(playerId) || activeClones.containsKey(playerId)) {
            return false;
        }
        // Only strict mode from day 2 on can start the home scene.
        if (!strict || days < 2) {
            return false;
        }
        if (!isNightForBossScene(world)) {
            return false;
        }
        if (entry.paranoiaLevel < 45) {
            return false;
        }
        int currentDay = getTrackedDays(world, playerId);
        int nextTrigger = homeBossNextTriggerDay.getOrDefault(playerId, -1);
        // The first eligible call only schedules a trigger day 5..10 tracked days ahead and
        // returns false.
        if (nextTrigger < 0) {
            homeBossNextTriggerDay.put(playerId, currentDay + HOME_BOSS_MIN_DAYS + RANDOM.nextInt(HOME_BOSS_MAX_DAYS - HOME_BOSS_MIN_DAYS + 1));
            return false;
        }
        if (currentDay < nextTrigger) {
            return false;
        }
        // One roll per player per 24000-tick night. The night is stored before rolling, so a
        // failed roll is not retried that night.
        long night = world.method_8532() / 24000L;
        long lastHandledNight = homeBossAttemptNights.getOrDefault(playerId, Long.MIN_VALUE);
        if (lastHandledNight == night) {
            return false;
        }
        homeBossAttemptNights.put(playerId, night);
        // Example: paranoiaLevel 70, paranoia 50 and days 3 give 0.24 + 0.055 + 0.06 + 0.036 =
        // 0.391. The two middle terms cap at 0.16 and 0.10.
        float chance = 0.24f
                + Math.min(0.16f, Math.max(0, entry.paranoiaLevel - 45) * 0.0022f)
                + Math.min(0.10f, paranoia * 0.0012f)
                + days * 0.012f;
        if (RANDOM.nextFloat() > chance) {
            // A failed roll pushes the next try 1..2 days out instead of the full 5..10.
            homeBossNextTriggerDay.put(playerId, currentDay + 1 + RANDOM.nextInt(2));
            return false;
        }
        HomeBossOutcome outcome = pickHomeBossOutcome();
        return startHomeBossScene(player, world, playerId, entry, outcome);
    }

    /**
     * Returns true while the scene is still counting down and false once it has ended or was
     * dropped.
     */
    private boolean tickHomeBossScene(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, BeldavelProgressData data) {
        HomeBossScene scene = activeHomeBossScenes.get(playerId);
        if (scene == null) {
            return false;
        }
        if (!scene.sameDimension(world.method_27983())) {
            clearHomeBossScene(world, playerId);
            return false;
        }
        scene.tick();
        if (scene.ticksLeft() > 0) {
            BeldavelBossEntity boss = scene.entity(world);
            // 2304 is 48 squared, so the boss turns to face the player only within that range,
            // compared as a squared distance.
            if (boss != null && boss.method_5805() && player.method_5858(boss) < 2304.0d) {
                boss.method_5951(player, 50.0f, 50.0f);
            }
            return true;
        }
        // The outcome runs before the scene is cleared, so the scene's entity can still be
        // resolved while it plays out.
        executeHomeBossOutcome(player, world, playerId, entry, data, scene);
        clearHomeBossScene(world, playerId);
        return false;
    }

    private boolean startHomeBossScene(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, HomeBossOutcome outcome) {
        class_2338 anchor = resolveHomeAnchor(player, world, playerId, entry);
        if (anchor == null) {
            return false;
        }
        if (activeHomeBossScenes.containsKey(playerId) || activeBossFights.containsKey(playerId)) {
            return false;
        }
        // Prefers a spot out of the player's view, 8..16 away. Otherwise it falls back to a
        // surface spot offset 8 and 8 from the home anchor.
        class_2338 safePos = findOutsideFovPosition(player, world, 8.0, 16.0, 18, 0.18);
        if (safePos == null) {
            safePos = findSafeSurface(world, anchor.method_10263() + 8, anchor.method_10264(), anchor.method_10260() + 8);
        }
        if (safePos == null) {
            return false;
        }
        BeldavelBossEntity boss = new BeldavelBossEntity(BELDAVEL_BOSS, world);
        boss.method_5814(safePos.method_10263() + 0.5, safePos.method_10264(), safePos.method_10260() + 0.5);
        boss.method_5684(true);
        boss.method_5977(true);
        boss.method_5803(true);
        boss.method_5665(class_2561.method_43470("Beldavel"));
        boss.method_5880(false);
        world.method_8649(boss);
        player.method_6092(new class_1293(class_1294.field_38092, 45, 0, false, false));
        // The scene lasts 42..65 ticks.
        activeHomeBossScenes.put(playerId, new HomeBossScene(world.method_27983(), boss.method_5667(), outcome, 42 + RANDOM.nextInt(24)));
        // The next trigger is rescheduled 5..10 days past daysSurvived, and the scene cooldown is
        // set to 2400..4799.
        homeBossNextTriggerDay.put(playerId, daysSurvived.getOrDefault(playerId, 0) + HOME_BOSS_MIN_DAYS + RANDOM.nextInt(HOME_BOSS_MAX_DAYS - HOME_BOSS_MIN_DAYS + 1));
        bossSceneCooldowns.put(playerId, 2400 + RANDOM.nextInt(2400));
        return true;
    }

    private void clearHomeBossScene(class_3218 world, UUID playerId) {
        // The scene is removed first, so a repeated clear returns early.
        HomeBossScene scene = activeHomeBossScenes.remove(playerId);
        if (scene == null) {
            return;
        }
        class_3218 lookupWorld = world;
        // When called from another dimension, the boss is looked up in the scene's own world
        // through the server, falling back to the given world.
        if (lookupWorld != null && !scene.sameDimension(lookupWorld.method_27983()) && lookupWorld.method_8503() != null) {
            class_3218 resolved = lookupWorld.method_8503().method_3847(scene.dimension());
            if (resolved != null) {
                lookupWorld = resolved;
            }
        }
        BeldavelBossEntity boss = scene.entity(lookupWorld);
        if (boss != null && boss.method_5805()) {
            boss.method_31472();
        }
    }

    private HomeBossOutcome pickHomeBossOutcome() {
        // Roll weights: DISAPPEAR 22%, LIGHTNING 17%, HOME_DAMAGE 19%, HUNTER_CHASE 18%, NOTHING
        // 24%.
        int roll = RANDOM.nextInt(100);
        if (roll < 22) {
            return HomeBossOutcome.DISAPPEAR;
        }
        if (roll < 39) {
            return HomeBossOutcome.LIGHTNING;
        }
        if (roll < 58) {
            return HomeBossOutcome.HOME_DAMAGE;
        }
        if (roll < 76) {
            return HomeBossOutcome.HUNTER_CHASE;
        }
        return HomeBossOutcome.NOTHING;
    }

    
    /**
     * Each outcome adds a fixed amount of stress: DISAPPEAR 6, LIGHTNING 8, HOME_DAMAGE 10,
     * HUNTER_CHASE 12, NOTHING 3. The last three of the first four also raise paranoia by 2, 3 and
     * 4.
     */
    private void executeHomeBossOutcome(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, BeldavelProgressData progress, HomeBossScene scene) {
        switch (scene.outcome()) {
            case DISAPPEAR -> {
                world.method_8396(null, player.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.6F, 0.95F);
                addStress(playerId, 6);
            }
            case LIGHTNING -> {
                // The bolt lands on the top surface of the player's column, not at the player, so
                // a player under a roof is not hit directly.
                class_2338 strikePos = world.method_8598(class_2902.class_2903.field_13203, player.method_24515());
                class_1538 bolt = class_1299.field_6112.method_5883(world);
                // If the entity cannot be created, no bolt appears, but stress and paranoia are
                // still applied.
                if (bolt != null) {
                    bolt.method_24203(strikePos.method_10263() + 0.5D, strikePos.method_10264(), strikePos.method_10260() + 0.5D);
                    world.method_8649(bolt);
                }
                addStress(playerId, 8);
                this.applyParanoiaDelta(progress, entry, 2, world.method_8510(), true);
            }
            case HOME_DAMAGE -> {
                class_2338 anchor = this.resolveHomeAnchor(player, world, playerId, entry);
                // Without a home anchor no blocks break, but the sound, stress and paranoia still
                // apply.
                if (anchor != null) {
                    // Asks for 8 to 14 blocks.
                    this.damageHomeArea(world, anchor, 8 + RANDOM.nextInt(7));
                }
                world.method_8396(null, player.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15251, 0.7F, 0.6F);
                addStress(playerId, 10);
                this.applyParanoiaDelta(progress, entry, 3, world.method_8510(), true);
            }
            case HUNTER_CHASE -> {
                // A chase always uses at least stage 2, even for a player with few recorded days.
                int stage = Math.max(2, this.getThreatStage(playerId));
                this.spawnFakeHunter(player, world, playerId, entry, stage);
                addStress(playerId, 12);
                this.applyParanoiaDelta(progress, entry, 4, world.method_8510(), true);
            }
            case NOTHING -> addStress(playerId, 3);
            default -> {
            }
        }
        
    }
    
    // Breaks random building blocks (planks, glass, doors, ...) around the home anchor; beds, block entities and mod blocks are spared.
    private int damageHomeArea(class_3218 world, class_2338 anchor, int blocksToBreak) {
        List<class_2338> candidates = new ArrayList<>();
        // The scan covers a 21 by 21 column area and 11 layers, from anchor-4 to anchor+6, clamped
        // inside the world's height limits.
        int minY = Math.max(world.method_31607() + 1, anchor.method_10264() - 4);
        int maxY = Math.min(world.method_31600() - 1, anchor.method_10264() + 6);
        
        for (int x = anchor.method_10263() - 10; x <= anchor.method_10263() + 10; ++x) {
            for (int z = anchor.method_10260() - 10; z <= anchor.method_10260() + 10; ++z) {
                for (int y = minY; y <= maxY; ++y) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2680 state = world.method_8320(pos);
                    // Air, block entities, beds, bedrock and this mod's own blocks are never
                    // candidates, even when they would match the building-block list.
                    if (!state.method_26215() && !state.method_31709() && !(state.method_26204() instanceof class_2244) && !state.method_27852(class_2246.field_9987) && !state.method_27852(VOID_GATE_BLOCK) && !state.method_27852(FRACTURED_MEMORY_BLOCK) && (state.method_27852(class_2246.field_10161) || state.method_27852(class_2246.field_9975) || state.method_27852(class_2246.field_10148) || state.method_27852(class_2246.field_10075) || state.method_27852(class_2246.field_10445) || state.method_27852(class_2246.field_10056) || state.method_27852(class_2246.field_10033) || state.method_27852(class_2246.field_10285) || state.method_26204() instanceof class_2323)) {
                        candidates.add(pos);
                    }
                }
            }
        }
        
        if (candidates.isEmpty()) {
            return 0;
        } else {
            // Shuffling before the cut spreads the damage at random instead of always clearing the
            // lowest corner of the scan.
            Collections.shuffle(candidates, RANDOM);
            int broken = 0;
            
            for (class_2338 pos : candidates) {
                // Flag 3 both updates neighbours and sends the change to clients.
                world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                ++broken;
                if (broken >= blocksToBreak) {
                    break;
                }
            }
            
            // Returns at most blocksToBreak, and fewer when the area has fewer candidates. An area
            // with none returns 0.
            return broken;
        }
    }
    
    private boolean isNightForBossScene(class_3218 world) {
        // Uses the day-cycle time within one 24000-tick day. Night here is 13000 to 23000
        // inclusive.
        long time = world.method_8532() % 24000L;
        return time >= 13000L && time <= 23000L;
    }
    
    private float getDayMultiplier(class_3222 player, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        class_3218 world = player.method_51469();
        // One day is 24000 ticks, so tick 250000 is day 10.
        long currentDay = world.method_8532() / 24000L;
        int absoluteDays = (int)currentDay;
        int persistedMaxDays = Math.max(0, entry.maxDaysSurvived);
        Long lastDay = lastDayChecked.get(playerId);
        // First sight of this player this session: the count starts at the larger of the current
        // world day and the persisted maximum. No milestone message is sent on this call.
        if (lastDay == null) {
            lastDayChecked.put(playerId, currentDay);
            int startDays = Math.max(absoluteDays, persistedMaxDays);
            daysSurvived.put(playerId, startDays);
            if (entry.maxDaysSurvived != startDays) {
                entry.maxDaysSurvived = startDays;
                progress.method_80();
            }
            // One percent per recorded day, capped at +0.9. Day 30 gives 1.30, and any day from 90
            // on gives 1.90.
            float startMultiplier = 1.0F + Math.min(0.9F, startDays * 0.01F);
            dayMultiplier.put(playerId, startMultiplier);
            return startMultiplier;
        } else {
            // The recorded day count never goes down, even if the world time is set back.
            int previousRecordedDay = Math.max(daysSurvived.getOrDefault(playerId, (int)lastDay.longValue()), persistedMaxDays);
            int stableDay = previousRecordedDay;
            if (absoluteDays > previousRecordedDay) {
                stableDay = absoluteDays;
                // Milestones fire only when the record actually moves onto a multiple of 5, so day
                // 10 is announced once and not again after a time reset.
                if (absoluteDays % 5 == 0) {
                    this.runtimeMessage(player, class_2561.method_43469("beldavel.system.day_alive", new Object[] { absoluteDays }));
                }
            }
            daysSurvived.put(playerId, stableDay);
            // method_80 runs only when the persisted maximum really changed, not on every call.
            if (entry.maxDaysSurvived != stableDay) {
                entry.maxDaysSurvived = stableDay;
                progress.method_80();
            }
            lastDayChecked.put(playerId, currentDay);
            float multiplier = 1.0F + Math.min(0.9F, stableDay * 0.01F);
            dayMultiplier.put(playerId, multiplier);
            return multiplier;
        }
    }
    
    private int getTrackedDays(class_3218 world, UUID playerId) {
        // Falls back to the world day for a player not yet tracked. getThreatStage falls back to 0
        // instead.
        return daysSurvived.getOrDefault(playerId, (int)(world.method_8532() / 24000L));
    }
    
    /**
     * Stages by recorded days: 0 to 7 gives 0, 8 to 21 gives 1, 22 to 49 gives 2, 50 to 99 gives
     * 3, and 100 or more gives 4.
     */
    int getThreatStage(UUID playerId) {
        int days = daysSurvived.getOrDefault(playerId, 0);
        if (days < 8) {
            return 0;
        } else if (days < 22) {
            return 1;
        } else if (days < 50) {
            return 2;
        } else {
            return days < 100 ? 3 : 4;
        }
    }
    
    private int getAdaptiveParanoiaForSpawn(BeldavelProgressData.Entry entry, int stage) {
        // From stage 3 on, spawns act as if paranoia were at least 60, whatever the stored level.
        return stage >= 3 ? Math.max(60, entry.paranoiaLevel) : entry.paranoiaLevel;
    }
    
    /**
     * One roll decides the mode. Higher reputation moves weight toward ASSAULT. Below 25 with
     * stage 1 or less the split is 60 BLINK_STAND and 40 ECHO_DELAY. Below 25 with a higher stage
     * it is 45/40/15 with no ASSAULT. From 25 it is 30/30/30/10, from 50 it is 18/24/28/30, and
     * from 75 it is 15/18/25/42, in the order ECHO_DELAY, BLINK_STAND, IMPOSTOR_CHAT, ASSAULT.
     */
    private BeldavelPlayerClone.CloneMode pickEventCloneMode(int stage, int badReputation) {
        int roll = RANDOM.nextInt(100);
        if (badReputation < 25) {
            if (stage <= 1) {
                return roll < 60 ? BeldavelPlayerClone.CloneMode.BLINK_STAND : BeldavelPlayerClone.CloneMode.ECHO_DELAY;
            } else if (roll < 45) {
                return BeldavelPlayerClone.CloneMode.ECHO_DELAY;
            } else {
                return roll < 85 ? BeldavelPlayerClone.CloneMode.BLINK_STAND : BeldavelPlayerClone.CloneMode.IMPOSTOR_CHAT;
            }
        } else if (badReputation < 50) {
            if (roll < 30) {
                return BeldavelPlayerClone.CloneMode.ECHO_DELAY;
            } else if (roll < 60) {
                return BeldavelPlayerClone.CloneMode.BLINK_STAND;
            } else {
                return roll < 90 ? BeldavelPlayerClone.CloneMode.IMPOSTOR_CHAT : BeldavelPlayerClone.CloneMode.ASSAULT;
            }
        } else if (badReputation < 75) {
            if (roll < 18) {
                return BeldavelPlayerClone.CloneMode.ECHO_DELAY;
            } else if (roll < 42) {
                return BeldavelPlayerClone.CloneMode.BLINK_STAND;
            } else {
                return roll < 70 ? BeldavelPlayerClone.CloneMode.IMPOSTOR_CHAT : BeldavelPlayerClone.CloneMode.ASSAULT;
            }
        } else if (roll < 15) {
            return BeldavelPlayerClone.CloneMode.ECHO_DELAY;
        } else if (roll < 33) {
            return BeldavelPlayerClone.CloneMode.BLINK_STAND;
        } else {
            return roll < 58 ? BeldavelPlayerClone.CloneMode.IMPOSTOR_CHAT : BeldavelPlayerClone.CloneMode.ASSAULT;
        }
    }
    
    private void tickDirectorPacing(UUID playerId, int stage, int stress, boolean activeThreat) {
        this.director.tick(playerId, stage, stress, activeThreat);
    }
    
    private boolean isDirectorQuiet(UUID playerId) {
        return this.director.isQuiet(playerId);
    }
    
    private boolean canDirectorStrike(UUID playerId) {
        return this.director.canStrike(playerId);
    }
    
    private void markDirectorStrike(UUID playerId, int stage, boolean heavy) {
        this.director.markStrike(playerId, stage, heavy);
    }
    
    private int applyDirectorTimerBias(UUID playerId, int base, int stage) {
        // The director's bias is applied first and boostNormalEventTimer second.
        return this.boostNormalEventTimer(this.director.applyTimerBias(playerId, base, stage));
    }
    
    private boolean isVoidDimension(class_3218 world) {
        return world.method_27983() == BELDAVEL_VOID_LEVEL;
    }
    
    private void clearRegularEventsForVoid(UUID playerId, class_3218 overworld) {
        this.cleanupRegularCombatEncounters(playerId, overworld);
        this.spawnTimers.remove(playerId);
        this.ambushTimers.remove(playerId);
        this.hauntTimers.remove(playerId);
        this.hauntRecoveryWindowTimers.remove(playerId);
        this.hauntLastEventType.remove(playerId);
        this.hauntRepeatStreak.remove(playerId);
        this.hauntHiddenPhase.remove(playerId);
        this.structureTimer.remove(playerId);
        this.watchTimer.remove(playerId);
        this.homeTimer.remove(playerId);
        this.chestTimer.remove(playerId);
        this.actionEventCooldowns.remove(playerId);
        this.actionMineStreak.remove(playerId);
        this.actionMineTarget.remove(playerId);
        this.paranoiaFootstepSequences.remove(playerId);
        this.lightningTimers.remove(playerId);
        this.pcErrorTimers.remove(playerId);
        this.ghostMinerTimers.remove(playerId);
        this.worldCorruptionTimers.remove(playerId);
        this.fakeHunterTimers.remove(playerId);
        this.fakeHunterCooldowns.remove(playerId);
        this.homeTamperTimers.remove(playerId);
        this.homeTrailTimers.remove(playerId);
        this.homeNightWatcherTimers.remove(playerId);
        this.liveHomeAnchors.remove(playerId);
        this.liveHomeAnchorRefreshTimers.remove(playerId);
        this.homeVoidGateSpawnTimers.remove(playerId);
        this.homeBossAttemptNights.remove(playerId);
        // A null player is passed because this runs without a player entity, for example from
        // stopPostFinalEvents.
        this.endMultiplayerControlLoss(null, overworld, playerId, false);
        this.beldavelNameDebugCharges.remove(playerId);
        this.ambientUiGlitchTimers.remove(playerId);
        this.mobAnomalyTimers.remove(playerId);
        this.mineSilhouetteCooldowns.remove(playerId);
        this.unstableWatcherTimers.remove(playerId);
        this.homeBossNextTriggerDay.remove(playerId);
        this.legacyCaveAmbienceTimers.remove(playerId);
        this.legacyVoidFogPulseTimers.remove(playerId);
        this.humanBreakthroughTimers.remove(playerId);
        this.pcIdentityTimers.remove(playerId);
        this.silenceEventTimers.remove(playerId);
        this.silenceActiveTicks.remove(playerId);
        this.compassDistortionTicks.remove(playerId);
        this.compassDistortionCooldowns.remove(playerId);
        this.caveDiggerTimers.remove(playerId);
        this.hostileVanishTimers.remove(playerId);
        this.swapEventTimers.remove(playerId);
        this.forcedDropCooldowns.remove(playerId);
        this.earlyMinePressureTimers.remove(playerId);
        this.earlyNetherPressureTimers.remove(playerId);
        this.earlyNetherStayTicks.remove(playerId);
        this.zombieMirageCooldowns.remove(playerId);
        this.netherWatcherTimers.remove(playerId);
        this.netherFalseChaseTimers.remove(playerId);
        this.netherTunnelEchoTimers.remove(playerId);
        this.caveAmbienceCooldowns.remove(playerId);
        this.noHomeTrapCheckTimers.remove(playerId);
        this.clearZombieMirageScene(overworld, playerId, true);
        this.clearNetherWatcherScene(overworld, playerId, true);
        this.clearNetherFalseChaseScene(overworld, playerId, true);
        this.clearCaveDiggerScene(overworld, playerId, true);
        this.clearSwapScene(overworld, playerId, true);
        // The scene is removed before it is restored, so it can be restored only once. If no
        // server is reachable, the entry is still dropped without a restore.
        MobVanishScene vanish = this.activeMobVanishScenes.remove(playerId);
        if (vanish != null && overworld != null && overworld.method_8503() != null) {
            this.restoreHostileVanishSceneNow(overworld.method_8503(), vanish);
        }
        
        // The trap is restored in the dimension it was placed in, not in the overworld passed
        // here. If that level is not loaded, the entry is dropped and its blocks stay as they are.
        BedrockTrapScene trap = this.activeBedrockTraps.remove(playerId);
        if (trap != null && overworld != null && overworld.method_8503() != null) {
            class_3218 trapLevel = overworld.method_8503().method_3847(trap.dimension());
            if (trapLevel != null) {
                this.restoreBedrockTrap(trapLevel, trap);
            }
        }
        
        this.clearHomeBossScene(overworld, playerId);
        this.bossSceneCooldowns.remove(playerId);
        this.stalkerSeenThisEncounter.remove(playerId);
        this.pendingHunterBuildLag.remove(playerId);
        this.internalHunterBuildLagPlayers.remove(playerId);
    }
    
    private void stopPostFinalEvents(UUID playerId, class_3218 currentWorld, MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        // Regular events are cleared against the overworld, while the void encounter is cleared in
        // the world the player is in now.
        this.clearRegularEventsForVoid(playerId, overworld);
        this.clearVoidEncounter(playerId, currentWorld, true);
        this.activeMemorySites.remove(playerId);
        this.falseMemoryTimers.remove(playerId);
        this.voidMindTimers.remove(playerId);
        this.voidProtectCooldowns.remove(playerId);
        this.voidSceneTimers.remove(playerId);
        this.voidNoProgressTicks.remove(playerId);
        this.voidLastFragmentCount.remove(playerId);
        this.voidPressurePulseCooldowns.remove(playerId);
        this.netherJoinStoryHold.remove(playerId);
        this.netherJoinGraceTimers.remove(playerId);
    }
    
    private void resetAllEventsForPlayer(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        // player may be null. The server is then taken from world, so world must be non-null in
        // that case.
        if (player != null) {
            BeldavelNetworking.sendControlLossEnd(player);
        }
        this.cleanupTransientEncounters(playerId, player != null ? player.field_13995.method_30002() : world.method_8503().method_30002());
        this.resetTransientState(playerId);
        // Persistent progress is reset after the transient state, and method_80 runs once at the
        // end.
        this.resetPersistentProgress(entry);
        progress.method_80();
    }

	/**
	 * Drops every per-player runtime entry, so the next tick starts the timers and scenes from
	 * their defaults; the saved BeldavelProgressData entry is not touched here.
	 */
	void resetTransientState(UUID playerId) {
		spawnTimers.remove(playerId);
		playerStates.remove(playerId);
		wasCreative.remove(playerId);
		afkTicks.remove(playerId);
		disc11Timer.remove(playerId);
		hasSeenBeldavel.remove(playerId);
		structureTimer.remove(playerId);
		watchTimer.remove(playerId);
		homeTimer.remove(playerId);
		chestTimer.remove(playerId);
		bedHintTimer.remove(playerId);
		villageScanTimer.remove(playerId);
		villageTheftWatch.remove(playerId);
		villageCrimeCenter.remove(playerId);
		villageCrimeDimension.remove(playerId);
		villagePlayerHitCooldown.remove(playerId);
		stalkerHardCleanupTimer.remove(playerId);
		hauntTimers.remove(playerId);
		hauntRecoveryWindowTimers.remove(playerId);
		hauntLastEventType.remove(playerId);
		hauntRepeatStreak.remove(playerId);
		hauntHiddenPhase.remove(playerId);
		ambushTimers.remove(playerId);
		dreadLevels.remove(playerId);
		stressLevels.remove(playerId);
		hardEventNightKeys.remove(playerId);
		hardEventCounts.remove(playerId);
		paranoiaNightTimers.remove(playerId);
		paranoiaDayTimers.remove(playerId);
		paranoiaFootstepTimers.remove(playerId);
		paranoiaCloneTimers.remove(playerId);
		paranoiaGlitchTimers.remove(playerId);
		paranoiaFootstepSequences.remove(playerId);
		paranoiaTurnScores.remove(playerId);
		paranoiaLastYaw.remove(playerId);
		paranoiaStalkerSeen.remove(playerId);
		paranoiaStalkerBehind.remove(playerId);
		voidGateCooldowns.remove(playerId);
		directorQuietTimers.remove(playerId);
		directorBurstTimers.remove(playerId);
		directorBuildUp.remove(playerId);
		directorStrikeCooldowns.remove(playerId);
		voidMindTimers.remove(playerId);
		voidProtectCooldowns.remove(playerId);
		voidSceneTimers.remove(playerId);
		voidNoProgressTicks.remove(playerId);
		voidLastFragmentCount.remove(playerId);
		voidPressurePulseCooldowns.remove(playerId);
		actionEventCooldowns.remove(playerId);
		actionChatCooldowns.remove(playerId);
		actionSleepCooldowns.remove(playerId);
		actionMineCooldowns.remove(playerId);
		actionMineStreak.remove(playerId);
		actionMineTarget.remove(playerId);
		lastSleepStat.remove(playerId);
		lightningTimers.remove(playerId);
		pcErrorTimers.remove(playerId);
		ghostMinerTimers.remove(playerId);
		worldCorruptionTimers.remove(playerId);
		fakeHunterTimers.remove(playerId);
		fakeHunterCooldowns.remove(playerId);
		homeTamperTimers.remove(playerId);
		homeTrailTimers.remove(playerId);
		homeNightWatcherTimers.remove(playerId);
		liveHomeAnchors.remove(playerId);
		liveHomeAnchorRefreshTimers.remove(playerId);
		homeVoidGateSpawnTimers.remove(playerId);
		homeBossAttemptNights.remove(playerId);
		multiplayerControlTimers.remove(playerId);
		multiplayerControlTargets.remove(playerId);
		multiplayerControlCooldowns.remove(playerId);
		multiplayerControlJumpCooldowns.remove(playerId);
		multiplayerControlJumpBoostTicks.remove(playerId);
		multiplayerControlProxyEntities.remove(playerId);
		multiplayerControlPrevModes.remove(playerId);
		ambientUiGlitchTimers.remove(playerId);
		mobAnomalyTimers.remove(playerId);
		mineSilhouetteCooldowns.remove(playerId);
		unstableWatcherTimers.remove(playerId);
		homeBossNextTriggerDay.remove(playerId);
		legacyCaveAmbienceTimers.remove(playerId);
		legacyVoidFogPulseTimers.remove(playerId);
		humanBreakthroughTimers.remove(playerId);
		pcIdentityTimers.remove(playerId);
		silenceEventTimers.remove(playerId);
		silenceActiveTicks.remove(playerId);
		compassDistortionTicks.remove(playerId);
		compassDistortionCooldowns.remove(playerId);
		caveDiggerTimers.remove(playerId);
		hostileVanishTimers.remove(playerId);
		swapEventTimers.remove(playerId);
		forcedDropCooldowns.remove(playerId);
		earlyMinePressureTimers.remove(playerId);
		earlyNetherPressureTimers.remove(playerId);
		earlyNetherStayTicks.remove(playerId);
		netherJoinStoryHold.remove(playerId);
		netherJoinGraceTimers.remove(playerId);
		zombieMirageCooldowns.remove(playerId);
		netherWatcherTimers.remove(playerId);
		netherFalseChaseTimers.remove(playerId);
		netherTunnelEchoTimers.remove(playerId);
		caveAmbienceCooldowns.remove(playerId);
		noHomeTrapCheckTimers.remove(playerId);
		falseMemoryTimers.remove(playerId);
		activeMemorySites.remove(playerId);
		activeFriendEncounters.remove(playerId);
		pendingFriendLines.remove(playerId);
		pendingHunterBuildLag.remove(playerId);
		activeCaveDiggers.remove(playerId);
		activeMobVanishScenes.remove(playerId);
		activeSwapScenes.remove(playerId);
		activeZombieMirageEntities.remove(playerId);
		activeZombieMirageTicks.remove(playerId);
		activeNetherWatcherEntities.remove(playerId);
		activeNetherWatcherTicks.remove(playerId);
		activeNetherFalseChaseEntities.remove(playerId);
		activeNetherFalseChaseTicks.remove(playerId);
		swapInventoryBackups.remove(playerId);
		activeBedrockTraps.remove(playerId);
		internalHunterBuildLagPlayers.remove(playerId);
		clearVoidFinaleState(playerId, null);
		activeHomeBossScenes.remove(playerId);
		bossSceneCooldowns.remove(playerId);
		lastVoidPositions.remove(playerId);
		lastDayChecked.remove(playerId);
		daysSurvived.remove(playerId);
		dayMultiplier.remove(playerId);
		stalkerSeenThisEncounter.remove(playerId);
		BeldavelPlayerClone.clearPlayerCaches(playerId);
		cleanupPlayerRuntimeState(playerId);
	}

	/**
	 * Returns a saved entry to its starting values. lastOverworldStorySpawnDay goes to -1, not 0,
	 * unlike the other counters. villageTheftSites is cleared in place rather than replaced. This
	 * method does not call progress.method_80 itself.
	 */
	private void resetPersistentProgress(BeldavelProgressData.Entry entry) {
		entry.homePlaced = false;
		entry.homePos = null;
		entry.loreStage = 0;
		entry.firstNightPassed = false;
		entry.introTriggered = false;
		entry.watchPlaced = false;
		entry.watchPos = null;
		entry.villageThief = false;
		entry.villageTheftSites.clear();
		entry.paranoiaLevel = 0;
		entry.badReputation = 0;
		entry.reputationLastChangeDay = 0;
		entry.reputationLastDecayDay = 0;
		entry.noHomeBedrockTrapTriggered = false;
		entry.lastParanoiaEventTick = 0L;
		entry.stalkerSightings = 0;
		entry.eventSignSeenPlaced = false;
		entry.eventSignChestPlaced = false;
		entry.memoryFragmentMask = 0;
		entry.memoryFragmentsCollected = 0;
		entry.voidTruthUnlocked = false;
		entry.voidIntroSeen = false;
		entry.memoryStructureSeenMask = 0;
		entry.voidBossReady = false;
		entry.voidBossMarkerPlaced = false;
		entry.netherBossDefeated = false;
		entry.finalBossDefeated = false;
		entry.completedMainStory = false;
		entry.nikitaRescued = false;
		entry.epilogueUnlocked = false;
		entry.epilogueBookGiven = false;
		entry.contactUnlocked = false;
		entry.contactShardMask = 0;
		entry.overworldMemorySpawnedMask = 0;
		entry.overworldMemorySeenMask = 0;
		entry.lastOverworldStorySpawnDay = -1;
		entry.pcAwarePromptShown = false;
		entry.pcAwareChoiceMade = false;
		entry.pcAwareEnabled = false;
		entry.maxDaysSurvived = 0;
	}

	/**
	 * Returns 1 on success and 0 otherwise, and reports the result to the player. It refuses to
	 * run outside the void dimension. The trailing true passed to triggerVoidMindEvent is what
	 * separates this call from the ticking callers, which pass false.
	 */
	int debugVoidEvent(class_3222 player, VoidMindEventType type) {
		if (!isVoidDimension(player.method_51469())) {
			player.method_43496(class_2561.method_43470("[Debug] void events are available only in beldavel_void"));
			return 0;
		}
		UUID playerId = player.method_5667();
		class_3218 world = player.method_51469();
		BeldavelProgressData progress = BeldavelProgressData.get(world);
		BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
		boolean ok = triggerVoidMindEvent(player, world, playerId, progress, entry, type, true);
		player.method_43496(class_2561.method_43470(ok
				? "[Debug] void event triggered: " + type.name().toLowerCase()
				: "[Debug] void event failed: " + type.name().toLowerCase()));
		return ok ? 1 : 0;
	}

	/**
	 * Forces the entry into the boss-ready state and clears every later story flag. It then clears
	 * the finale runtime state and runs one finale tick, whose result decides the reply and the 1
	 * or 0 return.
	 */
	int debugStartVoidFinale(class_3222 player) {
		if (!isVoidDimension(player.method_51469())) {
			player.method_43496(class_2561.method_43470("[Debug] void finale is available only in beldavel_void"));
			return 0;
		}
		UUID playerId = player.method_5667();
		class_3218 world = player.method_51469();
		BeldavelProgressData progress = BeldavelProgressData.get(world);
		BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
		entry.voidTruthUnlocked = true;
		entry.voidBossReady = true;
		entry.finalBossDefeated = false;
		entry.completedMainStory = false;
		entry.nikitaRescued = false;
		entry.epilogueUnlocked = false;
		entry.epilogueBookGiven = false;
		entry.contactUnlocked = false;
		entry.contactShardMask = 0;
		// Saves the edited flags before the finale state is cleared and the first finale tick
		// runs.
		progress.method_80();
		clearVoidFinaleState(playerId, world);
		boolean running = tickVoidFinaleScene(player, world, playerId, progress, entry);
		player.method_43496(class_2561.method_43470(running ? "[Debug] void finale started" : "[Debug] void finale failed"));
		return running ? 1 : 0;
	}

	/**
	 * The order matters. The boundary check, finale and boss fight each end the tick early, so the
	 * cooldown decrements and the mind timer below pause while any of them is active.
	 */
	private void tickVoidMindscape(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		if (enforceVoidBoundary(player, world)) {
			return;
		}
		// The flag is set and saved before the messages are sent, so the intro lines appear only
		// once per entry.
		if (!entry.voidIntroSeen) {
			entry.voidIntroSeen = true;
			progress.method_80();
			runtimeMessage(player, class_2561.method_43471("beldavel.void.intro.1"));
			runtimeMessage(player, class_2561.method_43471("beldavel.void.intro.2"));
		}
		if (tickVoidFinaleScene(player, world, playerId, progress, entry)) {
			return;
		}
		if (tryStartVoidBossFight(player, world, progress, entry)) {
			return;
		}
		tickVoidEncounter(player, world, playerId);
		tickPendingFriendLines(world, playerId);
		tickActiveMemorySite(player, world, playerId, entry);
		if (tickVoidNoProgressPressure(player, world, playerId, progress, entry)) {
			return;
		}

		// Cooldowns count down only on ticks that get this far, not on ticks cut short above.
		int protectCd = voidProtectCooldowns.getOrDefault(playerId, 0);
		if (protectCd > 0) {
			voidProtectCooldowns.put(playerId, protectCd - 1);
		}
		int sceneCd = voidSceneTimers.getOrDefault(playerId, 0);
		if (sceneCd > 0) {
			voidSceneTimers.put(playerId, sceneCd - 1);
		}

		// Protect needs method_6032 to be at most 0.35 of method_6063, no friend encounter, and an
		// elapsed protect cooldown; it then has a 16% chance each tick. Returning here also skips
		// the mind timer for that tick.
		if (player.method_6032() <= player.method_6063() * 0.35f
				&& !activeFriendEncounters.containsKey(playerId)
				&& voidProtectCooldowns.getOrDefault(playerId, 0) <= 0
				&& RANDOM.nextFloat() < 0.16f) {
			triggerVoidMindEvent(player, world, playerId, progress, entry, VoidMindEventType.PROTECT, false);
			return;
		}

		// On the first tick the timer starts at base plus 0..219. That gives 340..559 ticks once
		// the truth is unlocked, or 250..469 before.
		int base = entry.voidTruthUnlocked ? 340 : 250;
		int timer = voidMindTimers.getOrDefault(playerId, base + RANDOM.nextInt(220));
		timer--;
		if (timer > 0) {
			voidMindTimers.put(playerId, timer);
			return;
		}

		VoidMindEventType eventType = pickVoidMindEvent(player, playerId, entry);
		boolean triggered = triggerVoidMindEvent(player, world, playerId, progress, entry, eventType, false);
		// A triggered event waits a full base plus 0..249 ticks. A failed one retries sooner,
		// after 120..259 ticks.
		int reset = triggered
				? base + RANDOM.nextInt(250)
				: 120 + RANDOM.nextInt(140);
		voidMindTimers.put(playerId, reset);
	}

	private boolean tickVoidNoProgressPressure(class_3222 player, class_3218 world, UUID playerId,
												BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		// Once the truth is unlocked or the final boss is defeated, the pressure state is dropped
		// and never builds again.
		if (entry.voidTruthUnlocked || entry.finalBossDefeated) {
			voidNoProgressTicks.remove(playerId);
			voidLastFragmentCount.remove(playerId);
			voidPressurePulseCooldowns.remove(playerId);
			return false;
		}

		// Negative fragment counts are treated as 0. With no stored baseline, the current count is
		// stored as the baseline, so the first tick counts as no change.
		int fragments = Math.max(0, entry.memoryFragmentsCollected);
		int lastFragments = voidLastFragmentCount.computeIfAbsent(playerId, id -> fragments);
		// Any change in the count, up or down, clears the counter and cooldown and saves progress.
		if (fragments != lastFragments) {
			voidLastFragmentCount.put(playerId, fragments);
			voidNoProgressTicks.put(playerId, 0);
			voidPressurePulseCooldowns.put(playerId, 0);
			progress.method_80();
			return false;
		}

		int noProgress = voidNoProgressTicks.getOrDefault(playerId, 0) + 1;
		ActiveMemorySite active = activeMemorySites.get(playerId);
		// Staying near the active memory site slows the pressure build-up
		if (active != null && player.method_24515().method_19771(active.pos(), 18.0)) {
			// The counter first gains 1 and then loses 5 here, so near the site it falls by a net
			// 4 per tick, down to a floor of 0.
			noProgress = Math.max(0, noProgress - 5);
		}
		voidNoProgressTicks.put(playerId, noProgress);

		// The counter grows even while the cooldown runs. The tiers below fire only once the
		// cooldown reaches 0.
		int pulseCd = voidPressurePulseCooldowns.getOrDefault(playerId, 0);
		if (pulseCd > 0) {
			voidPressurePulseCooldowns.put(playerId, pulseCd - 1);
			return false;
		}

		// Tiers are checked from highest to lowest, so only one fires per pulse. After this reset
		// the counter drops to 3000, not 0, which puts the soft tier 3000 ticks away again.
		// Returning true stops the rest of the mindscape tick.
		if (noProgress >= VOID_NO_PROGRESS_RESET_TICKS) {
			class_2338 safe = findSafeVoidArrival(world, player.method_24515());
			prepareVoidArrivalArea(world, safe);
			player.method_14251(world, safe.method_10263() + 0.5, safe.method_10264() + 1.0, safe.method_10260() + 0.5, player.method_36454(), player.method_36455());
			player.method_6092(new class_1293(class_1294.field_38092, 120, 0, false, false));
			player.method_6092(new class_1293(class_1294.field_5916, 120, 0, false, false));
			world.method_8396(null, safe, class_3417.field_14879, class_3419.field_15251, 0.55f, 0.65f);
			runtimeMessage(player, class_2561.method_43471("beldavel.void.pressure.reset"));
			voidNoProgressTicks.put(playerId, 3000);
			voidPressurePulseCooldowns.put(playerId, 500);
			return true;
		}

		// While stuck past 12000 ticks, this tier repeats every 360 ticks. Each time it has a 22%
		// chance to trigger RUPTURE and plays a sound otherwise. It returns false, so the
		// mindscape tick carries on.
		if (noProgress >= VOID_NO_PROGRESS_HARD_TICKS) {
			player.method_6092(new class_1293(class_1294.field_38092, 80, 0, false, false));
			player.method_6092(new class_1293(class_1294.field_5909, 80, 0, false, false));
			player.method_6092(new class_1293(class_1294.field_5911, 100, 0, false, false));
			if (RANDOM.nextFloat() < 0.22f) {
				triggerVoidMindEvent(player, world, playerId, progress, entry, VoidMindEventType.RUPTURE, false);
			} else {
				world.method_8396(null, player.method_24515(), class_3417.field_14967, class_3419.field_15251, 0.45f, 0.58f);
			}
			runtimeMessage(player, class_2561.method_43471("beldavel.void.pressure.hard"));
			voidPressurePulseCooldowns.put(playerId, 360);
			return false;
		}

		// Between 6000 and 11999 ticks this tier repeats every 440 ticks, and adds the second
		// effect on 38% of pulses.
		if (noProgress >= VOID_NO_PROGRESS_SOFT_TICKS) {
			player.method_6092(new class_1293(class_1294.field_38092, 40, 0, false, false));
			if (RANDOM.nextFloat() < 0.38f) {
				player.method_6092(new class_1293(class_1294.field_5909, 35, 0, false, false));
			}
			world.method_8396(null, player.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256, 0.32f, 0.55f);
			runtimeMessage(player, class_2561.method_43471("beldavel.void.pressure.soft"));
			voidPressurePulseCooldowns.put(playerId, 440);
		}

		return false;
	}

    /**
     * Marks a short trail in front of the nearest door found by findNearestClosedDoor within 14
     * blocks of homeAnchor. Returns false when there is no door or no block could be placed, so a
     * caller can tell whether anything visible happened.
     */
    private boolean spawnDoorstepPresenceTrail(class_3218 world, class_2338 homeAnchor) {
        class_2338 door = findNearestClosedDoor(world, homeAnchor, 14);
        if (door == null) {
            return false;
        }

        // This random direction is used only when the door state lacks field_10938; otherwise the
        // door's own value replaces it.
        class_2350[] horizontal = new class_2350[]{class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034};
        class_2350 forward = horizontal[RANDOM.nextInt(horizontal.length)];
        class_2680 doorState = world.method_8320(door);
        if (doorState.method_28498(class_2323.field_10938)) {
            forward = doorState.method_11654(class_2323.field_10938);
        }

        // The trail is 1 or 2 blocks long. It starts at i = 1, so the door's own column is never
        // touched.
        int length = 1 + RANDOM.nextInt(2);
        int placed = 0;
        for (int i = 1; i <= length; i++) {
            class_2338 probe = door.method_10079(forward, i);
            // Each step samples the surface of the column at that offset and works on the block
            // under the heightmap top, whatever the door's own height.
            class_2338 top = world.method_8598(class_2902.class_2903.field_13203, probe);
            class_2338 ground = top.method_10074();
            class_2680 groundState = world.method_8320(ground);
            // A column whose space above the ground block is occupied is skipped rather than
            // cleared.
            if (!world.method_8320(ground.method_10084()).method_26215()) {
                continue;
            }
            // Only these ground types are replaced. field_10194 is in the list, so a column that
            // already holds it is rewritten and still counts as placed.
            if (!(groundState.method_27852(class_2246.field_10219)
                    || groundState.method_27852(class_2246.field_10566)
                    || groundState.method_27852(class_2246.field_10253)
                    || groundState.method_27852(class_2246.field_10520)
                    || groundState.method_27852(class_2246.field_10402)
                    || groundState.method_27852(class_2246.field_10194))) {
                continue;
            }

            world.method_8652(ground, class_2246.field_10194.method_9564(), 3);
            placed++;
        }

        // The sound plays and true is returned only if at least one column was changed; a door
        // with every column rejected yields false.
        if (placed > 0) {
            world.method_8396(null, door, class_3417.field_14621, class_3419.field_15256, 0.28F, 0.58F);
            return true;
        }
        return false;
    }

    /**
     * Scans a (2r+1) x (2r+1) area over 8 vertical layers (dy -3..4). For r = 14 that is 29 * 29 *
     * 8 = 6728 block reads per call. Blocks with field_10945 missing or true are skipped. The
     * strict < keeps the first hit on equal distances, so ties go to the lowest dx, then dz, then
     * dy.
     */
    private class_2338 findNearestClosedDoor(class_3218 world, class_2338 anchor, int radius) {
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -3; dy <= 4; dy++) {
                    class_2338 pos = anchor.method_10069(dx, dy, dz);
                    class_2680 state = world.method_8320(pos);
                    if (!(state.method_26204() instanceof class_2323)) {
                        continue;
                    }
                    if (!state.method_28498(class_2323.field_10945) || state.method_11654(class_2323.field_10945)) {
                        continue;
                    }
                    double dist = pos.method_10262(anchor);
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = pos.method_10062();
                    }
                }
            }
        }
        return best;
    }

    private boolean enforceVoidBoundary(class_3222 player, class_3218 world) {
        // Distance is measured horizontally from X = 0, Z = 0, with Y ignored. At (120, y, 120)
        // distSq is 28800, which exceeds 25600 (160²), so the player is moved.
        double distSq = player.method_23317() * player.method_23317() + player.method_23321() * player.method_23321();
        double maxSq = VOID_BOUNDARY_RADIUS * VOID_BOUNDARY_RADIUS;
        if (distSq <= maxSq) {
            return false;
        }

        class_2338 safe = findSafeVoidArrival(world, player.method_24515());
        prepareVoidArrivalArea(world, safe);
        // The +0.5 offsets centre the player on the block, and +1.0 puts them on top of the
        // prepared block.
        player.method_14251(world, safe.method_10263() + 0.5, safe.method_10264() + 1.0, safe.method_10260() + 0.5, player.method_36454(), player.method_36455());
        runtimeMessage(player, class_2561.method_43471("beldavel.void.boundary_return"));
        return true;
    }

    @SuppressWarnings("unused")
    private boolean tryStartVoidBossFight(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        return false;
    }

    /**
     * Drives the finale for one player. It clears the finale and returns false once the truth is
     * locked or the boss is already defeated. A scene is created only while voidBossReady is set,
     * but an existing scene keeps running even if that flag later clears. Returns true whenever a
     * scene exists after the check.
     */
    private boolean tickVoidFinaleScene(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        if (!entry.voidTruthUnlocked || entry.finalBossDefeated) {
            clearVoidFinaleState(playerId, world);
            return false;
        }

        VoidFinaleScene scene = activeVoidFinales.get(playerId);
        if (scene == null) {
            if (!entry.voidBossReady) {
                return false;
            }
            scene = startVoidFinaleScene(player, world, playerId);
            activeVoidFinales.put(playerId, scene);
        }

        scene.tick();
        switch (scene.stage()) {
            case SILENCE -> tickVoidFinaleSilence(player, world, scene);
            case GLITCH -> tickVoidFinaleGlitch(player, world, scene);
            case FAKE_REALITY -> tickVoidFinaleFakeReality(player, world, scene);
            case RESOLUTION -> tickVoidFinaleResolution(player, world, progress, entry, scene);
            default -> {
            }
        }
        return true;
    }

    private VoidFinaleScene startVoidFinaleScene(class_3222 player, class_3218 world, UUID playerId) {
        // Other per-player void state is dropped first, so none of it runs alongside the finale.
        clearVoidEncounter(playerId, world, true);
        activeMemorySites.remove(playerId);
        pendingFriendLines.remove(playerId);
        falseMemoryTimers.remove(playerId);

        // Keeps the player's X/Z and uses Y = max(72, minY + 8). For a minimum height of -64 that
        // gives max(72, -56) = 72.
        class_2338 anchor = new class_2338(player.method_24515().method_10263(), Math.max(72, world.method_31607() + 8), player.method_24515().method_10260());
        prepareVoidFinaleRoom(world, anchor);
        player.method_14251(world, anchor.method_10263() + 0.5, anchor.method_10264() + 1.0, anchor.method_10260() + 0.5, player.method_36454(), player.method_36455());

        // Silence lasts 100..200 stage ticks.
        int silenceTicks = VOID_FINALE_SILENCE_MIN + RANDOM.nextInt(VOID_FINALE_SILENCE_MAX - VOID_FINALE_SILENCE_MIN + 1);
        return new VoidFinaleScene(anchor, silenceTicks);
    }

    private void tickVoidFinaleSilence(class_3222 player, class_3218 world, VoidFinaleScene scene) {
        // Every 20 ticks a 30-tick effect is applied, so each one overlaps the next by 10 ticks
        // and never lapses during the stage.
        if (scene.stageTicks() % 20 == 0) {
            player.method_6092(new class_1293(class_1294.field_38092, 30, 0, false, false));
        }
        if (scene.stageTicks() < scene.silenceTicks()) return;

        scene.setStage(VoidFinaleStage.GLITCH);
        scene.resetBookGlitch();
        world.method_8396(null, player.method_24515(), class_3417.field_26942, class_3419.field_15256, 0.55F, 0.55F);
    }

    private void tickVoidFinaleGlitch(class_3222 player, class_3218 world, VoidFinaleScene scene) {
        // A glitch packet goes out every 12 ticks for the 160 ticks of this stage.
        if (scene.stageTicks() % 12 == 0) {
            BeldavelNetworking.sendGlitch(player, BeldavelNetworking.GLITCH_HIDE_HOTBAR, 7);
        }
        tickFinaleBookGlitch(player, scene);

        // The distorted figure spawns on the first glitch tick 6 blocks from the anchor. After
        // that it is re-pinned and turned toward the player every tick.
        if (scene.distortedBeldavelId() == null) {
            class_2338 distortedPos = resolveFinaleRoomPosition(world, scene.anchor(), 0, 6);
            scene.setDistortedBeldavelId(spawnFinaleBeldavel(world, distortedPos, "beldavel_distorted", false, "Beldavel"));
        } else {
            BeldavelFriendEntity distorted = getFinaleFriend(world, scene.distortedBeldavelId());
            if (distorted != null) {
                distorted.method_5942().method_6340();
                distorted.method_18799(class_243.field_1353);
                distorted.method_5646();
                rotateFriendTowardPlayer(distorted, player);
            }
        }

        if (scene.stageTicks() < VOID_FINALE_GLITCH_TICKS) return;

        // The book glitch is restored before the stage changes; the next stage never calls it.
        restoreFinaleBookGlitch(player, scene);
        scene.setStage(VoidFinaleStage.FAKE_REALITY);
        prepareFakeExit(world, scene);
        // The true figure is first due after 35..69 ticks and the first fake after 30..49.
        scene.setTrueBeldavelDelay(35 + RANDOM.nextInt(35));
        scene.setFakeBeldavelCooldown(30 + RANDOM.nextInt(20));
        runtimeMessage(player, class_2561.method_43471("beldavel.finale.fake_reality.start"));
        runtimeMessage(player, class_2561.method_43469("beldavel.finale.true_goal", VOID_FINALE_TRUE_TARGET));
    }

    private void tickVoidFinaleFakeReality(class_3222 player, class_3218 world, VoidFinaleScene scene) {
        BeldavelFriendEntity distorted = getFinaleFriend(world, scene.distortedBeldavelId());
        if (distorted != null) {
            distorted.method_5942().method_6340();
            distorted.method_18799(class_243.field_1353);
            distorted.method_5646();
            rotateFriendTowardPlayer(distorted, player);
            if (scene.stageTicks() % 18 == 0 && RANDOM.nextFloat() < 0.45F) {
                class_2338 hop = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
                distorted.method_5859(hop.method_10263() + 0.5, hop.method_10264(), hop.method_10260() + 0.5);
            }
        }

        // Fires when the counter reaches zero, sending 2 or 3 copies of one line, then re-arms at
        // 55..139 ticks.
        int fakeChat = scene.fakeChatTicks() - 1;
        if (fakeChat <= 0) {
            sendFakeFriendSpam(player, world);
            scene.setFakeChatTicks(55 + RANDOM.nextInt(85));
        } else {
            scene.setFakeChatTicks(fakeChat);
        }

        int fakeExitCd = scene.fakeExitCooldown() - 1;
        // The clamp keeps the cooldown at zero rather than drifting negative while the player
        // stays away.
        if (fakeExitCd < 0) fakeExitCd = 0;
        scene.setFakeExitCooldown(fakeExitCd);
        if (scene.fakeExitPos() != null && scene.fakeExitCooldown() <= 0) {
            class_243 fakeExitCenter = new class_243(scene.fakeExitPos().method_10263() + 0.5, scene.fakeExitPos().method_10264() + 0.5, scene.fakeExitPos().method_10260() + 0.5);
            // Stepping within 2.2 blocks (4.84 squared) of the fake exit sends the player back to
            // the anchor. It then cannot trigger again for 35 ticks.
            if (player.method_19538().method_1025(fakeExitCenter) <= 2.2 * 2.2) {
                player.method_14251(world, scene.anchor().method_10263() + 0.5, scene.anchor().method_10264() + 1.0, scene.anchor().method_10260() + 0.5, player.method_36454(), player.method_36455());
                runtimeMessage(player, class_2561.method_43471("beldavel.finale.fake_exit.loop"));
                world.method_8396(null, player.method_24515(), class_3417.field_14879, class_3419.field_15251, 0.6F, 0.7F);
                scene.setFakeExitCooldown(35);
            }
        }

        BeldavelFriendEntity fake = getFinaleFriend(world, scene.fakeBeldavelId());
        if (fake == null) {
            // The respawn countdown only advances while no fake is present.
            int cd = scene.fakeBeldavelCooldown() - 1;
            if (cd <= 0) {
                class_2338 spawn = findFinaleRoomOutsideFovPosition(player, world, scene.anchor(), 24, 0.22);
                if (spawn == null) {
                    spawn = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
                }
                UUID fakeId = spawnFinaleBeldavel(world, spawn, "beldavel_norm", true, "Beldavel");
                scene.setFakeBeldavelId(fakeId);
                // Each fake lives 60..84 ticks, and the next is due 80..149 ticks after this
                // spawn.
                scene.setFakeBeldavelLife(60 + RANDOM.nextInt(25));
                sendFriendChatToPlayer(player, "beldavel_norm", class_2561.method_43471("beldavel.finale.fake_beldavel.call"));
                cd = 80 + RANDOM.nextInt(70);
            }
            scene.setFakeBeldavelCooldown(cd);
        } else {
            fake.method_5942().method_6340();
            fake.method_18799(class_243.field_1353);
            fake.method_5646();
            if (scene.stageTicks() % 8 == 0) {
                double ox = (RANDOM.nextDouble() - 0.5D) * 0.9D;
                double oz = (RANDOM.nextDouble() - 0.5D) * 0.9D;
                fake.method_5859(fake.method_23317() + ox, fake.method_23318(), fake.method_23321() + oz);
            }
            if (scene.stageTicks() % 16 == 0 && RANDOM.nextFloat() < 0.6F) {
                class_2338 hop = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
                fake.method_5859(hop.method_10263() + 0.5, hop.method_10264(), hop.method_10260() + 0.5);
            }
            if (scene.stageTicks() % 12 == 0) {
                // Every 12 ticks the fake's method_5767 flag is flipped; the true figure forces it
                // false every tick.
                fake.method_5648(!fake.method_5767());
            }

            int life = scene.fakeBeldavelLife() - 1;
            // A fake is removed when its life runs out or the player comes within 2.5 blocks (6.25
            // squared). The vanish message is sent only in the second case; the entity reference
            // still holds its last position after discard.
            if (life <= 0 || player.method_5858(fake) <= 2.5 * 2.5) {
                discardEntity(world, scene.fakeBeldavelId());
                scene.setFakeBeldavelId(null);
                scene.setFakeBeldavelLife(0);
                scene.setFakeBeldavelCooldown(50 + RANDOM.nextInt(60));
                if (player.method_5858(fake) <= 2.5 * 2.5) {
                    runtimeMessage(player, class_2561.method_43471("beldavel.finale.fake_beldavel.vanish"));
                }
            } else {
                scene.setFakeBeldavelLife(life);
            }
        }

        // The true delay is only stored and counted down while no true figure exists.
        int trueTimer = scene.trueBeldavelDelay() - 1;
        if (scene.trueBeldavelId() == null) {
            scene.setTrueBeldavelDelay(trueTimer);
            if (trueTimer <= 0) {
                class_2338 truePos = findFinaleRoomOutsideFovPosition(player, world, scene.anchor(), 30, 0.30);
                if (truePos == null) {
                    truePos = resolveFinaleRoomPosition(world, scene.anchor(), -6, 0);
                }
                scene.setTrueBeldavelId(spawnFinaleBeldavel(world, truePos, "beldavel_norm", true, "Beldavel"));
                runtimeMessage(player, class_2561.method_43471("beldavel.finale.true_hint"));
            }
        }

        BeldavelFriendEntity trueBeldavel = getFinaleFriend(world, scene.trueBeldavelId());
        if (trueBeldavel != null) {
            trueBeldavel.method_5648(false);
            trueBeldavel.method_5942().method_6340();
            trueBeldavel.method_18799(class_243.field_1353);
            trueBeldavel.method_5646();
            rotateFriendTowardPlayer(trueBeldavel, player);
            // The true figure relocates only when the player is farther than 3.5 blocks, checked
            // every 20 ticks with a 50% chance.
            if (scene.stageTicks() % 20 == 0 && player.method_5858(trueBeldavel) > 3.5 * 3.5 && RANDOM.nextFloat() < 0.5F) {
                class_2338 hop = findFinaleRoomOutsideFovPosition(player, world, scene.anchor(), 24, 0.28);
                if (hop == null) {
                    hop = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
                }
                trueBeldavel.method_5859(hop.method_10263() + 0.5, hop.method_10264(), hop.method_10260() + 0.5);
            }
            // Each touch within 2.2 blocks counts one find; the third find moves the scene to
            // RESOLUTION.
            if (player.method_5858(trueBeldavel) <= 2.2 * 2.2) {
                discardEntity(world, scene.trueBeldavelId());
                scene.setTrueBeldavelId(null);
                int found = scene.trueFoundCount() + 1;
                scene.setTrueFoundCount(found);
                runtimeMessage(player, class_2561.method_43469("beldavel.finale.truth_progress", found, VOID_FINALE_TRUE_TARGET));
                world.method_8396(null, player.method_24515(), class_3417.field_14891, class_3419.field_15256, 0.55F, 1.15F);
                if (found >= VOID_FINALE_TRUE_TARGET) {
                    runtimeMessage(player, class_2561.method_43471("beldavel.finale.break"));
                    world.method_8396(null, player.method_24515(), class_3417.field_15136, class_3419.field_15251, 0.42F, 1.45F);
                    scene.setStage(VoidFinaleStage.RESOLUTION);
                } else {
                    scene.setTrueBeldavelDelay(35 + RANDOM.nextInt(45));
                    // After a find, the next fake waits at least 20 ticks and the next true figure
                    // 35..79 ticks.
                    scene.setFakeBeldavelCooldown(Math.max(20, scene.fakeBeldavelCooldown()));
                }
            }
        }
    }

    private void tickVoidFinaleResolution(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry, VoidFinaleScene scene) {
        // Leftover figures and the fake exit are cleared once, at stageTicks 1, before the trio
        // spawns.
        if (scene.stageTicks() == 1) {
            discardEntity(world, scene.distortedBeldavelId());
            discardEntity(world, scene.fakeBeldavelId());
            discardEntity(world, scene.trueBeldavelId());
            scene.setDistortedBeldavelId(null);
            scene.setFakeBeldavelId(null);
            scene.setTrueBeldavelId(null);
            removeFakeExit(world, scene);
            spawnVoidFinaleTrio(world, scene, player);
        }

        tickFinaleTrioDrop(world, scene);
        rotateFinaleTrioTowardPlayer(world, scene, player);

        // The timeline runs: trio drops until tick 24, lines at 25/80/135/190, exit at 215,
        // completion at 225.
        if (scene.stageTicks() == 25) {
            sendFriendChatToPlayer(player, "frostlark", class_2561.method_43471("beldavel.ending.frostlark"));
        } else if (scene.stageTicks() == 80) {
            sendFriendChatToPlayer(player, "quillmoth", class_2561.method_43471("beldavel.ending.quillmoth"));
        } else if (scene.stageTicks() == 135) {
            sendFriendChatToPlayer(player, "tidewarden", class_2561.method_43471("beldavel.ending.tidewarden"));
        } else if (scene.stageTicks() == 190) {
            sendFriendChatToPlayer(player, "beldavel_norm", class_2561.method_43471("beldavel.ending.beldavel_norm"));
        }

        if (scene.stageTicks() == 215) {
            clearFinaleTrio(world, scene);
            placeFinaleReturnGate(world, scene);
            runtimeMessage(player, class_2561.method_43471("beldavel.finale.exit_spawned"));
        }

        // The finalBossDefeated guard makes completion run once. On the next tick
        // tickVoidFinaleScene sees the flag and clears the scene.
        if (scene.stageTicks() == 225 && !entry.finalBossDefeated) {
            entry.finalBossDefeated = true;
            entry.voidBossReady = false;
            entry.voidBossMarkerPlaced = false;
            unlockPostFinalState(player, world, progress, entry);
            awardAdvancement(player, "wake_up");
            progress.method_80();
            runtimeMessage(player, class_2561.method_43471("beldavel.finale.completed"));
            announceFinalVictoryLeaves(player.field_13995);
        }
    }

    private void tickFinaleTrioDrop(class_3218 world, VoidFinaleScene scene) {
        // Dropping stops after tick 24, before the first line at 25.
        if (scene.stageTicks() > 24) return;
        double floorY = scene.anchor().method_10264();
        dropFriendTowardFloor(world, scene.trioMironId(), floorY);
        dropFriendTowardFloor(world, scene.trioIvanId(), floorY);
        dropFriendTowardFloor(world, scene.trioSergeyId(), floorY);
        dropFriendTowardFloor(world, scene.trioBeldavelId(), floorY);
    }

    private void dropFriendTowardFloor(class_3218 world, UUID entityId, double floorY) {
        BeldavelFriendEntity friend = getFinaleFriend(world, entityId);
        if (friend == null) return;
        friend.method_5875(false);
        if (friend.method_23318() <= floorY) {
            friend.method_5859(friend.method_23317(), floorY, friend.method_23321());
            friend.method_18800(0.0, 0.0, 0.0);
            return;
        }
        // A figure falls at most 0.8 per tick and is clamped to floorY so it never ends below it.
        // From 10 blocks up it lands in 13 ticks.
        double nextY = Math.max(floorY, friend.method_23318() - 0.8);
        friend.method_5859(friend.method_23317(), nextY, friend.method_23321());
        friend.method_18800(0.0, -0.8, 0.0);
    }

    private void sendFakeFriendSpam(class_3222 player, class_3218 world) {
        // One speaker is picked 50/50, and then one of its two lines 50/50.
        boolean miron = RANDOM.nextBoolean();
        String key;
        String friend;
        if (miron) {
            key = RANDOM.nextBoolean() ? "beldavel.finale.fake.frostlark.1" : "beldavel.finale.fake.frostlark.2";
            friend = "frostlark";
        } else {
            key = RANDOM.nextBoolean() ? "beldavel.finale.fake.quillmoth.1" : "beldavel.finale.fake.quillmoth.2";
            friend = "quillmoth";
        }

        int repeats = 2 + RANDOM.nextInt(2);
        for (int i = 0; i < repeats; i++) {
            sendFriendChatToPlayer(player, friend, class_2561.method_43471(key));
        }
        if (RANDOM.nextFloat() < 0.33F) {
            world.method_8396(null, player.method_24515(), class_3417.field_18311.comp_349(), class_3419.field_15256, 0.35F, 0.4F);
        }
    }

    private void unlockPostFinalState(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        BeldavelPostgameArg.unlockAfterFinal(progress, entry);
        awardAdvancement(player, "wake_up");

        // The epilogue book is given at most once per entry. If the inventory refuses it, the book
        // is dropped instead, and the flag is set either way.
        if (entry.epilogueUnlocked && !entry.epilogueBookGiven) {
            class_1799 epilogue = BeldavelPostgameArg.createEpilogueBook(isRussian(player), entry);
            boolean added = player.method_31548().method_7394(epilogue);
            if (!added) {
                player.method_7328(epilogue, false);
            }
            player.method_31548().method_5431();
            entry.epilogueBookGiven = true;
            progress.method_80();
            runtimeMessage(player, class_2561.method_43471("beldavel.epilogue.book.given"));
            if (entry.contactUnlocked) {
                world.method_8396(null, player.method_24515(), class_3417.field_14627, class_3419.field_15248, 0.7F, 0.95F);
            }
        }
    }

    /**
     * A bookSlot below zero means no glitch is running. Otherwise the book runs through three
     * phases: a corrupted copy for 8..17 ticks, then hidden for 6..13 ticks, then the backup is
     * put back and the state is reset.
     */
    private void tickFinaleBookGlitch(class_3222 player, VoidFinaleScene scene) {
        if (scene.bookSlot() >= 0) {
            // The timer drops before it is checked, so a timer set to 8 expires on the 8th call.
            int nextTimer = scene.bookGlitchTicks() - 1;
            scene.setBookGlitchTicks(nextTimer);
            if (nextTimer > 0) {
                return;
            }

            if (!scene.bookHidden()) {
                player.method_31548().method_5447(scene.bookSlot(), class_1799.field_8037);
                player.method_31548().method_5431();
                scene.setBookHidden(true);
                scene.setBookGlitchTicks(6 + RANDOM.nextInt(8));
                return;
            }

            // The slot is refilled only when the backup holds something. The reset still runs
            // either way, so a new glitch can start later.
            if (!scene.bookBackup().method_7960()) {
                player.method_31548().method_5447(scene.bookSlot(), scene.bookBackup().method_7972());
                player.method_31548().method_5431();
            }
            scene.resetBookGlitch();
            return;
        }

        // A new glitch is rolled only on every 20th stage tick, and then with a 32% chance.
        if (scene.stageTicks() % 20 != 0) {
            return;
        }
        if (RANDOM.nextFloat() >= 0.32f) {
            return;
        }

        // This takes the first matching slot in inventory order.
        int bookSlot = findBookSlot(player);
        if (bookSlot < 0) {
            return;
        }

        class_1799 original = player.method_31548().method_5438(bookSlot);
        if (original.method_7960()) {
            return;
        }

        class_1799 corrupted = original.method_7972();
        corrupted.method_57379(class_9334.field_49631, class_2561.method_43471("beldavel.finale.book.corrupt"));
        player.method_31548().method_5447(bookSlot, corrupted);
        player.method_31548().method_5431();

        // A non-negative slot switches the next call into the running-glitch branch above.
        scene.setBookSlot(bookSlot);
        scene.setBookBackup(original.method_7972());
        scene.setBookHidden(false);
        scene.setBookGlitchTicks(8 + RANDOM.nextInt(10));
    }

    /**
     * This can end a glitch in any phase. It writes the backup back whether the slot currently
     * shows the corrupted copy or is hidden.
     */
    private void restoreFinaleBookGlitch(class_3222 player, VoidFinaleScene scene) {
        if (scene.bookSlot() >= 0 && !scene.bookBackup().method_7960()) {
            player.method_31548().method_5447(scene.bookSlot(), scene.bookBackup().method_7972());
            player.method_31548().method_5431();
        }
        scene.resetBookGlitch();
    }

    /**
     * Returns -1 when neither item is present.
     */
    private int findBookSlot(class_3222 player) {
        int size = player.method_31548().method_5439();
        for (int i = 0; i < size; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(class_1802.field_8674) || stack.method_31574(class_1802.field_8360)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The exit sits at anchor offset (4, -2). The stored position is what removeFakeExit uses
     * later.
     */
    private void prepareFakeExit(class_3218 world, VoidFinaleScene scene) {
        class_2338 exit = resolveFinaleSpawn(world, scene.anchor(), 4, -2);
        world.method_8652(exit.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        world.method_8652(exit, VOID_GATE_BLOCK.method_9564(), 3);
        world.method_8652(exit.method_10084(), class_2246.field_10124.method_9564(), 3);
        scene.setFakeExitPos(exit.method_10062());
    }

    /**
     * Does nothing when no exit is recorded, so repeated calls are harmless.
     */
    private void removeFakeExit(class_3218 world, VoidFinaleScene scene) {
        class_2338 exit = scene.fakeExitPos();
        if (exit == null) {
            return;
        }
        // The cell is cleared only while it still holds VOID_GATE_BLOCK. Anything placed there
        // since is left alone.
        if (world.method_8320(exit).method_27852(VOID_GATE_BLOCK)) {
            world.method_8652(exit, class_2246.field_10124.method_9564(), 3);
        }
        // The floor below is rewritten whether or not the gate was still there.
        world.method_8652(exit.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        scene.setFakeExitPos(null);
    }

    private void placeFinaleReturnGate(class_3218 world, VoidFinaleScene scene) {
        // The offset (0, -6) is within the ±7 clamp, so it is used unchanged.
        class_2338 gate = resolveFinaleRoomPosition(world, scene.anchor(), 0, -6);
        world.method_8652(gate.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        world.method_8652(gate, VOID_RETURN_BLOCK.method_9564(), 3);
        world.method_8652(gate.method_10084(), class_2246.field_10124.method_9564(), 3);
        scene.setReturnGatePos(gate.method_10062());
    }

    private void removeFinaleReturnGate(class_3218 world, VoidFinaleScene scene) {
        class_2338 gate = scene.returnGatePos();
        if (gate == null) {
            return;
        }
        if (world.method_8320(gate).method_27852(VOID_RETURN_BLOCK)) {
            world.method_8652(gate, class_2246.field_10124.method_9564(), 3);
        }
        scene.setReturnGatePos(null);
    }

    /**
     * A safe surface is preferred. Failing that, the spot at anchor height gets a floor beneath it
     * and two cleared cells above.
     */
    private class_2338 resolveFinaleSpawn(class_3218 world, class_2338 anchor, int dx, int dz) {
        int x = anchor.method_10263() + dx;
        int z = anchor.method_10260() + dz;
        class_2338 safe = findSafeSurface(world, x, anchor.method_10264(), z);
        if (safe != null) {
            return safe;
        }

        class_2338 fallback = new class_2338(x, anchor.method_10264(), z);
        world.method_8652(fallback.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        if (!world.method_8320(fallback).method_26215()) {
            world.method_8652(fallback, class_2246.field_10124.method_9564(), 3);
        }
        if (!world.method_8320(fallback.method_10084()).method_26215()) {
            world.method_8652(fallback.method_10084(), class_2246.field_10124.method_9564(), 3);
        }
        return fallback;
    }

    private class_2338 resolveFinaleRoomPosition(class_3218 world, class_2338 anchor, int dx, int dz) {
        // This is always 7. For example, dx = 10 becomes +7 and dx = -9 becomes -7.
        int innerRadius = Math.max(2, VOID_FINALE_ROOM_RADIUS - 1);
        int x = anchor.method_10263() + Math.max(-innerRadius, Math.min(innerRadius, dx));
        int z = anchor.method_10260() + Math.max(-innerRadius, Math.min(innerRadius, dz));
        class_2338 pos = new class_2338(x, anchor.method_10264(), z);

        // Every call edits the world at pos, including positions that a caller later rejects.
        world.method_8652(pos.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        if (!world.method_8320(pos).method_26215()) {
            world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }
        if (!world.method_8320(pos.method_10084()).method_26215()) {
            world.method_8652(pos.method_10084(), class_2246.field_10124.method_9564(), 3);
        }
        return pos;
    }

    private class_2338 findFinaleRoomOutsideFovPosition(class_3222 player, class_3218 world, class_2338 anchor, int attempts, double thresholdDot) {
        // This is always 6, so dx and dz fall in -6..6. Candidates in the 3x3 square around the
        // anchor are skipped.
        int range = Math.max(2, VOID_FINALE_ROOM_RADIUS - 2);
        for (int i = 0; i < attempts; i++) {
            int dx = RANDOM.nextInt(range * 2 + 1) - range;
            int dz = RANDOM.nextInt(range * 2 + 1) - range;
            if (Math.abs(dx) < 2 && Math.abs(dz) < 2) {
                continue;
            }

            class_2338 candidate = resolveFinaleRoomPosition(world, anchor, dx, dz);
            // The test point is the block center at about eye height, 1.6 above the floor.
            class_243 targetEye = new class_243(candidate.method_10263() + 0.5, candidate.method_10264() + 1.6, candidate.method_10260() + 0.5);
            if (FovUtils.isOutsideFov(player, targetEye, thresholdDot)) {
                return candidate;
            }
        }
        // Returns null once the attempts run out, and right away when attempts is zero or
        // negative.
        return null;
    }

    private UUID spawnFinaleBeldavel(class_3218 world, class_2338 pos, String friendKey, boolean trueMemory, String customName) {
        BeldavelFriendEntity entity = new BeldavelFriendEntity(BELDAVEL_FRIEND, world);
        // The entity is centered on the block in x and z.
        entity.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        entity.setFriendKey(friendKey);
        entity.setTrueMemory(trueMemory);
        entity.method_5977(true);
        entity.method_5803(true);
        entity.method_5684(true);
        entity.method_5971();
        entity.method_5952(false);
        // 36000 ticks is 30 minutes at 20 ticks per second.
        entity.method_6092(new class_1293(class_1294.field_5918, 36000, 0, false, false));
        entity.method_5665(class_2561.method_43470(customName));
        entity.method_5880(false);
        world.method_8649(entity);
        return entity.method_5667();
    }

    /**
     * Returns null for a null id, a missing entity, another entity type, or one failing the
     * method_5805 check.
     */
    private BeldavelFriendEntity getFinaleFriend(class_3218 world, UUID entityId) {
        if (entityId == null) {
            return null;
        }
        class_1297 entity = world.method_14190(entityId);
        if (entity instanceof BeldavelFriendEntity friend && friend.method_5805()) {
            return friend;
        }
        return null;
    }

    private void spawnVoidFinaleTrio(class_3218 world, VoidFinaleScene scene, class_3222 player) {
        int innerRadius = Math.max(2, VOID_FINALE_ROOM_RADIUS - 3);
        class_243 look = player.method_5720();
        // Rounding turns each look component into -1, 0 or 1. Looking about along +X gives an
        // offset of (5, 0), and a diagonal look gives (5, 5).
        int dirX = (int) Math.round(look.field_1352);
        int dirZ = (int) Math.round(look.field_1350);
        // A straight up or down look rounds to (0, 0), so it falls back to +Z.
        if (dirX == 0 && dirZ == 0) {
            dirZ = 1;
        }

        class_2338 dropCenter = resolveFinaleRoomPosition(world, scene.anchor(), dirX * innerRadius, dirZ * innerRadius);
        // The ceiling is opened before anything spawns above it.
        openFinaleRoomDrop(world, scene.anchor(), dropCenter);

        // This must match the ceilingY in openFinaleRoomDrop. The drop height of ceiling + 3 sits
        // above the two layers that are opened.
        int ceilingY = scene.anchor().method_10264() + VOID_FINALE_ROOM_HEIGHT;
        int dropY = ceilingY + 3;

        // The four spawn at x offsets -2, -1, +1 and +2, leaving the center column empty.
        class_2338 mironDrop = new class_2338(dropCenter.method_10263() - 2, dropY, dropCenter.method_10260());
        class_2338 ivanDrop = new class_2338(dropCenter.method_10263() - 1, dropY, dropCenter.method_10260());
        class_2338 sergeyDrop = new class_2338(dropCenter.method_10263() + 1, dropY, dropCenter.method_10260());
        class_2338 beldavelDrop = new class_2338(dropCenter.method_10263() + 2, dropY, dropCenter.method_10260());

        scene.setTrioMironId(spawnFinaleBeldavel(world, mironDrop, "frostlark", true, "Frostlark"));
        scene.setTrioIvanId(spawnFinaleBeldavel(world, ivanDrop, "quillmoth", true, "Quillmoth"));
        scene.setTrioSergeyId(spawnFinaleBeldavel(world, sergeyDrop, "tidewarden", true, "Tidewarden"));
        scene.setTrioBeldavelId(spawnFinaleBeldavel(world, beldavelDrop, "beldavel_norm", true, "Beldavel"));

        // Tagging looks each member up by UUID and skips any it cannot find. The tag is what
        // removeTaggedFinaleTrio sweeps for.
        tagFinaleTrioMember(world, scene.trioMironId());
        tagFinaleTrioMember(world, scene.trioIvanId());
        tagFinaleTrioMember(world, scene.trioSergeyId());
        tagFinaleTrioMember(world, scene.trioBeldavelId());

        world.method_8396(null, dropCenter, class_3417.field_28973, class_3419.field_15245, 0.7f, 0.55f);
        world.method_8396(null, dropCenter, class_3417.field_14703, class_3419.field_15256, 0.65f, 1.1f);
    }

    private void tagFinaleTrioMember(class_3218 world, UUID entityId) {
        BeldavelFriendEntity friend = getFinaleFriend(world, entityId);
        if (friend == null) {
            return;
        }
        friend.method_5780(FINALE_TRIO_TAG);
        friend.method_5875(false);
        friend.method_18800(0.0, -0.9, 0.0);
    }

    /**
     * Opens a 5x5 area, two blocks deep, at ceilingY and one above. That is 50 block writes.
     */
    private void openFinaleRoomDrop(class_3218 world, class_2338 anchor, class_2338 dropCenter) {
        int ceilingY = anchor.method_10264() + VOID_FINALE_ROOM_HEIGHT;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                class_2338 hole = new class_2338(dropCenter.method_10263() + dx, ceilingY, dropCenter.method_10260() + dz);
                world.method_8652(hole, class_2246.field_10124.method_9564(), 3);
                world.method_8652(hole.method_10084(), class_2246.field_10124.method_9564(), 3);
            }
        }
    }

    /**
     * Each member is handled on its own, and missing members are skipped.
     */
    private void rotateFinaleTrioTowardPlayer(class_3218 world, VoidFinaleScene scene, class_3222 player) {
        BeldavelFriendEntity miron = getFinaleFriend(world, scene.trioMironId());
        if (miron != null) {
            miron.method_5648(false);
            rotateFriendTowardPlayer(miron, player);
        }

        BeldavelFriendEntity ivan = getFinaleFriend(world, scene.trioIvanId());
        if (ivan != null) {
            ivan.method_5648(false);
            rotateFriendTowardPlayer(ivan, player);
        }

        BeldavelFriendEntity sergey = getFinaleFriend(world, scene.trioSergeyId());
        if (sergey != null) {
            sergey.method_5648(false);
            rotateFriendTowardPlayer(sergey, player);
        }

        BeldavelFriendEntity beldavel = getFinaleFriend(world, scene.trioBeldavelId());
        if (beldavel != null) {
            beldavel.method_5648(false);
            rotateFriendTowardPlayer(beldavel, player);
        }
    }

    /**
     * Removal by UUID is followed by a tag sweep around the anchor. The sweep also catches members
     * whose UUID lookup fails. The ids are nulled only afterwards.
     */
    private void clearFinaleTrio(class_3218 world, VoidFinaleScene scene) {
        removeEntityHard(world, scene.trioMironId());
        removeEntityHard(world, scene.trioIvanId());
        removeEntityHard(world, scene.trioSergeyId());
        removeEntityHard(world, scene.trioBeldavelId());
        removeTaggedFinaleTrio(world, scene.anchor());

        scene.setTrioMironId(null);
        scene.setTrioIvanId(null);
        scene.setTrioSergeyId(null);
        scene.setTrioBeldavelId(null);
    }

    private void removeEntityHard(class_3218 world, UUID entityId) {
        // No-op for a null id or when method_8503 returns null.
        if (entityId == null || world.method_8503() == null) {
            return;
        }
        // Searches every loaded level, removing each match found
        for (class_3218 level : world.method_8503().method_3738()) {
            class_1297 entity = level.method_14190(entityId);
            if (entity == null) {
                continue;
            }
            entity.method_5650(class_1297.class_5529.field_26999);
            entity.method_31472();
        }
    }

    private void removeTaggedFinaleTrio(class_3218 world, class_2338 anchor) {
        if (world == null || anchor == null) {
            return;
        }

        // The box spans the anchor ±14 in x and z, and from -2 to +18 in y. An anchor at (100, 64,
        // 100) gives x 86..114 and y 62..82, which covers the drop height of anchor + 9.
        class_238 box = new class_238(
            anchor.method_10263() - VOID_FINALE_ROOM_RADIUS - 6,
            anchor.method_10264() - 2,
            anchor.method_10260() - VOID_FINALE_ROOM_RADIUS - 6,
            anchor.method_10263() + VOID_FINALE_ROOM_RADIUS + 6,
            anchor.method_10264() + VOID_FINALE_ROOM_HEIGHT + 12,
            anchor.method_10260() + VOID_FINALE_ROOM_RADIUS + 6
        );

        List<BeldavelFriendEntity> friends = world.method_8390(
            BeldavelFriendEntity.class,
            box,
            entity -> entity.method_5752().contains(FINALE_TRIO_TAG)
        );
        for (BeldavelFriendEntity friend : friends) {
            friend.method_5650(class_1297.class_5529.field_26999);
            friend.method_31472();
        }
    }

    /**
     * Unlike removeEntityHard, this stops at the first level where the id is found.
     */
    private void discardEntity(class_3218 world, UUID entityId) {
        if (entityId == null || world.method_8503() == null) {
            return;
        }

        for (class_3218 level : world.method_8503().method_3738()) {
            class_1297 entity = level.method_14190(entityId);
            if (entity != null) {
                entity.method_31472();
                return;
            }
        }
    }

    private void clearVoidFinaleState(UUID playerId, class_3218 world) {
        // The entry is removed first. So the scene is dropped even when the world checks below
        // cause an early return and skip the cleanup.
        VoidFinaleScene scene = activeVoidFinales.remove(playerId);
        if (scene == null) {
            return;
        }

        if (world == null || world.method_8503() == null) {
            return;
        }
        class_3222 player = world.method_8503().method_3760().method_14602(playerId);
        // The book is restored only when the lookup returns a player and a backup exists.
        if (player != null && scene.bookSlot() >= 0 && !scene.bookBackup().method_7960()) {
            player.method_31548().method_5447(scene.bookSlot(), scene.bookBackup().method_7972());
            player.method_31548().method_5431();
        }

        discardEntity(world, scene.distortedBeldavelId());
        discardEntity(world, scene.fakeBeldavelId());
        discardEntity(world, scene.trueBeldavelId());
        clearFinaleTrio(world, scene);
        removeFakeExit(world, scene);
        removeFinaleReturnGate(world, scene);
    }

    /**
     * Completes only in the void dimension during the RESOLUTION stage.
     */
    private void completeVoidFinaleOnReturnGate(class_3222 player, UUID playerId) {
        if (player == null) {
            return;
        }

        class_3218 world = player.method_51469();
        if (!isVoidDimension(world)) {
            return;
        }

        VoidFinaleScene scene = activeVoidFinales.get(playerId);
        if (scene == null || scene.stage() != VoidFinaleStage.RESOLUTION) {
            return;
        }

        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        // Rewards are guarded by finalBossDefeated, so they are granted once. The scene is still
        // cleared on every call that gets this far.
        if (!entry.finalBossDefeated) {
            entry.finalBossDefeated = true;
            entry.voidBossReady = false;
            entry.voidBossMarkerPlaced = false;

            unlockPostFinalState(player, world, progress, entry);
            awardAdvancement(player, "wake_up");
            progress.method_80();
            runtimeMessage(player, class_2561.method_43471("beldavel.finale.completed"));
            announceFinalVictoryLeaves(player.field_13995);
        }

        clearVoidFinaleState(playerId, world);
    }

    private VoidMindEventType pickVoidMindEvent(class_3222 player, UUID playerId, BeldavelProgressData.Entry entry) {
        // The stage is the larger of the threat stage and that world value divided by 24000 and
        // then by 8, capped at 4. For example, 480000 gives 2.
        int stage = Math.max(getThreatStage(playerId), Math.min(4, (int) (player.method_51469().method_8532() / 24000L / 8L)));
        // The atmosphere chance is 70% at stage 1 or lower, 50% at stage 2 and 30% above.
        float atmosphereChance = stage <= 1 ? 0.70f : stage == 2 ? 0.50f : 0.30f;
        boolean atmosphere = RANDOM.nextFloat() < atmosphereChance;

        if (atmosphere) {
            // Rolls 0..35 give OBSERVE (36%), 36..61 give ECHO_CHAT (26%), and the remaining 38%
            // give ROOM.
            int roll = RANDOM.nextInt(100);
            if (roll < 36) {
                return VoidMindEventType.OBSERVE;
            }
            if (roll < 62) {
                return VoidMindEventType.ECHO_CHAT;
            }
            if (roll < 83) {
                return VoidMindEventType.ROOM;
            }
            return VoidMindEventType.ROOM;
        }

        // While the truth is locked, 35% of non-atmosphere picks become ROOM.
        if (!entry.voidTruthUnlocked && RANDOM.nextFloat() < 0.35f) {
            return VoidMindEventType.ROOM;
        }
        return VoidMindEventType.RUPTURE;
    }

    /**
     * The switch has no default, so adding an enum constant will not compile until it is handled
     * here. pickVoidMindEvent never returns PROTECT or FRAGMENT.
     */
    private boolean triggerVoidMindEvent(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry, VoidMindEventType type, boolean force) {
        return switch (type) {
            case OBSERVE -> triggerVoidObserve(player, world, playerId, entry, force);
            case ECHO_CHAT -> triggerVoidEcho(player, world, playerId, entry, force);
            case RUPTURE -> triggerVoidRupture(player, world, playerId, entry, force);
            case PROTECT -> triggerVoidProtect(player, world, playerId, force);
            case FRAGMENT -> triggerVoidFragment(player, world, playerId, progress, entry);
            case ROOM -> triggerVoidRoom(player, world, playerId, progress, entry, force);
        };
    }

    private boolean triggerVoidObserve(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, boolean force) {
        // True memory needs voidTruthUnlocked. With force set, an unlocked truth always gives true
        // memory.
        boolean trueMemory = entry.voidTruthUnlocked && (force || RANDOM.nextFloat() < 0.50f);

        String friendKey = randomFriendKey();
        FriendMode mode = FriendMode.OBSERVE;
        int lifeTicks = 95;
        // Only a distorted tidewarden can become STRIKE, with a 40-tick life. With force set it
        // always does.
        if ("tidewarden".equals(friendKey) && !trueMemory && (force || RANDOM.nextFloat() < 0.30f)) {
            mode = FriendMode.STRIKE;
            lifeTicks = 40;
        }

        // The message is sent only after a successful spawn. Otherwise this returns false.
        if (!spawnFriendEncounter(player, world, playerId, mode, friendKey, trueMemory, lifeTicks)) {
            return false;
        }
        runtimeMessage(player, class_2561.method_43471(trueMemory ? "beldavel.friend.observe.true" : "beldavel.friend.observe.distorted"));
        return true;
    }

    private boolean triggerVoidEcho(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, boolean force) {
        // With force set, trueMemory equals voidTruthUnlocked. Otherwise the chance is 60% when
        // unlocked and 20% when locked, so a true echo can happen before unlock.
        boolean trueMemory = force
            ? entry.voidTruthUnlocked
            : (entry.voidTruthUnlocked ? RANDOM.nextFloat() < 0.60f : RANDOM.nextFloat() < 0.20f);

        String starterFriend = pickStarterFriendForEcho(trueMemory);
        String firstLine;
        boolean contradiction = RANDOM.nextFloat() < (trueMemory ? 0.42f : 0.34f);
        if (contradiction) {
            firstLine = isMiron(starterFriend) ? "beldavel.friend.frostlark.contradict.1" : "beldavel.friend.quillmoth.contradict.1";
            String followUp = isMiron(starterFriend) ? "beldavel.friend.frostlark.contradict.2" : "beldavel.friend.quillmoth.contradict.2";
            // The follow-up is queued 160..240 ticks after the first line.
            enqueueFriendLine(playerId, starterFriend, followUp, 160 + RANDOM.nextInt(81));
        } else {
            firstLine = pickFriendEchoKey(starterFriend, trueMemory);
        }
        sendFriendChat(world, starterFriend, class_2561.method_43471(firstLine));

        if (RANDOM.nextFloat() < 0.44f) {
            String secondFriend = otherFriendKey(starterFriend);
            String secondLine = pickFriendEchoKey(secondFriend, trueMemory);
            // There is a 44% chance of a reply from the other friend, 35..104 ticks later.
            enqueueFriendLine(playerId, secondFriend, secondLine, 35 + RANDOM.nextInt(70));
        }

        if (!trueMemory) {
            // Distorted echoes add a 40-tick effect, which is 2 seconds.
            player.method_6092(new class_1293(class_1294.field_38092, 40, 0, false, false));
        }
        return true;
    }

	private String pickStarterFriendForEcho(boolean trueMemory) {
		if (trueMemory) {
			// True memories favour quillmoth 62 to 38; otherwise frostlark is favoured 68 to 32.
			return RANDOM.nextFloat() < 0.62F ? "quillmoth" : "frostlark";
		}
		return RANDOM.nextFloat() < 0.68F ? "frostlark" : "quillmoth";
	}

	private String pickFriendEchoKey(String friendKey, boolean trueMemory) {
		if (isMiron(friendKey)) {
			if (trueMemory) {
				return RANDOM.nextBoolean()
						? "beldavel.friend.frostlark.true.1"
						: "beldavel.friend.frostlark.true.2";
			}
			// Picks a distorted line from 1 to 3.
			int idx = 1 + RANDOM.nextInt(3);
			return "beldavel.friend.frostlark.distorted." + idx;
		}
		if (trueMemory) {
			return RANDOM.nextBoolean()
					? "beldavel.friend.quillmoth.true.1"
					: "beldavel.friend.quillmoth.true.2";
		}
		int idx = 1 + RANDOM.nextInt(3);
		return "beldavel.friend.quillmoth.distorted." + idx;
	}

	private boolean isMiron(String friendKey) {
		return "frostlark".equals(friendKey);
	}

	private boolean isIvan(String friendKey) {
		return "quillmoth".equals(friendKey);
	}

	private String otherFriendKey(String friendKey) {
		if (isMiron(friendKey)) {
			return "quillmoth";
		}
		if (isIvan(friendKey)) {
			return "frostlark";
		}
		// An unknown key gets either friend at random.
		return RANDOM.nextBoolean() ? "frostlark" : "quillmoth";
	}

	private void enqueueFriendLine(UUID playerId, String friendKey, String messageKey, int delayTicks) {
		List<PendingFriendLine> queue = pendingFriendLines.computeIfAbsent(playerId, k -> new ArrayList<>());
		// Delays below 1 are raised to 1, so a line is never ready before its first tick.
		queue.add(new PendingFriendLine(friendKey, messageKey, Math.max(1, delayTicks)));
	}

	private void tickPendingFriendLines(class_3218 world, UUID playerId) {
		List<PendingFriendLine> queue = pendingFriendLines.get(playerId);
		if (queue == null || queue.isEmpty()) {
			// The empty queue is removed so the map keeps no entry for idle players.
			pendingFriendLines.remove(playerId);
			return;
		}
		// All lines are aged first and the ready ones removed before any is sent, so lines that
		// become ready on the same tick go out in queue order.
		for (PendingFriendLine line : queue) {
			line.tick();
		}
		List<PendingFriendLine> emit = new ArrayList<>();
		queue.removeIf(line -> {
			if (line.ready()) {
				emit.add(line);
				return true;
			}
			return false;
		});
		for (PendingFriendLine line : emit) {
			sendFriendChat(world, line.friendKey(), class_2561.method_43471(line.messageKey()));
		}
		if (queue.isEmpty()) {
			pendingFriendLines.remove(playerId);
		}
	}

	private boolean triggerVoidRupture(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, boolean force) {
		// The rupture friend lives 34 ticks; without a spawn spot, only a forced call gets the
		// plain effect and sound.
		if (spawnFriendEncounter(player, world, playerId, FriendMode.RUPTURE, randomFriendKey(), false, 34)) {
			runtimeMessage(player, class_2561.method_43471("beldavel.friend.rupture"));
			return true;
		}

		if (!force) {
			return false;
		}
		player.method_6092(new class_1293(class_1294.field_5919, 35, 0, false, false));
		world.method_8396(null, player.method_24515(), class_3417.field_14713, class_3419.field_15251, 0.9F, 0.6F);
		return true;
	}

	private boolean triggerVoidProtect(class_3222 player, class_3218 world, UUID playerId, boolean force) {
		if (!spawnFriendEncounter(player, world, playerId, FriendMode.PROTECT, randomFriendKey(), true, 100)) {
			return false;
		}
		player.method_6092(new class_1293(class_1294.field_5924, 120, 1, false, true));
		player.method_6092(new class_1293(class_1294.field_5907, 120, 0, false, true));
		player.method_6092(new class_1293(class_1294.field_5904, 80, 0, false, true));
		world.method_8396(null, player.method_24515(), class_3417.field_26980, class_3419.field_15256, 0.8F, 1.25F);
		runtimeMessage(player, class_2561.method_43471("beldavel.friend.protect"));
		// A forced protect has a short 200-tick cooldown; a natural one waits 1800.
		voidProtectCooldowns.put(playerId, force ? 200 : 1800);
		return true;
	}

	private boolean triggerVoidFragment(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		return triggerVoidRoom(player, world, playerId, progress, entry, true);
	}

	/**
	 * Shared by the forced fragment path and the normal path; force skips the scene-timer gate and
	 * always repeats the reminder for a pending site.
	 */
	private boolean triggerVoidRoom(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry, boolean force) {
		ActiveMemorySite active = activeMemorySites.get(playerId);
		// While an unseen site is pending, this returns true with or without a reminder, so no
		// second structure is placed until the first is seen.
		if (active != null && !hasSeenVoidMemory(entry, active.templateId())) {
			if (force || active.shouldRemind()) {
				active.refreshReminder();
				int dxHint = active.pos().method_10263() - player.method_24515().method_10263();
				int dzHint = active.pos().method_10260() - player.method_24515().method_10260();
				runtimeMessage(player, class_2561.method_43469(
						"beldavel.memory.spawned",
						active.templateId(),
						active.pos().method_10263(),
						active.pos().method_10264(),
						active.pos().method_10260(),
						dxHint,
						dzHint
				));
			}
			return true;
		}

		// An unforced call during the scene cooldown shows an observe encounter instead of a new
		// room.
		if (!force && voidSceneTimers.getOrDefault(playerId, 0) > 0) {
			return triggerVoidObserve(player, world, playerId, entry, false);
		}

		String templateId = pickNextVoidMemoryTemplate(entry);
		// A null template means every memory has been seen; the player gets an echo instead.
		if (templateId == null) {
			runtimeMessage(player, class_2561.method_43471("beldavel.memory.all_seen"));
			return triggerVoidEcho(player, world, playerId, entry, true);
		}

		class_2338 anchor = findOutsideFovPosition(player, world, 12.0D, 22.0D, 40, 0.2D);
		if (anchor == null) {
			// Fallback when no out-of-view spot is found: 12 to 21 blocks on each axis with a
			// random sign, at the player's own height, e.g. (+15, 0, -19).
			int sx = RANDOM.nextBoolean() ? 1 : -1;
			int sz = RANDOM.nextBoolean() ? 1 : -1;
			anchor = player.method_24515().method_10069(sx * (12 + RANDOM.nextInt(10)), 0, sz * (12 + RANDOM.nextInt(10)));
		}
		class_2338 placed = tryPlaceVoidMemoryStructure(player, world, templateId, anchor);
		// On a failed placement neither the site nor the scene timer is recorded, so the next call
		// tries again.
		if (placed == null) {
			return false;
		}
		BeldavelLore.ensureMemoryStructureLore(world, placed, templateId, player);
		activeMemorySites.put(playerId, new ActiveMemorySite(templateId, placed));
		// Forced scenes cool down for 200 ticks; others for 20 * (55..99), i.e. 1100 to 1980
		// ticks.
		voidSceneTimers.put(playerId, force ? 200 : (20 * (55 + RANDOM.nextInt(45))));

		int dx = placed.method_10263() - player.method_24515().method_10263();
		int dz = placed.method_10260() - player.method_24515().method_10260();
		runtimeMessage(player, class_2561.method_43469(
				"beldavel.memory.spawned",
				templateId,
				placed.method_10263(),
				placed.method_10264(),
				placed.method_10260(),
				dx,
				dz
		));
		return true;
	}

	private boolean spawnFriendEncounter(class_3222 player, class_3218 world, UUID playerId, FriendMode mode, String friendKey, boolean trueMemory, int lifeTicks) {
		// The previous encounter and its queued lines are cleared before the spawn is tried, so
		// they are gone even when this returns false.
		clearVoidEncounter(playerId, world, true);

		class_2338 spawn = resolveFriendSpawn(player, world, mode);
		if (spawn == null) {
			return false;
		}

		BeldavelFriendEntity friend = new BeldavelFriendEntity(BELDAVEL_FRIEND, world);
		friend.method_5814(spawn.method_10263() + 0.5D, spawn.method_10264(), spawn.method_10260() + 0.5D);
		friend.setFriendKey(friendKey);
		friend.setTrueMemory(trueMemory);
		friend.method_5977(true);
		friend.method_5803(true);
		friend.method_5971();
		friend.method_5952(false);
		friend.method_5684(true);
		// 20 * 60 * 60 = 72000 ticks, one hour at 20 ticks per second, which outlasts any
		// lifeTicks passed here.
		friend.method_6092(new class_1293(class_1294.field_5918, 20 * 60 * 60, 0, false, false));
		friend.method_5665(class_2561.method_43470(friendDisplayName(friendKey)));
		friend.method_5880(false);
		world.method_8649(friend);

		if (mode == FriendMode.RUPTURE) {
			world.method_8396(null, spawn, class_3417.field_14967, class_3419.field_15251, 0.6F, 0.7F);
		} else if (mode == FriendMode.PROTECT) {
			world.method_8396(null, spawn, class_3417.field_38366, class_3419.field_15256, 0.6F, 1.2F);
		} else {
			world.method_8396(null, spawn, class_3417.field_23060.comp_349(), class_3419.field_15256, 0.5F, 0.7F);
		}

		// Only the entity UUID is kept; each tick looks the entity up again.
		activeFriendEncounters.put(playerId, new FriendEncounter(friend.method_5667(), friendKey, mode, trueMemory, lifeTicks));
		return true;
	}

	private class_2338 resolveFriendSpawn(class_3222 player, class_3218 world, FriendMode mode) {
		return switch (mode) {
			case OBSERVE -> findOutsideFovPosition(player, world, 10.0D, 18.0D, 20, 0.22D);
			case RUPTURE -> findOutsideFovPosition(player, world, 5.0D, 10.0D, 18, 0.35D);
			case PROTECT -> {
				class_2338 near = findSafeSurface(world, (int) player.method_23317() + 2, (int) player.method_23318(), (int) player.method_23321() + 2);
				// PROTECT never yields null: when no safe surface is found it falls back to the
				// block one step off the player on x and z.
				yield near != null ? near : player.method_24515().method_10069(1, 0, 1);
			}
			case STRIKE -> resolveSergeyStrikeSpawn(player, world);
		};
	}

	private void tickVoidEncounter(class_3222 player, class_3218 world, UUID playerId) {
		FriendEncounter encounter = activeFriendEncounters.get(playerId);
		if (encounter == null) {
			return;
		}
		class_1297 entity = world.method_14190(encounter.entityId());
		// A missing or dead friend ends the encounter with no further effects.
		if (!(entity instanceof BeldavelFriendEntity friend) || !friend.method_5805()) {
			activeFriendEncounters.remove(playerId);
			return;
		}
		// The encounter ages before the mode checks, so every threshold below counts this tick.
		encounter.advance();
		friend.method_5942().method_6340();
		friend.method_18799(class_243.field_1353);
		friend.method_5646();
		rotateFriendTowardPlayer(friend, player);

		if (encounter.mode() == FriendMode.OBSERVE) {
			if (encounter.ticks() % 30 == 0) {
				world.method_8396(null, friend.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256, 0.3F, 0.65F);
			}
			if (encounter.ticks() >= encounter.lifeTicks()) {
				clearVoidEncounter(playerId, world, true);
			}
			return;
		}

		if (encounter.mode() == FriendMode.STRIKE) {
			// The triggered flag makes the strike fire once, on the first tick at or after 12.
			if (!encounter.triggered() && encounter.ticks() >= 12) {
				encounter.setTriggered(true);
				player.method_5643(world.method_48963().method_48812(friend), 5.0F);
				player.method_6092(new class_1293(class_1294.field_5909, 40, 0, false, false));
				world.method_8396(null, player.method_24515(), class_3417.field_14840, class_3419.field_15251, 0.85F, 0.65F);
				sendFriendChat(world, encounter.friendKey(), class_2561.method_43471("beldavel.friend.tidewarden.strike"));
			}
			if (encounter.ticks() >= encounter.lifeTicks()) {
				clearVoidEncounter(playerId, world, true);
			}
			return;
		}

		if (encounter.mode() == FriendMode.RUPTURE) {
			if (!encounter.triggered() && encounter.ticks() >= 16) {
				encounter.setTriggered(true);
				player.method_6092(new class_1293(class_1294.field_5919, 28, 0, false, false));
				player.method_6092(new class_1293(class_1294.field_38092, 40, 0, false, false));
				world.method_8396(null, player.method_24515(), class_3417.field_14713, class_3419.field_15251, 1.0F, 0.55F);
				sendFriendChat(world, encounter.friendKey(), class_2561.method_43471("beldavel.friend.distorted.attack"));
			}
			if (encounter.ticks() >= encounter.lifeTicks()) {
				clearVoidEncounter(playerId, world, true);
			}
			return;
		}

		if (encounter.mode() == FriendMode.PROTECT) {
			// PROTECT sends its line on its first tick, with no delay.
			if (!encounter.triggered()) {
				encounter.setTriggered(true);
				sendFriendChat(world, encounter.friendKey(), class_2561.method_43471("beldavel.friend.true.protect"));
			}
			if (encounter.ticks() % 25 == 0) {
				world.method_8396(null, friend.method_24515(), class_3417.field_14891, class_3419.field_15256, 0.35F, 1.3F);
			}
			if (encounter.ticks() >= encounter.lifeTicks()) {
				clearVoidEncounter(playerId, world, true);
			}
		}
	}

	private void rotateFriendTowardPlayer(BeldavelFriendEntity friend, class_3222 player) {
		class_243 eye = friend.method_19538().method_1031(0.0D, friend.method_5751(), 0.0D);
		class_243 target = player.method_33571();
		class_243 delta = target.method_1020(eye);
		double flat = Math.sqrt((delta.field_1352 * delta.field_1352) + (delta.field_1350 * delta.field_1350));
		// With the player almost straight above or below, yaw is undefined; the last facing is
		// kept.
		if (flat < 1.0E-4D) {
			return;
		}
		// Example: a target straight along -x gives atan2(1, 0) = 90 degrees; straight along +z
		// gives 0. Pitch is negative when the player is higher.
		float yaw = (float) (Math.atan2(-delta.field_1352, delta.field_1350) * (180.0D / Math.PI));
		float pitch = (float) (-(Math.atan2(delta.field_1351, flat) * (180.0D / Math.PI)));
		friend.method_36456(yaw);
		friend.method_5847(yaw);
		friend.method_5636(yaw);
		friend.method_36457(pitch);
	}

	private class_2338 resolveSergeyStrikeSpawn(class_3222 player, class_3218 world) {
		class_243 look = player.method_5720();
		// Straight ahead of and behind the player, tried in random order
		int[][] dirs = new int[][]{
				{(int) Math.signum(look.field_1352), (int) Math.signum(look.field_1350)},
				{(int) -Math.signum(look.field_1352), (int) -Math.signum(look.field_1350)}
		};
		// A look with no horizontal sign, straight up or down, gets +x as its forward step.
		if (dirs[0][0] == 0 && dirs[0][1] == 0) {
			dirs[0][0] = 1;
		}
		if (RANDOM.nextBoolean()) {
			int[] t = dirs[0];
			dirs[0] = dirs[1];
			dirs[1] = t;
		}

		for (int[] dir : dirs) {
			// Diagonal looks step on both axes, so distance 2 probes (+2, +2) from the player's
			// block.
			for (int distance = 2; distance <= 4; distance++) {
				int tx = (int) Math.floor(player.method_23317()) + dir[0] * distance;
				int tz = (int) Math.floor(player.method_23321()) + dir[1] * distance;
				class_2338 safe = findSafeSurface(world, tx, (int) player.method_23318(), tz);
				// Spots too close to the player's block are rejected, so the friend never appears
				// on top of the player.
				if (safe != null && safe.method_10262(player.method_24515()) >= 4.0D) {
					return safe;
				}
			}
		}
		// When neither direction has a usable spot within 2 to 4 steps, fall back to an
		// out-of-view search close by.
		return findOutsideFovPosition(player, world, 3.0D, 8.0D, 20, 0.4D);
	}

	private void clearVoidEncounter(UUID playerId, class_3218 world, boolean clearOnlyEntity) {
		FriendEncounter encounter = activeFriendEncounters.remove(playerId);
		// Queued lines always go with the encounter, so a cleared friend sends no late lines.
		pendingFriendLines.remove(playerId);
		if (encounter != null && world.method_8503() != null) {
			// Every level of the server is searched, so the entity is removed even when it is not
			// in the given world.
			for (class_3218 level : world.method_8503().method_3738()) {
				class_1297 entity = level.method_14190(encounter.entityId());
				if (entity != null) {
					entity.method_31472();
				}
			}
		}
		// With clearOnlyEntity true the mind timer survives; only a full clear resets it.
		if (!clearOnlyEntity) {
			voidMindTimers.remove(playerId);
		}
	}

	private void tickActiveMemorySite(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry) {
		ActiveMemorySite site = activeMemorySites.get(playerId);
		if (site == null) {
			return;
		}
		// A seen site is dropped here without a reminder.
		if (hasSeenVoidMemory(entry, site.templateId())) {
			activeMemorySites.remove(playerId);
			return;
		}
		site.tick();

		if (!site.shouldRemind()) {
			return;
		}
		site.refreshReminder();
		int dx = site.pos().method_10263() - player.method_24515().method_10263();
		int dz = site.pos().method_10260() - player.method_24515().method_10260();
		runtimeMessage(player, class_2561.method_43469(
				"beldavel.memory.spawned",
				site.templateId(),
				site.pos().method_10263(),
				site.pos().method_10264(),
				site.pos().method_10260(),
				dx,
				dz
		));
	}

	private boolean buildMindRoom(class_3218 world, class_2338 base, class_3222 player, boolean trueMemoryMode) {
		int width = 7;
		int height = 4;
		int depth = 7;
		for (int dx = 0; dx < width; dx++) {
			for (int dz = 0; dz < depth; dz++) {
				for (int dy = 0; dy < height; dy++) {
					class_2338 pos = base.method_10069(dx, dy, dz);
					// Every block on the outer layer of the 7x4x7 box becomes a wall, which leaves
					// a 5x2x5 air interior.
					boolean wall = dx == 0 || dz == 0 || dx == (width - 1) || dz == (depth - 1) || dy == (height - 1) || dy == 0;
					if (wall) {
						class_2680 state = FRACTURED_MEMORY_BLOCK.method_9564();
						world.method_8652(pos, state, 3);
					} else {
						world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
					}
				}
			}
		}

		// The sign and the chest sit in the centre column at floor level, at z 2 and 4, inside the
		// walls.
		class_2338 signPos = base.method_10069(3, 1, 2);
		world.method_8652(signPos, class_2246.field_10121.method_9564(), 3);
		class_2586 signBe = world.method_8321(signPos);
		if (signBe instanceof class_2625 sign) {
			class_8242 text = sign.method_49853()
					.method_49857(0, class_2561.method_43471("beldavel.void.room.sign.1"))
					.method_49857(1, class_2561.method_43471("beldavel.void.room.sign.2"))
					.method_49857(2, class_2561.method_43470(friendDisplayName(randomFriendKey())))
					.method_49857(3, class_2561.method_43471(trueMemoryMode ? "beldavel.void.room.sign.true" : "beldavel.void.room.sign.distorted"));
			sign.method_49840(text, true);
		}

		class_2338 chestPos = base.method_10069(3, 1, 4);
		world.method_8652(chestPos, class_2246.field_10034.method_9564(), 3);
		class_2586 be = world.method_8321(chestPos);
		if (be instanceof class_1263 container) {
			int slot = 0;
			container.method_5447(slot, createMindBook(player, trueMemoryMode));
			// Slot 1 is filled only when the container has more than one slot; the fragment count
			// is 0 to 3.
			if (container.method_5439() > 1) {
				container.method_5447(1, createMemoryFragmentStack(RANDOM.nextInt(4)));
			}
			be.method_5431();
		}
		// Always true; a failed sign or chest lookup only skips filling that block.
		return true;
	}

	private class_1799 createMindBook(class_3222 player, boolean trueMemoryMode) {
		boolean ru = isRussian(player);
		List<class_9262<String>> pages;
		if (trueMemoryMode) {
			pages = ru
				? List.of(
					class_9262.method_57137("Мы не уходили.\nМы правда пытались\nдо тебя достучаться."),
					class_9262.method_57137("Ты слышал не нас,\nа свою боль."),
					class_9262.method_57137("Если ты читаешь это,\nНикита все еще внутри."))
				: List.of(
					class_9262.method_57137("We did not leave.\nWe really tried\nto reach you."),
					class_9262.method_57137("You were not hearing us.\nYou were hearing your pain."),
					class_9262.method_57137("If you can read this,\nNikita is still inside."));
		} else {
			pages = ru
				? List.of(
					class_9262.method_57137("Они лгут.\nОни всегда уходят."),
					class_9262.method_57137("Делай что первым:\nне верь никому\nи не отпускай никого."),
					class_9262.method_57137("Если они вошли сюда,\nоставь их здесь навсегда."))
				: List.of(
					class_9262.method_57137("They lie.\nThey always leave."),
					class_9262.method_57137("Act first:\ntrust no one\nand let no one go."),
					class_9262.method_57137("If they came in here,\nkeep them here forever."));
		}
		// The title is a translation key, but the pages are literal text already chosen by
		// isRussian.
		class_1799 stack = new class_1799(class_1802.field_8674);
		stack.method_57379(class_9334.field_49631, class_2561.method_43471("beldavel.void.room.book.title"));
		stack.method_57379(class_9334.field_49653, new class_9301(pages));
		return stack;
	}

	private boolean isRussian(class_3222 player) {
		return BeldavelPlayerLanguage.isRussian(player);
	}

	/**
	 * Picks the three base memories in random order, then memory4fake, then memory4real. Returns
	 * null once all five are seen, so callers must handle null.
	 */
	private String pickNextVoidMemoryTemplate(BeldavelProgressData.Entry entry) {
		List<String> candidates = new ArrayList<>();
		for (String id : VOID_MEMORY_BASE) {
			if (!hasSeenVoidMemory(entry, id)) {
				candidates.add(id);
			}
		}
		if (candidates.isEmpty()) {
			if (!hasSeenVoidMemory(entry, MEMORY_TEMPLATE_4_FAKE)) {
				candidates.add(MEMORY_TEMPLATE_4_FAKE);
			} else if (!hasSeenVoidMemory(entry, MEMORY_TEMPLATE_4_REAL)) {
				candidates.add(MEMORY_TEMPLATE_4_REAL);
			}
		}
		if (candidates.isEmpty()) {
			return null;
		}
		return candidates.get(RANDOM.nextInt(candidates.size()));
	}

	private boolean hasSeenVoidMemory(BeldavelProgressData.Entry entry, String templateId) {
		int bit = memoryBitForTemplate(templateId);
		// Unknown template IDs map to -1 and are never reported as seen.
		return bit >= 0 && (entry.memoryStructureSeenMask & (1 << bit)) != 0;
	}

	private void markVoidMemorySeen(BeldavelProgressData progress, BeldavelProgressData.Entry entry, String templateId) {
		int bit = memoryBitForTemplate(templateId);
		if (bit < 0) {
			return;
		}
		int mask = entry.memoryStructureSeenMask;
		int updated = mask | (1 << bit);
		// progress.method_80() runs only when a new bit is set, so marking the same memory again
		// changes nothing.
		if (updated != mask) {
			entry.memoryStructureSeenMask = updated;
			progress.method_80();
		}
	}

	/**
	 * The seen mask uses bits 0-4 for memory1, memory2, memory3, memory4fake and memory4real. The
	 * fragment mask uses bits 0-3. For example, seen 0b10111 (23) gives fragments 0b1111 (15) and
	 * 4 collected, but seen 0b01111 (fake only) gives 0b0111 and 3 collected.
	 */
	private boolean updateVoidMemoryProgressFromSeen(BeldavelProgressData.Entry entry) {
		int progressMask = 0;
		if ((entry.memoryStructureSeenMask & 1) != 0) {
			progressMask |= 1;
		}
		if ((entry.memoryStructureSeenMask & 2) != 0) {
			progressMask |= 2;
		}
		if ((entry.memoryStructureSeenMask & 4) != 0) {
			progressMask |= 4;
		}
		// Only the real fourth memory fills the fourth fragment; the fake one does not count
		if ((entry.memoryStructureSeenMask & 16) != 0) {
			progressMask |= 8;
		}
		// The fragment mask is rebuilt from the seen mask each time, so fragment bits not backed
		// by a seen memory are cleared.
		entry.memoryFragmentMask = progressMask;
		entry.memoryFragmentsCollected = Integer.bitCount(progressMask);
		// This is true only on the call that first reaches four fragments. voidTruthUnlocked is
		// never cleared here.
		boolean justUnlocked = !entry.voidTruthUnlocked && entry.memoryFragmentsCollected >= VOID_FRAGMENT_TARGET;
		if (justUnlocked) {
			entry.voidTruthUnlocked = true;
		}
		return justUnlocked;
	}

	private int memoryBitForTemplate(String templateId) {
		return switch (templateId) {
			case MEMORY_TEMPLATE_1 -> 0;
			case MEMORY_TEMPLATE_2 -> 1;
			case MEMORY_TEMPLATE_3 -> 2;
			case MEMORY_TEMPLATE_4_FAKE -> 3;
			case MEMORY_TEMPLATE_4_REAL -> 4;
			default -> -1;
		};
	}

	private class_2338 tryPlaceVoidMemoryStructure(class_3222 player, class_3218 world, String templateId, class_2338 anchor) {
		class_2960 id = class_2960.method_60655(MOD_ID, templateId);
		Optional<class_3499> maybeTemplate = world.method_14183().method_15094(id);
		if (maybeTemplate.isEmpty()) {
			LOGGER.warn("Void memory template not found: {}", id);
			runtimeMessage(player, class_2561.method_43469("beldavel.memory.template_missing", new Object[]{id.toString()}));
			return null;
		}
		class_3499 template = maybeTemplate.get();
		class_2382 size = template.method_15160();
		int preferredY = (int) Math.floor(player.method_23318());
		// Tries 36 random centres within -12..12 blocks of the anchor on each axis, because
		// nextInt(25) - 12 spans that range.
		for (int attempt = 0; attempt < 36; attempt++) {
			int x = anchor.method_10263() + RANDOM.nextInt(25) - 12;
			int z = anchor.method_10260() + RANDOM.nextInt(25) - 12;
			// floorDiv keeps negative coordinates in the right chunk. x = -1 gives chunk -1, where
			// -1 / 16 would give 0.
			world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
			class_2338 surface = findSafeSurface(world, x, preferredY, z);
			// With no safe surface, y is the player's block Y, but never below one above
			// world.method_31607().
			int y = surface != null ? surface.method_10264() : Math.max(world.method_31607() + 1, preferredY);
			// Shifts the origin by half the template size so the template is centred near (x, z).
			// A width of 9 moves the origin 4 blocks.
			class_2338 origin = new class_2338(x - size.method_10263() / 2, y, z - size.method_10260() / 2);
			if (placeMemoryTemplate(world, template, origin, size)) {
				return origin;
			}
		}
		// After all random tries fail, one last try is centred on the anchor itself.
		class_2338 fallbackSurface = findSafeSurface(world, anchor.method_10263(), preferredY, anchor.method_10260());
		int fallbackY = fallbackSurface != null ? fallbackSurface.method_10264() : Math.max(world.method_31607() + 1, preferredY);
		class_2338 fallback = new class_2338(anchor.method_10263() - size.method_10263() / 2, fallbackY, anchor.method_10260() - size.method_10260() / 2);
		if (placeMemoryTemplate(world, template, fallback, size)) {
			return fallback;
		}
		return null;
	}

	private class_2338 tryPlaceVoidMemoryStructureNearPlayer(class_3222 player, class_3218 world, String templateId) {
		class_2960 id = class_2960.method_60655(MOD_ID, templateId);
		Optional<class_3499> maybeTemplate = world.method_14183().method_15094(id);
		if (maybeTemplate.isEmpty()) {
			LOGGER.warn("Void memory template not found (debug): {}", id);
			runtimeMessage(player, class_2561.method_43469("beldavel.memory.template_missing", new Object[]{id.toString()}));
			return null;
		}
		class_3499 template = maybeTemplate.get();
		class_2382 size = template.method_15160();
		class_2338 playerPos = player.method_24515();
		int preferredY = (int) Math.floor(player.method_23318());
		// These are fixed centres 18 to 26 blocks from the player, tried in order. Placement here
		// always uses rotation field_11467 rather than a random one.
		int[][] offsets = new int[][] {
			{18, 0}, {-18, 0}, {0, 18}, {0, -18},
			{24, 10}, {-24, 10}, {24, -10}, {-24, -10}
		};
		for (int[] offset : offsets) {
			int centerX = playerPos.method_10263() + offset[0];
			int centerZ = playerPos.method_10260() + offset[1];
			world.method_8497(Math.floorDiv(centerX, 16), Math.floorDiv(centerZ, 16));
			class_2338 surface = findSafeSurface(world, centerX, preferredY, centerZ);
			int y = surface != null ? surface.method_10264() : Math.max(world.method_31607() + 1, preferredY);
			class_2338 origin = new class_2338(centerX - size.method_10263() / 2, y, centerZ - size.method_10260() / 2);
			if (placeMemoryTemplate(world, template, origin, size, class_2470.field_11467)) {
				return origin;
			}
		}
		return null;
	}

	private boolean placeMemoryTemplate(class_3218 world, class_3499 template, class_2338 origin, class_2382 size) {
		return placeMemoryTemplate(world, template, origin, size, randomTemplateRotation());
	}

	private boolean placeMemoryTemplate(class_3218 world, class_3499 template, class_2338 origin, class_2382 size, class_2470 rotation) {
		// Loads every chunk from 2 blocks before the origin to size + 8 blocks past it before
		// placing. For example, origin x 30 with width 9 covers chunks 1 to 2.
		forceLoadTemplateChunks(world, origin, size);
		class_3492 settings = new class_3492()
			.method_15123(rotation)
			.method_15125(class_2415.field_11302)
			.method_15133(false)
			.method_16184(class_3793.field_16718);
		return template.method_15172(world, origin, origin, settings, world.field_9229, 2);
	}

	private void forceLoadTemplateChunks(class_3218 world, class_2338 origin, class_2382 size) {
		int spanX = size.method_10263() + 8;
		int spanZ = size.method_10260() + 8;
		int minChunkX = Math.floorDiv(origin.method_10263() - 2, 16);
		int maxChunkX = Math.floorDiv(origin.method_10263() + spanX, 16);
		int minChunkZ = Math.floorDiv(origin.method_10260() - 2, 16);
		int maxChunkZ = Math.floorDiv(origin.method_10260() + spanZ, 16);
		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
				world.method_8497(chunkX, chunkZ);
			}
		}
	}

	private class_2470 randomTemplateRotation() {
		return switch (RANDOM.nextInt(4)) {
			case 1 -> class_2470.field_11463;
			case 2 -> class_2470.field_11464;
			case 3 -> class_2470.field_11465;
			default -> class_2470.field_11467;
		};
	}

	private class_1799 createMemoryFragmentStack(int fragmentId) {
		class_1799 stack = new class_1799(MEMORY_FRAGMENT);
		// fragmentId is 0-based, so it is shown as 1..4 "of 4".
		stack.method_57379(class_9334.field_49631, class_2561.method_43469("beldavel.memory.fragment.named", new Object[]{fragmentId + 1, VOID_FRAGMENT_TARGET}));
		return stack;
	}

	/**
	 * Returns a random unset bit among bits 0-3, or -1 when all four are set. For example, mask
	 * 0b1010 yields 0 or 2.
	 */
	private int pickMissingFragment(int mask) {
		int[] missing = new int[4];
		int count = 0;
		for (int i = 0; i < 4; i++) {
			if ((mask & (1 << i)) == 0) {
				missing[count++] = i;
			}
		}
		if (count == 0) {
			return -1;
		}
		return missing[RANDOM.nextInt(count)];
	}

	private String randomFriendKey() {
		return FRIEND_KEYS[RANDOM.nextInt(FRIEND_KEYS.length)];
	}

	private String friendDisplayName(String friendKey) {
		if ("quillmoth".equals(friendKey)) {
			return "Quillmoth";
		}
		if ("tidewarden".equals(friendKey)) {
			return "Tidewarden";
		}
		if ("beldavel_norm".equals(friendKey)) {
			return "Beldavel";
		}
		// Any other key, including null, is shown as Frostlark.
		return "Frostlark";
	}

	private void sendFriendChat(class_3218 world, String friendKey, class_2561 message) {
		String prefix = "<" + friendDisplayName(friendKey) + "> ";
		class_2561 full = class_2561.method_43470(prefix).method_10852(message);
		// Reaches only the players listed by world.method_18456(), unlike
		// broadcastYellowServerLine, which reaches every player in the server's list.
		for (class_3222 player : world.method_18456()) {
			player.method_43496(full);
		}
	}

	private void sendFriendChatToPlayer(class_3222 player, String friendKey, class_2561 message) {
		String prefix = "<" + friendDisplayName(friendKey) + "> ";
		player.method_43496(class_2561.method_43470(prefix).method_10852(message));
	}

	/**
	 * Sends a "left the game"-style yellow line to every online player.
	 */
	private void broadcastYellowServerLine(MinecraftServer server, String line) {
		// Null servers and null or blank lines are skipped silently.
		if (server == null || line == null || line.isBlank()) {
			return;
		}
		class_2561 text = class_2561.method_43470(line).method_27692(class_124.field_1054);
		for (class_3222 online : server.method_3760().method_14571()) {
			online.method_43496(text);
		}
	}

	private void announceFinalVictoryLeaves(MinecraftServer server) {
		broadcastYellowServerLine(server, "Beldavel left the game");
		broadcastYellowServerLine(server, "Frostlark left the game");
		broadcastYellowServerLine(server, "Quillmoth left the game");
		broadcastYellowServerLine(server, "Tidewarden left the game");
	}

    /*
     * Drives the per-player event flow. Within one player's pass, each active scene (void, boss fight,
     * clone, swap, stalker) ends that pass with continue, so the order of checks below sets their
     * priority.
     */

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
                float roll = RANDOM.nextFloat();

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
                if (trackedDaysNow < SCREAMER_UNLOCK_DAY) {
                    hunterChance = 0.0F;
                    screamerChance = 0.0F;
                } else if (trackedDaysNow < HUNTER_UNLOCK_DAY) {
                    hunterChance = 0.0F;
                    screamerChance *= 0.55F;
                }

                if (safeZone) {
                    hunterChance *= 0.30F;
                    screamerChance *= 0.34F;
                }
                hunterChance = boostNormalEventChance(hunterChance);
                screamerChance = boostNormalEventChance(screamerChance);

                boolean hunter = roll < Math.min(0.38F, hunterChance);
                boolean screamer = !hunter && roll < Math.min(0.54F, hunterChance + screamerChance);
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

    /*
     * Every per-player timer here counts down by one per call. It is seeded with base plus a random
     * value below base, so the first wait is base to 2 * base - 1.
     */

    boolean runHomeSpawnPipeline(class_3222 player, boolean debug) {
        class_3218 world = player.method_51469();
        UUID playerId = player.method_5667();

        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);

        class_2338 playerPos = player.method_24515();
        class_2338 anchor = player.method_26280();
        // Without an anchor within 1200 of the player, the search centres on the player. The hint
        // is shown only outside debug.
        if (anchor == null || !anchor.method_19771(playerPos, 1200.0D)) {
            anchor = playerPos;
            if (!debug) {
                runtimeMessage(player, class_2561.method_43471("beldavel.system.sleep_hint"));
            }
        }

        BeldavelHomeSpawner.PlaceResult result = BeldavelHomeSpawner.tryPlaceNear(player, world, anchor, 96, 180, 56, true);

        // Debug retries once around the player with tighter bounds.
        if (debug && (result.status() != BeldavelHomeSpawner.Status.SUCCESS || result.origin() == null)) {
            result = BeldavelHomeSpawner.tryPlaceNear(player, world, playerPos, 72, 140, 48, true);
        }
        if (result.status() == BeldavelHomeSpawner.Status.SUCCESS && result.origin() != null) {
            // These flags are set before startLoreIntro, which returns early while homePos is
            // null.
            entry.homePlaced = true;
            entry.homePos = result.origin();
            entry.firstNightPassed = true;

            homeTimer.remove(playerId);
            progress.method_80();

            startLoreIntro(player, world, progress, entry);
            awardAdvancement(player, "home_found");

            if (debug) {
                runtimeMessage(player, class_2561.method_43471("beldavel.system.home_spawned_debug"));
            }
            return true;
        }

        if (result.status() == BeldavelHomeSpawner.Status.TEMPLATE_MISSING) {
            runtimeMessage(player, class_2561.method_43471("beldavel.system.home_template_missing"));
        } else if (debug) {
            runtimeMessage(player, class_2561.method_43471("beldavel.system.home_spawn_failed"));
            runtimeMessage(player, class_2561.method_43469("beldavel.system.home_spawn_failed_reason", result.status().name()));
        }

        homeTimer.put(playerId, 500 + RANDOM.nextInt(600));
        return false;
    }

    boolean runWatchSpawnPipeline(class_3222 player, boolean debug) {
        class_3218 world = player.method_51469();
        UUID playerId = player.method_5667();

        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);

        class_2338 playerPos = player.method_24515();
        class_2338 anchor = player.method_26280();
        if (anchor == null || !anchor.method_19771(playerPos, 2000.0D)) {
            // The watch search falls back to the home first, and to the player only if no home
            // exists. The hint is shown only when there is no home.
            anchor = entry.homePos != null ? entry.homePos : playerPos;
            if (entry.homePos == null && !debug) {
                runtimeMessage(player, class_2561.method_43471("beldavel.system.sleep_hint"));
            }
        }

        BeldavelWatchSpawner.PlaceResult result = BeldavelWatchSpawner.tryPlaceNear(player, world, anchor, 32, 104, 84, true);

        if (debug && (result.status() != BeldavelWatchSpawner.Status.SUCCESS || result.origin() == null)) {
            result = BeldavelWatchSpawner.tryPlaceNear(player, world, playerPos, 20, 72, 72, true);
        }
        if (result.status() == BeldavelWatchSpawner.Status.SUCCESS && result.origin() != null) {
            entry.watchPlaced = true;
            entry.watchPos = result.origin();
            watchTimer.remove(playerId);
            progress.method_80();

            if (debug) {
                runtimeMessage(player, class_2561.method_43471("beldavel.system.watch_spawned_debug"));
            }
            return true;
        }

        if (result.status() == BeldavelWatchSpawner.Status.TEMPLATE_MISSING) {
            runtimeMessage(player, class_2561.method_43471("beldavel.system.watch_template_missing"));
        } else if (debug) {
            runtimeMessage(player, class_2561.method_43471("beldavel.system.watch_spawn_failed"));
            runtimeMessage(player, class_2561.method_43469("beldavel.system.watch_spawn_failed_reason", result.status().name()));
        }

        watchTimer.put(playerId, 900 + RANDOM.nextInt(700));
        return false;
    }

    private void startLoreIntro(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        if (entry.homePos == null) {
            return;
        }
        // Runs on every call, even after the intro. The sound and the stage bump happen only once.
        BeldavelLore.ensureLoreLoot(world, entry.homePos, player);
        if (entry.introTriggered) {
            return;
        }
        entry.introTriggered = true;
        // Math.max keeps a higher stage that is already stored.
        entry.loreStage = Math.max(entry.loreStage, 1);
        progress.method_80();

        world.method_8396(null, player.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256, 0.75F, 0.5F);
    }

    private void updateLoreProgress(class_3222 player, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        if (!entry.introTriggered) {
            return;
        }

        int days = daysSurvived.getOrDefault(player.method_5667(), 0);
        if (days >= 3 && entry.loreStage < 2) {
            entry.loreStage = 2;
            progress.method_80();
        }
        // Both checks run in one call, so a player already at day 7 goes from stage 1 straight to
        // 3. Stages only rise.
        if (days >= 7 && entry.loreStage < 3) {
            entry.loreStage = 3;
            progress.method_80();
        }
    }

    private void handleBreathing(class_3222 player, PlayerState state, class_3218 world, UUID playerId) {
        int afk = afkTicks.getOrDefault(playerId, 0);
        if (state.isCalm()) {
            afk++;
            // The first sound plays at afk 640, then every 40 ticks while the state stays calm.
            if (afk > 600 && afk % 40 == 0) {
                world.method_8396(null, player.method_24515(), class_3417.field_14726, class_3419.field_15256, 0.15F, 0.6F);
            }
        } else {
            afk = 0;
        }
        afkTicks.put(playerId, afk);
    }

    private boolean handleAfkPunishment(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        int afk = afkTicks.getOrDefault(playerId, 0);
        if (afk < AFK_KICK_TICKS) {
            return false;
        }
        if (player.method_7325()) {
            return false;
        }
        // The counter is removed before the disconnect, so a returning player starts from 0.
        // Spectating players, as checked by method_7325, are never disconnected and keep their
        // count.
        afkTicks.remove(playerId);

        player.field_13987.method_52396(class_2561.method_43471("beldavel.afk.punish"));
        return true;
    }

    private void handleDisc11(class_3222 player, class_3218 world, UUID playerId, int stage) {
        int base = switch (stage) {
            case 1 -> 5200;
            case 2 -> 3200;
            case 3 -> 1800;
            default -> 900;
        };

        // On the first call the timer is seeded with base plus up to base - 1. At stage 2 that is
        // 3200 to 6399 ticks. After a change of stage, the old countdown runs out before the new
        // base applies.
        int timer = disc11Timer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            world.method_8396(null, player.method_24515(), class_3417.field_14654.comp_349(),
                    class_3419.field_15247, 0.25F + stage * 0.05F, 0.85F);
            disc11Timer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            disc11Timer.put(playerId, timer);
        }
    }

    private void trySpawnHomeVoidGate(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        // Outside this dimension, once the gate exists, after the final boss, or before a home
        // exists, the countdown is dropped. Otherwise the not-yet-unlocked returns below keep it
        // as is.
        if (world.method_27983() != class_1937.field_25179 || entry.voidBossMarkerPlaced || entry.finalBossDefeated || !entry.homePlaced) {
            homeVoidGateSpawnTimers.remove(playerId);
            return;
        }
        int days = getTrackedDays(world, playerId);
        int stage = getThreatStage(playerId);
        boolean unlockedByProgress = days >= HOME_VOID_GATE_MIN_DAY && stage >= 2;
        if (!unlockedByProgress) {
            return;
        }

        class_2338 homeAnchor = resolveHomeAnchorForVoidGate(player, world, entry);
        if (homeAnchor == null) {
            return;
        }
        // The bound is written as 48 * 48 = 2304 so it can be compared directly with the value
        // method_10262 returns; beyond it the countdown pauses rather than resets.
        if (player.method_24515().method_10262(homeAnchor) > 48.0D * 48.0D) {
            return;
        }

        // The first wait is 20 * (8..20), so 160 to 400 ticks. After a failed search it is 20 *
        // (12..29), so 240 to 580.
        int timer = homeVoidGateSpawnTimers.getOrDefault(playerId, 20 * (8 + RANDOM.nextInt(13)));
        if (--timer > 0) {
            homeVoidGateSpawnTimers.put(playerId, timer);
            return;
        }

        class_2338 gatePos = findHomeCenterVoidGatePos(world, homeAnchor);
        if (gatePos == null) {
            homeVoidGateSpawnTimers.put(playerId, 20 * (12 + RANDOM.nextInt(18)));
            return;
        }

        world.method_8652(gatePos, VOID_GATE_BLOCK.method_9564(), 3);
        // Clears the cell above the gate. canPlaceHomeVoidGateAt already required it to be empty
        // or field_31037.
        world.method_8652(gatePos.method_10084(), class_2246.field_10124.method_9564(), 3);
        entry.voidBossMarkerPlaced = true;
        progress.method_80();
        homeVoidGateSpawnTimers.remove(playerId);

        runtimeMessage(player, class_2561.method_43471("beldavel.system.void_gate_home_spawned"));
        world.method_8396(null, gatePos, BeldavelSounds.AMBIENT, class_3419.field_15256, 0.22F, 0.65F);
    }

    private class_2338 resolveHomeAnchorForVoidGate(class_3222 player, class_3218 world, BeldavelProgressData.Entry entry) {
        class_2338 bed = player.method_26280();
        // The bed only counts in the world being checked. Otherwise the stored homePos is used,
        // which may be null.
        if (bed != null && player.method_26281() == world.method_27983()) {
            return bed;
        }
        return entry.homePos;
    }

    private class_2338 findHomeCenterVoidGatePos(class_3218 world, class_2338 anchor) {
        class_2338 best = null;
        int bestScore = Integer.MIN_VALUE;

        for (int dy = -2; dy <= 3; dy++) {
            for (int dx = -8; dx <= 8; dx++) {
                for (int dz = -8; dz <= 8; dz++) {
                    class_2338 pos = anchor.method_10069(dx, dy, dz);
                    if (!canPlaceHomeVoidGateAt(world, pos)) {
                        continue;
                    }

                    int openness = scoreRoomCenter(world, pos);
                    int distPenalty = Math.abs(dx) + Math.abs(dz);
                    // Openness is multiplied by 100 while distPenalty is at most 8 + 8 = 16, so a
                    // more open spot always wins. Distance only breaks ties in openness, and on an
                    // exact tie the first position scanned (lowest dy, then dx, then dz) is kept.
                    int score = openness * 100 - distPenalty;
                    if (score > bestScore) {
                        bestScore = score;
                        best = pos.method_10062();
                    }
                }
            }
        }
        return best;
    }

    private boolean canPlaceHomeVoidGateAt(class_3218 world, class_2338 pos) {
        class_2680 at = world.method_8320(pos);
        class_2680 above = world.method_8320(pos.method_10084());
        class_2680 below = world.method_8320(pos.method_10074());

        // An existing VOID_GATE_BLOCK counts as empty, so a repeated search can pick the same spot
        // again.
        boolean atEmpty = at.method_26215() || at.method_27852(class_2246.field_31037) || at.method_27852(VOID_GATE_BLOCK);
        boolean aboveEmpty = above.method_26215() || above.method_27852(class_2246.field_31037);
        if (!atEmpty || !aboveEmpty) {
            return false;
        }

        boolean belowUnsafe = below.method_26215() || below.method_51176();
        return !belowUnsafe;
    }

    private int scoreRoomCenter(class_3218 world, class_2338 pos) {
        int north = distanceToWall(world, pos, class_2350.field_11043);
        int south = distanceToWall(world, pos, class_2350.field_11035);
        int west = distanceToWall(world, pos, class_2350.field_11039);
        int east = distanceToWall(world, pos, class_2350.field_11034);

        int min = Math.min(Math.min(north, south), Math.min(west, east));
        int sum = north + south + west + east;
        // The narrowest side counts three times in total, which favours centred spots. For
        // example, distances 3, 3, 5, 5 give 3 * 2 + 16 = 22, while 1, 5, 5, 5 give 2 + 16 = 18.
        // The range is 0 to 36.
        return min * 2 + sum;
    }

    private int distanceToWall(class_3218 world, class_2338 start, class_2350 dir) {
        int distance = 0;
        class_2338 cursor = start;
        // The start cell itself is never tested. Each step needs both the cell and the one above
        // it clear, and the count stops at 6, so the result is 0 to 6.
        while (distance < 6) {
            cursor = cursor.method_10093(dir);
            class_2680 body = world.method_8320(cursor);
            class_2680 head = world.method_8320(cursor.method_10084());

            boolean clearBody = body.method_26215() || body.method_27852(class_2246.field_31037);
            boolean clearHead = head.method_26215() || head.method_27852(class_2246.field_31037);
            if (!clearBody || !clearHead) {
                break;
            }
            distance++;
        }
        return distance;
    }

    private void handleBeldavelHome(class_3222 player, UUID playerId, int stage) {
        class_3218 world = player.method_51469();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);

        if (entry.homePlaced) {
            return;
        }

        int base = switch (stage) {
            case 1 -> 9000;
            case 2 -> 5000;
            case 3 -> 2800;
            default -> 1400;
        };

        int timer = homeTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer > 0) {
            homeTimer.put(playerId, timer);
            return;
        }

        if (runHomeSpawnPipeline(player, false)) {
            homeTimer.remove(playerId);
            LOGGER.info("Beldavel home placed for {}", player.method_5477().getString());
        } else {
            // This overwrites the 500 to 1099 retry that runHomeSpawnPipeline writes on failure,
            // so scheduled attempts retry after 1000 to 1999 ticks.
            homeTimer.put(playerId, 1000 + RANDOM.nextInt(1000));
        }
    }

    private void handleWatchTower(class_3222 player, class_3218 world, UUID playerId, int stage) {
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        // The watch tower is only attempted after the home exists and before a watch exists.
        if (entry.watchPlaced || !entry.homePlaced) {
            return;
        }

        // Any stage other than 2 or 3 uses 5200.
        int base = switch (stage) {
            case 2 -> 14000;
            case 3 -> 8600;
            default -> 5200;
        };

        int timer = watchTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer > 0) {
            watchTimer.put(playerId, timer);
            return;
        }

        if (runWatchSpawnPipeline(player, false)) {
            watchTimer.remove(playerId);
            LOGGER.info("Beldavel watch tower placed for {}", player.method_5477().getString());
        } else {
            watchTimer.put(playerId, 1500 + RANDOM.nextInt(900));
        }
    }

    private void handleStructures(class_3222 player, class_3218 world, UUID playerId, int stage) {
        if (world.method_27983() != class_1937.field_25179) {
            return;
        }
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        // Whole days since world time 0. For example, time 50000 gives day 2.
        int currentDay = (int) (world.method_8532() / 24000L);
        boolean canSpawnStorySiteToday = entry.lastOverworldStorySpawnDay != currentDay;

        int base = switch (stage) {
            case 2 -> 12000;
            case 3 -> 7200;
            default -> 4200;
        };

        int timer = structureTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            boolean storyPlaced = false;
            if (stage >= 1 && canSpawnStorySiteToday) {
                BeldavelOverworldMemorySystem.SpawnResult result = BeldavelOverworldMemorySystem.trySpawnNextSite(player, world, progress, entry, stage, false);
                storyPlaced = result.status() == BeldavelOverworldMemorySystem.SpawnStatus.SUCCESS;
                if (storyPlaced && result.siteId() != null) {
                    entry.lastOverworldStorySpawnDay = currentDay;
                    progress.method_80();
                    runtimeMessage(player, class_2561.method_43469("beldavel.story.site.spawned", class_2561.method_43471(BeldavelOverworldMemorySystem.displayKey(result.siteId()))));
                }
            }
            // canSpawnStorySiteToday was computed before this tick's spawn, so the trap house can
            // still follow a story site placed in the same call, with 45% odds. If no story site
            // was placed, it always follows. A success with a null siteId does not record the day.
            if (canSpawnStorySiteToday && (!storyPlaced || RANDOM.nextFloat() < 0.45F)) {
                BeldavelTrapHouse.tryPlace(player, world);
            }

            structureTimer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            structureTimer.put(playerId, timer);
        }
    }

    private void handlePhantomChests(class_3222 player, class_3218 world, UUID playerId, int stage) {
        int base = switch (stage) {
            case 2 -> 3800;
            case 3 -> 2200;
            default -> 900;
        };

        int timer = chestTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            class_2338 placedChest = BeldavelPhantomChest.tryPlace(player, world);
            if (placedChest != null) {
                // A null return means nothing was placed, and nothing is marked.
                markPhantomChest(world, placedChest);
            }
            chestTimer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            chestTimer.put(playerId, timer);
        }
    }

    private void handleVillageScan(class_3222 player, class_3218 world, UUID playerId, int stage) {
        // Stage 4 and above scans about twice as often, every 160 to 319 ticks instead of 340 to
        // 679.
        int base = stage >= 4 ? 160 : 340;
        int timer = villageScanTimer.getOrDefault(playerId, base + RANDOM.nextInt(base));
        timer--;
        if (timer <= 0) {
            BeldavelVillageTrap.scanAndTrap(player, world);
            villageScanTimer.put(playerId, base + RANDOM.nextInt(base));
        } else {
            villageScanTimer.put(playerId, timer);
        }
    }

    void registerVillageContainerInteraction(class_3222 player, class_2338 containerPos) {
        villageTheftWatch.put(player.method_5667(), new VillageTheftWatch(countInventoryItems(player), containerPos.method_10062(), 120));
    }

    private void markVillageTheft(class_3222 player, class_3218 world, class_2338 containerPos, boolean playAlert) {
        UUID playerId = player.method_5667();
        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);

        villageCrimeCenter.put(playerId, containerPos.method_10062());
        villageCrimeDimension.put(playerId, world.method_27983());

        if (findRobbedVillageSite(entry, world, containerPos, VILLAGE_THEFT_SAME_VILLAGE_RADIUS).isPresent()) {
            // A site within 96 of a recorded one adds no reputation and fires no event. The flag
            // is only re-derived from the recorded site list.
            entry.villageThief = !entry.villageTheftSites.isEmpty();
            return;
        }

        entry.villageTheftSites.add(new BeldavelProgressData.VillageTheftSite(world.method_27983().method_29177().toString(), containerPos.method_10062()));
        entry.villageThief = true;
        addBadReputation(world, playerId, progress, entry, 12);
        progress.method_80();
        triggerActionEvent(player, world, playerId, progress, entry, ActionTriggerType.THEFT, true, true);

        if (playAlert) {
            runtimeMessage(player, class_2561.method_43471("beldavel.system.village_thief_marked"));
            world.method_8396(null, player.method_24515(), class_3417.field_15008, class_3419.field_15254, 0.9F, 0.7F);
        }
    }

    private void updateVillageTheftWatch(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        UUID playerId = player.method_5667();
        VillageTheftWatch watch = villageTheftWatch.get(playerId);
        if (watch == null) {
            return;
        }

        watch.tick();
        if (watch.ticksLeft() <= 0 || !player.method_24515().method_19771(watch.containerPos(), 16.0D)) {
            villageTheftWatch.remove(playerId);
            return;
        }

        int currentItems = countInventoryItems(player);
        // Theft means the total item count rose above the baseline taken when the container was
        // opened. Equal or lower counts keep the watch running until 120 ticks pass or the player
        // moves outside range 16.
        if (currentItems <= watch.inventoryBaseline()) {
            return;
        }
        // The watch is removed before marking, so one container interaction can mark theft at most
        // once.
        villageTheftWatch.remove(playerId);
        markVillageTheft(player, world, watch.containerPos(), true);
    }

    /**
     * Only runs for players with recorded theft sites, and only within 72 blocks of one in the
     * same dimension. Mobs are gathered from the player's box grown by 34, 8 and 34.
     */
    private void handleVillageHostility(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry) {
        if (entry.villageTheftSites.isEmpty()) {
            return;
        }
        if (!isNearRobbedVillage(entry, world, player.method_24515(), VILLAGE_HOSTILITY_RADIUS)) {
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
            int nightTimer = paranoiaNightTimers.getOrDefault(playerId, PARANOIA_NIGHT_INTERVAL) - 1;
            if (nightTimer <= 0) {
                applyParanoiaDelta(progress, entry, 1, time, false);
                nightTimer = PARANOIA_NIGHT_INTERVAL;
            }
            paranoiaNightTimers.put(playerId, nightTimer);
        } else {
            paranoiaNightTimers.put(playerId, PARANOIA_NIGHT_INTERVAL);
        }

        // Daylight slowly lowers it
        if (!isNight) {
            // After 600 daylight calls, paranoia drops by 2. Any night call resets this to 600.
            int dayTimer = paranoiaDayTimers.getOrDefault(playerId, PARANOIA_DAY_INTERVAL) - 1;
            if (dayTimer <= 0) {
                applyParanoiaDelta(progress, entry, -2, time, false);
                dayTimer = PARANOIA_DAY_INTERVAL;
            }
            paranoiaDayTimers.put(playerId, dayTimer);
        } else {
            paranoiaDayTimers.put(playerId, PARANOIA_DAY_INTERVAL);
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
        BeldavelNetworking.sendGlitch(player, BeldavelNetworking.GLITCH_HIDE_HOTBAR, hideTicks);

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

	/**
	 * Returns a site id only for one of two item types whose custom name starts with "site"
	 * (case-insensitive) and names a known site. For example, "  Site  Alpha " becomes "alpha";
	 * otherwise the result is null.
	 */
	private String readOverworldMemorySiteIdFromBook(class_1799 stack) {
		if (stack == null || stack.method_7960()) {
			return null;
		}
		if (!stack.method_31574(class_1802.field_8674) && !stack.method_31574(class_1802.field_8360)) {
			return null;
		}
		class_2561 name = stack.method_57824(class_9334.field_49631);
		if (name == null) {
			return null;
		}
		String raw = name.getString().trim().toLowerCase();
		if (!raw.startsWith("site")) {
			return null;
		}
		String id = raw.replaceFirst("^site\\s*", "").trim();
		return BeldavelOverworldMemorySystem.isKnownSiteId(id) ? id : null;
	}

	private void syncMemoryProgressFromInventory(class_3222 player, class_3218 world, BeldavelProgressData progress,
			BeldavelProgressData.Entry entry) {
		// Every matching overworld site stack is registered, but the loop stops after the first
		// void memory that registers. Each sync therefore records at most one new void memory.
		for (int i = 0; i < player.method_31548().method_5439(); i++) {
			class_1799 stack = player.method_31548().method_5438(i);
			String siteId = readOverworldMemorySiteIdFromBook(stack);
			if (siteId != null) {
				registerOverworldMemoryDiscovery(player, world, progress, entry, siteId, player.method_24515());
			}
			String templateId = readMemoryTemplateIdFromBook(stack);
			if (templateId == null) {
				continue;
			}
			if (registerMemoryDiscovery(player, world, progress, entry, templateId, player.method_24515())) {
				break;
			}
		}
	}

	private boolean registerOverworldMemoryDiscovery(class_3222 player, class_3218 world, BeldavelProgressData progress,
			BeldavelProgressData.Entry entry, String siteId, class_2338 sourcePos) {
		// Already-seen sites return false here, so the message, sound and shard happen only once
		// per site.
		if (!BeldavelOverworldMemorySystem.markSeen(progress, entry, siteId)) {
			return false;
		}
		UUID playerId = player.method_5667();
		int seen = BeldavelOverworldMemorySystem.countSeen(entry);
		int total = BeldavelOverworldMemorySystem.totalSites();
		runtimeMessage(player, class_2561.method_43469("beldavel.story.site.found",
				class_2561.method_43471(BeldavelOverworldMemorySystem.displayKey(siteId)), seen, total));
		world.method_8396(null, sourcePos, class_3417.field_43154, class_3419.field_15248, 0.65F, 0.78F);
		boolean shardChanged = BeldavelPostgameArg.awardPreFinalShard(progress, entry, siteId);
		if (shardChanged && !entry.contactUnlocked) {
			runtimeMessage(player, class_2561.method_43469("beldavel.story.contact.hint",
					BeldavelPostgameArg.maskedContact(entry)));
		}
		// False-memory sites return early and skip paranoia, stress and the stalker spawn. Their
		// timer overwrites any curse already running instead of extending it.
		if (BeldavelOverworldMemorySystem.isFalseMemorySite(siteId)) {
			// 45 seconds at 20 ticks per second, which is 900 ticks.
			falseMemoryTimers.put(playerId, 20 * 45);
			triggerFalseMemoryShock(player, world);
			runtimeMessage(player, class_2561.method_43471("beldavel.story.site.false"));
			return true;
		}
		applyParanoiaDelta(progress, entry, 6, world.method_8510(), true);
		// Negative stages add nothing extra. At stage 2 this adds 12.
		addStress(playerId, 10 + Math.max(0, getThreatStage(playerId)));
		if (!hasActiveStalker(playerId) && canDirectorStrike(playerId)) {
			BeldavelStalker stalker = new BeldavelStalker();
			// Spawns use at least stage 1. Hunters need stage 2 or higher, plus a 48% roll.
			int stage = Math.max(1, getThreatStage(playerId));
			boolean hunter = stage >= 2 && RANDOM.nextFloat() < 0.48F;
			if (hunter) {
				maybeApplyHunterFriendDisguise(stalker, stage);
			}
			stalker.spawn(player, world, hunter, getAdaptiveParanoiaForSpawn(entry, stage),
					paranoiaTurnScores.getOrDefault(playerId, 0));
			// The strike is counted only if the stalker was actually registered.
			if (registerStalkerForPlayer(playerId, stalker)) {
				markDirectorStrike(playerId, stage, hunter);
				runtimeMessage(player, class_2561.method_43471("beldavel.story.site.resistance"));
			}
		}
		return true;
	}

	private boolean registerMemoryDiscovery(class_3222 player, class_3218 world, BeldavelProgressData progress,
			BeldavelProgressData.Entry entry, String templateId, class_2338 sourcePos) {
		// Returns false only for an already-seen template; the fake memory still returns true. The
		// active site is cleared before either branch.
		if (hasSeenVoidMemory(entry, templateId)) {
			return false;
		}
		UUID playerId = player.method_5667();
		markVoidMemorySeen(progress, entry, templateId);
		activeMemorySites.remove(playerId);

		// The fake memory starts a 60-second (1200-tick) curse and leaves fragment progress
		// untouched.
		if (MEMORY_TEMPLATE_4_FAKE.equals(templateId)) {
			falseMemoryTimers.put(playerId, 20 * 60);
			triggerFalseMemoryShock(player, world);
			runtimeMessage(player, class_2561.method_43471("beldavel.memory.false_triggered"));
			progress.method_80();
			return true;
		}

		boolean justUnlocked = updateVoidMemoryProgressFromSeen(entry);
		progress.method_80();
		runtimeMessage(player,
				class_2561.method_43469("beldavel.memory.fragment.found", entry.memoryFragmentsCollected, VOID_FRAGMENT_TARGET));
		world.method_8396(null, sourcePos, class_3417.field_14627, class_3419.field_15248, 0.65F, 0.7F);

		// Fires only on the first fragment.
		if (entry.memoryFragmentsCollected == 1) {
			awardAdvancement(player, "fragments");
		}
		if (justUnlocked) {
			entry.voidBossReady = true;
			entry.voidBossMarkerPlaced = false;
			progress.method_80();
			runtimeMessage(player, class_2561.method_43471("beldavel.memory.truth.unlocked"));
			awardAdvancement(player, "truth_hurts");
		}
		return true;
	}

	private void triggerFalseMemoryShock(class_3222 player, class_3218 world) {
		player.method_6092(new class_1293(class_1294.field_38092, 20 * 10, 0, false, false));
		player.method_6092(new class_1293(class_1294.field_5916, 20 * 8, 0, false, false));
		player.method_6092(new class_1293(class_1294.field_5911, 20 * 30, 0, false, false));
		world.method_8396(null, player.method_24515(), class_3417.field_14713, class_3419.field_15251, 0.85F, 0.55F);
		world.method_8396(null, player.method_24515(), BeldavelSounds.AMBIENT, class_3419.field_15256, 0.7F, 0.4F);
	}

	/**
	 * The timer is decremented before the modulo check, so pulses land on multiples of 40 (every 2
	 * seconds), including the final 0. From 900, the first pulse is at 880. The 60-tick effect
	 * outlasts the 40-tick gap.
	 */
	private void tickFalseMemoryCurse(class_3222 player, class_3218 world, UUID playerId) {
		int timer = falseMemoryTimers.getOrDefault(playerId, 0);
		if (timer <= 0) {
			falseMemoryTimers.remove(playerId);
			return;
		}
		timer--;
		if (timer % 40 == 0) {
			player.method_6092(new class_1293(class_1294.field_38092, 60, 0, false, false));
			if (RANDOM.nextFloat() < 0.35F) {
				player.method_6092(new class_1293(class_1294.field_5909, 40, 0, false, false));
			}
			if (RANDOM.nextFloat() < 0.30F) {
				playCaveAmbienceThrottled(player, world, 0.5F, 0.65F, 120, 240);
			}
		}
		falseMemoryTimers.put(playerId, timer);
	}

	private void tickPhantomChestMarkers() {
		tickCooldownMap(phantomChestMarkers);
	}

	/**
	 * The key is "dimension|x|y|z", so the same coordinates in different dimensions stay distinct.
	 */
	private String phantomChestKey(class_3218 world, class_2338 pos) {
		return world.method_27983().method_29177() + "|" + pos.method_10263() + "|" + pos.method_10264() + "|"
				+ pos.method_10260();
	}

	private int applyParanoiaDelta(BeldavelProgressData progress, BeldavelProgressData.Entry entry, int delta, long tick,
			boolean markEvent) {
		// The level is clamped to 0..100. If the clamp leaves the level unchanged, e.g. already at
		// 100, the event tick is not refreshed.
		int next = Math.max(0, Math.min(MAX_PARANOIA, entry.paranoiaLevel + delta));
		if (next != entry.paranoiaLevel) {
			entry.paranoiaLevel = next;
			if (markEvent && delta > 0) {
				entry.lastParanoiaEventTick = tick;
			}
			progress.method_80();
		}
		return entry.paranoiaLevel;
	}

	private int updateStress(class_3222 player, class_3218 world, UUID playerId, PlayerState state,
			BeldavelProgressData.Entry entry, int stage, boolean safeZone) {
		// With no stored value, stress starts at 12 + 6 × stage, e.g. 24 at stage 2.
		int stress = stressLevels.getOrDefault(playerId, 12 + stage * 6);
		if (hasActiveStalker(playerId)) {
			stress += 2 + stage;
		} else {
			stress -= safeZone ? 2 : 1;
		}
		if (state.isCalm()) {
			stress -= 1;
		}
		if (player.method_5624()) {
			stress += stage >= 2 ? 1 : 0;
		}
		if (player.method_6032() < player.method_6063() * 0.5F) {
			stress += 1;
		}
		if (isNearRobbedVillage(entry, world, player.method_24515(), VILLAGE_HOSTILITY_RADIUS)) {
			stress += 2;
		}
		if (entry.badReputation >= 25) {
			// At reputation 70 this adds 3.
			stress += 1 + entry.badReputation / 35;
		}
		stress = Math.max(0, Math.min(MAX_STRESS, stress));
		stressLevels.put(playerId, stress);
		return stress;
	}

	private void addStress(UUID playerId, int amount) {
		// An absent value counts as 0 here, not the stage-based default used by updateStress.
		int current = stressLevels.getOrDefault(playerId, 0);
		stressLevels.put(playerId, Math.max(0, Math.min(MAX_STRESS, current + amount)));
	}

	/**
	 * This check also writes state: on the first eligible tick of a new night it resets the count
	 * to 0. Nights span 13000..23000 of each 24000-tick day, and the night key is the day index.
	 * Each night allows at most 2 hard events.
	 */
	private boolean canTriggerHardEvent(class_3218 world, UUID playerId, int stage) {
		if (stage < 2) {
			return false;
		}
		if (getTrackedDays(world, playerId) < HARD_EVENT_UNLOCK_DAY) {
			return false;
		}
		if (isNetherJoinGraceActive(world, playerId)) {
			return false;
		}
		long time = world.method_8532() % 24000L;
		boolean isNight = time >= 13000L && time <= 23000L;
		if (!isNight) {
			return false;
		}
		long nightKey = world.method_8532() / 24000L;
		long storedKey = hardEventNightKeys.getOrDefault(playerId, Long.MIN_VALUE);
		if (storedKey != nightKey) {
			hardEventNightKeys.put(playerId, nightKey);
			hardEventCounts.put(playerId, 0);
			return true;
		}
		return hardEventCounts.getOrDefault(playerId, 0) < MAX_HARD_EVENTS_PER_NIGHT;
	}

	private void markHardEvent(class_3218 world, UUID playerId) {
		long nightKey = world.method_8532() / 24000L;
		long storedKey = hardEventNightKeys.getOrDefault(playerId, Long.MIN_VALUE);
		// A night that canTriggerHardEvent never saw starts at 1 here, not 0.
		if (storedKey != nightKey) {
			hardEventNightKeys.put(playerId, nightKey);
			hardEventCounts.put(playerId, 1);
		} else {
			int count = hardEventCounts.getOrDefault(playerId, 0);
			hardEventCounts.put(playerId, count + 1);
		}
		BeldavelProgressData progress = BeldavelProgressData.get(world);
		BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
		// Each hard event adds 3..6 bad reputation.
		addBadReputation(world, playerId, progress, entry, 3 + RANDOM.nextInt(4));
	}

	// Safe when near the spawn point or home and at least eight light sources are placed around it.
	private boolean isInSafeZone(class_3222 player, class_3218 world, BeldavelProgressData.Entry entry) {
		// The respawn point is preferred; the home position is used only when it is absent.
		class_2338 base = player.method_26280();
		if (base == null && entry.homePos != null) {
			base = entry.homePos;
		}
		if (base == null) {
			return false;
		}
		if (!player.method_24515().method_19771(base, 20.0D)) {
			return false;
		}
		int lightBlocks = 0;
		// Scans 17 × 7 × 17 = 2023 positions around the base, stopping early at the eighth match.
		for (int x = -8; x <= 8; x++) {
			for (int z = -8; z <= 8; z++) {
				for (int y = -3; y <= 3; y++) {
					class_2680 state = world.method_8320(base.method_10069(x, y, z));
					if (state.method_27852(class_2246.field_10336) || state.method_27852(class_2246.field_10099)
							|| state.method_27852(class_2246.field_16541) || state.method_27852(class_2246.field_22110)) {
						lightBlocks++;
						if (lightBlocks >= 8) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

    	/**
    	 * Returns the remaining ticks. On the tick the window reaches zero, the entry is removed
    	 * and 0 is returned, not 1.
    	 */
    	private int tickHauntRecoveryWindow(UUID playerId) {
        	int current = hauntRecoveryWindowTimers.getOrDefault(playerId, 0);
        	if (current <= 0) {
            		hauntRecoveryWindowTimers.remove(playerId);
            		return 0;
        	}
        	int next = current - 1;
        	if (next <= 0) {
            		hauntRecoveryWindowTimers.remove(playerId);
            		return 0;
        	}
        	hauntRecoveryWindowTimers.put(playerId, next);
        	return next;
    	}

    	private void startHauntRecoveryWindow(UUID playerId, int stage, boolean heavy) {
        	// Durations fall in an inclusive min..max range, floored at 160. Stage 3 heavy gives
        	// 440..800. Stage 0 light gives 380..730.
        	int min = HAUNT_RECOVERY_MIN + Math.max(0, 3 - stage) * 20;
        	int max = HAUNT_RECOVERY_MAX + Math.max(0, 3 - stage) * 30;
        	if (heavy) {
            		min += 80;
            		max += 120;
        	} else {
            		min -= 40;
            		max -= 40;
        	}
        	int duration = Math.max(160, min + RANDOM.nextInt(Math.max(1, max - min + 1)));
        	hauntRecoveryWindowTimers.put(playerId, duration);
    	}

    	// Drifts the hidden phase one step at a time towards a target derived from stage, stress and dread.
    	private int updateHauntHiddenPhase(UUID playerId, int stage, int stress, int dread, boolean safeZone, int recoveryTimer) {
        	int current = hauntHiddenPhase.getOrDefault(playerId, 0);
        	int target = stage;
        	if (stress >= 55) {
            		target += 1;
        	}
        	if (dread >= 45) {
            		target += 1;
        	}
        	if (stress >= 80) {
            		target += 1;
        	}
        	if (safeZone) {
            		target -= 1;
        	}
        	if (recoveryTimer > 0) {
            		target -= 1;
        	}
        	// Both target and phase stay in 0..4. At stage 2 with stress 70, the chance to step up
        	// is 0.015 + 0.008 + 0.006 = 0.029, capped at 0.12.
        	target = Math.max(HAUNT_PHASE_MIN, Math.min(HAUNT_PHASE_MAX, target));
        	if (target > current) {
            		float upChance = 0.015F + stage * 0.004F + Math.max(0, stress - 40) * 0.0002F;
            		if (RANDOM.nextFloat() < Math.min(0.12F, upChance)) {
                		current++;
            		}
        	} else if (target < current) {
            		float downChance = 0.012F + (safeZone ? 0.012F : 0.0F) + (recoveryTimer > 0 ? 0.010F : 0.0F);
            		if (RANDOM.nextFloat() < Math.min(0.10F, downChance)) {
                		current--;
            		}
        	}
        	current = Math.max(HAUNT_PHASE_MIN, Math.min(HAUNT_PHASE_MAX, current));
        	hauntHiddenPhase.put(playerId, current);
        	return current;
    	}

    	private int applyHauntHiddenPhaseBias(int dynamic, int stage, int hiddenPhase, boolean safeZone, int recoveryTimer) {
        	// Lower values fire events sooner. Phase 2 at stage 3 subtracts 206. An active
        	// recovery window at phase 0 adds 305 back.
        	int adjusted = dynamic - hiddenPhase * (55 + stage * 16);
        	if (hiddenPhase >= 3 && !safeZone) {
            		adjusted -= 60;
        	}
        	if (recoveryTimer > 0) {
            		adjusted += 170 + Math.max(0, 3 - hiddenPhase) * 45;
        	}
        	return adjusted;
    	}

    	private int getHauntPoolByPhase(int stage, int hiddenPhase) {
        	int stagePool = switch (stage) {
            		case 0 -> 2;
            		case 1 -> 2;
            		case 2 -> 3;
            		case 3 -> 4;
            		default -> 6;
        	};
        	// Phase 0 caps the pool at 2 and phase 1 at 3. Phase 4 raises it to at least 5.
        	if (hiddenPhase <= 0) {
            		return Math.min(stagePool, 2);
        	}
        	if (hiddenPhase == 1) {
            		return Math.min(stagePool, 3);
        	}
        	if (hiddenPhase >= 4) {
            		return Math.max(stagePool, 5);
        	}
        	return stagePool;
    	}

    	private int pickHauntEventType(UUID playerId, int pool) {
        	// Event types are 0..pool-1, with the pool capped at 6. With no previous event, the
        	// first roll is used as is.
        	if (pool <= 1) {
            		return 0;
        	}
        	int cappedPool = Math.max(1, Math.min(6, pool));
        	int event = RANDOM.nextInt(cappedPool);
        	int last = hauntLastEventType.getOrDefault(playerId, -1);
        	int repeat = hauntRepeatStreak.getOrDefault(playerId, 0);
        	if (last < 0 || cappedPool <= 1) {
            		return event;
        	}
        	// Repeats of the last type are rerolled up to 1 + min(3, streak) times.
        	int rerolls = 1 + Math.min(3, repeat);
        	while (rerolls-- > 0 && event == last) {
            		event = RANDOM.nextInt(cappedPool);
        	}
        	if (event == last && repeat >= 2) {
            		// This offset never lands on last. For pool 4 and last 2, the result is 3, 0
            		// or 1.
            		event = (last + 1 + RANDOM.nextInt(Math.max(1, cappedPool - 1))) % cappedPool;
        	}
        	return event;
    	}

    	private void markHauntEvent(UUID playerId, int eventType, int stage, boolean heavy) {
        	int last = hauntLastEventType.getOrDefault(playerId, -1);
        	// Streak counts consecutive repeats, capped at 6, and resets to 0 on any different
        	// type.
        	int streak = eventType == last ? Math.min(6, hauntRepeatStreak.getOrDefault(playerId, 0) + 1) : 0;
        	hauntLastEventType.put(playerId, eventType);
        	hauntRepeatStreak.put(playerId, streak);
        	if (heavy) {
            		startHauntRecoveryWindow(playerId, stage, true);
        	}
    	}

	private void handleHaunting(class_3222 player, class_3218 world, UUID playerId, float dangerLevel, int stage,
			int stress, boolean safeZone, BeldavelProgressData.Entry entry) {
		int dread = dreadLevels.getOrDefault(playerId, 0);
		if (hasActiveStalker(playerId)) {
			// Dread rises by 1 + stage while a stalker is active and otherwise decays by 1, within
			// 0..100.
			dread = Math.min(MAX_DREAD, dread + 1 + stage);
		} else if (dread > 0) {
			dread = Math.max(0, dread - 1);
		}
		dreadLevels.put(playerId, dread);
        	int recoveryTimer = tickHauntRecoveryWindow(playerId);
        	int hiddenPhase = updateHauntHiddenPhase(playerId, stage, stress, dread, safeZone, recoveryTimer);

		int base = switch (stage) {
			case 0 -> 2800;
			case 1 -> 1500;
			case 2 -> 980;
			case 3 -> 700;
			default -> 420;
		};
		// The cast truncates. Stage 2 with danger 1.0, dread 20 and stress 30 gives 980 - 220 - 28
		// - 36 = 696.
		int dynamic = (int) (base - dangerLevel * 220.0F - dread * 1.4F - stress * 1.2F);
		if (safeZone && stage <= 2) {
			dynamic += 450;
		}
        	dynamic = applyHauntHiddenPhaseBias(dynamic, stage, hiddenPhase, safeZone, recoveryTimer);
		dynamic = boostNormalEventTimer(dynamic);

		// Dynamic is recomputed every call but only read when the countdown starts or resets. A
		// running countdown is never shortened midway.
		int timer = hauntTimers.getOrDefault(playerId, Math.max(120, dynamic) + RANDOM.nextInt(180));
		timer--;
		if (timer > 0) {
			hauntTimers.put(playerId, timer);
			return;
		}
        	triggerHauntingEvent(player, world, playerId, dangerLevel, dread, stage, stress, safeZone, entry, hiddenPhase, recoveryTimer > 0);
        	// After an event, the next delay is at least 100 plus 0..219 random ticks.
        	hauntTimers.put(playerId, Math.max(100, dynamic) + RANDOM.nextInt(220));
	}

    private void triggerHauntingEvent(class_3222 player, class_3218 world, UUID playerId,
                                      float dangerLevel, int dread, int stage, int stress, boolean safeZone,
                                      BeldavelProgressData.Entry entry, int phase, boolean inHauntRecovery) {
        // Hard events need both the hard-event gate and a director strike, and are never allowed
        // inside a recovery window.
        boolean allowHard = canTriggerHardEvent(world, playerId, stage)
                && canDirectorStrike(playerId)
                && !inHauntRecovery;

        int pool = getHauntPoolByPhase(stage, phase);
        int type = pickHauntEventType(playerId, pool);
        // Scales the chance of heavy events; dampened while a recovery window is active.
        float heavyMod = inHauntRecovery ? 0.72f : (0.84f + phase * 0.11f + Math.max(0, stress - 45) * 0.003f);

        if (type == HAUNT_EVENT_WHISPER) {
            world.method_8396(null, player.method_24515(), class_3417.field_14696, class_3419.field_15256,
                    0.2f + stage * 0.08f, 0.5f);
            addStress(playerId, 4);
            markHauntEvent(playerId, HAUNT_EVENT_WHISPER, stage, false);
            return;
        }

        if (type == HAUNT_EVENT_DARKNESS) {
            playCaveAmbienceThrottled(player, world, 0.55f, 0.4f, 160, 280);
            addStress(playerId, 5);
            markHauntEvent(playerId, HAUNT_EVENT_DARKNESS, stage, false);
            return;
        }

        if (type == HAUNT_EVENT_SCREAMER) {
            if (stage >= 2 && allowHard && !safeZone && !hasActiveStalker(playerId)) {
                // Worked example: phase 2 at stress 65 gives heavyMod 0.84 + 0.22 + 20 × 0.003 =
                // 1.12, so the base chance is 0.30 × 1.12 = 0.336, under the 0.52 cap, before
                // boostNormalEventChance.
                if (RANDOM.nextFloat() < boostNormalEventChance(Math.min(0.52f, 0.30f * heavyMod))) {
                    BeldavelStalker screamer = new BeldavelStalker();
                    screamer.spawnScreamer(player, world);
                    // If registration fails, nothing else is recorded for this event: no ambush,
                    // strike, stress or event mark.
                    if (!registerStalkerForPlayer(playerId, screamer)) {
                        return;
                    }

                    // The ambush is armed only from stage 3. It waits 30 to 99 calls before
                    // boosting, and trySpawnAmbush counts it down by one per call.
                    if (stage >= 3) {
                        ambushTimers.put(playerId, boostNormalEventTimer(30 + RANDOM.nextInt(70)));
                    }
                    markHardEvent(world, playerId);
                    markDirectorStrike(playerId, stage, true);
                    addStress(playerId, 14);
                    markHauntEvent(playerId, HAUNT_EVENT_SCREAMER, stage, true);
                    return;
                }
            }
        }

        if (type == HAUNT_EVENT_HUNTER) {
            if (stage >= 4 && allowHard && !safeZone && !hasActiveStalker(playerId)) {
                if (RANDOM.nextFloat() < boostNormalEventChance(Math.min(0.44f, 0.22f * heavyMod))) {
                    BeldavelStalker hunter = new BeldavelStalker();
                    maybeApplyHunterFriendDisguise(hunter, stage);
                    hunter.spawn(player, world, true, getAdaptiveParanoiaForSpawn(entry, stage),
                            paranoiaTurnScores.getOrDefault(playerId, 0));
                    if (!registerStalkerForPlayer(playerId, hunter)) {
                        return;
                    }
                    runtimeMessage(player, class_2561.method_43471("beldavel.system.script_hunter"));
                    markHardEvent(world, playerId);
                    markDirectorStrike(playerId, stage, true);
                    addStress(playerId, 16);
                    markHauntEvent(playerId, HAUNT_EVENT_HUNTER, stage, true);
                    return;
                }
            }
        }

        if (type == HAUNT_EVENT_DEBUFF) {
            // Unlike types 2 and 3, this event does not check for an active stalker, because it
            // spawns none.
            if (stage >= 4 && allowHard && !safeZone) {
                if (RANDOM.nextFloat() < boostNormalEventChance(Math.min(0.48f, 0.28f * heavyMod))) {
                    player.method_6092(new class_1293(class_1294.field_5919, 90, 0, false, false));
                    player.method_6092(new class_1293(class_1294.field_5911, 120, 1, false, false));
                    world.method_8396(null, player.method_24515(), class_3417.field_15163, class_3419.field_15251, 0.7f, 0.5f);
                    markHardEvent(world, playerId);
                    markDirectorStrike(playerId, stage, true);
                    addStress(playerId, 12);
                    markHauntEvent(playerId, HAUNT_EVENT_DEBUFF, stage, true);
                    return;
                }
            }
        }

        // Types 2 to 4 fall through to here when their gate or roll fails, so every call ends in
        // exactly one marked haunt event.
        world.method_8396(null, player.method_24515(), class_3417.field_15117, class_3419.field_15251, 0.5f, 0.55f);
        world.method_8396(null, player.method_24515(), class_3417.field_14621, class_3419.field_15251, 0.35f, 0.6f);
        addStress(playerId, 6);
        markHauntEvent(playerId, HAUNT_EVENT_HOWL, stage, false);
    }

    private boolean trySpawnAmbush(class_3222 player, class_3218 world, UUID playerId, float dangerLevel, int stage) {
        if (stage < 2) {
            ambushTimers.remove(playerId);
            return false;
        }

        if (getTrackedDays(world, playerId) < HUNTER_UNLOCK_DAY) {
            ambushTimers.remove(playerId);
            return false;
        }

        // This gate and the safe-zone gate leave the timer in place, so the ambush stays armed
        // until it is allowed.
        if (!canTriggerHardEvent(world, playerId, stage) || !canDirectorStrike(playerId)) {
            return false;
        }

        BeldavelProgressData.Entry entry = BeldavelProgressData.get(world).getOrCreate(playerId);
        // The safe zone only shields through stage 3. From stage 4 an ambush can fire there too.
        if (isInSafeZone(player, world, entry) && stage <= 3) {
            return false;
        }

        // A missing or zero timer means no ambush is armed. A stored 1 fires on this call.
        int ambush = ambushTimers.getOrDefault(playerId, 0);
        if (ambush <= 0) {
            return false;
        }
        ambush--;
        if (ambush > 0) {
            ambushTimers.put(playerId, ambush);
            return false;
        }
        // The timer is cleared before the stalker check, so an existing stalker uses up the ambush
        // instead of delaying it.
        ambushTimers.remove(playerId);

        if (hasActiveStalker(playerId)) {
            return false;
        }

        BeldavelStalker runner = new BeldavelStalker();
        maybeApplyHunterFriendDisguise(runner, stage);
        runner.spawn(player, world, true, getAdaptiveParanoiaForSpawn(entry, stage), paranoiaTurnScores.getOrDefault(playerId, 0));
        if (!registerStalkerForPlayer(playerId, runner)) {
            return false;
        }
        markHardEvent(world, playerId);
        markDirectorStrike(playerId, stage, true);
        startHauntRecoveryWindow(playerId, stage, true);
        addStress(playerId, 14);
        runtimeMessage(player, class_2561.method_43471("beldavel.system.run"));
        // Worked example: danger 0.5 gives 260 − 70 = 190. Any danger above about 1.21 hits the
        // floor of 90.
        spawnTimers.put(playerId, boostNormalEventTimer(Math.max(90, (int) (260f - dangerLevel * 140f))));
        return true;
    }

    private void checkBeldavelSeen(class_3222 player, UUID playerId) {
        BeldavelStalker stalker = activeStalkers.get(playerId);
        if (stalker == null) return;

        if (stalker.isPlayerLookingAtBeldavel(player)) {
            // Ensure per-encounter sighting is counted once (not every tick while looking).
            if (!stalkerSeenThisEncounter.getOrDefault(playerId, false)) {
                stalkerSeenThisEncounter.put(playerId, true);
                class_3218 world = player.method_51469();
                BeldavelProgressData progress = BeldavelProgressData.get(world);
                BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
                // The count is capped at 999. The sign check below needs only 3.
                entry.stalkerSightings = Math.min(999, entry.stalkerSightings + 1);
                progress.method_80();
                tryTriggerEventSignFromSightings(player, world, progress, entry);
            }

            if (!hasSeenBeldavel.getOrDefault(playerId, false)) {
                hasSeenBeldavel.put(playerId, true);
                awardAdvancement(player, "observation");
            }
        }
    }

    private boolean isVillageHostileResponder(class_1308 entity) {
        return entity instanceof class_1646 || entity instanceof class_1439;
    }

    private void tryTriggerEventSignFromSightings(class_3222 player, class_3218 world,
                                                  BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        // The sign is placed once, after three counted sightings. If placement fails, the flag
        // stays false and it is retried on the next counted sighting.
        if (entry.eventSignSeenPlaced || entry.stalkerSightings < 3) {
            return;
        }
        boolean placed = BeldavelSignPlacer.placeEventSign(
                player,
                world,
                "beldavel.sign.event.seen.1",
                "beldavel.sign.event.seen.2",
                "beldavel.sign.event.seen.3",
                "beldavel.sign.event.seen.4"
        );
        if (!placed) {
            return;
        }
        entry.eventSignSeenPlaced = true;
        progress.method_80();
    }

    private void tryTriggerEventSignFromChest(class_3222 player, class_3218 world,
                                              BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        // The flag is set only after a successful placement, so a failed attempt is retried on the
        // next call.
        if (entry.eventSignChestPlaced) {
            return;
        }
        boolean placed = BeldavelSignPlacer.placeEventSign(
                player,
                world,
                "beldavel.sign.event.chest.1",
                "beldavel.sign.event.chest.2",
                "beldavel.sign.event.chest.3",
                "beldavel.sign.event.chest.4"
        );
        if (!placed) {
            return;
        }
        entry.eventSignChestPlaced = true;
        progress.method_80();
    }

    private void checkInsideConsciousnessAdvancement(class_3222 player) {
        if (hasItemInInventory(player, FRACTURED_MEMORY_ITEM)) {
            awardAdvancement(player, "inside_consciousness");
        }
    }

    private void syncStoryAdvancements(class_3222 player, BeldavelProgressData.Entry entry) {
        // A null entry awards nothing. Each advancement below follows its own flag and does not
        // depend on the others.
        if (entry == null) {
            return;
        }
        if (entry.homePlaced) {
            awardAdvancement(player, "home_found");
        }
        if (entry.memoryFragmentsCollected > 0) {
            awardAdvancement(player, "fragments");
        }
        if (entry.voidTruthUnlocked) {
            awardAdvancement(player, "truth_hurts");
        }
        if (entry.finalBossDefeated) {
            awardAdvancement(player, "wake_up");
        }
    }

    private void awardAdvancement(class_3222 player, String path) {
        // Missing player, server or path makes this a no-op.
        if (player == null || player.field_13995 == null || path == null || path.isBlank()) {
            return;
        }
        class_2960 id = class_2960.method_60655(MOD_ID, path);
        class_8779 holder = player.field_13995.method_3851().method_12896(id);
        // An id that is not registered is ignored.
        if (holder == null) {
            return;
        }
        class_167 progress = player.method_14236().method_12882(holder);
        // An advancement that is already complete is left alone.
        if (progress.method_740()) {
            return;
        }
        // Every criterion that the progress lists is granted, which completes the advancement in
        // one call.
        for (String criterion : progress.method_731()) {
            player.method_14236().method_12878(holder, criterion);
        }
    }

    private boolean hasItemInInventory(class_3222 player, class_1792 item) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            // Empty stacks are skipped before the item comparison.
            if (!stack.method_7960() && stack.method_31574(item)) {
                return true;
            }
        }
        return false;
    }
}
