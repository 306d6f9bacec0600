// Stand-in for the game's level (world): blocks in a map over a flat terrain; only what the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class class_1937 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_nether"));

    /** The ground a level starts with, below whatever has been set since. */
    public enum Terrain {
        /** Bedrock at the bottom, then stone, dirt, and grass up to y=63, air above. */
        OVERWORLD(-64, 384),
        /** Bedrock at the bottom, netherrack up to y=63, air above. */
        NETHER(0, 256),
        /** All air. */
        VOID(0, 256);

        public static final int GROUND_Y = 63;

        final int bottomY;
        final int height;

        Terrain(int bottomY, int height) {
            this.bottomY = bottomY;
            this.height = height;
        }

        class_2680 stateAt(int y) {
            if (this == VOID || y < bottomY || y > GROUND_Y) {
                return class_2246.field_10124.method_9564();
            }
            if (y == bottomY) {
                return class_2246.field_9987.method_9564();
            }
            if (this == NETHER) {
                return class_2246.field_10515.method_9564();
            }
            return (y == GROUND_Y ? class_2246.field_10219 : y >= GROUND_Y - 3 ? class_2246.field_10566 : class_2246.field_10340).method_9564();
        }
    }

    private final class_5321<class_1937> key;
    private final Terrain terrain;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    /** Advanced by the server level's tick. */
    protected long time;
    protected long timeOfDay;

    public class_1937(class_5321<class_1937> key, Terrain terrain) {
        this.key = key;
        this.terrain = terrain;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    /** Game time: ticks since the level started. */
    public long method_8510() {
        return time;
    }

    /** Time of day in ticks (24000 a day), counting up across days. */
    public long method_8532() {
        return timeOfDay;
    }

    public Terrain terrain() {
        return terrain;
    }

    /** The server this level runs on; a level that is not a server level has none. */
    public MinecraftServer method_8503() {
        return null;
    }

    /** The lowest y that holds blocks. */
    public int method_31607() {
        return terrain.bottomY;
    }

    /** One above the highest y that holds blocks. */
    public int method_31600() {
        return terrain.bottomY + terrain.height;
    }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : terrain.stateAt(pos.method_10264());
    }

    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    /**
     * Sets the block (the flags only say whom to notify, which the stand-in has no need of) and
     * gives it a new block entity when the block changes to one that carries one. Positions
     * outside the build height are refused.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        int y = pos.method_10264();
        if (y < method_31607() || y >= method_31600()) {
            return false;
        }
        class_2680 old = method_8320(pos);
        if (old == state) {
            return false;
        }
        class_2338 key = new class_2338(pos.method_10263(), y, pos.method_10260());
        blocks.put(key, state);
        if (old.method_26204() != state.method_26204()) {
            blockEntities.remove(key);
            class_2586 blockEntity = state.method_26204().createBlockEntity(key, state);
            if (blockEntity != null) {
                blockEntities.put(key, blockEntity);
            }
        }
        return true;
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }
}
