/*
 * Checks the refusals the command layer makes. A refused command throws CommandSyntaxException
 * instead of returning a code, while a command that runs but does nothing returns 0. Counts of
 * living stalkers and the last chat line confirm that a refusal left nothing behind.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;

/** The rules the commands rest on: permission, argument bounds, the way back, one stalker at a time. */
class CommandRulesTest {
	private final Launcher game = Launcher.start("Player", null);

	@Test
	void playerWithoutPermissionIsRefusedAllButThePcChoice() throws CommandSyntaxException {
		// At permission level 0, /beldavel and /peltnikpc test throw, and only /peltnikpc status
		// still runs, reporting the default asking state.
		game.player().setPermissionLevel(0);
		assertThrows(CommandSyntaxException.class, () -> game.command("/beldavel"));
		assertEquals(0, stalkers());
		assertThrows(CommandSyntaxException.class, () -> game.command("/peltnikpc test"));
		assertEquals(1, game.command("/peltnikpc status"));
		assertEquals(text("beldavel.pc.system.status.asking"), last());
	}

	@Test
	void reputationAboveHundredIsRefused() throws CommandSyntaxException {
		// 101 fails argument parsing, so the value never changes and show still reports 0.
		assertThrows(CommandSyntaxException.class, () -> game.command("/peltnikrep set 101"));
		game.command("/peltnikrep show");
		assertTrue(last().startsWith("[Debug] reputation=0 "), last());
	}

	@Test
	void peltnikvoidAgainBringsThePlayerBack() throws CommandSyntaxException {
		game.command("/peltnikvoid");
		// A second /peltnikvoid while already in the void returns 1 and leaves the player in
		// field_25179, with the leave message.
		assertEquals(1, game.command("/peltnikvoid"));
		assertEquals(class_1937.field_25179, game.player().method_51469().method_27983());
		assertEquals(text("beldavel.system.void_gate_leave"), last());
	}

	@Test
	void secondBeldavelWhileAStalkerIsActiveDoesNothing() throws CommandSyntaxException {
		game.command("/beldavel");
		// With a stalker already alive, the second call returns 0 and the count stays at 1.
		assertEquals(0, game.command("/beldavel"));
		assertEquals(1, stalkers());
	}

	private long stalkers() {
		return game.player().method_51469().entities().stream().filter(e -> e instanceof BeldavelStalkerEntity && e.method_5805()).count();
	}

	private String last() {
		List<String> lines = game.messages();
		// There is no empty check, so callers must have produced a message first or get throws.
		return lines.get(lines.size() - 1);
	}

	private static String text(String key) {
		return class_2561.method_43471(key).getString();
	}
}
