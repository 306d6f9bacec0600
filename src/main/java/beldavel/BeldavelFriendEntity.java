/*
 * A class_1642 subclass holding two synced values, a friend key and a true-memory flag, kept in
 * the entity's tracked data so the setters and getters share the same entries; both are given
 * defaults when the tracker is built.
 */
package beldavel;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1688;
import net.minecraft.class_1690;
import net.minecraft.class_1937;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

public class BeldavelFriendEntity extends class_1642 {
	private static final class_2940<String> FRIEND_KEY = class_2945.method_12791(BeldavelFriendEntity.class, class_2943.field_13326);
	private static final class_2940<Boolean> TRUE_MEMORY = class_2945.method_12791(BeldavelFriendEntity.class, class_2943.field_13323);

	public BeldavelFriendEntity(class_1299<? extends class_1642> entityType, class_1937 level) {
		super(entityType, level);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		super.method_5693(builder);
		builder.method_56912(FRIEND_KEY, "samplefriend");
		builder.method_56912(TRUE_MEMORY, false);
	}

	public void setFriendKey(String key) {
		// Null or blank keys become "samplefriend" and others are lowercased, so "Bob" is stored
		// as "bob"; the getter applies the same fallback on read.
		this.field_6011.method_12778(FRIEND_KEY, key == null || key.isBlank() ? "samplefriend" : key.toLowerCase());
	}

	public String getFriendKey() {
		String key = this.field_6011.method_12789(FRIEND_KEY);
		return key == null || key.isBlank() ? "samplefriend" : key;
	}

	public void setTrueMemory(boolean value) {
		this.field_6011.method_12778(TRUE_MEMORY, value);
	}

	public boolean isTrueMemory() {
		return this.field_6011.method_12789(TRUE_MEMORY);
	}

	@Override
	protected boolean method_7216() {
		return false;
	}

	@Override
	protected boolean method_5860(class_1297 vehicle) {
		// Refuses class_1690 and class_1688 vehicles and leaves every other vehicle to the parent
		// check.
		if (vehicle instanceof class_1690 || vehicle instanceof class_1688) {
			return false;
		}
		return super.method_5860(vehicle);
	}
}
