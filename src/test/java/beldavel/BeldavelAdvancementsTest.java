/*
 * Checks that running /spawnpeltnikhome in a started Launcher grants the beldavel:home_found
 * advancement. The test looks the advancement up on the server, asserts it is not yet done, runs
 * the command expecting a result of 1, and asserts it is done.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8779;
import org.junit.jupiter.api.Test;

class BeldavelAdvancementsTest {
	@Test
	void findingTheHomeGrantsHomeFound() throws Exception {
		Launcher host = Launcher.start("Player", null);
		class_3222 player = host.player();
		class_8779 homeFound = host.server().method_3851().method_12896(class_2960.method_60655("beldavel", "home_found"));
		assertFalse(player.method_14236().method_12882(homeFound).method_740());
		assertEquals(1, host.command("/spawnpeltnikhome"));
		assertTrue(player.method_14236().method_12882(homeFound).method_740());
	}
}
