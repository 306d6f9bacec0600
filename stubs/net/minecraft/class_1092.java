// Stand-in for the game's baked model manager: what the armour layer is built from; only what the mod names.
package net.minecraft;

public class class_1092 {
}
