// Stand-in for the game's client-side player (any player the client shows): only what the mod names.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public class_742(class_1937 world, GameProfile profile) {
        super(world, profile);
    }
}
