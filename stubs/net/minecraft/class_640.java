// Stand-in for the game's player list entry (a listed player and its skin): also the target of the mod's PlayerInfoMixin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    /** The listed player's skin: the default one (the stand-in loads no skins). */
    public class_8685 method_52810() {
        return class_1068.method_4648(profile.getId());
    }
}
