/*
 * Groups mob snapshots under a dimension and a restore tick.
 */
package beldavel;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_5321;

public record MobVanishScene(class_5321<class_1937> dimension, long restoreTick, List<MobVanishSnapshot> mobs) {}
