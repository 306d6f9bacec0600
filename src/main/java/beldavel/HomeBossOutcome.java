package beldavel;

/**
 * What happens when a home boss scene ends.
 */
public enum HomeBossOutcome {
	DISAPPEAR,
	LIGHTNING,
	HOME_DAMAGE,
	HUNTER_CHASE,
	NOTHING
}
