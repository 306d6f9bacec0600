package beldavel;

import net.minecraft.class_1268;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3965;
import net.minecraft.class_5321;

/**
 * A block placement held back near a hunter, replayed at executeTick from the recorded click.
 */
public record DelayedPlaceAction(
	class_5321<class_1937> dimension,
	long executeTick,
	class_1268 hand,
	int slot,
	class_2960 itemId,
	class_2338 pos,
	class_2350 side,
	double hitX,
	double hitY,
	double hitZ,
	boolean inside,
	class_2338 targetPos
) {
	/**
	 * The click as it was: the hit point, the face and the clicked block.
	 */
	public class_3965 createHitResult() {
		return new class_3965(new class_243(hitX, hitY, hitZ), side, pos, inside);
	}
}
