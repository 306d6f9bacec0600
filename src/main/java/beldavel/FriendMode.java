package beldavel;

/**
 * How a friend figure behaves in the void.
 */
public enum FriendMode {
	OBSERVE,
	STRIKE,
	RUPTURE,
	PROTECT
}
