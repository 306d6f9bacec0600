/*
 * Drives a fresh game tick by tick and counts chat lines that equal the text of a translation key,
 * checking the tick on which each timed message first appears and that it does not repeat within
 * the window checked. Other cases change game mode after the first day, send the player to the
 * void by command, or write the fragment count straight into the progress data between runs of
 * ticks.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;

/** What the per-tick director does on its own timers, through the server's tick. */
class TickTest {
	/**
	 * JUnit makes a new instance for each test method by default, so each test starts its own
	 * game.
	 */
	private final Launcher game = Launcher.start("Player", null);

	@Test
	void consentPromptComesOnceAfterTwoSeconds() {
		// 39 ticks give no prompt and the 40th brings it, two seconds at 20 ticks a second; 200
		// more ticks must not bring a second one.
		game.tick(39);
		assertEquals(0, count(text("beldavel.pc.chat.prompt")));
		game.tick(1);
		assertEquals(1, count(text("beldavel.pc.chat.prompt")));
		// The choice line is matched whole: the bracketed yes text, three spaces, then the
		// bracketed no text.
		assertEquals(1, count("[" + text("beldavel.pc.screen.yes") + "]   [" + text("beldavel.pc.screen.no") + "]"));
		assertEquals(1, count(text("beldavel.pc.chat.hint")));
		game.tick(200);
		assertEquals(1, count(text("beldavel.pc.chat.prompt")));
	}

	@Test
	void sleepHintComesAThousandTicksIntoTheSecondDayWithoutABed() {
		// The hint must be absent after 24,998 ticks and present after 24,999; the 2,000 ticks
		// that follow must bring no second one.
		game.tick(24_000 + 998);
		assertEquals(0, count(text("beldavel.system.sleep_hint")));
		game.tick(1);
		assertEquals(1, count(text("beldavel.system.sleep_hint")));
		game.tick(2_000);
		assertEquals(1, count(text("beldavel.system.sleep_hint")), "the next hint waits 2200 ticks or more");
	}

	@Test
	void switchingToCreativeAfterTheFirstNightBringsAScreamer() {
		game.tick(24_000);
		game.player().setSpawnPoint(class_1937.field_25179, game.player().method_24515());
		game.player().method_7336(class_1934.field_9220);
		game.tick(1);
		assertTrue(game.messages().contains(text("beldavel.system.creative_warning")));
		// Only living stalkers are counted, so exactly one must exist one tick after the switch.
		assertEquals(1, game.player().method_51469().entities().stream().filter(e -> e instanceof BeldavelStalkerEntity && e.method_5805()).count());
	}

	@Test
	void aSpectatorInTheVoidStaysASpectator() throws Exception {
		game.command("/peltnikvoid");
		game.player().method_7336(class_1934.field_9219);
		game.tick(1);
		// The mode is read back after a tick, so any change the void tick makes to it would show
		// here.
		assertEquals(class_1934.field_9219, game.player().field_13974.method_14257());
	}

	@Test
	void aFragmentFoundInTheVoidPutsOffTheNoProgressPressure() throws Exception {
		game.command("/peltnikvoid");
		game.tick(5_990);
		// The fragment count is written directly between the 5,990 ticks and the 20 that follow,
		// so those 20 ticks see one fragment collected.
		BeldavelProgressData.get(game.player().method_51469()).getOrCreate(game.player().method_5667()).memoryFragmentsCollected = 1;
		game.tick(20);
		assertEquals(0, count(text("beldavel.void.pressure.soft")));
	}

	/**
	 * Counts whole-message matches only, so a line that merely contains the text does not count.
	 */
	private long count(String line) {
		return game.messages().stream().filter(line::equals).count();
	}

	/**
	 * Chat lines are compared as displayed strings, so each key is turned into its text before
	 * counting.
	 */
	private static String text(String key) {
		return class_2561.method_43471(key).getString();
	}
}
