// Stand-in for the game's server: levels keyed by registry key, players, queued tasks; only what the mod calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_1937;
import net.minecraft.class_2989;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_3485;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> levels = new LinkedHashMap<>();
    private final class_3324 playerList = new class_3324();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3485 structureTemplates = new class_3485();
    private final class_2989 advancements = new class_2989();
    private int ticks;

    /** Creates a level with the terrain under the key (the same key object for the same id). */
    public class_3218 addLevel(class_5321<class_1937> key, class_1937.Terrain terrain) {
        class_3218 level = new class_3218(this, key, terrain);
        levels.put(key, level);
        return level;
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return levels.get(key);
    }

    public class_3218 method_30002() {
        return levels.get(class_1937.field_25179);
    }

    public Iterable<class_3218> method_3738() {
        return levels.values();
    }

    public class_3324 method_3760() {
        return playerList;
    }

    public class_2989 method_3851() {
        return advancements;
    }

    /** The structure templates every level of this server loads from. */
    public class_3485 structureTemplates() {
        return structureTemplates;
    }

    /** Whether this is a dedicated server; the host runs one player in one process, like single player. */
    public boolean method_3816() {
        return false;
    }

    /** Queues the task to run at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick: runs the queued tasks, then moves every level on by one tick. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        ticks++;
        for (class_3218 level : levels.values()) {
            level.tick();
        }
    }

    /** Ticks run so far. */
    public int ticks() {
        return ticks;
    }
}
