// Stand-in for the game's creative item group: only what the mod names.
package net.minecraft;

public class class_1761 {
}
