/*
 * Runs one command of each root on a fresh game, then reads back what it left: living entities in
 * the player's world, blocks, progress data, delivered payloads and the last chat line. Structure
 * commands end their debug line with x y z. posAtEnd parses those three words and bookNear
 * searches around that point for the placed book. The helpers count, progress and last read
 * current state, so they only make sense after the command has run.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_8710;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

/** One command of each root, run by the player through the dispatcher the mod fills. */
class CommandsTest {
	private final Launcher game = Launcher.start("Player", null);

	@Test
	void beldavelSpawnsAStalker() throws CommandSyntaxException {
		assertEquals(1, game.command("/beldavel"));
		assertEquals(1, count(BeldavelStalkerEntity.class));
	}

	@Test
	void peltnikbossStartsTheBossScene() throws CommandSyntaxException {
		assertEquals(1, game.command("/peltnikboss"));
		assertEquals(1, count(BeldavelBossEntity.class));
		assertTrue(last().endsWith(text("beldavel.boss.event.start")));
	}

	@Test
	void aBossSceneStartedAsTheSecondEncounterSaysSo() {
		BeldavelBossWorld boss = new BeldavelBossWorld();
		// Calls teleportPlayer directly with true as its last argument, without a command, and the
		// second-encounter flag must be set straight after.
		boss.teleportPlayer(game.player(), game.player().method_51469(), true);
		assertTrue(boss.isSecondEncounter());
	}

	@Test
	void peltnikvoidTakesThePlayerIntoTheVoid() throws CommandSyntaxException {
		assertEquals(1, game.command("/peltnikvoid"));
		assertEquals(Beldavel.BELDAVEL_VOID_LEVEL, game.player().method_51469().method_27983());
		assertEquals(text("beldavel.system.void_gate_enter"), last());
	}

	@Test
	void peltnikpcEnableIsThenReportedByStatus() throws CommandSyntaxException {
		game.command("/peltnikpc enable");
		assertTrue(game.messages().contains(text("beldavel.pc.system.enabled")));
		assertEquals(1, game.command("/peltnikpc status"));
		assertEquals(text("beldavel.pc.system.status.enabled"), last());
	}

	@Test
	void peltnikrepSetIsThenShown() throws CommandSyntaxException {
		game.command("/peltnikrep set 40");
		assertEquals("[Debug] reputation set to 40", last());
		game.command("/peltnikrep show");
		assertTrue(last().startsWith("[Debug] reputation=40 "), last());
	}

	@Test
	void peltnikeventTrap100WallsThePlayerInBedrock() throws CommandSyntaxException {
		// The feet position is taken before the trap, so the checks are relative to it: bedrock 2
		// blocks along +x at foot level, bedrock 3 blocks above, and an empty block at the feet.
		class_2338 feet = game.player().method_24515();
		assertEquals(1, game.command("/peltnikevent trap100"));
		class_3218 world = game.player().method_51469();
		assertTrue(world.method_8320(feet.method_10069(2, 0, 0)).method_27852(class_2246.field_9987));
		assertTrue(world.method_8320(feet.method_10069(0, 3, 0)).method_27852(class_2246.field_9987));
		assertTrue(world.method_8320(feet).method_26215());
		assertEquals("[Debug] 100-day bedrock trap triggered", last());
	}

	@Test
	void peltnikeventTrapReleaseGivesBackAChestInTheBoxWithItsItems() throws CommandSyntaxException {
		class_3218 world = game.player().method_51469();
		// The chest sits one block along +x, inside the box the trap builds. After release, slot 0
		// of the chest at that same position must still hold all 3 items.
		class_2338 chest = game.player().method_24515().method_10069(1, 0, 0);
		world.method_8652(chest, class_2246.field_10034.method_9564(), 3);
		((class_1263) world.method_8321(chest)).method_5447(0, new class_1799(class_1802.field_8251, 3));
		game.command("/peltnikevent trap100");
		assertEquals(1, game.command("/peltnikevent trap_release"));
		class_1799 kept = ((class_1263) world.method_8321(chest)).method_5438(0);
		assertTrue(kept.method_31574(class_1802.field_8251) && kept.method_7947() == 3);
	}

	@Test
	void peltnikmultiplayerWatcherSpawnsAStalker() throws CommandSyntaxException {
		assertEquals(1, game.command("/peltnikmultiplayer watcher"));
		assertEquals(1, count(BeldavelStalkerEntity.class));
		assertEquals("[Debug] watcher stalker triggered", last());
	}

	@Test
	void cloneImpostorSpawnsACloneThatSpeaks() throws CommandSyntaxException {
		assertEquals(1, game.command("/clone impostor"));
		assertEquals(1, count(BeldavelCloneEntity.class));
		String line = last();
		// The clone says one of four lines, so any line ending in one of them passes.
		assertTrue(List.of(1, 2, 3, 4).stream().anyMatch(i -> line.endsWith(text("beldavel.clone.msg." + i))), line);
	}

	@Test
	void findpeltnikhomeWithoutAHomeLeavesThePlayerWhereItIs() throws CommandSyntaxException {
		class_243 before = game.player().method_19538();
		// With no home saved, the command returns 0, reports home_missing and leaves the position
		// exactly as it was.
		assertEquals(0, game.command("/findpeltnikhome"));
		assertEquals(text("beldavel.system.home_missing"), last());
		assertEquals(before, game.player().method_19538());
	}

	@Test
	void spawnpeltnikhomePlacesAHomeThatFindpeltnikhomeLeadsTo() throws CommandSyntaxException {
		assertEquals(1, game.command("/spawnpeltnikhome"));
		assertEquals(text("beldavel.system.home_spawned_debug"), last());
		class_2338 home = progress().homePos;
		assertEquals(1, game.command("/findpeltnikhome"));
		// The player lands at the horizontal centre of the home block, two blocks above it. A home
		// at (10, 70, -4) gives (10.5, 72, -3.5).
		assertEquals(new class_243(home.method_10263() + 0.5, home.method_10264() + 2, home.method_10260() + 0.5), game.player().method_19538());
		assertEquals(text("beldavel.system.home_teleported"), last());
	}

	@Test
	void spawnwatchpeltnikPlacesTheWatchtower() throws CommandSyntaxException {
		assertEquals(1, game.command("/spawnwatchpeltnik"));
		assertEquals(text("beldavel.system.watch_spawned_debug"), last());
		// Checks the saved watchtower position against the player's block with method_19771 and
		// 120.0.
		assertTrue(progress().watchPos.method_19771(game.player().method_24515(), 120.0));
	}

	@Test
	void spawnmemory1LeavesItsBookBesideTheStructure() throws CommandSyntaxException {
		assertEquals(1, game.command("/spawnmemory1"));
		assertTrue(last().startsWith("[Debug] spawned memory1 at "), last());
		class_1799 book = bookNear(posAtEnd(last()));
		assertTrue(book.method_57824(class_9334.field_49653).pages().get(0).raw().startsWith("That was the beginning."));
	}

	@Test
	void spawnstorysiteHomeFragmentLeavesItsBook() throws CommandSyntaxException {
		assertEquals(1, game.command("/spawnstorysite home_fragment"));
		assertTrue(last().startsWith("[Debug] story site spawned (home_fragment) at "), last());
		assertNotNull(bookNear(posAtEnd(last())));
	}

	@Test
	void peltniktestParanoiaGlitchSendsTheClientAGlitch() throws CommandSyntaxException {
		List<class_8710> delivered = new ArrayList<>();
		ClientPlayNetworking.addDeliveryListener(delivered::add);
		assertEquals(1, game.command("/peltniktest paranoia_glitch"));
		// The listener is added before the command, so the list must hold exactly one payload: a
		// glitch built from 0 and 8.
		assertEquals(List.of(new BeldavelGlitchPayload(0, 8)), delivered);
		assertEquals("[Debug] paranoia UI glitch triggered", last());
	}

	private String last() {
		List<String> lines = game.messages();
		return lines.get(lines.size() - 1);
	}

	private static String text(String key) {
		return class_2561.method_43471(key).getString();
	}

	private long count(Class<? extends class_1297> type) {
		// Counts entities of the given type that also pass method_5805.
		return game.player().method_51469().entities().stream().filter(e -> type.isInstance(e) && e.method_5805()).count();
	}

	private BeldavelProgressData.Entry progress() {
		return BeldavelProgressData.get(game.player().method_51469()).getOrCreate(game.player().method_5667());
	}

	/**
	 * Reads the last three space-separated words as x, y and z. For example, "... at 12 64 -30"
	 * gives (12, 64, -30). A line ending any other way throws NumberFormatException.
	 */
	private static class_2338 posAtEnd(String line) {
		String[] words = line.split(" ");
		int n = words.length;
		return new class_2338(Integer.parseInt(words[n - 3]), Integer.parseInt(words[n - 2]), Integer.parseInt(words[n - 1]));
	}

	/** The written book first in a container within 12 blocks of the position, or null. */
	private class_1799 bookNear(class_2338 pos) {
		class_3218 world = game.player().method_51469();
		// Scans x and z from -12 to 12 and y from -8 to 20, which is 25 × 25 × 29 = 18125
		// positions. It checks slot 0 only and returns the first match in x, z, y order.
		for (int dx = -12; dx <= 12; dx++) {
			for (int dz = -12; dz <= 12; dz++) {
				for (int dy = -8; dy <= 20; dy++) {
					if (world.method_8321(pos.method_10069(dx, dy, dz)) instanceof class_1263 container
							&& container.method_5438(0).method_31574(class_1802.field_8674)) {
						return container.method_5438(0);
					}
				}
			}
		}
		return null;
	}
}
