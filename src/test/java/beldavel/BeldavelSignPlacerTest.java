/*
 * Puts a player at (0.5, 64, 0.5) and asks BeldavelSignPlacer.placeEventSign for a sign with four
 * test keys. The test then scans x and z from -7 to 7 at y 64 for a sign block entity and checks
 * that its four lines show their keys.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2625;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class BeldavelSignPlacerTest {
	@Test
	void eventSignCarriesItsFourLines() {
		MinecraftServer server = new MinecraftServer();
		class_3218 world = server.addLevel(class_1937.field_25179, class_1937.Terrain.OVERWORLD);
		class_3222 player = new class_3222(server, world, new GameProfile(UUID.randomUUID(), "Player"));
		player.method_5814(0.5, 64, 0.5);

		assertTrue(BeldavelSignPlacer.placeEventSign(player, world, "test.sign.1", "test.sign.2", "test.sign.3", "test.sign.4"));

		class_2625 sign = null;
		// The scan covers only a 15 by 15 square at y 64, so the sign is found only if it is
		// placed at that height within 7 blocks; if several are found, the last in scan order is
		// kept.
		for (int x = -7; x <= 7; x++) {
			for (int z = -7; z <= 7; z++) {
				if (world.method_8321(new class_2338(x, 64, z)) instanceof class_2625 found) {
					sign = found;
				}
			}
		}
		assertNotNull(sign);
		for (int i = 0; i < 4; i++) {
			// Keys with no lang line show as the key itself.
			assertEquals("test.sign." + (i + 1), sign.method_49853().line(i).getString());
		}
	}
}
