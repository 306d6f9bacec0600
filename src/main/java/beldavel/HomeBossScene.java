package beldavel;

import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

/**
 * The boss standing near a player's home: its dimension and entity, the outcome that plays when
 * the countdown ends, and the ticks left.
 */
public final class HomeBossScene {
	private final class_5321<class_1937> dimension;
	private final UUID bossId;
	private final HomeBossOutcome outcome;
	private int ticksLeft;

	public HomeBossScene(class_5321<class_1937> dimension, UUID bossId, HomeBossOutcome outcome, int ticks) {
		this.dimension = dimension;
		this.bossId = bossId;
		this.outcome = outcome;
		this.ticksLeft = ticks;
	}

	public boolean sameDimension(class_5321<class_1937> key) {
		return dimension == key;
	}

	public void tick() {
		ticksLeft--;
	}

	public int ticksLeft() {
		return ticksLeft;
	}

	/**
	 * The boss in the given world, or null when the world is null or holds no such boss.
	 */
	public BeldavelBossEntity entity(class_3218 world) {
		return world != null && world.method_14190(bossId) instanceof BeldavelBossEntity boss ? boss : null;
	}

	public class_5321<class_1937> dimension() {
		return dimension;
	}

	public HomeBossOutcome outcome() {
		return outcome;
	}
}
