// Stand-in for the game's command source stack: who runs a command and with what permission level.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2168 {
    private final class_3222 player;
    private final int permissionLevel;

    /** A source for the player (null for the console) at the given permission level. */
    public class_2168(class_3222 player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }
}
