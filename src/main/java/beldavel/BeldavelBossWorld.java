/*
 * Runs a timed encounter in which a spawned boss stalks one player. teleportPlayer starts it, and
 * each later tick call advances through INTRO, OBSERVE, FADE and FAKE_RETURN to DONE. The caller
 * calls tick once per server tick until it returns false. The boss, stage, counters and anchor are
 * shared state that teleportPlayer resets. In OBSERVE the boss chases only while unwatched, FADE
 * hides it and breaks nearby blocks, and FAKE_RETURN shows it behind the player.
 */
package beldavel;

import java.util.Random;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1642;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_5321;

public class BeldavelBossWorld {
	private static final Random RANDOM = new Random();
	/**
	 * Stage lengths in ticks; an undisturbed scene lasts 40 + 600 + 34 + 34 = 708 tick calls.
	 */
	private static final int INTRO_TICKS = 40;
	private static final int SCENE_TICKS = 600;
	private static final int FADE_TICKS = 34;
	private static final int FAKE_RETURN_TICKS = 34;

	private class_1642 boss;
	private class_2338 anchorPos;
	private class_5321<class_1937> lastDimension;
	private int stageTicks;
	private int totalSceneTicks;
	/**
	 * Rises by 1 per tick the player looks away and falls by 2 per tick they look, never below 0.
	 * At 52 it triggers a penalty and resets.
	 */
	private int lookAwayTicks;
	private boolean defeated;
	private boolean secondEncounter;
	private SceneStage stage = SceneStage.IDLE;

	private enum SceneStage {
		IDLE,
		INTRO,
		OBSERVE,
		FADE,
		FAKE_RETURN,
		DONE
	}

	/**
	 * Resets every counter and the stage before spawning, so a second call restarts the scene. An
	 * earlier boss is discarded first, so one instance never leaves two bosses. The 45-tick effect
	 * outlasts the 40-tick intro by 5.
	 */
	public void teleportPlayer(class_3222 player, class_3218 world, boolean secondEncounter) {
		this.secondEncounter = secondEncounter;
		this.defeated = false;
		this.stage = SceneStage.INTRO;
		this.stageTicks = 0;
		this.totalSceneTicks = 0;
		this.lookAwayTicks = 0;
		this.anchorPos = player.method_24515();
		this.lastDimension = world.method_27983();

		if (boss != null) {
			boss.method_31472();
			boss = null;
		}

		spawnBoss(player, world);
		player.method_6092(new class_1293(class_1294.field_38092, 45, 0, false, false));
		sendBeldavelLine(player, class_2561.method_43471("beldavel.boss.event.start"));
	}

	public boolean tick(class_3222 player, class_3218 world) {
		if (defeated || stage == SceneStage.DONE) {
			return false;
		}

		// A boss that is gone or no longer alive, for example one that was killed, ends the scene
		// through finishScene, which counts as defeated.
		if (boss == null || !boss.method_5805()) {
			finishScene(world);
			return false;
		}

		// Both counters rise before the stage checks, so a stage's first call sees stageTicks 1
		// and the switch fires on the call that reaches the limit, for example the 40th INTRO
		// call.
		stageTicks++;
		totalSceneTicks++;
		boss.method_5646();
		faceBossToPlayer(player);

		if (stage == SceneStage.INTRO) {
			boss.method_5977(true);
			boss.method_5942().method_6340();
			boss.method_18799(class_243.field_1353);

			if (stageTicks >= INTRO_TICKS) {
				stage = SceneStage.OBSERVE;
				stageTicks = 0;
				sendBeldavelLine(player, class_2561.method_43471("beldavel.boss.event.observe"));
			}
			return true;
		}

		if (stage == SceneStage.OBSERVE) {
			tickObserveStage(player, world);

			// totalSceneTicks includes the 40 intro ticks, so the first sound plays at total 90,
			// which is the 50th OBSERVE tick.
			if (totalSceneTicks % 90 == 0) {
				world.method_8396(null, boss.method_24515(), BeldavelSounds.AMBIENT, class_3419.field_15251, 0.5F, 0.5F);
			}

			if (stageTicks >= SCENE_TICKS) {
				startFadeStage(player, world);
			}
			return true;
		}

		// The boss is held still again on every tick here, because OBSERVE may have left it
		// chasing the player.
		if (stage == SceneStage.FADE) {
			boss.method_5977(true);
			boss.method_5942().method_6340();
			boss.method_18799(class_243.field_1353);

			if (stageTicks >= FADE_TICKS) {
				startFakeReturn(player, world);
			}
			return true;
		}

		if (stage == SceneStage.FAKE_RETURN) {
			boss.method_5977(true);
			boss.method_5942().method_6340();
			boss.method_18799(class_243.field_1353);
			faceBossToPlayer(player);

			// The end line is sent before finishScene, so a completed scene also reports defeated.
			if (stageTicks >= FAKE_RETURN_TICKS) {
				sendBeldavelLine(player, class_2561.method_43471("beldavel.boss.event.end"));
				finishScene(world);
				return false;
			}

			return true;
		}

		return false;
	}

	private void spawnBoss(class_3222 player, class_3218 world) {
		class_2338 spawnPos = findSpawnPos(player, world);
		boss = new BeldavelBossEntity(Beldavel.BELDAVEL_BOSS, world);
		boss.method_5814(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5);
		boss.method_5803(true);
		boss.method_5952(false);
		boss.method_7217(false);
		boss.method_5665(class_2561.method_43470("§4§lBeldavel"));
		boss.method_5880(true);
		boss.method_5971();
		boss.method_5684(true);

		// Each override is guarded because method_5996 can return null for an attribute the entity
		// lacks. field_47760 has no value in createBossAttributes, so 1.42 is set only here.
		if (boss.method_5996(class_5134.field_23716) != null) {
			boss.method_5996(class_5134.field_23716).method_6192(80.0);
			boss.method_6033(80.0F);
		}
		if (boss.method_5996(class_5134.field_23719) != null) {
			boss.method_5996(class_5134.field_23719).method_6192(0.17);
		}
		if (boss.method_5996(class_5134.field_23721) != null) {
			boss.method_5996(class_5134.field_23721).method_6192(0.0);
		}
		if (boss.method_5996(class_5134.field_23718) != null) {
			boss.method_5996(class_5134.field_23718).method_6192(1.0);
		}
		if (boss.method_5996(class_5134.field_47760) != null) {
			boss.method_5996(class_5134.field_47760).method_6192(1.42);
		}

		world.method_8649(boss);
	}

	/**
	 * Places the boss 7.5 to 11.5 blocks opposite the look direction, shifted up to 2.25 blocks
	 * sideways along (-look z, look x). Example: looking along +z with dist 9 and side 1 gives x =
	 * px - 1 and z = pz - 9. The look vector is 3D, so a steep look up or down shortens the
	 * offset.
	 */
	private class_2338 findSpawnPos(class_3222 player, class_3218 world) {
		class_243 pos = player.method_19538();
		class_243 look = player.method_5720().method_1029();

		double dist = 7.5 + RANDOM.nextDouble() * 4.0;
		double side = (RANDOM.nextDouble() - 0.5) * 4.5;
		double x = pos.field_1352 - look.field_1352 * dist - look.field_1350 * side;
		double z = pos.field_1350 - look.field_1350 * dist + look.field_1352 * side;

		int blockX = class_2338.method_49637(x, 0.0, 0.0).method_10263();
		int blockZ = class_2338.method_49637(0.0, 0.0, z).method_10260();
		int y = pickStandYNearPreferred(world, blockX, blockZ, player.method_24515().method_10264());
		return new class_2338(blockX, y, blockZ);
	}

	/**
	 * Searches up to 16 blocks above and below a start clamped to [bottom + 2, top - 3], testing
	 * start + k before start - k. For example, with start 64 the step k = 3 tests 67 and then 61.
	 * If none of the 33 heights fits, it uses one above the method_8598 result, clamped to the
	 * same range.
	 */
	private int pickStandYNearPreferred(class_3218 world, int x, int z, int preferredY) {
		int min = world.method_31607() + 2;
		int max = world.method_31600() - 3;
		int start = Math.max(min, Math.min(max, preferredY));

		for (int offset = 0; offset <= 16; offset++) {
			int up = start + offset;
			if (up <= max && isStandPosition(world, x, up, z)) {
				return up;
			}

			if (offset != 0) {
				int down = start - offset;
				if (down >= min && isStandPosition(world, x, down, z)) {
					return down;
				}
			}
		}

		class_2338 top = world.method_8598(class_2902.class_2903.field_13203, new class_2338(x, start, z));
		return Math.max(min, Math.min(max, top.method_10264() + 1));
	}

	/**
	 * A spot fits when the feet and head blocks are air and the floor is not air and has a
	 * hardness of zero or more.
	 */
	private boolean isStandPosition(class_3218 world, int x, int y, int z) {
		class_2338 feet = new class_2338(x, y, z);
		class_2338 head = feet.method_10084();
		class_2338 below = feet.method_10074();
		if (!world.method_8320(feet).method_26215() || !world.method_8320(head).method_26215()) {
			return false;
		}
		class_2680 floor = world.method_8320(below);
		return !floor.method_26215() && floor.method_26214(world, below) >= 0.0F;
	}

	/**
	 * While the boss is watched it is held still and lookAwayTicks drops by 2; otherwise it chases
	 * at speed 0.55. Example: 30 ticks away and then 10 ticks looking leaves 10, so glancing back
	 * only delays the penalty.
	 */
	private void tickObserveStage(class_3222 player, class_3218 world) {
		if (boss == null || !boss.method_5805()) {
			return;
		}

		boolean lookingAtBoss = isPlayerLookingAtBoss(player, 0.24);
		if (lookingAtBoss) {
			lookAwayTicks = Math.max(0, lookAwayTicks - 2);
			boss.method_5977(true);
			boss.method_5942().method_6340();
			boss.method_18799(class_243.field_1353);
			return;
		}

		lookAwayTicks++;
		boss.method_5977(false);
		boss.method_5942().method_6335(player, 0.55);

		// If the player looks away for too long, hit them with short effects and a sound
		if (lookAwayTicks >= 52) {
			// Resetting to 0 makes the penalty repeat every 52 unbroken look-away ticks.
			lookAwayTicks = 0;
			player.method_6092(new class_1293(class_1294.field_38092, 40, 0, false, false));
			player.method_6092(new class_1293(class_1294.field_5909, 28, 0, false, false));
			world.method_8396(null, player.method_24515(), class_3417.field_14967, class_3419.field_15251, 0.65F, 0.72F);
		}
	}

	/**
	 * Aims from the eye to the boss raised by method_5751. The boss must be within 45 blocks (2025
	 * is 45 squared) and apart from the eye. A dot of 0.24 counts as seen within about 76 degrees
	 * of the look direction; a boss straight ahead gives 1 and one directly to the side gives 0.
	 */
	private boolean isPlayerLookingAtBoss(class_3222 player, double thresholdDot) {
		if (boss == null || !boss.method_5805()) {
			return false;
		}

		class_243 eye = player.method_33571();
		class_243 toBoss = boss.method_19538().method_1031(0.0, boss.method_5751(), 0.0).method_1020(eye);
		if (toBoss.method_1027() > 2025.0 || toBoss.method_1027() < 1e-6) {
			return false;
		}

		class_243 dir = toBoss.method_1029();
		double dot = player.method_5720().method_1029().method_1026(dir);
		return dot >= thresholdDot;
	}

	/**
	 * Yaw is atan2(-dx, dz) in degrees, so a player along +z gives 0 and one along +x gives -90.
	 * Coincident positions are skipped because the vector cannot be normalised.
	 */
	private void faceBossToPlayer(class_3222 player) {
		if (boss == null || !boss.method_5805()) {
			return;
		}

		class_243 direction = player.method_19538().method_1020(boss.method_19538());
		if (direction.method_1027() < 1e-6) {
			return;
		}

		class_243 norm = direction.method_1029();
		float yaw = (float) (Math.atan2(-norm.field_1352, norm.field_1350) * (180.0 / Math.PI));
		boss.method_36456(yaw);
		boss.method_5847(yaw);
		boss.method_5636(yaw);
	}

	private void startFadeStage(class_3222 player, class_3218 world) {
		stage = SceneStage.FADE;
		stageTicks = 0;
		boss.method_5977(true);
		boss.method_5648(true);
		boss.method_5942().method_6340();
		world.method_8396(null, boss.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.9F, 0.7F);
		sendBeldavelLine(player, class_2561.method_43471("beldavel.boss.event.fade"));
		glitchNearbyBlocks(world);
	}

	/**
	 * Example: a player at x 10 looking along +x gives tx 7.2, which is floored to block 7 and
	 * centred at 7.5.
	 */
	private void startFakeReturn(class_3222 player, class_3218 world) {
		stage = SceneStage.FAKE_RETURN;
		stageTicks = 0;

		// Fake return: put the boss just behind the player, opposite to where they look.
		class_243 playerPos = player.method_19538();
		class_243 lookDir = player.method_5720().method_1029();
		double tx = playerPos.field_1352 - lookDir.field_1352 * 2.8;
		double tz = playerPos.field_1350 - lookDir.field_1350 * 2.8;
		int blockX = class_2338.method_49637(tx, 0.0, 0.0).method_10263();
		int blockZ = class_2338.method_49637(0.0, 0.0, tz).method_10260();
		int standY = pickStandYNearPreferred(world, blockX, blockZ, player.method_24515().method_10264());
		boss.method_5859(blockX + 0.5, standY, blockZ + 0.5);

		boss.method_5648(false);
		boss.method_5977(true);
		boss.method_18799(class_243.field_1353);
		sendBeldavelLine(player, class_2561.method_43471("beldavel.boss.event.return"));
	}

	/**
	 * Makes up to 120 random picks in an 11 by 5 by 11 box around anchorPos and stops after 8
	 * removals, so fewer go when few blocks qualify. A picked position that is already air is
	 * skipped, so no block is counted twice.
	 */
	private void glitchNearbyBlocks(class_3218 world) {
		if (anchorPos == null) {
			return;
		}

		int broken = 0;
		for (int attempt = 0; attempt < 120 && broken < 8; attempt++) {
			int dx = RANDOM.nextInt(11) - 5;
			int dy = RANDOM.nextInt(5) - 2;
			int dz = RANDOM.nextInt(11) - 5;
			class_2338 pos = anchorPos.method_10069(dx, dy, dz);
			class_2680 state = world.method_8320(pos);
			if (state.method_26215()
				|| state.method_27852(class_2246.field_9987)
				|| state.method_27852(class_2246.field_10034)
				|| state.method_27852(class_2246.field_10443)
				|| state.method_27852(Beldavel.VOID_GATE_BLOCK)
			) {
				continue;
			}

			if (state.method_26214(world, pos) < 0.0F) {
				continue;
			}

			world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
			world.method_8396(null, pos, state.method_26231().method_10595(), class_3419.field_15245, 0.7F, 0.85F + RANDOM.nextFloat() * 0.3F);
			broken++;
		}
	}

	/**
	 * Marks the scene defeated, so every later tick returns false at its first check.
	 */
	private void finishScene(class_3218 world) {
		stage = SceneStage.DONE;
		defeated = true;
		if (boss != null) {
			boss.method_31472();
			boss = null;
		}
	}

	private void sendBeldavelLine(class_3222 player, class_2561 message) {
		if (player == null || message == null) {
			return;
		}
		player.method_43496(class_2561.method_43470("<Beldavel> ").method_10852(message));
	}

	public boolean isSecondEncounter() {
		return secondEncounter;
	}

	/**
	 * Compares squared distance with 16384 (128 squared). Returns false before any scene has
	 * started.
	 */
	public boolean isPlayerInArena(class_3222 player) {
		if (player == null || anchorPos == null || lastDimension == null) {
			return false;
		}
		if (player.method_51469().method_27983() != lastDimension) {
			return false;
		}
		return player.method_24515().method_10262(anchorPos) <= 128.0 * 128.0;
	}

	/**
	 * Ends the scene like finishScene but leaves defeated false.
	 */
	public void abort(class_3218 world) {
		stage = SceneStage.DONE;
		defeated = false;
		if (boss != null) {
			boss.method_31472();
			boss = null;
		}
	}

	public boolean isDefeated() {
		return defeated;
	}
}
