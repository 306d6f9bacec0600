// Stand-in for the game's screen handler (the menu a player has open): only what the mod calls.
package net.minecraft;

public class class_1703 {
    /** Sends changed slots to the client; the stand-in's client reads the inventory itself. */
    public void method_7623() {
    }
}
