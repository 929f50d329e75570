/*
 * Keeps the client-side visuals for the army: soldier, tank and shell renderers, plus short-lived
 * tracers, blast flashes and smoke puffs. The two callbacks installed in the static block turn
 * each traced shot and blast into records in SHOTS, PUFFS and FIRES, stamped with the current
 * clock. tick advances clock once per unpaused client tick and expires records by age, while
 * render draws whatever is still alive, using clock plus the partial tick as "now". Meshes load
 * lazily on first use, or all at once on login through preload, and are then cached in static
 * fields.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.ClientPlayerNetworkEvent;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_7833;
import net.minecraft.class_897;
import net.minecraft.class_909;
import net.minecraft.class_922;

import org.joml.Matrix4f;

/** Client side of the army: soldier, tank and shell renderers, tracers, blast flashes
 *  and smoke. */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "talvevik")
public final class ArmyClient {

    // ── Soldier skins ───────────────────────────────────────────────
    static final class_2960[] SKINS = new class_2960[6];

    // ── Tank models ─────────────────────────────────────────────────
    static TankMesh tank, tankLod;
    /**
     * Squared against the camera distance in TankRenderer, so tanks farther than 12 blocks (144
     * squared) use the lighter tankLod mesh.
     */
    static float LOD_DISTANCE = 12; // blocks

    // ── VFX state ───────────────────────────────────────────────────
    record Shot(class_243 a, class_243 b, int kind, int born) {}
    /**
     * A smoke puff that rises and grows, alive for life ticks after born.
     */
    record Puff(class_243 at, int born, float size, int life) {}
    /**
     * A blast point; kind 1 lasts 60 ticks, every other kind 40, and kind 2 also skips the ground
     * burst and uses a short flash.
     */
    record Fire(class_243 at, int kind, int born) {}
    static final List<Puff> PUFFS = new ArrayList<>();
    /**
     * Entity id to the clock tick of its last rocket trail puffs, so a rocket drawn in several
     * frames of one tick emits puffs only once per tick.
     */
    static final Map<Integer, Integer> TRAILED = new HashMap<>();
    static final Map<String, TankMesh> GUNS = new HashMap<>();
    static final List<Shot> SHOTS = new ArrayList<>();
    static final List<Fire> FIRES = new ArrayList<>();
    /**
     * Ticks counted only while a world is loaded and method_1493 is false; every record's born
     * value and age is measured on this counter.
     */
    static int clock;
    /**
     * Last seen client world, compared by identity in tick so a world change clears the old
     * tracers and fires.
     */
    static Object level;

    static {
        // Builds six skin paths, soldier_0.png to soldier_5.png; SoldierRenderer picks one with
        // floorMod over this length.
        for (int i = 0; i < SKINS.length; i++)
            SKINS[i] = new class_2960("talvevik", "textures/entity/army/soldier_" + i + ".png");

        // Each traced shot is stored unless 300 are already live, which keeps heavy firefights
        // from growing the list without bound.
        Army.traced = (ix) -> {
            if (SHOTS.size() < 300)
                SHOTS.add(new Shot(new class_243(ix.x0(), ix.y0(), ix.z0()),
                        new class_243(ix.x1(), ix.y1(), ix.z1()), ix.kind(), clock));
            // Kind 4 also leaves smoke: six puffs set 1.4 blocks from the start point along the
            // shot's reversed direction, laid out as two rows of three. For example, k=4 gives x
            // offset 0, y 0.32, z +0.15 and size 0.82, and every puff lives 30 ticks.
            if (ix.kind() == 4) {
                class_243 s = new class_243(ix.x0(), ix.y0(), ix.z0());
                class_243 d = new class_243(ix.x1(), ix.y1(), ix.z1()).method_1020(s).method_1029();
                class_243 muzzle = s.method_1020(d.method_1021(1.4));
                for (int k = 0; k < 6; k++)
                    PUFFS.add(new Puff(muzzle.method_1031((k % 3 - 1) * 0.25, k * 0.08, (k / 3 - 0.5) * 0.3),
                            clock, 0.5f + k * 0.08f, 30));
            }
        };
        // Each blast always records a Fire when a world exists, and kinds other than 2 may add a
        // ground burst with a large style (kind 1) or a small one (the rest).
        Army.blasted = (ix) -> {
            if (class_310.method_1551().field_1687 == null) return;
            class_243 at = new class_243(ix.x(), ix.y(), ix.z());
            FIRES.add(new Fire(at, ix.kind(), clock));
            if (ix.kind() == 2) return;     // kind 2 gets no ground burst
            // The burst sits on the floor found just above the blast point.
            class_243 ground = GroundBurstVfx.floor(at.method_1031(0, 0.4, 0));
            // The burst is skipped when GroundBurstVfx.floor finds nothing or the floor point lies
            // more than 2.5 blocks from the blast, so mid-air blasts get no ground scar.
            if (ground == null || ground.method_1022(at) > 2.5) return; // no floor close enough
            GroundBurstVfx.Style s = ix.kind() == 1
                    ? new GroundBurstVfx.Style(5.0f, 9, 0.16f, Math.PI * 2, 8, 0.8f, 0.8f,
                            0, 24, 1.2f, 90, 0.9f, 0.9f, false, 1.2f, 28.0f, 26)
                    : new GroundBurstVfx.Style(2.6f, 6, 0.09f, Math.PI * 2, 3, 0.45f, 0.5f,
                            0, 10, 0.8f, 60, 0.45f, 0.45f, false, 0.55f, 18.0f, 12);
            // Seed varies by the impact point so consecutive bursts differ.
            int seed = (int) (ix.x() * 31 + ix.z() * 17) * 32 + 29;
            // Worked seed: x=10.5, z=3.2 gives 325.5+54.4=379.9, truncated to 379, then 379*32+29
            // = 12157.
            GroundBurstVfx.burst(seed, HulkSkins.Variant.GREEN, ground, 0.0, GroundBurstVfx.ground(ground), s, 0);
        };
    }

    @SubscribeEvent
    public static void preload(ClientPlayerNetworkEvent.LoggingIn ev) {
        // Loading every mesh on login moves the file reads out of the first frame that would
        // otherwise draw a tank or a gun.
        tank();
        tankLod();
        // Runs gun for each weapon so GUNS is filled before any soldier renders.
        for (ArmyWeapon wp : ArmyWeapon.values()) gun(wp);
    }

    static TankMesh tank() {
        // Loaded once and kept; later calls return the cached mesh.
        if (tank == null) tank = TankMesh.load("/assets/talvevik/models/army/tank.tfmesh",
                new class_2960("talvevik", "textures/entity/army/tank.png"), null);
        return tank;
    }

    static TankMesh tankLod() {
        // Shares tank.png with the full mesh, so both LOD levels use the same texture.
        if (tankLod == null) tankLod = TankMesh.load("/assets/talvevik/models/army/tank_lod.tfmesh",
                new class_2960("talvevik", "textures/entity/army/tank.png"), null);
        return tankLod;
    }

    static TankMesh gun(ArmyWeapon wp) {
        // Cached by model name, so weapons that share a model string share one mesh, and its
        // texture path uses the same name.
        return GUNS.computeIfAbsent(wp.model, (m) -> TankMesh.load(
                "/assets/talvevik/models/army/" + m + ".tfmesh",
                new class_2960("talvevik", "textures/entity/army/" + m + ".png"), null));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent ev) {
        // Only the END phase counts, so clock moves once per tick.
        if (ev.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        // Leaving or switching worlds drops shots and fires from the old one; puffs just expire by
        // age.
        if (mc.field_1687 != level) {
            level = mc.field_1687;
            SHOTS.clear();
            FIRES.clear();
        }
        // With no world, or while method_1493 is true, the clock stops, so live effects freeze
        // instead of aging.
        if (mc.field_1687 == null || mc.method_1493()) return;
        clock++;
        // Kind 2 shots live 9 ticks, all others 4, matching the ttl in render; a kind 0 shot born
        // at 100 is removed at clock 105.
        SHOTS.removeIf((s) -> clock - s.born > (s.kind == 2 ? 9 : 4));
        FIRES.removeIf((f) -> clock - f.born > (f.kind == 1 ? 60 : 40));
        PUFFS.removeIf((p) -> clock - p.born > p.life);
        // Puffs are appended in time order, so trimming the front drops the oldest; with 650 puffs
        // the first 50 go.
        if (PUFFS.size() > 600) PUFFS.subList(0, PUFFS.size() - 600).clear();
        // Trail stamps older than 40 ticks are dropped so ids of vanished rockets do not pile up.
        TRAILED.values().removeIf((t) -> clock - t > 40);
    }

    // ── Renderer internals ──────────────────────────────────────────
    /** Thick-line tracer segment (camera-facing ribbon). */
    static void beam(class_4588 vc, Matrix4f m, class_243 a, class_243 b, class_243 cam,
            float half, float r, float g, float bl, float al) {
        // Builds a quad from a to b whose width lies along the cross product of the line and the
        // direction to the camera from its midpoint, so the ribbon faces the viewer.
        class_243 dir = b.method_1020(a);
        class_243 toCam = cam.method_1020(a.method_1019(dir.method_1021(0.5)));
        class_243 right = dir.method_1036(toCam);
        // When the camera sits on the line the cross product is near zero, and the quad is skipped
        // since it would be edge-on.
        if (right.method_1027() < 1.0e-8) return;
        right = right.method_1029().method_1021(half);
        // The a end gets 30% of the alpha, so the ribbon fades toward its start and is brightest
        // at b.
        vc.method_22918(m, (float) (a.field_1352 - right.field_1352), (float) (a.field_1351 - right.field_1351),
                (float) (a.field_1350 - right.field_1350)).method_22915(r, g, bl, al * 0.3f).method_1344();
        vc.method_22918(m, (float) (a.field_1352 + right.field_1352), (float) (a.field_1351 + right.field_1351),
                (float) (a.field_1350 + right.field_1350)).method_22915(r, g, bl, al * 0.3f).method_1344();
        vc.method_22918(m, (float) (b.field_1352 + right.field_1352), (float) (b.field_1351 + right.field_1351),
                (float) (b.field_1350 + right.field_1350)).method_22915(r, g, bl, al).method_1344();
        vc.method_22918(m, (float) (b.field_1352 - right.field_1352), (float) (b.field_1351 - right.field_1351),
                (float) (b.field_1350 - right.field_1350)).method_22915(r, g, bl, al).method_1344();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent ev) {
        // If LateFx.defer returns true, this call draws nothing; it is handed this method as a
        // reference.
        if (LateFx.defer(ev, ArmyClient::render)) return;
        if (ev.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || (SHOTS.isEmpty() && FIRES.isEmpty() && PUFFS.isEmpty())) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        // Ages use clock plus the partial tick, so fades and motion are smooth between ticks.
        float pt = ev.getPartialTick(), now = clock + pt;
        class_4587 pose = ev.getPoseStack();
        pose.method_22903();
        class_243 cam = ev.getCamera().method_19326();
        // Shifting the pose by minus the camera lets effects be given in world coordinates.
        pose.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
        var bufs = mc.method_22940().method_23000();
        Matrix4f m = pose.method_23760().method_23761();
        // The camera rotation passed to every glow call, for billboarded sprites.
        var q = ev.getCamera().method_23767();

        // ── Smoke ──
        class_4588 bu = bufs.getBuffer(GroundBurstVfx.Type.TYPE);
        // Smoke is drawn first into the TYPE buffer and flushed at method_22994 before the GLOW
        // buffer is fetched, so flashes draw over it.
        for (Fire f : FIRES) {
            float age = now - f.born;
            // Kind 2 smoke disappears after 30 ticks, though its Fire record lives to 40.
            if (f.kind == 2 && age > 30) continue;
            int puffs = f.kind == 1 ? 14 : f.kind == 0 ? 9 : 5;
            float life = f.kind == 1 ? 60 : 40;
            for (int k = 0; k < puffs; k++) {
                // Each puff turns another 2.39996 radians (about 137.5 degrees), so puffs around
                // the blast never line up.
                double a = k * 2.39996;
                // Radius grows with the square root of age; kind 1 at age 30 of 60 spreads to
                // 2.2*sqrt(0.55), about 1.63 blocks.
                double rr = (f.kind == 1 ? 2.2 : f.kind == 0 ? 1.4 : 0.7) * Math.sqrt(age / life + 0.05);
                class_243 p = f.at.method_1031(Math.cos(a) * rr * (0.5 + k % 3 * 0.25),
                        age * 0.035 * (1 + k % 4 * 0.3) + k % 2 * 0.3,
                        Math.sin(a) * rr * (0.5 + k % 3 * 0.25));
                float s = (f.kind == 1 ? 1.4f : f.kind == 0 ? 0.9f : 0.5f) * (0.6f + age / life * 1.4f);
                // Clamped at zero because now can pass born+life within the tick before removal.
                float fade = Math.max(0, 1 - age / life);
                float v = 0.16f + k % 3 * 0.04f;
                GroundBurstVfx.glow(bu, m, q, p, s, v, v * 0.97f, v * 0.93f, 0.55f * fade);
            }
        }
        for (Puff p : PUFFS) {
            float age = now - p.born, t = age / p.life;
            // Skips puffs whose age falls outside 0..life, for example during the partial tick
            // before tick removes them.
            if (t < 0 || t > 1) continue;
            float v = 0.62f - 0.18f * t;
            GroundBurstVfx.glow(bu, m, q, p.at.method_1031(0, age * 0.02, 0),
                    p.size * (1 + 1.8f * t), v, v, v * 0.98f, 0.5f * (1 - t));
        }
        bufs.method_22994(GroundBurstVfx.Type.TYPE);
        class_4588 gb = bufs.getBuffer(GroundBurstVfx.Type.GLOW);

        // ── Tracer beams ─────────────────────────────────────────────
        for (Shot sh : SHOTS) {
            int kind = sh.kind;
            // Same lifetimes as in tick; the check below also hides shots during the partial tick
            // past their ttl.
            float ttl = kind == 2 ? 9f : 4f;
            float age = now - sh.born;
            if (age > ttl) continue;
            float life = 1 - age / ttl;
            // Kind 4 draws no beam: for its first 4 ticks a flash at the start point and a larger
            // one 1.5 blocks behind it, along the reversed shot direction.
            if (kind == 4) {
                if (age < 4) { // backblast flash
                    float k = 1 - age / 4f;
                    GroundBurstVfx.glow(gb, m, q, sh.a, 0.3f + 1.1f * k, 1, 0.7f, 0.3f, k);
                    float r = 1.6f * k + 0.4f;
                    GroundBurstVfx.glow(gb, m, q, sh.a.method_1020(sh.b.method_1020(sh.a).method_1029().method_1021(1.5)),
                            r, 1, 0.6f, 0.25f, 0.8f * k);
                }
                continue;
            }
            class_243 dir = sh.b.method_1020(sh.a);
            double len = dir.method_1033();
            float w = kind == 1 ? 0.05f : kind == 2 ? 0.07f : kind == 3 ? 0.02f : 0.035f;
            float tr = kind == 2 ? 0.85f : 1, tg = kind == 2 ? 0.95f : 0.85f,
                    tb = kind == 2 ? 1f : 0.5f;
            // The beam STREAKS: the head races out along the line while a short wake
            // trails behind it — a line you watch fly, not one that pops whole.
            double speed = kind == 2 ? 0.6 : 1.2;        // ticks for the head to reach the end
            // Worked case: kind 0 at age 0.6 has reach 0.5, so the head is halfway along; at age
            // 1.2 or more it sits at the end.
            double reach = Math.min(1.0, age / speed);
            // The wake covers about 6 blocks of the line but at most half of it, so a 30-block
            // shot gets a 0.2 wake and any shot under 12 blocks gets 0.5.
            double wake = Math.min(0.5, 6.0 / Math.max(1, len));
            class_243 head = sh.a.method_1019(dir.method_1021(reach));
            class_243 tail = sh.a.method_1019(dir.method_1021(Math.max(0, reach - wake)));
            if (age < 4) // the streak itself
                beam(gb, m, tail, head, cam, w, tr, tg, tb, 0.95f * Math.max(0, 1 - age / 4));
            // A faint full-length line stays under the streak for the shot's whole life, fading
            // with life.
            beam(gb, m, sh.a, sh.b, cam, w * (kind == 2 ? 0.5f : 0.35f), tr, tg, tb,
                    (kind == 2 ? 0.4f : 0.25f) * life);
            // Muzzle bloom and landing flash, sized per weapon.
            float core = kind == 1 ? 0.5f : kind == 2 ? 0.65f : kind == 3 ? 0.16f : 0.32f;
            // Muzzle bloom size varies by a random float from the world's random source each
            // frame, giving a flicker for 2 ticks.
            if (age < 2) GroundBurstVfx.glow(gb, m, q, sh.a, core * (0.8f + 0.4f * mc.field_1687.field_9229.method_43057()),
                    1, 0.7f, 0.3f, 0.9f * (1 - age / 2));
            // The landing flash appears only once the head has reached b, within the first 2
            // ticks.
            if (age < 2 && reach >= 1)
                GroundBurstVfx.glow(gb, m, q, sh.b, kind == 2 ? 0.3f : 0.18f, 1, 0.8f, 0.5f, 0.6f * (1 - age / 2));
        }

        // ── Flash cores fade on top ─────────────────────────────────
        for (Fire f : FIRES) {
            float age = now - f.born;
            // Kind 2 has only a 5-tick flash of two overlapping glows; the ramp below is for the
            // other kinds.
            if (f.kind == 2) {
                if (age < 5) {
                    float k = 1 - age / 5f;
                    GroundBurstVfx.glow(gb, m, q, f.at, 0.6f + 2.2f * k, 1, 0.75f, 0.35f, k);
                    GroundBurstVfx.glow(gb, m, q, f.at, 1.1f, 1, 0.95f, 0.75f, k);
                }
                continue;
            }
            float life = f.kind == 1 ? 24 : 16;
            if (age > life) continue;
            float k = 1 - age / life;
            // The flash grows from 40% to full size over the first 4 ticks, then only fades; kind
            // 1 at age 2 is 5.5*0.7 = 3.85.
            float s = (f.kind == 1 ? 5.5f : 3.4f) * (0.4f + 0.6f * Math.min(1, age / 4));
            GroundBurstVfx.glow(gb, m, q, f.at.method_1031(0, age * 0.05, 0), s, 1, 0.55f, 0.18f, k);
            GroundBurstVfx.glow(gb, m, q, f.at.method_1031(0, 0.3 + age * 0.06, 0), s * 0.55f, 1, 0.85f, 0.45f, k * k);
            // An extra white-hot burst for the first 3 ticks, larger than the main glow.
            if (age < 3) GroundBurstVfx.glow(gb, m, q, f.at, s * 1.8f, 1, 0.95f, 0.8f, 0.5f * (1 - age / 3));
        }
        bufs.method_22994(GroundBurstVfx.Type.GLOW);
        // Pops the push from the start of the method so later renderers get the pose stack
        // unshifted.
        pose.method_22909();
    }

    // ── Renderers ───────────────────────────────────────────────────
    static class SoldierModel extends class_591<ArmySoldier> {
        SoldierModel(class_5617.class_5618 ctx) {
            super(ctx.method_32167(class_5602.field_27577), false);
        }

        @Override
        public void method_17086(ArmySoldier e, float f, float g, float h) {
            super.method_17086(e, f, g, h);
            // Both arm pose fields are forced to the plain value each frame, so the base pose adds
            // no held-item pose to the arms set in method_17087.
            this.field_3395 = class_572.class_573.field_3409;  // plain arm poses
            this.field_3399 = class_572.class_573.field_3409;
        }

        @Override
        public void method_17087(ArmySoldier e, float f, float g, float h, float i, float j) {
            super.method_17087(e, f, g, h, i, j);
            // Combat cradle: arms forward under the gun, never wandering
            float lean = field_3398.field_3654;
            field_3401.field_3654 = -1.45F + lean;
            field_3401.field_3675 = -0.08F + field_3398.field_3675;
            field_3401.field_3674 = 0;
            field_27433.field_3654 = -1.35F + lean;
            field_27433.field_3675 = 0.62F + field_3398.field_3675;
            field_27433.field_3674 = 0;
            // The AT4 pose uses half the lean, so the shoulder weapon tilts less with field_3398.
            if (e.weapon() == ArmyWeapon.AT4) { // shoulder-mounted: arms spread wider
                field_3401.field_3654 = -1.6F + lean * 0.5F;
                field_27433.field_3654 = -1.5F + lean * 0.5F;
                field_27433.field_3675 = 0.45F + field_3398.field_3675;
            }
            // The overlay parts copy the finished arm rotations so they do not lag behind the
            // arms.
            field_3486.method_17138(field_3401);   // copy the arm poses
            field_3484.method_17138(field_27433);
        }
    }

    static class GunLayer extends class_3887<ArmySoldier, SoldierModel> {
        GunLayer(class_3883<ArmySoldier, SoldierModel> p) {
            super(p);
        }

        @Override
        public void method_4199(class_4587 pose, class_4597 bufs, int light, ArmySoldier e,
                float f, float g, float h, float i, float j, float k) {
            ArmyWeapon wp = e.weapon();
            // The mesh comes from the shared GUNS cache, so rendering never reloads files.
            TankMesh gun = ArmyClient.gun(wp);
            pose.method_22903();
            // The gun follows field_3401's transform, so it moves with the posed arm.
            this.method_17165().field_3401.method_22703(pose);
            pose.method_22904(-0.0625, 0.575, 0);   // right-arm grip
            pose.method_22907(class_7833.field_40714.rotationDegrees(-90));
            // A scale of 1/16 lets the following offsets and the mesh use sixteenths of a block.
            pose.method_22905(0.0625F, 0.0625F, 0.0625F);
            // In those sixteenth units the AT4 is pushed 2.5 back and 0.4 up; other weapons 0.4
            // back and 1.4 up.
            pose.method_22904(0, wp == ArmyWeapon.AT4 ? 0.4 : 1.4, wp == ArmyWeapon.AT4 ? -2.5 : -0.4); // barrel forward
            gun.render(pose, bufs, gun.matrices(null), light, class_922.method_23622(e, 0),
                    null, 1, 1, 1, 0);
            pose.method_22909();
        }
    }

    public static class SoldierRenderer extends class_909<ArmySoldier, SoldierModel> {
        public SoldierRenderer(class_5617.class_5618 ctx) {
            super(ctx, new SoldierModel(ctx), 0.5F);
            this.method_4046(new GunLayer(this));
        }

        @Override
        public class_2960 method_3931(ArmySoldier e) {
            // floorMod keeps negative variants in range, so variant -1 picks soldier_5.
            return SKINS[Math.floorMod(e.variant(), SKINS.length)];
        }
    }

    public static class TankRenderer extends class_897<ArmyTank> {
        public TankRenderer(class_5617.class_5618 ctx) {
            super(ctx);
            // A shadow radius of 2.6 matches the tank's width rather than the default.
            this.field_4673 = 2.6F;
        }

        @Override
        public class_2960 method_3931(ArmyTank e) {
            return ArmyClient.tank().texture;
        }

        @Override
        public void method_3936(ArmyTank e, float yaw, float pt, class_4587 pose,
                class_4597 bufs, int light) {
            // Distance is measured to a point 1.5 above the tank's position, and compared squared
            // to skip a square root.
            double d2 = field_4676.field_4686.method_19326()
                    .method_1028(e.method_23317(), e.method_23318() + 1.5, e.method_23321());
            TankMesh m = d2 > LOD_DISTANCE * LOD_DISTANCE
                    ? ArmyClient.tankLod() : ArmyClient.tank();
            pose.method_22903();
            // Hull and turret use method_17821 between old and new angles, while gun elevation
            // uses plain method_16439 interpolation.
            float hull = class_3532.method_17821(pt, e.field_6220, e.field_6283);
            float turret = class_3532.method_17821(pt, e.turretO, e.turret());
            float gun = class_3532.method_16439(pt, e.gunO, e.gun());
            // ── Fire animation (client-timed, tick-aligned) ──
            float age = e.field_6012 + pt - e.fired();
            // Recoil eases out quadratically over 12 ticks: at age 6 it is 7*0.5*0.5 = 1.75.
            float recoil = age >= 0 && age < 12 ? 7.0f * (1 - age / 12) * (1 - age / 12) : 0;
            // Sway is a sine swing of up to 1.4 degrees that dies out over 16 ticks.
            float sway = age >= 0 && age < 16
                    ? -1.4f * (float) Math.sin(age * 0.6f) * (1 - age / 16) : 0;
            pose.method_22907(class_7833.field_40716.rotationDegrees(-hull));
            pose.method_22907(class_7833.field_40714.rotationDegrees(sway)); // lurch fwd/back
            pose.method_22905(0.0625F, 0.0625F, 0.0625F);
            // One override row of six values per bone; per the notes on the lines below, slot 1 is
            // turret yaw, slot 0 gun elevation and slot 5 barrel kick.
            float[][] ov = new float[m.bones.length][6];
            ov[m.index.get("turret")][1] = -turret;   // turret yaw
            ov[m.index.get("gun")][0] = -gun;         // gun elevation
            ov[m.index.get("gun")][5] = -recoil;      // kick barrel back
            m.render(pose, bufs, m.matrices(ov), light, class_922.method_23622(e, 0),
                    null, 1, 1, 1, 0);
            pose.method_22909();
        }
    }

    public static class ShellRenderer extends class_897<TankShell> {
        public ShellRenderer(class_5617.class_5618 ctx) {
            super(ctx);
        }

        @Override
        public class_2960 method_3931(TankShell e) {
            return ArmyClient.tank().texture;
        }

        @Override
        public void method_3936(TankShell sh, float yaw, float pt, class_4587 pose,
                class_4597 bufs, int light) {
            // Glowing streak trailing behind the shell.
            class_4588 b = bufs.getBuffer(GroundBurstVfx.Type.GLOW);
            // Glows are placed relative to the shell's render origin, using the pose matrix
            // already set for this entity.
            Matrix4f m = pose.method_23760().method_23761();
            var q = class_310.method_1551().field_1773.method_19418().method_23767();
            class_243 v = sh.method_18798();
            boolean rocket = sh.rocket();
            // Six glows step back along the velocity, each smaller, yellower and fainter than the
            // last, so the first sits on the shell.
            for (int i = 0; i < 6; i++)
                GroundBurstVfx.glow(b, m, q, v.method_1021(-i * (rocket ? 0.25 : 0.35)),
                        (rocket ? 0.28f : 0.35f) - i * 0.04f, 1, (rocket ? 0.6f : 0.75f) - i * 0.06f,
                        0.25f, 0.9f - i * 0.13f);
            if (rocket) {
                // Frames can outnumber ticks, so TRAILED stamps the tick per entity id and a
                // rocket emits puffs at most once per tick.
                Integer last = TRAILED.getOrDefault(sh.method_5628(), -1);
                if (last != clock) {
                    TRAILED.put(sh.method_5628(), clock);
                    // Puffs are placed in world space at the interpolated position, one at it and
                    // one half a velocity step behind, each living 34 ticks.
                    class_243 from = sh.method_30950(pt);
                    for (int i = 0; i < 2; i++)
                        PUFFS.add(new Puff(from.method_1020(v.method_1021(0.5 * i)),
                                clock, 0.3f, 34));
                }
            }
        }
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private ArmyClient() {}
}
