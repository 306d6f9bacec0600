/*
 * Runs one encounter in which a copy of the player appears nearby, in one of five modes. A spawn
 * method resets the fields, picks or takes a mode, places the entity and announces it. Each call
 * to tick advances one step: it dispatches to the routine for the current mode and returns false
 * once the encounter has ended. Ending goes through finish, which removes the entity and marks the
 * instance done. Instance fields hold a single encounter, so the same object can be spawned again,
 * while the static knock map is shared by all instances and keyed by player UUID.
 */
package beldavel;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1642;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

public class BeldavelPlayerClone {
	private static final Random RANDOM = new Random();
	/**
	 * Size of the snapshot buffer before replay starts, so an echo trails the player by this many
	 * ticks; it is also the tick on which the echo line is sent.
	 */
	private static final int ECHO_DELAY_TICKS = 40;
	/**
	 * Length of the assault watch phase, which being looked at long enough can cut short.
	 */
	private static final int ASSAULT_WATCH_PHASE_TICKS = 72;
	/**
	 * Maps a player UUID to the day number (time divided by 24000) of that player's last knock;
	 * being static, it caps knocks across successive clones, not just within one.
	 */
	private static final Map<UUID, Long> LAST_NIGHT_KNOCK = new HashMap<>();

	/**
	 * Lets the next clone knock again on the current day; a null id is ignored.
	 */
	public static void clearPlayerCaches(UUID ownerUuid) {
		if (ownerUuid == null) {
			return;
		}
		LAST_NIGHT_KNOCK.remove(ownerUuid);
	}

	/**
	 * Null before any spawn and after finish; tick treats null as an ended encounter.
	 */
	private class_1642 clone;
	private class_3222 targetPlayer;
	private class_3218 world;
	private int ticksAlive = 0;
	/**
	 * Read only by the assault mode: 0 while watching, 1 once the walk begins.
	 */
	private int phase = 0;
	private boolean finished = false;
	private boolean aggressive;
	private boolean sentImpostorMessage = false;
	private CloneMode mode = CloneMode.ASSAULT;
	private int paranoiaLifeTicks = 0;
	private int blinkLifeTicks = 70;
	/**
	 * Rises by 1 on each assault tick the player looks at the clone with line of sight, and falls
	 * by 2 otherwise, never below 0.
	 */
	private int observedTicks = 0;
	private boolean nightKnockDone = false;
	/**
	 * FIFO of the player's past positions, used only by the echo mode.
	 */
	private final Deque<Snapshot> delayedSnapshots = new ArrayDeque<>();

	/**
	 * Translation keys; spawn sends one of them, chosen at random, as the opening line.
	 */
	private static final String[] MESSAGES = {
			"beldavel.clone.msg.1",
			"beldavel.clone.msg.2",
			"beldavel.clone.msg.3",
			"beldavel.clone.msg.4"
	};

	/**
	 * Lets pickMode choose; with forceAggressive the choice narrows to ASSAULT or ECHO_DELAY.
	 */
	public void spawn(class_3222 player, class_3218 world, boolean forceAggressive) {
		spawn(player, world, forceAggressive, null);
	}

	/**
	 * A null forcedMode falls back to pickMode(false).
	 */
	public void spawnWithMode(class_3222 player, class_3218 world, CloneMode forcedMode) {
		spawn(player, world, false, forcedMode);
	}

	/**
	 * Every per-encounter field is reset first so that a finished instance starts fresh. If no
	 * spot behind the player is found, the clone goes to the offset (2, 0, 2) from the player's
	 * block without any surface check.
	 */
	private void spawn(class_3222 player, class_3218 world, boolean forceAggressive, CloneMode forcedMode) {
		this.targetPlayer = player;
		this.world = world;
		this.finished = false;
		this.aggressive = forceAggressive;
		this.phase = 0;
		this.ticksAlive = 0;
		this.sentImpostorMessage = false;
		this.paranoiaLifeTicks = 0;
		// nextInt(41) yields 0..40, so the blink lifetime is 40 to 80 ticks.
		this.blinkLifeTicks = 40 + RANDOM.nextInt(41);
		this.observedTicks = 0;
		this.nightKnockDone = false;
		this.delayedSnapshots.clear();
		this.mode = forcedMode != null ? forcedMode : pickMode(forceAggressive);

		// A threshold dot of 0.0 accepts only spots more than 90 degrees away from where the
		// player is looking.
		class_2338 pos = findSpawnOutsideFov(player, world, 10.0, 22.0, 0.0);
		if (pos == null) {
			pos = player.method_24515().method_10069(2, 0, 2);
		}

		createCloneEntity(player, world, pos);
		world.method_8649(clone);

		sendBeldavelLine(class_2561.method_43471(MESSAGES[RANDOM.nextInt(MESSAGES.length)]));
		// Applies two short effects to the player: 60 ticks at amplifier 0, then 30 ticks at
		// amplifier 1.
		player.method_6092(new class_1293(class_1294.field_38092, 60, 0, false, false));
		player.method_6092(new class_1293(class_1294.field_5909, 30, 1, false, false));
	}

	/**
	 * Fixes the mode to PARANOIA_ECHO and floors the lifetime at 60 ticks, so lifeTicks 20 becomes
	 * 60. The blink, observation and knock fields are left as they were because this mode never
	 * reads them.
	 */
	public void spawnParanoiaEcho(class_3222 player, class_3218 world, class_2338 forcedPos, int lifeTicks) {
		this.targetPlayer = player;
		this.world = world;
		this.finished = false;
		this.aggressive = false;
		this.phase = 0;
		this.ticksAlive = 0;
		this.sentImpostorMessage = false;
		this.delayedSnapshots.clear();
		this.mode = CloneMode.PARANOIA_ECHO;
		this.paranoiaLifeTicks = Math.max(60, lifeTicks);

		class_2338 pos = forcedPos;
		if (pos == null) {
			// Scans for a standable spot two blocks over in x and z, from 18 blocks above the
			// player down to 23 below.
			pos = findSafeSurface(world, (int) player.method_23317() + 2, (int) player.method_23318(), (int) player.method_23321() + 2);
		}
		if (pos == null) {
			pos = player.method_24515().method_10069(2, 0, 2);
		}

		createCloneEntity(player, world, pos);
		clone.method_5977(true);
		world.method_8649(clone);
		world.method_8396(null, pos, BeldavelSounds.AMBIENT, class_3419.field_15251, 0.25f, 0.6f + RANDOM.nextFloat() * 0.2f);
	}

	/**
	 * Ends the encounter if it has already finished, was never spawned, or its entity fails the
	 * liveness check. The player and world are refreshed on every call, and ticksAlive is bumped
	 * before dispatch, so the first mode tick sees 1. Any mode not matched below is handled as
	 * ASSAULT.
	 */
	public boolean tick(class_3222 player, class_3218 world) {
		if (finished || clone == null || !clone.method_5805()) {
			finish();
			return false;
		}

		this.targetPlayer = player;
		this.world = world;
		this.ticksAlive++;

		if (clone.method_5809()) {
			clone.method_5646();
		}

		if (mode == CloneMode.ECHO_DELAY) {
			return tickEchoDelay();
		}
		if (mode == CloneMode.BLINK_STAND) {
			return tickBlinkStand();
		}
		if (mode == CloneMode.IMPOSTOR_CHAT) {
			return tickImpostorChat();
		}
		if (mode == CloneMode.PARANOIA_ECHO) {
			return tickParanoiaEcho();
		}
		return tickAssault();
	}

	/**
	 * Centres the entity on the block (+0.5 in x and z) and records the owner UUID when the entity
	 * is a BeldavelCloneEntity. It sets three attribute bases to 46, 0.35 and 7, and a value of 46
	 * that matches the first. The 72000-tick effect lasts an hour at 20 ticks per second.
	 */
	private void createCloneEntity(class_3222 player, class_3218 world, class_2338 pos) {
		clone = new BeldavelCloneEntity(Beldavel.BELDAVEL_CLONE, world);
		clone.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
		clone.method_5665(class_2561.method_43470("Clone"));
		clone.method_5880(false);
		if (clone instanceof BeldavelCloneEntity cloneEntity) {
			cloneEntity.setOwnerUuid(player.method_5667());
		}
		clone.method_5803(true);
		clone.method_5952(false);
		clone.method_5971();
		clone.method_5684(false);
		clone.method_5977(true);
		clone.method_5996(class_5134.field_23716).method_6192(46.0D);
		clone.method_5996(class_5134.field_23719).method_6192(0.35D);
		clone.method_5996(class_5134.field_23721).method_6192(7.0D);
		clone.method_6033(46.0f);
		clone.method_6092(new class_1293(class_1294.field_5918, 72000, 0, false, false));
	}

	private void lookAtPlayer() {
		if (clone == null || !clone.method_5805() || targetPlayer == null) {
			return;
		}
		class_243 direction = targetPlayer.method_19538().method_1020(clone.method_19538()).method_1029();
		// Yaw is atan2(-dx, dz) in degrees; for a player one block in +x, this gives atan2(-1, 0)
		// = -90. Pitch is left untouched.
		float yaw = (float) (Math.atan2(-direction.field_1352, direction.field_1350) * (180.0 / Math.PI));
		clone.method_36456(yaw);
		clone.method_5847(yaw);
		clone.method_5636(yaw);
	}

	/**
	 * Walks down from startY+18 to startY-23 (42 heights) and returns the first feet position
	 * whose block below is not empty and whose feet and head blocks are empty, or null if there is
	 * none. Scanning from the top means the highest such spot in range wins.
	 */
	private class_2338 findSafeSurface(class_3218 world, int x, int startY, int z) {
		for (int y = startY + 18; y > startY - 24; y--) {
			class_2338 below = new class_2338(x, y - 1, z);
			class_2338 feet = new class_2338(x, y, z);
			class_2338 head = new class_2338(x, y + 1, z);
			if (!world.method_8320(below).method_26215() && world.method_8320(feet).method_26215() && world.method_8320(head).method_26215()) {
				return feet;
			}
		}
		return null;
	}

	/**
	 * Null until a spawn sets the player; it still returns that player's id after finish.
	 */
	public UUID getOwnerUuid() {
		if (targetPlayer == null) {
			return null;
		}
		return targetPlayer.method_5667();
	}


	/**
	 * Forced: 70% ASSAULT, 30% ECHO_DELAY. Otherwise a roll of 0..99 gives ECHO_DELAY for 0-39
	 * (40%), BLINK_STAND for 40-75 (36%) and IMPOSTOR_CHAT for 76-99 (24%); unforced picks never
	 * yield ASSAULT or PARANOIA_ECHO.
	 */
	private CloneMode pickMode(boolean forceAggressive) {
		if (forceAggressive) {
			return RANDOM.nextFloat() < 0.7f ? CloneMode.ASSAULT : CloneMode.ECHO_DELAY;
		}
		int roll = RANDOM.nextInt(100);
		if (roll < 40) return CloneMode.ECHO_DELAY;
		if (roll < 76) return CloneMode.BLINK_STAND;
		if (roll < 100) return CloneMode.IMPOSTOR_CHAT;
		return CloneMode.ECHO_DELAY;
	}

	private boolean tickEchoDelay() {
		lookAtPlayer();
		clone.method_5977(true);
		mirrorPlayerCrouch();
		maybePlayNightKnock();
		// Replay the player's own position and rotation with a fixed tick delay
		delayedSnapshots.addLast(new Snapshot(targetPlayer.method_19538(), targetPlayer.method_36454(), targetPlayer.method_36455()));
		// Nothing is replayed until the buffer holds 41 entries, so on ticks 1-40 the clone stays
		// at its spawn point. From tick 41 on, it takes the position and rotation from 40 ticks
		// earlier, which overrides the yaw that lookAtPlayer just set.
		while (delayedSnapshots.size() > ECHO_DELAY_TICKS) {
			Snapshot s = delayedSnapshots.removeFirst();
			clone.method_5814(s.pos.field_1352, s.pos.field_1351, s.pos.field_1350);
			clone.method_36456(s.yaw);
			clone.method_5847(s.yaw);
			clone.method_5636(s.yaw);
			clone.method_36457(s.pitch);
		}

		// Tick 40 is the last tick before replay starts. The mode ends on the 221st tick.
		if (ticksAlive == ECHO_DELAY_TICKS) {
			sendBeldavelLine(class_2561.method_43471("beldavel.clone.echo"));
		}
		if (ticksAlive > 220) {
			world.method_8396(null, clone.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.8f, 1.0f);
			finish();
			return false;
		}
		return true;
	}

	/**
	 * Chimes every 20 ticks. Once past the 40-80 tick lifetime, it applies a 70-tick effect to the
	 * player and plays the vanish sound at the player, not at the clone.
	 */
	private boolean tickBlinkStand() {
		lookAtPlayer();
		clone.method_5977(true);
		mirrorPlayerCrouch();
		maybePlayNightKnock();
		if (ticksAlive % 20 == 0) {
			world.method_8396(null, clone.method_24515(), class_3417.field_14967, class_3419.field_15251, 0.35f, 0.8f);
		}
		if (ticksAlive > blinkLifeTicks) {
			targetPlayer.method_6092(new class_1293(class_1294.field_5919, 70, 0, false, false));
			sendBeldavelLine(class_2561.method_43471("beldavel.clone.blinked"));
			world.method_8396(null, targetPlayer.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.9f, 1.1f);
			finish();
			return false;
		}
		return true;
	}

	private boolean tickImpostorChat() {
		lookAtPlayer();
		clone.method_5977(true);
		mirrorPlayerCrouch();
		maybePlayNightKnock();
		// Fires once, on tick 30. The fake line is prefixed "<Name> " with the target's name and
		// sent to every player in the world, so it reads as the target speaking; unlike
		// sendBeldavelLine, it does not filter on liveness.
		if (!sentImpostorMessage && ticksAlive >= 30) {
			sentImpostorMessage = true;
			String prefix = "<" + targetPlayer.method_5477().getString() + "> ";
			class_2561 fake = class_2561.method_43470(prefix).method_10852(class_2561.method_43471("beldavel.clone.fake_chat"));
			for (class_3222 p : world.method_18456()) p.method_43496(fake);
			world.method_8396(null, clone.method_24515(), class_3417.field_14627, class_3419.field_15256, 0.4f, 0.2f);
		}
		if (ticksAlive > 90) {
			finish();
			return false;
		}
		return true;
	}

	/**
	 * Plays no knock, and ends with >= rather than >, so a 60-tick life ends on the 60th call.
	 */
	private boolean tickParanoiaEcho() {
		lookAtPlayer();
		clone.method_5977(true);
		clone.method_18799(class_243.field_1353);
		mirrorPlayerCrouch();
		if (ticksAlive % 30 == 0) {
			world.method_8396(null, clone.method_24515(), class_3417.field_14967, class_3419.field_15251, 0.2f, 0.7f);
		}
		if (ticksAlive >= paranoiaLifeTicks) {
			world.method_8396(null, clone.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.45f, 1.0f);
			finish();
			return false;
		}
		return true;
	}

	private boolean tickAssault() {
		if (phase == 0) {
			clone.method_5977(true);
			clone.method_18799(class_243.field_1353);
			lookAtPlayer();

			// A dot of 0.965 accepts the player's gaze within about 15 degrees of the clone, up to
			// 28 blocks away. At that rate, 18 unbroken ticks of staring make the clone vanish.
			if (isPlayerLookingAtClone(0.965d, 28.0d) && targetPlayer.method_6057(clone)) {
				observedTicks++;
			} else {
				observedTicks = Math.max(0, observedTicks - 2);
			}

			if (ticksAlive % 20 == 0) {
				world.method_8396(null, clone.method_24515(), class_3417.field_14967, class_3419.field_15251, 0.35f, 0.8f);
			}

			if (observedTicks >= 18) {
				world.method_8396(null, clone.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.55f, 1.05f);
				finish();
				return false;
			}

			if (ticksAlive < ASSAULT_WATCH_PHASE_TICKS) {
				return true;
			}

			// Resetting ticksAlive means the 360-tick limit counts from the start of the walk, so
			// an assault lasts at most 72 + 360 ticks.
			phase = 1;
			ticksAlive = 0;
			clone.method_5977(false);
			clone.method_5980(targetPlayer);
			world.method_8396(null, clone.method_24515(), class_3417.field_14670, class_3419.field_15251, 0.8f, 0.7f);
			sendBeldavelLine(class_2561.method_43471("beldavel.clone.walk"));
			return true;
		}

		// The walk phase does not call lookAtPlayer, and it ends early when the check on the
		// player returns true.
		clone.method_5980(targetPlayer);
		if (targetPlayer.method_29504()) {
			finish();
			return false;
		}
		if (ticksAlive % 30 == 0) {
			world.method_8396(null, clone.method_24515(), class_3417.field_15115, class_3419.field_15251, 0.5f, 0.5f);
		}
		if (ticksAlive > 360) {
			world.method_8396(null, clone.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.8f, 1.0f);
			finish();
			return false;
		}
		return true;
	}

	/**
	 * Can be called repeatedly. The entity is removed only if it is still alive, and the reference
	 * is then dropped so tick returns false from then on; targetPlayer is kept.
	 */
	private void finish() {
		finished = true;
		if (clone != null && clone.method_5805()) {
			clone.method_31472();
		}
		clone = null;
		delayedSnapshots.clear();
	}

	public void forceRemove() {
		finish();
	}

	public enum CloneMode {
		ECHO_DELAY,
		BLINK_STAND,
		IMPOSTOR_CHAT,
		PARANOIA_ECHO,
		ASSAULT
	}

	/**
	 * Prefixes "<Beldavel> " and sends the line to every live player in the world, not only the
	 * target; it does nothing before the first spawn, while world is null.
	 */
	private void sendBeldavelLine(class_2561 message) {
		if (world == null || message == null) return;
		class_2561 full = class_2561.method_43470("<Beldavel> ").method_10852(message);
		for (class_3222 player : world.method_18456()) {
			if (player != null && player.method_5805()) {
				player.method_43496(full);
			}
		}
	}

	/**
	 * One buffered player pose; its fields are final and are never changed after construction.
	 */
	private static class Snapshot {
		private final class_243 pos;
		private final float yaw;
		private final float pitch;

		private Snapshot(class_243 pos, float yaw, float pitch) {
			this.pos = pos;
			this.yaw = yaw;
			this.pitch = pitch;
		}
	}

	/**
	 * Copies the player's flag onto the clone every tick it is called.
	 */
	private void mirrorPlayerCrouch() {
		if (clone == null || targetPlayer == null) return;
		clone.method_5660(targetPlayer.method_5715());
	}

	private void maybePlayNightKnock() {
		if (nightKnockDone || targetPlayer == null || world == null || clone == null) return;
		// With a time of 61000, day = 2 and time of day = 13000, which falls in the 13000-23000
		// night window.
		long day = world.method_8532() / 24000L;
		long time = world.method_8532() % 24000L;
		boolean night = time >= 13000L && time <= 23000L;
		if (!night) return;
		// At most one knock per player per in-game day
		UUID playerId = targetPlayer.method_5667();
		Long last = LAST_NIGHT_KNOCK.get(playerId);
		if (last != null && last == day) {
			return;
		}
		// Needs at least 18 ticks alive and then passes a 6% chance on each call, so a knock
		// usually comes some ticks later, not at once.
		if (ticksAlive < 18 || RANDOM.nextFloat() > 0.06f) return;
		nightKnockDone = true;
		LAST_NIGHT_KNOCK.put(playerId, day);
		world.method_8396(null, clone.method_24515(), class_3417.field_14562, class_3419.field_15251, 0.55f, 0.85f);
	}

	private boolean isPlayerLookingAtClone(double thresholdDot, double maxDistance) {
		if (targetPlayer == null || clone == null || !clone.method_5805()) {
			return false;
		}
		class_243 eyePos = targetPlayer.method_33571();
		class_243 toClone = clone.method_33571().method_1020(eyePos);
		// Comparing squared lengths avoids a square root: 28 blocks becomes 784.
		if (toClone.method_1027() > maxDistance * maxDistance) {
			return false;
		}
		class_243 look = targetPlayer.method_5720().method_1029();
		class_243 dir = toClone.method_1029();
		return look.method_1026(dir) >= thresholdDot;
	}

	/**
	 * Makes up to 16 tries. Each draws an angle of yaw+180 plus or minus 90 degrees and a distance
	 * in [10, 22), uses the -sin/cos form of yaw so that the angle points behind the player, and
	 * searches for a surface starting two blocks above the column top. A candidate is kept only if
	 * its point, one block above the feet, is at a dot below the threshold from the eye; otherwise
	 * the method returns null.
	 */
	private class_2338 findSpawnOutsideFov(class_3222 player, class_3218 world, double minDistance, double maxDistance, double thresholdDot) {
		class_243 eyePos = player.method_33571();
		class_243 look = player.method_5720().method_1029();
		class_243 base = player.method_19538();
		for (int i = 0; i < 16; i++) {
			double angle = Math.toRadians(player.method_36454() + 180f + (RANDOM.nextDouble() - 0.5d) * 180d);
			double dist = minDistance + RANDOM.nextDouble() * (maxDistance - minDistance);
			double x = base.field_1352 - Math.sin(angle) * dist;
			double z = base.field_1350 + Math.cos(angle) * dist;
			int ix = (int) Math.floor(x);
			int iz = (int) Math.floor(z);
			int top = world.method_8624(class_2902.class_2903.field_13203, ix, iz);
			class_2338 pos = findSafeSurface(world, ix, top + 2, iz);
			if (pos == null) continue;
			class_243 candidate = new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5);
			class_243 toTarget = candidate.method_1020(eyePos).method_1029();
			if (look.method_1026(toTarget) < thresholdDot) {
				return pos;
			}
		}
		return null;
	}
}
