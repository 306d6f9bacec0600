// Stand-in for the game's block item: an item that places its block; only what the mod calls.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    public class_2248 block() {
        return block;
    }

    /**
     * Places the block into the clicked cell when that one may be replaced, else into the cell
     * next to it on the clicked face; the held stack loses one item unless the player is in
     * creative mode. Nothing happens when that cell is taken.
     */
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.player.method_37908();
        class_2338 clicked = context.hit.method_17777();
        class_2338 pos = world.method_8320(clicked).method_45474() ? clicked : clicked.method_10093(context.hit.method_17780());
        if (!world.method_8320(pos).method_45474() || !world.method_8652(pos, block.method_9564(), 3)) {
            return class_1269.field_5811;
        }
        boolean creative = context.player instanceof class_3222 player && player.field_13974.method_14257() == class_1934.field_9220;
        if (!creative) {
            context.player.method_5998(context.hand).shrink(1);
        }
        return class_1269.field_5812;
    }
}
