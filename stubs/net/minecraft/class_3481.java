// Stand-in for the game's block tags: the tags the mod names.
package net.minecraft;

public final class class_3481 {
    /** Planks, logs and leaves: the blocks whose ids end so. */
    public static final class_6862<class_2248> field_15471 = tag("planks", "_planks");
    public static final class_6862<class_2248> field_15475 = tag("logs", "_log", "_wood", "_stem", "_hyphae");
    public static final class_6862<class_2248> field_15503 = tag("leaves", "_leaves");

    private class_3481() {
    }

    private static class_6862<class_2248> tag(String path, String... suffixes) {
        return new class_6862<>(class_2960.method_60656(path), block -> {
            for (String suffix : suffixes) {
                if (block.name() != null && block.name().endsWith(suffix)) {
                    return true;
                }
            }
            return false;
        });
    }
}
