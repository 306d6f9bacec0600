/*
 * Sends chat lines through a started game, ticks it, and checks two things: Beldavel's chat
 * answers, and the paranoia level kept in the player's progress data. The field initialiser gives
 * each test a fresh game, so cooldowns and levels never carry over between tests. Random outcomes
 * are handled by retrying up to a cap and asserting after the loop.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;

/** Beldavel's replies to chat, and chat as an action trigger. */
class ChatTest {
	private final Launcher game = Launcher.start("Player", null);

	@Test
	void keywordGetsItsReplyOnTheNextTick() {
		String reply = "<Beldavel> " + text("beldavel.chat.reply.hello.1");
		game.chat("Hello there");
		// The reply must be absent before the tick, which shows that the answer arrives with the
		// tick and not during the chat call.
		assertFalse(game.messages().contains(reply));
		game.tick(1);
		assertEquals(reply, last());
	}

	@Test
	void otherLinesSometimesGetARandomReply() {
		List<String> replies = Arrays.stream(BeldavelChatResponses.RESPONSES).map(key -> "<Beldavel> " + text(key)).toList();
		// Stops as soon as the last line is one of the possible replies. After 80 tries without
		// one, the assertion below fails and prints the last line.
		for (int i = 0; i < 80 && !replies.contains(last()); i++) {
			game.chat("nice weather");
			game.tick(1);
		}
		assertTrue(replies.contains(last()), last());
	}

	@Test
	void sayingTheNameTriggersAnActionEventThenACooldown() {
		// Mentions the name until the level leaves 0, with at most 40 tries.
		for (int i = 0; i < 40 && progress().paranoiaLevel == 0; i++) {
			game.chat("Beldavel?");
			game.tick(1);
		}
		assertEquals(3, progress().paranoiaLevel, "a direct mention is an intense chat trigger");
		// A further 40 mentions, one per tick, must all fall inside the cooldown, so the level
		// stays at 3.
		for (int i = 0; i < 40; i++) {
			game.chat("Beldavel?");
			game.tick(1);
		}
		assertEquals(3, progress().paranoiaLevel, "no second trigger within the cooldown");
	}

	private String last() {
		List<String> lines = game.messages();
		// An empty log gives "" so that callers can compare before any message exists.
		return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
	}

	private BeldavelProgressData.Entry progress() {
		return BeldavelProgressData.get(game.player().method_51469()).getOrCreate(game.player().method_5667());
	}

	private static String text(String key) {
		return class_2561.method_43471(key).getString();
	}
}
