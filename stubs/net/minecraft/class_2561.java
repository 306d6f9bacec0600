// Stand-in for the game's text: literal or translatable with arguments, plus appended texts; only what the mod calls.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String literal) {
        return new class_5250(new class_7417.Literal(literal));
    }

    static class_5250 method_43471(String key) {
        return new class_5250(new class_2588(key, new Object[0]));
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_2588(key, args));
    }

    class_7417 method_10851();

    /** The text as shown: translations looked up, arguments filled in, appended texts after it. */
    String getString();

    class_5250 method_27661();

    /** The text laid out as one line. */
    default class_5481 method_30937() {
        return new class_5481(getString());
    }
}
