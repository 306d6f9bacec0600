// Stand-in for the game's block list: the blocks the mod names.
package net.minecraft;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.class_2248.Shape;

public final class class_2246 {
    /**
     * None of these blocks is put in a registry here, unlike in the game, where each is registered
     * under its id when the class loads.
     */
    public static final class_2248 field_10124 = block("air", Shape.AIR);
    public static final class_2248 field_9987 = block("bedrock", Shape.SOLID);
    public static final class_2248 field_10340 = block("stone", Shape.SOLID);
    public static final class_2248 field_10445 = block("cobblestone", Shape.SOLID);
    public static final class_2248 field_9989 = block("mossy_cobblestone", Shape.SOLID);
    public static final class_2248 field_10566 = block("dirt", Shape.SOLID);
    public static final class_2248 field_10219 = block("grass_block", Shape.SOLID);
    public static final class_2248 field_10253 = block("coarse_dirt", Shape.SOLID);
    public static final class_2248 field_10520 = block("podzol", Shape.SOLID);
    public static final class_2248 field_10402 = block("mycelium", Shape.SOLID);
    public static final class_2248 field_10194 = block("dirt_path", Shape.SOLID);
    public static final class_2248 field_28681 = block("moss_block", Shape.SOLID);
    public static final class_2248 field_10491 = block("snow_block", Shape.SOLID);
    public static final class_2248 field_10102 = block("sand", Shape.SOLID);
    public static final class_2248 field_10534 = block("red_sand", Shape.SOLID);
    public static final class_2248 field_10255 = block("gravel", Shape.SOLID);
    public static final class_2248 field_10474 = block("granite", Shape.SOLID);
    public static final class_2248 field_10508 = block("diorite", Shape.SOLID);
    public static final class_2248 field_10115 = block("andesite", Shape.SOLID);
    public static final class_2248 field_28888 = block("deepslate", Shape.SOLID);
    public static final class_2248 field_29031 = block("cobbled_deepslate", Shape.SOLID);
    public static final class_2248 field_27165 = block("tuff", Shape.SOLID);
    public static final class_2248 field_28049 = block("calcite", Shape.SOLID);
    public static final class_2248 field_10515 = block("netherrack", Shape.SOLID);
    public static final class_2248 field_23869 = block("blackstone", Shape.SOLID);
    public static final class_2248 field_10114 = block("soul_sand", Shape.SOLID);
    public static final class_2248 field_22090 = block("soul_soil", Shape.SOLID);
    public static final class_2248 field_10540 = block("obsidian", Shape.SOLID);
    public static final class_2248 field_22423 = block("crying_obsidian", Shape.SOLID);
    public static final class_2248 field_10418 = block("coal_ore", Shape.SOLID);
    public static final class_2248 field_10212 = block("iron_ore", Shape.SOLID);
    public static final class_2248 field_10571 = block("gold_ore", Shape.SOLID);
    public static final class_2248 field_27120 = block("copper_ore", Shape.SOLID);
    public static final class_2248 field_10080 = block("redstone_ore", Shape.SOLID);
    public static final class_2248 field_10442 = block("diamond_ore", Shape.SOLID);
    public static final class_2248 field_10013 = block("emerald_ore", Shape.SOLID);
    public static final class_2248 field_10090 = block("lapis_ore", Shape.SOLID);
    public static final class_2248 field_29219 = block("deepslate_coal_ore", Shape.SOLID);
    public static final class_2248 field_29027 = block("deepslate_iron_ore", Shape.SOLID);
    public static final class_2248 field_29026 = block("deepslate_gold_ore", Shape.SOLID);
    public static final class_2248 field_29221 = block("deepslate_copper_ore", Shape.SOLID);
    public static final class_2248 field_29030 = block("deepslate_redstone_ore", Shape.SOLID);
    public static final class_2248 field_29029 = block("deepslate_diamond_ore", Shape.SOLID);
    public static final class_2248 field_29220 = block("deepslate_emerald_ore", Shape.SOLID);
    public static final class_2248 field_29028 = block("deepslate_lapis_ore", Shape.SOLID);
    public static final class_2248 field_10161 = block("oak_planks", Shape.SOLID);
    public static final class_2248 field_9975 = block("spruce_planks", Shape.SOLID);
    public static final class_2248 field_10148 = block("birch_planks", Shape.SOLID);
    public static final class_2248 field_10075 = block("dark_oak_planks", Shape.SOLID);
    public static final class_2248 field_10056 = block("stone_bricks", Shape.SOLID);
    public static final class_2248 field_10416 = block("cracked_stone_bricks", Shape.SOLID);
    public static final class_2248 field_10104 = block("bricks", Shape.SOLID);
    public static final class_2248 field_10033 = block("glass", Shape.SOLID);
    public static final class_2248 field_10285 = block("glass_pane", Shape.SOLID);
    public static final class_2248 field_27115 = block("tinted_glass", Shape.SOLID);
    public static final class_2248 field_10034 = new class_2248("chest", Shape.SOLID, class_2595::new);
    public static final class_2248 field_10380 = new class_2248("trapped_chest", Shape.SOLID, class_2595::new);
    public static final class_2248 field_16328 = new class_2248("barrel", Shape.SOLID, class_2595::new);
    public static final class_2248 field_10443 = block("ender_chest", Shape.SOLID);
    public static final class_2248 field_10181 = block("furnace", Shape.SOLID);
    public static final class_2248 field_16333 = block("smoker", Shape.SOLID);
    public static final class_2248 field_16334 = block("blast_furnace", Shape.SOLID);
    public static final class_2248 field_9980 = block("crafting_table", Shape.SOLID);
    public static final class_2248 field_10535 = block("anvil", Shape.SOLID);
    public static final class_2248 field_10105 = block("chipped_anvil", Shape.SOLID);
    public static final class_2248 field_10414 = block("damaged_anvil", Shape.SOLID);
    public static final class_2248 field_16332 = block("bell", Shape.SOLID);
    public static final class_2248 field_10336 = block("torch", Shape.THIN);
    public static final class_2248 field_10099 = block("wall_torch", Shape.THIN);
    public static final class_2248 field_22092 = block("soul_torch", Shape.THIN);
    public static final class_2248 field_16541 = block("lantern", Shape.THIN);
    public static final class_2248 field_22110 = block("soul_lantern", Shape.THIN);
    public static final class_2248 field_10343 = block("cobweb", Shape.THIN);
    public static final class_2248 field_10091 = block("redstone_wire", Shape.THIN);
    public static final class_2248 field_10121 = new class_2248("oak_sign", Shape.THIN, class_2625::new);
    public static final class_2248 field_31037 = block("light", Shape.REPLACEABLE);

    static {
        // Bedrock's -1 matches the game, but every other block here keeps class_2248's default
        // hardness of 1, where in the game it varies by block (stone 1.5, dirt 0.5, obsidian 50).
        field_9987.hardness = -1.0F;
    }

    private static Map<class_2960, class_2248> byId;

    private class_2246() {
    }

    /** The block of this list with the id (e.g. minecraft:stone), or null. */
    public static synchronized class_2248 byId(class_2960 id) {
        if (byId == null) {
            byId = new HashMap<>();
            for (Field field : class_2246.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == class_2248.class) {
                    try {
                        class_2248 block = (class_2248) field.get(null);
                        byId.put(class_2960.method_60656(block.name()), block);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // The game's block list has no lookup by id; there it goes through the block registry,
        // which gives air rather than null for an id it does not know.
        return byId.get(id);
    }

    /**
     * Blocks made here carry no block entity, though in the game the ender chest, furnace, smoker,
     * blast furnace and bell each have one.
     */
    private static class_2248 block(String name, Shape shape) {
        return new class_2248(name, shape, (BiFunction<class_2338, class_2680, class_2586>) null);
    }
}
