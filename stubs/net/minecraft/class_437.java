// Stand-in for the game's screen: title, size, font, children; nothing is drawn; only what the mod calls or overrides.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Opens the screen on a client at a size: clears its children and builds them again (method_25426). */
    void open(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        method_25426();
    }

    /** Host side: the screen's title. */
    public class_2561 title() {
        return field_22785;
    }

    protected void method_25426() {
    }

    public void method_25393() {
    }

    public void method_25432() {
    }

    public boolean method_25422() {
        return true;
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    }

    public List<? extends class_364> method_25396() {
        return children;
    }

    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        children.remove(child);
    }
}
