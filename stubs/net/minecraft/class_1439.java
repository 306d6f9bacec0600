// Stand-in for the game's iron golem: only the type the mod looks for.
package net.minecraft;

public class class_1439 extends class_1314 {
    public class_1439(class_1299<? extends class_1439> type, class_1937 world) {
        super(type, world);
    }
}
