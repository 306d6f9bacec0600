// Stand-in for the game's stat: a stat type and one value of it; equal stats are one stat.
package net.minecraft;

public record class_3445<T>(class_3448<T> type, T value) {
}
