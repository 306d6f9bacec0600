package beldavel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The English lines of assets/beldavel/lang/en_us.json on the class path, filled in as a translatable
 * text renders them.
 */
final class Lang {
	private static final Pattern LINE = Pattern.compile(
			"^\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"", Pattern.MULTILINE);
	private static final Pattern ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)");
	static final Map<String, String> LINES = load();

	private Lang() {
	}

	static String text(String key, Object... args) {
		String line = LINES.get(key);
		if (line == null) {
			throw new IllegalArgumentException("no English line for " + key);
		}
		return args.length == 0 ? line : String.format(line, args);
	}

	private static Map<String, String> load() {
		try (InputStream in = Lang.class.getResourceAsStream("/assets/beldavel/lang/en_us.json")) {
			Matcher m = LINE.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			Map<String, String> lines = new HashMap<>();
			while (m.find()) {
				lines.put(unescape(m.group(1)), unescape(m.group(2)));
			}
			return lines;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String unescape(String s) {
		return ESCAPE.matcher(s).replaceAll(r -> {
			String e = r.group(1);
			String c = switch (e.charAt(0)) {
				case 'u' -> String.valueOf((char) Integer.parseInt(e.substring(1), 16));
				case 'n' -> "\n";
				case 't' -> "\t";
				default -> e;
			};
			return Matcher.quoteReplacement(c);
		});
	}
}
