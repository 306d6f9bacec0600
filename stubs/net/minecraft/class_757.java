// Stand-in for the game's world renderer front end: nothing is rendered here, so its calls do nothing.
package net.minecraft;

public class class_757 {
    public void method_3207() {
    }
}
