// Stand-in for the game's player list of a server: only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    public class_3222 method_14602(UUID id) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public List<class_3222> method_14571() {
        return Collections.unmodifiableList(players);
    }

    public int method_14574() {
        return players.size();
    }

    /** The host adds a joining player. */
    public void add(class_3222 player) {
        players.add(player);
    }

    /** The host removes a leaving player. */
    public void remove(class_3222 player) {
        players.remove(player);
    }
}
