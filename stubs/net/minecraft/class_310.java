// Stand-in for the game's client: only what the mod calls.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public final class_757 field_1773 = new class_757();
    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690 = new class_315();
    /** The local player and the world it is in; both null while no world is open. */
    public class_746 field_1724;
    public class_638 field_1687;
    /** The open screen, or null. */
    public class_437 field_1755;
    private final class_1041 window = new class_1041();
    private final class_1076 languages = new class_1076();
    private final List<Consumer<class_437>> screenListeners = new CopyOnWriteArrayList<>();
    private class_1132 server;

    private class_310() {
        method_24288();
    }

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_1076 method_1526() {
        return languages;
    }

    /** The connection to the server, or null while no world is open. */
    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.connection();
    }

    /** The integrated server of the open single-player world, or null. */
    public class_1132 method_1576() {
        return server;
    }

    /** Sets the window's title to the game's own. */
    public void method_24288() {
        window.method_24286("Minecraft " + class_155.method_16673().method_48019());
    }

    /** Host side: the client opens the integrated server's world as the local player, or leaves it (all null). */
    public void join(class_1132 server, class_638 world, class_746 player) {
        this.server = server;
        field_1687 = world;
        field_1724 = player;
    }

    /** Host side: listener told of each screen that opens (null: the screen closed). */
    public void addScreenListener(Consumer<class_437> listener) {
        screenListeners.add(listener);
    }

    public class_1041 method_22683() {
        return window;
    }

    /** Closes the open screen and opens the given one (null: none) at the window's size. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.open(this, window.method_4486(), window.method_4502());
        }
        for (Consumer<class_437> listener : screenListeners) {
            listener.accept(screen);
        }
    }

    /** The stand-in host is a single-player game: its integrated server runs while a world is open. */
    public boolean method_1496() {
        return field_1687 != null;
    }

    public boolean method_1542() {
        return field_1687 != null;
    }
}
