package beldavel;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Paces events per player. Build-up grows while nothing is happening; when it reaches buildMax a
 * burst starts, during which event timers run short, and a quiet period follows it, during which
 * timers run long and nothing may strike. A strike spends build-up and starts a cooldown. The
 * maps are Beldavel's, so its own code (the audio pulses) can drain build-up directly.
 */
public class BeldavelDirector {
	private final Map<UUID, Integer> quiet;
	private final Map<UUID, Integer> burst;
	private final Map<UUID, Integer> buildUp;
	private final Map<UUID, Integer> strikeCooldown;
	private final int buildMax;
	private final Random random;

	public BeldavelDirector(Map<UUID, Integer> quiet, Map<UUID, Integer> burst, Map<UUID, Integer> buildUp,
			Map<UUID, Integer> strikeCooldown, int buildMax, Random random) {
		this.quiet = quiet;
		this.burst = burst;
		this.buildUp = buildUp;
		this.strikeCooldown = strikeCooldown;
		this.buildMax = buildMax;
		this.random = random;
	}

	/**
	 * Runs once per player tick. Build-up grows by one with a chance of 0.05 + 0.03 per stage +
	 * 0.001 per stress point, and not at all during a burst, a quiet period or an active threat.
	 */
	public void tick(UUID playerId, int stage, int stress, boolean activeThreat) {
		countDown(strikeCooldown, playerId);
		countDown(quiet, playerId);
		if (burst.containsKey(playerId)) {
			if (countDown(burst, playerId) == 0) {
				quiet.put(playerId, 1200 + random.nextInt(1200));
			}
			return;
		}
		if (isQuiet(playerId) || activeThreat || random.nextFloat() >= 0.05F + stage * 0.03F + stress * 0.001F) {
			return;
		}
		int build = buildUp.getOrDefault(playerId, 0) + 1;
		if (build >= buildMax) {
			buildUp.remove(playerId);
			burst.put(playerId, 600 + random.nextInt(600));
		} else {
			buildUp.put(playerId, build);
		}
	}

	public boolean isQuiet(UUID playerId) {
		return quiet.getOrDefault(playerId, 0) > 0;
	}

	public boolean canStrike(UUID playerId) {
		return !isQuiet(playerId) && strikeCooldown.getOrDefault(playerId, 0) <= 0;
	}

	/**
	 * A heavy strike spends all build-up and waits 900 - 120 * stage ticks before the next; a
	 * light one spends half and waits 300 - 40 * stage.
	 */
	public void markStrike(UUID playerId, int stage, boolean heavy) {
		strikeCooldown.put(playerId, heavy ? 900 - 120 * stage : 300 - 40 * stage);
		int build = heavy ? 0 : buildUp.getOrDefault(playerId, 0) / 2;
		if (build > 0) {
			buildUp.put(playerId, build);
		} else {
			buildUp.remove(playerId);
		}
	}

	/**
	 * A quiet period lengthens the timer by half. A burst divides it by 2 + stage / 2. Otherwise
	 * build-up shortens it by up to a third.
	 */
	public int applyTimerBias(UUID playerId, int base, int stage) {
		if (isQuiet(playerId)) {
			return base + base / 2;
		}
		if (burst.containsKey(playerId)) {
			return base / (2 + Math.max(0, stage) / 2);
		}
		return base - base * Math.min(buildMax, buildUp.getOrDefault(playerId, 0)) / (buildMax * 3);
	}

	/**
	 * Takes one from the player's entry and drops it at zero. Returns what is left, or -1 when
	 * there was no entry.
	 */
	private static int countDown(Map<UUID, Integer> timers, UUID playerId) {
		Integer value = timers.get(playerId);
		if (value == null) {
			return -1;
		}
		if (value <= 1) {
			timers.remove(playerId);
			return 0;
		}
		timers.put(playerId, value - 1);
		return value - 1;
	}
}
