// Stand-in for the game's structure template: its size and the blocks it holds; only what the mod calls.
package net.minecraft;

import java.util.Map;

public class class_3499 {
    private final class_2382 size;
    /** Block states by offset from the template's min corner. */
    private final Map<class_2338, class_2680> blocks;

    public class_3499(class_2382 size, Map<class_2338, class_2680> blocks) {
        this.size = size;
        this.blocks = Map.copyOf(blocks);
    }

    public class_2382 method_15160() {
        return size;
    }

    /**
     * Sets each held block at pos plus its offset, turned about pivot by the settings' rotation.
     * A template with no blocks places nothing and still succeeds.
     */
    public boolean method_15172(class_1937 world, class_2338 pos, class_2338 pivot, class_3492 settings, class_5819 random, int flags) {
        for (Map.Entry<class_2338, class_2680> block : blocks.entrySet()) {
            class_2338 offset = block.getKey();
            int[] xz = settings.rotation.rotate(pos.method_10263() + offset.method_10263() - pivot.method_10263(),
                    pos.method_10260() + offset.method_10260() - pivot.method_10260());
            world.method_8652(new class_2338(pivot.method_10263() + xz[0], pos.method_10264() + offset.method_10264(),
                    pivot.method_10260() + xz[1]), block.getValue(), flags);
        }
        return true;
    }
}
