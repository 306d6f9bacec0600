// Stand-in for the game's registry holder: a reference to one registered value.
package net.minecraft;

public record class_6880<T>(T comp_349) {
}
