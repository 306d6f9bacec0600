// Stand-in for the game's block sound group: the sound of breaking the block; only what the mod calls.
package net.minecraft;

public class class_2498 {
    private final class_3414 breakSound;

    public class_2498(class_3414 breakSound) {
        this.breakSound = breakSound;
    }

    public class_3414 method_10595() {
        return breakSound;
    }
}
