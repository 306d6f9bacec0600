// Stand-in for the game's flat chunk generator: only the type the mod tests for.
package net.minecraft;

public class class_2897 extends class_2794 {
}
