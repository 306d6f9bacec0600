// Stand-in for the game's keyboard handler: the target of the mod's KeyboardHandlerMixin.
package net.minecraft;

public class class_309 {
}
