package beldavel;

/**
 * A friend's chat line waiting to be sent; ready once its delay has counted down to zero.
 */
public final class PendingFriendLine {
	private final String friendKey;
	private final String messageKey;
	private int delay;

	public PendingFriendLine(String friendKey, String messageKey, int delay) {
		this.friendKey = friendKey;
		this.messageKey = messageKey;
		this.delay = delay;
	}

	public void tick() {
		delay--;
	}

	public boolean ready() {
		return delay <= 0;
	}

	public String friendKey() {
		return friendKey;
	}

	public String messageKey() {
		return messageKey;
	}
}
