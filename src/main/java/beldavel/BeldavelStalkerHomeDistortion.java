/*
 * Rearranges blocks around a player's respawn point in one pass. distortHome reads the respawn
 * position and sends a first chat line. It then runs five edits in a fixed order, all on that same
 * center: it clears one class_2323 block pair, moves one chest-type block, places one block near a
 * corner, lays short trails of field_10091 and swaps a small random share of listed blocks. Each
 * edit reports whether it changed anything. After a second chat line, the combined flag picks
 * which of two sounds plays at the respawn position.
 */
package beldavel;

import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class BeldavelStalkerHomeDistortion {

    private BeldavelStalkerHomeDistortion() {
    }

    /**
     * Does nothing, not even the chat lines, when the player has no respawn position. The edits
     * are chained with |= rather than ||, so every helper still runs after an earlier one has
     * already changed something.
     */
    public static void distortHome(class_3222 player, class_3218 world, Random random) {
        class_2338 respawn = player.method_26280();
        if (respawn == null) {
            return;
        }

        sendBeldavelLine(player, class_2561.method_43471("beldavel.stalker.house_1"));

        boolean changed = false;
        changed |= removeSingleDoorNear(world, respawn, 10);
        changed |= moveSingleChestNear(world, respawn, 10, random);
        changed |= placeStrangeCornerBlock(world, respawn, 11, random);
        changed |= layRedstoneTrail(world, respawn, 10, random);
        // The palette chance falls in [0.03, 0.07): a nextFloat() of 0.5 gives 0.03 + 0.02 = 0.05,
        // about one eligible block in twenty.
        changed |= distortBlockPalette(world, respawn, 11, 0.03F + random.nextFloat() * 0.04F, random);

        sendBeldavelLine(player, class_2561.method_43471("beldavel.stalker.house_2"));

        // field_15152 plays when at least one edit took effect, and field_14564 plays when nothing
        // around the respawn point changed.
        if (changed) {
            world.method_8396(
                    null,
                    respawn,
                    class_3417.field_15152.comp_349(),
                    class_3419.field_15251,
                    0.8F,
                    0.70F
            );
        } else {
            world.method_8396(
                    null,
                    respawn,
                    class_3417.field_14564.comp_349(),
                    class_3419.field_15256,
                    0.70F,
                    0.55F
            );
        }
    }

    /**
     * Prefixes the literal "<Beldavel> " to the translated body. A null player or body sends
     * nothing.
     */
    private static void sendBeldavelLine(class_3222 player, class_2561 body) {
        if (player == null || body == null) {
            return;
        }
        player.method_43496(class_2561.method_43470("<Beldavel> ").method_10852(body));
    }

    /**
     * With radius 10 this scans 21 × 21 columns from 3 below to 5 above the center, 3969 cells,
     * with x outermost, then z, then y. Only the first class_2323 block found is cleared, and the
     * method returns right after, so at most one pair goes per call.
     */
    private static boolean removeSingleDoorNear(class_3218 world, class_2338 center, int radius) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = -3; y <= 5; y++) {
                    class_2338 pos = center.method_10069(x, y, z);
                    class_2680 state = world.method_8320(pos);
                    if (!(state.method_26204() instanceof class_2323)) {
                        continue;
                    }

                    world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                    // The partner cell comes from the field_10946 property of the state read
                    // before clearing: method_10084 when it equals field_12607, method_10074
                    // otherwise. That cell is cleared only if it also holds a class_2323 block, so
                    // an unrelated block there is left alone.
                    class_2338 other = state.method_11654(class_2323.field_10946) == class_2756.field_12607 ? pos.method_10084() : pos.method_10074();
                    if (world.method_8320(other).method_26204() instanceof class_2323) {
                        world.method_8652(other, class_2246.field_10124.method_9564(), 3);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the first field_10034 or field_10380 block with y from -3 to 4, then makes up to 24
     * tries for a new spot. A spot fits when the block below passes method_51366 and both the cell
     * and the one above it pass method_26215. When either search fails the method returns false
     * and the chest stays where it was.
     */
    private static boolean moveSingleChestNear(class_3218 world, class_2338 center, int radius, Random random) {
        class_2338 chestPos = null;
        // The chestPos == null test in the outer two loops ends the scan once the inner break
        // fires, because break leaves only the y loop.
        for (int x = -radius; x <= radius && chestPos == null; x++) {
            for (int z = -radius; z <= radius && chestPos == null; z++) {
                for (int y = -3; y <= 4; y++) {
                    class_2338 pos = center.method_10069(x, y, z);
                    class_2680 state = world.method_8320(pos);
                    if (state.method_27852(class_2246.field_10034) || state.method_27852(class_2246.field_10380)) {
                        chestPos = pos;
                        break;
                    }
                }
            }
        }
        if (chestPos == null) {
            return false;
        }

        class_2338 target = null;
        for (int i = 0; i < 24; i++) {
            // nextInt(7) - 3 yields -3..3, so the new spot lies in a 7 × 7 square around the old
            // one. It stays at the same height, since ground is one below chestPos and floor is
            // one above ground.
            int tx = random.nextInt(7) - 3;
            int tz = random.nextInt(7) - 3;
            class_2338 ground = chestPos.method_10069(tx, -1, tz);
            class_2338 floor = ground.method_10084();
            if (world.method_8320(ground).method_51366()
                    && world.method_8320(floor).method_26215()
                    && world.method_8320(floor.method_10084()).method_26215()) {
                target = floor;
                break;
            }
        }
        if (target == null) {
            return false;
        }

        // Captures the full state and the items before clearing, so the moved block keeps all its
        // properties and contents.
        BlockStateSnapshot source = BlockStateSnapshot.take(world, chestPos);
        world.method_8652(chestPos, class_2246.field_10124.method_9564(), 3);
        source.restore(world, target);
        return true;
    }

    /**
     * Each of up to 50 attempts picks a column 0 to 2 blocks inside the square's edge on both
     * axes, with a random sign per axis. With radius 11 the offsets are ±9 to ±11, which lands
     * near one of the four corners. A column is skipped when findSafeSurface gives null or its
     * surface cell fails method_26215.
     */
    private static boolean placeStrangeCornerBlock(class_3218 world, class_2338 center, int radius, Random random) {
        for (int attempt = 0; attempt < 50; attempt++) {
            int ox = (random.nextBoolean() ? 1 : -1) * (radius - random.nextInt(3));
            int oz = (random.nextBoolean() ? 1 : -1) * (radius - random.nextInt(3));
            class_2338 surface = BeldavelStalkerPositioning.findSafeSurface(
                    world,
                    center.method_10263() + ox,
                    center.method_10264(),
                    center.method_10260() + oz
            );
            if (surface == null) {
                continue;
            }

            if (!world.method_8320(surface).method_26215()) {
                continue;
            }

            // Sixty percent of placements use FRACTURED_MEMORY_BLOCK and the rest field_22423.
            class_2680 state = random.nextFloat() < 0.60F
                    ? Beldavel.FRACTURED_MEMORY_BLOCK.method_9564()
                    : class_2246.field_22423.method_9564();
            world.method_8652(surface, state, 3);
            return true;
        }
        return false;
    }

    /**
     * Draws one or two straight trails, each 4 to 9 cells long, along x or along z in a random
     * direction. The start lies within radius but later cells may not: a start offset of 10
     * stepping +1 for 9 cells ends at 18. Cells without a fitting surface are skipped, leaving
     * gaps, and the result is true if any single cell was placed.
     */
    private static boolean layRedstoneTrail(class_3218 world, class_2338 center, int radius, Random random) {
        int trails = 1 + random.nextInt(2);
        boolean changed = false;
        for (int t = 0; t < trails; t++) {
            boolean horizontal = random.nextBoolean();
            int dir = random.nextBoolean() ? 1 : -1;
            int length = 4 + random.nextInt(6);
            int startX = random.nextInt(radius * 2 + 1) - radius;
            int startZ = random.nextInt(radius * 2 + 1) - radius;

            for (int i = 0; i < length; i++) {
                int x = center.method_10263() + (horizontal ? startX + i * dir : startX);
                int z = center.method_10260() + (horizontal ? startZ : startZ + i * dir);

                class_2338 surface = BeldavelStalkerPositioning.findSafeSurface(world, x, center.method_10264(), z);
                if (surface == null) {
                    continue;
                }

                class_2338 under = surface.method_10074();
                // Dust goes only where the block below passes method_51366 and the surface cell
                // itself passes method_26215.
                if (world.method_8320(under).method_51366() && world.method_8320(surface).method_26215()) {
                    world.method_8652(surface, class_2246.field_10091.method_9564(), 3);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * The y range is 3 below to 6 above the center, clamped to stay inside method_31607 and
     * method_31600. Cells that pass method_26215 or method_31709 are never touched, and neither
     * are cells whose method_26227 state fails method_15769. Every other cell is replaced with
     * probability chance, but only when toDistortedState gives a different state for it.
     */
    private static boolean distortBlockPalette(class_3218 world, class_2338 center, int radius, float chance, Random random) {
        int maxY = Math.min(world.method_31600() - 1, center.method_10264() + 6);
        int minY = Math.max(world.method_31607() + 1, center.method_10264() - 3);
        int changed = 0;
        int total = 0;

        for (int x = center.method_10263() - radius; x <= center.method_10263() + radius; x++) {
            for (int z = center.method_10260() - radius; z <= center.method_10260() + radius; z++) {
                for (int y = minY; y <= maxY; y++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2680 state = world.method_8320(pos);
                    // total counts every visited cell, skipped ones included; with radius 11 and
                    // no clamping that is 23 × 23 × 10 = 5290.
                    total++;
                    if (state.method_26215() || state.method_31709() || !state.method_26227().method_15769()) {
                        continue;
                    }

                    // The roll happens before the lookup, so random is consumed for every eligible
                    // cell, even ones toDistortedState would leave as they are.
                    if (random.nextFloat() > chance) {
                        continue;
                    }

                    class_2680 distorted = toDistortedState(state, random);
                    // Reference equality works here because toDistortedState hands back the very
                    // same original object for any block outside its table.
                    if (distorted == state) {
                        continue;
                    }

                    world.method_8652(pos, distorted, 3);
                    changed++;
                }
            }
        }

        // changed can only be above zero after total has been incremented, so the result is true
        // exactly when at least one cell was replaced.
        return changed > 0 && total > 0;
    }

    /**
     * Checks run top to bottom. field_10445 becomes field_9989. field_10340, field_10115,
     * field_10508 and field_10474 become field_29031. field_10161, field_9975 and field_10148
     * become field_10075. field_10219 and field_10566 become FRACTURED_MEMORY_BLOCK, and
     * field_10104 becomes field_10416. Each replacement is a default state from method_9564, so
     * the original's properties are dropped.
     */
    private static class_2680 toDistortedState(class_2680 original, Random random) {
        if (original.method_27852(class_2246.field_10445)) {
            return class_2246.field_9989.method_9564();
        }
        if (original.method_27852(class_2246.field_10340)
                || original.method_27852(class_2246.field_10115)
                || original.method_27852(class_2246.field_10508)
                || original.method_27852(class_2246.field_10474)) {
            return class_2246.field_29031.method_9564();
        }
        if (original.method_27852(class_2246.field_10161)
                || original.method_27852(class_2246.field_9975)
                || original.method_27852(class_2246.field_10148)) {
            return class_2246.field_10075.method_9564();
        }
        if (original.method_27852(class_2246.field_10033)) {
            // Only field_10033 has a random outcome: 40 percent field_10285, otherwise
            // field_27115.
            return random.nextFloat() < 0.40F ? class_2246.field_10285.method_9564() : class_2246.field_27115.method_9564();
        }
        if (original.method_27852(class_2246.field_10219)
                || original.method_27852(class_2246.field_10566)) {
            return Beldavel.FRACTURED_MEMORY_BLOCK.method_9564();
        }
        if (original.method_27852(class_2246.field_10104)) {
            return class_2246.field_10416.method_9564();
        }
        return original;
    }
}
