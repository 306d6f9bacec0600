package beldavel;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Places the trap house template on the ground 24 to 48 blocks from the player; the trap is in the
 * template.
 */
public final class BeldavelTrapHouse {
    private BeldavelTrapHouse() {
    }

    public static void tryPlace(class_3222 player, class_3218 world) {
        BeldavelHomeSpawner.placeNear(world, "trap_house", player.method_24515(), 24, 48, 24, true);
    }
}
