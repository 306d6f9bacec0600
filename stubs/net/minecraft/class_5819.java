// Stand-in for the game's random source: the mod only passes a level's one on to template placement.
package net.minecraft;

public class class_5819 {
}
