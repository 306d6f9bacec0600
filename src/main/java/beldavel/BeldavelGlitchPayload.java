/*
 * Carries a glitch code and its duration in ticks as one network payload, identified by
 * beldavel:glitch and encoded by a two-field codec built from the record's own accessors and
 * constructor.
 */
package beldavel;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server-to-client glitch: one of the BeldavelNetworking.GLITCH_* codes and how long it lasts.
 */
public record BeldavelGlitchPayload(int glitchType, int durationTicks) implements class_8710 {
	public static final class_8710.class_9154<BeldavelGlitchPayload> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("beldavel", "glitch"));
	/**
	 * Writes glitchType and then durationTicks, and reads them back in that same order into the
	 * constructor, so reordering either side would swap the two values.
	 */
	public static final class_9139<class_9129, BeldavelGlitchPayload> STREAM_CODEC = class_9139.method_56435(
			class_9135.field_48550, BeldavelGlitchPayload::glitchType,
			class_9135.field_48550, BeldavelGlitchPayload::durationTicks,
			BeldavelGlitchPayload::new
	);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
