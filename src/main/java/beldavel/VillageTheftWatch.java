package beldavel;

import net.minecraft.class_2338;

/**
 * Watches a player who opened a village container: the inventory item count taken then, the
 * container, and the ticks the watch has left.
 */
public final class VillageTheftWatch {
	private final int inventoryBaseline;
	private final class_2338 containerPos;
	private int ticksLeft;

	public VillageTheftWatch(int inventoryBaseline, class_2338 containerPos, int ticksLeft) {
		this.inventoryBaseline = inventoryBaseline;
		this.containerPos = containerPos;
		this.ticksLeft = ticksLeft;
	}

	public void tick() {
		ticksLeft--;
	}

	public int ticksLeft() {
		return ticksLeft;
	}

	public class_2338 containerPos() {
		return containerPos;
	}

	public int inventoryBaseline() {
		return inventoryBaseline;
	}
}
