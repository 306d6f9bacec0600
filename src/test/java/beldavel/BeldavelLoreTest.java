/*
 * Tests BeldavelLore.ensureLoreLoot with a chest at (5, 64, -3) and a centre of (0, 64, 0). An
 * empty chest must receive the lore book in slot 0, with the lore title and a first page starting
 * "My name is Nikita.". When slot 0 already holds another item, that exact stack must stay and the
 * lore book must go to slot 1.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class BeldavelLoreTest {
	@Test
	void loreBookGoesIntoTheNearbyChest() {
		class_3218 world = new MinecraftServer().addLevel(class_1937.field_25179, class_1937.Terrain.OVERWORLD);
		class_2338 chestPos = new class_2338(5, 64, -3);
		// The chest block is set first so that its block entity exists, and the test reads that
		// block entity back as a container.
		world.method_8652(chestPos, class_2246.field_10034.method_9564(), 3);

		BeldavelLore.ensureLoreLoot(world, new class_2338(0, 64, 0));

		class_1799 book = ((class_1263) world.method_8321(chestPos)).method_5438(0);
		assertTrue(book.method_31574(class_1802.field_8674));
		// The title is compared with the resolved string of the lang key, so the check holds
		// whatever the translated text is.
		assertEquals(class_2561.method_43471("beldavel.lore.book.title").getString(),
				book.method_57824(class_9334.field_49631).getString());
		assertTrue(book.method_57824(class_9334.field_49653).pages().get(0).raw().startsWith("My name is Nikita."));
	}

	@Test
	void thePlayersOwnBookInTheChestIsKept() {
		class_3218 world = new MinecraftServer().addLevel(class_1937.field_25179, class_1937.Terrain.OVERWORLD);
		class_2338 chestPos = new class_2338(5, 64, -3);
		world.method_8652(chestPos, class_2246.field_10034.method_9564(), 3);
		class_1263 chest = (class_1263) world.method_8321(chestPos);
		class_1799 own = new class_1799(class_1802.field_8360);
		chest.method_5447(0, own);

		BeldavelLore.ensureLoreLoot(world, new class_2338(0, 64, 0));

		// assertSame checks identity: the very same stack object must remain in slot 0, not merely
		// an equal one.
		assertSame(own, chest.method_5438(0));
		assertEquals(class_2561.method_43471("beldavel.lore.book.title").getString(),
				chest.method_5438(1).method_57824(class_9334.field_49631).getString());
	}
}
