/*
 * A boss entity built on class_1642 that returns false from method_7216 and refuses to ride any
 * class_1690 or class_1688.
 */
package beldavel;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1688;
import net.minecraft.class_1690;
import net.minecraft.class_1937;

public class BeldavelBossEntity extends class_1642 {
	public BeldavelBossEntity(class_1299<? extends class_1642> entityType, class_1937 level) {
		super(entityType, level);
	}

	protected boolean method_7216() {
		return false;
	}

	@Override
	protected boolean method_5860(class_1297 vehicle) {
		// The two type checks run first, so super's rules decide only for other vehicles.
		return !(vehicle instanceof class_1690) && !(vehicle instanceof class_1688) && super.method_5860(vehicle);
	}
}
