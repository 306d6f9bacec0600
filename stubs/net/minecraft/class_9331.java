// Stand-in for the game's item data component type: a named key for one kind of stack data.
package net.minecraft;

public final class class_9331<T> {
    private final String name;

    class_9331(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
