/*
 * Holds a timed scene's dimension, an entity UUID and an end tick; only nextStepTick can change
 * after construction.
 */
package beldavel;

import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_5321;

public final class CaveDiggerScene {
	public final class_5321<class_1937> dimension;
	public final UUID entityId;
	public final long endTick;
	public long nextStepTick;

	public CaveDiggerScene(class_5321<class_1937> dimension, UUID entityId, long endTick, long nextStepTick) {
		this.dimension = dimension;
		this.entityId = entityId;
		this.endTick = endTick;
		this.nextStepTick = nextStepTick;
	}
}
