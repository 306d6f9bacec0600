// Stand-in for the game's item usage context: who used an item with which hand, and the block hit.
package net.minecraft;

public class class_1838 {
    final class_1657 player;
    final class_1268 hand;
    final class_3965 hit;

    public class_1838(class_1657 player, class_1268 hand, class_3965 hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
    }
}
