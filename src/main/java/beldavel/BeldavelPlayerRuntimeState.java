/*
 * Keeps one player's runtime state in ten final holder objects, one per concern, each a plain set
 * of public mutable fields with no behavior. The holders are created along with the state and can
 * never be replaced, but their contents are written and read directly by other code. Every field
 * uses a boxed type, a list or an object reference, so each starts as null; readers must treat
 * null as unset rather than 0 or false.
 */
package beldavel;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

public final class BeldavelPlayerRuntimeState {
	public final Core core = new Core();
	public final Village village = new Village();
	public final Director director = new Director();
	public final Paranoia paranoia = new Paranoia();
	public final VoidState voidState = new VoidState();
	public final Actions actions = new Actions();
	public final Ambient ambient = new Ambient();
	public final Home home = new Home();
	public final Session session = new Session();
	public final Encounters encounters = new Encounters();

	/**
	 * Keeps the player's state object and the current stalker next to the core counters.
	 */
	public static final class Core {
		public PlayerState playerState;
		public BeldavelStalker activeStalker;
		public Boolean wasCreative;
		public Integer spawnTimer;
		public Integer afkTicks;
		public Integer disc11Timer;
		public Boolean hasSeenBeldavel;
		public Integer stalkerHardCleanupTimer;
		public Integer bossSceneCooldown;
		public Boolean stalkerSeenThisEncounter;
		public Long lastDayChecked;
		public Integer daysSurvived;
		public Float dayMultiplier;
	}

	public static final class Village {
		public Integer scanTimer;
		public VillageTheftWatch theftWatch;
		/**
		 * A block position needs its dimension key to be meaningful, so crimeDimension goes with
		 * crimeCenter.
		 */
		public class_2338 crimeCenter;
		public class_5321<class_1937> crimeDimension;
		public Integer mobHitCooldown;
		public Integer playerHitCooldown;
	}

	public static final class Director {
		public Integer quietTicks;
		public Integer burstTicks;
		public Integer buildUp;
		public Integer strikeCooldown;
		public Integer hauntTimer;
		public Integer hauntRecoveryWindow;
		public Integer hauntLastEventType;
		public Integer hauntRepeatStreak;
		public Integer hauntHiddenPhase;
		public Integer ambushTimer;
		public Integer dread;
		public Integer stress;
		public Long hardEventNightKey;
		public Integer hardEventCount;
	}

	public static final class Paranoia {
		public Integer nightTimer;
		public Integer dayTimer;
		public Integer footstepTimer;
		public Integer cloneTimer;
		public Integer glitchTimer;
		/**
		 * Unlike its neighbours, footstepSequence holds a whole sequence object rather than a
		 * counter.
		 */
		public FootstepSequence footstepSequence;
		public Integer turnScore;
		public Float lastYaw;
		public Boolean stalkerSeen;
		public Boolean stalkerBehind;
	}

	public static final class VoidState {
		public Integer gateCooldown;
		public Integer mindTimer;
		public Integer protectCooldown;
		public Integer sceneTimer;
		public Integer falseMemoryTimer;
		public Integer noProgressTicks;
		public Integer lastFragmentCount;
		public Integer pressurePulseCooldown;
		public class_2338 lastVoidPos;
		public ActiveMemorySite activeMemorySite;
		public VoidFinaleScene activeFinale;
	}

	public static final class Actions {
		public Integer eventCooldown;
		public Integer chatCooldown;
		public Integer sleepCooldown;
		public Integer mineCooldown;
		public Integer mineStreak;
		public Integer mineTarget;
		public Integer lastSleepStat;
	}

	/**
	 * Each ambient event has its own timer or cooldown here, and no field in this class links one
	 * event to another.
	 */
	public static final class Ambient {
		public Boolean netherJoinStoryHold;
		public Integer netherJoinGraceTimer;
		public Integer structureTimer;
		public Integer watchTimer;
		public Integer homeTimer;
		public Integer chestTimer;
		public Integer bedHintTimer;
		public Integer lightningTimer;
		public Integer pcErrorTimer;
		public Integer ghostMinerTimer;
		public Integer worldCorruptionTimer;
		public Integer fakeHunterTimer;
		public Integer fakeHunterCooldown;
		public Integer uiGlitchTimer;
		public Integer mobAnomalyTimer;
		public Integer mineSilhouetteCooldown;
		public Integer unstableWatcherTimer;
		public Integer legacyCaveTimer;
		public Integer legacyVoidFogTimer;
		public Integer humanBreakthroughTimer;
		public Integer pcIdentityTimer;
		public Integer silenceEventTimer;
		public Integer silenceActiveTicks;
		public Integer compassDistortionTicks;
		public Integer compassDistortionCooldown;
		public Integer caveDiggerTimer;
		public Integer hostileVanishTimer;
		public Integer swapEventTimer;
		public Integer forcedDropCooldown;
		public Integer earlyMinePressureTimer;
		public Integer earlyNetherPressureTimer;
		public Integer earlyNetherStayTicks;
		public Integer zombieMirageCooldown;
		public Integer netherWatcherTimer;
		public Integer netherFalseChaseTimer;
		public Integer netherTunnelEchoTimer;
	}

	public static final class Home {
		public class_2338 liveAnchor;
		public Integer liveAnchorRefresh;
		public Integer tamperTimer;
		public Integer trailTimer;
		public Integer nightWatcherTimer;
		public Integer bossNextTriggerDay;
		public Integer voidGateSpawnTimer;
		public Integer noHomeTrapCheckTimer;
		public HomeBossScene activeBossScene;
	}

	public static final class Session {
		public Integer multiplayerControlTimer;
		/**
		 * Keeps the target as a UUID instead of a player reference, so it names the player without
		 * holding on to the object.
		 */
		public UUID multiplayerControlTarget;
		public Integer multiplayerControlCooldown;
		public Integer multiplayerControlJumpCooldown;
		public Integer multiplayerControlJumpBoostTicks;
		public Integer beldavelNameDebugCharges;
	}

	public static final class Encounters {
		/**
		 * Holds at most one clone for this player. BeldavelPlayerClone.tick returns false once the
		 * clone has finished, and the same instance can be spawned again because spawn resets its
		 * fields.
		 */
		public BeldavelPlayerClone activeClone;
		/**
		 * Each scene field holds at most one object of its kind, and null means none.
		 */
		public BeldavelBossWorld activeBossFight;
		public FriendEncounter friendEncounter;
		/**
		 * No list is created here, so code that adds lines or actions must first assign one.
		 */
		public List<PendingFriendLine> pendingFriendLines;
		public List<DelayedPlaceAction> pendingHunterBuildLag;
		public CaveDiggerScene caveDiggerScene;
		public MobVanishScene mobVanishScene;
		public SwapScene swapScene;
		public BedrockTrapScene bedrockTrapScene;
		/**
		 * Each entity is tracked by UUID together with its own tick counter; the id and the
		 * counter are separate fields.
		 */
		public UUID zombieMirageEntity;
		public Integer zombieMirageTicks;
		public UUID netherWatcherEntity;
		public Integer netherWatcherTicks;
		public UUID netherFalseChaseEntity;
		public Integer netherFalseChaseTicks;
	}
}
