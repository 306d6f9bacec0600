// Stand-in for the game's advancement entry (an advancement with its id): only what the mod calls.
package net.minecraft;

import java.util.List;

public class class_8779 {
    private final class_2960 id;
    private final List<String> criteria;

    /** The advancement with the id and the names of its criteria. */
    public class_8779(class_2960 id, List<String> criteria) {
        this.id = id;
        this.criteria = List.copyOf(criteria);
    }

    public class_2960 id() {
        return id;
    }

    public List<String> criteria() {
        return criteria;
    }

    @Override
    public String toString() {
        return "advancement " + id;
    }
}
