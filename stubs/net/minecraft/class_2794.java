// Stand-in for the game's chunk generator: only what the mod names.
package net.minecraft;

public class class_2794 {
}
