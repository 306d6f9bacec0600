// Stand-in for the game's status effect instance: an effect with its duration and strength.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean showParticles;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
    }

    public class_6880<class_1291> effect() {
        return effect;
    }

    public int duration() {
        return duration;
    }

    public int amplifier() {
        return amplifier;
    }

    /** One tick passes; true while the effect lasts. */
    boolean tick() {
        return --duration > 0;
    }

    @Override
    public String toString() {
        return effect.comp_349() + " x" + (amplifier + 1) + " for " + duration + " ticks";
    }
}
