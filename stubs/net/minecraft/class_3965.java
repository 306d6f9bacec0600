// Stand-in for the game's block hit result: only what the mod calls.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_243 pos;
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean inside;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean inside) {
        this.pos = pos;
        this.side = side;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    public class_2338 method_17777() {
        return blockPos;
    }

    public class_2350 method_17780() {
        return side;
    }

    public class_243 method_17784() {
        return pos;
    }

    public boolean method_17781() {
        return inside;
    }

    private boolean missed;

    /** The result of a ray that met no block: it ends at pos. */
    public static class_3965 method_17778(class_243 pos, class_2350 side, class_2338 blockPos) {
        class_3965 hit = new class_3965(pos, side, blockPos, false);
        hit.missed = true;
        return hit;
    }

    @Override
    public class_240 method_17783() {
        return missed ? class_240.field_1333 : class_240.field_1332;
    }
}
