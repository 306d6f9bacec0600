/*
 * Registers every chat command of the mod through Fabric's CommandRegistrationCallback. It builds
 * Brigadier trees whose leaves get the executing player from the command source and pass it to a
 * method on the Beldavel instance given to register, or to a static helper such as
 * BeldavelTrapHouse, BeldavelSignPlacer or BeldavelNetworking. The class keeps no state of its
 * own: the mod reference is captured by every lambda, so all effects and per-player bookkeeping
 * live in that object. Every root except peltnikpc carries the method_9259(2) requirement on its
 * source. Handlers either return 1 or 0 themselves or pass through the int or boolean result of
 * the call they make.
 */
package beldavel;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Holds only the static register entry point; nothing here is instantiated or stored between
 * command runs.
 */
public final class BeldavelCommandRegistrar {
    /**
     * Private so the class can't be constructed; all use goes through register.
     */
    private BeldavelCommandRegistrar() {
    }

    /**
     * Adds one listener to the registration event instead of touching a dispatcher directly, so
     * the trees below are built each time Fabric fires that event. Calling register again would
     * add another listener that rebuilds the same literals against the same mod instance.
     */
    public static void register(Beldavel mod) {
        // registryAccess and environment are not read, so the same set of commands is registered
        // in every environment the event fires for.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Each root that carries a requires check also gates all of its subcommands, because
            // Brigadier only parses into the children of a node whose requirement passes. Bare
            // /beldavel spawns one stalker for the calling player, with the spawn flag set to
            // false.
            dispatcher.register(class_2170.method_9247("beldavel")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // The player is taken from the source on each run, not cached, so the
                        // handler always acts on whoever issued this invocation.
                        class_3222 player = context.getSource().method_9207();
                        // The world comes from the player so the stalker spawns in the dimension
                        // the player is currently in.
                        class_3218 world = player.method_51469();
                        // The UUID is the key the mod uses for its per-player stalker tracking,
                        // both for the guard below and for registration.
                        UUID playerId = player.method_5667();

                        // Guard for one active stalker per player: a repeat call while one is
                        // tracked returns 0 and creates nothing.
                        if (mod.hasActiveStalker(playerId)) {
                            // A 0 result here means "already had one", not an error; no message is
                            // sent to the player.
                            return 0;
                        }

                        // A fresh stalker object is made on every accepted call; it is only handed
                        // to the mod after spawn has run.
                        BeldavelStalker stalker = new BeldavelStalker();
                        // spawn runs before registration, with the flag fixed to false for this
                        // route; the hunter variant is only reachable through debugSpawnStalker
                        // with true.
                        stalker.spawn(player, world, false);
                        // Registration comes after spawn, so its result only decides the returned
                        // count; it does not undo or repeat the spawn call above.
                        if (!mod.registerStalkerForPlayer(playerId, stalker)) {
                            // 0 when the mod declines to track this stalker for the player.
                            return 0;
                        }
                        // 1 only when the guard passed and the mod accepted the registration.
                        return 1;
                    }));

            // Same boss entry point as peltniktest boss, but with no chat confirmation.
            dispatcher.register(class_2170.method_9247("peltnikboss")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // The calling player is passed as the boss fight's subject; the fight is
                        // started for that player only.
                        class_3222 player = context.getSource().method_9207();
                        // Any return value of startBossFight is not read, so this command's
                        // outcome can't be seen in its result.
                        mod.startBossFight(player);
                        // Always 1, even if the fight did not start.
                        return 1;
                    }));

            // Calls the static teleportViaVoidGate on Beldavel rather than a method on the mod
            // instance, so no mod state is passed in through this route.
            dispatcher.register(class_2170.method_9247("peltnikvoid")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // The same player lookup as the other roots; the teleport acts on this
                        // player.
                        class_3222 player = context.getSource().method_9207();
                        // The boolean teleport result becomes the command count: true gives 1,
                        // false gives 0.
                        return Beldavel.teleportViaVoidGate(player) ? 1 : 0;
                    }));

            // This root has no requirement of its own, so the bare form and enable, disable,
            // status and prompt are open to any source that can reach the dispatcher. Only the
            // test child adds method_9259(2). The bare form and status both call
            // showPcAwareStatus, so they behave the same. enable and disable differ only in the
            // boolean passed to setPcAwarePreference. test calls the same
            // debugTriggerPcIdentityEvent as peltniktest pc_identity.
            dispatcher.register(class_2170.method_9247("peltnikpc")
                    .executes(context -> mod.showPcAwareStatus(context.getSource().method_9207()))
                    .then(class_2170.method_9247("enable")
                            .executes(context -> mod.setPcAwarePreference(context.getSource().method_9207(), true)))
                    .then(class_2170.method_9247("disable")
                            .executes(context -> mod.setPcAwarePreference(context.getSource().method_9207(), false)))
                    .then(class_2170.method_9247("status")
                            .executes(context -> mod.showPcAwareStatus(context.getSource().method_9207())))
                    .then(class_2170.method_9247("prompt")
                            .executes(context -> mod.showPcAwarePromptNow(context.getSource().method_9207())))
                    .then(class_2170.method_9247("test")
                            .requires(source -> source.method_9259(2))
                            .executes(context -> mod.debugTriggerPcIdentityEvent(context.getSource().method_9207()))));

            // The bare form and show both call debugShowReputation. set parses an integer limited
            // to 0..100, so "/peltnikrep set 150" is rejected while parsing and debugSetReputation
            // never runs. add accepts -100..100 and bounds only the argument, not the resulting
            // total: with a reputation of 90, "add 50" is accepted here, and any limit on 140
            // belongs to debugAddReputation. reset is set with a fixed 0. Every result is passed
            // through unchanged.
            dispatcher.register(class_2170.method_9247("peltnikrep")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> mod.debugShowReputation(context.getSource().method_9207()))
                    .then(class_2170.method_9247("show")
                            .executes(context -> mod.debugShowReputation(context.getSource().method_9207())))
                    .then(class_2170.method_9247("set")
                            .then(class_2170.method_9244("value", IntegerArgumentType.integer(0, 100))
                                    .executes(context -> mod.debugSetReputation(
                                            context.getSource().method_9207(),
                                            IntegerArgumentType.getInteger(context, "value")
                                    ))))
                    .then(class_2170.method_9247("add")
                            .then(class_2170.method_9244("delta", IntegerArgumentType.integer(-100, 100))
                                    .executes(context -> mod.debugAddReputation(
                                            context.getSource().method_9207(),
                                            IntegerArgumentType.getInteger(context, "delta")
                                    ))))
                    .then(class_2170.method_9247("reset")
                            .executes(context -> mod.debugSetReputation(context.getSource().method_9207(), 0))));

            // There is no executes on the root, so a bare /peltnikevent is an incomplete command
            // and runs nothing; a child is required. Each child calls the same mod method as the
            // same-named child of peltniktest, so a change to one handler shows up through both
            // roots. Results from the mod methods are returned as they are.
            dispatcher.register(class_2170.method_9247("peltnikevent")
                    .requires(source -> source.method_9259(2))
                    .then(class_2170.method_9247("zombie_mirage")
                            .executes(context -> mod.debugTriggerZombieMirage(context.getSource().method_9207())))
                    .then(class_2170.method_9247("nether_watcher")
                            .executes(context -> mod.debugTriggerNetherWatcher(context.getSource().method_9207())))
                    .then(class_2170.method_9247("nether_false_chase")
                            .executes(context -> mod.debugTriggerNetherFalseChase(context.getSource().method_9207())))
                    .then(class_2170.method_9247("nether_tunnel_echo")
                            .executes(context -> mod.debugTriggerNetherTunnelEcho(context.getSource().method_9207())))
                    .then(class_2170.method_9247("mob_vanish")
                            .executes(context -> mod.debugTriggerHostileVanish(context.getSource().method_9207())))
                    .then(class_2170.method_9247("swap_scene")
                            .executes(context -> mod.debugTriggerSwapScene(context.getSource().method_9207())))
                    .then(class_2170.method_9247("drop_hand")
                            .executes(context -> mod.debugTriggerForcedDrop(context.getSource().method_9207())))
                    .then(class_2170.method_9247("trap100")
                            .executes(context -> mod.debugTriggerNoHomeTrap(context.getSource().method_9207())))
                    .then(class_2170.method_9247("trap_release")
                            .executes(context -> mod.debugReleaseNoHomeTrap(context.getSource().method_9207())))
                    .then(class_2170.method_9247("nick_trigger")
                            .executes(context -> mod.debugArmBeldavelNameTrigger(context.getSource().method_9207()))));

            // The bare form prints the list of children. watcher and hunter go through
            // debugSpawnStalker with false and true, not through the direct spawn and registration
            // path of the beldavel root. control_loss, which calls debugTriggerMultiplayerControl,
            // appears only in this tree. The remaining children repeat handlers also reachable
            // from peltnikevent, clone or peltniktest.
            dispatcher.register(class_2170.method_9247("peltnikmultiplayer")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // Only used to send the list of children back to the caller.
                        class_3222 player = context.getSource().method_9207();
                        // The list is a hand-written literal that nothing derives from the tree,
                        // so adding or renaming a child needs a matching edit here. It is sent as
                        // plain text, not as a translation key like the ones findpeltnikhome uses.
                        player.method_43496(class_2561.method_43470("[Debug] peltnikmultiplayer: watcher, hunter, fake_hunter, clone, clone_echo, clone_blink, swap_scene, mob_vanish, zombie_mirage, nether_watcher, nether_false_chase, nether_tunnel_echo, control_loss"));
                        // Printing the list counts as success.
                        return 1;
                    })
                    .then(class_2170.method_9247("watcher")
                            .executes(context -> mod.debugSpawnStalker(context.getSource().method_9207(), false)))
                    .then(class_2170.method_9247("hunter")
                            .executes(context -> mod.debugSpawnStalker(context.getSource().method_9207(), true)))
                    .then(class_2170.method_9247("fake_hunter")
                            .executes(context -> mod.debugTriggerFakeHunter(context.getSource().method_9207())))
                    .then(class_2170.method_9247("clone")
                            .executes(context -> {
                                // Same clone spawn as the bare clone root: first flag true and no
                                // mode.
                                class_3222 player = context.getSource().method_9207();
                                // Any return value of spawnCloneForPlayer is not read, so the
                                // confirmation below is sent whether or not a clone appeared.
                                mod.spawnCloneForPlayer(player, true, null);
                                // Plain-text confirmation that differs from peltniktest's only by
                                // the word "multiplayer".
                                player.method_43496(class_2561.method_43470("[Debug] multiplayer clone triggered"));
                                // Always 1 for this route.
                                return 1;
                            }))
                    .then(class_2170.method_9247("clone_echo")
                            .executes(context -> {
                                // The ECHO_DELAY route uses the same player lookup as the other
                                // clone children.
                                class_3222 player = context.getSource().method_9207();
                                // Named modes pass false as the first flag together with the
                                // chosen CloneMode; the null mode only appears alongside true.
                                mod.spawnCloneForPlayer(player, false, BeldavelPlayerClone.CloneMode.ECHO_DELAY);
                                // Sent after the call returns and no matter what the call did.
                                player.method_43496(class_2561.method_43470("[Debug] multiplayer clone echo triggered"));
                                return 1;
                            }))
                    .then(class_2170.method_9247("clone_blink")
                            .executes(context -> {
                                // Same player lookup for the blink route.
                                class_3222 player = context.getSource().method_9207();
                                // BLINK_STAND with the flag false, matching clone blink and
                                // peltniktest clone_blink.
                                mod.spawnCloneForPlayer(player, false, BeldavelPlayerClone.CloneMode.BLINK_STAND);
                                // Confirmation only; it does not reflect whether the spawn worked.
                                player.method_43496(class_2561.method_43470("[Debug] multiplayer clone blink triggered"));
                                return 1;
                            }))
                    .then(class_2170.method_9247("swap_scene")
                            .executes(context -> mod.debugTriggerSwapScene(context.getSource().method_9207())))
                    .then(class_2170.method_9247("mob_vanish")
                            .executes(context -> mod.debugTriggerHostileVanish(context.getSource().method_9207())))
                    .then(class_2170.method_9247("zombie_mirage")
                            .executes(context -> mod.debugTriggerZombieMirage(context.getSource().method_9207())))
                    .then(class_2170.method_9247("nether_watcher")
                            .executes(context -> mod.debugTriggerNetherWatcher(context.getSource().method_9207())))
                    .then(class_2170.method_9247("nether_false_chase")
                            .executes(context -> mod.debugTriggerNetherFalseChase(context.getSource().method_9207())))
                    .then(class_2170.method_9247("nether_tunnel_echo")
                            .executes(context -> mod.debugTriggerNetherTunnelEcho(context.getSource().method_9207())))
                    .then(class_2170.method_9247("control_loss")
                            .executes(context -> mod.debugTriggerMultiplayerControl(context.getSource().method_9207()))));

            // Silent version of the clone routes: the same spawnCloneForPlayer calls as
            // peltnikmultiplayer and peltniktest, with no chat confirmation. impostor, which uses
            // IMPOSTOR_CHAT, is reachable only here and through peltniktest clone_impostor.
            dispatcher.register(class_2170.method_9247("clone")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // Bare /clone uses the same lookup as every clone route.
                        class_3222 player = context.getSource().method_9207();
                        // Bare form pairs true with a null mode, and each subcommand pairs false
                        // with a mode. Keep that pairing when adding a mode so this route matches
                        // the other trees.
                        mod.spawnCloneForPlayer(player, true, null);
                        // Always 1; the result of spawnCloneForPlayer is not consulted.
                        return 1;
                    })
                    .then(class_2170.method_9247("echo")
                            .executes(context -> {
                                // Same player lookup for echo.
                                class_3222 player = context.getSource().method_9207();
                                // ECHO_DELAY, as in peltnikmultiplayer clone_echo.
                                mod.spawnCloneForPlayer(player, false, BeldavelPlayerClone.CloneMode.ECHO_DELAY);
                                return 1;
                            }))
                    .then(class_2170.method_9247("blink")
                            .executes(context -> {
                                // Same player lookup for blink.
                                class_3222 player = context.getSource().method_9207();
                                // BLINK_STAND, as in the other blink routes.
                                mod.spawnCloneForPlayer(player, false, BeldavelPlayerClone.CloneMode.BLINK_STAND);
                                return 1;
                            }))
                    .then(class_2170.method_9247("impostor")
                            .executes(context -> {
                                // Same player lookup for impostor.
                                class_3222 player = context.getSource().method_9207();
                                // IMPOSTOR_CHAT is passed only from this child and peltniktest
                                // clone_impostor.
                                mod.spawnCloneForPlayer(player, false, BeldavelPlayerClone.CloneMode.IMPOSTOR_CHAT);
                                return 1;
                            })));

            // Teleports the caller to the home position stored in that player's progress entry, or
            // reports that none is recorded.
            dispatcher.register(class_2170.method_9247("findpeltnikhome")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // The player is both the lookup key and the one who is moved.
                        class_3222 player = context.getSource().method_9207();
                        // Progress data is fetched through the player's current world, so which
                        // store is read follows the dimension the caller stands in.
                        BeldavelProgressData progress = BeldavelProgressData.get(player.method_51469());
                        // getOrCreate rather than a plain lookup, so a player with no entry still
                        // gets one; the null check below covers an entry that has no home.
                        BeldavelProgressData.Entry entry = progress.getOrCreate(player.method_5667());
                        // homePos is a block position with no dimension attached here.
                        class_2338 pos = entry.homePos;
                        // Without a recorded home nothing is moved; the player gets the translated
                        // missing-home message and the command returns 0.
                        if (pos == null) {
                            // Translation key, so the text comes from the language files rather
                            // than this code.
                            player.method_43496(class_2561.method_43471("beldavel.system.home_missing"));
                            // 0 marks that no teleport happened.
                            return 0;
                        }

                        // The destination world is the player's current one, not a stored
                        // dimension, so the home coordinates are applied in whatever world the
                        // caller is in.
                        class_3218 world = player.method_51469();
                        // Adds 0.5 to X and Z to land at the block's centre and 2 to Y to place
                        // the player above it, keeping the current yaw and pitch. Home (10, 64,
                        // -3) gives (10.5, 66, -2.5), the middle of block -3 on Z.
                        player.method_14251(
                                world,
                                pos.method_10263() + 0.5,
                                pos.method_10264() + 2,
                                pos.method_10260() + 0.5,
                                player.method_36454(),
                                player.method_36455()
                        );
                        // Confirmation is sent only after the teleport call has returned.
                        player.method_43496(class_2561.method_43471("beldavel.system.home_teleported"));
                        // 1 only on the path where a home existed.
                        return 1;
                    }));

            // Runs the same home pipeline as peltniktest home, with the same true flag.
            dispatcher.register(class_2170.method_9247("spawnpeltnikhome")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // The pipeline is run for the calling player.
                        class_3222 player = context.getSource().method_9207();
                        // The pipeline's boolean becomes 1 on success and 0 otherwise.
                        return mod.runHomeSpawnPipeline(player, true) ? 1 : 0;
                    }));

            // Same watch pipeline and flag as peltniktest watchtower.
            dispatcher.register(class_2170.method_9247("spawnwatchpeltnik")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // The pipeline is run for the calling player.
                        class_3222 player = context.getSource().method_9207();
                        // Boolean mapped to 1 or 0, as with the home pipeline.
                        return mod.runWatchSpawnPipeline(player, true) ? 1 : 0;
                    }));

            // The five spawnmemory roots differ only in the id string. Each id must match the one
            // the same-named peltniktest child passes, since both routes call
            // debugSpawnMemoryStructure.
            dispatcher.register(class_2170.method_9247("spawnmemory1")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // The structure is spawned for the calling player.
                        class_3222 player = context.getSource().method_9207();
                        // The int from debugSpawnMemoryStructure is returned unchanged.
                        return mod.debugSpawnMemoryStructure(player, "memory1");
                    }));

            // Same pattern with the id memory2.
            dispatcher.register(class_2170.method_9247("spawnmemory2")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // The structure is spawned for the calling player.
                        class_3222 player = context.getSource().method_9207();
                        // Same pass-through with memory2.
                        return mod.debugSpawnMemoryStructure(player, "memory2");
                    }));

            // Same pattern with the id memory3.
            dispatcher.register(class_2170.method_9247("spawnmemory3")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // The structure is spawned for the calling player.
                        class_3222 player = context.getSource().method_9207();
                        // Same pass-through with memory3.
                        return mod.debugSpawnMemoryStructure(player, "memory3");
                    }));

            // The memory4 pair is split into fake and real ids; the command name and the id string
            // are kept identical.
            dispatcher.register(class_2170.method_9247("spawnmemory4fake")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // The structure is spawned for the calling player.
                        class_3222 player = context.getSource().method_9207();
                        // Id memory4fake, the same string passed by peltniktest memory4fake.
                        return mod.debugSpawnMemoryStructure(player, "memory4fake");
                    }));

            // The real variant of the memory4 pair.
            dispatcher.register(class_2170.method_9247("spawnmemory4real")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // The structure is spawned for the calling player.
                        class_3222 player = context.getSource().method_9207();
                        // Id memory4real, the same string passed by peltniktest memory4real.
                        return mod.debugSpawnMemoryStructure(player, "memory4real");
                    }));

            // There is no bare executes, so a site name is required. Each child literal equals the
            // site id it passes to debugSpawnOverworldMemorySite. peltniktest reaches the same ids
            // through shorter story_* names, for example story_camp passes "survival_camp", so
            // renaming an id means editing both trees.
            dispatcher.register(class_2170.method_9247("spawnstorysite")
                    .requires(source -> source.method_9259(2))
                    .then(class_2170.method_9247("home_fragment")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "home_fragment")))
                    .then(class_2170.method_9247("survival_camp")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "survival_camp")))
                    .then(class_2170.method_9247("distorted_shelter")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "distorted_shelter")))
                    .then(class_2170.method_9247("friend_camp")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "friend_camp")))
                    .then(class_2170.method_9247("archive_cell")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "archive_cell")))
                    .then(class_2170.method_9247("boundary_fault")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "boundary_fault")))
                    .then(class_2170.method_9247("home_nikita")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "home_nikita")))
                    .then(class_2170.method_9247("lager_memory")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "lager_memory")))
                    .then(class_2170.method_9247("statua_memory")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "statua_memory")))
                    .then(class_2170.method_9247("ebadom_memory")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "ebadom_memory")))
                    .then(class_2170.method_9247("ivanhome_memory")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "ivanhome_memory"))));

            // The broadest debug tree. It collects nearly every other route under one root, plus
            // events reachable only from here, such as traphouse, sign, paranoia, haunt, void and
            // action events.
            dispatcher.register(class_2170.method_9247("peltniktest")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // Only used to print the list of children.
                        class_3222 player = context.getSource().method_9207();
                        // Hand-maintained list of every child name below, including the rep_*
                        // aliases of peltnikrep. It is not generated, so it must be edited
                        // together with the tree.
                        player.method_43496(class_2561.method_43470("[Debug] peltniktest: watcher, watcher_home, unstable_watcher, hunter, fake_hunter, clone, clone_echo, clone_blink, clone_impostor, boss, home, watchtower, memory1, memory2, memory3, memory4fake, memory4real, story_home, story_camp, story_distorted, story_friend, story_archive, story_boundary, story_home_nikita, story_lager, story_statua, story_ebadom, story_ivanhome, traphouse, phantomchest, sign, villagetrap, villagethief, paranoia_footstep, behind_steps, paranoia_clone, paranoia_glitch, ui_glitch_minor, home_change, home_trail, home_boss, mine_glimpse, alpha_cave, alpha_voidfog, human_msg, pc_identity, action_chat, action_sleep, action_mine, action_theft, action_audio, void_observe, void_echo, void_rupture, void_fragment, void_room, void_protect, void_finale, haunt_whisper, haunt_darkness, haunt_screamer, haunt_hunter, haunt_debuff, haunt_howl, worldbreak, ghostminer, zombie_mirage, nether_watcher, nether_false_chase, nether_tunnel_echo, mob_vanish, swap_scene, drop_hand, trap100, trap_release, nick_trigger, rep_show, rep_set, rep_add, rep_reset"));
                        // Printing the list counts as success.
                        return 1;
                    })
                    .then(class_2170.method_9247("watcher")
                            .executes(context -> {
                                // Same player lookup as the bare peltniktest form.
                                class_3222 player = context.getSource().method_9207();
                                // false selects the watcher variant; the hunter child below passes
                                // true to the same method.
                                return mod.debugSpawnStalker(player, false);
                            }))
                    .then(class_2170.method_9247("hunter")
                            .executes(context -> {
                                // Same player lookup for hunter.
                                class_3222 player = context.getSource().method_9207();
                                // true selects the hunter variant of debugSpawnStalker.
                                return mod.debugSpawnStalker(player, true);
                            }))
                    .then(class_2170.method_9247("watcher_home")
                            .executes(context -> {
                                // Same player lookup for watcher_home.
                                class_3222 player = context.getSource().method_9207();
                                // Returns debugTriggerWatcherNearHome's int unchanged.
                                return mod.debugTriggerWatcherNearHome(player);
                            }))
                    .then(class_2170.method_9247("unstable_watcher")
                            .executes(context -> {
                                // Same player lookup for unstable_watcher.
                                class_3222 player = context.getSource().method_9207();
                                // Result passed through unchanged.
                                return mod.debugTriggerUnstableWatcher(player);
                            }))
                    .then(class_2170.method_9247("fake_hunter")
                            .executes(context -> {
                                // Same player lookup for fake_hunter.
                                class_3222 player = context.getSource().method_9207();
                                // Same handler as peltnikmultiplayer fake_hunter.
                                return mod.debugTriggerFakeHunter(player);
                            }))
                    .then(class_2170.method_9247("clone")
                            .executes(context -> {
                                // Same player lookup for clone.
                                class_3222 player = context.getSource().method_9207();
                                // Bare-clone pairing: true with no mode.
                                mod.spawnCloneForPlayer(player, true, null);
                                // Sent without checking whether a clone was spawned.
                                player.method_43496(class_2561.method_43470("[Debug] clone triggered"));
                                // Always 1 for this route.
                                return 1;
                            }))
                    .then(class_2170.method_9247("clone_echo")
                            .executes(context -> {
                                // Same player lookup for clone_echo.
                                class_3222 player = context.getSource().method_9207();
                                // ECHO_DELAY with the flag false.
                                mod.spawnCloneForPlayer(player, false, BeldavelPlayerClone.CloneMode.ECHO_DELAY);
                                // Confirmation only; it does not reflect whether the spawn worked.
                                player.method_43496(class_2561.method_43470("[Debug] clone echo triggered"));
                                // Always 1 for this route.
                                return 1;
                            }))
                    .then(class_2170.method_9247("clone_blink")
                            .executes(context -> {
                                // Same player lookup for clone_blink.
                                class_3222 player = context.getSource().method_9207();
                                // BLINK_STAND with the flag false.
                                mod.spawnCloneForPlayer(player, false, BeldavelPlayerClone.CloneMode.BLINK_STAND);
                                // Confirmation only; it does not reflect whether the spawn worked.
                                player.method_43496(class_2561.method_43470("[Debug] clone blink triggered"));
                                // Always 1 for this route.
                                return 1;
                            }))
                    .then(class_2170.method_9247("clone_impostor")
                            .executes(context -> {
                                // Same player lookup for clone_impostor.
                                class_3222 player = context.getSource().method_9207();
                                // IMPOSTOR_CHAT, also reachable as /clone impostor.
                                mod.spawnCloneForPlayer(player, false, BeldavelPlayerClone.CloneMode.IMPOSTOR_CHAT);
                                // Confirmation only; it does not reflect whether the spawn worked.
                                player.method_43496(class_2561.method_43470("[Debug] clone impostor triggered"));
                                // Always 1 for this route.
                                return 1;
                            }))
                    .then(class_2170.method_9247("boss")
                            .executes(context -> {
                                // Same player lookup for boss.
                                class_3222 player = context.getSource().method_9207();
                                // Same call as the peltnikboss root.
                                mod.startBossFight(player);
                                // The confirmation is sent after startBossFight returns, whatever
                                // it did.
                                player.method_43496(class_2561.method_43470("[Debug] boss fight triggered"));
                                // Always 1 for this route.
                                return 1;
                            }))
                    .then(class_2170.method_9247("home")
                            .executes(context -> {
                                // Same player lookup for home.
                                class_3222 player = context.getSource().method_9207();
                                // Same call and flag as spawnpeltnikhome.
                                return mod.runHomeSpawnPipeline(player, true) ? 1 : 0;
                            }))
                    .then(class_2170.method_9247("watchtower")
                            .executes(context -> {
                                // Same player lookup for watchtower.
                                class_3222 player = context.getSource().method_9207();
                                // Same call and flag as spawnwatchpeltnik.
                                return mod.runWatchSpawnPipeline(player, true) ? 1 : 0;
                            }))
                    .then(class_2170.method_9247("memory1")
                            .executes(context -> {
                                // Same player lookup for memory1.
                                class_3222 player = context.getSource().method_9207();
                                // Ids match the spawnmemory roots exactly.
                                return mod.debugSpawnMemoryStructure(player, "memory1");
                            }))
                    .then(class_2170.method_9247("memory2")
                            .executes(context -> {
                                // Same player lookup for memory2.
                                class_3222 player = context.getSource().method_9207();
                                // Id memory2, as in spawnmemory2.
                                return mod.debugSpawnMemoryStructure(player, "memory2");
                            }))
                    .then(class_2170.method_9247("memory3")
                            .executes(context -> {
                                // Same player lookup for memory3.
                                class_3222 player = context.getSource().method_9207();
                                // Id memory3, as in spawnmemory3.
                                return mod.debugSpawnMemoryStructure(player, "memory3");
                            }))
                    .then(class_2170.method_9247("memory4fake")
                            .executes(context -> {
                                // Same player lookup for memory4fake.
                                class_3222 player = context.getSource().method_9207();
                                // Id memory4fake, as in spawnmemory4fake.
                                return mod.debugSpawnMemoryStructure(player, "memory4fake");
                            }))
                    .then(class_2170.method_9247("memory4real")
                            .executes(context -> {
                                // Same player lookup for memory4real.
                                class_3222 player = context.getSource().method_9207();
                                // Id memory4real, as in spawnmemory4real.
                                return mod.debugSpawnMemoryStructure(player, "memory4real");
                            }))
                    .then(class_2170.method_9247("story_home")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "home_fragment")))
                    .then(class_2170.method_9247("story_camp")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "survival_camp")))
                    .then(class_2170.method_9247("story_distorted")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "distorted_shelter")))
                    .then(class_2170.method_9247("story_friend")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "friend_camp")))
                    .then(class_2170.method_9247("story_archive")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "archive_cell")))
                    .then(class_2170.method_9247("story_boundary")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "boundary_fault")))
                    .then(class_2170.method_9247("story_home_nikita")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "home_nikita")))
                    .then(class_2170.method_9247("story_lager")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "lager_memory")))
                    .then(class_2170.method_9247("story_statua")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "statua_memory")))
                    .then(class_2170.method_9247("story_ebadom")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "ebadom_memory")))
                    .then(class_2170.method_9247("story_ivanhome")
                            .executes(context -> mod.debugSpawnOverworldMemorySite(context.getSource().method_9207(), "ivanhome_memory")))
                    .then(class_2170.method_9247("traphouse")
                            .executes(context -> {
                                // Same player lookup for traphouse.
                                class_3222 player = context.getSource().method_9207();
                                // Static placement helper; its return value, if any, is not read
                                // here.
                                BeldavelTrapHouse.tryPlace(player, player.method_51469());
                                // Confirmation and the 1 below are sent whether or not a trap
                                // house was placed.
                                player.method_43496(class_2561.method_43470("[Debug] trap house event triggered"));
                                // Always 1 for this route.
                                return 1;
                            }))
                    .then(class_2170.method_9247("phantomchest")
                            .executes(context -> {
                                // Same player lookup for phantomchest.
                                class_3222 player = context.getSource().method_9207();
                                // Result of debugSpawnPhantomChest is passed through.
                                return mod.debugSpawnPhantomChest(player);
                            }))
                    .then(class_2170.method_9247("sign")
                            .executes(context -> {
                                // Same player lookup for sign.
                                class_3222 player = context.getSource().method_9207();
                                // Unlike traphouse, the helper's boolean is kept and drives both
                                // the message and the result.
                                boolean placed = BeldavelSignPlacer.placeDebugSign(player, player.method_51469());
                                // Picks the success or failure text from the placed flag.
                                player.method_43496(class_2561.method_43470(placed ? "[Debug] ARG sign event triggered" : "[Debug] could not place debug sign here"));
                                // 1 when a sign was placed, otherwise 0.
                                return placed ? 1 : 0;
                            }))
                    .then(class_2170.method_9247("villagetrap")
                            .executes(context -> {
                                // Same player lookup for villagetrap.
                                class_3222 player = context.getSource().method_9207();
                                // Scans around the player in the current world; its outcome is not
                                // read.
                                BeldavelVillageTrap.scanAndTrap(player, player.method_51469());
                                // Reports that a scan ran, not that a trap was set.
                                player.method_43496(class_2561.method_43470("[Debug] village trap scan triggered"));
                                // Always 1 for this route.
                                return 1;
                            }))
                    .then(class_2170.method_9247("villagethief")
                            .executes(context -> {
                                // Same player lookup for villagethief.
                                class_3222 player = context.getSource().method_9207();
                                // Result passed through unchanged.
                                return mod.debugMarkVillageThief(player);
                            }))
                    .then(class_2170.method_9247("paranoia_footstep")
                            .executes(context -> {
                                // Same player lookup for paranoia_footstep.
                                class_3222 player = context.getSource().method_9207();
                                // Plays a single footstep in the player's current world;
                                // behind_steps starts a sequence instead.
                                mod.playParanoiaFootstep(player, player.method_51469());
                                // Sent without checking any outcome of the footstep call.
                                player.method_43496(class_2561.method_43470("[Debug] paranoia footstep triggered"));
                                // Always 1 for this route.
                                return 1;
                            }))
                    .then(class_2170.method_9247("behind_steps")
                            .executes(context -> {
                                // Same player lookup for behind_steps.
                                class_3222 player = context.getSource().method_9207();
                                // The sequence is started with the player's UUID as well as the
                                // player object.
                                mod.startParanoiaFootstepSequence(player, player.method_5667());
                                // Sent right after the sequence is started.
                                player.method_43496(class_2561.method_43470("[Debug] behind footsteps sequence triggered"));
                                // Always 1 for this route.
                                return 1;
                            }))
                    .then(class_2170.method_9247("paranoia_clone")
                            .executes(context -> {
                                // Same player lookup for paranoia_clone.
                                class_3222 player = context.getSource().method_9207();
                                // The spawn can fail, so its boolean is kept to choose the message
                                // and the result.
                                boolean spawned = mod.trySpawnParanoiaClone(player, player.method_51469(), player.method_5667());
                                // On failure the message names the lack of a position outside the
                                // player's view as the cause.
                                player.method_43496(class_2561.method_43470(spawned ? "[Debug] paranoia clone triggered" : "[Debug] paranoia clone failed (no safe outside-FOV position)"));
                                // 1 when a clone was spawned, otherwise 0.
                                return spawned ? 1 : 0;
                            }))
                    .then(class_2170.method_9247("paranoia_glitch")
                            .executes(context -> {
                                // Same player lookup for paranoia_glitch.
                                class_3222 player = context.getSource().method_9207();
                                // Sends the hotbar-hiding glitch straight through
                                // BeldavelNetworking, bypassing the mod instance, with 8 as the
                                // glitch's last argument.
                                BeldavelNetworking.sendGlitch(player, BeldavelNetworking.GLITCH_HIDE_HOTBAR, 8);
                                // Confirmation only; it does not reflect what the client did with
                                // the glitch.
                                player.method_43496(class_2561.method_43470("[Debug] paranoia UI glitch triggered"));
                                // Always 1 for this route.
                                return 1;
                            }))
                    .then(class_2170.method_9247("ui_glitch_minor")
                            .executes(context -> {
                                // Same player lookup for ui_glitch_minor.
                                class_3222 player = context.getSource().method_9207();
                                // The current threat stage sets the glitch strength.
                                mod.triggerMinorUiGlitch(
                                        player,
                                        player.method_51469(),
                                        player.method_5667(),
                                        Math.max(1, mod.getThreatStage(player.method_5667()))
                                );
                                // Sent after the glitch call returns.
                                player.method_43496(class_2561.method_43470("[Debug] minor UI glitch triggered"));
                                // Always 1 for this route.
                                return 1;
                            }))
                    .then(class_2170.method_9247("home_change")
                            .executes(context -> {
                                // Same player lookup for home_change.
                                class_3222 player = context.getSource().method_9207();
                                // Result passed through unchanged.
                                return mod.debugTriggerHomeChange(player);
                            }))
                    .then(class_2170.method_9247("home_trail")
                            .executes(context -> {
                                // Same player lookup for home_trail.
                                class_3222 player = context.getSource().method_9207();
                                // Result passed through unchanged.
                                return mod.debugTriggerHomeTrail(player);
                            }))
                    .then(class_2170.method_9247("home_boss")
                            .executes(context -> {
                                // Same player lookup for home_boss.
                                class_3222 player = context.getSource().method_9207();
                                // Result passed through unchanged.
                                return mod.debugTriggerHomeBossScene(player);
                            }))
                    .then(class_2170.method_9247("mine_glimpse")
                            .executes(context -> {
                                // Same player lookup for mine_glimpse.
                                class_3222 player = context.getSource().method_9207();
                                // Result passed through unchanged.
                                return mod.debugTriggerMineGlimpse(player);
                            }))
                    .then(class_2170.method_9247("alpha_cave")
                            .executes(context -> {
                                // Same player lookup for alpha_cave.
                                class_3222 player = context.getSource().method_9207();
                                // The command name alpha_cave maps to debugTriggerLegacyCave; the
                                // names differ, so search by method when tracing.
                                return mod.debugTriggerLegacyCave(player);
                            }))
                    .then(class_2170.method_9247("alpha_voidfog")
                            .executes(context -> {
                                // Same player lookup for alpha_voidfog.
                                class_3222 player = context.getSource().method_9207();
                                // alpha_voidfog maps to debugTriggerLegacyVoidFog.
                                return mod.debugTriggerLegacyVoidFog(player);
                            }))
                    .then(class_2170.method_9247("human_msg")
                            .executes(context -> {
                                // Same player lookup for human_msg.
                                class_3222 player = context.getSource().method_9207();
                                // human_msg maps to debugTriggerHumanBreakthrough.
                                return mod.debugTriggerHumanBreakthrough(player);
                            }))
                    .then(class_2170.method_9247("pc_identity")
                            .executes(context -> {
                                // Same player lookup for pc_identity.
                                class_3222 player = context.getSource().method_9207();
                                // Same handler as peltnikpc test.
                                return mod.debugTriggerPcIdentityEvent(player);
                            }))
                    .then(class_2170.method_9247("action_chat")
                            .executes(context -> {
                                // The action_* children share debugTriggerActionEvent and differ
                                // only in the ActionTriggerType value.
                                class_3222 player = context.getSource().method_9207();
                                // CHAT variant.
                                return mod.debugTriggerActionEvent(player, ActionTriggerType.CHAT);
                            }))
                    .then(class_2170.method_9247("action_sleep")
                            .executes(context -> {
                                // Same player lookup for action_sleep.
                                class_3222 player = context.getSource().method_9207();
                                // SLEEP variant.
                                return mod.debugTriggerActionEvent(player, ActionTriggerType.SLEEP);
                            }))
                    .then(class_2170.method_9247("action_mine")
                            .executes(context -> {
                                // Same player lookup for action_mine.
                                class_3222 player = context.getSource().method_9207();
                                // MINE variant.
                                return mod.debugTriggerActionEvent(player, ActionTriggerType.MINE);
                            }))
                    .then(class_2170.method_9247("action_theft")
                            .executes(context -> {
                                // Same player lookup for action_theft.
                                class_3222 player = context.getSource().method_9207();
                                // THEFT variant.
                                return mod.debugTriggerActionEvent(player, ActionTriggerType.THEFT);
                            }))
                    .then(class_2170.method_9247("action_audio")
                            .executes(context -> {
                                // Same player lookup for action_audio.
                                class_3222 player = context.getSource().method_9207();
                                // AUDIO variant.
                                return mod.debugTriggerActionEvent(player, ActionTriggerType.AUDIO);
                            }))
                    .then(class_2170.method_9247("void_observe")
                            .executes(context -> {
                                // The void_* children, except void_finale, share debugVoidEvent
                                // and pass one VoidMindEventType each.
                                class_3222 player = context.getSource().method_9207();
                                // OBSERVE variant.
                                return mod.debugVoidEvent(player, VoidMindEventType.OBSERVE);
                            }))
                    .then(class_2170.method_9247("void_echo")
                            .executes(context -> {
                                // Same player lookup for void_echo.
                                class_3222 player = context.getSource().method_9207();
                                // void_echo maps to ECHO_CHAT, not to a constant named ECHO.
                                return mod.debugVoidEvent(player, VoidMindEventType.ECHO_CHAT);
                            }))
                    .then(class_2170.method_9247("void_rupture")
                            .executes(context -> {
                                // Same player lookup for void_rupture.
                                class_3222 player = context.getSource().method_9207();
                                // RUPTURE variant.
                                return mod.debugVoidEvent(player, VoidMindEventType.RUPTURE);
                            }))
                    .then(class_2170.method_9247("void_fragment")
                            .executes(context -> {
                                // Same player lookup for void_fragment.
                                class_3222 player = context.getSource().method_9207();
                                // FRAGMENT variant.
                                return mod.debugVoidEvent(player, VoidMindEventType.FRAGMENT);
                            }))
                    .then(class_2170.method_9247("void_room")
                            .executes(context -> {
                                // Same player lookup for void_room.
                                class_3222 player = context.getSource().method_9207();
                                // ROOM variant.
                                return mod.debugVoidEvent(player, VoidMindEventType.ROOM);
                            }))
                    .then(class_2170.method_9247("void_protect")
                            .executes(context -> {
                                // Same player lookup for void_protect.
                                class_3222 player = context.getSource().method_9207();
                                // PROTECT variant.
                                return mod.debugVoidEvent(player, VoidMindEventType.PROTECT);
                            }))
                    .then(class_2170.method_9247("void_finale")
                            .executes(context -> {
                                // Same player lookup for void_finale.
                                class_3222 player = context.getSource().method_9207();
                                // The finale has its own entry point, debugStartVoidFinale, rather
                                // than an event type on debugVoidEvent.
                                return mod.debugStartVoidFinale(player);
                            }))
                    .then(class_2170.method_9247("haunt_whisper")
                            .executes(context -> {
                                // The haunt_* children share debugTriggerHaunt and differ only in
                                // the DebugHauntType value.
                                class_3222 player = context.getSource().method_9207();
                                // WHISPER variant.
                                return mod.debugTriggerHaunt(player, DebugHauntType.WHISPER);
                            }))
                    .then(class_2170.method_9247("haunt_darkness")
                            .executes(context -> {
                                // Same player lookup for haunt_darkness.
                                class_3222 player = context.getSource().method_9207();
                                // DARKNESS variant.
                                return mod.debugTriggerHaunt(player, DebugHauntType.DARKNESS);
                            }))
                    .then(class_2170.method_9247("haunt_screamer")
                            .executes(context -> {
                                // Same player lookup for haunt_screamer.
                                class_3222 player = context.getSource().method_9207();
                                // SCREAMER variant.
                                return mod.debugTriggerHaunt(player, DebugHauntType.SCREAMER);
                            }))
                    .then(class_2170.method_9247("haunt_hunter")
                            .executes(context -> {
                                // Same player lookup for haunt_hunter.
                                class_3222 player = context.getSource().method_9207();
                                // HUNTER variant of the haunt, a different path from the hunter
                                // child that calls debugSpawnStalker.
                                return mod.debugTriggerHaunt(player, DebugHauntType.HUNTER);
                            }))
                    .then(class_2170.method_9247("haunt_debuff")
                            .executes(context -> {
                                // Same player lookup for haunt_debuff.
                                class_3222 player = context.getSource().method_9207();
                                // DEBUFF variant.
                                return mod.debugTriggerHaunt(player, DebugHauntType.DEBUFF);
                            }))
                    .then(class_2170.method_9247("haunt_howl")
                            .executes(context -> {
                                // Same player lookup for haunt_howl.
                                class_3222 player = context.getSource().method_9207();
                                // HOWL variant.
                                return mod.debugTriggerHaunt(player, DebugHauntType.HOWL);
                            }))
                    .then(class_2170.method_9247("worldbreak")
                            .executes(context -> {
                                // Same player lookup for worldbreak.
                                class_3222 player = context.getSource().method_9207();
                                // Result passed through unchanged.
                                return mod.debugTriggerWorldBreak(player);
                            }))
                    .then(class_2170.method_9247("ghostminer")
                            .executes(context -> {
                                // Same player lookup for ghostminer.
                                class_3222 player = context.getSource().method_9207();
                                // Result passed through unchanged.
                                return mod.debugTriggerGhostMiner(player);
                            }))
                    .then(class_2170.method_9247("zombie_mirage")
                            .executes(context -> {
                                // From here to nick_trigger the children mirror peltnikevent and
                                // call the same mod methods.
                                class_3222 player = context.getSource().method_9207();
                                // Same handler as peltnikevent zombie_mirage.
                                return mod.debugTriggerZombieMirage(player);
                            }))
                    .then(class_2170.method_9247("nether_watcher")
                            .executes(context -> {
                                // Same player lookup for nether_watcher.
                                class_3222 player = context.getSource().method_9207();
                                // Same handler as peltnikevent nether_watcher.
                                return mod.debugTriggerNetherWatcher(player);
                            }))
                    .then(class_2170.method_9247("nether_false_chase")
                            .executes(context -> {
                                // Same player lookup for nether_false_chase.
                                class_3222 player = context.getSource().method_9207();
                                // Same handler as peltnikevent nether_false_chase.
                                return mod.debugTriggerNetherFalseChase(player);
                            }))
                    .then(class_2170.method_9247("nether_tunnel_echo")
                            .executes(context -> {
                                // Same player lookup for nether_tunnel_echo.
                                class_3222 player = context.getSource().method_9207();
                                // Same handler as peltnikevent nether_tunnel_echo.
                                return mod.debugTriggerNetherTunnelEcho(player);
                            }))
                    .then(class_2170.method_9247("mob_vanish")
                            .executes(context -> {
                                // Same player lookup for mob_vanish.
                                class_3222 player = context.getSource().method_9207();
                                // mob_vanish maps to debugTriggerHostileVanish.
                                return mod.debugTriggerHostileVanish(player);
                            }))
                    .then(class_2170.method_9247("swap_scene")
                            .executes(context -> {
                                // Same player lookup for swap_scene.
                                class_3222 player = context.getSource().method_9207();
                                // Same handler as the swap_scene children of peltnikevent and
                                // peltnikmultiplayer.
                                return mod.debugTriggerSwapScene(player);
                            }))
                    .then(class_2170.method_9247("drop_hand")
                            .executes(context -> {
                                // Same player lookup for drop_hand.
                                class_3222 player = context.getSource().method_9207();
                                // drop_hand maps to debugTriggerForcedDrop.
                                return mod.debugTriggerForcedDrop(player);
                            }))
                    .then(class_2170.method_9247("trap100")
                            .executes(context -> {
                                // Same player lookup for trap100.
                                class_3222 player = context.getSource().method_9207();
                                // trap100 starts the trap through debugTriggerNoHomeTrap;
                                // trap_release below ends it through a separate method.
                                return mod.debugTriggerNoHomeTrap(player);
                            }))
                    .then(class_2170.method_9247("trap_release")
                            .executes(context -> {
                                // Same player lookup for trap_release.
                                class_3222 player = context.getSource().method_9207();
                                // Result passed through unchanged.
                                return mod.debugReleaseNoHomeTrap(player);
                            }))
                    .then(class_2170.method_9247("nick_trigger")
                            .executes(context -> {
                                // Same player lookup for nick_trigger.
                                class_3222 player = context.getSource().method_9207();
                                // Result passed through unchanged.
                                return mod.debugArmBeldavelNameTrigger(player);
                            }))
                    .then(class_2170.method_9247("rep_show")
                            .executes(context -> {
                                // Same player lookup for rep_show.
                                class_3222 player = context.getSource().method_9207();
                                // Same call as peltnikrep show.
                                return mod.debugShowReputation(player);
                            }))
                    .then(class_2170.method_9247("rep_set")
                            .then(class_2170.method_9244("value", IntegerArgumentType.integer(0, 100))
                                    .executes(context -> {
                                        // Same player lookup for rep_set.
                                        class_3222 player = context.getSource().method_9207();
                                        // The 0..100 bound is enforced by the argument parser, the
                                        // same bound as peltnikrep set.
                                        return mod.debugSetReputation(player, IntegerArgumentType.getInteger(context, "value"));
                                    })))
                    .then(class_2170.method_9247("rep_add")
                            .then(class_2170.method_9244("delta", IntegerArgumentType.integer(-100, 100))
                                    .executes(context -> {
                                        // Same player lookup for rep_add.
                                        class_3222 player = context.getSource().method_9207();
                                        // The delta is parsed within -100..100 before this runs;
                                        // the stored total is left to debugAddReputation.
                                        return mod.debugAddReputation(player, IntegerArgumentType.getInteger(context, "delta"));
                                    })))
                    .then(class_2170.method_9247("rep_reset")
                            .executes(context -> {
                                // Same player lookup for rep_reset.
                                class_3222 player = context.getSource().method_9207();
                                // Reset is a set with the fixed value 0, the same as peltnikrep
                                // reset.
                                return mod.debugSetReputation(player, 0);
                            })));
        });
    }
}
