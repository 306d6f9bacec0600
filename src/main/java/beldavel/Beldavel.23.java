package beldavel;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9334;

public class Beldavel implements ModInitializer {
	public static final Random RANDOM = new Random();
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
	private final Map<UUID, Integer> dreadLevels = runtimeStore.mapView(s -> s.director.dread,
		(s, v) -> s.director.dread = v);
	private final Map<UUID, Integer> stressLevels = runtimeStore.mapView(s -> s.director.stress,
		(s, v) -> s.director.stress = v);
	private final Map<UUID, Long> hardEventNightKeys = runtimeStore.mapView(s -> s.director.hardEventNightKey,
		(s, v) -> s.director.hardEventNightKey = v);
	private final Map<UUID, Integer> hardEventCounts = runtimeStore.mapView(s -> s.director.hardEventCount,
		(s, v) -> s.director.hardEventCount = v);
		private final Map<UUID, Integer> paranoiaTurnScores = runtimeStore.mapView(s -> s.paranoia.turnScore,
		(s, v) -> s.paranoia.turnScore = v);
    	private final Map<UUID, Integer> falseMemoryTimers = runtimeStore.mapView(s -> s.voidState.falseMemoryTimer,
		(s, v) -> s.voidState.falseMemoryTimer = v);
    	private final Map<UUID, ActiveMemorySite> activeMemorySites = runtimeStore.mapView(s -> s.voidState.activeMemorySite,
		(s, v) -> s.voidState.activeMemorySite = v);
	private final Map<String, Integer> phantomChestMarkers = new HashMap<>();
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
		if ("memory4fake".equals(templateId)) {
			falseMemoryTimers.put(playerId, 20 * 60);
			triggerFalseMemoryShock(player, world);
			runtimeMessage(player, class_2561.method_43471("beldavel.memory.false_triggered"));
			progress.method_80();
			return true;
		}

		boolean justUnlocked = updateVoidMemoryProgressFromSeen(entry);
		progress.method_80();
		runtimeMessage(player,
				class_2561.method_43469("beldavel.memory.fragment.found", entry.memoryFragmentsCollected, 4));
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
		int next = Math.max(0, Math.min(100, entry.paranoiaLevel + delta));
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
		if (isNearRobbedVillage(entry, world, player.method_24515(), 72.0D)) {
			stress += 2;
		}
		if (entry.badReputation >= 25) {
			// At reputation 70 this adds 3.
			stress += 1 + entry.badReputation / 35;
		}
		stress = Math.max(0, Math.min(100, stress));
		stressLevels.put(playerId, stress);
		return stress;
	}

	private void addStress(UUID playerId, int amount) {
		// An absent value counts as 0 here, not the stage-based default used by updateStress.
		int current = stressLevels.getOrDefault(playerId, 0);
		stressLevels.put(playerId, Math.max(0, Math.min(100, current + amount)));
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
		if (getTrackedDays(world, playerId) < 16) {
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
		return hardEventCounts.getOrDefault(playerId, 0) < 2;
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
        	int min = 360 + Math.max(0, 3 - stage) * 20;
        	int max = 680 + Math.max(0, 3 - stage) * 30;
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
        	target = Math.max(0, Math.min(4, target));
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
        	current = Math.max(0, Math.min(4, current));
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
			dread = Math.min(100, dread + 1 + stage);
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
}
