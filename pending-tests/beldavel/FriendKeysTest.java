package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Each of the three friends goes under one key: its strike, its name in chat and its skin.
 */
class FriendKeysTest {
	private static final Map<String, String> NAMES = Map.of(
			"frostlark", "Frostlark", "quillmoth", "Quillmoth", "tidewarden", "Tidewarden");

	private static List<String> since(TestHost host, int from) {
		return List.copyOf(host.messages().subList(from, host.messages().size()));
	}

	@Test
	void aStrikeEncounterCanBeChosenAndRuns() {
		TestHost host = TestHost.start();
		assertEquals(1, host.command("peltnikvoid"));
		String strike = "<Tidewarden> " + Lang.text("beldavel.friend.tidewarden.strike");
		// A forced distorted observation of the striker always strikes, 12 ticks in.
		for (int attempt = 0; attempt < 40; attempt++) {
			float health = host.player().method_6032();
			int from = host.messages().size();
			host.command("peltniktest void_observe");
			host.tick(14);
			if (since(host, from).contains(strike)) {
				assertTrue(host.player().method_6032() < health, "the strike did no damage");
				return;
			}
		}
		fail("no STRIKE encounter in 40 forced observations");
	}

	@Test
	void eachFriendKeyShowsItsOwnDisplayName() {
		// Which friend each English line belongs to, from its key.
		Map<String, String> owner = new HashMap<>();
		Set<String> shared = new HashSet<>();
		Lang.LINES.forEach((key, line) -> NAMES.keySet().stream()
				.filter(friend -> key.startsWith("beldavel.friend." + friend + ".")
						|| key.startsWith("beldavel.finale.fake." + friend + ".")
						|| key.equals("beldavel.ending." + friend))
				.forEach(friend -> {
					if (owner.containsKey(line) && !owner.get(line).equals(friend)) {
						shared.add(line);
					}
					owner.put(line, friend);
				}));
		shared.forEach(owner::remove);

		TestHost host = TestHost.start();
		assertEquals(1, host.command("peltnikvoid"));
		Set<String> seen = new HashSet<>();
		int from = host.messages().size();
		for (int attempt = 0; attempt < 40 && seen.size() < NAMES.size(); attempt++) {
			host.command("peltniktest void_echo");
			host.command("peltniktest void_observe");
			host.tick(14);
			for (String message : since(host, from)) {
				int close = message.indexOf("> ");
				String friend = message.startsWith("<") && close > 0 ? owner.get(message.substring(close + 2)) : null;
				if (friend != null) {
					assertEquals("<" + NAMES.get(friend) + ">", message.substring(0, close + 1), message);
					seen.add(friend);
				}
			}
			from = host.messages().size();
		}
		assertEquals(NAMES.keySet(), seen);
	}

	@Test
	void eachFriendsSkinIsThatFriendsTexture() {
		TestHost host = TestHost.start();
		BeldavelZombieRenderer renderer = (BeldavelZombieRenderer) host.renderer(Beldavel.BELDAVEL_FRIEND);
		for (String key : NAMES.keySet()) {
			for (boolean trueMemory : new boolean[] {true, false}) {
				BeldavelFriendEntity friend = new BeldavelFriendEntity(Beldavel.BELDAVEL_FRIEND, host.player().method_51469());
				friend.setFriendKey(key);
				friend.setTrueMemory(trueMemory);
				String path = "textures/entity/friend_" + key + (trueMemory ? "_true" : "_distorted") + ".png";
				assertEquals("beldavel:" + path, renderer.method_3931(friend).toString());
				assertNotNull(getClass().getResource("/assets/beldavel/" + path), path);
			}
		}
	}
}
