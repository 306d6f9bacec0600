/*
 * Draws the lowest ping icon for every player-list entry while the client's method_1542 check is
 * true, replacing vanilla's per-player latency icon; otherwise vanilla draws as usual.
 */
package beldavel.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_355.class)
public abstract class PlayerTabOverlayMixin {
    private static final class_2960 PING_1_SPRITE = class_2960.method_60656("icon/ping_1");

    @Shadow
    @Final
    private class_310 field_2155;

    @Inject(method = "method_1923", at = @At("HEAD"), cancellable = true)
    private void beldavel$forceHighPingIcon(class_332 guiGraphics, int width, int x, int y, class_640 playerInfo, CallbackInfo ci) {
        if (this.field_2155 == null || !this.field_2155.method_1542()) {
            return;
        }

        guiGraphics.method_51448().method_22903();
        // Pushed forward by 100 on the z axis inside a push/pop pair, so the icon draws over the
        // list background without shifting later drawing.
        guiGraphics.method_51448().method_46416(0.0f, 0.0f, 100.0f);
        // Placed at the right edge of the entry: a 10x8 sprite starting 11 pixels in from x +
        // width, e.g. width 100 at x 0 puts it at 89.
        guiGraphics.method_52706(PING_1_SPRITE, x + width - 11, y, 10, 8);
        guiGraphics.method_51448().method_22909();
        ci.cancel();
    }
}
