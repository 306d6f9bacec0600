// Stand-in for the game's sign block entity: keeps the text of its front and back.
package net.minecraft;

public class class_2625 extends class_2586 {
    private class_8242 front = new class_8242();
    private class_8242 back = new class_8242();

    public class_2625(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    public class_8242 method_49853() {
        return front;
    }

    /** Sets the front text (front true) or the back text; returns whether it changed. */
    public boolean method_49840(class_8242 text, boolean front) {
        class_8242 old = front ? this.front : this.back;
        if (front) {
            this.front = text;
        } else {
            this.back = text;
        }
        return old != text;
    }
}
