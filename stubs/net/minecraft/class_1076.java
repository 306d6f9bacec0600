// Stand-in for the game's language manager: the client's chosen language code; only what the mod calls.
package net.minecraft;

public class class_1076 {
    private String language = "en_us";

    /** The chosen language code, e.g. en_us. */
    public String method_4669() {
        return language;
    }

    /** Host side: the player picks a language. */
    public void setLanguage(String language) {
        this.language = language;
    }
}
