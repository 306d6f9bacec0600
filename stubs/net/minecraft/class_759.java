// Stand-in for the game's held item renderer: what item-drawing layers are built from; only what the mod names.
package net.minecraft;

public class class_759 {
}
