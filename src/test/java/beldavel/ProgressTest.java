/*
 * Sets bad reputation to 40 through the command, writes the server's progress data into an NBT
 * compound, loads a new copy from it and reads the value back for the same player UUID.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_2487;
import org.junit.jupiter.api.Test;

/** Progress the running server keeps, saved to NBT and loaded back. */
class ProgressTest {
	/**
	 * JUnit makes a new instance for each test method by default, so each test gets its own game.
	 */
	private final Launcher game = Launcher.start("Player", null);

	@Test
	void reputationSetByCommandSurvivesSaveAndLoad() throws CommandSyntaxException {
		game.command("/peltnikrep set 40");
		class_2487 saved = BeldavelProgressData.get(game.player().method_51469()).method_75(new class_2487(), null);
		BeldavelProgressData loaded = BeldavelProgressData.load(saved, null);
		assertEquals(40, loaded.getOrCreate(game.player().method_5667()).badReputation);
	}
}
