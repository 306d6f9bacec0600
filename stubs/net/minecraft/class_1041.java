// Stand-in for the game's window: no real window exists (handle 0), the GUI is 854 by 480, the title is kept.
package net.minecraft;

public class class_1041 {
    private String title;

    public void method_24286(String title) {
        this.title = title;
    }

    /** Host side: the window's title. */
    public String title() {
        return title;
    }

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
