/*
 * Network payload carrying whether Swap Vision is on, a lock duration in ticks and a look point
 * (lookX, lookY, lookZ), identified by beldavel:swap_vision.
 */
package beldavel;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BeldavelSwapVisionPayload(boolean active,
                                       int lockTicks,
                                       double lookX,
                                       double lookY,
                                       double lookZ) implements class_8710 {

    public static final class_8710.class_9154<BeldavelSwapVisionPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("beldavel", "swap_vision"));

    /**
     * Encodes the five components in declaration order: field_48547 for the flag, field_48550 for
     * the tick count and field_48553 for each look coordinate. The pairs must stay in the order
     * the constructor takes its arguments, or decoded values land in the wrong components.
     */
    public static final class_9139<class_9129, BeldavelSwapVisionPayload> STREAM_CODEC =
            class_9139.method_56906(
                    class_9135.field_48547, BeldavelSwapVisionPayload::active,
                    class_9135.field_48550, BeldavelSwapVisionPayload::lockTicks,
                    class_9135.field_48553, BeldavelSwapVisionPayload::lookX,
                    class_9135.field_48553, BeldavelSwapVisionPayload::lookY,
                    class_9135.field_48553, BeldavelSwapVisionPayload::lookZ,
                    BeldavelSwapVisionPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
