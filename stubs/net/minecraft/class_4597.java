// Stand-in for the game's vertex consumer provider: one consumer per render layer; nothing is drawn here.
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);
}
