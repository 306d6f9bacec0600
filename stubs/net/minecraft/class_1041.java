// Stand-in for the game's window: no real window exists (handle 0) and the GUI is 854 by 480.
package net.minecraft;

public class class_1041 {
    public long method_4490() {
        return 0L;
    }

    public int method_4486() {
        return 854;
    }

    public int method_4502() {
        return 480;
    }
}
