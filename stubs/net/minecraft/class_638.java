// Stand-in for the game's client world: only what the mod calls.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key, Terrain terrain) {
        super(key, terrain);
    }

    @Override
    public boolean method_8608() {
        return true;
    }
}
