// Stand-in for the game's structure template manager: templates read from data/<ns>/structure/<id>.nbt on the class path.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

/**
 * Reads templates from the class path only and caches each lookup, a missing file too; the game
 * also searches data packs.
 */
public class class_3485 {
    private final Map<class_2960, Optional<class_3499>> loaded = new HashMap<>();

    /** The template with the id; empty when no such file is on the class path. */
    public Optional<class_3499> method_15094(class_2960 id) {
        return loaded.computeIfAbsent(id, class_3485::load);
    }

    private static Optional<class_3499> load(class_2960 id) {
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        try (InputStream in = class_3485.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return Optional.empty();
            }
            CompoundBinaryTag root = BinaryTagIO.unlimitedReader().read(in, BinaryTagIO.Compression.GZIP);
            ListBinaryTag size = root.getList("size");
            List<class_2680> palette = new java.util.ArrayList<>();
            for (int i = 0; i < root.getList("palette").size(); i++) {
                String name = root.getList("palette").getCompound(i).getString("Name");
                class_2248 block = class_2246.byId(parse(name));
                if (block == null) {
                    throw new IllegalStateException("Template " + id + " holds a block the stand-in does not know: " + name);
                }
                // Palette Properties are ignored, so each block takes its default state; an
                // unknown block throws here, where the game uses air.
                palette.add(block.method_9564());
            }
            Map<class_2338, class_2680> blocks = new HashMap<>();
            ListBinaryTag entries = root.getList("blocks");
            for (int i = 0; i < entries.size(); i++) {
                CompoundBinaryTag entry = entries.getCompound(i);
                ListBinaryTag pos = entry.getList("pos");
                blocks.put(new class_2338(pos.getInt(0), pos.getInt(1), pos.getInt(2)), palette.get(entry.getInt("state")));
            }
            return Optional.of(new class_3499(new class_2382(size.getInt(0), size.getInt(1), size.getInt(2)), blocks));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + path, e);
        }
    }

    private static class_2960 parse(String name) {
        int colon = name.indexOf(':');
        return colon < 0 ? class_2960.method_60656(name) : class_2960.method_60655(name.substring(0, colon), name.substring(colon + 1));
    }
}
