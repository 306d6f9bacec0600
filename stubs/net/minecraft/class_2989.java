// Stand-in for the game's advancement loader: advancements read from data/<ns>/advancement/<id>.json on the class path.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class class_2989 {
    private final Map<class_2960, Optional<class_8779>> loaded = new HashMap<>();

    /** The advancement with the id, or null when no such file is on the class path. */
    public class_8779 method_12896(class_2960 id) {
        return loaded.computeIfAbsent(id, class_2989::load).orElse(null);
    }

    /**
     * Reads one advancement from the class path only when it is first asked for and keeps just its
     * criterion names, unlike the game, which loads every advancement from its data packs on
     * reload.
     */
    private static Optional<class_8779> load(class_2960 id) {
        String path = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        try (InputStream in = class_2989.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return Optional.empty();
            }
            JsonObject root = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> criteria = new ArrayList<>();
            if (root.has("criteria")) {
                for (Map.Entry<String, ?> criterion : root.getAsJsonObject("criteria").entrySet()) {
                    criteria.add(criterion.getKey());
                }
            }
            return Optional.of(new class_8779(id, criteria));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
