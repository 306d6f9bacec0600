/*
 * Replaces the whole debug overlay with three lines: the player's block position, a day count, and
 * a translated message near the bottom of the window. The hook cancels vanilla rendering in every
 * case, including when the client, font or player is missing, so the standard overlay never draws.
 */
package beldavel.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_340;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_340.class)
public abstract class DebugScreenOverlayMixin {
    @Shadow
    @Final
    private class_310 field_2079;

    @Inject(method = "method_1846", at = @At("HEAD"), cancellable = true)
    private void beldavel$renderCustomDebugOverlay(class_332 guiGraphics, CallbackInfo ci) {
        // With any of these missing, nothing is drawn at all, neither this overlay nor vanilla's.
        if (this.field_2079 == null || this.field_2079.field_1772 == null || this.field_2079.field_1724 == null) {
            ci.cancel();
            return;
        }

        class_2338 block = this.field_2079.field_1724.method_24515();
        class_638 level = this.field_2079.field_1687;
        // Whole days from the level's time at 24000 ticks per day, e.g. 50000 gives day 2. Without
        // a level it shows 0.
        long day = level != null ? level.method_8532() / 24000L : 0L;

        guiGraphics.method_51433(this.field_2079.field_1772, "Block: " + block.method_10263() + " " + block.method_10264() + " " + block.method_10260(), 4, 4, 0xFFFFFF, false);
        guiGraphics.method_51433(this.field_2079.field_1772, "Days: " + day, 4, 14, 0xFFFFFF, false);
        // 9 is the font line height
        int bottomY = this.field_2079.method_22683().method_4502() - 9 - 4;
        // Placed 4 pixels above the bottom edge, using the line height subtracted above.
        guiGraphics.method_51433(this.field_2079.field_1772, class_2561.method_43471("beldavel.debug.overlay.enough").getString(), 4, bottomY, 0xFFFFFF, false);

        ci.cancel();
    }
}
