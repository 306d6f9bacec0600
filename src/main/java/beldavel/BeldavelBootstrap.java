/*
 * Registers the mod's content at startup: initialize runs, in a fixed order, default attributes
 * for four entity types, sounds, network payloads, blocks and items, and then creative tab
 * entries. The entity types and content objects come from static fields of Beldavel. Each
 * attribute set is built by a private helper that starts from class_1642's base builder and sets
 * five values.
 */
package beldavel;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1642;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class BeldavelBootstrap {
	private BeldavelBootstrap() {}

	public static void initialize(Beldavel mod) {
		registerAttributes();
		BeldavelSounds.init();
		BeldavelNetworking.registerPayloads();
		registerContent();
		registerCreativeTabs();
	}

	/**
	 * Pairs each of the four entity types with its own attribute set, one helper per type.
	 */
	private static void registerAttributes() {
		FabricDefaultAttributeRegistry.register(Beldavel.BELDAVEL_STALKER, createStalkerAttributes());
		FabricDefaultAttributeRegistry.register(Beldavel.BELDAVEL_BOSS, createBossAttributes());
		FabricDefaultAttributeRegistry.register(Beldavel.BELDAVEL_CLONE, createCloneAttributes());
		FabricDefaultAttributeRegistry.register(Beldavel.BELDAVEL_FRIEND, createFriendAttributes());
	}

	/**
	 * Three ids (void_gate, void_return, fractured_memory) each get one entry in field_41175 and
	 * one in field_41178 under the same name, which pairs a block with its item. The other three
	 * ids go only into field_41178.
	 */
	private static void registerContent() {
		class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("beldavel", "watcher_egg"), Beldavel.WATCHER_EGG);
		class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("beldavel", "hunter_egg"), Beldavel.HUNTER_EGG);
		class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("beldavel", "memory_fragment"), Beldavel.MEMORY_FRAGMENT);
		class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("beldavel", "void_gate"), Beldavel.VOID_GATE_BLOCK);
		class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("beldavel", "void_gate"), Beldavel.VOID_GATE_ITEM);
		class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("beldavel", "void_return"), Beldavel.VOID_RETURN_BLOCK);
		class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("beldavel", "void_return"), Beldavel.VOID_RETURN_ITEM);
		class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("beldavel", "fractured_memory"), Beldavel.FRACTURED_MEMORY_BLOCK);
		class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("beldavel", "fractured_memory"), Beldavel.FRACTURED_MEMORY_ITEM);
	}

	/**
	 * field_40205 gets both eggs from one listener. field_40197 gets two separate listeners, and
	 * both of them run, so both void items are added to that tab.
	 */
	private static void registerCreativeTabs() {
		ItemGroupEvents.modifyEntriesEvent(class_7706.field_40205).register(entries -> {
			entries.method_45421(Beldavel.WATCHER_EGG);
			entries.method_45421(Beldavel.HUNTER_EGG);
		});

		ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries -> entries.method_45421(Beldavel.VOID_GATE_ITEM));
		ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries -> entries.method_45421(Beldavel.VOID_RETURN_ITEM));
		ItemGroupEvents.modifyEntriesEvent(class_7706.field_40195).register(entries -> entries.method_45421(Beldavel.FRACTURED_MEMORY_ITEM));
		ItemGroupEvents.modifyEntriesEvent(class_7706.field_41062).register(entries -> entries.method_45421(Beldavel.MEMORY_FRAGMENT));
	}

	/**
	 * Uses the same five attributes, in the same order, as the other three helpers, so the sets
	 * differ only in values. The stalker's first value, 1024, is 32 times the friend's 32.
	 */
	private static class_5132.class_5133 createStalkerAttributes() {
		return class_1642.method_26940()
			.method_26868(class_5134.field_23716, 1024.0)
			.method_26868(class_5134.field_23719, 0.3)
			.method_26868(class_5134.field_23721, 10.0)
			.method_26868(class_5134.field_23717, 64.0)
			.method_26868(class_5134.field_23718, 1.0);
	}

	/**
	 * These are defaults only: spawnBoss in BeldavelBossWorld overrides four of them on the boss it
	 * spawns. For example, 200 becomes 80 and 12 becomes 0, while 48 is kept.
	 */
	private static class_5132.class_5133 createBossAttributes() {
		return class_1642.method_26940()
			.method_26868(class_5134.field_23716, 200.0)
			.method_26868(class_5134.field_23719, 0.25)
			.method_26868(class_5134.field_23721, 12.0)
			.method_26868(class_5134.field_23717, 48.0)
			.method_26868(class_5134.field_23718, 0.8);
	}

	/**
	 * Against the boss defaults, the clone has a much lower first value (46 against 200) but the
	 * highest second value of all four sets, 0.35.
	 */
	private static class_5132.class_5133 createCloneAttributes() {
		return class_1642.method_26940()
			.method_26868(class_5134.field_23716, 46.0)
			.method_26868(class_5134.field_23719, 0.35)
			.method_26868(class_5134.field_23721, 7.0)
			.method_26868(class_5134.field_23717, 40.0)
			.method_26868(class_5134.field_23718, 0.2);
	}

	/**
	 * The friend has the smallest first and third values of the four sets, 32 and 3.
	 */
	private static class_5132.class_5133 createFriendAttributes() {
		return class_1642.method_26940()
			.method_26868(class_5134.field_23716, 32.0)
			.method_26868(class_5134.field_23719, 0.24)
			.method_26868(class_5134.field_23721, 3.0)
			.method_26868(class_5134.field_23717, 32.0)
			.method_26868(class_5134.field_23718, 0.2);
	}
}
