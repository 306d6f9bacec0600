// Stand-in for the game's network packet: a marker for what a connection sends.
package net.minecraft;

public interface class_2596 {
}
