// Stand-in for the game's player renderer: the target of the mod's PlayerRendererMixin.
package net.minecraft;

public class class_1007 {
}
