/*
 * Fires the mod's event callbacks directly, as if the player acted on the world: UseBlockCallback
 * for opening containers, PlayerBlockBreakEvents for mining, AttackEntityCallback for hits and
 * ServerEntityCombatEvents for kills, plus each egg's method_7836 for summoning. Results are read
 * back as the paranoia level in progress data, chat lines, blocks and nearby entities. Tests with
 * a random outcome start new launchers in a loop until the outcome shows or a cap is reached. The
 * field mined carries across mineStone calls within one test.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1548;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import org.junit.jupiter.api.Test;

/** The player's hands on the world: containers, blocks, mobs and the two eggs. */
class InteractionTest {
	private final Launcher game = Launcher.start("Player", null);
	/**
	 * The count of blocks broken so far in this test. mineStone derives each position from it, so
	 * a second call carries on past the first instead of breaking air again.
	 */
	private int mined;

	@Test
	void openingAPhantomChestUnsettlesOnceAndLeavesASign() throws CommandSyntaxException {
		class_3218 world = world();
		// Sets every block at y 40 and 41 within 16 of the origin to field_10124 before the
		// command, then searches the y 40 layer for the field_10034 block it places.
		for (int x = -16; x <= 16; x++) {
			for (int z = -16; z <= 16; z++) {
				world.method_8652(new class_2338(x, 40, z), class_2246.field_10124.method_9564(), 3);
				world.method_8652(new class_2338(x, 41, z), class_2246.field_10124.method_9564(), 3);
			}
		}
		assertEquals(1, game.command("/peltniktest phantomchest"));
		class_2338 chest = find(new class_2338(0, 40, 0), 16, 0, pos -> world.method_8320(pos).method_27852(class_2246.field_10034));

		open(chest);
		// The first opening raises the level to 5 and places a field_10121 block within 6 blocks
		// horizontally and 2 vertically of the player. A second opening leaves the level at 5.
		assertEquals(5, progress().paranoiaLevel);
		assertNotNull(find(game.player().method_24515(), 6, 2, pos -> world.method_8320(pos).method_27852(class_2246.field_10121)));
		open(chest);
		assertEquals(5, progress().paranoiaLevel, "the mark is used up by the first opening");
	}

	@Test
	void openingAStorySiteChestFindsTheMemoryOnce() throws CommandSyntaxException {
		game.command("/spawnstorysite home_fragment");
		// The expected line is built from the site's name key, the count 1 and totalSites().
		// Opening the chest twice must produce it exactly once.
		String found = class_2561.method_43469("beldavel.story.site.found", class_2561.method_43471("beldavel.story.site.home_fragment"),
				1, BeldavelOverworldMemorySystem.totalSites()).getString();
		class_2338 chest = chestWithBookNear(posAtEnd(last()));
		open(chest);
		assertTrue(game.messages().contains(found));
		open(chest);
		assertEquals(1, game.messages().stream().filter(found::equals).count());
	}

	@Test
	void openingAVoidMemoryChestFindsAFragment() throws CommandSyntaxException {
		game.command("/spawnmemory1");
		open(chestWithBookNear(posAtEnd(last())));
		// The first void fragment found is reported as 1 of 4.
		assertTrue(game.messages().contains(class_2561.method_43469("beldavel.memory.fragment.found", 1, 4).getString()));
	}

	@Test
	void takingFromAVillageChestMarksAThief() {
		class_1646 villager = new class_1646(null, world());
		// A villager at (6.5, 64, 6.5) near the chest at (2, 64, 0) is what makes this a village
		// chest. The next test uses the same chest without the villager and expects no mark.
		villager.method_5808(6.5, 64, 6.5, 0.0F, 0.0F);
		world().method_8649(villager);
		takeFromChestAt(new class_2338(2, 64, 0));
		assertEquals(text("beldavel.system.village_thief_marked"), last());
	}

	@Test
	void takingFromAChestAwayFromVillagesIsNoTheft() {
		takeFromChestAt(new class_2338(2, 64, 0));
		assertFalse(game.messages().contains(text("beldavel.system.village_thief_marked")));
	}

	@Test
	void minedStoneTriggersAnActionEventWithinSeventeenBlocks() {
		// 9 breaks leave the level at 0 and 17 breaks raise it to 3, so the trigger falls on one
		// of breaks 10 to 17.
		mineStone(9);
		assertEquals(0, progress().paranoiaLevel, "the first target is at least 10 blocks");
		mineStone(8);
		assertEquals(3, progress().paranoiaLevel);
	}

	@Test
	void minersInCreativeAreLeftAlone() {
		game.player().method_7336(class_1934.field_9220);
		// With the game mode set to field_9220, even 40 breaks leave the level at 0.
		mineStone(40);
		assertEquals(0, progress().paranoiaLevel);
	}

	@Test
	void hittingAZombieSometimesTurnsItIntoAMirage() {
		Launcher launcher;
		int tries = 0;
		// Each try uses a fresh launcher and a new zombie at x 3.5, with at most 150 tries. The
		// loop ends at the first try that leaves a stalker within 10 blocks.
		do {
			launcher = Launcher.start("Player", null);
			hit(launcher, zombieAt(launcher, 3.5));
		} while (mirages(launcher).isEmpty() && ++tries < 150);
		assertEquals(1, mirages(launcher).size(), "about one first hit in eleven");
		assertEquals(new class_243(3.5, 64, 0.5), mirages(launcher).get(0).method_19538());
		// The exact class check rules out subclasses, so only a plain class_1642 still alive would
		// fail it. The zombie must have been replaced, not joined.
		assertTrue(launcher.player().method_51469().entities().stream().noneMatch(e -> e.getClass() == class_1642.class && e.method_5805()));

		class_1642 next = zombieAt(launcher, -3.5);
		// A second zombie in the same launcher survives the hit, because the cooldown follows the
		// first mirage.
		hit(launcher, next);
		assertTrue(next.method_5805(), "one mirage, then a cooldown");
	}

	@Test
	void hittingBeldavelNeverMakesAMirageOfHim() throws CommandSyntaxException {
		// 60 independent launchers are used, and the hit stalker must be alive after every one.
		for (int i = 0; i < 60; i++) {
			Launcher launcher = Launcher.start("Player", null);
			launcher.command("/beldavel");
			BeldavelStalkerEntity stalker = launcher.player().method_51469().entities().stream()
					.filter(BeldavelStalkerEntity.class::isInstance).map(BeldavelStalkerEntity.class::cast).findFirst().orElseThrow();
			hit(launcher, stalker);
			assertTrue(stalker.method_5805());
		}
	}

	@Test
	void creeperKillsBySamplecrafterAreAnnounced() {
		Launcher special = Launcher.start("SampleCrafter", null);
		// The same kill is announced with the name for a player called SampleCrafter, and adds no
		// message at all for "Player".
		killCreeper(special.player());
		assertEquals(class_2561.method_43469("beldavel.special.samplecrafter.creeperkill", "SampleCrafter").getString(),
				special.messages().get(special.messages().size() - 1));

		killCreeper(game.player());
		assertTrue(game.messages().isEmpty());
	}

	@Test
	void watcherEggSummonsAStandingWatcher() {
		Beldavel.WATCHER_EGG.method_7836(world(), game.player(), class_1268.field_5808);
		// Searches the player's box grown by 40 with method_1014. A watcher must pass method_5987,
		// while a hunter from the other egg must not.
		List<BeldavelStalkerEntity> stalkers = world().method_18467(BeldavelStalkerEntity.class, game.player().method_5829().method_1014(40));
		assertEquals(1, stalkers.size());
		assertTrue(stalkers.get(0).method_5987(), "a watcher stands still");
	}

	@Test
	void hunterEggSummonsAMovingHunter() {
		Beldavel.HUNTER_EGG.method_7836(world(), game.player(), class_1268.field_5808);
		List<BeldavelStalkerEntity> stalkers = world().method_18467(BeldavelStalkerEntity.class, game.player().method_5829().method_1014(40));
		assertEquals(1, stalkers.size());
		assertFalse(stalkers.get(0).method_5987(), "a hunter moves");
	}

	private void open(class_2338 pos) {
		// Simulates a use at the block's centre on face field_11043 by calling the callback's
		// invoker directly.
		UseBlockCallback.EVENT.invoker().interact(game.player(), world(), class_1268.field_5808,
				new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5), class_2350.field_11043, pos, false));
	}

	/** Opens a chest holding an item, moves the item into the player's inventory and lets a tick pass. */
	private void takeFromChestAt(class_2338 pos) {
		world().method_8652(pos, class_2246.field_10034.method_9564(), 3);
		class_1263 chest = (class_1263) world().method_8321(pos);
		chest.method_5447(0, new class_1799(class_1802.field_8251, 3));
		open(pos);
		// Moves the chest's stack into the inventory and then empties slot 0. The tick lets the
		// mod act on the change before the last line is read.
		game.player().method_31548().method_7394(chest.method_5438(0));
		chest.method_5447(0, class_1799.field_8037);
		game.tick(1);
	}

	private void mineStone(int blocks) {
		for (int i = 0; i < blocks; i++, mined++) {
			// Positions fill x 0 to 7 along a row, then drop one level. For example, mined 0 gives
			// (0, 50, 0) and mined 9 gives (1, 49, 0).
			class_2338 pos = new class_2338(mined % 8, 50 - mined / 8, 0);
			// The block state is read before the block is replaced, so the after-break event
			// receives the block that was actually there.
			class_2680 state = world().method_8320(pos);
			world().method_8652(pos, class_2246.field_10124.method_9564(), 3);
			PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world(), game.player(), pos, state, null);
		}
	}

	private static class_1642 zombieAt(Launcher launcher, double x) {
		class_1642 zombie = new class_1642(null, launcher.player().method_51469());
		zombie.method_5808(x, 64, 0.5, 0.0F, 0.0F);
		launcher.player().method_51469().method_8649(zombie);
		return zombie;
	}

	private static void hit(Launcher launcher, class_1297 target) {
		AttackEntityCallback.EVENT.invoker().interact(launcher.player(), launcher.player().method_51469(), class_1268.field_5808, target, null);
	}

	private static List<BeldavelStalkerEntity> mirages(Launcher launcher) {
		return launcher.player().method_51469().method_18467(BeldavelStalkerEntity.class, launcher.player().method_5829().method_1014(10));
	}

	private static void killCreeper(class_3222 killer) {
		// The creeper is never spawned; it only serves as the killed entity passed to the event.
		class_1548 creeper = new class_1548(null, killer.method_51469());
		ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity(killer.method_51469(), killer, creeper);
	}

	/** The first position within radius (and dy up and down) of center that passes the test, or null. */
	private static class_2338 find(class_2338 center, int radius, int dy, java.util.function.Predicate<class_2338> test) {
		// Searches in x, z, y order and returns the first position that passes the test.
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				for (int y = -dy; y <= dy; y++) {
					if (test.test(center.method_10069(x, y, z))) {
						return center.method_10069(x, y, z);
					}
				}
			}
		}
		return null;
	}

	private class_2338 chestWithBookNear(class_2338 pos) {
		// Centring 6 blocks above pos with dy 14 covers y from -8 to 20 relative to pos, within 12
		// blocks horizontally, and matches slot 0 only.
		return find(pos.method_10086(6), 12, 14, p -> world().method_8321(p) instanceof class_1263 container
				&& container.method_5438(0).method_31574(class_1802.field_8674));
	}

	private static class_2338 posAtEnd(String line) {
		String[] words = line.split(" ");
		int n = words.length;
		return new class_2338(Integer.parseInt(words[n - 3]), Integer.parseInt(words[n - 2]), Integer.parseInt(words[n - 1]));
	}

	private class_3218 world() {
		return game.player().method_51469();
	}

	private String last() {
		List<String> lines = game.messages();
		// An empty log gives "" so that callers can compare before any message exists.
		return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
	}

	private BeldavelProgressData.Entry progress() {
		return BeldavelProgressData.get(world()).getOrCreate(game.player().method_5667());
	}

	private static String text(String key) {
		return class_2561.method_43471(key).getString();
	}
}
