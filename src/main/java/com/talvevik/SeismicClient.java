/*
 * Client-side tracking and display of seismic casts: a synced start tick per entity id drives the
 * visual bursts, impact sounds, camera shake and input lockout. The static block wires
 * SeismicSlam's client hooks to these maps, so sync messages land in CASTS and SOUNDS. Readers
 * call reset first, which empties both maps when the client world changes, so ids from an old
 * world are not matched. A cast stops counting 112 ticks after its start, both in age and in the
 * end-of-tick pruning.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_638;
import net.minecraft.class_744;
import net.minecraft.class_746;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class SeismicClient {
    /**
     * Entity id to the game tick its cast started; SOUNDS keeps the last pulse already played for
     * that id.
     */
    private static final Map<Integer, Long> CASTS = new HashMap<>();
    private static final Map<Integer, Integer> SOUNDS = new HashMap<>();
    private static class_638 level;

    static {
        SeismicSlam.clientCasting = entity -> age(entity, 0) >= 0;
        SeismicSlam.receive = sync -> {
            reset();
            // A negative start ends the cast; otherwise a changed start tick drops the played
            // pulse so a restarted cast sounds again, while a repeated sync with the same tick
            // keeps it.
            if (sync.started() < 0) {
                CASTS.remove(sync.entity());
                SOUNDS.remove(sync.entity());
            } else if (!Objects.equals(CASTS.put(sync.entity(), sync.started()), sync.started())) {
                SOUNDS.remove(sync.entity());
            }
        };
    }

    /**
     * Compares by reference with the current world; a new or null world empties both maps before
     * the cached level is replaced.
     */
    static void reset() {
        class_638 world = ClientWorld.get();
        if (level != world) {
            CASTS.clear();
            SOUNDS.clear();
            level = world;
        }
    }

    /**
     * Ticks since the start plus the partial tick, or -1 when nothing is stored or the age is
     * outside [0, 112); start 100, clock 150 and partial 0.5 give 50.5.
     */
    static float age(class_1657 player, float partial) {
        reset();
        Long start = CASTS.get(player.method_5628());
        if (start == null) {
            return -1F;
        }
        float age = ClientMoveClock.game() - start + partial;
        return age >= 0F && age < 112F ? age : -1F;
    }

    static boolean locked(class_1657 player) {
        return SeismicSlam.stunned(player) || age(player, 0F) >= 0F;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        reset();
        if (level != null) {
            // SOUNDS entries for pruned casts are dropped later by retainAll in audio.
            CASTS.values().removeIf(start -> ClientMoveClock.game() - start >= 112L);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void input(MovementInputUpdateEvent event) {
        if (!locked(event.getEntity())) {
            return;
        }
        class_744 input = event.getInput();
        input.field_3907 = 0F;
        input.field_3905 = 0F;
        input.field_3903 = false;
        input.field_3904 = false;
        input.field_3906 = false;
        input.field_3908 = false;
        input.field_3909 = false;
        input.field_3910 = false;
        event.getEntity().method_5728(false);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interaction(InputEvent.InteractionKeyMappingTriggered triggered) {
        class_746 player = class_310.method_1551().field_1724;
        if (player != null && locked(player)) {
            triggered.setCanceled(true);
            triggered.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // When LateFx.defer returns true it takes the event, with this method as the callback, so
        // the body is skipped for now.
        if (LateFx.defer(event, SeismicClient::render)) {
            return;
        }
        reset();
        SeismicVfx.render(event, CASTS);
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            audio(event.getPartialTick());
        }
    }

    /**
     * Bursts come from both sides when SeismicSlam.both is true, else from the side given by
     * SeismicSlam.hand; the point is raised 0.6 blocks before the floor lookup, and no burst is
     * made where no floor is found.
     */
    static void fist(class_1297 entity, int pulse) {
        boolean green = entity instanceof class_1657 player && HulkLife.greenMoveEffects(player);
        int[] sides = SeismicSlam.both(pulse) ? new int[]{-1, 1} : new int[]{SeismicSlam.hand(pulse)};
        for (int side : sides) {
            class_243 desired = SeismicSlam.fist(entity.method_19538(), Thunderclap.forward(entity.method_36454()),
                    pulse, side).method_1031(0D, 0.6D, 0D);
            class_243 floor = GroundBurstVfx.floor(desired);
            // Entity id 10, pulse 3, right side gives 320 + 4 + 6 + 1 = 331.
            if (floor != null) {
                // Burst id is unique per entity, pulse and fist side
                GroundBurstVfx.burst(entity.method_5628() * 32 + 4 + pulse * 2 + (side > 0 ? 1 : 0), floor,
                        GroundBurstVfx.heading(entity.method_36454()), GroundBurstVfx.ground(floor),
                        GroundBurstVfx.fist(green), 0);
            }
        }
    }

    static void audio(float partial) {
        class_310 minecraft = class_310.method_1551();
        if (level == null || minecraft.field_1724 == null || minecraft.method_1493()) {
            return;
        }
        SOUNDS.keySet().retainAll(CASTS.keySet());
        for (Map.Entry<Integer, Long> cast : CASTS.entrySet()) {
            // Gets the age and the last played pulse (-1 if none); a negative result means nothing
            // new is due.
            int pulse = SeismicSlam.audiblePulse(ClientMoveClock.game() - cast.getValue() + partial,
                    SOUNDS.getOrDefault(cast.getKey(), -1));
            if (pulse < 0) {
                continue;
            }
            // Stored before the distance check, so a pulse missed while out of range is not played
            // later.
            SOUNDS.put(cast.getKey(), pulse);
            class_1297 caster = level.method_8469(cast.getKey());
            // Squared distance skips a square root; casters beyond 64 blocks get neither burst nor
            // sound.
            if (caster != null && !(caster.method_5858(minecraft.field_1724) > 64D * 64D)) {
                fist(caster, pulse);
                level.method_8486(caster.method_23317(), caster.method_23318(), caster.method_23321(),
                        TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248, 4F, 1F, false);
                // Rumble adds on every fourth pulse and on each two-fisted pulse.
                if (pulse % 4 == 0 || SeismicSlam.both(pulse)) {
                    level.method_8486(caster.method_23317(), caster.method_23318(), caster.method_23321(),
                            TalveVik.SEISMIC_RUMBLE.get(), class_3419.field_15248, 3F, 1F, false);
                }
            }
        }
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null) {
            return;
        }
        reset();
        float shake = 0F;
        for (Map.Entry<Integer, Long> cast : CASTS.entrySet()) {
            class_1297 caster = level.method_8469(cast.getKey());
            if (caster == null) {
                continue;
            }
            float age = (float) (ClientMoveClock.game() - cast.getValue()) + (float) event.getPartialTick();
            if (age < 13F || age > 112F) {
                continue;
            }
            // Linear falloff, 1 at the caster and 0 from 30 blocks on.
            float dist = Math.max(0F, 1F - caster.method_5739(minecraft.field_1724) / 30F);
            float since = SeismicSlam.sinceImpact(age);
            // Decays with a 2.2 tick constant after each impact, 1.5 times stronger on two-fisted
            // pulses; a caster 15 blocks away right after a single-fist impact adds 0.5 * (0.35 +
            // 0.65) = 0.5.
            float envelope = since < 0F ? 0F : (float) Math.exp(-since / 2.2) * (SeismicSlam.both(SeismicSlam.lastPulse(age)) ? 1.5F : 1F);
            // Shake from several casters adds up, capped at 1.5.
            shake = Math.min(1.5F, shake + dist * (0.35F + 0.65F * envelope));
        }
        float time = (float) minecraft.field_1724.field_6012 + (float) event.getPartialTick();
        // Different rates per axis keep pitch, yaw and roll out of step; amplitudes scale with
        // shake.
        event.setPitch(event.getPitch() + (float) Math.sin(time * 2.8) * shake * 1.2F);
        event.setYaw(event.getYaw() + (float) Math.cos(time * 3.7) * shake * 0.6F);
        event.setRoll(event.getRoll() + (float) Math.sin(time * 2.1) * shake * 0.9F);
    }
}
