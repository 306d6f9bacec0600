/*
 * Immutable record of one swap scene. It holds the dimension, the player's starting position and
 * view angles, Beldavel's position and the tick window from swapTick to endTick. It also holds the
 * current phase with the tick it began, and the UUIDs of the player's clone and of Beldavel.
 */
package beldavel;

import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_5321;

public record SwapScene(
        class_5321<class_1937> dimension,
        class_243 originPos,
        float originYaw,
        float originPitch,
        class_243 beldavelPos,
        long swapTick,
        long endTick,

        // Current scene phase and the tick it was entered.
        int phase,
        long phaseTick,
        UUID playerCloneId,
        UUID beldavelId
) {
    /**
     * Values meant for phase; the record itself does not check that phase holds one of them.
     */
    public static final int PHASE_PREVIEW = 0;
    public static final int PHASE_CLONE_HOLD = 1;

    // Returns a copy with the given phase and phase tick.
    public SwapScene withPhase(int newPhase, long newPhaseTick) {
        // The record's components cannot change, so a phase change only takes effect once this
        // returned copy is stored in place of the old one. All other components pass through
        // unchanged.
        return new SwapScene(
                dimension,
                originPos,
                originYaw,
                originPitch,
                beldavelPos,
                swapTick,
                endTick,
                newPhase,
                newPhaseTick,
                playerCloneId,
                beldavelId
        );
    }
}
