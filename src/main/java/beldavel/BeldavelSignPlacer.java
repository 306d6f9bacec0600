package beldavel;

import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Places signs whose four lines are lang keys on the ground a few blocks from the player.
 */
public final class BeldavelSignPlacer {
    private static final Random RANDOM = new Random();
    /**
     * tryPlaceSign runs every tick for each player from stage 1, so one in 12000 is about one sign
     * every ten minutes.
     */
    private static final int SIGN_CHANCE = 12000;

    private BeldavelSignPlacer() {
    }

    public static void tryPlaceSign(class_3222 player, class_3218 world) {
        if (RANDOM.nextInt(SIGN_CHANCE) == 0) {
            placeDebugSign(player, world);
        }
    }

    /**
     * Places the ARG sign at once.
     */
    public static boolean placeDebugSign(class_3222 player, class_3218 world) {
        return placeEventSign(player, world, "beldavel.sign.arg.1", "beldavel.sign.arg.2", "beldavel.sign.arg.3", "beldavel.sign.arg.4");
    }

    public static boolean placeEventSign(class_3222 player, class_3218 world, String line1, String line2, String line3, String line4) {
        class_2338 pos = findSpot(world, player.method_24515());
        if (pos == null) {
            return false;
        }
        world.method_8652(pos, class_2246.field_10121.method_9564(), 3);
        if (!(world.method_8321(pos) instanceof class_2625 sign)) {
            return false;
        }
        sign.method_49840(sign.method_49853()
                .method_49857(0, class_2561.method_43471(line1))
                .method_49857(1, class_2561.method_43471(line2))
                .method_49857(2, class_2561.method_43471(line3))
                .method_49857(3, class_2561.method_43471(line4)), true);
        return true;
    }

    /**
     * Tries 16 random points 3 to 6 blocks away, each from 2 below to 2 above the player, for an
     * air cell with air above and a solid block below.
     */
    private static class_2338 findSpot(class_3218 world, class_2338 center) {
        for (int i = 0; i < 16; i++) {
            int distance = 3 + RANDOM.nextInt(4);
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            int x = center.method_10263() + (int) Math.round(Math.cos(angle) * distance);
            int z = center.method_10260() + (int) Math.round(Math.sin(angle) * distance);
            for (int dy = -2; dy <= 2; dy++) {
                class_2338 pos = new class_2338(x, center.method_10264() + dy, z);
                if (world.method_8320(pos).method_26215() && world.method_8320(pos.method_10084()).method_26215()
                        && world.method_8320(pos.method_10074()).method_51366()) {
                    return pos;
                }
            }
        }
        return null;
    }
}
