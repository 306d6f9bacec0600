package beldavel;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/**
 * The language each client reported (BeldavelLanguagePayload), kept until the player disconnects.
 */
public final class BeldavelPlayerLanguage {
	private static final String DEFAULT_LANGUAGE = "en_us";
	private static final Map<UUID, String> LANGUAGES = new ConcurrentHashMap<>();

	private BeldavelPlayerLanguage() {
	}

	/** The reported language, or "en_us" for a null player or one that reported none. */
	public static String resolve(class_3222 player) {
		return player == null ? DEFAULT_LANGUAGE : LANGUAGES.getOrDefault(player.method_5667(), DEFAULT_LANGUAGE);
	}

	public static void set(class_3222 player, String language) {
		if (player != null && language != null && !language.isBlank()) {
			LANGUAGES.put(player.method_5667(), language.toLowerCase(Locale.ROOT));
		}
	}

	public static void clear(class_3222 player) {
		if (player != null) {
			LANGUAGES.remove(player.method_5667());
		}
	}

	public static boolean isRussian(class_3222 player) {
		return resolve(player).startsWith("ru");
	}
}
