// Stand-in for the game's in-game HUD (hotbar, overlays): the target of the mod's GuiMixin.
package net.minecraft;

public class class_329 {
}
