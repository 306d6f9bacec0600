// Stand-in for the game's cow: only the type the mod looks for.
package net.minecraft;

public class class_1430 extends class_1314 {
    public class_1430(class_1299<? extends class_1430> type, class_1937 world) {
        super(type, world);
    }
}
