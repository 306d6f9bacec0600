// Stand-in for the game's pathfinding mob: only what the mod calls.
package net.minecraft;

public class class_1314 extends class_1308 {
    public class_1314(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
    }
}
