/*
 * Drives BeldavelStalker against a player from Launcher.start. A spawned watcher must stand on
 * ground with its feet and head blocks empty, within 34 blocks of the player, and leave no live
 * entity after forceRemove. The hunter flag must give a hunter. A watcher ticked until it ends
 * must send two house lines as Beldavel and move the chest by the respawn point, contents kept, to
 * within 3 blocks.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class BeldavelStalkerTest {
	/**
	 * JUnit creates a new instance for each test method, so each test gets its own Launcher,
	 * player and world.
	 */
	private final class_3222 player = Launcher.start("Player", null).player();
	private final class_3218 world = player.method_51469();

	@Test
	void watcherStandsOnSafeGroundNearThePlayerUntilForceRemoved() {
		BeldavelStalker stalker = new BeldavelStalker();
		stalker.spawn(player, world, false);
		assertFalse(stalker.isHunterType());

		class_243 pos = stalker.getPosition();
		class_2338 feet = class_2338.method_49638(pos);
		// feet is the block holding the position; the block below it must pass method_51366, and
		// the feet block and the one above it must be empty.
		assertTrue(world.method_8320(feet.method_10074()).method_51366());
		assertTrue(world.method_8320(feet).method_26215() && world.method_8320(feet.method_10084()).method_26215());
		assertTrue(pos.method_1022(player.method_19538()) < 34.0);
		assertTrue(alive());

		stalker.forceRemove();
		assertFalse(stalker.isActive());
		assertFalse(alive());
	}

	@Test
	void hunterFlagGivesAHunter() {
		BeldavelStalker stalker = new BeldavelStalker();
		stalker.spawn(player, world, true);
		assertTrue(stalker.isActive() && stalker.isHunterType());
	}

	@Test
	void aWatcherLeftUnseenUntilItsTimeRunsOutVisitsTheHouse() {
		class_2338 respawn = player.method_24515();
		class_2338 chest = respawn.method_10069(1, 0, 0);
		// The chest is set one block along x from the respawn point and given 3 of an item, so
		// that both its move and its contents can be checked.
		player.setSpawnPoint(class_1937.field_25179, respawn);
		world.method_8652(chest, class_2246.field_10034.method_9564(), 3);
		((class_1263) world.method_8321(chest)).method_5447(0, new class_1799(class_1802.field_8251, 3));
		BeldavelStalker stalker = new BeldavelStalker();
		stalker.spawn(player, world, false);
		// Placed out of view and never turned to, it goes when its 700 ticks at most are over.
		int ticks = 0;
		// tick returns false once the stalker ends; ++ticks fails the test if that takes more than
		// 700 calls.
		while (stalker.tick(player, world)) {
			assertTrue(++ticks <= 700);
		}

		List<String> lines = player.messages().stream().map(m -> m.text().getString()).toList();
		assertTrue(lines.contains("<Beldavel> " + class_2561.method_43471("beldavel.stalker.house_1").getString()));
		assertTrue(lines.contains("<Beldavel> " + class_2561.method_43471("beldavel.stalker.house_2").getString()));
		// The original spot must no longer hold a chest.
		assertFalse(world.method_8320(chest).method_27852(class_2246.field_10034));
		// The chest stands within 3 blocks of its spot, with what it held.
		boolean moved = false;
		for (int i = 0; i < 49; i++) {
			// i from 0 to 48 maps to offsets dx = i % 7 - 3 and dz = i / 7 - 3, each from -3 to 3;
			// e.g. i = 10 gives (0, -2). A match needs a container there whose slot 0 still holds
			// the item put in.
			moved |= world.method_8321(chest.method_10069(i % 7 - 3, 0, i / 7 - 3)) instanceof class_1263 box
					&& box.method_5438(0).method_31574(class_1802.field_8251);
		}
		assertTrue(moved);
	}

	private boolean alive() {
		return world.entities().stream().anyMatch(e -> e instanceof BeldavelStalkerEntity && e.method_5805());
	}
}
