/*
 * Carries a control-loss start or end signal with a lock time in ticks and a look-target point,
 * under the identifier beldavel:control_loss. STREAM_CODEC writes and reads the five components in
 * declaration order and rebuilds the record through its constructor, so record components and
 * codec entries must be reordered together.
 */
package beldavel;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BeldavelControlLossPayload(boolean active, int lockTicks, double lookX, double lookY, double lookZ)
		implements class_8710 {
	public static final class_8710.class_9154<BeldavelControlLossPayload> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("beldavel", "control_loss"));
	public static final class_9139<class_9129, BeldavelControlLossPayload> STREAM_CODEC = class_9139.method_56906(
			class_9135.field_48547,
			BeldavelControlLossPayload::active,
			class_9135.field_48550,
			BeldavelControlLossPayload::lockTicks,
			class_9135.field_48553,
			BeldavelControlLossPayload::lookX,
			class_9135.field_48553,
			BeldavelControlLossPayload::lookY,
			class_9135.field_48553,
			BeldavelControlLossPayload::lookZ,
			BeldavelControlLossPayload::new
	);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
