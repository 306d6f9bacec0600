package beldavel;

import java.util.Random;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

/**
 * One appearance of Beldavel for one player. A watcher stands and faces the player and vanishes
 * once looked at for a moment, once the player comes close, or when its time runs out; a hunter
 * chases and attacks until its time runs out. With no ground to stand on nothing spawns, and
 * isActive stays false, so Beldavel refuses to register it.
 */
public class BeldavelStalker {
	private static final Random RANDOM = new Random();

	private BeldavelStalkerEntity entity;
	private class_3218 world;
	private boolean hunter;
	private boolean screamer;
	/** A plain watcher, which visits the player's house when its time runs out unseen. */
	private boolean watcher;
	private int ticksAlive;
	private int lifeTicks;
	/** Vanishes when the player comes closer than this. */
	private double vanishDistance;
	/** Vanishes after the player has looked at it this many ticks in a row. */
	private int gazeTicks = Integer.MAX_VALUE;
	private int observedTicks;
	private String hunterDisguise;
	private boolean nameReaction;

	public void spawn(class_3222 player, class_3218 world, boolean hunter) {
		spawn(player, world, hunter, 0, 0);
	}

	/**
	 * Paranoia (0 to 100) brings the figure up to 10 blocks closer, a hunter half that. A player
	 * who keeps turning round (turn score up to 100) gets up to 200 ticks less of it.
	 */
	public void spawn(class_3222 player, class_3218 world, boolean hunter, int adaptiveParanoia, int turnScore) {
		double closer = Math.max(0, Math.min(100, adaptiveParanoia)) / 10.0;
		this.hunter = hunter;
		lifeTicks = (hunter ? 600 : 500) + RANDOM.nextInt(200) - Math.max(0, Math.min(100, turnScore)) * 2;
		if (hunter) {
			place(player, world, true, 14.0 - closer / 2, 22.0 - closer / 2);
		} else {
			watcher = true;
			vanishDistance = 8.0;
			gazeTicks = 12;
			place(player, world, true, 22.0 - closer, 32.0 - closer);
		}
	}

	/** Appears loud, two or three blocks in front of the player, for a second and a half. */
	public void spawnScreamer(class_3222 player, class_3218 world) {
		screamer = true;
		lifeTicks = 30;
		place(player, world, false, 2.0, 3.0);
	}

	/** A watcher 5 to 9 blocks away that lasts only 3 to 6 seconds. */
	public void spawnUnstableCloseWatcher(class_3222 player, class_3218 world) {
		lifeTicks = 60 + RANDOM.nextInt(60);
		vanishDistance = 3.0;
		gazeTicks = 4;
		place(player, world, true, 5.0, 9.0);
	}

	/** A figure far ahead of the player for 2 to 4 seconds. */
	public void spawnGlimpseSilhouette(class_3222 player, class_3218 world) {
		lifeTicks = 40 + RANDOM.nextInt(40);
		vanishDistance = 12.0;
		gazeTicks = 6;
		place(player, world, false, 24.0, 40.0);
	}

	/**
	 * Returns false once the figure is gone; it is then removed. Counted sightings rely on a look
	 * never ending it on the tick it starts.
	 */
	public boolean tick(class_3222 player, class_3218 world) {
		if (!isActive() || world != this.world || !player.method_5805()) {
			forceRemove();
			return false;
		}
		ticksAlive++;
		boolean seen = isPlayerLookingAtBeldavel(player);
		if (seen && nameReaction) {
			nameReaction = false;
			player.method_43496(class_2561.method_43470("<Beldavel> ")
					.method_10852(class_2561.method_43469("beldavel.stalker.name_reaction", player.method_5477().getString())));
		}
		if (hunter) {
			entity.method_5980(player);
		} else {
			faceTowards(player);
			observedTicks = seen ? observedTicks + 1 : 0;
		}
		if (ticksAlive > lifeTicks || observedTicks >= gazeTicks
				|| player.method_19538().method_1025(entity.method_19538()) < vanishDistance * vanishDistance) {
			world.method_8396(null, entity.method_24515(), BeldavelSounds.DISAPPEAR, class_3419.field_15251, 0.6F, 1.0F);
			forceRemove();
			if (watcher && ticksAlive > lifeTicks) {
				BeldavelStalkerHomeDistortion.distortHome(player, world, RANDOM);
			}
			return false;
		}
		return true;
	}

	public boolean isActive() {
		return entity != null && entity.method_5805();
	}

	public boolean isHunterType() {
		return hunter;
	}

	public boolean isScreamerType() {
		return screamer;
	}

	/** The name the next spawn shows instead of Beldavel; the renderer picks a skin by it. */
	public void setHunterDisguise(String name) {
		hunterDisguise = name;
	}

	public class_243 getPosition() {
		return isActive() ? entity.method_19538() : null;
	}

	/** In sight and within about 26 degrees of the centre of view. */
	public boolean isPlayerLookingAtBeldavel(class_3222 player) {
		return isActive() && player.method_6057(entity) && !FovUtils.isOutsideFov(player, entity.method_33571(), 0.9);
	}

	public void forceRemove() {
		if (entity != null && entity.method_5805()) {
			entity.method_31472();
		}
		entity = null;
	}

	/** Beldavel speaks to the player, once, the first time the player looks at it. */
	public void enableDebugBeldavelNameReaction() {
		nameReaction = true;
	}

	/**
	 * Up to 24 tries at minDistance to maxDistance from the player. Hidden spots lie in the rear
	 * half and out of view; the others within 30 degrees of where the player faces.
	 */
	private void place(class_3222 player, class_3218 world, boolean hidden, double minDistance, double maxDistance) {
		class_243 base = player.method_19538();
		for (int i = 0; i < 24; i++) {
			// Yaw points along (-sin, cos); yaw + 180 is straight behind.
			double angle = Math.toRadians(player.method_36454() + (RANDOM.nextDouble() - 0.5) * (hidden ? 180.0 : 60.0) + (hidden ? 180.0 : 0.0));
			double distance = minDistance + RANDOM.nextDouble() * (maxDistance - minDistance);
			class_2338 pos = BeldavelStalkerPositioning.findSafeSurface(world,
					(int) Math.floor(base.field_1352 - Math.sin(angle) * distance),
					(int) Math.floor(base.field_1351),
					(int) Math.floor(base.field_1350 + Math.cos(angle) * distance));
			if (pos == null || hidden && !FovUtils.isOutsideFov(player,
					new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1.6, pos.method_10260() + 0.5), 0.2)) {
				continue;
			}
			this.world = world;
			entity = new BeldavelStalkerEntity(Beldavel.BELDAVEL_STALKER, world);
			entity.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
			entity.method_5665(class_2561.method_43470(hunterDisguise != null ? hunterDisguise : "Beldavel"));
			entity.method_5880(false);
			entity.method_5803(true);
			// Only a hunter moves: the zombie's own goals walk it to its target and attack.
			entity.method_5977(!hunter);
			if (hunter) {
				entity.method_5980(player);
			}
			faceTowards(player);
			if (!world.method_8649(entity)) {
				entity = null;
				return;
			}
			world.method_8396(null, pos, BeldavelSounds.APPEAR, class_3419.field_15251, screamer ? 1.0F : 0.4F, 1.0F);
			return;
		}
	}

	private void faceTowards(class_3222 player) {
		class_243 dir = player.method_19538().method_1020(entity.method_19538());
		float yaw = (float) Math.toDegrees(Math.atan2(-dir.field_1352, dir.field_1350));
		entity.method_36456(yaw);
		entity.method_5847(yaw);
		entity.method_5636(yaw);
	}
}
