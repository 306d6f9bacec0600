/*
 * Runs a host game beside the shared client and checks the client state in BeldavelClient that
 * server payloads set: the hidden hotbar, swap vision and its control lock, control loss, the
 * consent screen and the language report. Tests capture payloads through a delivery listener,
 * write into the client player's input fields, and tick the host to see exactly when each lock
 * starts and ends. Each test starts its own host with Launcher.start, while the client instance
 * comes from the field and is the same for all tests.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.class_1297;
import net.minecraft.class_1934;
import net.minecraft.class_2183;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4185;
import net.minecraft.class_8710;

import org.junit.jupiter.api.Test;

/** The client side through the client's own start: what the server's payloads do to it, and what it sends back. */
class ClientTest {
	private final class_310 client = class_310.method_1551();

	/**
	 * Only payloads delivered after registration are recorded, so call this before the command
	 * whose payloads the test needs.
	 */
	private static List<class_8710> delivered() {
		List<class_8710> delivered = new CopyOnWriteArrayList<>();
		ClientPlayNetworking.addDeliveryListener(delivered::add);
		return delivered;
	}

	@Test
	void glitchHidesTheHotbarForItsDuration() throws Exception {
		Launcher host = Launcher.start("Player", null);
		List<class_8710> delivered = delivered();
		assertFalse(BeldavelClient.isHotbarHidden());

		host.command("/peltniktest paranoia_glitch");
		// The duration comes from the first glitch payload, so the test follows whatever length
		// the server sends. With a duration of d, the hotbar is still hidden after d - 1 ticks and
		// shown again after d.
		int duration = delivered.stream().filter(BeldavelGlitchPayload.class::isInstance).map(BeldavelGlitchPayload.class::cast).findFirst().orElseThrow().durationTicks();
		assertTrue(BeldavelClient.isHotbarHidden());
		host.tick(duration - 1);
		assertTrue(BeldavelClient.isHotbarHidden());
		host.tick(1);
		assertFalse(BeldavelClient.isHotbarHidden());
	}

	@Test
	void swapVisionLocksTheControlsUntilItEnds() throws Exception {
		Launcher host = Launcher.start("Player", null);
		class_3222 player = host.player();
		// A return of 1 means the scene started, and the stalker looked up on the next line is the
		// one it spawned.
		assertEquals(1, host.command("/peltnikmultiplayer swap_scene"));
		class_1297 beldavel = player.method_51469().entities().stream().filter(BeldavelStalkerEntity.class::isInstance).findFirst().orElseThrow();

		// The player turns to look at Beldavel; the swap follows within a few ticks.
		player.method_5702(class_2183.class_2184.field_9853, beldavel.method_33571());
		// Waits at most 20 ticks for swap vision to begin after the player turns.
		for (int i = 0; i < 20 && !BeldavelClient.isSwapVisionActive(); i++) {
			host.tick(1);
		}
		assertTrue(BeldavelClient.isSwapControlLocked());
		assertTrue(BeldavelClient.shouldUseSwapVisionFor(client.field_1724));
		// Writes 1.0 into field_3905 of the client player's input. Reading 0.0 after one tick
		// shows that the lock overrides it.
		client.field_1724.field_3913.field_3905 = 1.0F;
		host.tick(1);
		assertEquals(0.0F, client.field_1724.field_3913.field_3905);

		// Gives the vision at most 200 ticks to end. After that, the same write must survive a
		// tick unchanged.
		for (int i = 0; i < 200 && BeldavelClient.isSwapVisionActive(); i++) {
			host.tick(1);
		}
		assertFalse(BeldavelClient.isSwapVisionActive());
		assertFalse(BeldavelClient.isSwapControlLocked());
		client.field_1724.field_3913.field_3905 = 1.0F;
		host.tick(1);
		assertEquals(1.0F, client.field_1724.field_3913.field_3905);
	}

	/**
	 * Puts a second player at (4.5, 64, 0.5), adds it to the server's player list and spawns it in
	 * the host's world, which gives control loss a target.
	 */
	private static class_3222 otherPlayerNear(Launcher host) {
		class_3218 world = host.player().method_51469();
		class_3222 target = new class_3222(host.server(), world, new GameProfile(UUID.randomUUID(), "Other"));
		target.method_5808(4.5, 64, 0.5, 0.0F, 0.0F);
		host.server().method_3760().add(target);
		world.method_8649(target);
		return target;
	}

	@Test
	void controlLossDrivesThePlayerUntilItsTargetIsGone() throws Exception {
		Launcher host = Launcher.start("Player", null);
		class_3222 target = otherPlayerNear(host);

		assertEquals(1, host.command("/peltnikmultiplayer control_loss"));
		// While locked, the key pressed through method_23481(true) still reads false after a tick,
		// and forward input is held at 1.0 by the mod.
		assertTrue(BeldavelClient.isControlLossLocked());
		client.field_1690.field_1894.method_23481(true);
		host.tick(1);
		assertTrue(BeldavelClient.isControlLossLocked());
		assertFalse(client.field_1690.field_1894.method_1434());
		assertEquals(1.0F, client.field_1724.field_3913.field_3905);

		// Out of reach, the target is lost and control comes back at once.
		target.method_5814(500.5, 64, 0.5);
		host.tick(1);
		assertFalse(BeldavelClient.isControlLossLocked());
	}

	@Test
	void controlLossTriggeredTwiceKeepsOneProxyAndGivesTheModeBack() throws Exception {
		Launcher host = Launcher.start("Player", null);
		class_3222 target = otherPlayerNear(host);
		host.command("/peltnikmultiplayer control_loss");
		// The second trigger still returns 1 but must not add a clone: exactly one living
		// BeldavelCloneEntity remains.
		assertEquals(1, host.command("/peltnikmultiplayer control_loss"));
		assertEquals(1, host.player().method_51469().entities().stream().filter(e -> e instanceof BeldavelCloneEntity && e.method_5805()).count());

		target.method_5814(500.5, 64, 0.5);
		host.tick(1);
		// Once the target is lost, the host's game mode must be field_9215 again.
		assertEquals(class_1934.field_9215, host.player().field_13974.method_14257());
	}

	@Test
	void consentScreenYesEnablesThePreference() throws Exception {
		Launcher host = Launcher.start("Player", null);
		host.command("/peltnikpc prompt");
		// The prompt command opens this screen on the client. Pressing the button whose label
		// matches the yes text closes it, and the tick lets the choice reach the server before
		// status is read.
		BeldavelPcConsentScreen screen = assertInstanceOf(BeldavelPcConsentScreen.class, client.field_1755);

		String yes = class_2561.method_43471("beldavel.pc.screen.yes").getString();
		screen.method_25396().stream().map(class_4185.class::cast).filter(button -> button.method_25369().getString().equals(yes)).findFirst().orElseThrow().method_25306();
		assertNull(client.field_1755);
		host.tick(1);

		// Only messages after this index are compared, so status must produce exactly the enabled
		// line and nothing else.
		int from = host.messages().size();
		host.command("/peltnikpc status");
		assertEquals(List.of(class_2561.method_43471("beldavel.pc.system.status.enabled").getString()), host.messages().subList(from, host.messages().size()));
	}

	@Test
	void clientLanguageReachesTheServer() {
		// A language set before the host starts is reported on join and resolved after the first
		// tick.
		client.method_1526().setLanguage("ru_ru");
		try {
			Launcher host = Launcher.start("Player", null);
			host.tick(1);
			assertEquals("ru_ru", BeldavelPlayerLanguage.resolve(host.player()));

			// A language picked later is reported at the next 100-tick sync.
			client.method_1526().setLanguage("de_de");
			// 101 ticks is enough to pass one 100-tick sync after the change.
			host.tick(101);
			assertEquals("de_de", BeldavelPlayerLanguage.resolve(host.player()));
		} finally {
			// Restores en_us in finally, because the client is shared and other tests compare
			// against English strings.
			client.method_1526().setLanguage("en_us");
		}
	}
}
