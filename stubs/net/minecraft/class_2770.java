// Stand-in for the game's stop-sound packet: a sound id and category, null meaning all.
package net.minecraft;

public record class_2770(class_2960 sound, class_3419 category) implements class_2596 {
}
