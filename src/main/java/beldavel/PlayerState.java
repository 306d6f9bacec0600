package beldavel;

import net.minecraft.class_3222;

/**
 * The player's position and rotation as of the last update. The player is calm when neither
 * changed between the last two updates.
 */
public final class PlayerState {
	private boolean updated;
	private boolean calm;
	private double x;
	private double y;
	private double z;
	private float yaw;
	private float pitch;

	public void update(class_3222 player) {
		double newX = player.method_23317();
		double newY = player.method_23318();
		double newZ = player.method_23321();
		float newYaw = player.method_36454();
		float newPitch = player.method_36455();
		calm = updated && newX == x && newY == y && newZ == z && newYaw == yaw && newPitch == pitch;
		updated = true;
		x = newX;
		y = newY;
		z = newZ;
		yaw = newYaw;
		pitch = newPitch;
	}

	public boolean isCalm() {
		return calm;
	}
}
