// Stand-in for the game's pause screen: the target of the mod's PauseScreenMixin.
package net.minecraft;

public class class_433 extends class_437 {
    public class_433(class_2561 title) {
        super(title);
    }
}
