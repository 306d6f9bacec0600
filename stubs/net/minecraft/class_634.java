// Stand-in for the game's client play connection: only what the mod calls.
package net.minecraft;

public class class_634 {
}
