package beldavel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1263;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4970;
import net.minecraft.class_8242;

public class Beldavel implements ModInitializer {
	public static final Random RANDOM = new Random();
	public static final class_2248 FRACTURED_MEMORY_BLOCK = new class_2248(class_4970.class_2251.method_9637().method_9629(2.6F, 6.0F));

	/**
	 * Each map reads and writes one field of the per-player runtime state through the getter and
	 * setter passed here.
	 */
	private final Map<UUID, Integer> voidMindTimers = runtimeStore.mapView(s -> s.voidState.mindTimer, (s, v) -> s.voidState.mindTimer = v);
	private final Map<UUID, Integer> voidProtectCooldowns = runtimeStore.mapView(s -> s.voidState.protectCooldown, (s, v) -> s.voidState.protectCooldown = v);
	private final Map<UUID, Integer> voidSceneTimers = runtimeStore.mapView(s -> s.voidState.sceneTimer, (s, v) -> s.voidState.sceneTimer = v);
	private final Map<UUID, ActiveMemorySite> activeMemorySites = runtimeStore.mapView(s -> s.voidState.activeMemorySite, (s, v) -> s.voidState.activeMemorySite = v);
	private final Map<UUID, FriendEncounter> activeFriendEncounters = runtimeStore.mapView(s -> s.encounters.friendEncounter, (s, v) -> s.encounters.friendEncounter = v);
	private final Map<UUID, List<PendingFriendLine>> pendingFriendLines = runtimeStore.mapView(s -> s.encounters.pendingFriendLines, (s, v) -> s.encounters.pendingFriendLines = v);

	private String pickStarterFriendForEcho(boolean trueMemory) {
		if (trueMemory) {
			// True memories favour oakmoth 62 to 38; otherwise greywren is favoured 68 to 32.
			return RANDOM.nextFloat() < 0.62F ? "oakmoth" : "greywren";
		}
		return RANDOM.nextFloat() < 0.68F ? "greywren" : "oakmoth";
	}

	private String pickFriendEchoKey(String friendKey, boolean trueMemory) {
		if (isMiron(friendKey)) {
			if (trueMemory) {
				return RANDOM.nextBoolean()
						? "beldavel.friend.wren.true.1"
						: "beldavel.friend.wren.true.2";
			}
			// Picks a distorted line from 1 to 3.
			int idx = 1 + RANDOM.nextInt(3);
			return "beldavel.friend.wren.distorted." + idx;
		}
		if (trueMemory) {
			return RANDOM.nextBoolean()
					? "beldavel.friend.moth.true.1"
					: "beldavel.friend.moth.true.2";
		}
		int idx = 1 + RANDOM.nextInt(3);
		return "beldavel.friend.moth.distorted." + idx;
	}

	private boolean isMiron(String friendKey) {
		return "greywren".equals(friendKey);
	}

	private boolean isIvan(String friendKey) {
		return "oakmoth".equals(friendKey);
	}

	private String otherFriendKey(String friendKey) {
		if (isMiron(friendKey)) {
			return "oakmoth";
		}
		if (isIvan(friendKey)) {
			return "greywren";
		}
		// An unknown key gets either friend at random.
		return RANDOM.nextBoolean() ? "greywren" : "oakmoth";
	}

	private void enqueueFriendLine(UUID playerId, String friendKey, String messageKey, int delayTicks) {
		List<PendingFriendLine> queue = pendingFriendLines.computeIfAbsent(playerId, k -> new ArrayList<>());
		// Delays below 1 are raised to 1, so a line is never ready before its first tick.
		queue.add(new PendingFriendLine(friendKey, messageKey, Math.max(1, delayTicks)));
	}

	private void tickPendingFriendLines(class_3218 world, UUID playerId) {
		List<PendingFriendLine> queue = pendingFriendLines.get(playerId);
		if (queue == null || queue.isEmpty()) {
			// The empty queue is removed so the map keeps no entry for idle players.
			pendingFriendLines.remove(playerId);
			return;
		}
		// All lines are aged first and the ready ones removed before any is sent, so lines that
		// become ready on the same tick go out in queue order.
		for (PendingFriendLine line : queue) {
			line.tick();
		}
		List<PendingFriendLine> emit = new ArrayList<>();
		queue.removeIf(line -> {
			if (line.ready()) {
				emit.add(line);
				return true;
			}
			return false;
		});
		for (PendingFriendLine line : emit) {
			sendFriendChat(world, line.friendKey(), class_2561.method_43471(line.messageKey()));
		}
		if (queue.isEmpty()) {
			pendingFriendLines.remove(playerId);
		}
	}

	private boolean triggerVoidRupture(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, boolean force) {
		// The rupture friend lives 34 ticks; without a spawn spot, only a forced call gets the
		// plain effect and sound.
		if (spawnFriendEncounter(player, world, playerId, FriendMode.RUPTURE, randomFriendKey(), false, 34)) {
			runtimeMessage(player, class_2561.method_43471("beldavel.friend.rupture"));
			return true;
		}

		if (!force) {
			return false;
		}
		player.method_6092(new class_1293(class_1294.field_5919, 35, 0, false, false));
		world.method_8396(null, player.method_24515(), class_3417.field_14713, class_3419.field_15251, 0.9F, 0.6F);
		return true;
	}

	private boolean triggerVoidProtect(class_3222 player, class_3218 world, UUID playerId, boolean force) {
		if (!spawnFriendEncounter(player, world, playerId, FriendMode.PROTECT, randomFriendKey(), true, 100)) {
			return false;
		}
		player.method_6092(new class_1293(class_1294.field_5924, 120, 1, false, true));
		player.method_6092(new class_1293(class_1294.field_5907, 120, 0, false, true));
		player.method_6092(new class_1293(class_1294.field_5904, 80, 0, false, true));
		world.method_8396(null, player.method_24515(), class_3417.field_26980, class_3419.field_15256, 0.8F, 1.25F);
		runtimeMessage(player, class_2561.method_43471("beldavel.friend.protect"));
		// A forced protect has a short 200-tick cooldown; a natural one waits 1800.
		voidProtectCooldowns.put(playerId, force ? 200 : 1800);
		return true;
	}

	private boolean triggerVoidFragment(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
		return triggerVoidRoom(player, world, playerId, progress, entry, true);
	}

	/**
	 * Shared by the forced fragment path and the normal path; force skips the scene-timer gate and
	 * always repeats the reminder for a pending site.
	 */
	private boolean triggerVoidRoom(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry, boolean force) {
		ActiveMemorySite active = activeMemorySites.get(playerId);
		// While an unseen site is pending, this returns true with or without a reminder, so no
		// second structure is placed until the first is seen.
		if (active != null && !hasSeenVoidMemory(entry, active.templateId())) {
			if (force || active.shouldRemind()) {
				active.refreshReminder();
				int dxHint = active.pos().method_10263() - player.method_24515().method_10263();
				int dzHint = active.pos().method_10260() - player.method_24515().method_10260();
				runtimeMessage(player, class_2561.method_43469(
						"beldavel.memory.spawned",
						active.templateId(),
						active.pos().method_10263(),
						active.pos().method_10264(),
						active.pos().method_10260(),
						dxHint,
						dzHint
				));
			}
			return true;
		}

		// An unforced call during the scene cooldown shows an observe encounter instead of a new
		// room.
		if (!force && voidSceneTimers.getOrDefault(playerId, 0) > 0) {
			return triggerVoidObserve(player, world, playerId, entry, false);
		}

		String templateId = pickNextVoidMemoryTemplate(entry);
		// A null template means every memory has been seen; the player gets an echo instead.
		if (templateId == null) {
			runtimeMessage(player, class_2561.method_43471("beldavel.memory.all_seen"));
			return triggerVoidEcho(player, world, playerId, entry, true);
		}

		class_2338 anchor = findOutsideFovPosition(player, world, 12.0D, 22.0D, 40, 0.2D);
		if (anchor == null) {
			// Fallback when no out-of-view spot is found: 12 to 21 blocks on each axis with a
			// random sign, at the player's own height, e.g. (+15, 0, -19).
			int sx = RANDOM.nextBoolean() ? 1 : -1;
			int sz = RANDOM.nextBoolean() ? 1 : -1;
			anchor = player.method_24515().method_10069(sx * (12 + RANDOM.nextInt(10)), 0, sz * (12 + RANDOM.nextInt(10)));
		}
		class_2338 placed = tryPlaceVoidMemoryStructure(player, world, templateId, anchor);
		// On a failed placement neither the site nor the scene timer is recorded, so the next call
		// tries again.
		if (placed == null) {
			return false;
		}
		BeldavelLore.ensureMemoryStructureLore(world, placed, templateId, player);
		activeMemorySites.put(playerId, new ActiveMemorySite(templateId, placed));
		// Forced scenes cool down for 200 ticks; others for 20 * (55..99), i.e. 1100 to 1980
		// ticks.
		voidSceneTimers.put(playerId, force ? 200 : (20 * (55 + RANDOM.nextInt(45))));

		int dx = placed.method_10263() - player.method_24515().method_10263();
		int dz = placed.method_10260() - player.method_24515().method_10260();
		runtimeMessage(player, class_2561.method_43469(
				"beldavel.memory.spawned",
				templateId,
				placed.method_10263(),
				placed.method_10264(),
				placed.method_10260(),
				dx,
				dz
		));
		return true;
	}

	private boolean spawnFriendEncounter(class_3222 player, class_3218 world, UUID playerId, FriendMode mode, String friendKey, boolean trueMemory, int lifeTicks) {
		// The previous encounter and its queued lines are cleared before the spawn is tried, so
		// they are gone even when this returns false.
		clearVoidEncounter(playerId, world, true);

		class_2338 spawn = resolveFriendSpawn(player, world, mode);
		if (spawn == null) {
			return false;
		}

		BeldavelFriendEntity friend = new BeldavelFriendEntity(BELDAVEL_FRIEND, world);
		friend.method_5814(spawn.method_10263() + 0.5D, spawn.method_10264(), spawn.method_10260() + 0.5D);
		friend.setFriendKey(friendKey);
		friend.setTrueMemory(trueMemory);
		friend.method_5977(true);
		friend.method_5803(true);
		friend.method_5971();
		friend.method_5952(false);
		friend.method_5684(true);
		// 20 * 60 * 60 = 72000 ticks, one hour at 20 ticks per second, which outlasts any
		// lifeTicks passed here.
		friend.method_6092(new class_1293(class_1294.field_5918, 20 * 60 * 60, 0, false, false));
		friend.method_5665(class_2561.method_43470(friendDisplayName(friendKey)));
		friend.method_5880(false);
		world.method_8649(friend);

		if (mode == FriendMode.RUPTURE) {
			world.method_8396(null, spawn, class_3417.field_14967, class_3419.field_15251, 0.6F, 0.7F);
		} else if (mode == FriendMode.PROTECT) {
			world.method_8396(null, spawn, class_3417.field_38366, class_3419.field_15256, 0.6F, 1.2F);
		} else {
			world.method_8396(null, spawn, class_3417.field_23060.comp_349(), class_3419.field_15256, 0.5F, 0.7F);
		}

		// Only the entity UUID is kept; each tick looks the entity up again.
		activeFriendEncounters.put(playerId, new FriendEncounter(friend.method_5667(), friendKey, mode, trueMemory, lifeTicks));
		return true;
	}

	private class_2338 resolveFriendSpawn(class_3222 player, class_3218 world, FriendMode mode) {
		return switch (mode) {
			case OBSERVE -> findOutsideFovPosition(player, world, 10.0D, 18.0D, 20, 0.22D);
			case RUPTURE -> findOutsideFovPosition(player, world, 5.0D, 10.0D, 18, 0.35D);
			case PROTECT -> {
				class_2338 near = findSafeSurface(world, (int) player.method_23317() + 2, (int) player.method_23318(), (int) player.method_23321() + 2);
				// PROTECT never yields null: when no safe surface is found it falls back to the
				// block one step off the player on x and z.
				yield near != null ? near : player.method_24515().method_10069(1, 0, 1);
			}
			case STRIKE -> resolveSergeyStrikeSpawn(player, world);
		};
	}

	private void tickVoidEncounter(class_3222 player, class_3218 world, UUID playerId) {
		FriendEncounter encounter = activeFriendEncounters.get(playerId);
		if (encounter == null) {
			return;
		}
		class_1297 entity = world.method_14190(encounter.entityId());
		// A missing or dead friend ends the encounter with no further effects.
		if (!(entity instanceof BeldavelFriendEntity friend) || !friend.method_5805()) {
			activeFriendEncounters.remove(playerId);
			return;
		}
		// The encounter ages before the mode checks, so every threshold below counts this tick.
		encounter.advance();
		friend.method_5942().method_6340();
		friend.method_18799(class_243.field_1353);
		friend.method_5646();
		rotateFriendTowardPlayer(friend, player);

		if (encounter.mode() == FriendMode.OBSERVE) {
			if (encounter.ticks() % 30 == 0) {
				world.method_8396(null, friend.method_24515(), class_3417.field_14564.comp_349(), class_3419.field_15256, 0.3F, 0.65F);
			}
			if (encounter.ticks() >= encounter.lifeTicks()) {
				clearVoidEncounter(playerId, world, true);
			}
			return;
		}

		if (encounter.mode() == FriendMode.STRIKE) {
			// The triggered flag makes the strike fire once, on the first tick at or after 12.
			if (!encounter.triggered() && encounter.ticks() >= 12) {
				encounter.setTriggered(true);
				player.method_5643(world.method_48963().method_48812(friend), 5.0F);
				player.method_6092(new class_1293(class_1294.field_5909, 40, 0, false, false));
				world.method_8396(null, player.method_24515(), class_3417.field_14840, class_3419.field_15251, 0.85F, 0.65F);
				sendFriendChat(world, encounter.friendKey(), class_2561.method_43471("beldavel.friend.rook.strike"));
			}
			if (encounter.ticks() >= encounter.lifeTicks()) {
				clearVoidEncounter(playerId, world, true);
			}
			return;
		}

		if (encounter.mode() == FriendMode.RUPTURE) {
			if (!encounter.triggered() && encounter.ticks() >= 16) {
				encounter.setTriggered(true);
				player.method_6092(new class_1293(class_1294.field_5919, 28, 0, false, false));
				player.method_6092(new class_1293(class_1294.field_38092, 40, 0, false, false));
				world.method_8396(null, player.method_24515(), class_3417.field_14713, class_3419.field_15251, 1.0F, 0.55F);
				sendFriendChat(world, encounter.friendKey(), class_2561.method_43471("beldavel.friend.distorted.attack"));
			}
			if (encounter.ticks() >= encounter.lifeTicks()) {
				clearVoidEncounter(playerId, world, true);
			}
			return;
		}

		if (encounter.mode() == FriendMode.PROTECT) {
			// PROTECT sends its line on its first tick, with no delay.
			if (!encounter.triggered()) {
				encounter.setTriggered(true);
				sendFriendChat(world, encounter.friendKey(), class_2561.method_43471("beldavel.friend.true.protect"));
			}
			if (encounter.ticks() % 25 == 0) {
				world.method_8396(null, friend.method_24515(), class_3417.field_14891, class_3419.field_15256, 0.35F, 1.3F);
			}
			if (encounter.ticks() >= encounter.lifeTicks()) {
				clearVoidEncounter(playerId, world, true);
			}
		}
	}

	private void rotateFriendTowardPlayer(BeldavelFriendEntity friend, class_3222 player) {
		class_243 eye = friend.method_19538().method_1031(0.0D, friend.method_5751(), 0.0D);
		class_243 target = player.method_33571();
		class_243 delta = target.method_1020(eye);
		double flat = Math.sqrt((delta.field_1352 * delta.field_1352) + (delta.field_1350 * delta.field_1350));
		// With the player almost straight above or below, yaw is undefined; the last facing is
		// kept.
		if (flat < 1.0E-4D) {
			return;
		}
		// Example: a target straight along -x gives atan2(1, 0) = 90 degrees; straight along +z
		// gives 0. Pitch is negative when the player is higher.
		float yaw = (float) (Math.atan2(-delta.field_1352, delta.field_1350) * (180.0D / Math.PI));
		float pitch = (float) (-(Math.atan2(delta.field_1351, flat) * (180.0D / Math.PI)));
		friend.method_36456(yaw);
		friend.method_5847(yaw);
		friend.method_5636(yaw);
		friend.method_36457(pitch);
	}

	private class_2338 resolveSergeyStrikeSpawn(class_3222 player, class_3218 world) {
		class_243 look = player.method_5720();
		// Straight ahead of and behind the player, tried in random order
		int[][] dirs = new int[][]{
				{(int) Math.signum(look.field_1352), (int) Math.signum(look.field_1350)},
				{(int) -Math.signum(look.field_1352), (int) -Math.signum(look.field_1350)}
		};
		// A look with no horizontal sign, straight up or down, gets +x as its forward step.
		if (dirs[0][0] == 0 && dirs[0][1] == 0) {
			dirs[0][0] = 1;
		}
		if (RANDOM.nextBoolean()) {
			int[] t = dirs[0];
			dirs[0] = dirs[1];
			dirs[1] = t;
		}

		for (int[] dir : dirs) {
			// Diagonal looks step on both axes, so distance 2 probes (+2, +2) from the player's
			// block.
			for (int distance = 2; distance <= 4; distance++) {
				int tx = (int) Math.floor(player.method_23317()) + dir[0] * distance;
				int tz = (int) Math.floor(player.method_23321()) + dir[1] * distance;
				class_2338 safe = findSafeSurface(world, tx, (int) player.method_23318(), tz);
				// Spots too close to the player's block are rejected, so the friend never appears
				// on top of the player.
				if (safe != null && safe.method_10262(player.method_24515()) >= 4.0D) {
					return safe;
				}
			}
		}
		// When neither direction has a usable spot within 2 to 4 steps, fall back to an
		// out-of-view search close by.
		return findOutsideFovPosition(player, world, 3.0D, 8.0D, 20, 0.4D);
	}

	private void clearVoidEncounter(UUID playerId, class_3218 world, boolean clearOnlyEntity) {
		FriendEncounter encounter = activeFriendEncounters.remove(playerId);
		// Queued lines always go with the encounter, so a cleared friend sends no late lines.
		pendingFriendLines.remove(playerId);
		if (encounter != null && world.method_8503() != null) {
			// Every level of the server is searched, so the entity is removed even when it is not
			// in the given world.
			for (class_3218 level : world.method_8503().method_3738()) {
				class_1297 entity = level.method_14190(encounter.entityId());
				if (entity != null) {
					entity.method_31472();
				}
			}
		}
		// With clearOnlyEntity true the mind timer survives; only a full clear resets it.
		if (!clearOnlyEntity) {
			voidMindTimers.remove(playerId);
		}
	}

	private void tickActiveMemorySite(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry) {
		ActiveMemorySite site = activeMemorySites.get(playerId);
		if (site == null) {
			return;
		}
		// A seen site is dropped here without a reminder.
		if (hasSeenVoidMemory(entry, site.templateId())) {
			activeMemorySites.remove(playerId);
			return;
		}
		site.tick();

		if (!site.shouldRemind()) {
			return;
		}
		site.refreshReminder();
		int dx = site.pos().method_10263() - player.method_24515().method_10263();
		int dz = site.pos().method_10260() - player.method_24515().method_10260();
		runtimeMessage(player, class_2561.method_43469(
				"beldavel.memory.spawned",
				site.templateId(),
				site.pos().method_10263(),
				site.pos().method_10264(),
				site.pos().method_10260(),
				dx,
				dz
		));
	}

	private boolean buildMindRoom(class_3218 world, class_2338 base, class_3222 player, boolean trueMemoryMode) {
		int width = 7;
		int height = 4;
		int depth = 7;
		for (int dx = 0; dx < width; dx++) {
			for (int dz = 0; dz < depth; dz++) {
				for (int dy = 0; dy < height; dy++) {
					class_2338 pos = base.method_10069(dx, dy, dz);
					// Every block on the outer layer of the 7x4x7 box becomes a wall, which leaves
					// a 5x2x5 air interior.
					boolean wall = dx == 0 || dz == 0 || dx == (width - 1) || dz == (depth - 1) || dy == (height - 1) || dy == 0;
					if (wall) {
						class_2680 state = FRACTURED_MEMORY_BLOCK.method_9564();
						world.method_8652(pos, state, 3);
					} else {
						world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
					}
				}
			}
		}

		// The sign and the chest sit in the centre column at floor level, at z 2 and 4, inside the
		// walls.
		class_2338 signPos = base.method_10069(3, 1, 2);
		world.method_8652(signPos, class_2246.field_10121.method_9564(), 3);
		class_2586 signBe = world.method_8321(signPos);
		if (signBe instanceof class_2625 sign) {
			class_8242 text = sign.method_49853()
					.method_49857(0, class_2561.method_43471("beldavel.void.room.sign.1"))
					.method_49857(1, class_2561.method_43471("beldavel.void.room.sign.2"))
					.method_49857(2, class_2561.method_43470(friendDisplayName(randomFriendKey())))
					.method_49857(3, class_2561.method_43471(trueMemoryMode ? "beldavel.void.room.sign.true" : "beldavel.void.room.sign.distorted"));
			sign.method_49840(text, true);
		}

		class_2338 chestPos = base.method_10069(3, 1, 4);
		world.method_8652(chestPos, class_2246.field_10034.method_9564(), 3);
		class_2586 be = world.method_8321(chestPos);
		if (be instanceof class_1263 container) {
			int slot = 0;
			container.method_5447(slot, createMindBook(player, trueMemoryMode));
			// Slot 1 is filled only when the container has more than one slot; the fragment count
			// is 0 to 3.
			if (container.method_5439() > 1) {
				container.method_5447(1, createMemoryFragmentStack(Math.max(0, RANDOM.nextInt(4))));
			}
			be.method_5431();
		}
		// Always true; a failed sign or chest lookup only skips filling that block.
		return true;
	}
}
