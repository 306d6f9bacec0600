package beldavel;

import net.minecraft.class_2338;

/**
 * A memory structure placed in the void that the player has not seen yet. The player is reminded
 * of it every REMIND_TICKS ticks.
 */
public final class ActiveMemorySite {
	private static final int REMIND_TICKS = 1200;

	private final String templateId;
	private final class_2338 pos;
	private int ticksToReminder = REMIND_TICKS;

	public ActiveMemorySite(String templateId, class_2338 pos) {
		this.templateId = templateId;
		this.pos = pos;
	}

	public String templateId() {
		return templateId;
	}

	public class_2338 pos() {
		return pos;
	}

	public void tick() {
		ticksToReminder--;
	}

	public boolean shouldRemind() {
		return ticksToReminder <= 0;
	}

	public void refreshReminder() {
		ticksToReminder = REMIND_TICKS;
	}
}
