package beldavel;

import java.util.Optional;
import java.util.Random;

import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3793;

/**
 * Places the home template on the ground at a random point of a ring around an anchor, finding
 * ground and placing the way BeldavelOverworldMemorySystem does. The watch tower and the trap
 * house use the same placement with their own template.
 */
public final class BeldavelHomeSpawner {
    private static final Random RANDOM = new Random();

    private BeldavelHomeSpawner() {
    }

    public enum Status {
        SUCCESS,
        TEMPLATE_MISSING,
        NO_GROUND,
        PLACE_FAILED
    }

    /**
     * The origin is the template's min corner, null unless the status is SUCCESS.
     */
    public record PlaceResult(Status status, class_2338 origin) {
    }

    public static PlaceResult tryPlaceNear(class_3222 player, class_3218 world, class_2338 anchor, int minDistance, int maxDistance, int attempts, boolean dryGround) {
        return placeNear(world, "beldavel_home", anchor, minDistance, maxDistance, attempts, dryGround);
    }

    /**
     * Tries attempts random points minDistance..maxDistance blocks from the anchor, centring the
     * template on the first point with ground. With dryGround a point whose ground lies under a
     * fluid does not count as ground.
     */
    static PlaceResult placeNear(class_3218 world, String templateId, class_2338 anchor, int minDistance, int maxDistance, int attempts, boolean dryGround) {
        Optional<class_3499> maybeTemplate = world.method_14183().method_15094(class_2960.method_60655("beldavel", templateId));
        if (maybeTemplate.isEmpty()) {
            return new PlaceResult(Status.TEMPLATE_MISSING, null);
        }
        class_3499 template = maybeTemplate.get();
        class_2382 size = template.method_15160();

        boolean hadGround = false;
        for (int i = 0; i < attempts; i++) {
            int distance = minDistance + RANDOM.nextInt(Math.max(1, maxDistance - minDistance + 1));
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            int x = anchor.method_10263() + (int) (Math.cos(angle) * distance);
            int z = anchor.method_10260() + (int) (Math.sin(angle) * distance);
            int y = findGround(world, x, z, dryGround);
            if (y < 0) {
                continue;
            }
            hadGround = true;
            class_2338 origin = new class_2338(x - size.method_10263() / 2, y, z - size.method_10260() / 2);
            if (placeTemplate(world, template, origin)) {
                return new PlaceResult(Status.SUCCESS, origin);
            }
        }
        return new PlaceResult(hadGround ? Status.PLACE_FAILED : Status.NO_GROUND, null);
    }

    /**
     * The surface y of the column when the block below it is solid, else -1.
     */
    private static int findGround(class_3218 world, int x, int z, boolean dryGround) {
        world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
        int y = world.method_8624(class_2902.class_2903.field_13203, x, z);
        class_2338 feet = new class_2338(x, y, z);
        if (y <= world.method_31607() || world.method_8320(feet.method_10074()).method_26215()
                || (dryGround && !world.method_8316(feet).method_15769())) {
            return -1;
        }
        return y;
    }

    private static boolean placeTemplate(class_3218 world, class_3499 template, class_2338 origin) {
        class_3492 settings = new class_3492()
                .method_15123(class_2470.field_11467)
                .method_15125(class_2415.field_11302)
                .method_15133(false)
                .method_16184(class_3793.field_16721);
        return template.method_15172(world, origin, origin, settings, world.field_9229, 2);
    }
}
