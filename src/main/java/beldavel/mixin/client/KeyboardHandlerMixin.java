/*
 * Filters raw key events before vanilla handles them. Press and repeat events are dropped in three
 * cases, checked in order: movement keys while swap control is locked, movement and a few action
 * keys while control loss is locked, and F5 at all times. Every other key passes through to
 * vanilla.
 */
package beldavel.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_309;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import beldavel.BeldavelClient;

@Environment(EnvType.CLIENT)
@Mixin(class_309.class)
public abstract class KeyboardHandlerMixin {
    @Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
    private void beldavel$disableDebugAndPerspective(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        // A release is never blocked. Only press and repeat events are filtered, so
        // a held key's release still arrives during a lock.
        if (action == GLFW.GLFW_RELEASE) {
            return;
        }

        if (BeldavelClient.isSwapControlLocked() && isMovementKey(key)) {
            ci.cancel();
            return;
        }

        if (BeldavelClient.isControlLossLocked() && isControlLossBlockedKey(key)) {
            ci.cancel();
            return;
        }

        // F5 is cancelled whatever the lock state, so it never reaches vanilla.
        if (key != GLFW.GLFW_KEY_F5) {
            return;
        }

        ci.cancel();
    }

    /**
     * Left and right modifier keys are both listed, so either side is caught.
     */
    private static boolean isMovementKey(int key) {
        return key == GLFW.GLFW_KEY_W
                || key == GLFW.GLFW_KEY_A
                || key == GLFW.GLFW_KEY_S
                || key == GLFW.GLFW_KEY_D
                || key == GLFW.GLFW_KEY_SPACE
                || key == GLFW.GLFW_KEY_LEFT_SHIFT
                || key == GLFW.GLFW_KEY_LEFT_CONTROL
                || key == GLFW.GLFW_KEY_RIGHT_SHIFT
                || key == GLFW.GLFW_KEY_RIGHT_CONTROL;
    }

    /**
     * Superset of the movement keys. Keys are compared by GLFW key code, so controls rebound to
     * other keys are not caught.
     */
    private static boolean isControlLossBlockedKey(int key) {
        return isMovementKey(key)
                || key == GLFW.GLFW_KEY_E // inventory
                || key == GLFW.GLFW_KEY_Q // drop
                || key == GLFW.GLFW_KEY_F // swap offhand
                || key == GLFW.GLFW_KEY_R
                || key == GLFW.GLFW_KEY_T // chat
                || key == GLFW.GLFW_KEY_SLASH; // command
    }
}
