// Stand-in for the game's ordered text (one laid-out line): the plain string it shows.
package net.minecraft;

public record class_5481(String text) {
}
