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

    /**
     * Drops the stack in front of the player as an item entity in its level; null for an empty
     * stack. Whose it is (retainOwnership) does not matter to the stand-in.
     */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) {
            return null;
        }
        class_243 eyes = method_33571();
        class_1542 item = new class_1542(method_37908(), eyes.field_1352, eyes.field_1351 - 0.3, eyes.field_1350, stack);
        if (method_37908() instanceof class_3218 level) {
            level.method_8649(item);
        }
        return item;
    }

    /** Drops the stack (throwRandomly only changes how it flies in the game) like method_7328. */
    public class_1542 method_7329(class_1799 stack, boolean throwRandomly, boolean retainOwnership) {
        return method_7328(stack, retainOwnership);
    }

    /** A player's equipment is its inventory: the selected hotbar slot, the armour slots, the off hand. */
    @Override
    public class_1799 method_6118(class_1304 slot) {
        return inventory.method_5438(inventorySlot(slot));
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        inventory.method_5447(inventorySlot(slot), stack);
    }

    private int inventorySlot(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.field_7545;
            case field_6166 -> class_1661.MAIN_SIZE;
            case field_6172 -> class_1661.MAIN_SIZE + 1;
            case field_6174 -> class_1661.MAIN_SIZE + 2;
            case field_6169 -> class_1661.MAIN_SIZE + 3;
            case field_6171 -> class_1661.MAIN_SIZE + 4;
        };
    }

    /** The stack in the hand: the selected hotbar slot, or the off-hand slot after the armour. */
    public class_1799 method_5998(class_1268 hand) {
        return inventory.method_5438(hand == class_1268.field_5808 ? inventory.field_7545 : class_1661.MAIN_SIZE + 4);
    }

    public boolean method_7325() {
        return false;
    }

    /** Shows the text to the player, in chat or (overlay) above the hotbar; only a server player is sent anything. */
    public void method_7353(class_2561 text, boolean overlay) {
    }

    /** The menu the player has open: its own inventory's unless a container is open. */
    public class_1703 field_7512 = new class_1703();
}
