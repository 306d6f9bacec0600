package beldavel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * One block position with the block state recorded for it, and the items of a container there
 * (none for any other block).
 */
public record BlockStateSnapshot(class_2338 pos, class_2680 state, List<class_1799> items) {
    /**
     * Records the block at pos and takes the items out of a container there, so replacing the
     * block neither spills nor loses them.
     */
    public static BlockStateSnapshot take(class_1937 world, class_2338 pos) {
        List<class_1799> items = new ArrayList<>();
        if (world.method_8321(pos) instanceof class_1263 container) {
            for (int i = 0; i < container.method_5439(); i++) {
                items.add(container.method_5438(i));
                container.method_5447(i, class_1799.field_8037);
            }
        }
        return new BlockStateSnapshot(pos.method_10062(), world.method_8320(pos), items);
    }

    /** Sets the recorded block at target and puts the taken items back into it. */
    public void restore(class_1937 world, class_2338 target) {
        world.method_8652(target, state, 3);
        if (world.method_8321(target) instanceof class_1263 container) {
            for (int i = 0; i < items.size() && i < container.method_5439(); i++) {
                container.method_5447(i, items.get(i));
            }
            container.method_5431();
        }
    }
}
