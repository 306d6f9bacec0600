package beldavel;

/**
 * The events of the void mindscape.
 */
public enum VoidMindEventType {
	OBSERVE,
	ECHO_CHAT,
	RUPTURE,
	PROTECT,
	FRAGMENT,
	ROOM
}
