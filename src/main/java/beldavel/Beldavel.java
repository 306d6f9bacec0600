package beldavel;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4048;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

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
	private final Map<UUID, net.minecraft.class_2338> villageCrimeCenter = runtimeStore.mapView(state -> state.village.crimeCenter, (state, value) -> state.village.crimeCenter = value);
	private final Map<UUID, net.minecraft.class_5321<net.minecraft.class_1937>> villageCrimeDimension = runtimeStore.mapView(state -> state.village.crimeDimension, (state, value) -> state.village.crimeDimension = value);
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
	 */
	private final Map<UUID, UUID> multiplayerControlProxyEntities = new HashMap<>();
	/**
	 * Records each player's previous game mode, so the mode can be put back when control ends.
	 */
	private final Map<UUID, net.minecraft.class_1934> multiplayerControlPrevModes = new HashMap<>();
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

}
