// Stand-in for the game's tameable animal: an owner; only what the mod calls.
package net.minecraft;

import java.util.UUID;

public class class_1321 extends class_1314 {
    private UUID owner;

    public class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    /** Whether the entity is this animal's owner. */
    public boolean method_6171(class_1309 entity) {
        return owner != null && owner.equals(entity.method_5667());
    }
}
