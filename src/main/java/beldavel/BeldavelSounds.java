/*
 * Creates three sound events from ids under the beldavel namespace when the class loads, and
 * registers them only when init runs.
 */
package beldavel;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/**
 * The mod's sound events, beldavel:ambient, beldavel:disappear and beldavel:appear (sounds.json).
 */
public final class BeldavelSounds {
	public static final class_3414 AMBIENT = create("ambient");
	public static final class_3414 DISAPPEAR = create("disappear");
	public static final class_3414 APPEAR = create("appear");

	private BeldavelSounds() {
	}

	/**
	 * Must be called during mod setup; until then the events exist only as objects and are not
	 * registered under their ids.
	 */
	public static void init() {
		register(AMBIENT);
		register(DISAPPEAR);
		register(APPEAR);
	}

	private static class_3414 create(String id) {
		return class_3414.method_47908(class_2960.method_60655("beldavel", id));
	}

	private static void register(class_3414 sound) {
		// Each event is registered under the same id it was created with.
		class_2378.method_10230(class_7923.field_41172, sound.method_14833(), sound);
	}
}
