// Stand-in for the game's door block: only what the mod calls.
package net.minecraft;

public class class_2323 extends class_2248 {
    public static final class_2769<Boolean> field_10945 = new class_2769<>("open");
    public static final class_2769<class_2350> field_10938 = new class_2769<>("facing");
    public static final class_2769<class_2756> field_10946 = new class_2769<>("half");

    private class_2680 defaultState;

    public class_2323(String name) {
        super(name, Shape.THIN, null);
    }

    /** The lower half of a closed door facing north. */
    @Override
    public class_2680 method_9564() {
        if (defaultState == null) {
            defaultState = super.method_9564().method_11657(field_10945, false).method_11657(field_10938, class_2350.field_11043)
                    .method_11657(field_10946, class_2756.field_12607);
        }
        return defaultState;
    }
}
