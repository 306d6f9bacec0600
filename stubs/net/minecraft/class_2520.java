// Stand-in for the game's NBT element: the common type of compounds and lists.
package net.minecraft;

public interface class_2520 {
}
