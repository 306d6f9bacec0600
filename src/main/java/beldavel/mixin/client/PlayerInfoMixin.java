/*
 * Reports a fixed latency of 1200 for every player entry while the client's method_1496 check is
 * true; otherwise the stored value is returned.
 */
package beldavel.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_640.class)
public abstract class PlayerInfoMixin {
    @Inject(method = "method_2959", at = @At("HEAD"), cancellable = true)
    private void beldavel$forceHighLatencyInLocalWorld(CallbackInfoReturnable<Integer> cir) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft == null) {
            return;
        }

        if (minecraft.method_1496()) {
            // Set at HEAD, so vanilla's body never runs in this case.
            cir.setReturnValue(1200);
        }
    }
}
