/*
 * Scans the main Java sources for quoted translation keys and for key prefixes joined by + to a
 * run-time value, and expands each known prefix through RUNTIME. It then adds the translate keys
 * of the advancement JSON files and a fixed list of entity, item and block names, and removes
 * every key that opens a line of en_us.json. The test fails on any prefix RUNTIME does not list,
 * checked first, and on any needed key left over.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Reads the sources and resources only: every translation key they name has a line in en_us.json.
 */
class LangKeysTest {
	private static final Path RESOURCES = Path.of("src/main/resources");
	/**
	 * A key must end on a letter, digit or underscore, so a literal ending in a dot, such as
	 * "beldavel.pc.event.time.", is not taken as a key; PREFIX catches it when a + follows.
	 */
	private static final Pattern KEY = Pattern.compile("\"(beldavel\\.[a-z0-9_.]*[a-z0-9_])\"");
	private static final Pattern PREFIX = Pattern.compile("\"(beldavel\\.[a-z0-9_.]*\\.)\"\\s*\\+");
	private static final Pattern TRANSLATE = Pattern.compile("\"translate\"\\s*:\\s*\"([^\"]+)\"");
	/**
	 * MULTILINE lets ^ match at each line start, so a key counts only when it is the first quoted
	 * string on its line and is followed by a colon.
	 */
	private static final Pattern LANG_KEY = Pattern.compile("^\\s*\"([^\"]+)\"\\s*:", Pattern.MULTILINE);
	/** Keys the code builds at run time: prefix + each value the concatenated part can take. */
	private static final Map<String, List<String>> RUNTIME = Map.of(
			"beldavel.pc.event.time.", List.of("morning", "day", "evening", "night"), // pcTimePhase
			"beldavel.friend.frostlark.distorted.", List.of("1", "2", "3"), // 1 + nextInt(3)
			"beldavel.friend.quillmoth.distorted.", List.of("1", "2", "3"));

	@Test
	void everyKeyTheCodeNamesHasAnEnglishLine() throws IOException {
		Set<String> needed = new TreeSet<>();
		Set<String> unknownPrefixes = new TreeSet<>();
		for (Path file : files(Path.of("src/main/java"), ".java")) {
			String text = Files.readString(file);
			collect(KEY, text, needed);
			Matcher m = PREFIX.matcher(text);
			while (m.find()) {
				// A prefix missing from RUNTIME is recorded with its file name rather than
				// guessed, so a new run-time key fails the test until its values are listed.
				List<String> values = RUNTIME.get(m.group(1));
				if (values == null) {
					unknownPrefixes.add(m.group(1) + " in " + file.getFileName());
				} else {
					// For example "beldavel.friend.frostlark.distorted." with the values 1, 2 and
					// 3 adds the keys ending in .1, .2 and .3.
					values.forEach(v -> needed.add(m.group(1) + v));
				}
			}
		}
		for (Path file : files(RESOURCES.resolve("data/beldavel/advancement"), ".json")) {
			collect(TRANSLATE, Files.readString(file), needed);
		}
		// KEY only matches strings that start with beldavel., so these entity, item and block keys
		// are added by hand.
		needed.addAll(List.of("entity.beldavel.stalker", "entity.beldavel.boss", "entity.beldavel.player_clone",
				"entity.beldavel.friend_apparition", "item.beldavel.watcher_egg", "item.beldavel.hunter_egg",
				"item.beldavel.memory_fragment", "block.beldavel.void_gate", "block.beldavel.void_return",
				"block.beldavel.fractured_memory"));

		Set<String> lines = new TreeSet<>();
		collect(LANG_KEY, Files.readString(RESOURCES.resolve("assets/beldavel/lang/en_us.json")), lines);
		// Whatever remains after the lang file's keys are removed has no English line; extra lines
		// in the lang file are not checked.
		needed.removeAll(lines);
		assertEquals(Set.of(), unknownPrefixes, "run-time key prefixes with no value list in this test");
		assertEquals(Set.of(), needed, "keys with no line in en_us.json");
	}

	/**
	 * Adds group 1 of every match; the TreeSet drops duplicates and keeps the failure message
	 * sorted.
	 */
	private static void collect(Pattern pattern, String text, Set<String> into) {
		Matcher m = pattern.matcher(text);
		while (m.find()) {
			into.add(m.group(1));
		}
	}

	private static List<Path> files(Path root, String suffix) throws IOException {
		// Files.walk holds directories open until the stream is closed, so it sits in
		// try-with-resources and toList collects before it closes.
		try (Stream<Path> walk = Files.walk(root)) {
			return walk.filter(p -> p.toString().endsWith(suffix)).toList();
		}
	}
}
