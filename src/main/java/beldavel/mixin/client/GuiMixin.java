/*
 * Hooks the in-game HUD to run the mod's per-tick glitch updates, hide the hotbar on demand, and
 * draw two full-screen tinted overlays whose strength comes from BeldavelClient. It also takes
 * over the player list: once the client, level, options and list are present, vanilla's own list
 * rendering is always skipped, and the list is shown exactly while a particular options key
 * binding (field_1907) is held.
 */
package beldavel.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_8646;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import beldavel.BeldavelClient;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class GuiMixin {
    @Shadow
    @Final
    private class_310 field_2035;

    @Shadow
    @Final
    private class_355 field_2015;

    @Inject(method = "method_39191", at = @At("TAIL"))
    private void beldavel$uiTick(boolean paused, CallbackInfo ci) {
        // Runs at the end of each UI tick, after vanilla's own tick work.
        BeldavelClient.tickGlitches();
    }

    @Inject(method = "method_55805", at = @At("HEAD"), cancellable = true)
    private void beldavel$hideHotbar(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        if (BeldavelClient.isHotbarHidden()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_55805", at = @At("TAIL"))
    private void beldavel$renderNightmareOverlay(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        float alpha = BeldavelClient.getNightmareOverlayAlpha(this.field_2035);
        if (alpha <= 0.0f) {
            return;
        }

        // Alpha is scaled to 0..255 and put in the top byte, with all color channels zero, giving
        // translucent black; e.g. 0.5 gives 127 << 24 = 0x7F000000.
        int color = ((int)(alpha * 255.0f)) << 24;
        guiGraphics.method_25294(0, 0, this.field_2035.method_22683().method_4486(), this.field_2035.method_22683().method_4502(), color);
    }

    @Inject(method = "method_1753", at = @At("TAIL"))
    private void beldavel$renderVoidOverlayAlways(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        float voidAlpha = BeldavelClient.getVoidDesaturationOverlayAlpha(this.field_2035);
        if (voidAlpha <= 0.0f) {
            return;
        }

        int gray = 0x9A;
        // Same alpha packing as above, over a fixed gray of 0x9A in each channel; e.g. alpha 1.0
        // gives 0xFF9A9A9A.
        int color = (((int)(voidAlpha * 255.0f)) << 24) | (gray << 16) | (gray << 8) | gray;
        guiGraphics.method_25294(0, 0, this.field_2035.method_22683().method_4486(), this.field_2035.method_22683().method_4502(), color);
    }

    @Inject(method = "method_55804", at = @At("HEAD"), cancellable = true)
    private void beldavel$alwaysRenderTabList(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        // Falls back to vanilla rendering when anything needed is missing.
        if (this.field_2035 == null || this.field_2035.field_1687 == null || this.field_2035.field_1690 == null || this.field_2015 == null) {
            return;
        }

        class_269 scoreboard = this.field_2035.field_1687.method_8428();
        class_266 objective = scoreboard.method_1189(class_8646.field_45156);

        // When the binding is not held, the list is told to hide and vanilla drawing is skipped.
        if (!this.field_2035.field_1690.field_1907.method_1434()) {
            this.field_2015.method_1921(false);
            ci.cancel();
            return;
        }

        this.field_2015.method_1921(true);
        this.field_2015.method_1919(guiGraphics, guiGraphics.method_51421(), scoreboard, objective);
        ci.cancel();
    }

}
