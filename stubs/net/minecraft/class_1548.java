// Stand-in for the game's creeper: only what the mod names.
package net.minecraft;

public class class_1548 extends class_1314 {
    public class_1548(class_1299<? extends class_1548> type, class_1937 world) {
        super(type, world);
    }
}
