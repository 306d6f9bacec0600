/*
 * Declares the mod's network payloads and the server-side helpers that send them. registerPayloads
 * registers four server-to-client and two client-to-server types, installs receivers that move
 * each client choice onto the server thread, and clears a player's stored language on disconnect.
 * The send helpers build start or end payloads from their arguments, clamping durations and
 * skipping null players.
 */
package beldavel;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_3222;

public final class BeldavelNetworking {
	/**
	 * Type codes passed as the glitchType argument of sendGlitch.
	 */
	public static final int GLITCH_HIDE_HOTBAR = 0;
	public static final int GLITCH_FORCE_CRASH = 1;
	public static final int GLITCH_WINDOWS_ERROR_POPUP = 2;

	private BeldavelNetworking() {
	}

	public static void registerPayloads() {
		PayloadTypeRegistry.playS2C().register(BeldavelGlitchPayload.TYPE, BeldavelGlitchPayload.STREAM_CODEC);
		PayloadTypeRegistry.playS2C().register(BeldavelSwapVisionPayload.TYPE, BeldavelSwapVisionPayload.STREAM_CODEC);
		PayloadTypeRegistry.playS2C().register(BeldavelControlLossPayload.TYPE, BeldavelControlLossPayload.STREAM_CODEC);
		PayloadTypeRegistry.playS2C().register(BeldavelPcConsentPromptPayload.TYPE, BeldavelPcConsentPromptPayload.STREAM_CODEC);
		PayloadTypeRegistry.playC2S().register(BeldavelLanguagePayload.TYPE, BeldavelLanguagePayload.STREAM_CODEC);
		PayloadTypeRegistry.playC2S().register(BeldavelPcConsentChoicePayload.TYPE, BeldavelPcConsentChoicePayload.STREAM_CODEC);
		ServerPlayNetworking.registerGlobalReceiver(BeldavelLanguagePayload.TYPE, (payload, context) -> {
			class_3222 player = context.player();
			if (player == null) {
				return;
			}
			// Receivers only queue work; the language is stored later on the server thread.
			player.field_13995.execute(() -> BeldavelPlayerLanguage.set(player, payload.language()));
		});
		ServerPlayNetworking.registerGlobalReceiver(BeldavelPcConsentChoicePayload.TYPE, (payload, context) -> {
			class_3222 player = context.player();
			if (player == null) {
				return;
			}
			player.field_13995.execute(() -> {
				Beldavel mod = Beldavel.getInstance();
				// If no mod instance exists yet, the consent choice is dropped.
				if (mod != null) {
					mod.setPcAwarePreference(player, payload.enabled());
				}
			});
		});
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			class_3222 player = handler.field_14140;
			if (player != null) {
				// This disconnect listener is separate from the one in BeldavelEventHandlers; both
				// are registered.
				BeldavelPlayerLanguage.clear(player);
			}
		});
	}

	public static void sendGlitch(class_3222 player, int glitchType, int durationTicks) {
		// Duration is clamped to at least one tick, so 0 or -3 is sent as 1.
		ServerPlayNetworking.send(player, new BeldavelGlitchPayload(glitchType, Math.max(1, durationTicks)));
	}

	public static void sendSwapVisionStart(class_3222 player, int lockTicks, class_243 lookTarget) {
		if (player == null || lookTarget == null) {
			return;
		}
		// A negative lock time is sent as 0, and the target is split into three coordinates in the
		// payload's lookX, lookY, lookZ order.
		ServerPlayNetworking.send(
				player,
				new BeldavelSwapVisionPayload(true, Math.max(0, lockTicks), lookTarget.field_1352, lookTarget.field_1351, lookTarget.field_1350)
		);
	}

	public static void sendSwapVisionEnd(class_3222 player) {
		if (player == null) {
			return;
		}
		// The end signal is active=false with zero lock time and a zero target.
		ServerPlayNetworking.send(player, new BeldavelSwapVisionPayload(false, 0, 0.0D, 0.0D, 0.0D));
	}

	public static void sendPcConsentPrompt(class_3222 player) {
		if (player == null) {
			return;
		}
		ServerPlayNetworking.send(player, new BeldavelPcConsentPromptPayload(true));
	}

	public static void sendControlLossStart(class_3222 player, int lockTicks, class_243 lookTarget) {
		if (player == null || lookTarget == null) {
			return;
		}
		// Same clamping and coordinate order as sendSwapVisionStart, on the control-loss payload.
		ServerPlayNetworking.send(
				player,
				new BeldavelControlLossPayload(true, Math.max(0, lockTicks), lookTarget.field_1352, lookTarget.field_1351, lookTarget.field_1350)
		);
	}

	public static void sendControlLossEnd(class_3222 player) {
		if (player == null) {
			return;
		}
		ServerPlayNetworking.send(player, new BeldavelControlLossPayload(false, 0, 0.0D, 0.0D, 0.0D));
	}
}
