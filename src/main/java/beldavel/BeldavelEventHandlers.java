/*
 * Connects Fabric server events to the Beldavel instance passed to register, so each event becomes
 * a call on that mod object. Tick, respawn, join and disconnect drive per-player lifecycle; block
 * use, block breaking, attacks and kills feed encounter logic; chat can trigger actions and a
 * random reply. Most handlers ignore non-server worlds or players, and some work is queued onto
 * the server thread with execute.
 */
package beldavel;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1548;
import net.minecraft.class_1642;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class BeldavelEventHandlers {

	private BeldavelEventHandlers() {
	}

	public static void register(Beldavel mod) {
		ServerTickEvents.END_SERVER_TICK.register(mod::onTick);

		ServerPlayerEvents.AFTER_RESPAWN.register(mod::onPlayerRespawn);

		// Join work is queued with server.execute, so onPlayerJoin runs as a server task rather
		// than inside the connection callback.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> mod.onPlayerJoin(handler.field_14140)));

		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			UUID playerId = handler.field_14140.method_5667();
			// The order is: restore the swapped inventory, clean this player's encounters in the
			// level from server.method_30002(), then reset per-player transient state.
			mod.forceRestoreSwapInventory(handler.field_14140);
			mod.cleanupTransientEncounters(playerId, server.method_30002());
			mod.resetTransientState(playerId);
		});

		UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
			// Only main-hand use by a server player in a non-client world reaches the mod;
			// everything else returns the neutral result.
			if (world.method_8608() || hand != class_1268.field_5808 || !(player instanceof class_3222 serverPlayer)) {
				return class_1269.field_5811;
			}
			if (!(world instanceof class_3218 serverLevel)) {
				return class_1269.field_5811;
			}
			class_1269 buildLagResult = mod.handleHunterBuildLag(serverPlayer, serverLevel, hand, hitResult);
			// Any other result from the build-lag hook is returned at once and takes precedence
			// over the container hooks.
			if (buildLagResult != class_1269.field_5811) {
				return buildLagResult;
			}
			class_2586 blockEntity = world.method_8321(hitResult.method_17777());
			// Only class_1263 block entities reach the phantom chest, memory structure and village
			// hooks; village registration also needs isVillageArea.
			if (!(blockEntity instanceof class_1263 container)) {
				return class_1269.field_5811;
			}

			mod.handlePhantomChestOpen(serverPlayer, serverLevel, hitResult.method_17777());
			mod.handleMemoryStructureOpen(serverPlayer, serverLevel, hitResult.method_17777(), container);
			if (mod.isVillageArea(serverLevel, hitResult.method_17777())) {
				mod.registerVillageContainerInteraction(serverPlayer, hitResult.method_17777());
			}
			return class_1269.field_5811;
		});

		PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
			if (!(world instanceof class_3218 serverLevel) || !(player instanceof class_3222 serverPlayer)) {
				return;
			}
			mod.onPlayerMinedBlock(serverPlayer, serverLevel, state);
		});

		// Announces creeper kills by one particular player to everyone online.
		ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register((world, entity, killedEntity) -> {
			if (!(entity instanceof class_3222 killer) || !(killedEntity instanceof class_1548)) {
				return;
			}
			// The profile name is compared case-insensitively, so any capitalisation of
			// SPECIAL_PLAYER_NAME matches.
			if (!SPECIAL_PLAYER_NAME.equalsIgnoreCase(killer.method_7334().getName())) {
				return;
			}

			class_2561 line = class_2561.method_43469("beldavel.special.samplecrafter.creeperkill", killer.method_7334().getName())
					.method_27692(class_124.field_1080);
			for (class_3222 online : world.method_8503().method_3760().method_14571()) {
				online.method_43496(line);
			}
		});

		AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
			if (!(player instanceof class_3222 serverPlayer) || !(world instanceof class_3218 serverLevel)) {
				return class_1269.field_5811;
			}
			// BeldavelFriendEntity extends class_1642, so friend entities also reach
			// handleZombieMirageHit; the attack always proceeds.
			if (hand != class_1268.field_5808 || !(entity instanceof class_1642 zombie)) {
				return class_1269.field_5811;
			}
			mod.handleZombieMirageHit(serverPlayer, serverLevel, zombie, false);
			return class_1269.field_5811;
		});

		ServerMessageEvents.CHAT_MESSAGE.register((message, sender, params) -> {
			// Both the trigger and keyword matching see lowercased text, so keywords with
			// uppercase letters never match.
			String text = message.method_44862().toLowerCase();
			mod.handleChatActionTrigger(sender, text);

			String responseKey = null;
			// The first contained keyword in map iteration order picks a random response and ends
			// the search.
			for (Map.Entry<String, String[]> entry : BeldavelChatResponses.KEYWORD_RESPONSES.entrySet()) {
				if (text.contains(entry.getKey())) {
					String[] responses = entry.getValue();
					responseKey = responses[Beldavel.RANDOM.nextInt(responses.length)];
					break;
				}
			}

			// With more than one player online, a 20% multiplayer roll is tried, then an
			// independent 25% general roll: 0.20 + 0.80 × 0.25 = 40% overall; alone, 25%.
			if (responseKey == null) {
				boolean multiplayer = sender.field_13995.method_3760().method_14574() > 1;
				if (multiplayer && Beldavel.RANDOM.nextFloat() < 0.20F) {
					responseKey = BeldavelChatResponses.MULTIPLAYER_RESPONSES[Beldavel.RANDOM.nextInt(BeldavelChatResponses.MULTIPLAYER_RESPONSES.length)];
				} else if (Beldavel.RANDOM.nextFloat() < 0.25F) {
					responseKey = BeldavelChatResponses.RESPONSES[Beldavel.RANDOM.nextInt(BeldavelChatResponses.RESPONSES.length)];
				}
			}

			if (responseKey != null) {
				String finalResponseKey = responseKey;
				// The key is copied to a final local for the lambda, and the reply is queued on
				// the server thread.
				sender.field_13995.execute(() -> mod.sendBeldavelChat(sender, class_2561.method_43471(finalResponseKey)));
			}
		});
	}

	private static final String SPECIAL_PLAYER_NAME = "samplecrafter";
}
