// Stand-in for the game's fluid state: only what the mod calls.
package net.minecraft;

public final class class_3610 {
    /** The state of a cell without fluid; the stand-in's blocks hold no fluid. */
    public static final class_3610 EMPTY = new class_3610(true);

    private final boolean empty;

    private class_3610(boolean empty) {
        this.empty = empty;
    }

    public boolean method_15769() {
        return empty;
    }
}
