package beldavel;

/**
 * The player actions that can trigger an action event.
 */
public enum ActionTriggerType {
	CHAT,
	SLEEP,
	MINE,
	THEFT,
	AUDIO
}
