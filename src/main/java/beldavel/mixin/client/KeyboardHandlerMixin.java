package beldavel.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_309;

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
        // Action 0, GLFW release, is never blocked. Only press and repeat events are filtered, so
        // a held key's release still arrives during a lock.
        if (action == 0) {
            return;
        }

        // The swap lock is checked first and blocks movement keys only. The control-loss set adds
        // further keys on top of the same movement keys.
        if (BeldavelClient.isSwapControlLocked() && isMovementKey(key)) {
            ci.cancel();
            return;
        }

        if (BeldavelClient.isControlLossLocked() && isControlLossBlockedKey(key)) {
            ci.cancel();
            return;
        }

        // F5
        if (key != 294) {
            return;
        }

        ci.cancel();
    }

    private static boolean isMovementKey(int key) {
        return key == 87 // W
                || key == 65 // A
                || key == 83 // S
                || key == 68 // D
                || key == 32 // Space
                || key == 340 // L-Shift
                || key == 341 // L-Ctrl
                || key == 344 // R-Shift
                || key == 345; // R-Ctrl
    }

    private static boolean isControlLossBlockedKey(int key) {
        return isMovementKey(key)
                || key == 69 // E (inventory)
                || key == 81 // Q (drop)
                || key == 70 // F (swap offhand)
                || key == 82 // R
                || key == 84 // T (chat)
                || key == 47; // / (command)
    }
}
