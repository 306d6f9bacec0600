/*
 * Places the watch tower template near an anchor by passing the template name "beldavel_watch" and
 * the ring, attempt and ground settings to BeldavelHomeSpawner.placeNear, then rewraps that result
 * as this class's own PlaceResult.
 */
package beldavel;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Places the watch tower template the way BeldavelHomeSpawner places the home.
 */
public final class BeldavelWatchSpawner {
    private BeldavelWatchSpawner() {
    }

    public enum Status {
        SUCCESS,
        TEMPLATE_MISSING,
        NO_GROUND,
        PLACE_FAILED
    }

    public record PlaceResult(Status status, class_2338 origin) {
    }

    public static PlaceResult tryPlaceNear(class_3222 player, class_3218 world, class_2338 anchor, int minDistance, int maxDistance, int attempts, boolean dryGround) {
        BeldavelHomeSpawner.PlaceResult result = BeldavelHomeSpawner.placeNear(world, "beldavel_watch", anchor, minDistance, maxDistance, attempts, dryGround);
        // The status is mapped by constant name, so each constant in Status must exist under the
        // same name in BeldavelHomeSpawner.Status, or valueOf throws IllegalArgumentException; the
        // origin passes through unchanged.
        return new PlaceResult(Status.valueOf(result.status().name()), result.origin());
    }
}
