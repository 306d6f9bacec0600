/*
 * Stores one mob's UUID, position and two recorded flags.
 */
package beldavel;

import java.util.UUID;

import net.minecraft.class_243;

public record MobVanishSnapshot(UUID mobId, class_243 position, boolean hadNoAi, boolean wasSilent) {}
