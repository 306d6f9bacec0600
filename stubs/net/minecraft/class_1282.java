// Stand-in for the game's damage source: only what the mod names.
package net.minecraft;

public class class_1282 {
}
