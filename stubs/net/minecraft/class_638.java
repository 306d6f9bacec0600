// Stand-in for the game's client world: weather, scoreboard and the local player; only what the mod calls.
package net.minecraft;

import java.util.UUID;

public class class_638 extends class_1937 {
    private final class_269 scoreboard = new class_269();

    public class_638(class_5321<class_1937> key, Terrain terrain) {
        super(key, terrain);
    }

    @Override
    public boolean method_8608() {
        return true;
    }

    /** Thunder (the stand-in's weather is always clear). */
    public boolean method_8546() {
        return false;
    }

    /** Rain (the stand-in's weather is always clear). */
    public boolean method_8419() {
        return false;
    }

    public class_269 method_8428() {
        return scoreboard;
    }

    /** The player with that id the world shows: the stand-in's client world shows only the local player. */
    public class_1657 method_18470(UUID id) {
        class_746 player = class_310.method_1551().field_1724;
        return player != null && player.method_37908() == this && player.method_5667().equals(id) ? player : null;
    }
}
