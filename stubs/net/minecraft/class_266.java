// Stand-in for the game's scoreboard objective: only what the mod names.
package net.minecraft;

public class class_266 {
}
