// Stand-in for the game's player model: the biped model with its outer layers (jacket, sleeves, trousers).
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 field_3483 = new class_630();
    public final class_630 field_3484 = new class_630();
    public final class_630 field_3486 = new class_630();
    public final class_630 field_3482 = new class_630();
    public final class_630 field_3479 = new class_630();

    public class_591(class_630 root, boolean slimArms) {
        super(root);
    }
}
