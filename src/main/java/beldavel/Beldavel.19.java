package beldavel;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3793;
import net.minecraft.class_9262;
import net.minecraft.class_9301;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Beldavel implements ModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger("beldavel");
	public static final Random RANDOM = new Random();
	public static final class_1792 MEMORY_FRAGMENT = new class_1792(new class_1792.class_1793().method_7889(1));
	private static final String[] VOID_MEMORY_BASE = {"memory1", "memory2", "memory3"};
	private static final String[] FRIEND_KEYS = {"frostlark", "quillmoth", "tidewarden"};

	private class_1799 createMindBook(class_3222 player, boolean trueMemoryMode) {
		boolean ru = isRussian(player);
		List<class_9262<String>> pages;
		if (trueMemoryMode) {
			pages = ru
				? List.of(
					class_9262.method_57137("Мы не уходили.\nМы правда пытались\nдо тебя достучаться."),
					class_9262.method_57137("Ты слышал не нас,\nа свою боль."),
					class_9262.method_57137("Если ты читаешь это,\nНикита все еще внутри."))
				: List.of(
					class_9262.method_57137("We did not leave.\nWe really tried\nto reach you."),
					class_9262.method_57137("You were not hearing us.\nYou were hearing your pain."),
					class_9262.method_57137("If you can read this,\nNikita is still inside."));
		} else {
			pages = ru
				? List.of(
					class_9262.method_57137("Они лгут.\nОни всегда уходят."),
					class_9262.method_57137("Делай что первым:\nне верь никому\nи не отпускай никого."),
					class_9262.method_57137("Если они вошли сюда,\nоставь их здесь навсегда."))
				: List.of(
					class_9262.method_57137("They lie.\nThey always leave."),
					class_9262.method_57137("Act first:\ntrust no one\nand let no one go."),
					class_9262.method_57137("If they came in here,\nkeep them here forever."));
		}
		// The title is a translation key, but the pages are literal text already chosen by
		// isRussian.
		class_1799 stack = new class_1799(class_1802.field_8674);
		stack.method_57379(class_9334.field_49631, class_2561.method_43471("beldavel.void.room.book.title"));
		stack.method_57379(class_9334.field_49653, new class_9301(pages));
		return stack;
	}

	private boolean isRussian(class_3222 player) {
		return BeldavelPlayerLanguage.isRussian(player);
	}

	/**
	 * Picks the three base memories in random order, then memory4fake, then memory4real. Returns
	 * null once all five are seen, so callers must handle null.
	 */
	private String pickNextVoidMemoryTemplate(BeldavelProgressData.Entry entry) {
		List<String> candidates = new ArrayList<>();
		for (String id : VOID_MEMORY_BASE) {
			if (!hasSeenVoidMemory(entry, id)) {
				candidates.add(id);
			}
		}
		if (candidates.isEmpty()) {
			if (!hasSeenVoidMemory(entry, "memory4fake")) {
				candidates.add("memory4fake");
			} else if (!hasSeenVoidMemory(entry, "memory4real")) {
				candidates.add("memory4real");
			}
		}
		if (candidates.isEmpty()) {
			return null;
		}
		return candidates.get(RANDOM.nextInt(candidates.size()));
	}

	private boolean hasSeenVoidMemory(BeldavelProgressData.Entry entry, String templateId) {
		int bit = memoryBitForTemplate(templateId);
		// Unknown template IDs map to -1 and are never reported as seen.
		return bit >= 0 && (entry.memoryStructureSeenMask & (1 << bit)) != 0;
	}

	private void markVoidMemorySeen(BeldavelProgressData progress, BeldavelProgressData.Entry entry, String templateId) {
		int bit = memoryBitForTemplate(templateId);
		if (bit < 0) {
			return;
		}
		int mask = entry.memoryStructureSeenMask;
		int updated = mask | (1 << bit);
		// progress.method_80() runs only when a new bit is set, so marking the same memory again
		// changes nothing.
		if (updated != mask) {
			entry.memoryStructureSeenMask = updated;
			progress.method_80();
		}
	}

	/**
	 * The seen mask uses bits 0-4 for memory1, memory2, memory3, memory4fake and memory4real. The
	 * fragment mask uses bits 0-3. For example, seen 0b10111 (23) gives fragments 0b1111 (15) and
	 * 4 collected, but seen 0b01111 (fake only) gives 0b0111 and 3 collected.
	 */
	private boolean updateVoidMemoryProgressFromSeen(BeldavelProgressData.Entry entry) {
		int progressMask = 0;
		if ((entry.memoryStructureSeenMask & 1) != 0) {
			progressMask |= 1;
		}
		if ((entry.memoryStructureSeenMask & 2) != 0) {
			progressMask |= 2;
		}
		if ((entry.memoryStructureSeenMask & 4) != 0) {
			progressMask |= 4;
		}
		// Only the real fourth memory fills the fourth fragment; the fake one does not count
		if ((entry.memoryStructureSeenMask & 16) != 0) {
			progressMask |= 8;
		}
		// The fragment mask is rebuilt from the seen mask each time, so fragment bits not backed
		// by a seen memory are cleared.
		entry.memoryFragmentMask = progressMask;
		entry.memoryFragmentsCollected = Integer.bitCount(progressMask);
		// This is true only on the call that first reaches four fragments. voidTruthUnlocked is
		// never cleared here.
		boolean justUnlocked = !entry.voidTruthUnlocked && entry.memoryFragmentsCollected >= 4;
		if (justUnlocked) {
			entry.voidTruthUnlocked = true;
		}
		return justUnlocked;
	}

	private int memoryBitForTemplate(String templateId) {
		return switch (templateId) {
			case "memory1" -> 0;
			case "memory2" -> 1;
			case "memory3" -> 2;
			case "memory4fake" -> 3;
			case "memory4real" -> 4;
			default -> -1;
		};
	}

	private class_2338 tryPlaceVoidMemoryStructure(class_3222 player, class_3218 world, String templateId, class_2338 anchor) {
		class_2960 id = class_2960.method_60655("beldavel", templateId);
		Optional<class_3499> maybeTemplate = world.method_14183().method_15094(id);
		if (maybeTemplate.isEmpty()) {
			LOGGER.warn("Void memory template not found: {}", id);
			runtimeMessage(player, class_2561.method_43469("beldavel.memory.template_missing", new Object[]{id.toString()}));
			return null;
		}
		class_3499 template = maybeTemplate.get();
		class_2382 size = template.method_15160();
		int preferredY = (int) Math.floor(player.method_23318());
		// Tries 36 random centres within -12..12 blocks of the anchor on each axis, because
		// nextInt(25) - 12 spans that range.
		for (int attempt = 0; attempt < 36; attempt++) {
			int x = anchor.method_10263() + RANDOM.nextInt(25) - 12;
			int z = anchor.method_10260() + RANDOM.nextInt(25) - 12;
			// floorDiv keeps negative coordinates in the right chunk. x = -1 gives chunk -1, where
			// -1 / 16 would give 0.
			world.method_8497(Math.floorDiv(x, 16), Math.floorDiv(z, 16));
			class_2338 surface = findSafeSurface(world, x, preferredY, z);
			// With no safe surface, y is the player's block Y, but never below one above
			// world.method_31607().
			int y = surface != null ? surface.method_10264() : Math.max(world.method_31607() + 1, preferredY);
			// Shifts the origin by half the template size so the template is centred near (x, z).
			// A width of 9 moves the origin 4 blocks.
			class_2338 origin = new class_2338(x - size.method_10263() / 2, y, z - size.method_10260() / 2);
			if (placeMemoryTemplate(world, template, origin, size)) {
				return origin;
			}
		}
		// After all random tries fail, one last try is centred on the anchor itself.
		class_2338 fallbackSurface = findSafeSurface(world, anchor.method_10263(), preferredY, anchor.method_10260());
		int fallbackY = fallbackSurface != null ? fallbackSurface.method_10264() : Math.max(world.method_31607() + 1, preferredY);
		class_2338 fallback = new class_2338(anchor.method_10263() - size.method_10263() / 2, fallbackY, anchor.method_10260() - size.method_10260() / 2);
		if (placeMemoryTemplate(world, template, fallback, size)) {
			return fallback;
		}
		return null;
	}

	private class_2338 tryPlaceVoidMemoryStructureNearPlayer(class_3222 player, class_3218 world, String templateId) {
		class_2960 id = class_2960.method_60655("beldavel", templateId);
		Optional<class_3499> maybeTemplate = world.method_14183().method_15094(id);
		if (maybeTemplate.isEmpty()) {
			LOGGER.warn("Void memory template not found (debug): {}", id);
			runtimeMessage(player, class_2561.method_43469("beldavel.memory.template_missing", new Object[]{id.toString()}));
			return null;
		}
		class_3499 template = maybeTemplate.get();
		class_2382 size = template.method_15160();
		class_2338 playerPos = player.method_24515();
		int preferredY = (int) Math.floor(player.method_23318());
		// These are fixed centres 18 to 26 blocks from the player, tried in order. Placement here
		// always uses rotation field_11467 rather than a random one.
		int[][] offsets = new int[][] {
			{18, 0}, {-18, 0}, {0, 18}, {0, -18},
			{24, 10}, {-24, 10}, {24, -10}, {-24, -10}
		};
		for (int[] offset : offsets) {
			int centerX = playerPos.method_10263() + offset[0];
			int centerZ = playerPos.method_10260() + offset[1];
			world.method_8497(Math.floorDiv(centerX, 16), Math.floorDiv(centerZ, 16));
			class_2338 surface = findSafeSurface(world, centerX, preferredY, centerZ);
			int y = surface != null ? surface.method_10264() : Math.max(world.method_31607() + 1, preferredY);
			class_2338 origin = new class_2338(centerX - size.method_10263() / 2, y, centerZ - size.method_10260() / 2);
			if (placeMemoryTemplate(world, template, origin, size, class_2470.field_11467)) {
				return origin;
			}
		}
		return null;
	}

	private boolean placeMemoryTemplate(class_3218 world, class_3499 template, class_2338 origin, class_2382 size) {
		return placeMemoryTemplate(world, template, origin, size, randomTemplateRotation());
	}

	private boolean placeMemoryTemplate(class_3218 world, class_3499 template, class_2338 origin, class_2382 size, class_2470 rotation) {
		// Loads every chunk from 2 blocks before the origin to size + 8 blocks past it before
		// placing. For example, origin x 30 with width 9 covers chunks 1 to 2.
		forceLoadTemplateChunks(world, origin, size);
		class_3492 settings = new class_3492()
			.method_15123(rotation)
			.method_15125(class_2415.field_11302)
			.method_15133(false)
			.method_16184(class_3793.field_16718);
		return template.method_15172(world, origin, origin, settings, world.field_9229, 2);
	}

	private void forceLoadTemplateChunks(class_3218 world, class_2338 origin, class_2382 size) {
		int spanX = size.method_10263() + 8;
		int spanZ = size.method_10260() + 8;
		int minChunkX = Math.floorDiv(origin.method_10263() - 2, 16);
		int maxChunkX = Math.floorDiv(origin.method_10263() + spanX, 16);
		int minChunkZ = Math.floorDiv(origin.method_10260() - 2, 16);
		int maxChunkZ = Math.floorDiv(origin.method_10260() + spanZ, 16);
		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
				world.method_8497(chunkX, chunkZ);
			}
		}
	}

	private class_2470 randomTemplateRotation() {
		return switch (RANDOM.nextInt(4)) {
			case 1 -> class_2470.field_11463;
			case 2 -> class_2470.field_11464;
			case 3 -> class_2470.field_11465;
			default -> class_2470.field_11467;
		};
	}

	private class_1799 createMemoryFragmentStack(int fragmentId) {
		class_1799 stack = new class_1799(MEMORY_FRAGMENT);
		// fragmentId is 0-based, so it is shown as 1..4 "of 4".
		stack.method_57379(class_9334.field_49631, class_2561.method_43469("beldavel.memory.fragment.named", new Object[]{fragmentId + 1, 4}));
		return stack;
	}

	/**
	 * Returns a random unset bit among bits 0-3, or -1 when all four are set. For example, mask
	 * 0b1010 yields 0 or 2.
	 */
	private int pickMissingFragment(int mask) {
		int[] missing = new int[4];
		int count = 0;
		for (int i = 0; i < 4; i++) {
			if ((mask & (1 << i)) == 0) {
				missing[count++] = i;
			}
		}
		if (count == 0) {
			return -1;
		}
		return missing[RANDOM.nextInt(count)];
	}

	private String randomFriendKey() {
		return FRIEND_KEYS[RANDOM.nextInt(FRIEND_KEYS.length)];
	}

	private String friendDisplayName(String friendKey) {
		if ("quillmoth".equals(friendKey)) {
			return "Quillmoth";
		}
		if ("tidewarden".equals(friendKey)) {
			return "Tidewarden";
		}
		// Any other key, including null, is shown as Frostlark.
		return "Frostlark";
	}

	private void sendFriendChat(class_3218 world, String friendKey, class_2561 message) {
		String prefix = "<" + friendDisplayName(friendKey) + "> ";
		class_2561 full = class_2561.method_43470(prefix).method_10852(message);
		// Reaches only the players listed by world.method_18456(), unlike
		// broadcastYellowServerLine, which reaches every player in the server's list.
		for (class_3222 player : world.method_18456()) {
			player.method_43496(full);
		}
	}

	private void sendFriendChatToPlayer(class_3222 player, String friendKey, class_2561 message) {
		String prefix = "<" + friendDisplayName(friendKey) + "> ";
		player.method_43496(class_2561.method_43470(prefix).method_10852(message));
	}

	/**
	 * Sends a "left the game"-style yellow line to every online player.
	 */
	private void broadcastYellowServerLine(MinecraftServer server, String line) {
		// Null servers and null or blank lines are skipped silently.
		if (server == null || line == null || line.isBlank()) {
			return;
		}
		class_2561 text = class_2561.method_43470(line).method_27692(class_124.field_1054);
		for (class_3222 online : server.method_3760().method_14571()) {
			online.method_43496(text);
		}
	}

	private void announceFinalVictoryLeaves(MinecraftServer server) {
		broadcastYellowServerLine(server, "Beldavel left the game");
		broadcastYellowServerLine(server, "Frostlark left the game");
		broadcastYellowServerLine(server, "Quillmoth left the game");
		broadcastYellowServerLine(server, "Tidewarden left the game");
	}

}
