/*
 * Client-only prompt that blacks out the view, then draws a dark panel holding the title, wrapped
 * body text and two buttons. method_25426 lays out the buttons and wraps the body into bodyLines,
 * which method_25394 then draws centred, one line at a time, with a one-pixel outline. Either
 * button calls submit, which sends BeldavelPcConsentChoicePayload with true or false when the
 * channel can send. submit then closes the screen by passing null to method_1507.
 */
package beldavel;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

@Environment(EnvType.CLIENT)
public class BeldavelPcConsentScreen extends class_437 {
    private static final int PANEL_WIDTH = 520;
    private static final int PANEL_HEIGHT = 220;
    private static final int TEXT_LINE_HEIGHT = 16;

    /**
     * Starts empty, so a render before method_25426 draws no body text; each init replaces it with
     * the body wrapped to the panel.
     */
    private List<class_5481> bodyLines = List.of();

    public BeldavelPcConsentScreen() {
        super(class_2561.method_43471("beldavel.pc.screen.title"));
    }

    @Override
    protected void method_25426() {
        // The same method_3207 call on field_1773 also runs on every frame in method_25394.
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1773 != null) {
            mc.field_1773.method_3207();
        }

        // Centres the panel: on an 854-wide screen, left is (854-520)/2 = 167. The two 160-wide
        // buttons plus the 24 gap take 344 pixels, so buttonX is left + 88 and the second button
        // starts 184 further right; both sit 48 pixels above the panel bottom.
        int left = (field_22789 - PANEL_WIDTH) / 2;
        int top = (field_22790 - PANEL_HEIGHT) / 2;
        int buttonY = top + PANEL_HEIGHT - 48;
        int buttonWidth = 160;
        int gap = 24;
        int totalButtonWidth = (buttonWidth * 2) + gap;
        int buttonX = left + (PANEL_WIDTH - totalButtonWidth) / 2;

        // Wraps to 464 pixels, which leaves a 28-pixel margin on each side inside the panel.
        bodyLines = field_22793.method_1728(
                class_2561.method_43471("beldavel.pc.screen.body"),
                PANEL_WIDTH - 56
        );

        method_37063(class_4185.method_46430(class_2561.method_43471("beldavel.pc.screen.yes"), button -> submit(true))
                .method_46434(buttonX, buttonY, buttonWidth, 24)
                .method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43471("beldavel.pc.screen.no"), button -> submit(false))
                .method_46434(buttonX + buttonWidth + gap, buttonY, buttonWidth, 24)
                .method_46431());
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public boolean method_25421() {
        return true;
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1773 != null) {
            mc.field_1773.method_3207();
        }

        // Fills the whole screen with opaque black before the panel, so nothing behind the screen
        // shows through.
        guiGraphics.method_25294(0, 0, field_22789, field_22790, 0xFF000000);

        int left = (field_22789 - PANEL_WIDTH) / 2;
        int top = (field_22790 - PANEL_HEIGHT) / 2;
        int right = left + PANEL_WIDTH;
        int bottom = top + PANEL_HEIGHT;

        // Draws a 2-pixel black border first; the 0xFF171717 panel fill then covers its centre.
        guiGraphics.method_25294(left - 2, top - 2, right + 2, bottom + 2, 0xFF000000);
        guiGraphics.method_25294(left, top, right, bottom, 0xFF171717);
        drawCenteredOutlinedText(guiGraphics, field_22785.getString(), field_22789 / 2, top + 18, 0xFFFFFF, 0x000000);

        // The body starts 58 pixels below the panel top at 16 pixels per line, so seven lines end
        // at top+170, just above the buttons at top+172.
        int textY = top + 58;
        for (class_5481 line : bodyLines) {
            int x = (field_22789 / 2) - (field_22793.method_30880(line) / 2);
            drawOutlinedLine(guiGraphics, line, x, textY, 0xF2F2F2, 0x000000);
            textY += TEXT_LINE_HEIGHT;
        }

        // The superclass draws last, which puts the buttons above the panel and text.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void submit(boolean enabled) {
        // When the payload cannot be sent, nothing goes out, but the screen still closes.
        if (ClientPlayNetworking.canSend(BeldavelPcConsentChoicePayload.TYPE)) {
            ClientPlayNetworking.send(new BeldavelPcConsentChoicePayload(enabled));
        }

        class_310 mc = class_310.method_1551();
        if (mc != null) {
            mc.method_1507(null);
        }
    }

    private void drawCenteredOutlinedText(class_332 guiGraphics, String text, int centerX, int y, int color, int outlineColor) {
        int x = centerX - (field_22793.method_1727(text) / 2);
        class_5481 seq = class_2561.method_43470(text).method_30937();
        drawOutlinedLine(guiGraphics, seq, x, y, color, outlineColor);
    }

    /**
     * Four copies offset one pixel in each direction form the outline; the coloured text is drawn
     * last so it stays on top.
     */
    private void drawOutlinedLine(class_332 guiGraphics, class_5481 line, int x, int y, int color, int outlineColor) {
        guiGraphics.method_51430(field_22793, line, x - 1, y, outlineColor, false);
        guiGraphics.method_51430(field_22793, line, x + 1, y, outlineColor, false);
        guiGraphics.method_51430(field_22793, line, x, y - 1, outlineColor, false);
        guiGraphics.method_51430(field_22793, line, x, y + 1, outlineColor, false);
        guiGraphics.method_51430(field_22793, line, x, y, color, false);
    }
}
