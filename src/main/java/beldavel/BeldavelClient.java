/*
 * Registers client-side handling for four entity types and four server payloads, and keeps every
 * effect's state in static fields shared by the callbacks. Payload receivers mostly just record
 * state: hotbar-hide ticks, the swap-vision flag, lock counts and look targets. The
 * END_CLIENT_TICK callback counts that state down and applies it to the local player each tick,
 * while public static queries let other code read it. JOIN and DISCONNECT reset the per-session
 * fields. The tick callback also drives the tickAutoLan publish attempts, the window title refresh
 * and a language resend every 100 ticks.
 */
package beldavel;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Method;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1132;
import net.minecraft.class_155;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3521;
import net.minecraft.class_5498;
import net.minecraft.class_742;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public class BeldavelClient implements ClientModInitializer {
    /**
     * Built once, so every getSwapVisionTexture call returns the same identifier instance.
     */
    private static final class_2960 SWAP_VISION_TEXTURE = class_2960.method_60655("beldavel", "textures/entity/beldavel_skin.png");

    /**
     * Countdown in client ticks: triggerGlitch only ever raises it, and tickGlitches lowers it by
     * one per tick; neither JOIN nor DISCONNECT resets it.
     */
    private static int hideHotbarTicks = 0;
    /**
     * sendClientLanguage skips sending when the code equals this value; JOIN clears it so the
     * first check after joining always sends.
     */
    private static String lastSentLanguage = "";
    /**
     * Only counts down while field_1724 and method_1562() are non-null, then restarts at 100.
     */
    private static int languageSyncTimer = 0;
    /**
     * Starts at 0, so the first popup always passes the 1200 ms gap check.
     */
    private static long lastWindowsPopupMs = 0L;
    /**
     * Once true, tickAutoLan does nothing until the next JOIN or DISCONNECT sets it false.
     */
    private static boolean autoLanPublishedThisSession = false;
    /**
     * A missing precondition waits 20 ticks, while JOIN and a failed publish both wait
     * AUTO_LAN_RETRY_TICKS (40).
     */
    private static int autoLanRetryTicks = 0;
    private static final int AUTO_LAN_RETRY_TICKS = 40;
    /**
     * Restarts at 20 after each title write, so the title is written every 21st tick: the write
     * tick plus 20 skipped ticks.
     */
    private static int serverTitleRefreshTicks = 0;
    private static String lastForcedServerTitle = "";

    private static boolean swapVisionActive = false;
    /**
     * tickSwapVision decrements this before acting, so a lock of 3 gives exactly 3 ticks of aiming
     * and frozen input.
     */
    private static int swapControlLockTicks = 0;
    /**
     * Always set together with swapVisionActive = true and cleared together with it, so it is
     * non-null whenever the lock runs.
     */
    private static class_243 swapLookTarget = null;
    /**
     * Same decrement-then-act rule as the swap lock; while it is positive, the player is steered
     * forward toward multiplayerControlLookTarget.
     */
    private static int multiplayerControlLockTicks = 0;
    private static class_243 multiplayerControlLookTarget = null;

    @Override
    public void onInitializeClient() {
        // All four entity types use the same renderer constructor.
        EntityRendererRegistry.register(Beldavel.BELDAVEL_STALKER, BeldavelZombieRenderer::new);
        EntityRendererRegistry.register(Beldavel.BELDAVEL_BOSS, BeldavelZombieRenderer::new);
        EntityRendererRegistry.register(Beldavel.BELDAVEL_CLONE, BeldavelZombieRenderer::new);
        EntityRendererRegistry.register(Beldavel.BELDAVEL_FRIEND, BeldavelZombieRenderer::new);

        // The popup glitches are the exception to deferred handling: triggerGlitch schedules them
        // immediately instead of waiting for a tick.
        ClientPlayNetworking.registerGlobalReceiver(BeldavelGlitchPayload.TYPE, (payload, context) -> {
            triggerGlitch(payload.glitchType(), payload.durationTicks());
        });
        ClientPlayNetworking.registerGlobalReceiver(BeldavelSwapVisionPayload.TYPE, (payload, context) -> {
            handleSwapVisionPayload(payload);
        });
        ClientPlayNetworking.registerGlobalReceiver(BeldavelControlLossPayload.TYPE, (payload, context) -> {
            handleControlLossPayload(payload);
        });
        ClientPlayNetworking.registerGlobalReceiver(BeldavelPcConsentPromptPayload.TYPE, (payload, context) -> {
            // A payload with open false does nothing here; it does not close a screen that is
            // already showing.
            if (payload.open()) {
                class_310.method_1551().method_1507(new BeldavelPcConsentScreen());
            }
        });

        // Language sync restarts from scratch: lastSentLanguage is cleared and the language is
        // sent at once. languageSyncTimer at 0 also fires on the first tick, but that send is
        // skipped as a duplicate.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            lastSentLanguage = "";
            languageSyncTimer = 0;
            autoLanPublishedThisSession = false;
            autoLanRetryTicks = AUTO_LAN_RETRY_TICKS;
            serverTitleRefreshTicks = 0;
            lastForcedServerTitle = "";
            swapVisionActive = false;
            swapControlLockTicks = 0;
            swapLookTarget = null;
            multiplayerControlLockTicks = 0;
            multiplayerControlLookTarget = null;
            sendClientLanguage();
        });
        // Unlike JOIN, this leaves autoLanRetryTicks at 0 and keeps the language fields; JOIN sets
        // all of them again before the next session.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            autoLanPublishedThisSession = false;
            autoLanRetryTicks = 0;
            serverTitleRefreshTicks = 0;
            lastForcedServerTitle = "";
            swapVisionActive = false;
            swapControlLockTicks = 0;
            swapLookTarget = null;
            multiplayerControlLockTicks = 0;
            multiplayerControlLookTarget = null;
        });

        // The language timer must come last, because the early return below skips it whenever
        // there is no player or method_1562() is null; the effect ticks before it still run.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            tickGlitches();
            tickSwapVision(client);
            tickMultiplayerControlLoss(client);
            tickAutoLan(client);
            tickForcedServerWindowTitle(client);
            // Runs every tick, so any other method_31044 value is overwritten with
            // class_5498.field_26664 within one tick.
            if (client.field_1690 != null && client.field_1690.method_31044() != class_5498.field_26664) {
                client.field_1690.method_31043(class_5498.field_26664);
            }
            if (client.field_1724 == null || client.method_1562() == null) return;
            // A resend only produces traffic if the language changed, because sendClientLanguage
            // drops codes equal to lastSentLanguage.
            languageSyncTimer--;
            if (languageSyncTimer <= 0) {
                sendClientLanguage();
                languageSyncTimer = 100;
            }
        });
    }

    public static void tickGlitches() {
        if (hideHotbarTicks > 0) {
            hideHotbarTicks--;
        }
    }

    public static boolean isHotbarHidden() {
        return hideHotbarTicks > 0;
    }

    public static boolean isSwapVisionActive() {
        return swapVisionActive;
    }

    public static boolean isSwapControlLocked() {
        return swapControlLockTicks > 0;
    }

    public static boolean isControlLossLocked() {
        return multiplayerControlLockTicks > 0;
    }

    public static class_2960 getSwapVisionTexture() {
        return SWAP_VISION_TEXTURE;
    }

    /**
     * Matches by method_5667 equality against field_1724, so only the local player's own entity
     * qualifies. Returns false while swap vision is off, for a null player, or when no local
     * player exists.
     */
    public static boolean shouldUseSwapVisionFor(class_742 player) {
        if (!swapVisionActive || player == null) {
            return false;
        }
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null && player.method_5667().equals(mc.field_1724.method_5667());
    }

    public static float getNightmareOverlayAlpha(class_310 mc) {
        // Any missing reference, a dimension other than class_1937.field_25179, or a time outside
        // 13000..23000 gives no overlay.
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null || mc.field_1690 == null) {
            return 0.0f;
        }

        if (mc.field_1687.method_27983() != class_1937.field_25179) {
            return 0.0f;
        }

        // The modulo folds later cycles into 0..23999; for example, 37000 becomes 13000, the start
        // of the window.
        long time = mc.field_1687.method_8532() % 24000L;
        if (time < 13000L || time > 23000L) {
            return 0.0f;
        }

        // nightT runs 0 to 1 across the window, and nightCurve is a triangle peaking at the
        // midpoint: time 18000 gives 0.5 and a curve of 1.0, while 15500 gives 0.25 and 0.5.
        float nightT = (time - 13000L) / 10000.0f;
        float nightCurve = 1.0f - Math.abs(0.5f - nightT) * 2.0f;

        // Smaller method_38521 values get larger multipliers: 1.35 at 4 or below, down to 0.28
        // above 10.
        int renderDistance = mc.field_1690.method_38521();
        float distanceFactor;
        if (renderDistance <= 4) distanceFactor = 1.35f;
        else if (renderDistance <= 6) distanceFactor = 1.05f;
        else if (renderDistance <= 8) distanceFactor = 0.78f;
        else if (renderDistance <= 10) distanceFactor = 0.55f;
        else distanceFactor = 0.28f;

        // method_8546 takes precedence; method_8419 only adds its 0.08 when method_8546 is false.
        float weatherBonus = mc.field_1687.method_8546() ? 0.18f : (mc.field_1687.method_8419() ? 0.08f : 0.0f);
        // Curve 1.0 at distance 8 with no weather gives 0.04 + 0.62 × 0.78 = 0.5236. At distance 4
        // with method_8546 it gives 1.057, which the clamp below caps at 0.82.
        float alpha = 0.04f + nightCurve * 0.62f * distanceFactor + weatherBonus;
        return Math.max(0.0f, Math.min(0.82f, alpha));
    }

    public static float getVoidDesaturationOverlayAlpha(class_310 mc) {
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) {
            return 0.0f;
        }
        if (mc.field_1687.method_27983() != Beldavel.BELDAVEL_VOID_LEVEL) {
            return 0.0f;
        }

        // The sine pulse keeps the result within 0.13 to 0.15, so the 0.10 and 0.18 clamp bounds
        // are never reached. One pulse cycle takes about 157 ticks (2π / 0.04).
        long time = mc.field_1687.method_8510();
        float pulse = (float) Math.sin(time * 0.04f) * 0.01f;
        return Math.max(0.10f, Math.min(0.18f, 0.14f + pulse));
    }

    private static void triggerGlitch(int glitchType, int durationTicks) {
        // Taking the maximum means a shorter hide never cuts a longer one short. Glitch types not
        // matched below are ignored.
        if (glitchType == BeldavelNetworking.GLITCH_HIDE_HOTBAR) {
            hideHotbarTicks = Math.max(hideHotbarTicks, durationTicks);
            return;
        }
        if (glitchType == BeldavelNetworking.GLITCH_FORCE_CRASH) {
            showWindowsErrorPopup(4);
            return;
        }
        // For this glitch type, durationTicks is reused as the popup variant number.
        if (glitchType == BeldavelNetworking.GLITCH_WINDOWS_ERROR_POPUP) {
            showWindowsErrorPopup(durationTicks);
        }
    }

    private static void showWindowsErrorPopup(int variant) {
        // Returns without any effect unless os.name contains "win" and a display is available.
        String os = System.getProperty("os.name", "").toLowerCase();
        if (!os.contains("win") || GraphicsEnvironment.isHeadless()) {
            return;
        }
        long now = System.currentTimeMillis();
        // A popup at 0 ms shows, one at 900 ms is dropped, and one at 1300 ms shows again.
        if (now - lastWindowsPopupMs < 1200L) {
            return;
        }
        lastWindowsPopupMs = now;
        // Text is resolved on the calling thread before the Swing task is queued.
        String title = class_2561.method_43471("beldavel.popup.error.title").getString();
        // Variants 1 to 4 pick their own keys; any other value, including 0 or negatives, uses
        // error.5.
        final String message = switch (variant) {
            case 1 -> class_2561.method_43471("beldavel.popup.error.1").getString();
            case 2 -> class_2561.method_43471("beldavel.popup.error.2").getString();
            case 3 -> class_2561.method_43471("beldavel.popup.error.3").getString();
            case 4 -> class_2561.method_43471("beldavel.popup.error.4").getString();
            default -> class_2561.method_43471("beldavel.popup.error.5").getString();
        };
        // The dialog is built on the Swing event thread and is non-modal, so it does not block the
        // game. A one-shot 4200 ms Timer disposes it, and any Throwable is swallowed inside the
        // task.
        SwingUtilities.invokeLater(() -> {
            try {
                JOptionPane pane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE);
                JDialog dialog = pane.createDialog(title);
                dialog.setModal(false);
                dialog.setAlwaysOnTop(true);
                dialog.setVisible(true);
                Timer timer = new Timer(4200, e -> dialog.dispose());
                timer.setRepeats(false);
                timer.start();
            } catch (Throwable ignored) {
            }
        });
    }

    private static void sendClientLanguage() {
        // Returning before lastSentLanguage is updated means a later call retries once the channel
        // can be sent on.
        if (!ClientPlayNetworking.canSend(BeldavelLanguagePayload.TYPE)) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // Falls back to "en_us" when method_1526 or its method_4669 is null; otherwise the code is
        // lowercased with hyphens mapped to underscores, so "EN-GB" becomes "en_gb".
        String language = "en_us";
        if (mc.method_1526() != null && mc.method_1526().method_4669() != null) {
            language = mc.method_1526().method_4669().toLowerCase().replace('-', '_');
        }
        if (language.equals(lastSentLanguage)) {
            return;
        }
        lastSentLanguage = language;
        ClientPlayNetworking.send(new BeldavelLanguagePayload(language));
    }

    private static void tickAutoLan(class_310 client) {
        if (autoLanPublishedThisSession) {
            return;
        }
        // After JOIN, the first publish attempt waits 40 ticks.
        if (autoLanRetryTicks > 0) {
            autoLanRetryTicks--;
            return;
        }
        // All four conditions must hold; otherwise it waits 20 ticks and checks again.
        if (client == null || !client.method_1496() || client.method_1576() == null || client.field_1724 == null) {
            autoLanRetryTicks = 20;
            return;
        }

        class_1132 integratedServer = client.method_1576();
        // An already published server counts as done, so nothing is attempted again this session.
        if (isIntegratedServerPublished(integratedServer)) {
            autoLanPublishedThisSession = true;
            return;
        }

        class_1934 gameType = integratedServer.method_3790();
        boolean allowCommands = integratedServer.method_27728().method_194();
        // On success, method_24288 is called once; on failure, the next attempt waits
        // AUTO_LAN_RETRY_TICKS.
        if (tryPublishLan(client, integratedServer, gameType, allowCommands)) {
            autoLanPublishedThisSession = true;
            client.method_24288();
        } else {
            autoLanRetryTicks = AUTO_LAN_RETRY_TICKS;
        }
    }

    private static void tickForcedServerWindowTitle(class_310 client) {
        if (client == null || client.method_22683() == null) {
            return;
        }
        // Resetting the counter here makes the title apply on the first qualifying tick after
        // method_1496 turns true.
        if (client.field_1687 == null || !client.method_1496()) {
            serverTitleRefreshTicks = 0;
            return;
        }
        if (serverTitleRefreshTicks > 0) {
            serverTitleRefreshTicks--;
            return;
        }
        serverTitleRefreshTicks = 20;

        String targetTitle = buildServerWindowTitle(client);
        // Both branches call method_24286; a changed title additionally updates
        // lastForcedServerTitle.
        if (!targetTitle.equals(lastForcedServerTitle)) {
            client.method_22683().method_24286(targetTitle);
            lastForcedServerTitle = targetTitle;
            return;
        }

        // Reapply periodically in case the game has set its own title in the meantime.
        client.method_22683().method_24286(targetTitle);
    }

    private static void handleSwapVisionPayload(BeldavelSwapVisionPayload payload) {
        // A null or inactive payload clears all three swap fields together.
        if (payload == null || !payload.active()) {
            swapVisionActive = false;
            swapControlLockTicks = 0;
            swapLookTarget = null;
            return;
        }

        swapVisionActive = true;
        // Keeps the longer lock and treats negative lockTicks as 0; the look target is replaced on
        // every active payload.
        swapControlLockTicks = Math.max(swapControlLockTicks, Math.max(0, payload.lockTicks()));
        swapLookTarget = new class_243(payload.lookX(), payload.lookY(), payload.lookZ());
    }

    private static void handleControlLossPayload(BeldavelControlLossPayload payload) {
        // There is no active flag here, so the lock count alone decides whether
        // tickMultiplayerControlLoss acts.
        if (payload == null || !payload.active()) {
            multiplayerControlLockTicks = 0;
            multiplayerControlLookTarget = null;
            return;
        }
        multiplayerControlLockTicks = Math.max(multiplayerControlLockTicks, Math.max(0, payload.lockTicks()));
        multiplayerControlLookTarget = new class_243(payload.lookX(), payload.lookY(), payload.lookZ());
    }

    private static void tickSwapVision(class_310 client) {
        // After the lock expires, swapVisionActive stays true, because an active payload always
        // leaves swapLookTarget non-null. Only an inactive payload or a missing field_1724 ends
        // it.
        if (!swapVisionActive) {
            return;
        }
        if (client == null || client.field_1724 == null) {
            swapVisionActive = false;
            swapControlLockTicks = 0;
            swapLookTarget = null;
            return;
        }

        class_746 player = client.field_1724;
        if (swapControlLockTicks > 0) {
            swapControlLockTicks--;

            if (swapLookTarget != null) {
                class_243 eye = player.method_33571();
                // dir is target minus eye. yaw = atan2(-dx, dz) and pitch = -atan2(dy, horizontal
                // distance): a target 1 block along +x at eye level gives yaw -90 and pitch 0.
                // distXZ is floored at 1.0E-4, so a target straight above gives pitch near -90.
                // When both components are tiny, the rotation is left unchanged.
                class_243 dir = swapLookTarget.method_1020(eye);
                double distXZ = Math.sqrt(dir.field_1352 * dir.field_1352 + dir.field_1350 * dir.field_1350);
                if (distXZ > 1.0E-4 || Math.abs(dir.field_1351) > 1.0E-4) {
                    float yaw = (float) (Math.atan2(-dir.field_1352, dir.field_1350) * (180.0f / Math.PI));
                    float pitch = (float) -(Math.atan2(dir.field_1351, Math.max(1.0E-4, distXZ)) * (180.0f / Math.PI));
                    // The same yaw goes to method_36456, method_5847 and method_5636, so all three
                    // stay aligned.
                    player.method_36456(yaw);
                    player.method_36457(pitch);
                    player.method_5847(yaw);
                    player.method_5636(yaw);
                }
            }

            if (player.field_3913 != null) {
                player.field_3913.field_3905 = 0.0f;
                player.field_3913.field_3907 = 0.0f;
                player.field_3913.field_3904 = false;
                player.field_3913.field_3903 = false;
            }
            // Horizontal components become 0 and vertical is scaled by 0.2, so a method_18798 y of
            // -0.5 becomes -0.1.
            player.method_18800(0.0, player.method_18798().field_1351 * 0.2, 0.0);
            return;
        }

        // This only clears the flag if the look target is null.
        if (swapLookTarget == null) {
            swapVisionActive = false;
        }
    }

    private static void tickMultiplayerControlLoss(class_310 client) {
        if (multiplayerControlLockTicks <= 0) {
            return;
        }
        if (client == null || client.field_1724 == null) {
            multiplayerControlLockTicks = 0;
            multiplayerControlLookTarget = null;
            return;
        }

        class_746 player = client.field_1724;
        // Decrementing first means a lock of N gives exactly N ticks of effect.
        multiplayerControlLockTicks--;

        if (multiplayerControlLookTarget != null) {
            class_243 eye = player.method_33571();
            class_243 dir = multiplayerControlLookTarget.method_1020(eye);
            double distXZ = Math.sqrt(dir.field_1352 * dir.field_1352 + dir.field_1350 * dir.field_1350);
            if (distXZ > 1.0E-4 || Math.abs(dir.field_1351) > 1.0E-4) {
                float yaw = (float) (Math.atan2(-dir.field_1352, dir.field_1350) * (180.0f / Math.PI));
                float pitch = (float) -(Math.atan2(dir.field_1351, Math.max(1.0E-4, distXZ)) * (180.0f / Math.PI));
                player.method_36456(yaw);
                player.method_36457(pitch);
                player.method_5847(yaw);
                player.method_5636(yaw);
            }
        }

        // Unlike the swap lock, field_3905 is set to 1.0 and field_3904 copies player.field_5976,
        // so the player keeps moving rather than freezing.
        if (player.field_3913 != null) {
            player.field_3913.field_3905 = 1.0f;
            player.field_3913.field_3907 = 0.0f;
            player.field_3913.field_3904 = player.field_5976;
            player.field_3913.field_3903 = false;
        }
        // Keys are released and method_5728(true) is called on every locked tick, so pressed keys
        // cannot override the forced input.
        releaseControlKeys(client);
        player.method_5728(true);

        // On the tick the count reaches 0, the target is dropped and keys are released once more.
        if (multiplayerControlLockTicks <= 0) {
            multiplayerControlLookTarget = null;
            releaseControlKeys(client);
        }
    }

    private static void releaseControlKeys(class_310 client) {
        // Does nothing without field_1690. Otherwise it calls class_304.method_1437 and then sets
        // fifteen field_1690 bindings to false.
        if (client == null || client.field_1690 == null) {
            return;
        }
        class_304.method_1437();
        client.field_1690.field_1894.method_23481(false);
        client.field_1690.field_1913.method_23481(false);
        client.field_1690.field_1881.method_23481(false);
        client.field_1690.field_1849.method_23481(false);
        client.field_1690.field_1903.method_23481(false);
        client.field_1690.field_1832.method_23481(false);
        client.field_1690.field_1867.method_23481(false);
        client.field_1690.field_1904.method_23481(false);
        client.field_1690.field_1886.method_23481(false);
        client.field_1690.field_1822.method_23481(false);
        client.field_1690.field_1869.method_23481(false);
        client.field_1690.field_1831.method_23481(false);
        client.field_1690.field_1871.method_23481(false);
        client.field_1690.field_1890.method_23481(false);
        client.field_1690.field_1845.method_23481(false);
    }

    private static boolean isIntegratedServerPublished(class_1132 integratedServer) {
        // A null server counts as unpublished; otherwise the answer is method_3860's result.
        if (integratedServer == null) {
            return false;
        }
        return integratedServer.method_3860();
    }

    private static boolean tryPublishLan(class_310 client, class_1132 integratedServer, class_1934 gameType, boolean allowCommands) {
        // A port outside 1024..65535 falls back to 25565.
        int port = class_3521.method_15302();
        if (port < 1024 || port > 65535) {
            port = 25565;
        }

        // The direct method_3763 call comes first; each reflective fallback runs only if
        // everything before it returned false, and the first success wins.
        if (integratedServer.method_3763(gameType, allowCommands, port)) {
            return true;
        }

        if (tryInvokePublish(client, gameType, allowCommands, port)) {
            return true;
        }
        if (tryInvokePublishOnServer(integratedServer, gameType, allowCommands, port)) {
            return true;
        }
        if (tryInvokePublishDeclared(client, gameType, allowCommands, port)) {
            return true;
        }
        return tryInvokePublishDeclared(integratedServer, gameType, allowCommands, port);
    }

    private static boolean tryInvokePublish(class_310 client, class_1934 gameType, boolean cheats, int port) {
        try {
            // Only a missing method moves on to publishSingleplayerServer. An exception from
            // invoking publishServer goes to the outer catch and returns false without trying the
            // second name.
            Method method = class_310.class.getMethod("publishServer", class_1934.class, boolean.class, int.class);
            Object result = method.invoke(client, gameType, cheats, port);
            return isSuccessfulPublishResult(result);
        } catch (NoSuchMethodException ignored) {
            try {
                Method method = class_310.class.getMethod("publishSingleplayerServer", class_1934.class, boolean.class, int.class);
                Object result = method.invoke(client, gameType, cheats, port);
                return isSuccessfulPublishResult(result);
            } catch (Exception ignored2) {
                return false;
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Looks up publishServer on the runtime class with a port argument, then falls back to the
     * two-argument form without one.
     */
    private static boolean tryInvokePublishOnServer(Object server, class_1934 gameType, boolean cheats, int port) {
        if (server == null) {
            return false;
        }
        try {
            Method method = server.getClass().getMethod("publishServer", class_1934.class, boolean.class, int.class);
            Object result = method.invoke(server, gameType, cheats, port);
            return isSuccessfulPublishResult(result);
        } catch (NoSuchMethodException ignored) {
            try {
                Method method = server.getClass().getMethod("publishServer", class_1934.class, boolean.class);
                Object result = method.invoke(server, gameType, cheats);
                return isSuccessfulPublishResult(result);
            } catch (Exception ignored2) {
                return false;
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * getDeclaredMethods sees only methods declared on the runtime class itself, not inherited
     * ones, in no guaranteed order. Each method whose lowercased name contains "publish" and whose
     * parameters buildPublishArgs can fill is made accessible and invoked; failures are skipped.
     */
    private static boolean tryInvokePublishDeclared(Object target, class_1934 gameType, boolean cheats, int port) {
        if (target == null) {
            return false;
        }
        Method[] methods = target.getClass().getDeclaredMethods();
        for (Method method : methods) {
            String lowerName = method.getName().toLowerCase(Locale.ROOT);
            if (!lowerName.contains("publish")) {
                continue;
            }
            Object[] args = buildPublishArgs(method.getParameterTypes(), gameType, cheats, port);
            if (args == null) {
                continue;
            }
            try {
                method.setAccessible(true);
                Object result = method.invoke(target, args);
                if (isSuccessfulPublishResult(result)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    private static Object[] buildPublishArgs(Class<?>[] parameterTypes, class_1934 gameType, boolean cheats, int port) {
        // Fills each parameter by its type: (int, boolean) becomes {port, cheats}, and two boolean
        // parameters both get cheats. A zero-parameter method gets an empty array and is still
        // invoked.
        Object[] args = new Object[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            Class<?> type = parameterTypes[i];
            if (type == class_1934.class) {
                args[i] = gameType;
            } else if (type == boolean.class || type == Boolean.class) {
                args[i] = cheats;
            } else if (type == int.class || type == Integer.class) {
                args[i] = port;
            } else {
                // Any other parameter type makes the whole method unusable, and the caller skips
                // it.
                return null;
            }
        }
        return args;
    }

    private static String buildServerWindowTitle(class_310 client) {
        // The result has the form "Minecraft <method_48019> - <translated beldavel.menu.server>".
        String version = class_155.method_16673().method_48019();
        String modeLabel = class_2561.method_43471("beldavel.menu.server").getString();
        return "Minecraft " + version + " - " + modeLabel;
    }

    private static boolean isSuccessfulPublishResult(Object result) {
        // Reflection returns null for void methods, so a call that finished without throwing
        // counts as success. An Integer counts only when non-negative: -1 fails and 25565 passes.
        // Any other object counts as success.
        if (result == null) {
            return true;
        }
        if (result instanceof Boolean bool) {
            return bool;
        }
        if (result instanceof Integer port) {
            return port >= 0;
        }
        return true;
    }
}
