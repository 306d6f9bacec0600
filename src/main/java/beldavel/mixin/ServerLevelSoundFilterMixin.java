package beldavel.mixin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import beldavel.BeldavelSounds;

/**
 * Filters sounds played through this class's two sound overloads. Only field_14564 and
 * BeldavelSounds.APPEAR may come from beldavel code; field_14564 is also rate-limited per chunk
 * column. Sounds from vanilla callers always pass.
 */
@Mixin(class_1937.class)
public abstract class ServerLevelSoundFilterMixin {
    private static final int CAVE_COOLDOWN_TICKS = 80;
    private static final int CAVE_COOLDOWN_CLEANUP_INTERVAL = 200;
    private static final Map<String, Long> LAST_CAVE_SOUND_TICK = new HashMap<>();

    @Inject(method = "method_8396", at = @At("HEAD"), cancellable = true)
    private void beldavel$filterModSounds(class_1657 except, class_2338 pos, class_3414 sound, class_3419 source, float volume, float pitch, CallbackInfo ci) {
        // An allowed sound never falls through to the caller check. So APPEAR is never cancelled,
        // and field_14564 is cancelled only by the cooldown.
        if (isAllowed(sound)) {
            if (sound == class_3417.field_14564.comp_349() && shouldThrottleCave(pos)) {
                ci.cancel();
            }
            return;
        }

        // Any other sound is cancelled only when a beldavel frame is found on the stack. The same
        // sound from vanilla code plays normally.
        if (isBeldavelCaller()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_43128", at = @At("HEAD"), cancellable = true)
    private void beldavel$filterModSoundsCoords(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 source, float volume, float pitch, CallbackInfo ci) {
        if (isAllowed(sound)) {
            // The coordinate overload uses the same cooldown key, built from the class_2338 that
            // method_49637 returns for x, y, z.
            if (sound == class_3417.field_14564.comp_349() && shouldThrottleCave(class_2338.method_49637(x, y, z))) {
                ci.cancel();
            }
            return;
        }

        if (isBeldavelCaller()) {
            ci.cancel();
        }
    }

    private static boolean isAllowed(class_3414 sound) {
        return sound == class_3417.field_14564.comp_349() || sound == BeldavelSounds.APPEAR;
    }

    private boolean shouldThrottleCave(class_2338 pos) {
        // Only sounds from beldavel callers are throttled and recorded in the cooldown map.
        if (!isBeldavelCaller()) {
            return false;
        }

        class_1937 level = (class_1937)(Object)this;
        long now = level.method_8510();
        // One cooldown entry per dimension and chunk column
        String key = level.method_27983().method_29177() + ":" + (pos.method_10263() >> 4) + ":" + (pos.method_10260() >> 4);

        Long last = LAST_CAVE_SOUND_TICK.get(key);
        // With an entry at tick 1000, the sound is blocked through tick 1079 and allowed again at
        // 1080.
        if (last != null && now - last < CAVE_COOLDOWN_TICKS) {
            return true;
        }

        LAST_CAVE_SOUND_TICK.put(key, now);

        // Pruning runs only when a sound passes on a tick that is a multiple of 200. It then drops
        // entries older than 320 ticks: at tick 1200, anything before 880 is removed.
        if (now % CAVE_COOLDOWN_CLEANUP_INTERVAL == 0) {
            long minTick = now - CAVE_COOLDOWN_TICKS * 4L;
            Iterator<Map.Entry<String, Long>> it = LAST_CAVE_SOUND_TICK.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Long> entry = it.next();
                Long tick = entry.getValue();
                if (tick == null || tick < minTick) {
                    it.remove();
                }
            }
        }

        return false;
    }

    // Walks the stack to find whether a beldavel class, rather than vanilla code, played the sound
    private static boolean isBeldavelCaller() {
        String mixinClass = ServerLevelSoundFilterMixin.class.getName();
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Frames 0 and 1 are getStackTrace and this method, so the search starts at 2. At most 14
        // frames are checked, and the result is false if none decides.
        for (int i = 2; i < trace.length && i < 16; i++) {
            String className = trace[i].getClassName();
            if (className.equals(mixinClass)) {
                continue;
            }

            if (className.startsWith("beldavel.")) {
                return true;
            }

            // java. and sun. frames are skipped. The first net.minecraft. frame ends the search
            // with false, and frames from other packages are passed over.
            if (!className.startsWith("java.") && !className.startsWith("sun.")) {
                if (className.startsWith("net.minecraft.")) {
                    return false;
                }
            }
        }

        return false;
    }
}
