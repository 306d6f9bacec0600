/*
 * Wraps the client's language string in a payload identified by beldavel:language, with a
 * one-field codec that writes and reads that string.
 */
package beldavel;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client-to-server report of the client's language code, such as "en_us" or "ru_ru".
 */
public record BeldavelLanguagePayload(String language) implements class_8710 {
	public static final class_8710.class_9154<BeldavelLanguagePayload> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("beldavel", "language"));
	/**
	 * The string is the whole payload body, and decoding hands it straight to the constructor; the
	 * codec does not lowercase or check it.
	 */
	public static final class_9139<class_9129, BeldavelLanguagePayload> STREAM_CODEC = class_9139.method_56434(
			class_9135.field_48554, BeldavelLanguagePayload::language,
			BeldavelLanguagePayload::new
	);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
