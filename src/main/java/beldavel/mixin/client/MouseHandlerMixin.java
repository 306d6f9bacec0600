/*
 * Stops the per-frame mouse handler (method_55793) and the mouse button handler (method_1601) from
 * reaching vanilla while control loss is locked and the client's field_1755 is null. Once that
 * field is set, both pass through even during the lock.
 */
package beldavel.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import beldavel.BeldavelClient;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public abstract class MouseHandlerMixin {
    @Shadow
    @Final
    private class_310 field_1779;

    @Inject(method = "method_55793", at = @At("HEAD"), cancellable = true)
    private void beldavel$blockMouseLookDuringControlLoss(CallbackInfo ci) {
        // A null client is treated the same as a null field_1755, so the event is still blocked.
        if (BeldavelClient.isControlLossLocked() && (this.field_1779 == null || this.field_1779.field_1755 == null)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1601", at = @At("HEAD"), cancellable = true)
    private void beldavel$blockMouseButtonsDuringControlLoss(long window, int button, int action, int modifiers, CallbackInfo ci) {
        if (BeldavelClient.isControlLossLocked() && (this.field_1779 == null || this.field_1779.field_1755 == null)) {
            ci.cancel();
        }
    }
}
