/*
 * Tracks six contact shards as bits of an entry's contactShardMask and turns them into displayable
 * contact text. awardPreFinalShard grants five of the shards by site id, and unlockAfterFinal
 * grants the remaining one. unlockAfterFinal also sets the postgame flags and sets contactUnlocked
 * once every bit is present. maskedContact and fullContact render the text, with placeholders for
 * missing shards, and createEpilogueBook puts that text on the last page of a book. Each method
 * that mutates an entry calls progress.method_80 only when something actually changed.
 */
package beldavel;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_9262;
import net.minecraft.class_9301;
import net.minecraft.class_9334;

public final class BeldavelPostgameArg {
	/**
	 * Must equal the number of rows in CONTACT_PARTS. It drives the render loop and the all-shards
	 * mask, (1 << 6) - 1 = 63.
	 */
	private static final int CONTACT_SHARD_COUNT = 6;
	/**
	 * Each index is both a bit position in contactShardMask and a row of CONTACT_PARTS. SHARD_AT_M
	 * is granted only by unlockAfterFinal, never by a site.
	 */
	private static final int SHARD_ECHO = 0;
	private static final int SHARD_FOX = 1;
	private static final int SHARD_LY = 2;
	private static final int SHARD_AT_M = 3;
	private static final int SHARD_AIL = 4;
	private static final int SHARD_DOT_EXAMPLE = 5;
	// Contact address split into shards; each shard is unlocked separately.
	private static final char[][] CONTACT_PARTS = new char[][]{
		{'e', 'c', 'h', 'o'},
		{'f', 'o', 'x'},
		{'l', 'y'},
		{'@', 'm'},
		{'a', 'i', 'l'},
		{'.', 'e', 'x', 'a', 'm', 'p', 'l', 'e'}
	};

	private BeldavelPostgameArg() {
	}

	/**
	 * Returns true only when a new bit was set. A null entry or siteId, an unknown site, or an
	 * already owned shard all return false, and progress is then not touched. For example,
	 * "archive_cell" maps to index 4, so bit 16 is set. progress must be non-null whenever a new
	 * shard is set.
	 */
	public static boolean awardPreFinalShard(BeldavelProgressData progress, BeldavelProgressData.Entry entry, String siteId) {
		if (entry == null || siteId == null) {
			return false;
		}
		int shard = switch (siteId) {
			case "home_fragment" -> SHARD_ECHO;
			case "survival_camp" -> SHARD_FOX;
			case "friend_camp" -> SHARD_LY;
			case "archive_cell" -> SHARD_AIL;
			case "boundary_fault" -> SHARD_DOT_EXAMPLE;
			default -> -1;
		};
		if (shard < 0) {
			return false;
		}
		boolean changed = setShard(entry, shard);
		if (changed) {
			progress.method_80();
		}
		return changed;
	}

	/**
	 * entry must be non-null because it is dereferenced without a check. A second call finds every
	 * flag already set and returns false.
	 */
	public static boolean unlockAfterFinal(BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		boolean changed = false;
		if (!entry.completedMainStory) {
			entry.completedMainStory = true;
			changed = true;
		}
		if (!entry.nikitaRescued) {
			entry.nikitaRescued = true;
			changed = true;
		}
		if (!entry.epilogueUnlocked) {
			entry.epilogueUnlocked = true;
			changed = true;
		}
		// The shard is set before the completeness check. That way a player who already holds the
		// five site shards gets contactUnlocked in this same call.
		changed |= setShard(entry, SHARD_AT_M);
		if (!entry.contactUnlocked && hasAllShards(entry.contactShardMask)) {
			entry.contactUnlocked = true;
			changed = true;
		}
		if (changed) {
			progress.method_80();
		}
		return changed;
	}

	/**
	 * A null entry renders as mask 0. A missing shard shows "_" for indices 0–2 and "..." for
	 * indices 3–5. For example, mask 3 gives the first two parts, then one underscore, then three
	 * ellipses.
	 */
	public static String maskedContact(BeldavelProgressData.Entry entry) {
		int mask = entry == null ? 0 : entry.contactShardMask;
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < CONTACT_SHARD_COUNT; i++) {
			if ((mask & (1 << i)) != 0) {
				out.append(CONTACT_PARTS[i]);
			} else {
				out.append(i >= 3 ? "..." : "_");
			}
		}
		return out.toString();
	}

	public static String fullContact(BeldavelProgressData.Entry entry) {
		// The contactUnlocked flag decides the result, not the mask. An entry with all six bits
		// but the flag unset still gets the masked form.
		if (entry != null && entry.contactUnlocked) {
			StringBuilder out = new StringBuilder();
			for (char[] part : CONTACT_PARTS) {
				out.append(part);
			}
			return out.toString();
		}
		return maskedContact(entry);
	}

	/**
	 * Builds three pages in the chosen language. The third page picks its wording from the same
	 * contactUnlocked test that fullContact uses, so the wording always matches the contact text.
	 * The title is a translation key, while the page text is literal.
	 */
	public static class_1799 createEpilogueBook(boolean russian, BeldavelProgressData.Entry entry) {
		String contact = fullContact(entry);
		List<class_9262<String>> pages;
		if (russian) {
			pages = List.of(
				class_9262.method_57137("Что? .\nНе верю.\nЯ проснулся."),
				class_9262.method_57137("Спасибо!\nя зря верил этому парню,\nНе знаю кто ты, но спасибо"),
				class_9262.method_57137((entry != null && entry.contactUnlocked
					? "Просто напиши мне...\nнапиши мне:\n" + contact
					: "Просто напиши мне...,\nконтакт пока не собран:\n" + contact))
			);
		} else {
			pages = List.of(
				class_9262.method_57137("What?.. \nI can't believe it.\nI woke up."),
				class_9262.method_57137("Thank you!\nI trusted that guy for nothing,\nI don't know who you are, but thank you."),
				class_9262.method_57137((entry != null && entry.contactUnlocked
					? "Just write to me...\nwrite to me:\n" + contact
					: "Just write to me...,\nthe contact is still incomplete:\n" + contact))
			);
		}
		class_1799 stack = new class_1799(class_1802.field_8674);
		stack.method_57379(class_9334.field_49631, class_2561.method_43471("beldavel.epilogue.book.title"));
		stack.method_57379(class_9334.field_49653, new class_9301(pages));
		return stack;
	}

	/**
	 * Sets a bit at most once, so repeated calls are harmless. shardIndex is expected to be one of
	 * the indices 0–5 above.
	 */
	private static boolean setShard(BeldavelProgressData.Entry entry, int shardIndex) {
		int bit = 1 << shardIndex;
		if ((entry.contactShardMask & bit) != 0) {
			return false;
		}
		entry.contactShardMask |= bit;
		return true;
	}

	/**
	 * Bits above the sixth are ignored, so a mask of 127 still counts as complete.
	 */
	private static boolean hasAllShards(int mask) {
		int required = (1 << CONTACT_SHARD_COUNT) - 1;
		return (mask & required) == required;
	}
}
