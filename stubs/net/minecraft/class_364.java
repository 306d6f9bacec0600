// Stand-in for the game's GUI element (a screen's child): only what the mod names.
package net.minecraft;

public interface class_364 {
}
