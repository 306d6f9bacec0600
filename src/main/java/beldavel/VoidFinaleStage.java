package beldavel;

/**
 * The stages of the void finale, in the order they run.
 */
public enum VoidFinaleStage {
	SILENCE,
	GLITCH,
	FAKE_REALITY,
	RESOLUTION
}
