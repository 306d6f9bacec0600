// Stand-in for the game's block face direction: the four horizontal ones the mod names, with their offsets.
package net.minecraft;

import java.util.Arrays;
import java.util.Iterator;

public enum class_2350 {
    field_11043(0, 0, -1),
    field_11035(0, 0, 1),
    field_11039(-1, 0, 0),
    field_11034(1, 0, 0);

    /** The unit step of this direction, for block positions offset by it. */
    final int dx;
    final int dy;
    final int dz;

    class_2350(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** Stand-in for the direction plane; field_11062 iterates the horizontal directions. */
    public enum class_2353 implements Iterable<class_2350> {
        field_11062;

        @Override
        public Iterator<class_2350> iterator() {
            return Arrays.asList(field_11043, field_11035, field_11039, field_11034).iterator();
        }
    }
}
