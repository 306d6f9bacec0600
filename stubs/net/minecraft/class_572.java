// Stand-in for the game's biped (humanoid) model: its head, hat and arms; only what the mod uses.
package net.minecraft;

public class class_572<T extends class_1309> {
    public final class_630 field_3398 = new class_630();
    public final class_630 field_3394 = new class_630();
    public final class_630 field_27433 = new class_630();
    public final class_630 field_3401 = new class_630();

    /** A model built from its baked root part (the stand-in's parts are plain). */
    public class_572(class_630 root) {
    }
}
