/*
 * Exercises BeldavelDirector over quiet, burst and build-up maps that the test holds itself, so it
 * can seed build-up and watch burst and quiet entries appear. The fixed Random seed of 7 keeps
 * each run repeatable.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class BeldavelDirectorTest {
	private final Map<UUID, Integer> quiet = new HashMap<>();
	private final Map<UUID, Integer> burst = new HashMap<>();
	private final Map<UUID, Integer> buildUp = new HashMap<>();
	private final BeldavelDirector director = new BeldavelDirector(quiet, burst, buildUp, new HashMap<>(), 260, new Random(7));
	private final UUID player = UUID.randomUUID();

	@Test
	void strikeWaitsForItsCooldown() {
		assertTrue(director.canStrike(player));
		director.markStrike(player, 2, true);
		assertFalse(director.canStrike(player));
		// 900 - 120 * 2 evaluates to 660 ticks; the assertion after the loop requires the cooldown
		// set by markStrike with 2 to have run out within that many ticks.
		for (int i = 0; i < 900 - 120 * 2; i++) {
			director.tick(player, 2, 50, true);
		}
		assertTrue(director.canStrike(player));
	}

	@Test
	void fullBuildUpBurstsThenGoesQuiet() {
		buildUp.put(player, 259);
		// The 10,000 cap ends the loop if no burst ever starts, so the following assertion fails
		// instead of the test hanging.
		for (int i = 0; i < 10_000 && !burst.containsKey(player); i++) {
			director.tick(player, 4, 100, false);
		}
		assertTrue(burst.containsKey(player));
		// While bursting, the bias must shorten a 600 timer; once quiet, it must lengthen it and
		// strikes must be blocked.
		assertTrue(director.applyTimerBias(player, 600, 4) < 600);

		for (int i = 0; i < 10_000 && !director.isQuiet(player); i++) {
			director.tick(player, 4, 100, false);
		}
		assertTrue(director.isQuiet(player));
		assertFalse(director.canStrike(player));
		assertTrue(director.applyTimerBias(player, 600, 4) > 600);
	}
}
