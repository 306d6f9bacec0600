/*
 * Makes the player renderer return the swap vision texture instead of the player's own skin for
 * any player BeldavelClient selects; other players get the vanilla texture.
 */
package beldavel.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_2960;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import beldavel.BeldavelClient;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class PlayerRendererMixin {
    @Inject(method = "method_4216", at = @At("HEAD"), cancellable = true)
    private void beldavel$overrideTextureDuringSwap(class_742 player, CallbackInfoReturnable<class_2960> cir) {
        if (!BeldavelClient.shouldUseSwapVisionFor(player)) {
            return;
        }

        // Set at HEAD, so the vanilla lookup is skipped entirely for these players.
        cir.setReturnValue(BeldavelClient.getSwapVisionTexture());
    }
}
