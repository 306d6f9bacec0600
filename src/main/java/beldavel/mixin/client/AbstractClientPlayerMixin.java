/*
 * Replaces the client player's skin texture while swap vision applies to that player, keeping
 * every other field of the returned skin record. The hook runs at return, so the vanilla lookup
 * finishes first and only its result is rewritten.
 */
package beldavel.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import beldavel.BeldavelClient;

@Environment(EnvType.CLIENT)
@Mixin(class_742.class)
public abstract class AbstractClientPlayerMixin {
    @Inject(method = "method_52814", at = @At("RETURN"), cancellable = true)
    private void beldavel$overrideLocalSkinDuringSwap(CallbackInfoReturnable<class_8685> cir) {
        class_742 self = (class_742)(Object)this;
        if (!BeldavelClient.shouldUseSwapVisionFor(self)) {
            return;
        }

        class_8685 base = cir.getReturnValue();
        // A null result is left as is, since there is no record to copy the other fields from.
        if (base == null) {
            return;
        }

        cir.setReturnValue(new class_8685(
                BeldavelClient.getSwapVisionTexture(),
                base.comp_1911(),
                base.comp_1627(),
                base.comp_1628(),
                base.comp_1629(),
                base.comp_1630()
        ));
    }
}
