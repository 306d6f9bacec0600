/*
 * Persists per-player story progress as named saved data, with one mutable Entry per player UUID.
 * get asks the storage to either construct a fresh instance or decode a stored tag through load.
 * method_75 writes every Entry as a compound inside a "players" list, and load reads the same keys
 * back. Callers change state by mutating the Entry returned from getOrCreate. Because of that,
 * every Entry field needs a matching key in both load and method_75 to survive a reload.
 */
package beldavel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public class BeldavelProgressData extends class_18 {
	/**
	 * The name the storage keys this record by. Changing it means existing saved progress is no
	 * longer found.
	 */
	private static final String DATA_NAME = "beldavel_progress";
	/**
	 * A HashMap, so the order of players in the saved list is not stable between saves.
	 */
	private final Map<UUID, Entry> entries = new HashMap<>();

	/**
	 * The factory's first argument builds empty data when nothing is stored, and load decodes an
	 * existing tag. The third argument is passed as null.
	 */
	public static BeldavelProgressData get(class_3218 level) {
		class_26 storage = level.method_8503().method_30002().method_17983();
		class_18.class_8645<BeldavelProgressData> factory = new class_18.class_8645<>(
			BeldavelProgressData::new,
			BeldavelProgressData::load,
			null
		);
		return storage.method_17924(factory, DATA_NAME);
	}

	/**
	 * Rebuilds a fresh instance from the "players" list. Compounds without a "uuid" key are
	 * skipped. If two compounds share a UUID, the later one replaces the earlier.
	 */
	public static BeldavelProgressData load(class_2487 tag, class_7225.class_7874 provider) {
		BeldavelProgressData data = new BeldavelProgressData();
		class_2499 list = tag.method_10554("players", 10);
		for (int i = 0; i < list.size(); i++) {
			class_2487 playerTag = list.method_10602(i);
			if (!playerTag.method_10545("uuid")) {
				continue;
			}
			// UUID.fromString throws IllegalArgumentException on a malformed string, which aborts
			// the whole load.
			UUID uuid = UUID.fromString(playerTag.method_10558("uuid"));
			Entry entry = new Entry();
			entry.homePlaced = playerTag.method_10577("homePlaced");
			entry.firstNightPassed = playerTag.method_10577("firstNightPassed");
			entry.introTriggered = playerTag.method_10577("introTriggered");
			entry.loreStage = playerTag.method_10550("loreStage");
			entry.watchPlaced = playerTag.method_10577("watchPlaced");
			entry.villageThief = playerTag.method_10577("villageThief");
			// Sites are read only when the list key exists with the checked type. Each site also
			// needs a "dimension" entry of the checked type, otherwise it is silently dropped.
			if (playerTag.method_10573("villageTheftSites", 9)) {
				class_2499 sites = playerTag.method_10554("villageTheftSites", 10);
				for (int s = 0; s < sites.size(); s++) {
					class_2487 siteTag = sites.method_10602(s);
					if (siteTag.method_10573("dimension", 8)) {
						class_2338 sitePos = new class_2338(siteTag.method_10550("x"), siteTag.method_10550("y"), siteTag.method_10550("z"));
						entry.villageTheftSites.add(new VillageTheftSite(siteTag.method_10558("dimension"), sitePos));
					}
				}
			}
			// Any loaded site forces villageThief on. A stored true with an empty list is kept as
			// read, but the next save rewrites it as false.
			if (!entry.villageTheftSites.isEmpty()) {
				entry.villageThief = true;
			}
			entry.paranoiaLevel = playerTag.method_10550("paranoiaLevel");
			entry.badReputation = playerTag.method_10550("badReputation");
			entry.reputationLastChangeDay = playerTag.method_10550("reputationLastChangeDay");
			entry.reputationLastDecayDay = playerTag.method_10550("reputationLastDecayDay");
			entry.noHomeBedrockTrapTriggered = playerTag.method_10577("noHomeBedrockTrapTriggered");
			entry.lastParanoiaEventTick = playerTag.method_10537("lastParanoiaEventTick");
			entry.stalkerSightings = playerTag.method_10550("stalkerSightings");
			entry.eventSignSeenPlaced = playerTag.method_10577("eventSignSeenPlaced");
			entry.eventSignChestPlaced = playerTag.method_10577("eventSignChestPlaced");
			entry.memoryFragmentMask = playerTag.method_10550("memoryFragmentMask");
			entry.memoryFragmentsCollected = playerTag.method_10550("memoryFragmentsCollected");
			entry.voidTruthUnlocked = playerTag.method_10577("voidTruthUnlocked");
			entry.voidIntroSeen = playerTag.method_10577("voidIntroSeen");
			entry.memoryStructureSeenMask = playerTag.method_10550("memoryStructureSeenMask");
			entry.voidBossReady = playerTag.method_10577("voidBossReady");
			entry.voidBossMarkerPlaced = playerTag.method_10577("voidBossMarkerPlaced");
			entry.netherBossDefeated = playerTag.method_10577("netherBossDefeated");
			entry.finalBossDefeated = playerTag.method_10577("finalBossDefeated");
			entry.completedMainStory = playerTag.method_10577("completedMainStory");
			entry.nikitaRescued = playerTag.method_10577("nikitaRescued");
			entry.epilogueUnlocked = playerTag.method_10577("epilogueUnlocked");
			entry.epilogueBookGiven = playerTag.method_10577("epilogueBookGiven");
			entry.contactUnlocked = playerTag.method_10577("contactUnlocked");
			entry.contactShardMask = playerTag.method_10550("contactShardMask");
			entry.overworldMemorySpawnedMask = playerTag.method_10550("overworldMemorySpawnedMask");
			entry.overworldMemorySeenMask = playerTag.method_10550("overworldMemorySeenMask");
			// Presence is checked explicitly so that a missing key yields -1, matching the Entry
			// default, instead of whatever the int getter returns for an absent key.
			entry.lastOverworldStorySpawnDay = playerTag.method_10573("lastOverworldStorySpawnDay", 3)
				? playerTag.method_10550("lastOverworldStorySpawnDay") : -1;
			entry.pcAwarePromptShown = playerTag.method_10577("pcAwarePromptShown");
			entry.pcAwareChoiceMade = playerTag.method_10577("pcAwareChoiceMade");
			entry.pcAwareEnabled = playerTag.method_10577("pcAwareEnabled");
			entry.maxDaysSurvived = playerTag.method_10550("maxDaysSurvived");
			// Positions are rebuilt only when their has-flag is true, so an absent position stays
			// null rather than becoming the origin.
			if (playerTag.method_10577("hasHomePos")) {
				entry.homePos = new class_2338(playerTag.method_10550("homeX"), playerTag.method_10550("homeY"), playerTag.method_10550("homeZ"));
			}
			if (playerTag.method_10577("hasWatchPos")) {
				entry.watchPos = new class_2338(playerTag.method_10550("watchX"), playerTag.method_10550("watchY"), playerTag.method_10550("watchZ"));
			}
			data.entries.put(uuid, entry);
		}
		return data;
	}

	@Override
	public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
		class_2499 list = new class_2499();
		for (Map.Entry<UUID, Entry> mapEntry : entries.entrySet()) {
			UUID uuid = mapEntry.getKey();
			Entry entry = mapEntry.getValue();
			class_2487 playerTag = new class_2487();
			playerTag.method_10582("uuid", uuid.toString());
			playerTag.method_10556("homePlaced", entry.homePlaced);
			playerTag.method_10556("firstNightPassed", entry.firstNightPassed);
			playerTag.method_10556("introTriggered", entry.introTriggered);
			playerTag.method_10569("loreStage", entry.loreStage);
			playerTag.method_10556("watchPlaced", entry.watchPlaced);
			// Saved as derived from the site list, not from the field. A flag set without any
			// recorded site therefore persists as false.
			playerTag.method_10556("villageThief", !entry.villageTheftSites.isEmpty());
			class_2499 sites = new class_2499();
			for (VillageTheftSite site : entry.villageTheftSites) {
				// Sites missing a part are skipped rather than written half-formed. The record
				// already guarantees a non-null center, but dimension can still be null.
				if (site == null || site.dimension() == null || site.center() == null) {
					continue;
				}
				class_2487 siteTag = new class_2487();
				siteTag.method_10582("dimension", site.dimension());
				siteTag.method_10569("x", site.center().method_10263());
				siteTag.method_10569("y", site.center().method_10264());
				siteTag.method_10569("z", site.center().method_10260());
				sites.add(siteTag);
			}
			playerTag.method_10566("villageTheftSites", sites);
			playerTag.method_10569("paranoiaLevel", entry.paranoiaLevel);
			playerTag.method_10569("badReputation", entry.badReputation);
			playerTag.method_10569("reputationLastChangeDay", entry.reputationLastChangeDay);
			playerTag.method_10569("reputationLastDecayDay", entry.reputationLastDecayDay);
			playerTag.method_10556("noHomeBedrockTrapTriggered", entry.noHomeBedrockTrapTriggered);
			playerTag.method_10544("lastParanoiaEventTick", entry.lastParanoiaEventTick);
			playerTag.method_10569("stalkerSightings", entry.stalkerSightings);
			playerTag.method_10556("eventSignSeenPlaced", entry.eventSignSeenPlaced);
			playerTag.method_10556("eventSignChestPlaced", entry.eventSignChestPlaced);
			playerTag.method_10569("memoryFragmentMask", entry.memoryFragmentMask);
			playerTag.method_10569("memoryFragmentsCollected", entry.memoryFragmentsCollected);
			playerTag.method_10556("voidTruthUnlocked", entry.voidTruthUnlocked);
			playerTag.method_10556("voidIntroSeen", entry.voidIntroSeen);
			playerTag.method_10569("memoryStructureSeenMask", entry.memoryStructureSeenMask);
			playerTag.method_10556("voidBossReady", entry.voidBossReady);
			playerTag.method_10556("voidBossMarkerPlaced", entry.voidBossMarkerPlaced);
			playerTag.method_10556("netherBossDefeated", entry.netherBossDefeated);
			playerTag.method_10556("finalBossDefeated", entry.finalBossDefeated);
			playerTag.method_10556("completedMainStory", entry.completedMainStory);
			playerTag.method_10556("nikitaRescued", entry.nikitaRescued);
			playerTag.method_10556("epilogueUnlocked", entry.epilogueUnlocked);
			playerTag.method_10556("epilogueBookGiven", entry.epilogueBookGiven);
			playerTag.method_10556("contactUnlocked", entry.contactUnlocked);
			playerTag.method_10569("contactShardMask", entry.contactShardMask);
			playerTag.method_10569("overworldMemorySpawnedMask", entry.overworldMemorySpawnedMask);
			playerTag.method_10569("overworldMemorySeenMask", entry.overworldMemorySeenMask);
			playerTag.method_10569("lastOverworldStorySpawnDay", entry.lastOverworldStorySpawnDay);
			playerTag.method_10556("pcAwarePromptShown", entry.pcAwarePromptShown);
			playerTag.method_10556("pcAwareChoiceMade", entry.pcAwareChoiceMade);
			playerTag.method_10556("pcAwareEnabled", entry.pcAwareEnabled);
			playerTag.method_10569("maxDaysSurvived", entry.maxDaysSurvived);
			// A separate boolean marks presence, since a zero coordinate triple cannot be told
			// apart from "no position".
			boolean hasHomePos = entry.homePos != null;
			playerTag.method_10556("hasHomePos", hasHomePos);
			if (hasHomePos) {
				playerTag.method_10569("homeX", entry.homePos.method_10263());
				playerTag.method_10569("homeY", entry.homePos.method_10264());
				playerTag.method_10569("homeZ", entry.homePos.method_10260());
			}
			boolean hasWatchPos = entry.watchPos != null;
			playerTag.method_10556("hasWatchPos", hasWatchPos);
			if (hasWatchPos) {
				playerTag.method_10569("watchX", entry.watchPos.method_10263());
				playerTag.method_10569("watchY", entry.watchPos.method_10264());
				playerTag.method_10569("watchZ", entry.watchPos.method_10260());
			}
			list.add(playerTag);
		}
		tag.method_10566("players", list);
		return tag;
	}

	/**
	 * Creates and stores a default Entry on the first request for a UUID. The returned object is
	 * mutated in place by callers, and nothing here calls method_80.
	 */
	public Entry getOrCreate(UUID playerId) {
		return entries.computeIfAbsent(playerId, k -> new Entry());
	}

	/**
	 * A plain mutable holder. Fields default to false, 0 or null, except for the empty site list
	 * and lastOverworldStorySpawnDay, which starts at -1.
	 */
	public static class Entry {
		public boolean homePlaced;
		public class_2338 homePos;
		public int loreStage;
		public boolean firstNightPassed;
		public boolean introTriggered;
		public boolean watchPlaced;
		public class_2338 watchPos;
		public boolean villageThief;
		public List<VillageTheftSite> villageTheftSites = new ArrayList<>();
		public int paranoiaLevel;
		public int badReputation;
		public int reputationLastChangeDay;
		public int reputationLastDecayDay;
		public boolean noHomeBedrockTrapTriggered;
		public long lastParanoiaEventTick;
		public int stalkerSightings;
		public boolean eventSignSeenPlaced;
		public boolean eventSignChestPlaced;
		public int memoryFragmentMask;
		public int memoryFragmentsCollected;
		public boolean voidTruthUnlocked;
		public boolean voidIntroSeen;
		public int memoryStructureSeenMask;
		public boolean voidBossReady;
		public boolean voidBossMarkerPlaced;
		public boolean netherBossDefeated;
		public boolean finalBossDefeated;
		public boolean completedMainStory;
		public boolean nikitaRescued;
		public boolean epilogueUnlocked;
		public boolean epilogueBookGiven;
		public boolean contactUnlocked;
		/**
		 * Only bits 0–5 are used, as shard indices by BeldavelPostgameArg.
		 */
		public int contactShardMask;
		public int overworldMemorySpawnedMask;
		public int overworldMemorySeenMask;
		/**
		 * -1 means no spawn day has been recorded yet. load restores -1 when the key is absent.
		 */
		public int lastOverworldStorySpawnDay = -1;
		public boolean pcAwarePromptShown;
		public boolean pcAwareChoiceMade;
		public boolean pcAwareEnabled;
		public int maxDaysSurvived;
	}

	/**
	 * The compact constructor replaces a null center with class_2338.field_10980 and otherwise
	 * stores center.method_10062(), so center() is never null. dimension is not checked.
	 */
	public record VillageTheftSite(String dimension, class_2338 center) {
		public VillageTheftSite {
			center = center == null ? class_2338.field_10980 : center.method_10062();
		}
	}
}
