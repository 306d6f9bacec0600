/*
 * Bundles a dimension, a restore tick and a list of block snapshots.
 */
package beldavel;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_5321;

public record BedrockTrapScene(class_5321<class_1937> dimension, long restoreTick, List<BlockStateSnapshot> replacedBlocks) {}
