/*
 * Encodes each payload with its stream codec into a fresh buffer, decodes it back, and checks both
 * that the copy is equal and that no bytes are left, so an encoder that writes more than its
 * decoder reads fails.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {
	/**
	 * The shared type variable ties each codec to a payload of its own type, so a mismatched pair
	 * does not compile.
	 */
	private record Case<T extends class_8710>(class_9139<class_9129, T> codec, T payload) {
		void roundTrip() {
			class_9129 buf = new class_9129();
			codec.encode(buf, payload);
			assertEquals(payload, codec.decode(buf));
			// Equality alone would miss extra written bytes; a readable count above zero shows the
			// decoder stopped short.
			assertEquals(0, buf.readableBytes(), "bytes left after " + payload);
		}
	}

	@Test
	void everyPayloadSurvivesItsStreamCodec() {
		List.of(
				new Case<>(BeldavelGlitchPayload.STREAM_CODEC, new BeldavelGlitchPayload(2, 40)),
				new Case<>(BeldavelLanguagePayload.STREAM_CODEC, new BeldavelLanguagePayload("ru_ru")),
				new Case<>(BeldavelSwapVisionPayload.STREAM_CODEC, new BeldavelSwapVisionPayload(true, 60, 1.5, -64.25, 1e7)),
				new Case<>(BeldavelControlLossPayload.STREAM_CODEC, new BeldavelControlLossPayload(true, 30, -0.5, 70.0, 12.125)),
				new Case<>(BeldavelPcConsentPromptPayload.STREAM_CODEC, new BeldavelPcConsentPromptPayload(true)),
				new Case<>(BeldavelPcConsentChoicePayload.STREAM_CODEC, new BeldavelPcConsentChoicePayload(false))
		).forEach(Case::roundTrip);
	}
}
