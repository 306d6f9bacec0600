// Stand-in for the game's client options: perspective, render distance and the key bindings the mod calls.
package net.minecraft;

public class class_315 {
    /** The key bindings the mod releases or reads (which key each one is does not matter to the stand-in). */
    public final class_304 field_1894 = new class_304();
    public final class_304 field_1913 = new class_304();
    public final class_304 field_1881 = new class_304();
    public final class_304 field_1849 = new class_304();
    public final class_304 field_1903 = new class_304();
    public final class_304 field_1832 = new class_304();
    public final class_304 field_1867 = new class_304();
    public final class_304 field_1904 = new class_304();
    public final class_304 field_1886 = new class_304();
    public final class_304 field_1822 = new class_304();
    public final class_304 field_1869 = new class_304();
    public final class_304 field_1831 = new class_304();
    public final class_304 field_1871 = new class_304();
    public final class_304 field_1890 = new class_304();
    public final class_304 field_1845 = new class_304();
    /** The player list key. */
    public final class_304 field_1907 = new class_304();
    private class_5498 perspective = class_5498.field_26664;
    private int renderDistance = 12;

    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    /** The render distance in chunks. */
    public int method_38521() {
        return renderDistance;
    }
}
