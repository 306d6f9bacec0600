package beldavel;

/**
 * The haunts the debug command can trigger.
 */
public enum DebugHauntType {
	WHISPER,
	DARKNESS,
	SCREAMER,
	HUNTER,
	DEBUFF,
	HOWL
}
