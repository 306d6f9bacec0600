/*
 * Subclasses class_1642, answering four hooks with false or doing nothing, and limits which
 * vehicles the entity may ride.
 */
package beldavel;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1688;
import net.minecraft.class_1690;
import net.minecraft.class_1937;

public class BeldavelStalkerEntity extends class_1642 {
	public BeldavelStalkerEntity(class_1299<? extends class_1642> entityType, class_1937 level) {
		super(entityType, level);
	}

	protected boolean method_7209() {
		return false;
	}

	protected void method_7218() {
	}

	public boolean method_7206() {
		return false;
	}

	protected boolean method_7216() {
		return false;
	}

	/**
	 * class_1690 and class_1688 vehicles are refused outright; any other vehicle defers to the
	 * superclass check.
	 */
	@Override
	protected boolean method_5860(class_1297 vehicle) {
		return !(vehicle instanceof class_1690)
			&& !(vehicle instanceof class_1688)
			&& super.method_5860(vehicle);
	}
}
