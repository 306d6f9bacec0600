// Stand-in for the game's player list overlay: whether it shows; nothing is drawn; also the target of the mod's PlayerTabOverlayMixin.
package net.minecraft;

public class class_355 {
    private boolean visible;

    public void method_1921(boolean visible) {
        this.visible = visible;
    }

    /** Draws the list at that width (nothing is drawn here). */
    public void method_1919(class_332 graphics, int width, class_269 scoreboard, class_266 objective) {
    }
}
