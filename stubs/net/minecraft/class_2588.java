// Stand-in for the game's translatable text content: a key shown through assets/*/lang/en_us.json on the class path.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class class_2588 implements class_7417 {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Map<String, String> translations;

    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String method_11022() {
        return key;
    }

    /** The English translation with the arguments filled in, or the key when there is none. */
    @Override
    public String render() {
        String pattern = translations().get(key);
        if (pattern == null) {
            return key;
        }
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                replacement = index < args.length ? render(args[index]) : "";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String render(Object arg) {
        return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
    }

    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            Map<String, String> found = new HashMap<>();
            try {
                ClassLoader loader = class_2588.class.getClassLoader();
                Enumeration<URL> roots = loader.getResources("assets");
                while (roots.hasMoreElements()) {
                    readRoot(roots.nextElement(), found);
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot read the lang files", e);
            }
            translations = found;
        }
        return translations;
    }

    private static void readRoot(URL root, Map<String, String> into) throws IOException, URISyntaxException {
        if (root.getProtocol().equals("jar")) {
            JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                JarEntry entry = e.nextElement();
                if (LANG_FILE.matcher(entry.getName()).matches()) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        readLang(new String(in.readAllBytes(), StandardCharsets.UTF_8), into);
                    }
                }
            }
        } else if (root.getProtocol().equals("file")) {
            try (Stream<Path> namespaces = Files.list(Path.of(new URI(root.toString())))) {
                for (Path ns : (Iterable<Path>) namespaces::iterator) {
                    Path lang = ns.resolve("lang/en_us.json");
                    if (Files.isRegularFile(lang)) {
                        readLang(Files.readString(lang), into);
                    }
                }
            }
        }
    }

    /** Reads a lang file: one JSON object of string keys to string values. */
    static void readLang(String json, Map<String, String> into) {
        int[] at = {0};
        skip(json, at);
        expect(json, at, '{');
        skip(json, at);
        if (json.charAt(at[0]) == '}') {
            return;
        }
        while (true) {
            skip(json, at);
            String k = string(json, at);
            skip(json, at);
            expect(json, at, ':');
            skip(json, at);
            into.putIfAbsent(k, string(json, at));
            skip(json, at);
            char c = json.charAt(at[0]++);
            if (c == '}') {
                return;
            }
            if (c != ',') {
                throw new UncheckedIOException(new IOException("Bad lang file at " + at[0]));
            }
        }
    }

    private static void skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) {
            at[0]++;
        }
    }

    private static void expect(String s, int[] at, char c) {
        if (at[0] >= s.length() || s.charAt(at[0]) != c) {
            throw new UncheckedIOException(new IOException("Bad lang file: expected " + c + " at " + at[0]));
        }
        at[0]++;
    }

    private static String string(String s, int[] at) {
        expect(s, at, '"');
        StringBuilder out = new StringBuilder();
        while (true) {
            char c = s.charAt(at[0]++);
            if (c == '"') {
                return out.toString();
            }
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = s.charAt(at[0]++);
            switch (e) {
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'r' -> out.append('\r');
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case 'u' -> {
                    out.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16));
                    at[0] += 4;
                }
                default -> out.append(e);
            }
        }
    }
}
