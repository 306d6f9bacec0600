/*
 * Places story memory structures in the overworld near a player and tracks them with two int
 * bitmasks on a BeldavelProgressData.Entry, one for sites spawned and one for sites seen; each
 * site's bit is its index in SITES. trySpawnNextSite filters sites by stage and spawned bit, draws
 * one by weight and hands it to trySpawnSite. trySpawnSite loads the site's template and searches
 * for an origin in up to three passes: random points on a ring, square fallback rings, and a
 * forced debug point. On success it sets the spawned bit, calls progress.method_80 and adds lore.
 * The seen-mask helpers work separately and touch only the seen mask.
 */
package beldavel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3793;

public final class BeldavelOverworldMemorySystem {
    /**
     * Shared by pickWeighted and the placement search for site rolls, distances and angles.
     */
    private static final Random RANDOM = new Random();
    /**
     * Holds site ids already reported as missing a template, so each id logs its warning only once
     * per process.
     */
    private static final Set<String> MISSING_TEMPLATE_WARNED = new HashSet<>();

    /**
     * Each entry holds an id, a template name under the beldavel namespace, a display translation
     * key, a minimum stage, a false-memory flag and a pick weight. Array position is the bit index
     * in both masks, so reordering or inserting entries changes which stored bit means which site.
     * The weights add up to 100, so when every site is a candidate each weight is its percentage
     * chance; home_fragment, for example, has 16%.
     */
    private static final SiteDef[] SITES = new SiteDef[] {
            new SiteDef("home_fragment", "home_fragment", "beldavel.story.site.home_fragment", 1, false, 16),
            new SiteDef("survival_camp", "survival_camp", "beldavel.story.site.survival_camp", 1, false, 15),
            new SiteDef("distorted_shelter", "distorted_shelter", "beldavel.story.site.distorted_shelter", 2, true, 9),
            new SiteDef("friend_camp", "friend_camp", "beldavel.story.site.friend_camp", 2, false, 11),
            new SiteDef("archive_cell", "archive_cell", "beldavel.story.site.archive_cell", 3, false, 4),
            new SiteDef("boundary_fault", "boundary_fault", "beldavel.story.site.boundary_fault", 4, true, 1),
            new SiteDef("home_nikita", "home", "beldavel.story.site.home_nikita", 1, false, 14),
            new SiteDef("lager_memory", "lager", "beldavel.story.site.lager_memory", 1, false, 13),
            new SiteDef("statua_memory", "statua", "beldavel.story.site.statua_memory", 2, false, 8),
            new SiteDef("ebadom_memory", "ebadom", "beldavel.story.site.ebadom_memory", 2, true, 3),
            new SiteDef("ivanhome_memory", "ivanhome", "beldavel.story.site.ivanhome_memory", 2, false, 6)
    };

    private BeldavelOverworldMemorySystem() {
    }

    public enum SpawnStatus {
        SUCCESS,
        UNKNOWN_SITE,
        STAGE_LOCKED,
        ALREADY_SPAWNED,
        TEMPLATE_MISSING,
        NO_GROUND,
        PLACE_FAILED
    }

    /**
     * origin is null for every failure. siteId is the requested id as given, so it is null when
     * trySpawnNextSite finds no candidate.
     */
    public record SpawnResult(SpawnStatus status, String siteId, class_2338 origin) {
        static SpawnResult success(String siteId, class_2338 origin) {
            return new SpawnResult(SpawnStatus.SUCCESS, siteId, origin);
        }

        static SpawnResult failed(SpawnStatus status, String siteId) {
            return new SpawnResult(status, siteId, null);
        }
    }

    /**
     * Debug lifts only the stage requirement here, and sites whose spawned bit is set are always
     * skipped. An empty list yields ALREADY_SPAWNED even when the unspawned sites that remain are
     * only stage-locked.
     */
    public static SpawnResult trySpawnNextSite(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry, int stage, boolean debug) {
        List<SiteDef> candidates = new ArrayList<>();
        for (SiteDef site : SITES) {
            if (!debug && stage < site.minStage) {
                continue;
            }
            if ((entry.overworldMemorySpawnedMask & (1 << site.bit())) != 0) {
                continue;
            }
            candidates.add(site);
        }

        if (candidates.isEmpty()) {
            return SpawnResult.failed(SpawnStatus.ALREADY_SPAWNED, null);
        }

        // The list is known to be non-empty here, so pickWeighted returns a site.
        SiteDef picked = pickWeighted(candidates);
        // The same debug flag is passed on, so trySpawnSite repeats stage and mask checks that
        // have already passed.
        return trySpawnSite(player, world, progress, entry, picked.id, stage, debug);
    }

    /**
     * Checks run in order: unknown id, stage, spawned bit, then template. Debug skips both the
     * stage and spawned-bit checks, so a debug call can place a site a second time. Every failure
     * leaves the entry unchanged.
     */
    public static SpawnResult trySpawnSite(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry, String siteId, int stage, boolean debug) {
        SiteDef def = byId(siteId);
        if (def == null) {
            return SpawnResult.failed(SpawnStatus.UNKNOWN_SITE, siteId);
        }

        if (!debug && stage < def.minStage) {
            return SpawnResult.failed(SpawnStatus.STAGE_LOCKED, siteId);
        }

        if (!debug && (entry.overworldMemorySpawnedMask & (1 << def.bit())) != 0) {
            return SpawnResult.failed(SpawnStatus.ALREADY_SPAWNED, siteId);
        }

        ResolvedTemplate resolved = resolveTemplate(world, def);
        if (resolved == null) {
            // Set.add returns true only the first time an id is added, which limits the warning to
            // one per site.
            if (MISSING_TEMPLATE_WARNED.add(def.id)) {
                Beldavel.LOGGER.warn("Overworld memory template not found for site {} (template: {})", def.id, def.templateId);
            }
            return SpawnResult.failed(SpawnStatus.TEMPLATE_MISSING, siteId);
        }

        class_3499 template = resolved.template();
        class_2382 size = template.method_15160();
        // Prefers the position from method_26280 and falls back to method_24515 when that is null;
        // every search is measured from this anchor.
        class_2338 anchor = player.method_26280() != null ? player.method_26280() : player.method_24515();

        boolean hadGroundCandidate = false;
        // Debug makes more tries on a closer ring, 24 to 72 blocks out, against 68 to 146 blocks
        // normally.
        int attempts = debug ? 72 : 56;
        int minDistance = debug ? 24 : 68;
        int maxDistance = debug ? 72 : 146;

        for (int i = 0; i < attempts; i++) {
            // The bound is the inclusive range width, so normally 146 - 68 + 1 = 79 gives
            // distances 68..146. Math.max keeps the bound at least 1.
            int distance = minDistance + RANDOM.nextInt(Math.max(1, (maxDistance - minDistance) + 1));
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            // The int cast truncates toward zero, so the point lands within a block of the circle
            // of that radius.
            int x = anchor.method_10263() + (int) (Math.cos(angle) * distance);
            int z = anchor.method_10260() + (int) (Math.sin(angle) * distance);

            // Called with the column's chunk coordinates before the ground lookup reads the
            // column. floorDiv keeps negative blocks correct, so x = -1 maps to chunk -1, not 0.
            world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
            int y = findGround(world, x, z);
            if (y < 0) {
                continue;
            }

            // Records that at least one column had ground, which later decides between
            // PLACE_FAILED and NO_GROUND.
            hadGroundCandidate = true;
            // Centres the footprint on the sampled column. With sizes 15 (method_10263) and 11
            // (method_10260) the origin is x-7, z-5, and y is the ground height itself.
            class_2338 origin = new class_2338(x - size.method_10263() / 2, y, z - size.method_10260() / 2);
            if (placeTemplate(world, template, origin)) {
                entry.overworldMemorySpawnedMask |= (1 << def.bit());
                progress.method_80();
                BeldavelLore.ensureOverworldMemoryLore(world, origin, def.id, player);
                return SpawnResult.success(def.id, origin);
            }
        }

        // The square fallback runs when no random column had ground, and in debug after any failed
        // random pass. A non-debug run that found ground but failed to place skips it.
        if (!hadGroundCandidate || debug) {
            class_2338 fallbackOrigin = findFallbackOrigin(world, anchor, size);
            if (fallbackOrigin != null && placeTemplate(world, template, fallbackOrigin)) {
                entry.overworldMemorySpawnedMask |= (1 << def.bit());
                progress.method_80();
                BeldavelLore.ensureOverworldMemoryLore(world, fallbackOrigin, def.id, player);
                return SpawnResult.success(def.id, fallbackOrigin);
            }
        }

        // Last resort, debug only; this origin is not checked for ground.
        if (debug) {
            class_2338 forced = findForcedDebugOrigin(world, anchor, size);
            if (forced != null && placeTemplate(world, template, forced)) {
                entry.overworldMemorySpawnedMask |= (1 << def.bit());
                progress.method_80();
                BeldavelLore.ensureOverworldMemoryLore(world, forced, def.id, player);
                return SpawnResult.success(def.id, forced);
            }
        }

        // NO_GROUND is returned only when every random column lacked ground; in debug it can also
        // follow failed fallback and forced attempts.
        return SpawnResult.failed(hadGroundCandidate ? SpawnStatus.PLACE_FAILED : SpawnStatus.NO_GROUND, siteId);
    }

    public static boolean isKnownSiteId(String siteId) {
        return byId(siteId) != null;
    }

    public static boolean isFalseMemorySite(String siteId) {
        SiteDef def = byId(siteId);
        return def != null && def.falseMemory;
    }

    public static String displayKey(String siteId) {
        SiteDef def = byId(siteId);
        return def == null ? "beldavel.story.site.unknown" : def.displayKey;
    }

    public static int totalSites() {
        return SITES.length;
    }

    /**
     * Counts every set bit, so with only site bits set the result is out of totalSites(), which is
     * 11.
     */
    public static int countSeen(BeldavelProgressData.Entry entry) {
        return Integer.bitCount(entry.overworldMemorySeenMask);
    }

    public static boolean hasSeen(BeldavelProgressData.Entry entry, String siteId) {
        SiteDef def = byId(siteId);
        if (def == null) {
            return false;
        }
        return (entry.overworldMemorySeenMask & (1 << def.bit())) != 0;
    }

    /**
     * Returns true only when the bit is newly set. An unknown id or an already seen site leaves
     * the entry untouched and skips progress.method_80.
     */
    public static boolean markSeen(BeldavelProgressData progress, BeldavelProgressData.Entry entry, String siteId) {
        SiteDef def = byId(siteId);
        if (def == null) {
            return false;
        }
        int bit = 1 << def.bit();
        if ((entry.overworldMemorySeenMask & bit) != 0) {
            return false;
        }
        entry.overworldMemorySeenMask |= bit;
        progress.method_80();
        return true;
    }

    /**
     * Reads a column height with one heightmap mode and retries with a second when the first is at
     * or below method_31607. It then probes the nine heights y..y+8 for a spot whose block below
     * fails method_26215 and whose own position passes feetFree. Returns the first match, or -1
     * when the column has none.
     */
    private static int findGround(class_3218 world, int x, int z) {
        int y = world.method_8624(class_2902.class_2903.field_13203, x, z);
        if (y <= world.method_31607()) {
            y = world.method_8624(class_2902.class_2903.field_13202, x, z);
            if (y <= world.method_31607()) {
                return -1;
            }
        }

        for (int probe = y; probe <= y + 8; probe++) {
            class_2338 below = new class_2338(x, probe - 1, z);
            class_2338 feet = new class_2338(x, probe, z);
            boolean feetFree = world.method_8320(feet).method_26215() || world.method_8320(feet).method_45474() || !world.method_8316(feet).method_15769();
            if (!world.method_8320(below).method_26215() && feetFree) {
                return probe;
            }
        }
        return -1;
    }

    /**
     * Scans square rings around the anchor at radii 36, 44, ..., 92, stopping there because the
     * next step, 100, exceeds 96. Each ring's edge is sampled every fourth block, and the method
     * returns the centred origin at the first column with ground, or null. For radius 36 the first
     * sample is the corner (-36, -36), and the scan then continues along increasing z at ox = -36.
     */
    private static class_2338 findFallbackOrigin(class_3218 world, class_2338 anchor, class_2382 size) {
        int radiusStep = 8;
        int offsetStep = 4;
        int minRadius = 36;
        int maxRadius = 96;

        for (int radius = minRadius; radius <= maxRadius; radius += radiusStep) {
            for (int ox = -radius; ox <= radius; ox += offsetStep) {
                for (int oz = -radius; oz <= radius; oz += offsetStep) {
                    // Skips interior points so only the ring's perimeter is sampled.
                    if (Math.abs(ox) != radius && Math.abs(oz) != radius) {
                        continue;
                    }

                    int x = anchor.method_10263() + ox;
                    int z = anchor.method_10260() + oz;
                    world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
                    int y = findGround(world, x, z);
                    if (y < 0) {
                        continue;
                    }

                    return new class_2338(x - size.method_10263() / 2, y, z - size.method_10260() / 2);
                }
            }
        }

        return null;
    }

    /**
     * Takes the height from the same heightmap mode as findGround's retry. When that height is at
     * or below method_31607, the anchor's method_10264 coordinate is used instead, and the result
     * is then clamped to at least one above that bottom value.
     */
    private static class_2338 findForcedDebugOrigin(class_3218 world, class_2338 anchor, class_2382 size) {
        int[][] offsets = new int[][] {
                {24, 0}, {-24, 0}, {0, 24}, {0, -24},
                {16, 16}, {16, -16}, {-16, 16}, {-16, -16}
        };

        // Only the first offset is ever used; the origin is returned unconditionally.
        for (int[] off : offsets) {
            int x = anchor.method_10263() + off[0];
            int z = anchor.method_10260() + off[1];
            world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
            int y = world.method_8624(class_2902.class_2903.field_13202, x, z);
            if (y <= world.method_31607()) {
                y = anchor.method_10264();
            }
            y = Math.max(world.method_31607() + 1, y);
            return new class_2338(x - size.method_10263() / 2, y, z - size.method_10260() / 2);
        }

        return null;
    }

    /**
     * Loads the covering chunks before placing with fixed settings; the boolean from method_15172
     * is the only success signal trySpawnSite uses.
     */
    private static boolean placeTemplate(class_3218 world, class_3499 template, class_2338 origin) {
        class_2382 size = template.method_15160();
        forceLoadChunks(world, origin, size);

        class_3492 settings = new class_3492()
                .method_15123(class_2470.field_11467)
                .method_15125(class_2415.field_11302)
                .method_15133(false)
                .method_16184(class_3793.field_16721);

        return template.method_15172(world, origin, origin, settings, world.field_9229, 2);
    }

    /**
     * Loads every chunk from origin-2 to origin+span on x and z, where span is the larger
     * footprint side plus 8. For example, origin x 100 with a 15 by 11 footprint gives span 23, so
     * x runs 98..123, which is chunks 6..7. The area grows only in the positive directions beyond
     * the 2-block margin.
     */
    private static void forceLoadChunks(class_3218 world, class_2338 origin, class_2382 size) {
        int span = Math.max(size.method_10263(), size.method_10260()) + 8;
        int minX = origin.method_10263() - 2;
        int minZ = origin.method_10260() - 2;
        int maxX = origin.method_10263() + span;
        int maxZ = origin.method_10260() + span;

        int minChunkX = Math.floorDiv(minX, 16);
        int maxChunkX = Math.floorDiv(maxX, 16);
        int minChunkZ = Math.floorDiv(minZ, 16);
        int maxChunkZ = Math.floorDiv(maxZ, 16);

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                world.method_8497(chunkX, chunkZ);
            }
        }
    }

    /**
     * Linear search by exact, case-sensitive id. A null or unknown id returns null, which callers
     * turn into UNKNOWN_SITE, false, or the unknown display key.
     */
    private static SiteDef byId(String siteId) {
        if (siteId == null) {
            return null;
        }
        for (SiteDef site : SITES) {
            if (site.id.equals(siteId)) {
                return site;
            }
        }
        return null;
    }

    /**
     * Rolls against the cumulative weights. With weights 16, 15 and 9 the total is 40: rolls 0..15
     * pick the first site, 16..30 the second and 31..39 the third. Negative weights count as zero,
     * and if every weight is zero the pick is uniform.
     */
    private static SiteDef pickWeighted(List<SiteDef> candidates) {
        if (candidates.isEmpty()) {
            return null;
        }

        int totalWeight = 0;
        for (SiteDef candidate : candidates) {
            totalWeight += Math.max(0, candidate.weight);
        }

        if (totalWeight <= 0) {
            return candidates.get(RANDOM.nextInt(candidates.size()));
        }

        int roll = RANDOM.nextInt(totalWeight);
        int sum = 0;
        for (SiteDef candidate : candidates) {
            sum += Math.max(0, candidate.weight);
            if (roll < sum) {
                return candidate;
            }
        }

        return candidates.get(candidates.size() - 1);
    }

    /**
     * Looks only in the beldavel namespace. Null means no template exists under that id.
     */
    private static ResolvedTemplate resolveTemplate(class_3218 world, SiteDef def) {
        class_2960 id = class_2960.method_60655("beldavel", def.templateId);
        Optional<class_3499> maybeTemplate = world.method_14183().method_15094(id);
        if (maybeTemplate.isPresent()) {
            return new ResolvedTemplate(maybeTemplate.get(), def.templateId);
        }

        return null;
    }

    private record ResolvedTemplate(class_3499 template, String templateId) {
    }

    private record SiteDef(String id, String templateId, String displayKey, int minStage, boolean falseMemory, int weight) {
        // Bit index in the progress masks is the site's position in SITES.
        int bit() {
            // For example, ebadom_memory sits at index 9, so its mask bit is 1 << 9 = 512.
            for (int i = 0; i < SITES.length; i++) {
                if (SITES[i].id.equals(id)) {
                    return i;
                }
            }
            return 0;
        }
    }
}
