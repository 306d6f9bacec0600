/*
 * Round-trips one player's BeldavelProgressData entry: the data is written into a new class_2487,
 * read back with load, and the checks cover which fields survive, which keep their defaults, and
 * which are derived when loading.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;

import org.junit.jupiter.api.Test;

class BeldavelProgressDataTest {
	@Test
	void savedAndLoadedDataKeepsAPlayersEntry() {
		UUID id = UUID.randomUUID();
		BeldavelProgressData data = new BeldavelProgressData();
		BeldavelProgressData.Entry entry = data.getOrCreate(id);
		entry.homePlaced = true;
		// A negative y checks that coordinates below zero come back unchanged.
		entry.homePos = new class_2338(12, -40, 300);
		entry.loreStage = 3;
		// 5,000,000,000 is beyond the int range, so this checks that the tick survives as a long.
		entry.lastParanoiaEventTick = 5_000_000_000L;
		entry.villageTheftSites.add(new BeldavelProgressData.VillageTheftSite("minecraft:overworld", new class_2338(1, 64, 2)));

		BeldavelProgressData.Entry loaded = BeldavelProgressData.load(data.method_75(new class_2487(), null), null).getOrCreate(id);

		assertTrue(loaded.homePlaced);
		assertEquals(new class_2338(12, -40, 300), loaded.homePos);
		// watchPos was never set, so it must load as null.
		assertNull(loaded.watchPos);
		assertEquals(3, loaded.loreStage);
		assertEquals(5_000_000_000L, loaded.lastParanoiaEventTick);
		assertEquals(-1, loaded.lastOverworldStorySpawnDay, "never set, so stored as the -1 default");
		assertTrue(loaded.villageThief, "derived from the theft site");
		assertEquals(1, loaded.villageTheftSites.size());
		assertEquals(new class_2338(1, 64, 2), loaded.villageTheftSites.get(0).center());
		assertFalse(loaded.completedMainStory);
	}
}
