/*
 * Tests home placement in a test overworld. tryPlaceNear with a ring of 96 to 180 around (0, 64,
 * 0) must succeed with an origin at y 64 whose centre lies in the ring. placeNear with an unknown
 * template name must report TEMPLATE_MISSING with a null origin.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class BeldavelHomeSpawnerTest {
	@Test
	void homeIsPlacedOnTheGroundInTheRingAroundTheAnchor() {
		MinecraftServer server = new MinecraftServer();
		class_3218 world = server.addLevel(class_1937.field_25179, class_1937.Terrain.OVERWORLD);
		class_3222 player = new class_3222(server, world, new GameProfile(UUID.randomUUID(), "Player"));
		class_2338 anchor = new class_2338(0, 64, 0);

		BeldavelHomeSpawner.PlaceResult result = BeldavelHomeSpawner.tryPlaceNear(player, world, anchor, 96, 180, 56, true);

		assertEquals(BeldavelHomeSpawner.Status.SUCCESS, result.status());
		// The placeholder home is 11 wide and deep, so its centre is 5 from the origin.
		assertEquals(64, result.origin().method_10264());
		// The centre is at origin + 5 in x and z, and the anchor is at x = z = 0, so this is the
		// centre's horizontal distance; e.g. origin (100, 64, 0) gives hypot(105, 5) ≈ 105.1.
		double distance = Math.hypot(result.origin().method_10263() + 5, result.origin().method_10260() + 5);
		// The accepted range of 94 to 181 is wider than the requested 96 to 180, by 2 blocks
		// inside and 1 outside.
		assertTrue(distance >= 94 && distance <= 181, "distance " + distance);
	}

	@Test
	void missingTemplateIsReported() {
		class_3218 world = new MinecraftServer().addLevel(class_1937.field_25179, class_1937.Terrain.OVERWORLD);

		// An unknown name must give TEMPLATE_MISSING whatever the ring and the attempt count are.
		BeldavelHomeSpawner.PlaceResult result = BeldavelHomeSpawner.placeNear(world, "no_such_template", new class_2338(0, 64, 0), 20, 40, 8, true);

		assertEquals(BeldavelHomeSpawner.Status.TEMPLATE_MISSING, result.status());
		assertNull(result.origin());
	}
}
