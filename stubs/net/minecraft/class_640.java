// Stand-in for the game's player list entry: the target of the mod's PlayerInfoMixin.
package net.minecraft;

public class class_640 {
}
