package beldavel;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Beldavel implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("beldavel");
    public static final Random RANDOM = new Random();
    public static final class_5321<class_1937> BELDAVEL_VOID_LEVEL =
        class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("beldavel", "beldavel_void"));

    /**
     * This store must stay declared above every mapView field, since Java runs field initializers
     * in source order and the views below would otherwise be built from a null store.
     */
    private final BeldavelPlayerRuntimeStore runtimeStore = new BeldavelPlayerRuntimeStore();
    /**
     * Each mapView field reads and writes one slot of a player's state in runtimeStore through the
     * given getter and setter, so it is per-player state under a Map interface rather than a
     * separate map.
     */
    private final Map<UUID, Integer> directorQuietTimers
        = runtimeStore.mapView(state -> state.director.quietTicks, (state, value) -> state.director.quietTicks = value);
    private final Map<UUID, Integer> directorBurstTimers
        = runtimeStore.mapView(state -> state.director.burstTicks, (state, value) -> state.director.burstTicks = value);
    private final Map<UUID, Integer> directorBuildUp
        = runtimeStore.mapView(state -> state.director.buildUp, (state, value) -> state.director.buildUp = value);
    private final Map<UUID, Integer> directorStrikeCooldowns
        = runtimeStore.mapView(state -> state.director.strikeCooldown, (state, value) -> state.director.strikeCooldown = value);

    // Saved inventory contents and hotbar slot for a player during a swap scene.
    private record SwapInventoryBackup(List<class_1799> items, int selectedSlot) {}

    private final Map<UUID, List<PendingFriendLine>> pendingFriendLines
        = runtimeStore.mapView(state -> state.encounters.pendingFriendLines, (state, value) -> state.encounters.pendingFriendLines = value);
    private final Map<UUID, VoidFinaleScene> activeVoidFinales
        = runtimeStore.mapView(state -> state.voidState.activeFinale, (state, value) -> state.voidState.activeFinale = value);
    private final Map<UUID, List<DelayedPlaceAction>> pendingHunterBuildLag
        = runtimeStore.mapView(state -> state.encounters.pendingHunterBuildLag, (state, value) -> state.encounters.pendingHunterBuildLag = value);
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
    /**
     * These entries repeat the literals of MEMORY_TEMPLATE_1 to 3 and must be changed together
     * with them.
     */
    private static final String[] VOID_MEMORY_BASE = {"memory1", "memory2", "memory3"};

    private static final String[] FRIEND_KEYS = {"friendalpha", "friendbeta", "friendgamma"};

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
        if (!registerStalkerForPlayer(id, stalker)) return;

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

    // System messages are intentionally suppressed.
    private static void runtimeMessageStatic(class_3222 player, class_2561 message) {}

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

}
