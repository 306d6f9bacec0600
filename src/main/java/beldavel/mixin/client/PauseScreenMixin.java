/*
 * After the pause screen builds its widgets, relabels its buttons with the mod's own translation
 * keys. Each child that is a button with a translatable label is looked up by its original key;
 * known vanilla keys map to a beldavel.pause key and the label is replaced, while unknown keys,
 * literal labels and non-button widgets are left untouched. Only the text changes; each button
 * keeps its action.
 */
package beldavel.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_7417;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_433.class)
public abstract class PauseScreenMixin extends class_437 {

    protected PauseScreenMixin(class_2561 component) {
        super(component);
    }

    /**
     * TAIL is needed so vanilla has already added every button before they are scanned.
     */
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void beldavel$renamePauseButtons(CallbackInfo ci) {
        this.method_25396().forEach(child -> {
            if (!(child instanceof class_4185 button)) {
                return;
            }

            class_2561 message = button.method_25369();
            class_7417 content = message.method_10851();
            if (!(content instanceof class_2588 translatable)) {
                return;
            }

            String replacement = mapPauseKey(translatable.method_11022());
            if (replacement != null) {
                button.method_25355(class_2561.method_43471(replacement));
            }
        });
    }

    private static String mapPauseKey(String original) {
        if (original == null) {
            return null;
        }

        // Unmatched keys return null, which the caller treats as leave-as-is; e.g. menu.options
        // becomes beldavel.pause.options.
        return switch (original) {
            case "menu.returnToGame" -> "beldavel.pause.return";
            case "gui.advancements" -> "beldavel.pause.advancements";
            case "gui.stats" -> "beldavel.pause.stats";
            case "menu.options" -> "beldavel.pause.options";
            case "menu.shareToLan" -> "beldavel.pause.share_to_lan";
            case "menu.playerReporting" -> "beldavel.pause.player_reporting";
            case "menu.sendFeedback" -> "beldavel.pause.feedback";
            case "menu.reportBugs" -> "beldavel.pause.report_bugs";
            case "menu.disconnect" -> "beldavel.pause.disconnect";
            default -> null;
        };
    }
}
