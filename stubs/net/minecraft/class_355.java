// Stand-in for the game's player list overlay: the target of the mod's PlayerTabOverlayMixin.
package net.minecraft;

public class class_355 {
}
