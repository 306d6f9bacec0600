/*
 * Checks BeldavelPlayerLanguage's per-player override. resolve gives "en_us" for a null player and
 * for a player with nothing set, and "ru_ru" after set. isRussian follows the set value, and clear
 * returns the player to the "en_us" default.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class BeldavelPlayerLanguageTest {
	@Test
	void reportedLanguageHoldsUntilCleared() {
		MinecraftServer server = new MinecraftServer();
		class_3218 world = server.addLevel(class_1937.field_25179, class_1937.Terrain.OVERWORLD);
		class_3222 player = new class_3222(server, world, new GameProfile(UUID.randomUUID(), "Player"));

		// A null player is accepted and gets the default instead of throwing.
		assertEquals("en_us", BeldavelPlayerLanguage.resolve(null));
		assertEquals("en_us", BeldavelPlayerLanguage.resolve(player));
		BeldavelPlayerLanguage.set(player, "ru_ru");
		assertEquals("ru_ru", BeldavelPlayerLanguage.resolve(player));
		assertTrue(BeldavelPlayerLanguage.isRussian(player));
		BeldavelPlayerLanguage.clear(player);
		assertEquals("en_us", BeldavelPlayerLanguage.resolve(player));
		assertFalse(BeldavelPlayerLanguage.isRussian(player));
	}
}
