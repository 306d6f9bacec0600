package beldavel;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class Beldavel implements ModInitializer {
    public static final Random RANDOM = new Random();
    private final Map<UUID, Integer> falseMemoryTimers = runtimeStore.mapView(s -> s.voidState.falseMemoryTimer, (s,v) -> s.voidState.falseMemoryTimer = v);
    private final Map<UUID, ActiveMemorySite> activeMemorySites = runtimeStore.mapView(s -> s.voidState.activeMemorySite, (s,v) -> s.voidState.activeMemorySite = v);
    private final Map<UUID, List<PendingFriendLine>> pendingFriendLines = runtimeStore.mapView(s -> s.encounters.pendingFriendLines, (s,v) -> s.encounters.pendingFriendLines = v);
    private final Map<UUID, VoidFinaleScene> activeVoidFinales = runtimeStore.mapView(s -> s.voidState.activeFinale, (s,v) -> s.voidState.activeFinale = v);

    /**
     * Marks a short trail in front of the nearest door found by findNearestClosedDoor within 14
     * blocks of homeAnchor. Returns false when there is no door or no block could be placed, so a
     * caller can tell whether anything visible happened.
     */
    private boolean spawnDoorstepPresenceTrail(class_3218 world, class_2338 homeAnchor) {
        class_2338 door = findNearestClosedDoor(world, homeAnchor, 14);
        if (door == null) {
            return false;
        }

        // This random direction is used only when the door state lacks field_10938; otherwise the
        // door's own value replaces it.
        class_2350[] horizontal = new class_2350[]{class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034};
        class_2350 forward = horizontal[RANDOM.nextInt(horizontal.length)];
        class_2680 doorState = world.method_8320(door);
        if (doorState.method_28498(class_2323.field_10938)) {
            forward = doorState.method_11654(class_2323.field_10938);
        }

        // The trail is 1 or 2 blocks long. It starts at i = 1, so the door's own column is never
        // touched.
        int length = 1 + RANDOM.nextInt(2);
        int placed = 0;
        for (int i = 1; i <= length; i++) {
            class_2338 probe = door.method_10079(forward, i);
            // Each step samples the surface of the column at that offset and works on the block
            // under the heightmap top, whatever the door's own height.
            class_2338 top = world.method_8598(class_2902.class_2903.field_13203, probe);
            class_2338 ground = top.method_10074();
            class_2680 groundState = world.method_8320(ground);
            // A column whose space above the ground block is occupied is skipped rather than
            // cleared.
            if (!world.method_8320(ground.method_10084()).method_26215()) {
                continue;
            }
            // Only these ground types are replaced. field_10194 is in the list, so a column that
            // already holds it is rewritten and still counts as placed.
            if (!(groundState.method_27852(class_2246.field_10219)
                    || groundState.method_27852(class_2246.field_10566)
                    || groundState.method_27852(class_2246.field_10253)
                    || groundState.method_27852(class_2246.field_10520)
                    || groundState.method_27852(class_2246.field_10402)
                    || groundState.method_27852(class_2246.field_10194))) {
                continue;
            }

            world.method_8652(ground, class_2246.field_10194.method_9564(), 3);
            placed++;
        }

        // The sound plays and true is returned only if at least one column was changed; a door
        // with every column rejected yields false.
        if (placed > 0) {
            world.method_8396(null, door, class_3417.field_14621, class_3419.field_15256, 0.28F, 0.58F);
            return true;
        }
        return false;
    }

    /**
     * Scans a (2r+1) x (2r+1) area over 8 vertical layers (dy -3..4). For r = 14 that is 29 * 29 *
     * 8 = 6728 block reads per call. Blocks with field_10945 missing or true are skipped. The
     * strict < keeps the first hit on equal distances, so ties go to the lowest dx, then dz, then
     * dy.
     */
    private class_2338 findNearestClosedDoor(class_3218 world, class_2338 anchor, int radius) {
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -3; dy <= 4; dy++) {
                    class_2338 pos = anchor.method_10069(dx, dy, dz);
                    class_2680 state = world.method_8320(pos);
                    if (!(state.method_26204() instanceof class_2323)) {
                        continue;
                    }
                    if (!state.method_28498(class_2323.field_10945) || state.method_11654(class_2323.field_10945)) {
                        continue;
                    }
                    double dist = pos.method_10262(anchor);
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = pos.method_10062();
                    }
                }
            }
        }
        return best;
    }

    private boolean enforceVoidBoundary(class_3222 player, class_3218 world) {
        // Distance is measured horizontally from X = 0, Z = 0, with Y ignored. At (120, y, 120)
        // distSq is 28800, which exceeds 25600 (160²), so the player is moved.
        double distSq = player.method_23317() * player.method_23317() + player.method_23321() * player.method_23321();
        double maxSq = 160.0 * 160.0;
        if (distSq <= maxSq) {
            return false;
        }

        class_2338 safe = findSafeVoidArrival(world, player.method_24515());
        prepareVoidArrivalArea(world, safe);
        // The +0.5 offsets centre the player on the block, and +1.0 puts them on top of the
        // prepared block.
        player.method_14251(world, safe.method_10263() + 0.5, safe.method_10264() + 1.0, safe.method_10260() + 0.5, player.method_36454(), player.method_36455());
        runtimeMessage(player, class_2561.method_43471("beldavel.void.boundary_return"));
        return true;
    }

    @SuppressWarnings("unused")
    private boolean tryStartVoidBossFight(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        return false;
    }

    /**
     * Drives the finale for one player. It clears the finale and returns false once the truth is
     * locked or the boss is already defeated. A scene is created only while voidBossReady is set,
     * but an existing scene keeps running even if that flag later clears. Returns true whenever a
     * scene exists after the check.
     */
    private boolean tickVoidFinaleScene(class_3222 player, class_3218 world, UUID playerId, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        if (!entry.voidTruthUnlocked || entry.finalBossDefeated) {
            clearVoidFinaleState(playerId, world);
            return false;
        }

        VoidFinaleScene scene = activeVoidFinales.get(playerId);
        if (scene == null) {
            if (!entry.voidBossReady) {
                return false;
            }
            scene = startVoidFinaleScene(player, world, playerId);
            activeVoidFinales.put(playerId, scene);
        }

        scene.tick();
        switch (scene.stage()) {
            case SILENCE -> tickVoidFinaleSilence(player, world, scene);
            case GLITCH -> tickVoidFinaleGlitch(player, world, scene);
            case FAKE_REALITY -> tickVoidFinaleFakeReality(player, world, scene);
            case RESOLUTION -> tickVoidFinaleResolution(player, world, progress, entry, scene);
            default -> {
            }
        }
        return true;
    }

    private VoidFinaleScene startVoidFinaleScene(class_3222 player, class_3218 world, UUID playerId) {
        // Other per-player void state is dropped first, so none of it runs alongside the finale.
        clearVoidEncounter(playerId, world, true);
        activeMemorySites.remove(playerId);
        pendingFriendLines.remove(playerId);
        falseMemoryTimers.remove(playerId);

        // Keeps the player's X/Z and uses Y = max(72, minY + 8). For a minimum height of -64 that
        // gives max(72, -56) = 72.
        class_2338 anchor = new class_2338(player.method_24515().method_10263(), Math.max(72, world.method_31607() + 8), player.method_24515().method_10260());
        prepareVoidFinaleRoom(world, anchor);
        player.method_14251(world, anchor.method_10263() + 0.5, anchor.method_10264() + 1.0, anchor.method_10260() + 0.5, player.method_36454(), player.method_36455());

        // Silence lasts 100..200 stage ticks.
        int silenceTicks = 100 + RANDOM.nextInt(101);
        return new VoidFinaleScene(anchor, silenceTicks);
    }

    private void tickVoidFinaleSilence(class_3222 player, class_3218 world, VoidFinaleScene scene) {
        // Every 20 ticks a 30-tick effect is applied, so each one overlaps the next by 10 ticks
        // and never lapses during the stage.
        if (scene.stageTicks() % 20 == 0) {
            player.method_6092(new class_1293(class_1294.field_38092, 30, 0, false, false));
        }
        if (scene.stageTicks() < scene.silenceTicks()) return;

        scene.setStage(VoidFinaleStage.GLITCH);
        scene.resetBookGlitch();
        world.method_8396(null, player.method_24515(), class_3417.field_26942, class_3419.field_15256, 0.55F, 0.55F);
    }

    private void tickVoidFinaleGlitch(class_3222 player, class_3218 world, VoidFinaleScene scene) {
        // A glitch packet goes out every 12 ticks for the 160 ticks of this stage.
        if (scene.stageTicks() % 12 == 0) {
            BeldavelNetworking.sendGlitch(player, 0, 7);
        }
        tickFinaleBookGlitch(player, scene);

        // The distorted figure spawns on the first glitch tick 6 blocks from the anchor. After
        // that it is re-pinned and turned toward the player every tick.
        if (scene.distortedBeldavelId() == null) {
            class_2338 distortedPos = resolveFinaleRoomPosition(world, scene.anchor(), 0, 6);
            scene.setDistortedBeldavelId(spawnFinaleBeldavel(world, distortedPos, "beldavel_distorted", false, "Beldavel"));
        } else {
            BeldavelFriendEntity distorted = getFinaleFriend(world, scene.distortedBeldavelId());
            if (distorted != null) {
                distorted.method_5942().method_6340();
                distorted.method_18799(class_243.field_1353);
                distorted.method_5646();
                rotateFriendTowardPlayer(distorted, player);
            }
        }

        if (scene.stageTicks() < 160) return;

        // The book glitch is restored before the stage changes; the next stage never calls it.
        restoreFinaleBookGlitch(player, scene);
        scene.setStage(VoidFinaleStage.FAKE_REALITY);
        // The true figure is first due after 35..69 ticks and the first fake after 30..49.
        scene.setTrueBeldavelDelay(35 + RANDOM.nextInt(35));
        scene.setFakeBeldavelCooldown(30 + RANDOM.nextInt(20));
        runtimeMessage(player, class_2561.method_43471("beldavel.finale.fake_reality.start"));
        // The 3 here must match the count checked when a true figure is reached.
        runtimeMessage(player, class_2561.method_43469("beldavel.finale.true_goal", 3));
    }

    private void tickVoidFinaleFakeReality(class_3222 player, class_3218 world, VoidFinaleScene scene) {
        BeldavelFriendEntity distorted = getFinaleFriend(world, scene.distortedBeldavelId());
        if (distorted != null) {
            distorted.method_5942().method_6340();
            distorted.method_18799(class_243.field_1353);
            distorted.method_5646();
            rotateFriendTowardPlayer(distorted, player);
            if (scene.stageTicks() % 18 == 0 && RANDOM.nextFloat() < 0.45F) {
                class_2338 hop = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
                distorted.method_5859(hop.method_10263() + 0.5, hop.method_10264(), hop.method_10260() + 0.5);
            }
        }

        // Fires when the counter reaches zero, sending 2 or 3 copies of one line, then re-arms at
        // 55..139 ticks.
        int fakeChat = scene.fakeChatTicks() - 1;
        if (fakeChat <= 0) {
            sendFakeFriendSpam(player, world);
            scene.setFakeChatTicks(55 + RANDOM.nextInt(85));
        } else {
            scene.setFakeChatTicks(fakeChat);
        }

        int fakeExitCd = scene.fakeExitCooldown() - 1;
        // The clamp keeps the cooldown at zero rather than drifting negative while the player
        // stays away.
        if (fakeExitCd < 0) fakeExitCd = 0;
        scene.setFakeExitCooldown(fakeExitCd);
        if (scene.fakeExitPos() != null && scene.fakeExitCooldown() <= 0) {
            class_243 fakeExitCenter = new class_243(scene.fakeExitPos().method_10263() + 0.5, scene.fakeExitPos().method_10264() + 0.5, scene.fakeExitPos().method_10260() + 0.5);
            // Stepping within 2.2 blocks (4.84 squared) of the fake exit sends the player back to
            // the anchor. It then cannot trigger again for 35 ticks.
            if (player.method_19538().method_1025(fakeExitCenter) <= 2.2 * 2.2) {
                player.method_14251(world, scene.anchor().method_10263() + 0.5, scene.anchor().method_10264() + 1.0, scene.anchor().method_10260() + 0.5, player.method_36454(), player.method_36455());
                runtimeMessage(player, class_2561.method_43471("beldavel.finale.fake_exit.loop"));
                world.method_8396(null, player.method_24515(), class_3417.field_14879, class_3419.field_15251, 0.6F, 0.7F);
                scene.setFakeExitCooldown(35);
            }
        }

        BeldavelFriendEntity fake = getFinaleFriend(world, scene.fakeBeldavelId());
        if (fake == null) {
            // The respawn countdown only advances while no fake is present.
            int cd = scene.fakeBeldavelCooldown() - 1;
            if (cd <= 0) {
                class_2338 spawn = findFinaleRoomOutsideFovPosition(player, world, scene.anchor(), 24, 0.22);
                if (spawn == null) {
                    spawn = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
                }
                UUID fakeId = spawnFinaleBeldavel(world, spawn, "beldavel_norm", true, "Beldavel");
                scene.setFakeBeldavelId(fakeId);
                // Each fake lives 60..84 ticks, and the next is due 80..149 ticks after this
                // spawn.
                scene.setFakeBeldavelLife(60 + RANDOM.nextInt(25));
                sendFriendChatToPlayer(player, "beldavel_norm", class_2561.method_43471("beldavel.finale.fake_beldavel.call"));
                cd = 80 + RANDOM.nextInt(70);
            }
            scene.setFakeBeldavelCooldown(cd);
        } else {
            fake.method_5942().method_6340();
            fake.method_18799(class_243.field_1353);
            fake.method_5646();
            if (scene.stageTicks() % 8 == 0) {
                double ox = (RANDOM.nextDouble() - 0.5D) * 0.9D;
                double oz = (RANDOM.nextDouble() - 0.5D) * 0.9D;
                fake.method_5859(fake.method_23317() + ox, fake.method_23318(), fake.method_23321() + oz);
            }
            if (scene.stageTicks() % 16 == 0 && RANDOM.nextFloat() < 0.6F) {
                class_2338 hop = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
                fake.method_5859(hop.method_10263() + 0.5, hop.method_10264(), hop.method_10260() + 0.5);
            }
            if (scene.stageTicks() % 12 == 0) {
                // Every 12 ticks the fake's method_5767 flag is flipped; the true figure forces it
                // false every tick.
                fake.method_5648(!fake.method_5767());
            }

            int life = scene.fakeBeldavelLife() - 1;
            // A fake is removed when its life runs out or the player comes within 2.5 blocks (6.25
            // squared). The vanish message is sent only in the second case; the entity reference
            // still holds its last position after discard.
            if (life <= 0 || player.method_5858(fake) <= 2.5 * 2.5) {
                discardEntity(world, scene.fakeBeldavelId());
                scene.setFakeBeldavelId(null);
                scene.setFakeBeldavelLife(0);
                scene.setFakeBeldavelCooldown(50 + RANDOM.nextInt(60));
                if (player.method_5858(fake) <= 2.5 * 2.5) {
                    runtimeMessage(player, class_2561.method_43471("beldavel.finale.fake_beldavel.vanish"));
                }
            } else {
                scene.setFakeBeldavelLife(life);
            }
        }

        // The true delay is only stored and counted down while no true figure exists.
        int trueTimer = scene.trueBeldavelDelay() - 1;
        if (scene.trueBeldavelId() == null) {
            scene.setTrueBeldavelDelay(trueTimer);
            if (trueTimer <= 0) {
                class_2338 truePos = findFinaleRoomOutsideFovPosition(player, world, scene.anchor(), 30, 0.30);
                if (truePos == null) {
                    truePos = resolveFinaleRoomPosition(world, scene.anchor(), -6, 0);
                }
                scene.setTrueBeldavelId(spawnFinaleBeldavel(world, truePos, "beldavel_norm", true, "Beldavel"));
                runtimeMessage(player, class_2561.method_43471("beldavel.finale.true_hint"));
            }
        }

        BeldavelFriendEntity trueBeldavel = getFinaleFriend(world, scene.trueBeldavelId());
        if (trueBeldavel != null) {
            trueBeldavel.method_5648(false);
            trueBeldavel.method_5942().method_6340();
            trueBeldavel.method_18799(class_243.field_1353);
            trueBeldavel.method_5646();
            rotateFriendTowardPlayer(trueBeldavel, player);
            // The true figure relocates only when the player is farther than 3.5 blocks, checked
            // every 20 ticks with a 50% chance.
            if (scene.stageTicks() % 20 == 0 && player.method_5858(trueBeldavel) > 3.5 * 3.5 && RANDOM.nextFloat() < 0.5F) {
                class_2338 hop = findFinaleRoomOutsideFovPosition(player, world, scene.anchor(), 24, 0.28);
                if (hop == null) {
                    hop = resolveFinaleRoomPosition(world, scene.anchor(), RANDOM.nextInt(11) - 5, RANDOM.nextInt(11) - 5);
                }
                trueBeldavel.method_5859(hop.method_10263() + 0.5, hop.method_10264(), hop.method_10260() + 0.5);
            }
            // Each touch within 2.2 blocks counts one find; the third find moves the scene to
            // RESOLUTION.
            if (player.method_5858(trueBeldavel) <= 2.2 * 2.2) {
                discardEntity(world, scene.trueBeldavelId());
                scene.setTrueBeldavelId(null);
                int found = scene.trueFoundCount() + 1;
                scene.setTrueFoundCount(found);
                runtimeMessage(player, class_2561.method_43469("beldavel.finale.truth_progress", found, 3));
                world.method_8396(null, player.method_24515(), class_3417.field_14891, class_3419.field_15256, 0.55F, 1.15F);
                if (found >= 3) {
                    runtimeMessage(player, class_2561.method_43471("beldavel.finale.break"));
                    world.method_8396(null, player.method_24515(), class_3417.field_15136, class_3419.field_15251, 0.42F, 1.45F);
                    scene.setStage(VoidFinaleStage.RESOLUTION);
                } else {
                    scene.setTrueBeldavelDelay(35 + RANDOM.nextInt(45));
                    // After a find, the next fake waits at least 20 ticks and the next true figure
                    // 35..79 ticks.
                    scene.setFakeBeldavelCooldown(Math.max(20, scene.fakeBeldavelCooldown()));
                }
            }
        }
    }

    private void tickVoidFinaleResolution(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry, VoidFinaleScene scene) {
        // Leftover figures and the fake exit are cleared once, at stageTicks 1, before the trio
        // spawns.
        if (scene.stageTicks() == 1) {
            discardEntity(world, scene.distortedBeldavelId());
            discardEntity(world, scene.fakeBeldavelId());
            discardEntity(world, scene.trueBeldavelId());
            scene.setDistortedBeldavelId(null);
            scene.setFakeBeldavelId(null);
            scene.setTrueBeldavelId(null);
            removeFakeExit(world, scene);
            spawnVoidFinaleTrio(world, scene, player);
        }

        tickFinaleTrioDrop(world, scene);
        rotateFinaleTrioTowardPlayer(world, scene, player);

        // The timeline runs: trio drops until tick 24, lines at 25/80/135/190, exit at 215,
        // completion at 225.
        if (scene.stageTicks() == 25) {
            sendFriendChatToPlayer(player, "gravelhawk", class_2561.method_43471("beldavel.ending.gravelhawk"));
        } else if (scene.stageTicks() == 80) {
            sendFriendChatToPlayer(player, "tinlantern", class_2561.method_43471("beldavel.ending.tinlantern"));
        } else if (scene.stageTicks() == 135) {
            sendFriendChatToPlayer(player, "quietfern", class_2561.method_43471("beldavel.ending.quietfern"));
        } else if (scene.stageTicks() == 190) {
            sendFriendChatToPlayer(player, "beldavel_norm", class_2561.method_43471("beldavel.ending.beldavel_norm"));
        }

        if (scene.stageTicks() == 215) {
            clearFinaleTrio(world, scene);
            placeFinaleReturnGate(world, scene);
            runtimeMessage(player, class_2561.method_43471("beldavel.finale.exit_spawned"));
        }

        // The finalBossDefeated guard makes completion run once. On the next tick
        // tickVoidFinaleScene sees the flag and clears the scene.
        if (scene.stageTicks() == 225 && !entry.finalBossDefeated) {
            entry.finalBossDefeated = true;
            entry.voidBossReady = false;
            entry.voidBossMarkerPlaced = false;
            unlockPostFinalState(player, world, progress, entry);
            awardAdvancement(player, "wake_up");
            progress.method_80();
            runtimeMessage(player, class_2561.method_43471("beldavel.finale.completed"));
            announceFinalVictoryLeaves(player.field_13995);
        }
    }

    private void tickFinaleTrioDrop(class_3218 world, VoidFinaleScene scene) {
        // Dropping stops after tick 24, before the first line at 25.
        if (scene.stageTicks() > 24) return;
        double floorY = scene.anchor().method_10264();
        dropFriendTowardFloor(world, scene.trioMironId(), floorY);
        dropFriendTowardFloor(world, scene.trioIvanId(), floorY);
        dropFriendTowardFloor(world, scene.trioSergeyId(), floorY);
        dropFriendTowardFloor(world, scene.trioBeldavelId(), floorY);
    }

    private void dropFriendTowardFloor(class_3218 world, UUID entityId, double floorY) {
        BeldavelFriendEntity friend = getFinaleFriend(world, entityId);
        if (friend == null) return;
        friend.method_5875(false);
        if (friend.method_23318() <= floorY) {
            friend.method_5859(friend.method_23317(), floorY, friend.method_23321());
            friend.method_18800(0.0, 0.0, 0.0);
            return;
        }
        // A figure falls at most 0.8 per tick and is clamped to floorY so it never ends below it.
        // From 10 blocks up it lands in 13 ticks.
        double nextY = Math.max(floorY, friend.method_23318() - 0.8);
        friend.method_5859(friend.method_23317(), nextY, friend.method_23321());
        friend.method_18800(0.0, -0.8, 0.0);
    }

    private void sendFakeFriendSpam(class_3222 player, class_3218 world) {
        // One speaker is picked 50/50, and then one of its two lines 50/50.
        boolean miron = RANDOM.nextBoolean();
        String key;
        String friend;
        if (miron) {
            key = RANDOM.nextBoolean() ? "beldavel.finale.fake.gravelhawk.1" : "beldavel.finale.fake.gravelhawk.2";
            friend = "gravelhawk";
        } else {
            key = RANDOM.nextBoolean() ? "beldavel.finale.fake.tinlantern.1" : "beldavel.finale.fake.tinlantern.2";
            friend = "tinlantern";
        }

        int repeats = 2 + RANDOM.nextInt(2);
        for (int i = 0; i < repeats; i++) {
            sendFriendChatToPlayer(player, friend, class_2561.method_43471(key));
        }
        if (RANDOM.nextFloat() < 0.33F) {
            world.method_8396(null, player.method_24515(), class_3417.field_18311.comp_349(), class_3419.field_15256, 0.35F, 0.4F);
        }
    }

    private void unlockPostFinalState(class_3222 player, class_3218 world, BeldavelProgressData progress, BeldavelProgressData.Entry entry) {
        BeldavelPostgameArg.unlockAfterFinal(progress, entry);
        awardAdvancement(player, "wake_up");

        // The epilogue book is given at most once per entry. If the inventory refuses it, the book
        // is dropped instead, and the flag is set either way.
        if (entry.epilogueUnlocked && !entry.epilogueBookGiven) {
            class_1799 epilogue = BeldavelPostgameArg.createEpilogueBook(isRussian(player), entry);
            boolean added = player.method_31548().method_7394(epilogue);
            if (!added) {
                player.method_7328(epilogue, false);
            }
            player.method_31548().method_5431();
            entry.epilogueBookGiven = true;
            progress.method_80();
            runtimeMessage(player, class_2561.method_43471("beldavel.epilogue.book.given"));
            if (entry.contactUnlocked) {
                world.method_8396(null, player.method_24515(), class_3417.field_14627, class_3419.field_15248, 0.7F, 0.95F);
            }
        }
    }

}
