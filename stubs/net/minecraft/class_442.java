// Stand-in for the game's title screen: the target of the mod's TitleScreenMixin.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442(class_2561 title) {
        super(title);
    }
}
