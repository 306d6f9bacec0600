package beldavel;

import java.util.UUID;

/**
 * A friend figure met in the void: its entity, key and mode, the ticks it has run and may run,
 * and whether its one-time effect has fired. Whether it is a true memory is kept by the entity
 * itself (BeldavelFriendEntity.setTrueMemory), so trueMemory is not stored here.
 */
public final class FriendEncounter {
	private final UUID entityId;
	private final String friendKey;
	private final FriendMode mode;
	private final int lifeTicks;
	private int ticks;
	private boolean triggered;

	public FriendEncounter(UUID entityId, String friendKey, FriendMode mode, boolean trueMemory, int lifeTicks) {
		this.entityId = entityId;
		this.friendKey = friendKey;
		this.mode = mode;
		this.lifeTicks = lifeTicks;
	}

	public UUID entityId() {
		return entityId;
	}

	public String friendKey() {
		return friendKey;
	}

	public FriendMode mode() {
		return mode;
	}

	public int ticks() {
		return ticks;
	}

	public int lifeTicks() {
		return lifeTicks;
	}

	public void advance() {
		ticks++;
	}

	public boolean triggered() {
		return triggered;
	}

	public void setTriggered(boolean triggered) {
		this.triggered = triggered;
	}
}
