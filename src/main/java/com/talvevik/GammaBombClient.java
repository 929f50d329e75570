/*
 * Mirrors cast state on the client. The static block installs the GammaBomb hooks: incoming Sync
 * messages are rebased onto ClientMoveClock by subtracting their age, or removed when the start is
 * negative. While a cast is known for the local player, movement input and interaction keys are
 * suppressed. Each client tick starts and stops charge sounds, drops casts 20 ticks past DURATION
 * and loops the radiation sound. Rendering captures the view matrix at AFTER_PARTICLES and draws
 * charge and field visuals at AFTER_LEVEL, and reset discards everything when ClientWorld.get()
 * changes.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_5819;
import net.minecraft.class_744;
import net.minecraft.class_746;
import net.minecraft.class_897;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class GammaBombClient {
    /**
     * Set at AFTER_PARTICLES and read at AFTER_LEVEL, so the drawing relies on that stage having
     * run earlier in the frame.
     */
    static final Matrix4f VIEW = new Matrix4f();
    /**
     * Keyed by entity id; started holds a ClientMoveClock value, not the server's clock.
     */
    static final Map<Integer, GammaBomb.Sync> CASTS = new HashMap<>();
    static final Map<Integer, class_1113> SOUNDS = new HashMap<>();
    /**
     * Last ClientWorld.get() result, compared by identity in reset.
     */
    static Object level;
    static class_1113 radiation;

    static {
        // reset runs first, so a message from a new world never mixes with state from the old one.
        // With age 10 and now 500, started becomes 490.
        GammaBomb.receive = message -> {
            reset();
            if (message.started() < 0) {
                CASTS.remove(message.entity());
                stopSound(message.entity());
            } else {
                CASTS.put(message.entity(), new GammaBomb.Sync(message.entity(),
                        ClientMoveClock.now() - message.age(), message.feet(), message.age()));
            }
        };
        // age returns -1 only when no cast is stored, so this means a cast is known for the
        // player.
        GammaBomb.clientCasting = player -> age(player, 0) >= 0f;
    }

    static void stopSound(int entity) {
        class_1113 sound = SOUNDS.remove(entity);
        if (sound != null) class_310.method_1551().method_1483().method_4870(sound);
    }

    /**
     * Does nothing while the world is unchanged; the key set is copied because stopSound removes
     * entries while looping.
     */
    static void reset() {
        class_310 client = class_310.method_1551();
        if (level == ClientWorld.get()) return;
        for (int entity : new ArrayList<>(SOUNDS.keySet())) stopSound(entity);
        CASTS.clear();
        if (radiation != null) client.method_1483().method_4870(radiation);
        radiation = null;
        level = ClientWorld.get();
    }

    /**
     * The upper clamp depends on the last received age: below CHARGE it holds at 59.99, so the
     * animation waits just short of the burst until the server's post-detonation message raises
     * the limit to 81.99.
     */
    static float age(class_1657 player, float partial) {
        GammaBomb.Sync cast = CASTS.get(player.method_5628());
        if (cast == null) return -1f;
        float age = ClientMoveClock.now() - cast.started() + partial;
        return Math.max(0, Math.min(cast.age() < GammaBomb.CHARGE ? GammaBomb.CHARGE - .01f
                : GammaBomb.DURATION - .01f, age));
    }

    /**
     * Same clamp as age, taken straight from a Sync, for casts with no player object at hand.
     */
    static float ageValue(GammaBomb.Sync cast, float partial) {
        return Math.max(0, Math.min(cast.age() < GammaBomb.CHARGE ? GammaBomb.CHARGE - .01f
                : GammaBomb.DURATION - .01f,
                ClientMoveClock.now() - cast.started() + partial));
    }

    /**
     * Product of Transformation.smooth over ticks 0 to 8 and one minus Transformation.smooth over
     * ticks 70 to 82; gives 0 when no cast is stored.
     */
    static float weight(class_1657 player, float partial) {
        float age = age(player, partial);
        return age < 0 ? 0 : Transformation.smooth(age, 0, 8)
                * (1 - Transformation.smooth(age, GammaBomb.DURATION - 12, GammaBomb.DURATION));
    }

    static float charge(class_1657 player, float partial) {
        return Transformation.smooth(age(player, partial), 0, GammaBomb.CHARGE);
    }

    /**
     * Window from 59 to 63 ticks; the 59.99 clamp keeps it from completing before detonation is
     * confirmed.
     */
    static float burst(class_1657 player, float partial) {
        return Transformation.smooth(age(player, partial), GammaBomb.CHARGE - 1, GammaBomb.CHARGE + 3);
    }

    /**
     * Clears movement axes and flags for the local caster, matching the server's pinning.
     */
    @SubscribeEvent public static void input(MovementInputUpdateEvent event) {
        if (age(event.getEntity(), 0) >= 0f) {
            class_744 movement = event.getInput();
            movement.field_3905 = 0;
            movement.field_3907 = 0;
            movement.field_3904 = false;
            movement.field_3910 = false;
            movement.field_3909 = false;
            movement.field_3908 = false;
            movement.field_3906 = false;
        }
    }

    @SubscribeEvent public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        class_746 player = class_310.method_1551().field_1724;
        if (player != null && age(player, 0) >= 0f) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /**
     * reset runs before the loop, so casts from a previous world are never ticked.
     */
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        reset();
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        for (GammaBomb.Sync cast : new ArrayList<>(CASTS.values())) {
            float age = ageValue(cast, 0);
            // Expiry uses unclamped elapsed time, so a cast whose end message never arrives is
            // dropped after 102 ticks.
            if (ClientMoveClock.now() - cast.started() >= GammaBomb.DURATION + 20) {
                CASTS.remove(cast.entity());
                stopSound(cast.entity());
            } else if (age >= GammaBomb.CHARGE) {
                stopSound(cast.entity());
            } else if (!SOUNDS.containsKey(cast.entity())) {
                class_1109 sound = new class_1109(TalveVik.GAMMA_CHARGE.get(),
                        class_3419.field_15248, 1.5f, 1f, class_5819.method_43047(),
                        class_2338.method_49638(cast.feet()));
                SOUNDS.put(cast.entity(), sound);
                client.method_1483().method_4873(sound);
            }
        }
        // The radiation sound plays only while the effect is present and TalveVik is not active.
        boolean poisoned = client.field_1724.method_6059(TalveVik.RADIATION.get())
                && !TalveVik.active(client.field_1724);
        if (poisoned) {
            // Restart the radiation sound once it has finished playing.
            if (radiation == null || !client.method_1483().method_4877(radiation)) {
                radiation = class_1109.method_4757(TalveVik.RADIATION_TICK.get(), 1f, .55f);
                client.method_1483().method_4873(radiation);
            }
        } else if (radiation != null) {
            client.method_1483().method_4870(radiation);
            radiation = null;
        }
    }

    /**
     * Takes the strongest shake from GammaField entities younger than 25 ticks, scaled down by age
     * and by distance up to 40 blocks; age 5 at 10 blocks gives 0.8 × 0.75 × 1.6 = 0.96.
     */
    @SubscribeEvent public static void camera(ViewportEvent.ComputeCameraAngles event) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        float shake = 0;
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity instanceof GammaField field && field.age(0) < 25)
                shake = Math.max(shake, (1 - field.age(0) / 25f)
                        * Math.max(0, 1 - field.method_5739(client.field_1724) / 40f) * 1.6f);
        }
        event.setPitch(event.getPitch()
                + (float) Math.sin((client.field_1724.field_6012 + event.getPartialTick()) * 2.7) * shake);
        event.setRoll(event.getRoll()
                + (float) Math.cos(client.field_1724.field_6012 * 2.1) * shake * .5f);
    }

    /**
     * LateFx.defer may take over the call, in which case nothing more runs here.
     */
    @SubscribeEvent public static void render(RenderLevelStageEvent event) {
        if (LateFx.defer(event, GammaBombClient::render)) return;
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            VIEW.set(event.getPoseStack().method_23760().method_23761());
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;
        // Starts from the captured VIEW and then shifts by the negative camera position, so the
        // effects can be given world coordinates.
        class_4587 stack = new class_4587();
        stack.method_34425(VIEW);
        stack.method_22903();
        class_243 camera = event.getCamera().method_19326();
        stack.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        class_4597.class_4598 buffer = client.method_22940().method_23000();
        class_4588 surface = buffer.getBuffer(GammaBombVfx.Surface.TYPE);
        for (GammaBomb.Sync cast : CASTS.values()) {
            float age = ageValue(cast, event.getPartialTick());
            // 16384 is 128 squared, culling effects farther than 128 blocks from the camera.
            if (age >= 0 && age < GammaBomb.CHARGE
                    && cast.feet().method_1025(camera) < 16384)
                GammaBombVfx.charge(HulkTintClient.wrap(surface, cast.entity()),
                        stack.method_23760().method_23761(), cast.feet(), camera, age);
        }
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity instanceof GammaField field
                    && field.method_19538().method_1025(camera) < 16384)
                GammaBombVfx.field(HulkTintClient.wrap(surface, field.variant()),
                        stack.method_23760().method_23761(), field.method_19538(), camera,
                        field.age(event.getPartialTick()));
        }
        // Flushes the shared surface batch once, after both loops, before popping the pushed pose.
        buffer.method_22994(GammaBombVfx.Surface.TYPE);
        stack.method_22909();
    }

    /**
     * Supplies only a texture path for GammaField; the field's visuals are drawn by render above.
     */
    public static final class Renderer extends class_897<GammaField> {
        public Renderer(class_5617.class_5618 context) { super(context); }
        @Override public class_2960 method_3931(GammaField field) {
            return new class_2960("talvevik", "textures/effect/gamma_bomb.png");
        }
    }
}
