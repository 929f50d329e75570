/*
 * Client side of the ground-rip cast. A per-player cache finds the caster's own TerrainPlate
 * entity nearby. That cache feeds the casting and lifting predicates installed on GroundRip, the
 * pose and facing queries, the movement lock and the use-key handler. The nested renderer turns
 * the plate's stored block states and offsets into baked quad faces once per plate and keeps them
 * in weak maps. It draws them at the held, lowered or landing position chosen by the plate's
 * phase, and adds a green fracture decal in phase 0 for green plates.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.ModelHelper;
import com.zemobaki.forgeport.client.RenderTypeHelper;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.client.model.data.ModelData;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1087;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1723;
import net.minecraft.class_1921;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_5819;
import net.minecraft.class_744;
import net.minecraft.class_746;
import net.minecraft.class_761;
import net.minecraft.class_777;
import net.minecraft.class_897;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class GroundRipClient {
    /**
     * Weak keys let a player that is no longer referenced drop out of the cache. Each entry holds
     * the world tick of the last lookup and the plate found then, or null.
     */
    static final Map<class_1657, Cached> POSES = new WeakHashMap<>();
    static { GroundRip.clientCasting = p -> { TerrainPlate g = plate(p); return g != null && g.busy(); };
        GroundRip.clientLifting = p -> { TerrainPlate g = plate(p); return g != null && (g.phase() == 0 || g.phase() == 2); }; }
    /**
     * A cached plate that is still alive and busy is reused without a search, and its tick is
     * refreshed. A null result cached for the current tick also short-circuits, so a player with
     * no plate costs at most one entity search per tick. Otherwise it scans a box 48 blocks around
     * the player for a plate owned by this player's entity id that is in phase 0 to 2, or in phase
     * 3 with phase age under 14, and takes the first match.
     */
    static TerrainPlate plate(class_1657 p) { long t = p.method_37908().method_8510(); Cached c = POSES.get(p);
        if (c != null && c.plate() != null && !c.plate().method_31481() && c.plate().busy()) { POSES.put(p, new Cached(t, c.plate())); return c.plate(); }
        if (c != null && c.tick() == t && c.plate() == null) return null;
        TerrainPlate found = p.method_37908().method_8390(TerrainPlate.class, p.method_5829().method_1014(48.0), g -> g.ownerId() == p.method_5628() && (g.phase() <= 2 || g.phase() == 3 && g.phaseAge(0.0F) < 14.0F)).stream().findFirst().orElse(null);
        POSES.put(p, new Cached(t, found)); return found; }
    record Cached(long tick, TerrainPlate plate) {}
    /**
     * Returns -1 when no plate exists. pose() passes the same -1 into GroundRipMotion.sample,
     * which then yields an all-zero pose.
     */
    static float age(class_1657 p, float pt) { TerrainPlate g = plate(p); return g == null ? -1 : g.age(pt); }
    static GroundRipMotion.Pose pose(class_1657 p, float pt) { TerrainPlate g = plate(p); return g == null ? GroundRipMotion.sample(-1) : GroundRipMotion.sample(g.age(pt), g.phase(), g.phaseAge(pt)); }
    /**
     * The plate's facing overrides the caller's value only in phase 0. Any other phase, or no
     * plate, returns the fallback.
     */
    static float facing(class_1657 p, float pt, float fallback) { TerrainPlate g = plate(p); return g != null && g.phase() == 0 ? g.facing() : fallback; }
    /**
     * While GroundRip reports the player as lifting, both movement axes are zeroed and the boolean
     * key flags listed here are cleared, so key input has no effect on this update's movement.
     */
    public static void movement(MovementInputUpdateEvent event) { if (GroundRip.lifting(event.getEntity())) { class_744 i = event.getInput(); i.field_3905 = 0.0F; i.field_3907 = 0.0F; i.field_3904 = false; i.field_3910 = false; i.field_3908 = false; i.field_3906 = false; i.field_3909 = false; } }
    /**
     * Acts only while the local player is casting, and then every interaction key press is
     * cancelled with the swing suppressed. A main-hand use press sends a GroundRip.Action carrying
     * p.method_5715(). It is sent only in phase 1, or in phase 0 once the plate is lifted and at
     * least age 54.
     */
    public static void input(InputEvent.InteractionKeyMappingTriggered event) { class_746 p = class_310.method_1551().field_1724; if (p == null || !GroundRip.casting(p)) return; TerrainPlate g = plate(p);
        if (event.isUseItem() && event.getHand() == class_1268.field_5808 && g != null && (g.phase() == 1 || g.phase() == 0 && g.lifted() && g.age(0.0F) >= 54.0F)) Combat.NET.sendToServer(new GroundRip.Action(p.method_5715()));
        event.setCanceled(true); event.setSwingHand(false); }

    public static final class Renderer extends class_897<TerrainPlate> {
        final Map<TerrainPlate, Mesh> meshes = new WeakHashMap<>();
        final Map<TerrainPlate, List<List<Face>>> landings = new WeakHashMap<>();
        public Renderer(class_5617.class_5618 ctx) { super(ctx); field_4673 = 4.0F; }
        @Override public class_2960 method_3931(TerrainPlate g) { return class_1723.field_21668; }
        /**
         * Built once per plate and cached. states holds raw block state ids and offsets holds
         * three ints per state. A size mismatch or more than 1200 states yields an empty mesh,
         * which stays cached, so nothing is drawn.
         */
        Mesh mesh(TerrainPlate g) { return meshes.computeIfAbsent(g, g2 -> { int[] s = g2.states(), o = g2.offsets(); List<Tile> visible = new ArrayList<>(), all = new ArrayList<>();
            if (o.length != s.length * 3 || s.length > 1200) return new Mesh(visible, all); Set<class_2338> full = new HashSet<>();
            // The first pass records the offsets whose state passes method_26216, so the second
            // pass can test a neighbour by offset alone.
            for (int i = 0; i < s.length; i++) if (class_2248.method_9531(s[i]).method_26216(g2.method_37908(), g2.method_24515())) full.add(new class_2338(o[i*3], o[i*3+1], o[i*3+2]));
            // Faces that touch a full neighbouring block stay out of the exposed list.
            for (int i = 0; i < s.length; i++) { int x = o[i*3], y = o[i*3+1], z = o[i*3+2]; class_2338 pos = new class_2338(x, y, z); class_2680 state = class_2248.method_9531(s[i]); List<Face> seen = new ArrayList<>(), complete = new ArrayList<>();
                // Only states rendered as baked models get quads; the others keep empty lists and
                // are drawn through SafeBlocks.render. The random source is fixed at seed 42 and
                // reseeded before every side, so model variants are picked the same way each time.
                if (state.method_26217() == class_2464.field_11458) { class_1087 model = class_310.method_1551().method_1541().method_3349(state); class_5819 rng = class_5819.method_43049(42L);
                    for (class_1921 layer : ModelHelper.getRenderTypes(model, state, rng, ModelData.EMPTY)) { class_1921 type = RenderTypeHelper.getEntityRenderType(layer, false);
                        // Side index 6 stands for null, meaning quads not tied to a face, and
                        // these are always kept exposed. Tinted quads take their colour from
                        // SafeBlocks.color at the world position source plus offset; other quads
                        // stay white. Each channel is scaled by the world's directional shade: for
                        // example, 0x80FF00 under shade 0.8 gives r 0.40, g 0.80, b 0.
                        for (int d = 0; d < 7; d++) { class_2350 side = d == 6 ? null : class_2350.values()[d]; rng.method_43052(42L); for (class_777 quad : model.method_4707(state, side, rng)) { int rgb = (quad.method_3360() ? SafeBlocks.color(state, g2.method_37908(), g2.source().method_10081(pos), quad.method_3359()) : 0xFFFFFF); float light = g2.method_37908().method_24852(quad.method_3358(), quad.method_24874()); Face face = new Face(type, quad, ((rgb >> 16) & 255) / 255f * light, ((rgb >> 8) & 255) / 255f * light, (rgb & 255) / 255f * light, side); complete.add(face); if (side == null || !full.contains(pos.method_10093(side))) seen.add(face); } } } }
                // A model tile with no exposed face is enclosed and left out of visible. Every
                // tile still goes into all, so a tile's index equals its position in all.
                Tile tile = new Tile(i, x, y, z, state, seen, complete); all.add(tile); if (state.method_26217() != class_2464.field_11458 || !seen.isEmpty()) visible.add(tile); }
            return new Mesh(visible, all); }); }
        /**
         * Explicit landing faces win; otherwise the complete list is used when full is set, and
         * the exposed list when it is not.
         */
        void draw(Tile t, boolean full, List<Face> buried, class_4587 pose, class_4597 source, int light) { if (t.state().method_26217() != class_2464.field_11458) { SafeBlocks.render(t.state(), pose, source, light); return; } for (Face f : buried != null ? buried : (full ? t.complete() : t.exposed())) source.getBuffer(f.type()).method_22919(pose.method_23760(), f.quad(), f.r(), f.g(), f.b(), light, class_4608.field_21444); }
        /**
         * Redoes face culling at the tiles' final positions, taken from the plate's Ends array
         * with three ints per tile. On a size mismatch it returns null, which computeIfAbsent does
         * not store, so the check repeats on later frames and drawing keeps the complete faces.
         */
        List<List<Face>> landing(TerrainPlate g, Mesh mesh) { return landings.computeIfAbsent(g, plate -> { int[] end = plate.data().method_10561("Ends"); if (end.length != mesh.all().size() * 3) return null; Set<class_2338> full = new HashSet<>();
            for (Tile t : mesh.all()) if (t.state().method_26216(plate.method_37908(), plate.method_24515())) full.add(new class_2338(end[t.index()*3], end[t.index()*3+1], end[t.index()*3+2]));
            List<List<Face>> out = new ArrayList<>();
            // The output is indexed by position in all, which matches Tile.index.
            for (Tile t : mesh.all()) { int i = t.index() * 3; class_2338 pos = new class_2338(end[i], end[i+1], end[i+2]); out.add(t.complete().stream().filter(f -> f.side() == null || !full.contains(pos.method_10093(f.side()))).toList()); }
            return out; }); }
        /**
         * Phase 5 is never drawn. In phase 0 or 1 with the owner loaded, culling follows the held
         * position instead of the entity: that point must be within 128 blocks of the camera
         * (16384 squared) and a 12-block box around it must be in view. Otherwise the entity's own
         * distance test and its box grown by 24 decide.
         */
        @Override public boolean method_3933(TerrainPlate g, class_4604 frustum, double x, double y, double z) { if (g.phase() == 5) return false; if (g.phase() <= 1 && g.method_37908().method_8469(g.ownerId()) instanceof class_1657 p) { class_243 hold = g.heldPosition(p, 1.0F); return hold.method_1025(new class_243(x, y, z)) < 16384.0 && frustum.method_23093(new class_238(hold, hold).method_1014(12.0)); } return g.method_5640(g.method_5649(x, y, z)) && frustum.method_23093(g.method_5829().method_1014(24.0)); }
        @Override public void method_3936(TerrainPlate g, float yaw, float pt, class_4587 pose, class_4597 source, int light) { float age = g.age(pt); if (g.phase() == 5 || !g.lifted() && age < 14) return;
            // One light value, sampled 15 blocks above the plate's block position, is used for
            // every tile and for the super call.
            int l = class_761.method_23794(g.method_37908(), g.method_24515().method_10086(15)); pose.method_22903();
            // Held and lowered phases translate by the target position minus the interpolated
            // entity position, because the pose starts at the entity.
            if (g.phase() <= 1 && g.method_37908().method_8469(g.ownerId()) instanceof class_1657 p) { class_243 hold = g.heldPosition(p, pt), base = g.method_30950(pt); pose.method_22904(hold.field_1352 - base.field_1352, hold.field_1351 - base.field_1351, hold.field_1350 - base.field_1350); }
            else if (g.phase() == 2) { class_243 land = g.loweredPosition(pt), base = g.method_30950(pt); pose.method_22904(land.field_1352 - base.field_1352, land.field_1351 - base.field_1351, land.field_1350 - base.field_1350); }
            // Phase 4 draws every tile with its complete faces, since scattering tiles reveal
            // sides that are normally hidden. Once drift reaches 0.98, the landing lists take over
            // and cull faces again at the end positions.
            if (g.lifted()) { Mesh mesh = mesh(g); List<Tile> set = g.phase() == 4 ? mesh.all() : mesh.visible(); int[] end = g.data().method_10561("Ends"); float drift = Transformation.smooth(g.phaseAge(pt), 0.0F, 20.0F); List<List<Face>> faces = g.phase() == 4 && drift >= 0.98f ? landing(g, mesh) : null;
                // Tiles are centred by shifting x and z half a block. In phase 4 each coordinate
                // is lerped toward its Ends position relative to the plate, and y adds an arc that
                // peaks at drift 0.5. For example, index 7 gives 7 % 5 = 2, so the hop is 2.5 +
                // 0.8 = 3.3 blocks.
                for (Tile t : set) { pose.method_22903(); float x = t.x() - 0.5f, y = t.y(), z = t.z() - 0.5f; if (g.phase() == 4 && end.length == mesh.all().size() * 3) { int i = t.index() * 3; x = class_3532.method_16439(drift, x, (float)(end[i] - g.method_23317())); y = class_3532.method_16439(drift, y, (float)(end[i+1] - g.method_23318())) + (float) Math.sin(drift * Math.PI) * (2.5f + t.index() % 5 * 0.4f); z = class_3532.method_16439(drift, z, (float)(end[i+2] - g.method_23321())); } pose.method_46416(x, y, z); draw(t, g.phase() == 4, faces == null ? null : faces.get(t.index()), pose, source, l); pose.method_22909(); } }
            // The pose is popped before the superclass render, so that call runs without the held
            // or lowered translation.
            if (g.green() && g.phase() == 0) fractures(pose, source, age, g.ownerId()); pose.method_22909(); super.method_3936(g, yaw, pt, pose, source, l); }
        /**
         * When LateFx.later takes the callback, drawing is deferred and redone later against the
         * client's buffer source. Otherwise vertices go straight into a buffer wrapped by
         * HulkTintClient for this entity id.
         */
        void fractures(class_4587 pose, class_4597 source, float age, int entityId) { if (LateFx.later(pose, layer -> fractures(layer, class_310.method_1551().method_22940().method_23000(), age, entityId))) return; class_4588 out = HulkTintClient.wrap(source.getBuffer(class_1921.method_23593()), entityId);
            // Alpha peaks at 0.32, fading in over age 14 to 26 and out over age 40 to 54; at age
            // 30 it is the full 0.32.
            float alpha = 0.32f * Transformation.smooth(age, 14.0F, 26.0F) * (1 - Transformation.smooth(age, 40.0F, 54.0F));
            // Seven arms are spaced 2π/7 apart, each four segments long. Point number step sits at
            // radius step, with its angle bent a further 0.13 radians per step. Each segment
            // becomes a quad whose corners sit 0.025 either side of the line along the unit normal
            // (-dy, dx)/length.
            for (int arm = 0; arm < 7; arm++) { double angle = arm * Math.PI * 2 / 7; float px = 0, py = 0; for (int step = 1; step <= 4; step++) { float x = (float)Math.cos(angle + step * 0.13) * step, y = (float)Math.sin(angle + step * 0.13) * step; float dx = x - px, dy = y - py, length = (float) Math.sqrt(dx * dx + dy * dy); float cx = -dy / length * 0.025f, cy = dx / length * 0.025f; vertex(out, pose, px + cx, py + cy, alpha); vertex(out, pose, px - cx, py - cy, alpha); vertex(out, pose, x - cx, y - cy, alpha); vertex(out, pose, x + cx, y + cy, alpha); px = x; py = y; } } }
        /**
         * The second planar coordinate is written as world z, and every vertex lies at y 2.008 in
         * pose space, coloured green.
         */
        void vertex(class_4588 out, class_4587 pose, float x, float z, float alpha) { out.method_22918(pose.method_23760().method_23761(), x, 2.008f, z).method_22915(0.4f, 1.0F, 0.12f, alpha).method_1344(); }
        record Face(class_1921 type, class_777 quad, float r, float g, float b, class_2350 side) {}
        record Tile(int index, int x, int y, int z, class_2680 state, List<Face> exposed, List<Face> complete) {}
        record Mesh(List<Tile> visible, List<Tile> all) {} } }
