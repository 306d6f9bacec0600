// Stand-in for the game's entity hit result; the mod never reads it.
package net.minecraft;

public class class_3966 {
}
