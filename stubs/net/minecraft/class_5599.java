// Stand-in for the game's entity model loader: what model-drawing layers are built from; only what the mod names.
package net.minecraft;

public class class_5599 {
}
