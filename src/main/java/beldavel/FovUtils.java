package beldavel;

import net.minecraft.class_243;
import net.minecraft.class_3222;

public final class FovUtils {
	private FovUtils() {
	}

	/**
	 * True when the dot product of the player's look vector and the unit direction from the eyes
	 * to the point is below thresholdDot: 0 means more than 90 degrees off the view, -0.5 more
	 * than 120.
	 */
	public static boolean isOutsideFov(class_3222 player, class_243 point, double thresholdDot) {
		class_243 look = player.method_5720().method_1029();
		class_243 toPoint = point.method_1020(player.method_33571()).method_1029();
		return look.method_1026(toPoint) < thresholdDot;
	}
}
