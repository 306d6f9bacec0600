// Stand-in for the game's command build context (registry access for commands); the mod never reads it.
package net.minecraft;

public class class_7157 {
}
