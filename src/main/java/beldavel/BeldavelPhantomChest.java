package beldavel;

import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Puts an empty chest on the floor of a cave near the player.
 */
public final class BeldavelPhantomChest {
    private static final Random RANDOM = new Random();

    private BeldavelPhantomChest() {
    }

    /**
     * Probes 48 random columns within 16 blocks of the player, from 16 above to 32 below the
     * player, for a two-high air pocket on a solid floor at least 4 blocks under the surface.
     * Returns the chest's position, or null when no pocket was found.
     */
    public static class_2338 tryPlace(class_3222 player, class_3218 world) {
        class_2338 center = player.method_24515();
        for (int i = 0; i < 48; i++) {
            int x = center.method_10263() + RANDOM.nextInt(33) - 16;
            int z = center.method_10260() + RANDOM.nextInt(33) - 16;
            world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
            int top = Math.min(center.method_10264() + 16, world.method_8624(class_2902.class_2903.field_13203, x, z) - 4);
            int bottom = Math.max(world.method_31607() + 1, center.method_10264() - 32);
            for (int y = top; y >= bottom; y--) {
                class_2338 pos = new class_2338(x, y, z);
                if (world.method_8320(pos).method_26215() && world.method_8320(pos.method_10084()).method_26215()
                        && !world.method_8320(pos.method_10074()).method_26215()) {
                    world.method_8652(pos, class_2246.field_10034.method_9564(), 3);
                    return pos;
                }
            }
        }
        return null;
    }
}
