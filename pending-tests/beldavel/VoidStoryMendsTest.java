package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/**
 * Status lines reach the player, queued friend lines survive the void, the PC identity line names the
 * host, and the finale's fake exit stands.
 */
class VoidStoryMendsTest {

	private static List<String> since(TestHost host, int from) {
		return List.copyOf(host.messages().subList(from, host.messages().size()));
	}

	@Test
	void peltnikpcStatusTellsThePlayerTheState() {
		TestHost host = TestHost.start();
		int from = host.messages().size();
		assertEquals(1, host.command("peltnikpc status"));
		assertTrue(since(host, from).contains(Lang.text("beldavel.pc.system.status.asking")));

		host.command("peltnikpc enable");
		from = host.messages().size();
		assertEquals(1, host.command("peltnikpc"));
		assertTrue(since(host, from).contains(Lang.text("beldavel.pc.system.status.enabled")));
	}

	@Test
	void aVoidEchosQueuedFriendLineIsSaidInTheVoidAfterItsDelay() {
		TestHost host = TestHost.start();
		assertEquals(1, host.command("peltnikvoid"));
		// A contradicting echo says line 1 at once and queues line 2 of the same friend 160..240
		// ticks later. The echo is random, so it is forced until one contradicts.
		for (int attempt = 0; attempt < 40; attempt++) {
			int from = host.messages().size();
			host.command("peltniktest void_echo");
			List<String> said = since(host, from);
			for (String friend : List.of("frostlark", "quillmoth")) {
				String prefix = "<" + Character.toUpperCase(friend.charAt(0)) + friend.substring(1) + "> ";
				if (!said.contains(prefix + Lang.text("beldavel.friend." + friend + ".contradict.1"))) {
					continue;
				}
				String followUp = prefix + Lang.text("beldavel.friend." + friend + ".contradict.2");
				host.tick(159);
				boolean early = since(host, from).contains(followUp);
				host.tick(82);
				if (!early && since(host, from).contains(followUp)) {
					return;
				}
			}
		}
		fail("no queued follow-up line was said in the void");
	}

	@Test
	void aConsentingPlayersPcIdentityLineHoldsTheHostName() {
		TestHost host = TestHost.start();
		host.command("peltnikpc enable");
		int from = host.messages().size();
		assertEquals(1, host.command("peltnikpc test"));
		String name = expectedHostName();
		assertTrue(since(host, from).stream().anyMatch(m -> m.startsWith("<Beldavel> ") && m.contains(name)),
				"no line naming " + name + " in " + since(host, from));
	}

	/** The host name as the mod reads and cleans it. */
	private static String expectedHostName() {
		String raw = System.getenv("COMPUTERNAME");
		if (raw == null || raw.isBlank()) {
			raw = System.getenv("HOSTNAME");
		}
		String cleaned = raw == null ? "" : raw.trim().replaceAll("[^A-Za-z0-9_\\- ]", "").trim();
		if (cleaned.isEmpty()) {
			cleaned = "unknown-host";
		}
		return cleaned.length() > 20 ? cleaned.substring(0, 20) : cleaned;
	}

	@Test
	void theFinalesFakeExitStandsOnceFakeRealityBegins() {
		TestHost host = TestHost.start();
		assertEquals(1, host.command("peltnikvoid"));
		assertEquals(1, host.command("peltniktest void_finale"));
		class_3222 player = host.player();
		// The finale puts the player one block above its anchor.
		class_2338 anchor = player.method_24515().method_10074();

		int from = host.messages().size();
		String start = Lang.text("beldavel.finale.fake_reality.start");
		// Silence lasts at most 200 stage ticks and the glitch 160.
		for (int t = 0; t < 400 && !since(host, from).contains(start); t++) {
			host.tick(1);
		}
		assertTrue(since(host, from).contains(start), "the finale never reached FAKE_REALITY");

		// The fake exit is a void gate at anchor offset (4, -2), on the first safe surface there.
		class_3218 world = player.method_51469();
		class_2338 exit = null;
		for (int dy = -8; dy <= 8 && exit == null; dy++) {
			class_2338 pos = anchor.method_10069(4, dy, -2);
			if (world.method_8320(pos).method_27852(Beldavel.VOID_GATE_BLOCK)) {
				exit = pos;
			}
		}
		assertNotNull(exit, "no fake exit near " + anchor);

		// Stepping into it loops the player back.
		player.method_14251(world, exit.method_10263() + 0.5, exit.method_10264(), exit.method_10260() + 0.5, 0.0F, 0.0F);
		from = host.messages().size();
		host.tick(2);
		assertTrue(since(host, from).contains(Lang.text("beldavel.finale.fake_exit.loop")));
	}
}
