package beldavel;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;

/**
 * All timer delays and chance rolls in this class draw from this one shared Random.
 */
public class Beldavel implements ModInitializer {
	public static final Random RANDOM = new Random();
	/**
	 * Each map below reads and writes one field of runtimeStore's per-player state, through the
	 * getter and setter lambdas passed to mapView.
	 */
	private final Map<UUID, Integer> spawnTimers = runtimeStore.mapView(s -> s.core.spawnTimer,
			(s, v) -> s.core.spawnTimer = v);
	private final Map<UUID, PlayerState> playerStates = runtimeStore.mapView(s -> s.core.playerState,
			(s, v) -> s.core.playerState = v);
	private final Map<UUID, Boolean> wasCreative = runtimeStore.mapView(s -> s.core.wasCreative,
			(s, v) -> s.core.wasCreative = v);
	private final Map<UUID, Integer> afkTicks = runtimeStore.mapView(s -> s.core.afkTicks,
			(s, v) -> s.core.afkTicks = v);
	private final Map<UUID, Integer> disc11Timer = runtimeStore.mapView(s -> s.core.disc11Timer,
			(s, v) -> s.core.disc11Timer = v);
	private final Map<UUID, Boolean> hasSeenBeldavel = runtimeStore.mapView(s -> s.core.hasSeenBeldavel,
			(s, v) -> s.core.hasSeenBeldavel = v);
	private final Map<UUID, Integer> structureTimer = runtimeStore.mapView(s -> s.ambient.structureTimer,
			(s, v) -> s.ambient.structureTimer = v);
	private final Map<UUID, Integer> watchTimer = runtimeStore.mapView(s -> s.ambient.watchTimer,
			(s, v) -> s.ambient.watchTimer = v);
	private final Map<UUID, Integer> homeTimer = runtimeStore.mapView(s -> s.ambient.homeTimer,
			(s, v) -> s.ambient.homeTimer = v);
	private final Map<UUID, Integer> chestTimer = runtimeStore.mapView(s -> s.ambient.chestTimer,
			(s, v) -> s.ambient.chestTimer = v);
	private final Map<UUID, Integer> bedHintTimer = runtimeStore.mapView(s -> s.ambient.bedHintTimer,
			(s, v) -> s.ambient.bedHintTimer = v);
	private final Map<UUID, Integer> villageScanTimer = runtimeStore.mapView(s -> s.village.scanTimer,
			(s, v) -> s.village.scanTimer = v);
	private final Map<UUID, VillageTheftWatch> villageTheftWatch = runtimeStore.mapView(s -> s.village.theftWatch,
			(s, v) -> s.village.theftWatch = v);
	private final Map<UUID, class_2338> villageCrimeCenter = runtimeStore.mapView(s -> s.village.crimeCenter,
			(s, v) -> s.village.crimeCenter = v);
	private final Map<UUID, class_5321<class_1937>> villageCrimeDimension = runtimeStore.mapView(s -> s.village.crimeDimension,
			(s, v) -> s.village.crimeDimension = v);
	private final Map<UUID, Integer> villagePlayerHitCooldown = runtimeStore.mapView(s -> s.village.playerHitCooldown,
			(s, v) -> s.village.playerHitCooldown = v);
	private final Map<UUID, Integer> stalkerHardCleanupTimer = runtimeStore.mapView(s -> s.core.stalkerHardCleanupTimer,
			(s, v) -> s.core.stalkerHardCleanupTimer = v);
	private final Map<UUID, Integer> hauntTimers = runtimeStore.mapView(s -> s.director.hauntTimer,
			(s, v) -> s.director.hauntTimer = v);
	private final Map<UUID, Integer> hauntRecoveryWindowTimers = runtimeStore.mapView(s -> s.director.hauntRecoveryWindow,
			(s, v) -> s.director.hauntRecoveryWindow = v);
	private final Map<UUID, Integer> hauntLastEventType = runtimeStore.mapView(s -> s.director.hauntLastEventType,
			(s, v) -> s.director.hauntLastEventType = v);
	private final Map<UUID, Integer> hauntRepeatStreak = runtimeStore.mapView(s -> s.director.hauntRepeatStreak,
			(s, v) -> s.director.hauntRepeatStreak = v);
	private final Map<UUID, Integer> hauntHiddenPhase = runtimeStore.mapView(s -> s.director.hauntHiddenPhase,
			(s, v) -> s.director.hauntHiddenPhase = v);
	private final Map<UUID, Integer> ambushTimers = runtimeStore.mapView(s -> s.director.ambushTimer,
			(s, v) -> s.director.ambushTimer = v);
	private final Map<UUID, Integer> dreadLevels = runtimeStore.mapView(s -> s.director.dread,
			(s, v) -> s.director.dread = v);
	private final Map<UUID, Integer> stressLevels = runtimeStore.mapView(s -> s.director.stress,
			(s, v) -> s.director.stress = v);
	private final Map<UUID, Long> hardEventNightKeys = runtimeStore.mapView(s -> s.director.hardEventNightKey,
			(s, v) -> s.director.hardEventNightKey = v);
	private final Map<UUID, Integer> hardEventCounts = runtimeStore.mapView(s -> s.director.hardEventCount,
			(s, v) -> s.director.hardEventCount = v);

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
		// used, so the first tick counts as no change and nothing is stored until the count moves.
		int fragments = Math.max(0, entry.memoryFragmentsCollected);
		int lastFragments = voidLastFragmentCount.getOrDefault(playerId, fragments);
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
		if (noProgress >= 18000) {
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
		if (noProgress >= 12000) {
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
		if (noProgress >= 6000) {
			player.method_6092(new class_1293(class_1294.field_38092, 40, 0, false, false));
			if (RANDOM.nextFloat() < 0.38f) {
				player.method_6092(new class_1293(class_1294.field_5909, 35, 0, false, false));
			}
			world.method_8396(null, player.method_24515(), (class_3414) class_3417.field_14564.comp_349(), class_3419.field_15256, 0.32f, 0.55f);
			runtimeMessage(player, class_2561.method_43471("beldavel.void.pressure.soft"));
			voidPressurePulseCooldowns.put(playerId, 440);
		}

		return false;
	}

}
