/*
 * Covers the join announcement, respawning inside and outside the void, the language a client
 * reports, and cleanup when the game stops. A language report goes in through
 * ClientPlayNetworking.send and comes out through BeldavelPlayerLanguage.resolve, with a tick in
 * between for the server to handle it.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2183;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Joining, respawning, the client's language report and leaving. */
class ConnectionTest {
	private final Launcher game = Launcher.start("Player", null);

	@Test
	void joinIsAnnouncedOnTheNextTick() {
		// The log is empty right after start, and the join line appears only with the first tick.
		assertTrue(game.messages().isEmpty());
		game.tick(1);
		assertEquals(List.of("Player joined the game"), game.messages());
	}

	@Test
	void deathInTheVoidRespawnsThePlayerInTheVoid() throws CommandSyntaxException {
		game.command("/peltnikvoid");
		game.tick(1);
		// The block position in the void before respawn. The new position must equal it with
		// method_10084 applied twice.
		class_2338 last = game.player().method_24515();
		class_3222 respawned = game.respawn();
		assertEquals(Beldavel.BELDAVEL_VOID_LEVEL, respawned.method_51469().method_27983());
		assertEquals(last.method_10084().method_10084(), respawned.method_24515());
		// The void respawn message must be the only line: no join line appears because respawn
		// follows a single tick.
		assertEquals(List.of(text("beldavel.system.void_respawn")), game.messages());
	}

	@Test
	void deathElsewhereLeavesTheRespawnAlone() {
		class_3222 respawned = game.respawn();
		assertEquals(class_1937.field_25179, respawned.method_51469().method_27983());
		// Outside the void, the respawn stays in field_25179 and no message is added.
		assertTrue(game.messages().isEmpty());
	}

	@Test
	void reportedLanguageIsKeptForThePlayer() {
		// "ru_RU" resolves as "ru_ru", so reported codes are lowercased before being kept.
		ClientPlayNetworking.send(new BeldavelLanguagePayload("ru_RU"));
		game.tick(1);
		assertEquals("ru_ru", BeldavelPlayerLanguage.resolve(game.player()));
	}

	@Test
	void leavingForgetsTheLanguageAndReturnsItemsTakenBySwapping() throws CommandSyntaxException {
		ClientPlayNetworking.send(new BeldavelLanguagePayload("ru_ru"));
		class_1799 stack = new class_1799(class_1802.field_8251, 5);
		game.player().method_31548().method_7394(stack);
		assertEquals(1, game.command("/peltnikevent swap_scene"));
		BeldavelStalkerEntity beldavel = (BeldavelStalkerEntity) game.player().method_51469().entities().stream()
				.filter(e -> e instanceof BeldavelStalkerEntity).findFirst().orElseThrow();
		// Facing the stalker starts the swap. After 6 ticks, the 5 items are no longer counted in
		// the inventory.
		game.player().method_5702(class_2183.class_2184.field_9853, beldavel.method_33571());
		game.tick(6);
		assertEquals(0, inventoryCount(game.player()), "swapped places: the inventory is held back");

		// After stop, the stored language is gone, so resolve falls back to "en_us", and all 5
		// items are back.
		game.stop();
		assertEquals("en_us", BeldavelPlayerLanguage.resolve(game.player()));
		assertEquals(5, inventoryCount(game.player()));
	}

	/**
	 * Sums the stack counts over every slot, so a result of 5 means the whole stack was returned,
	 * wherever it lands.
	 */
	private static int inventoryCount(class_3222 player) {
		int n = 0;
		for (int i = 0; i < player.method_31548().method_5439(); i++) {
			n += player.method_31548().method_5438(i).method_7947();
		}
		return n;
	}

	private static String text(String key) {
		return class_2561.method_43471(key).getString();
	}
}
