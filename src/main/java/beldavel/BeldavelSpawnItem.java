package beldavel;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/**
 * The watcher and hunter eggs: using one summons a stalker for the user, as /beldavel does.
 */
public class BeldavelSpawnItem extends class_1792 {
	private final boolean hunter;

	public BeldavelSpawnItem(boolean hunter) {
		super(new class_1792.class_1793());
		this.hunter = hunter;
	}

	/**
	 * The egg is not used up; spawnForPlayer does nothing while the player has a stalker.
	 */
	@Override
	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		if (!world.method_8608() && user instanceof class_3222 player) {
			Beldavel.getInstance().spawnForPlayer(player, hunter);
		}
		return class_1271.method_22427(user.method_5998(hand));
	}
}
