// Stand-in for the game's mob renderer: its model and feature layers; nothing is drawn here.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_927<T extends class_1308, M extends class_572<T>> extends class_897<T> {
    protected M field_4737;
    private final List<class_3887<T, M>> features = new ArrayList<>();

    protected class_927(class_5617.class_5618 context, M model, float shadowRadius) {
        this.field_4737 = model;
    }

    /** Adds a layer drawn over the model. */
    protected final boolean method_4046(class_3887<T, M> feature) {
        return features.add(feature);
    }

    /** Whether the entity is drawn shaking. */
    protected boolean method_25450(T entity) {
        return false;
    }
}
