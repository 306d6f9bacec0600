// Stand-in for the game's attribute container of a living entity: the values its type was registered with.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5131 {
    private final Map<class_6880<class_1320>, Double> values = new HashMap<>();

    /** A container holding the builder's values (none when the builder is null). */
    public class_5131(class_5132.class_5133 defaults) {
        if (defaults != null) {
            values.putAll(defaults.values);
        }
    }

    public boolean method_45331(class_6880<class_1320> attribute) {
        return values.containsKey(attribute);
    }

    /** Sets the value of an attribute the entity has (used by its attribute instance). */
    void set(class_6880<class_1320> attribute, double value) {
        values.put(attribute, value);
    }

    /** The attribute's value; an attribute the entity lacks is an error, as in the game. */
    public double value(class_6880<class_1320> attribute) {
        Double value = values.get(attribute);
        if (value == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.comp_349());
        }
        return value;
    }
}
