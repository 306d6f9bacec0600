/*
 * Changes the title screen in two ways: it removes the quit button after the widgets are built,
 * and it jiggles the game window around a remembered position on each method_25393 call, restoring
 * the window in the method_25432 hook. The base position and tick counter are static, so they last
 * across screen instances; Integer.MIN_VALUE in the base fields means no base has been captured
 * yet. The first shake tick captures the base, and the restore hook puts the window back and
 * clears the state so the next title screen captures it afresh.
 */
package beldavel.mixin.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_7417;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_442.class)
public abstract class TitleScreenMixin extends class_437 {
    @Unique
    private static final Random BELDAVEL_RANDOM = new Random();

    @Unique
    private static int beldavelBaseX = Integer.MIN_VALUE;

    @Unique
    private static int beldavelBaseY = Integer.MIN_VALUE;

    @Unique
    private static int beldavelShakeTick = 0;

    protected TitleScreenMixin(class_2561 component) {
        super(component);
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void beldavel$removeQuitButton(CallbackInfo ci) {
        // Buttons are collected first and removed after the scan, since removing while iterating
        // the children list could break the iteration.
        List<class_4185> toRemove = new ArrayList<>();

        this.method_25396().forEach(child -> {
            if (!(child instanceof class_4185 button)) {
                return;
            }

            class_2561 message = button.method_25369();
            if (message != null && isQuitButtonMessage(message)) {
                toRemove.add(button);
            }
        });

        for (class_4185 button : toRemove) {
            this.method_37066(button);
        }
    }

    @Unique
    private static boolean isQuitButtonMessage(class_2561 message) {
        class_7417 content = message.method_10851();
        if (content instanceof class_2588 translatable && "menu.quit".equals(translatable.method_11022())) {
            return true;
        }

        // Falls back to the visible text for labels that are not translatable, matching "quit
        // game" or "quit" in any case.
        String normalized = message.getString().toLowerCase(Locale.ROOT);
        return normalized.equals("quit game") || normalized.equals("quit");
    }

    @Inject(method = "method_25393", at = @At("TAIL"))
    private void beldavel$shakeWindow(CallbackInfo ci) {
        class_310 minecraft = this.field_22787;
        if (minecraft == null || minecraft.method_22683() == null) {
            return;
        }

        long handle = minecraft.method_22683().method_4490();
        if (handle == 0L) {
            return;
        }

        // First tick after a reset: the window's current position becomes the base and the counter
        // restarts.
        if (beldavelBaseX == Integer.MIN_VALUE || beldavelBaseY == Integer.MIN_VALUE) {
            int[] x = new int[1];
            int[] y = new int[1];
            GLFW.glfwGetWindowPos(handle, x, y);
            beldavelBaseX = x[0];
            beldavelBaseY = y[0];
            beldavelShakeTick = 0;
        }

        beldavelShakeTick++;
        // Amplitude cycles 2, 3, 1 as the counter goes 1, 2, 3, and so on.
        int amplitude = 1 + (beldavelShakeTick % 3);

        // nextInt(2a + 1) - a gives an offset from -a to a inclusive, e.g. a = 3 yields -3..3.
        // Each tick offsets from the base, not from the last position, so the window never drifts.
        int dx = BELDAVEL_RANDOM.nextInt(amplitude * 2 + 1) - amplitude;
        int dy = BELDAVEL_RANDOM.nextInt(amplitude * 2 + 1) - amplitude;
        GLFW.glfwSetWindowPos(handle, beldavelBaseX + dx, beldavelBaseY + dy);
    }

    @Inject(method = "method_25432", at = @At("TAIL"))
    private void beldavel$restoreWindow(CallbackInfo ci) {
        class_310 minecraft = this.field_22787;
        if (minecraft == null || minecraft.method_22683() == null) {
            return;
        }

        long handle = minecraft.method_22683().method_4490();
        // The window is moved back only if a base was captured. The reset below runs only when the
        // client and window are present, since the early return above skips it.
        if (handle != 0L && beldavelBaseX != Integer.MIN_VALUE) {
            GLFW.glfwSetWindowPos(handle, beldavelBaseX, beldavelBaseY);
        }

        beldavelBaseX = Integer.MIN_VALUE;
        beldavelBaseY = Integer.MIN_VALUE;
        beldavelShakeTick = 0;
    }
}
