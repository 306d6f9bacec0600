package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class BeldavelStalkerPositioningTest {
	private final MinecraftServer server = new MinecraftServer();
	private final class_3218 overworld = server.addLevel(class_1937.field_25179, class_1937.Terrain.OVERWORLD);

	@Test
	void findsTheGroundAboveAndPrefersTheNearestSpot() {
		// The flat overworld's grass is at y=63, so a figure stands at 64.
		assertEquals(new class_2338(5, 64, 5), BeldavelStalkerPositioning.findSafeSurface(overworld, 5, 52, 5));

		// A two-block pocket in the stone two below the start is nearer than the surface.
		overworld.method_8652(new class_2338(5, 50, 5), class_2246.field_10124.method_9564(), 3);
		overworld.method_8652(new class_2338(5, 51, 5), class_2246.field_10124.method_9564(), 3);
		assertEquals(new class_2338(5, 50, 5), BeldavelStalkerPositioning.findSafeSurface(overworld, 5, 52, 5));
	}

	@Test
	void noGroundGivesNull() {
		class_3218 voidWorld = server.addLevel(class_1937.field_25180, class_1937.Terrain.VOID);
		assertNull(BeldavelStalkerPositioning.findSafeSurface(voidWorld, 0, 64, 0));
	}
}
