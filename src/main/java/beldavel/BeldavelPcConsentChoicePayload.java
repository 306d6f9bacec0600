/*
 * Carries the player's yes/no answer from BeldavelPcConsentScreen to the server under
 * beldavel:pc_consent_choice. STREAM_CODEC writes the single enabled boolean through its accessor
 * and rebuilds the record through the constructor, so both sides must agree on this one-field
 * shape.
 */
package beldavel;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BeldavelPcConsentChoicePayload(boolean enabled) implements class_8710 {
    public static final class_8710.class_9154<BeldavelPcConsentChoicePayload> TYPE = new class_8710.class_9154(class_2960.method_60655("beldavel",
            "pc_consent_choice"));
    public static final class_9139<class_9129, BeldavelPcConsentChoicePayload> STREAM_CODEC = class_9139.method_56434(
            class_9135.field_48547,
            BeldavelPcConsentChoicePayload::enabled,
            BeldavelPcConsentChoicePayload::new
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
