// Stand-in for the game's player: profile, inventory and messages; only what the mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();

    public class_1657(class_1937 world, GameProfile profile) {
        super(null, world);
        this.profile = profile;
        setUuid(profile.getId());
    }

    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public boolean method_7325() {
        return false;
    }

    /** Shows the text to the player, in chat or (overlay) above the hotbar; only a server player is sent anything. */
    public void method_7353(class_2561 text, boolean overlay) {
    }
}
