/*
 * Each test starts its own game, notes the size of the chat log, then drives commands and ticks
 * and searches only the lines added after that mark. Random outcomes are met by retrying or by
 * ticking until the expected line appears, each loop with an upper bound on attempts or ticks so a
 * stalled story fails rather than hangs.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/**
 * Queued friend lines survive the void, the PC identity line names the host, and the finale's fake
 * exit stands, and the ending's Beldavel speaks under his own name. (Status lines reaching the
 * player: CommandsTest.peltnikpcEnableIsThenReportedByStatus.)
 */
class VoidStoryMendsTest {
	private static String en(String key) {
		return class_2561.method_43471(key).getString();
	}

	/**
	 * Slices the log from a saved size, so lines said before the mark never satisfy a check.
	 */
	private static List<String> since(Launcher host, int from) {
		return host.messages().subList(from, host.messages().size());
	}

	@Test
	void aVoidEchosQueuedFriendLineIsSaidInTheVoidAfterItsDelay() throws Exception {
		Launcher host = Launcher.start("Player", null);
		assertEquals(1, host.command("/peltnikvoid"));
		// A contradicting echo (34%) says line 1 at once and queues line 2 160..240 ticks later.
		for (int attempt = 0; attempt < 40; attempt++) {
			int from = host.messages().size();
			host.command("/peltniktest void_echo");
			for (String friend : List.of("frostlark", "quillmoth")) {
				// The chat prefix capitalises the friend's name: "frostlark" gives "<Frostlark> ".
				String prefix = "<" + Character.toUpperCase(friend.charAt(0)) + friend.substring(1) + "> ";
				if (since(host, from).contains(prefix + en("beldavel.friend." + friend + ".contradict.1"))) {
					String followUp = prefix + en("beldavel.friend." + friend + ".contradict.2");
					// 159 ticks is one short of the 160-tick minimum, so the follow-up must still
					// be missing; 82 more reach tick 241, past the 240 maximum.
					host.tick(159);
					assertFalse(since(host, from).contains(followUp), "said before its delay");
					host.tick(82);
					assertTrue(since(host, from).contains(followUp), "never said");
					return;
				}
			}
		}
		fail("no contradicting echo in 40 forced echoes");
	}

	@Test
	void aConsentingPlayersPcIdentityLineHoldsTheHostName() throws Exception {
		Launcher host = Launcher.start("Player", null);
		host.command("/peltnikpc enable");
		int from = host.messages().size();
		assertEquals(1, host.command("/peltnikpc test"));
		// Builds the expected name: COMPUTERNAME, else HOSTNAME, keeping only letters, digits,
		// underscore, hyphen and space, trimmed and cut to 20 characters, or unknown-host when
		// nothing is left; "my.pc!" becomes "mypc".
		String raw = System.getenv("COMPUTERNAME") != null ? System.getenv("COMPUTERNAME") : System.getenv("HOSTNAME");
		String name = raw == null ? "" : raw.replaceAll("[^A-Za-z0-9_\\- ]", "").trim();
		String expected = name.isEmpty() ? "unknown-host" : name.substring(0, Math.min(20, name.length()));
		// Any Beldavel line containing the name passes; the rest of the line is not checked.
		assertTrue(since(host, from).stream().anyMatch(m -> m.startsWith("<Beldavel> ") && m.contains(expected)),
				"no line naming " + expected + " in " + since(host, from));
	}

	@Test
	void theFinalesFakeExitStandsOnceFakeRealityBegins() throws Exception {
		Launcher host = Launcher.start("Player", null);
		assertEquals(1, host.command("/peltnikvoid"));
		assertEquals(1, host.command("/peltniktest void_finale"));
		int from = host.messages().size();
		// Silence lasts at most 200 stage ticks and the glitch 160.
		for (int t = 0; t < 400 && !since(host, from).contains(en("beldavel.finale.fake_reality.start")); t++) {
			host.tick(1);
		}
		assertTrue(since(host, from).contains(en("beldavel.finale.fake_reality.start")), "the finale never reached FAKE_REALITY");

		class_3222 player = host.player();
		class_3218 world = player.method_51469();
		class_2338 exit = null;
		// Walks the 21×21×21 cube around the player: i % 21, i / 21 % 21 and i / 441 give x, y and
		// z offsets from -10 to 10, so i = 0 is (-10, -10, -10) and i = 9260 is (10, 10, 10); the
		// last gate found wins.
		for (int i = 0; i < 21 * 21 * 21; i++) {
			class_2338 pos = player.method_24515().method_10069(i % 21 - 10, i / 21 % 21 - 10, i / 441 - 10);
			exit = world.method_8320(pos).method_27852(Beldavel.VOID_GATE_BLOCK) ? pos : exit;
		}
		assertNotNull(exit, "no fake exit near the player");

		// Stepping into it loops the player back.
		player.method_14251(world, exit.method_10263() + 0.5, exit.method_10264(), exit.method_10260() + 0.5, 0.0F, 0.0F);
		from = host.messages().size();
		// Two ticks give the loop line time to be said after the move.
		host.tick(2);
		assertTrue(since(host, from).contains(en("beldavel.finale.fake_exit.loop")));
	}

	@Test
	void theEndingsFourthLineIsSaidUnderBeldavelsName() throws Exception {
		Launcher host = Launcher.start("Player", null);
		assertEquals(1, host.command("/peltnikvoid"));
		assertEquals(1, host.command("/peltniktest void_finale"));
		class_3222 player = host.player();
		class_3218 world = player.method_51469();
		// The line must match with its prefix, so the same words under another speaker do not
		// count.
		String line = "<Beldavel> " + en("beldavel.ending.beldavel_norm");
		int from = host.messages().size();
		// The player walks up to every figure under the key beldavel_norm: fakes vanish, the true one counts.
		for (int t = 0; t < 4000 && !since(host, from).contains(line); t++) {
			world.entities().stream()
					.filter(e -> e instanceof BeldavelFriendEntity friend && "beldavel_norm".equals(friend.getFriendKey()) && e.method_5805())
					.findFirst()
					.ifPresent(e -> player.method_14251(world, e.method_23317(), e.method_23318(), e.method_23321(), 0.0F, 0.0F));
			host.tick(1);
		}
		assertTrue(since(host, from).contains(line), "no ending line under Beldavel's name in " + since(host, from));
	}
}
