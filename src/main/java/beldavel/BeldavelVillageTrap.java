package beldavel;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Baits a village container near the player with a memory fragment, so taking it is caught as
 * theft by the village theft watch.
 */
public final class BeldavelVillageTrap {
    private BeldavelVillageTrap() {
    }

    /**
     * Only inside a village area. Puts one fragment into the first container within 12 blocks
     * (4 vertically) that has a free slot; a container already holding one is left alone and
     * ends the scan.
     */
    public static void scanAndTrap(class_3222 player, class_3218 world) {
        class_2338 center = player.method_24515();
        if (!Beldavel.getInstance().isVillageArea(world, center)) {
            return;
        }
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -12; dx <= 12; dx++) {
                for (int dz = -12; dz <= 12; dz++) {
                    class_2586 blockEntity = world.method_8321(center.method_10069(dx, dy, dz));
                    if (!(blockEntity instanceof class_1263 container)) {
                        continue;
                    }
                    int free = -1;
                    for (int i = 0; i < container.method_5439(); i++) {
                        class_1799 stack = container.method_5438(i);
                        if (stack.method_31574(Beldavel.MEMORY_FRAGMENT)) {
                            return;
                        }
                        if (free < 0 && stack.method_7960()) {
                            free = i;
                        }
                    }
                    if (free >= 0) {
                        container.method_5447(free, new class_1799(Beldavel.MEMORY_FRAGMENT));
                        blockEntity.method_5431();
                        return;
                    }
                }
            }
        }
    }
}
