// Stand-in for the game's frame delta tracker, handed to HUD drawing: only what the mod names.
package net.minecraft;

public interface class_9779 {
}
