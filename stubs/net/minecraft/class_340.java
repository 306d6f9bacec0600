// Stand-in for the game's debug overlay: the target of the mod's DebugScreenOverlayMixin.
package net.minecraft;

public class class_340 {
}
