// Stand-in for the game's entity renderer: only what the mod calls.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
}
