package beldavel;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4970;
import net.minecraft.class_9334;

/**
 * Fabric entry point that also holds the void finale logic. Per-player finale state is keyed by
 * player UUID.
 */
public class Beldavel implements ModInitializer {
    /**
     * Every random roll in this class comes from this one shared instance.
     */
    public static final Random RANDOM = new Random();

    public static final class_2248 VOID_GATE_BLOCK = new class_2248(
        class_4970.class_2251.method_9637()
            .method_9629(1.5f, 1200.0f)
            .method_9634()
            .method_22488()
    );
    public static final class_2248 VOID_RETURN_BLOCK = new class_2248(
        class_4970.class_2251.method_9637()
            .method_9629(1.5f, 1200.0f)
            .method_9634()
            .method_22488()
    );
    public static final class_2248 FRACTURED_MEMORY_BLOCK = new class_2248(
        class_4970.class_2251.method_9637()
            .method_9629(2.6f, 6.0f)
    );

    /**
     * Reads and writes go through runtimeStore into state.voidState.activeFinale.
     * clearVoidFinaleState is what removes an entry.
     */
    private final Map<UUID, VoidFinaleScene> activeVoidFinales = runtimeStore.mapView(
        state -> state.voidState.activeFinale,
        (state, value) -> state.voidState.activeFinale = value
    );

    /**
     * A bookSlot below zero means no glitch is running. Otherwise the book runs through three
     * phases: a corrupted copy for 8..17 ticks, then hidden for 6..13 ticks, then the backup is
     * put back and the state is reset.
     */
    private void tickFinaleBookGlitch(class_3222 player, VoidFinaleScene scene) {
        if (scene.bookSlot() >= 0) {
            // The timer drops before it is checked, so a timer set to 8 expires on the 8th call.
            int nextTimer = scene.bookGlitchTicks() - 1;
            scene.setBookGlitchTicks(nextTimer);
            if (nextTimer > 0) {
                return;
            }

            if (!scene.bookHidden()) {
                player.method_31548().method_5447(scene.bookSlot(), class_1799.field_8037);
                player.method_31548().method_5431();
                scene.setBookHidden(true);
                scene.setBookGlitchTicks(6 + RANDOM.nextInt(8));
                return;
            }

            // The slot is refilled only when the backup holds something. The reset still runs
            // either way, so a new glitch can start later.
            if (!scene.bookBackup().method_7960()) {
                player.method_31548().method_5447(scene.bookSlot(), scene.bookBackup().method_7972());
                player.method_31548().method_5431();
            }
            scene.resetBookGlitch();
            return;
        }

        // A new glitch is rolled only on every 20th stage tick, and then with a 32% chance.
        if (scene.stageTicks() % 20 != 0) {
            return;
        }
        if (RANDOM.nextFloat() >= 0.32f) {
            return;
        }

        // This takes the first matching slot in inventory order.
        int bookSlot = findBookSlot(player);
        if (bookSlot < 0) {
            return;
        }

        class_1799 original = player.method_31548().method_5438(bookSlot);
        if (original.method_7960()) {
            return;
        }

        class_1799 corrupted = original.method_7972();
        corrupted.method_57379(class_9334.field_49631, class_2561.method_43471("beldavel.finale.book.corrupt"));
        player.method_31548().method_5447(bookSlot, corrupted);
        player.method_31548().method_5431();

        // A non-negative slot switches the next call into the running-glitch branch above.
        scene.setBookSlot(bookSlot);
        scene.setBookBackup(original.method_7972());
        scene.setBookHidden(false);
        scene.setBookGlitchTicks(8 + RANDOM.nextInt(10));
    }

    /**
     * This can end a glitch in any phase. It writes the backup back whether the slot currently
     * shows the corrupted copy or is hidden.
     */
    private void restoreFinaleBookGlitch(class_3222 player, VoidFinaleScene scene) {
        if (scene.bookSlot() >= 0 && !scene.bookBackup().method_7960()) {
            player.method_31548().method_5447(scene.bookSlot(), scene.bookBackup().method_7972());
            player.method_31548().method_5431();
        }
        scene.resetBookGlitch();
    }

    /**
     * Returns -1 when neither item is present.
     */
    private int findBookSlot(class_3222 player) {
        int size = player.method_31548().method_5439();
        for (int i = 0; i < size; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(class_1802.field_8674) || stack.method_31574(class_1802.field_8360)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The exit sits at anchor offset (4, -2). The stored position is what removeFakeExit uses
     * later.
     */
    private void prepareFakeExit(class_3218 world, VoidFinaleScene scene) {
        class_2338 exit = resolveFinaleSpawn(world, scene.anchor(), 4, -2);
        world.method_8652(exit.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        world.method_8652(exit, VOID_GATE_BLOCK.method_9564(), 3);
        world.method_8652(exit.method_10084(), class_2246.field_10124.method_9564(), 3);
        scene.setFakeExitPos(exit.method_10062());
    }

    /**
     * Does nothing when no exit is recorded, so repeated calls are harmless.
     */
    private void removeFakeExit(class_3218 world, VoidFinaleScene scene) {
        class_2338 exit = scene.fakeExitPos();
        if (exit == null) {
            return;
        }
        // The cell is cleared only while it still holds VOID_GATE_BLOCK. Anything placed there
        // since is left alone.
        if (world.method_8320(exit).method_27852(VOID_GATE_BLOCK)) {
            world.method_8652(exit, class_2246.field_10124.method_9564(), 3);
        }
        // The floor below is rewritten whether or not the gate was still there.
        world.method_8652(exit.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        scene.setFakeExitPos(null);
    }

    private void placeFinaleReturnGate(class_3218 world, VoidFinaleScene scene) {
        // The offset (0, -6) is within the ±7 clamp, so it is used unchanged.
        class_2338 gate = resolveFinaleRoomPosition(world, scene.anchor(), 0, -6);
        world.method_8652(gate.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        world.method_8652(gate, VOID_RETURN_BLOCK.method_9564(), 3);
        world.method_8652(gate.method_10084(), class_2246.field_10124.method_9564(), 3);
        scene.setReturnGatePos(gate.method_10062());
    }

    private void removeFinaleReturnGate(class_3218 world, VoidFinaleScene scene) {
        class_2338 gate = scene.returnGatePos();
        if (gate == null) {
            return;
        }
        if (world.method_8320(gate).method_27852(VOID_RETURN_BLOCK)) {
            world.method_8652(gate, class_2246.field_10124.method_9564(), 3);
        }
        scene.setReturnGatePos(null);
    }

    /**
     * A safe surface is preferred. Failing that, the spot at anchor height gets a floor beneath it
     * and two cleared cells above.
     */
    private class_2338 resolveFinaleSpawn(class_3218 world, class_2338 anchor, int dx, int dz) {
        int x = anchor.method_10263() + dx;
        int z = anchor.method_10260() + dz;
        class_2338 safe = findSafeSurface(world, x, anchor.method_10264(), z);
        if (safe != null) {
            return safe;
        }

        class_2338 fallback = new class_2338(x, anchor.method_10264(), z);
        world.method_8652(fallback.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        if (!world.method_8320(fallback).method_26215()) {
            world.method_8652(fallback, class_2246.field_10124.method_9564(), 3);
        }
        if (!world.method_8320(fallback.method_10084()).method_26215()) {
            world.method_8652(fallback.method_10084(), class_2246.field_10124.method_9564(), 3);
        }
        return fallback;
    }

    private class_2338 resolveFinaleRoomPosition(class_3218 world, class_2338 anchor, int dx, int dz) {
        // This is always 7. For example, dx = 10 becomes +7 and dx = -9 becomes -7.
        int innerRadius = Math.max(2, 7);
        int x = anchor.method_10263() + Math.max(-innerRadius, Math.min(innerRadius, dx));
        int z = anchor.method_10260() + Math.max(-innerRadius, Math.min(innerRadius, dz));
        class_2338 pos = new class_2338(x, anchor.method_10264(), z);

        // Every call edits the world at pos, including positions that a caller later rejects.
        world.method_8652(pos.method_10074(), FRACTURED_MEMORY_BLOCK.method_9564(), 3);
        if (!world.method_8320(pos).method_26215()) {
            world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }
        if (!world.method_8320(pos.method_10084()).method_26215()) {
            world.method_8652(pos.method_10084(), class_2246.field_10124.method_9564(), 3);
        }
        return pos;
    }

    private class_2338 findFinaleRoomOutsideFovPosition(class_3222 player, class_3218 world, class_2338 anchor, int attempts, double thresholdDot) {
        // This is always 6, so dx and dz fall in -6..6. Candidates in the 3x3 square around the
        // anchor are skipped.
        int range = Math.max(2, 6);
        for (int i = 0; i < attempts; i++) {
            int dx = RANDOM.nextInt(range * 2 + 1) - range;
            int dz = RANDOM.nextInt(range * 2 + 1) - range;
            if (Math.abs(dx) < 2 && Math.abs(dz) < 2) {
                continue;
            }

            class_2338 candidate = resolveFinaleRoomPosition(world, anchor, dx, dz);
            // The test point is the block center at about eye height, 1.6 above the floor.
            class_243 targetEye = new class_243(candidate.method_10263() + 0.5, candidate.method_10264() + 1.6, candidate.method_10260() + 0.5);
            if (FovUtils.isOutsideFov(player, targetEye, thresholdDot)) {
                return candidate;
            }
        }
        // Returns null once the attempts run out, and right away when attempts is zero or
        // negative.
        return null;
    }

    private UUID spawnFinaleBeldavel(class_3218 world, class_2338 pos, String friendKey, boolean trueMemory, String customName) {
        BeldavelFriendEntity entity = new BeldavelFriendEntity(BELDAVEL_FRIEND, world);
        // The entity is centered on the block in x and z.
        entity.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        entity.setFriendKey(friendKey);
        entity.setTrueMemory(trueMemory);
        entity.method_5977(true);
        entity.method_5803(true);
        entity.method_5684(true);
        entity.method_5971();
        entity.method_5952(false);
        // 36000 ticks is 30 minutes at 20 ticks per second.
        entity.method_6092(new class_1293(class_1294.field_5918, 36000, 0, false, false));
        entity.method_5665(class_2561.method_43470(customName));
        entity.method_5880(false);
        world.method_8649(entity);
        return entity.method_5667();
    }

    /**
     * Returns null for a null id, a missing entity, another entity type, or one failing the
     * method_5805 check.
     */
    private BeldavelFriendEntity getFinaleFriend(class_3218 world, UUID entityId) {
        if (entityId == null) {
            return null;
        }
        class_1297 entity = world.method_14190(entityId);
        if (entity instanceof BeldavelFriendEntity friend && friend.method_5805()) {
            return friend;
        }
        return null;
    }

    private void spawnVoidFinaleTrio(class_3218 world, VoidFinaleScene scene, class_3222 player) {
        int innerRadius = Math.max(2, 5);
        class_243 look = player.method_5720();
        // Rounding turns each look component into -1, 0 or 1. Looking about along +X gives an
        // offset of (5, 0), and a diagonal look gives (5, 5).
        int dirX = (int) Math.round(look.field_1352);
        int dirZ = (int) Math.round(look.field_1350);
        // A straight up or down look rounds to (0, 0), so it falls back to +Z.
        if (dirX == 0 && dirZ == 0) {
            dirZ = 1;
        }

        class_2338 dropCenter = resolveFinaleRoomPosition(world, scene.anchor(), dirX * innerRadius, dirZ * innerRadius);
        // The ceiling is opened before anything spawns above it.
        openFinaleRoomDrop(world, scene.anchor(), dropCenter);

        // This must match the ceilingY in openFinaleRoomDrop. The drop height of ceiling + 3 sits
        // above the two layers that are opened.
        int ceilingY = scene.anchor().method_10264() + 6;
        int dropY = ceilingY + 3;

        // The four spawn at x offsets -2, -1, +1 and +2, leaving the center column empty.
        class_2338 mironDrop = new class_2338(dropCenter.method_10263() - 2, dropY, dropCenter.method_10260());
        class_2338 ivanDrop = new class_2338(dropCenter.method_10263() - 1, dropY, dropCenter.method_10260());
        class_2338 sergeyDrop = new class_2338(dropCenter.method_10263() + 1, dropY, dropCenter.method_10260());
        class_2338 beldavelDrop = new class_2338(dropCenter.method_10263() + 2, dropY, dropCenter.method_10260());

        scene.setTrioMironId(spawnFinaleBeldavel(world, mironDrop, "greyfinch", true, "GreyFinch"));
        scene.setTrioIvanId(spawnFinaleBeldavel(world, ivanDrop, "tallreed", true, "TallReed"));
        scene.setTrioSergeyId(spawnFinaleBeldavel(world, sergeyDrop, "quietmoss", true, "QuietMoss"));
        scene.setTrioBeldavelId(spawnFinaleBeldavel(world, beldavelDrop, "beldavel_norm", true, "Beldavel"));

        // Tagging looks each member up by UUID and skips any it cannot find. The tag is what
        // removeTaggedFinaleTrio sweeps for.
        tagFinaleTrioMember(world, scene.trioMironId());
        tagFinaleTrioMember(world, scene.trioIvanId());
        tagFinaleTrioMember(world, scene.trioSergeyId());
        tagFinaleTrioMember(world, scene.trioBeldavelId());

        world.method_8396(null, dropCenter, class_3417.field_28973, class_3419.field_15245, 0.7f, 0.55f);
        world.method_8396(null, dropCenter, class_3417.field_14703, class_3419.field_15256, 0.65f, 1.1f);
    }

    private void tagFinaleTrioMember(class_3218 world, UUID entityId) {
        BeldavelFriendEntity friend = getFinaleFriend(world, entityId);
        if (friend == null) {
            return;
        }
        friend.method_5780("beldavel_finale_trio");
        friend.method_5875(false);
        friend.method_18800(0.0, -0.9, 0.0);
    }

    /**
     * Opens a 5x5 area, two blocks deep, at ceilingY and one above. That is 50 block writes.
     */
    private void openFinaleRoomDrop(class_3218 world, class_2338 anchor, class_2338 dropCenter) {
        int ceilingY = anchor.method_10264() + 6;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                class_2338 hole = new class_2338(dropCenter.method_10263() + dx, ceilingY, dropCenter.method_10260() + dz);
                world.method_8652(hole, class_2246.field_10124.method_9564(), 3);
                world.method_8652(hole.method_10084(), class_2246.field_10124.method_9564(), 3);
            }
        }
    }

    /**
     * Each member is handled on its own, and missing members are skipped.
     */
    private void rotateFinaleTrioTowardPlayer(class_3218 world, VoidFinaleScene scene, class_3222 player) {
        BeldavelFriendEntity miron = getFinaleFriend(world, scene.trioMironId());
        if (miron != null) {
            miron.method_5648(false);
            rotateFriendTowardPlayer(miron, player);
        }

        BeldavelFriendEntity ivan = getFinaleFriend(world, scene.trioIvanId());
        if (ivan != null) {
            ivan.method_5648(false);
            rotateFriendTowardPlayer(ivan, player);
        }

        BeldavelFriendEntity sergey = getFinaleFriend(world, scene.trioSergeyId());
        if (sergey != null) {
            sergey.method_5648(false);
            rotateFriendTowardPlayer(sergey, player);
        }

        BeldavelFriendEntity beldavel = getFinaleFriend(world, scene.trioBeldavelId());
        if (beldavel != null) {
            beldavel.method_5648(false);
            rotateFriendTowardPlayer(beldavel, player);
        }
    }

    /**
     * Removal by UUID is followed by a tag sweep around the anchor. The sweep also catches members
     * whose UUID lookup fails. The ids are nulled only afterwards.
     */
    private void clearFinaleTrio(class_3218 world, VoidFinaleScene scene) {
        removeEntityHard(world, scene.trioMironId());
        removeEntityHard(world, scene.trioIvanId());
        removeEntityHard(world, scene.trioSergeyId());
        removeEntityHard(world, scene.trioBeldavelId());
        removeTaggedFinaleTrio(world, scene.anchor());

        scene.setTrioMironId(null);
        scene.setTrioIvanId(null);
        scene.setTrioSergeyId(null);
        scene.setTrioBeldavelId(null);
    }

    private void removeEntityHard(class_3218 world, UUID entityId) {
        // No-op for a null id or when method_8503 returns null.
        if (entityId == null || world.method_8503() == null) {
            return;
        }
        // Searches every loaded level, removing each match found
        for (class_3218 level : world.method_8503().method_3738()) {
            class_1297 entity = level.method_14190(entityId);
            if (entity == null) {
                continue;
            }
            entity.method_5650(class_1297.class_5529.field_26999);
            entity.method_31472();
        }
    }

    private void removeTaggedFinaleTrio(class_3218 world, class_2338 anchor) {
        if (world == null || anchor == null) {
            return;
        }

        // The box spans the anchor ±14 in x and z, and from -2 to +18 in y. An anchor at (100, 64,
        // 100) gives x 86..114 and y 62..82, which covers the drop height of anchor + 9.
        class_238 box = new class_238(
            anchor.method_10263() - 8 - 6,
            anchor.method_10264() - 2,
            anchor.method_10260() - 8 - 6,
            anchor.method_10263() + 8 + 6,
            anchor.method_10264() + 6 + 12,
            anchor.method_10260() + 8 + 6
        );

        List<BeldavelFriendEntity> friends = world.method_8390(
            BeldavelFriendEntity.class,
            box,
            entity -> entity.method_5752().contains("beldavel_finale_trio")
        );
        for (BeldavelFriendEntity friend : friends) {
            friend.method_5650(class_1297.class_5529.field_26999);
            friend.method_31472();
        }
    }

    /**
     * Unlike removeEntityHard, this stops at the first level where the id is found.
     */
    private void discardEntity(class_3218 world, UUID entityId) {
        if (entityId == null || world.method_8503() == null) {
            return;
        }

        for (class_3218 level : world.method_8503().method_3738()) {
            class_1297 entity = level.method_14190(entityId);
            if (entity != null) {
                entity.method_31472();
                return;
            }
        }
    }

    private void clearVoidFinaleState(UUID playerId, class_3218 world) {
        // The entry is removed first. So the scene is dropped even when the world checks below
        // cause an early return and skip the cleanup.
        VoidFinaleScene scene = activeVoidFinales.remove(playerId);
        if (scene == null) {
            return;
        }

        if (world == null || world.method_8503() == null) {
            return;
        }
        class_3222 player = world.method_8503().method_3760().method_14602(playerId);
        // The book is restored only when the lookup returns a player and a backup exists.
        if (player != null && scene.bookSlot() >= 0 && !scene.bookBackup().method_7960()) {
            player.method_31548().method_5447(scene.bookSlot(), scene.bookBackup().method_7972());
            player.method_31548().method_5431();
        }

        discardEntity(world, scene.distortedBeldavelId());
        discardEntity(world, scene.fakeBeldavelId());
        discardEntity(world, scene.trueBeldavelId());
        clearFinaleTrio(world, scene);
        removeFakeExit(world, scene);
        removeFinaleReturnGate(world, scene);
    }

    /**
     * Completes only in the void dimension during the RESOLUTION stage.
     */
    private void completeVoidFinaleOnReturnGate(class_3222 player, UUID playerId) {
        if (player == null) {
            return;
        }

        class_3218 world = player.method_51469();
        if (!isVoidDimension(world)) {
            return;
        }

        VoidFinaleScene scene = activeVoidFinales.get(playerId);
        if (scene == null || scene.stage() != VoidFinaleStage.RESOLUTION) {
            return;
        }

        BeldavelProgressData progress = BeldavelProgressData.get(world);
        BeldavelProgressData.Entry entry = progress.getOrCreate(playerId);
        // Rewards are guarded by finalBossDefeated, so they are granted once. The scene is still
        // cleared on every call that gets this far.
        if (!entry.finalBossDefeated) {
            entry.finalBossDefeated = true;
            entry.voidBossReady = false;
            entry.voidBossMarkerPlaced = false;

            unlockPostFinalState(player, world, progress, entry);
            awardAdvancement(player, "wake_up");
            progress.method_80();
            runtimeMessage(player, class_2561.method_43471("beldavel.finale.completed"));
            announceFinalVictoryLeaves(player.field_13995);
        }

        clearVoidFinaleState(playerId, world);
    }

    private VoidMindEventType pickVoidMindEvent(class_3222 player, UUID playerId, BeldavelProgressData.Entry entry) {
        // The stage is the larger of the threat stage and that world value divided by 24000 and
        // then by 8, capped at 4. For example, 480000 gives 2.
        int stage = Math.max(getThreatStage(playerId), Math.min(4, (int) (player.method_51469().method_8532() / 24000L / 8L)));
        // The atmosphere chance is 70% at stage 1 or lower, 50% at stage 2 and 30% above.
        float atmosphereChance = stage <= 1 ? 0.70f : stage == 2 ? 0.50f : 0.30f;
        boolean atmosphere = RANDOM.nextFloat() < atmosphereChance;

        if (atmosphere) {
            // Rolls 0..35 give OBSERVE (36%), 36..61 give ECHO_CHAT (26%), and the remaining 38%
            // give ROOM.
            int roll = RANDOM.nextInt(100);
            if (roll < 36) {
                return VoidMindEventType.OBSERVE;
            }
            if (roll < 62) {
                return VoidMindEventType.ECHO_CHAT;
            }
            if (roll < 83) {
                return VoidMindEventType.ROOM;
            }
            return VoidMindEventType.ROOM;
        }

        // While the truth is locked, 35% of non-atmosphere picks become ROOM.
        if (!entry.voidTruthUnlocked && RANDOM.nextFloat() < 0.35f) {
            return VoidMindEventType.ROOM;
        }
        return VoidMindEventType.RUPTURE;
    }

    /**
     * The switch has no default, so adding an enum constant will not compile until it is handled
     * here. pickVoidMindEvent never returns PROTECT or FRAGMENT.
     */
    private boolean triggerVoidMindEvent(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry, VoidMindEventType type, boolean force) {
        return switch (type) {
            case OBSERVE -> triggerVoidObserve(player, world, playerId, entry, force);
            case ECHO_CHAT -> triggerVoidEcho(player, world, playerId, entry, force);
            case RUPTURE -> triggerVoidRupture(player, world, playerId, entry, force);
            case PROTECT -> triggerVoidProtect(player, world, playerId, force);
            case FRAGMENT -> triggerVoidFragment(player, world, playerId, progress, entry);
            case ROOM -> triggerVoidRoom(player, world, playerId, progress, entry, force);
        };
    }

    private boolean triggerVoidObserve(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, boolean force) {
        // True memory needs voidTruthUnlocked. With force set, an unlocked truth always gives true
        // memory.
        boolean trueMemory = entry.voidTruthUnlocked && (force || RANDOM.nextFloat() < 0.50f);

        String friendKey = randomFriendKey();
        FriendMode mode = FriendMode.OBSERVE;
        int lifeTicks = 95;
        // Only a distorted quietmoss can become STRIKE, with a 40-tick life. With force set it
        // always does.
        if ("quietmoss".equals(friendKey) && !trueMemory && (force || RANDOM.nextFloat() < 0.30f)) {
            mode = FriendMode.STRIKE;
            lifeTicks = 40;
        }

        // The message is sent only after a successful spawn. Otherwise this returns false.
        if (!spawnFriendEncounter(player, world, playerId, mode, friendKey, trueMemory, lifeTicks)) {
            return false;
        }
        runtimeMessage(player, class_2561.method_43471(trueMemory ? "beldavel.friend.observe.true" : "beldavel.friend.observe.distorted"));
        return true;
    }

    private boolean triggerVoidEcho(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData.Entry entry, boolean force) {
        // With force set, trueMemory equals voidTruthUnlocked. Otherwise the chance is 60% when
        // unlocked and 20% when locked, so a true echo can happen before unlock.
        boolean trueMemory = force
            ? entry.voidTruthUnlocked
            : (entry.voidTruthUnlocked ? RANDOM.nextFloat() < 0.60f : RANDOM.nextFloat() < 0.20f);

        String starterFriend = pickStarterFriendForEcho(trueMemory);
        String firstLine;
        boolean contradiction = RANDOM.nextFloat() < (trueMemory ? 0.42f : 0.34f);
        if (contradiction) {
            firstLine = isMiron(starterFriend) ? "beldavel.friend.greyfinch.contradict.1" : "beldavel.friend.tallreed.contradict.1";
            String followUp = isMiron(starterFriend) ? "beldavel.friend.greyfinch.contradict.2" : "beldavel.friend.tallreed.contradict.2";
            // The follow-up is queued 160..240 ticks after the first line.
            enqueueFriendLine(playerId, starterFriend, followUp, 160 + RANDOM.nextInt(81));
        } else {
            firstLine = pickFriendEchoKey(starterFriend, trueMemory);
        }
        sendFriendChat(world, starterFriend, class_2561.method_43471(firstLine));

        if (RANDOM.nextFloat() < 0.44f) {
            String secondFriend = otherFriendKey(starterFriend);
            String secondLine = pickFriendEchoKey(secondFriend, trueMemory);
            // There is a 44% chance of a reply from the other friend, 35..104 ticks later.
            enqueueFriendLine(playerId, secondFriend, secondLine, 35 + RANDOM.nextInt(70));
        }

        if (!trueMemory) {
            // Distorted echoes add a 40-tick effect, which is 2 seconds.
            player.method_6092(new class_1293(class_1294.field_38092, 40, 0, false, false));
        }
        return true;
    }
}
