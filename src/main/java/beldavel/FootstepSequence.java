package beldavel;

/**
 * Footsteps still to play behind a player, the ticks until the next one, and the player's yaw on
 * the last tick.
 */
public final class FootstepSequence {
	private int stepsLeft;
	private int delayTicks;
	private float lastYaw;

	public FootstepSequence(int steps, int firstDelay, float yaw) {
		this.stepsLeft = steps;
		this.delayTicks = firstDelay;
		this.lastYaw = yaw;
	}

	public float lastYaw() {
		return lastYaw;
	}

	public void setLastYaw(float lastYaw) {
		this.lastYaw = lastYaw;
	}

	public void decrementDelay() {
		delayTicks--;
	}

	public int delayTicks() {
		return delayTicks;
	}

	public void setDelayTicks(int delayTicks) {
		this.delayTicks = delayTicks;
	}

	public void decrementSteps() {
		stepsLeft--;
	}

	public int stepsLeft() {
		return stepsLeft;
	}
}
