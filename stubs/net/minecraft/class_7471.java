// Stand-in for the game's signed chat message: only what the mod calls.
package net.minecraft;

public class class_7471 {
    private final String content;

    public class_7471(String content) {
        this.content = content;
    }

    /** The message's plain text as typed. */
    public String method_44862() {
        return content;
    }
}
