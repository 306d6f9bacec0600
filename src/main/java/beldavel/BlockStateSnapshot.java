package beldavel;

import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * One block position with the block state recorded for it.
 */
public record BlockStateSnapshot(class_2338 pos, class_2680 state) {}
