/*
 * Checks that frostlark, quillmoth and tidewarden each keep their own key across the void friend
 * events: the strike's chat line and damage, the speaker name on echoes, and the texture the
 * renderer picks. The first two tests enter the void and force observations or echoes repeatedly,
 * because the friend that appears is random. The third builds friend entities directly and asks
 * the renderer for every key and memory flag.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_2561;
import net.minecraft.class_5617;
import org.junit.jupiter.api.Test;

/**
 * Each of the three friends goes under one key: its strike, its name in chat and its skin.
 */
class FriendKeysTest {
	private static String en(String key) {
		return class_2561.method_43471(key).getString();
	}

	@Test
	void aStrikeEncounterCanBeChosenAndRuns() throws Exception {
		Launcher host = Launcher.start("Player", null);
		assertEquals(1, host.command("/peltnikvoid"));
		// A forced observation picks one of three friends; a distorted Tidewarden always strikes, 12 ticks in.
		for (int attempt = 0; attempt < 40; attempt++) {
			// Health and log size are taken before each observation, so only this round's messages
			// and damage are judged.
			float health = host.player().method_6032();
			int from = host.messages().size();
			host.command("/peltniktest void_observe");
			// 14 ticks covers the strike at tick 12 with two ticks to spare.
			host.tick(14);
			if (host.messages().subList(from, host.messages().size()).contains("<Tidewarden> " + en("beldavel.friend.tidewarden.strike"))) {
				assertTrue(host.player().method_6032() < health, "the strike did no damage");
				return;
			}
		}
		fail("no STRIKE encounter in 40 forced observations");
	}

	@Test
	void eachEchoingFriendSpeaksUnderItsOwnName() throws Exception {
		// Tidewarden's name is checked with its strike above.
		Launcher host = Launcher.start("Player", null);
		assertEquals(1, host.command("/peltnikvoid"));
		Set<String> seen = new HashSet<>();
		// Stops once both friends have spoken, after at most 40 echo rounds of 105 ticks each.
		for (int attempt = 0; attempt < 40 && seen.size() < 2; attempt++) {
			int from = host.messages().size();
			host.command("/peltniktest void_echo");
			host.tick(105);
			for (String message : host.messages().subList(from, host.messages().size())) {
				for (String friend : List.of("frostlark", "quillmoth")) {
					for (String line : List.of("distorted.1", "distorted.2", "distorted.3", "contradict.1")) {
						if (message.endsWith("> " + en("beldavel.friend." + friend + "." + line))) {
							// The speaker prefix must be the key with its first letter
							// capitalised: "frostlark" gives "<Frostlark> ".
							assertEquals("<" + Character.toUpperCase(friend.charAt(0)) + friend.substring(1) + "> ", message.substring(0, message.indexOf("> ") + 2));
							seen.add(friend);
						}
					}
				}
			}
		}
		assertEquals(Set.of("frostlark", "quillmoth"), seen);
	}

	@Test
	void eachFriendWearsItsOwnSkin() {
		// Made as spawnFriendEncounter makes them: observing friends need a floor 10..18 blocks off,
		// which the void lacks at its arrival.
		Launcher host = Launcher.start("Player", null);
		// Takes the renderer registered for BELDAVEL_FRIEND, so this is the same renderer the game
		// would use.
		BeldavelZombieRenderer renderer = (BeldavelZombieRenderer) EntityRendererRegistry.get(Beldavel.BELDAVEL_FRIEND).create(new class_5617.class_5618());
		for (String key : List.of("frostlark", "quillmoth", "tidewarden")) {
			BeldavelFriendEntity friend = new BeldavelFriendEntity(Beldavel.BELDAVEL_FRIEND, host.player().method_51469());
			friend.setFriendKey(key);
			for (boolean trueMemory : new boolean[] {true, false}) {
				friend.setTrueMemory(trueMemory);
				String path = "textures/entity/friend_" + key + (trueMemory ? "_true" : "_distorted") + ".png";
				// For example, quillmoth with trueMemory false must map to
				// "beldavel:textures/entity/friend_quillmoth_distorted.png", and that file must
				// exist under /assets/beldavel/ on the classpath.
				assertEquals("beldavel:" + path, renderer.method_3931(friend).toString());
				assertNotNull(getClass().getResource("/assets/beldavel/" + path), path);
			}
		}
	}
}
