// Stand-in for the game's bed block: only the type the mod tests for.
package net.minecraft;

public class class_2244 extends class_2248 {
    public class_2244(String name) {
        super(name, Shape.THIN, null);
    }
}
