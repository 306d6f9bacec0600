// Stand-in for the game's attribute instance: one attribute of one entity, read and set through its container.
package net.minecraft;

public class class_1324 {
    private final class_5131 container;
    private final class_6880<class_1320> attribute;

    public class_1324(class_5131 container, class_6880<class_1320> attribute) {
        this.container = container;
        this.attribute = attribute;
    }

    /** Sets the attribute's base value (the stand-in has no modifiers, so this is its value). */
    public void method_6192(double value) {
        container.set(attribute, value);
    }
}
