// Stand-in for the game's level (world): blocks in a map over a flat terrain; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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

    /** Moves the time of day on (the host's part: the /time add command); game time stays. */
    public void addTimeOfDay(long ticks) {
        timeOfDay += ticks;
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

    /** The level's random source, which the mod hands on to template placement. */
    public final class_5819 field_9229 = new class_5819();
    private final class_8109 damageSources = new class_8109();

    public class_8109 method_48963() {
        return damageSources;
    }

    /** Loads the chunk; every chunk of the stand-in is always there, so nothing is due. */
    public void method_8497(int chunkX, int chunkZ) {
    }

    /**
     * One above the column's highest non-air block, or the bottom y when it holds none. The
     * stand-in has no leaves or fluids, so every heightmap type gives the same height.
     */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        for (int y = method_31600() - 1; y >= method_31607(); y--) {
            if (!method_8320(new class_2338(x, y, z)).method_26215()) {
                return y + 1;
            }
        }
        return method_31607();
    }

    /** The position one above the highest non-air block of pos's column. */
    /** The level's spawn point: the surface above the origin column. */
    public class_2338 method_43126() {
        return method_8598(class_2902.class_2903.field_13203, class_2338.field_10980);
    }

    /** Sea level: the top of the flat ground. */
    public int method_8615() {
        return Terrain.GROUND_Y;
    }

    public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
        return new class_2338(pos.method_10263(), method_8624(type, pos.method_10263(), pos.method_10260()), pos.method_10260());
    }

    /** Whether this is a client's level; a server level is not. */
    public boolean method_8608() {
        return false;
    }

    /** A sound played at a block, heard by everyone but except (may be null). */
    public record PlayedSound(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    private final List<PlayedSound> sounds = new ArrayList<>();

    /** Plays the sound at the block: the stand-in records it. */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        sounds.add(new PlayedSound(except, pos, sound, category, volume, pitch));
    }

    /** Every sound played in the level so far, oldest first. */
    public List<PlayedSound> sounds() {
        return Collections.unmodifiableList(sounds);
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

    /** Whether nothing but air lies above the position (it is at or above its column's top). */
    public boolean method_8311(class_2338 pos) {
        return pos.method_10264() >= method_8624(class_2902.class_2903.field_13203, pos.method_10263(), pos.method_10260());
    }

    /** Sky light is full under open sky, else none; no block of the stand-in gives light. */
    public int method_8314(class_1944 type, class_2338 pos) {
        return type == class_1944.field_9284 && method_8311(pos) ? 15 : 0;
    }

    /** A world event (e.g. 2001, block-break particles and sound) at the block: nothing to show in the stand-in. */
    public void method_20290(int event, class_2338 pos, int data) {
    }

    /** A world event shown to everyone but except: nothing to show in the stand-in. */
    public void method_8444(class_1657 except, int event, class_2338 pos, int data) {
    }

    /** Follows the ray in tenth-of-a-block steps: the first solid block it enters is hit, else it misses at its end. */
    public class_3965 method_17742(class_3959 context) {
        class_243 delta = context.end.method_1020(context.start);
        class_2350 side = Math.abs(delta.field_1352) >= Math.abs(delta.field_1350)
                ? (delta.field_1352 > 0 ? class_2350.field_11039 : class_2350.field_11034)
                : (delta.field_1350 > 0 ? class_2350.field_11043 : class_2350.field_11035);
        int steps = Math.max(1, (int) Math.ceil(delta.method_1033() * 10.0));
        for (int i = 0; i <= steps; i++) {
            class_243 point = context.start.method_1031(delta.field_1352 * i / steps, delta.field_1351 * i / steps, delta.field_1350 * i / steps);
            class_2338 pos = class_2338.method_49638(point);
            if (method_8320(pos).method_51366()) {
                return new class_3965(point, side, pos, false);
            }
        }
        return class_3965.method_17778(context.end, side, class_2338.method_49638(context.end));
    }
}
