// Stand-in for the game's client-side player (any player the client shows): only what the mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public class_742(class_1937 world, GameProfile profile) {
        super(world, profile);
    }

    /** The player's skin: the default one (the stand-in loads no skins). */
    public class_8685 method_52814() {
        return class_1068.method_4648(method_5667());
    }
}
