/*
 * Builds a player directly on a new server at yaw 0, facing +z, and checks FovUtils.isOutsideFov
 * with 0.35 as its last argument: a point 12 blocks ahead is inside the view, and the same point
 * mirrored to z = -12 is outside.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class FovUtilsTest {
	@Test
	void pointBehindThePlayerIsOutsideAndPointAheadIsNot() {
		MinecraftServer server = new MinecraftServer();
		class_3218 world = server.addLevel(class_1937.field_25179, class_1937.Terrain.OVERWORLD);
		class_3222 player = new class_3222(server, world, new GameProfile(UUID.randomUUID(), "Player"));
		// Yaw 0 faces +z.
		player.method_5808(0.5, 64.0, 0.5, 0.0F, 0.0F);

		assertFalse(FovUtils.isOutsideFov(player, new class_243(2.0, 65.6, 12.0), 0.35));
		assertTrue(FovUtils.isOutsideFov(player, new class_243(2.0, 65.6, -12.0), 0.35));
	}
}
