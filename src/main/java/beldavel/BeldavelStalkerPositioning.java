package beldavel;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

public final class BeldavelStalkerPositioning {
	private static final int SEARCH_RANGE = 16;

	private BeldavelStalkerPositioning() {
	}

	/**
	 * Returns the feet position of a spot with a solid, non-liquid block below and air for the
	 * feet and the head, trying y, y+1, y-1, y+2, ... up to SEARCH_RANGE either way so the spot
	 * nearest y wins; null if there is none.
	 */
	public static class_2338 findSafeSurface(class_3218 world, int x, int y, int z) {
		for (int i = 0; i <= SEARCH_RANGE * 2; i++) {
			class_2338 feet = new class_2338(x, y + (i % 2 == 1 ? (i + 1) / 2 : -(i / 2)), z);
			class_2680 below = world.method_8320(feet.method_10074());
			if (!below.method_26215() && below.method_51366() && !below.method_51176()
					&& world.method_8320(feet).method_26215() && world.method_8320(feet.method_10084()).method_26215()) {
				return feet;
			}
		}
		return null;
	}
}
