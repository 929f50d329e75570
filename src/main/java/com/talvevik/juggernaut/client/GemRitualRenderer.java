/*
 * Draws a ritual entity as a spinning gem with red glow quads, placed on a path that
 * GemRitual.point computes from the owner, the ritual's yaw and its age, and then a fading flare
 * once age reaches 70. A static hook installed in GemRitual.clientTick runs on each ritual tick
 * and spawns particle effects by age. When the owner is the local player, that hook also records
 * the ritual in the shared statics mine, linger, Camera.age and Camera.base. Camera's client tick
 * uses that state to force a perspective and to count the linger window, its angle handler blends
 * the view toward an orbit while saved is set, and logout restores everything.
 */
package com.talvevik.juggernaut.client;

import com.talvevik.abom.client.Gore;
import com.talvevik.juggernaut.GemRitual;
import com.talvevik.mixin.InnerCameraAccess;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.ClientPlayerNetworkEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4668;
import net.minecraft.class_5498;
import net.minecraft.class_5617;
import net.minecraft.class_744;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Matrix4f;

/** Renders the gem ritual: a spinning gem with a red glow that follows a path around its owner, ending in a
 *  flare. For the owning player it also takes over the camera while the ritual runs. */
public final class GemRitualRenderer extends class_897<GemRitual> {
    /**
     * Every glow quad from billboard goes into this one render type's buffer.
     */
    static final class_1921 GLOW = Types.GLOW;

    public GemRitualRenderer(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 0.0F;
    }

    @Override
    public class_2960 method_3931(GemRitual entity) {
        return GemRender.WHITE;
    }

    /**
     * Returns true whatever the frustum and position arguments, so the gem, which is drawn on a
     * path around the owner rather than at the entity's own position, is not culled along with the
     * entity.
     */
    @Override
    public boolean method_3933(GemRitual entity, class_4604 camera,
                               double x, double y, double z) {
        return true;
    }

    /** Spin angle: steady at first, then accelerating quadratically after tick 38. */
    static float spin(float age) {
        // At age 20 this gives 80 degrees; at age 48 it is 192 plus 10 squared times 0.32, that is
        // 224 degrees.
        return age * 4F + Math.max(0F, age - 38F) * Math.max(0F, age - 38F) * 0.32F;
    }

    /** Glow strength: ramps in over the first ticks, rises after tick 38 and flickers past tick 58, capped at
     *  1.3. */
    static float glow(float age) {
        float glow = 0.3F + 0.25F * GemRitual.smooth(age / 14F);
        if (age > 38F) glow += 0.35F * GemRitual.smooth((age - 38F) / 20F);
        // This term grows linearly from 0 at age 58 to 0.25 at age 66 and is scaled by a sine
        // factor between 0.6 and 1.4; the final min bounds the billboard size and alpha derived
        // from it.
        if (age > 58F) glow += 0.25F * (age - 58F) / 8F * (1F + 0.4F * class_3532.method_15374(age * 2.4F));
        return Math.min(1.3F, glow);
    }

    /**
     * Interpolates the entity's own position for the partial tick, so that points from
     * GemRitual.point become offsets from where the incoming matrices sit. Nothing is drawn
     * without an owner. Before age 70 it draws afterimages (past 66), the main glow and the
     * rotated gem through GemRender.draw; from 70 on it draws only the flare.
     */
    @Override
    public void method_3936(GemRitual ritual, float yaw, float partialTick, class_4587 matrices,
                            class_4597 buffers, int light) {
        class_1657 owner = ritual.owner();
        if (owner == null) return;
        float age = ritual.field_6012 + partialTick;
        double eyeX = class_3532.method_16436(partialTick, ritual.field_6014, ritual.method_23317());
        double eyeY = class_3532.method_16436(partialTick, ritual.field_6036, ritual.method_23318());
        double eyeZ = class_3532.method_16436(partialTick, ritual.field_5969, ritual.method_23321());
        if (age >= 70F) {
            // After tick 70 only a growing, fading flare remains at the final point.
            float fade = 1F - (age - 70F) / 6F;
            // At age 73 fade is 0.5, so the flare has size 0.9 × 1.5 = 1.35 and alpha 0.45; from
            // age 76 fade is at most 0 and the method draws nothing.
            if (fade <= 0F) return;
            // Uses the fixed age 70, the same point that tick uses for the flash, so the flare
            // stays where the gem ended.
            class_243 at = GemRitual.point(owner, ritual.yaw(), 70F, partialTick);
            matrices.method_22903();
            matrices.method_22904(at.field_1352 - eyeX, at.field_1351 - eyeY, at.field_1350 - eyeZ);
            billboard(matrices, buffers, 0.9F * (2F - fade), fade * 0.9F);
            matrices.method_22909();
            return;
        }
        class_243 orb = GemRitual.point(owner, ritual.yaw(), age, partialTick);
        if (age > 66F) {
            // Afterimages trailing behind the gem.
            for (int trail = 1; trail <= 6; trail++) {
                float past = age - trail * 0.35F;
                // Each echo sits 0.35 ticks further back and the loop stops at the first one older
                // than 66: at age 67 only two echoes are drawn (66.65 and 66.3), and all six need
                // age 68.1 or more.
                if (past < 66F) break;
                class_243 echo = GemRitual.point(owner, ritual.yaw(), past, partialTick);
                matrices.method_22903();
                matrices.method_22904(echo.field_1352 - eyeX, echo.field_1351 - eyeY, echo.field_1350 - eyeZ);
                // Size and alpha fall with distance: trail 1 gets 0.45 × 6/7 ≈ 0.386 and 0.6,
                // while trail 6 gets about 0.064 and 0.1.
                billboard(matrices, buffers, 0.45F * (1F - trail / 7F), 0.7F * (1F - trail / 7F));
                matrices.method_22909();
            }
        }
        matrices.method_22903();
        matrices.method_22904(orb.field_1352 - eyeX, orb.field_1351 - eyeY, orb.field_1350 - eyeZ);
        float glow = glow(age);
        // Drawn before the spin and tilt rotations, which would otherwise be multiplied into the
        // billboard's camera rotation. With glow capped at 1.3, the quad is at most 1.2 wide with
        // alpha 0.715.
        billboard(matrices, buffers, 0.55F + 0.5F * glow, 0.55F * glow);
        float size = class_3532.method_16439(GemRitual.smooth(age / 14F), 0.14F, 0.22F);
        // Size eases from 0.14 to 0.22 with smooth(age / 14), then from age 58 grows a further 10%
        // by 66 and about 15% just before 70.
        if (age > 58F) size *= 1F + 0.1F * (age - 58F) / 8F;
        matrices.method_22907(class_7833.field_40716.rotationDegrees(spin(age)));
        // The tilt swings between 7 and 25 degrees with a slow sine of age.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(
            16F + 9F * class_3532.method_15374(age * 0.11F)));
        GemRender.draw(matrices, buffers, age, size);
        matrices.method_22909();
    }

    /** Camera-facing red glow quad. */
    void billboard(class_4587 matrices, class_4597 buffers, float size, float alpha) {
        // Alphas up to 0.01 emit nothing, which covers faded echoes and the end of the flare.
        if (alpha <= 0.01F) return;
        matrices.method_22903();
        matrices.method_22907(this.field_4676.method_24197());
        Matrix4f pose = matrices.method_23760().method_23761();
        class_4588 vertices = buffers.getBuffer(GLOW);
        float half = size * 0.5F;
        // Strength is carried in the vertex colour while the alpha channel stays 1; at alpha 0.5
        // the colour is (0.5, 0.06, 0.05).
        float red = Math.min(1F, 1.0F * alpha), green = Math.min(1F, 0.12F * alpha),
            blue = Math.min(1F, 0.10F * alpha);
        // All four corners sample the square from u 0.5 to 0.75 and v 0.25 to 0.5 of the texture
        // that GLOW binds.
        vertices.method_22918(pose, -half, -half, 0F).method_22915(red, green, blue, 1F).method_22913(0.5F, 0.5F)
            .method_1344();
        vertices.method_22918(pose, half, -half, 0F).method_22915(red, green, blue, 1F).method_22913(0.75F, 0.5F)
            .method_1344();
        vertices.method_22918(pose, half, half, 0F).method_22915(red, green, blue, 1F).method_22913(0.75F, 0.25F).method_1344();
        vertices.method_22918(pose, -half, half, 0F).method_22915(red, green, blue, 1F).method_22913(0.5F, 0.25F).method_1344();
        matrices.method_22909();
    }

    /**
     * The local player's ritual. tick sets it; Camera clears it when the player or world is gone,
     * when the world changes or when the perspective is restored, and logout clears it too. Camera
     * reads it every client tick and frame.
     */
    static GemRitual mine;
    /** Camera perspective from before the ritual took the screen, put back once it lets go. */
    static class_5498 saved;
    /** Ticks the camera has stayed on since the ritual stopped ticking; -1 when idle. */
    static int linger = -1;

    static {
        // Runs on class initialisation, which happens at the latest when the renderer is
        // constructed.
        GemRitual.clientTick = GemRitualRenderer::tick;
    }

    /**
     * Called for each ritual tick. For the local player's ritual it refreshes mine and resets
     * linger to 0, so linger counts client ticks since the last call. Crimson motes appear on
     * ticks 15 to 57 that divide by 3, hot motes every tick from 58 to 65 with arcs on even ticks,
     * and at tick 70 a flash, arcs and a shake at the final point.
     */
    static void tick(GemRitual ritual) {
        class_310 client = class_310.method_1551();
        class_1657 owner = ritual.owner();
        if (owner == null) return;
        if (owner == client.field_1724) {
            mine = ritual;
            linger = 0;
            Camera.age = ritual.field_6012;
            Camera.base = ritual.yaw();
        }
        int tick = ritual.field_6012;
        class_243 orb = GemRitual.point(owner, ritual.yaw(), tick, 1F);
        if (tick > 14 && tick < 58 && tick % 3 == 0) JuggernautFx.motes(orb, 2, 0.3F, JuggernautFx.CRIMSON);
        if (tick >= 58 && tick < 66) {
            JuggernautFx.motes(orb, 3, 0.45F, JuggernautFx.HOT);
            if (tick % 2 == 0) JuggernautFx.arcs(orb, 0.7F, 2);
        }
        if (tick == 70) {
            class_243 seam = GemRitual.point(owner, ritual.yaw(), 70F, 1F);
            JuggernautFx.flash(seam, 2.6F, JuggernautFx.CRIMSON, 14);
            JuggernautFx.arcs(seam, 1.4F, 10);
            JuggernautFx.shake(seam, 0.9F);
        }
    }

    /** Takes over the caster's camera during the ritual: it orbits the player, clips against blocks, and the
     *  previous perspective is restored afterwards or on logout. */
    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
    public static final class Camera {
        /**
         * Client ticks the forced camera stays after the ritual stops being live, before the saved
         * perspective returns.
         */
        static final int OUT = 20;
        /**
         * Mirrors the ritual's age; tick keeps advancing it while lingering so the blend-out in
         * camera can continue.
         */
        static int age;
        static float base;

        /**
         * Runs at the end of each client tick and keeps the forced perspective while the ritual is
         * live or linger is between 0 and 19; otherwise it restores saved once and resets. Leaving
         * the world sets linger to OUT, so the same call restores at once. After 20 non-live calls
         * linger reaches OUT, and the next call restores.
         */
        @SubscribeEvent
        public static void tick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            class_310 client = class_310.method_1551();
            if (client.field_1724 == null || client.field_1687 == null) { mine = null; return; }
            var live = mine != null && !mine.method_31481() && mine.method_37908() == client.field_1687;
            if (mine != null && mine.method_37908() != client.field_1687) { mine = null; linger = OUT; }
            if (live) { age = mine.field_6012; base = mine.yaw(); }
            if (!live && (linger < 0 || linger >= OUT)) {
                if (saved != null) { client.field_1690.method_31043(saved); saved = null; linger = -1; mine = null; }
                return;
            }
            // Captured only before the first forced change, so later ticks do not overwrite the
            // player's own perspective with the forced one.
            if (saved == null) saved = client.field_1690.method_31044();
            client.field_1690.method_31043(class_5498.field_26665);
            if (!live) { linger++; age++; }
        }

        /**
         * Wraps the difference to about ±180 first, so the blend takes the short way: from 350
         * toward 10 at t 0.5 gives 350 + 20 × 0.5 = 360.
         */
        static float angle(float a, float b, float t) { return a + class_3532.method_15393(b - a) * t; }

        /**
         * Runs each frame at high priority; it does nothing until tick has stored saved, and it
         * needs mine to be in the client's world.
         */
        @SubscribeEvent(priority = EventPriority.HIGH)
        public static void camera(ViewportEvent.ComputeCameraAngles event) {
            class_310 client = class_310.method_1551();
            class_746 player = client.field_1724;
            if (player == null || saved == null || mine == null || mine.method_37908() != client.field_1687) return;
            boolean live = !mine.method_31481();
            float partial = (float) event.getPartialTick();
            float a = live ? mine.field_6012 + partial : age + partial;
            // Blend in over the first nine ticks; once the ritual is gone, blend back out over twenty.
            float weight = GemRitual.smooth(a / 9F);
            // death is the age at which the ritual stopped (age minus ticks lingered), never below
            // 76. A ritual that stopped at 80, with linger 5 and age 85, gives 80, so the
            // blend-out has run 5 plus the partial tick out of 20.
            int death = Math.max(76, age - Math.max(0, linger));
            if (!live) weight *= 1F - GemRitual.smooth((a - death) / 20F);
            // Zero weight leaves the vanilla camera untouched.
            if (weight <= 0F) return;
            // Degrees to radians; side and ahead are perpendicular horizontal unit vectors built
            // from the recorded base yaw, not from the player's current yaw.
            float yaw = base * 0.017453292F;
            class_243 side = new class_243(-class_3532.method_15374(yaw), 0, class_3532.method_15362(yaw)),
                ahead = new class_243(-class_3532.method_15362(yaw), 0, -class_3532.method_15374(yaw));
            class_243 pos = player.method_30950(partial);
            double height = player.method_17682();
            // Anchor beside the player, raised during the flash and settling back after tick 70.
            float flash = GemRitual.smooth((a - 38F) / 20F);
            float lift = GemRitual.smooth((a - 70F) / 7F);
            float sky = flash * (1F - lift);
            // With lift 0 the anchor sits at 0.72 of the player's height, plus 0.8 × sky, and 0.75
            // blocks to the side; with lift 1 it drops to 0.58 of the height, directly above the
            // position.
            double anchorHeight = height * (0.72D - 0.14D * lift) + 0.8D * sky;
            class_243 anchor = pos.method_1019(side.method_1021(0.75D * (1F - lift))).method_1031(0, anchorHeight, 0);
            // The camera direction swings from 38 to 52 degrees between side and ahead over the ritual.
            float sweep = (38F + 14F * Math.min(1F, a / 76F)) * 0.017453292F;
            // Cosine and sine of one angle make swept a unit vector, so arm below is a true
            // distance.
            class_243 swept = side.method_1021(class_3532.method_15362(sweep))
                .method_1019(ahead.method_1021(class_3532.method_15374(sweep)));
            // At lift 1 and sky 0 this is 4.1 + 1.4 = 5.5 blocks, or 7.1 for a player taller than
            // 2.2.
            double arm = 4.1D + 2.5D * sky + (height > 2.2D ? 1.6D : 0D) * lift
                + 1.4D * lift;
            class_243 camera = anchor.method_1019(swept.method_1021(arm))
                .method_1031(0, -0.1D - 0.25D * sky + 0.45D * lift, 0);
            // Casts from the anchor to the wanted position with the player excluded; on a hit the
            // camera moves to the hit point, pulled 0.25 back toward the anchor.
            class_3965 wall = client.field_1687.method_17742(new class_3959(anchor,
                camera, class_3959.class_3960.field_23142,
                class_3959.class_242.field_1348, player));
            if (wall.method_17783() != class_239.class_240.field_1333) camera = wall.method_17784().method_1019(swept.method_1021(-0.25D));
            class_243 look = anchor.method_1020(camera);
            // 57.2957763671875 converts radians to degrees; a look along +z gives atan2 90 minus
            // 90, so yaw 0. Pitch is negative when the anchor is above the camera.
            float toYaw = (float) (class_3532.method_15349(look.field_1350, look.field_1352) * 57.2957763671875) - 90F;
            float toPitch = (float) -(class_3532.method_15349(look.field_1351,
                Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350))
                * 57.2957763671875);
            // Position, yaw and pitch all move from the vanilla values toward the computed ones by
            // weight; yaw goes through angle so it crosses ±180 correctly.
            class_243 at = event.getCamera().method_19326().method_35590(camera, weight);
            ((InnerCameraAccess) event.getCamera()).hulkInnerPosition(at.field_1352, at.field_1351, at.field_1350);
            event.setYaw(angle(event.getYaw(), toYaw, weight));
            event.setPitch(class_3532.method_16439(weight, event.getPitch(), toPitch));
        }

        /**
         * Lowest priority lets it run after other listeners. It zeroes both movement axes and the
         * six key flags only while the ritual is live, so movement is not blocked during linger.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void input(MovementInputUpdateEvent event) {
            if (mine == null || mine.method_31481() || mine.method_37908()
                != class_310.method_1551().field_1687) return;
            class_744 keys = event.getInput();
            keys.field_3907 = 0F;
            keys.field_3905 = 0F;
            keys.field_3910 = keys.field_3909 = keys.field_3908 = keys.field_3906 = false;
            keys.field_3904 = keys.field_3903 = false;
        }

        /**
         * Restores the perspective and clears all shared state, so no ritual from the ending
         * session keeps the camera.
         */
        @SubscribeEvent
        public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
            if (saved != null) class_310.method_1551().field_1690.method_31043(saved);
            saved = null;
            mine = null;
            linger = -1;
        }
    }

    /** Render type for the glow billboards. */
    static final class Types extends class_1921 {
        /**
         * Built from the protected state fields that subclassing makes reachable, with Gore.ATLAS
         * as texture, a 1024 buffer and sorting on.
         */
        static final class_1921 GLOW = method_24049(
            "hulk_gem_glow", class_290.field_20887, class_293.class_5596.field_27382, 1024,
            false, true, class_1921.class_4688.method_23598()
                .method_34578(Types.field_29439)
                .method_34577(new class_4668.class_4683(Gore.ATLAS, false,
                    false))
                .method_23615(Types.field_21367)
                .method_23603(Types.field_21345)
                .method_23616(Types.field_21350)
                .method_23617(false));

        private Types(String name, class_293 format, class_293.class_5596 mode, int buffer, boolean crumbling,
                      boolean sorted, Runnable setup, Runnable finish) {
            super(name, format, mode, buffer, crumbling, sorted, setup, finish);
        }
    }
}
