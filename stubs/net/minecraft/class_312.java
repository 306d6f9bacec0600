// Stand-in for the game's mouse handler: the target of the mod's MouseHandlerMixin.
package net.minecraft;

public class class_312 {
}
