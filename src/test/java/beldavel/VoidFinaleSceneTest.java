package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

class VoidFinaleSceneTest {
	@Test
	void stageTicksCountFromOneOnTheFirstTickOfEachStage() {
		VoidFinaleScene scene = new VoidFinaleScene(new class_2338(0, 72, 0), 100);
		scene.tick();
		assertEquals(VoidFinaleStage.SILENCE, scene.stage());
		assertEquals(1, scene.stageTicks());
		scene.tick();
		assertEquals(2, scene.stageTicks());

		// As tickVoidFinaleScene does: the stage changes on one tick and the next tick is its first.
		scene.setStage(VoidFinaleStage.RESOLUTION);
		scene.tick();
		assertEquals(1, scene.stageTicks());
	}
}
