// Stand-in for the game's advancement progress of one player: only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class class_167 {
    private final List<String> criteria;
    private final Set<String> obtained = new HashSet<>();

    public class_167(List<String> criteria) {
        this.criteria = criteria;
    }

    /** Done once every criterion is obtained (an advancement without criteria never is). */
    public boolean method_740() {
        return !criteria.isEmpty() && obtained.containsAll(criteria);
    }

    /** The criteria not yet obtained, as a new list. */
    public Iterable<String> method_731() {
        List<String> left = new ArrayList<>(criteria);
        left.removeAll(obtained);
        return left;
    }

    /** Obtains the criterion; false when it is not one of this advancement's or was already obtained. */
    boolean grant(String criterion) {
        return criteria.contains(criterion) && obtained.add(criterion);
    }
}
