package beldavel;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Single-boolean payload under beldavel:pc_consent_prompt. The codec encodes only the open flag, so
 * the id and field must match on both ends.
 */
public record BeldavelPcConsentPromptPayload(boolean open) implements class_8710 {
    public static final class_8710.class_9154<BeldavelPcConsentPromptPayload> TYPE = new class_8710.class_9154(class_2960.method_60655("beldavel",
            "pc_consent_prompt"));
    public static final class_9139<class_9129, BeldavelPcConsentPromptPayload> STREAM_CODEC = class_9139.method_56434(class_9135.field_48547,
            BeldavelPcConsentPromptPayload::open, BeldavelPcConsentPromptPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
