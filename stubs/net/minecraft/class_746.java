// Stand-in for the game's local client player: its movement input and connection; only what the mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    /** What the movement keys ask for this tick. */
    public final class_744 field_3913 = new class_744();
    private final class_634 connection;

    public class_746(class_1937 world, GameProfile profile, class_634 connection) {
        super(world, profile);
        this.connection = connection;
    }

    /** Host side: the connection to the server this player plays on. */
    public class_634 connection() {
        return connection;
    }
}
