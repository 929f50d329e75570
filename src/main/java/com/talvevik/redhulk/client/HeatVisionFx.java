/*
 * Client-side heat-vision visuals for a living entity: a per-tick pass spawns particles and camera
 * feedback, and per-frame passes draw the beam and the burn marks it leaves. tick reads the beam
 * state (flag 4, action 11 age, beamOff time) to choose between charge, muzzle burst, sustained
 * impact and post-beam steam. While the beam lands on a block face it appends marks to the shared
 * static TRAIL, LAST and SEQ, which paintTrail later reads to draw cooling rings and connecting
 * streaks. cleanup must be called with the current game time to age out and cap marks, and reset
 * empties all three collections.
 */
package com.talvevik.redhulk.client;

import com.talvevik.redhulk.RedSkills;
import com.talvevik.redhulk.client.vfx.Draw;
import com.talvevik.redhulk.client.vfx.RedScreen;
import com.talvevik.redhulk.client.vfx.Vfx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * 热视线特效：
 *   · 蓄能：双眼聚拢火星 + 眼前火膛
 *   · 出膛：白光闪、冲击环、火星爆散；射线随后展开到满程
 *   · 满程：多层光带与噪声管 + 螺旋火丝 + 沿轴推进的热浪环；落点火花、火焰、余烬
 *   · 烙痕：命中方块面时留下逐渐冷却的灼烧痕迹，相邻痕迹连成拖尾
 */
public final class HeatVisionFx {

    // ======================================================================
    //  烧灼烙痕 —— 客户端记录
    // ======================================================================

    /** 烙痕记录：所属实体、连线序号、位置、法线、生成时刻、旋转角。 */
    record Mark(int owner, int seq, class_243 at, class_243 n, long born, float roll) {}

    /**
     * Kept in insertion order, which paintTrail relies on: it only links a mark to the entry
     * directly before it, so marks from different owners that interleave are not joined.
     */
    static final List<Mark> TRAIL = new ArrayList<>();
    /**
     * Removing an owner's entry drops the distance gate, so that owner's next hit places a mark at
     * once.
     */
    static final Map<Integer, Mark> LAST = new HashMap<>();     // owner → 最近一个烙痕
    /**
     * Grows only when a new mark lands more than 1.4 from the previous one, and paintTrail joins
     * only marks with equal seq, so such jumps are not bridged.
     */
    static final Map<Integer, Integer> SEQ = new HashMap<>();   // owner → 痕迹序号
    static final int W = 8;
    /**
     * Serves both as the pruning age in cleanup and as the full cooling span in paintTrail.
     */
    static final int TRAIL_LIFE = 80;                    // 痕迹寿命（tick）

    static final class_243 UP = new class_243(0, 1, 0);

    // ======================================================================
    //  实体事件：双眼回火 / 出膛冲击 / 热流 / 落点 / 灼痕 / 携带者屏幕反馈
    // ======================================================================

    static float age(RedHulkClient.Vis v, float partial) {
        // Outside action 11 the age is pinned at 100, past every threshold (8, 9, 12), so charge
        // and muzzle effects are skipped and the beam is drawn at full length.
        return v.action == 11 ? v.age(partial) : 100f;
    }

    /**
     * Cubic ease-out after clamping to 0..1; for example t = 0.5 gives 1 - 0.125 = 0.875.
     */
    static float ease(float t) {
        t = class_3532.method_15363(t, 0f, 1f);
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    static class_243 right(class_243 dir) {
        // When dir is nearly vertical the cross product with UP is too short to normalize (squared
        // length below 1e-4), so +X is used instead.
        class_243 r = dir.method_1036(UP);
        return r.method_1027() < 1e-4 ? new class_243(1, 0, 0) : r.method_1029();
    }

    /** 双目位置。small 时使用固定偏移，否则优先取模型眼位。 */
    static class_243[] eyes(class_1309 e, float t, float scale, boolean small) {
        // up is rebuilt from right × dir so the three axes stay perpendicular even when looking up
        // or down.
        class_243 base = e.method_5836(t), dir = e.method_5828(t), r = right(dir);
        class_243 up = r.method_1036(dir).method_1029();
        // The small variant places both eyes 0.7 ahead, 0.18 to either side and 0.2 below the eye
        // position, ignoring scale.
        if (small) return new class_243[] {
                base.method_1019(dir.method_1021(0.7)).method_1019(r.method_1021(-0.18)).method_1019(up.method_1021(-0.2)),
                base.method_1019(dir.method_1021(0.7)).method_1019(r.method_1021(0.18)).method_1019(up.method_1021(-0.2))
        };
        // Model eye positions, when available, replace the scaled fallback below.
        class_243[] ce = RedHulkClient.eyes(e);
        if (ce != null) return ce;
        return new class_243[] {
                base.method_1019(dir.method_1021(0.28 * scale)).method_1019(r.method_1021(-0.17 * scale)),
                base.method_1019(dir.method_1021(0.28 * scale)).method_1019(r.method_1021(0.17 * scale))
        };
    }

    /**
     * Block-only raycast of 32 units along the look vector; tick uses it for the face normal and
     * to decide whether a burn mark may be written.
     */
    static class_3965 block(class_1309 e) {
        class_243 from = e.method_33571(), to = from.method_1019(e.method_5720().method_1021(32));
        return e.method_37908().method_17742(new class_3959(from, to,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, e));
    }

    static void tick(class_1309 e, RedHulkClient.Vis v, long gt, float scale, boolean small) {
        boolean active = v.on(4);
        float a = age(v, 0);
        class_243[] ey = eyes(e, 1, scale, small);
        class_243 dir = e.method_5720();
        class_243 mid = ey[0].method_1019(ey[1]).method_1021(0.5);

        // Charge phase: the first 8 ticks of age, about 0.4 s at 20 ticks per second.
        if (active && a < 8) { // 蓄能 ~0.4s
            for (class_243 b : ey) {
                for (int i = 0; i < 2; i++) {
                    // Each spark starts 0.6 to 1.7 × scale from the eye in a random direction.
                    class_243 sp = b.method_1019(Vfx.rnd(1.0).method_1029()
                            .method_1021((0.6 + Vfx.R.method_43058() * 1.1) * scale));
                    int life = 5 + Vfx.R.method_43048(3);
                    // Velocity is the gap to the eye divided by the lifetime, so a spark moving at
                    // constant speed reaches the eye as it expires.
                    new Vfx.P(sp, life).vel(b.method_1020(sp).method_1021(1.0 / life))
                            .size(0.06f, 0.02f).color(1f, 0.78f, 0.35f).alpha(0.2f, 1f)
                            .cell(1).drag(1f).streak(2f).add();
                }
            }
            // Spawned only on even ticks, halving the rate of the large glow particle.
            if (!small && gt % 2 == 0) new Vfx.P(mid.method_1019(dir.method_1021(0.5 * scale)), 8)
                    .size(0.7f * scale, 1.3f * scale).color(1f, 0.45f, 0.12f)
                    .alpha(0.1f, 0f).cell(10).spin(0.05f).add();
            // Shake ramps with charge: 0.015 at age 0, 0.03 at age 4, 0.045 at age 8.
            if (RedFx.local(e)) RedScreen.shake(e.method_19538(), 0.015f + 0.03f * a / 8, 6);
            return;
        }

        // 光束关闭后的几拍：双眼冒蒸汽
        if (!active) {
            // Steam puffs on ticks 0, 2, 4 and 6 after the beam switches off.
            long since = gt - v.beamOff;
            if (since >= 0 && since < 7 && since % 2 == 0)
                for (class_243 b : ey) RedFx.steam(b.method_1019(dir.method_1021(0.15)),
                        dir.method_1021(0.03).method_1031(0, 0.05, 0), 0.45f * scale, 24, 0.45f);
            LAST.remove(e.method_5628()); // 断开烙痕连线
            return;
        }

        class_243 m = mid; // 双眼中点
        // Muzzle distance is capped at 1.0; for scale 2 the raw 2.6 becomes 1.0.
        class_243 muzzle = m.method_1019(dir.method_1021(Math.min(1.3 * scale, 1.0)));
        // Charge covers age below 8, so this burst fires only for age in [8, 9).
        if (a < 9) { // 出膛冲击（约 0.45s）
            Vfx.flash(muzzle, 2.6f * scale, 5, Vfx.WHITE, 1f);
            Vfx.shock(muzzle, dir, 0.3f, 2.4f * scale, 8, Vfx.ORANGE, 0.85f);
            Vfx.shock(muzzle.method_1019(dir.method_1021(0.8)), dir, 0.3f, 1.6f * scale, 6, Vfx.YELLOW, 0.7f);
            for (int i = 0; i < 16; i++)
                Vfx.spark(muzzle, dir.method_1021(0.4).method_1019(Vfx.rnd(0.25)),
                        7 + Vfx.R.method_43048(4), Vfx.YELLOW);
            if (RedFx.local(e)) {
                RedScreen.shake(e.method_19538(), 0.4f, 8);
                RedScreen.flash(e.method_19538(), 0.12f, 8, 1, 0.55f, 0.25f);
            }
        }

        // Index 1 is the beam end point and a non-null index 2 marks an entity hit.
        class_243[] bl = RedSkills.beamLine(e, 1f);
        class_243 hit = bl[1];
        boolean entityHit = bl[2] != null;
        class_3965 bh = block(e);
        // Uses the face normal from the separate block raycast; otherwise the reversed beam
        // direction stands in as the surface normal.
        class_243 nrm = bh.method_17783() == class_239.class_240.field_1332
                ? class_243.method_24954(bh.method_17780().method_10163()) : dir.method_1021(-1);

        // 落点火花 + 火焰 + 余烬
        for (int i = 0; i < 3; i++)
            Vfx.spark(hit, nrm.method_1021(0.18).method_1019(Vfx.rnd(0.16))
                    .method_1031(0, 0.08, 0), 7 + Vfx.R.method_43048(5), Vfx.YELLOW);
        if (gt % 2 == 0) Vfx.flame(hit.method_1019(Vfx.rnd(0.1)), nrm.method_1021(0.05)
                .method_1031(0, 0.04, 0), 0.6f, 9);
        Vfx.ember(hit, nrm.method_1021(0.1).method_1019(Vfx.rnd(0.08))
                .method_1031(0, 0.08, 0), 18 + Vfx.R.method_43048(10));

        // 烧灼烙痕：仅命中方块且未命中实体时写入；命中实体时冒火
        if (!entityHit && bh.method_17783() == class_239.class_240.field_1332) {
            if (gt % 3 == 0) RedFx.steam(hit.method_1019(nrm.method_1021(0.25)), nrm.method_1021(0.04)
                    .method_1031(0, 0.05, 0), 1.2f, 36, 0.3f);
            Mark prev = LAST.get(e.method_5628());
            // A new mark needs the hit point to have moved more than 0.22 from the owner's last
            // mark.
            if (prev == null || prev.at().method_1022(hit) > 0.22) { // 移动足够远才落新痕
                int seq = SEQ.getOrDefault(e.method_5628(), 0);
                // A jump above 1.4 starts a new sequence; moving from one mark to a point 2.0 away
                // bumps seq by one.
                if (prev != null && prev.at().method_1022(hit) > 1.4) SEQ.put(e.method_5628(), ++seq);
                // The mark is lifted 0.03 along the normal so it sits just off the surface; roll
                // is random over a full turn.
                Mark mark = new Mark(e.method_5628(), seq, hit.method_1019(nrm.method_1021(0.03)), nrm, gt, Vfx.R.method_43057() * 6.2831855f);
                TRAIL.add(mark);
                LAST.put(e.method_5628(), mark);
                // The dark scorch decal lives 240 ticks, three times TRAIL_LIFE, so it outlasts
                // the glowing ring.
                new Vfx.P(mark.at(), 240).size(0.62f + Vfx.R.method_43057() * 0.22f, 0.7f)
                        .color(0.05f, 0.035f, 0.03f).alpha(0.8f, 0f)
                        .cell(15).oriented(nrm).smoke().add();
            }
        } else {
            // Hitting an entity or nothing breaks the owner's mark chain.
            LAST.remove(e.method_5628());
            if (entityHit && gt % 2 == 0) Vfx.flame(hit.method_1019(Vfx.rnd(0.25)),
                    Vfx.rnd(0.04).method_1031(0, 0.06, 0), 0.8f, 10);
        }
        if (RedFx.local(e)) RedScreen.shake(e.method_19538(), 0.05f, 4);
    }

    static void cleanup(long gt) {
        // Drops marks older than TRAIL_LIFE, then keeps only the newest 700 by clearing from the
        // front.
        TRAIL.removeIf(m -> gt - m.born() > TRAIL_LIFE);
        if (TRAIL.size() > 700) TRAIL.subList(0, TRAIL.size() - 700).clear();
    }

    static void reset() { TRAIL.clear(); LAST.clear(); SEQ.clear(); }

    /** 烙痕热色：随冷却由炽白经亮金到暗红。 */
    static float[] heatColor(float p) {
        // For p below 0.25 the colour blends white to gold; p = 0.125 gives (1, 0.825, 0.475).
        if (p < 0.25f) { // 炽白 → 亮金
            float k = p / 0.25f;
            return new float[] {1f, class_3532.method_16439(k, 0.95f, 0.7f), class_3532.method_16439(k, 0.7f, 0.25f)};
        }
        // The remaining span fades gold to dark red; p = 0.625 gives (0.825, 0.4, 0.135).
        float k = (p - 0.25f) / 0.75f; // 亮金 → 暗红
        return new float[] {class_3532.method_16439(k, 1f, 0.65f), class_3532.method_16439(k, 0.7f, 0.1f), class_3532.method_16439(k, 0.25f, 0.02f)};
    }

    /** 绘制烙痕：火圈 + 新痕炽亮核心 + 同序号相邻烙痕之间的连线。 */
    static void paintTrail(Vfx.Ctx c) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || TRAIL.isEmpty()) return;
        long gt = mc.field_1687.method_8510();
        Mark last = null;
        for (Mark m : TRAIL) {
            // Cooling progress including the partial tick; a mark 40 ticks old has p = 0.5.
            float p = class_3532.method_15363((gt - m.born() + c.partial) / (float) TRAIL_LIFE, 0f, 1f);
            float[] col = heatColor(p);
            // Ring alpha and size fall as (1 - p)^1.4, reaching zero when fully cooled.
            float w = (float) Math.pow(1f - p, 1.4);
            c.ring(m.at(), m.n(), 0.32f + 0.22f * (1f - p), m.roll(),
                    0, col[0], col[1], col[2], 0.85f * w);
            // 新炙烙的炽亮核心
            if (p < 0.2f) c.ring(m.at(), m.n(), 0.16f, m.roll(), 13,
                    1f, 0.95f, 0.8f, 0.8f * (1f - p / 0.2f));
            // A streak joins this mark to the previous list entry only for the same owner and
            // sequence and within 1.4 units.
            if (last != null && last.owner() == m.owner() && last.seq() == m.seq() && last.at().method_1022(m.at()) < 1.4) {
                // Uses the older endpoint's progress (larger p), so the link fades with the older
                // mark.
                float pa = (float) Math.pow(1f - Math.max(p, class_3532.method_15363((gt - last.born() + c.partial) / (float) TRAIL_LIFE, 0f, 1f)), 1.4);
                Draw.streak(c.ps, c.add(), c.rel(last.at()), c.rel(m.at()), class_243.field_1353, 0.11f, 0, col[0], col[1], col[2], 0.8f * pa);
            }
            last = m;
        }
    }

    // ======================================================================
    //  绘制：蓄能火膛 / 双眼 → 热视线
    // ======================================================================

    static void paint(Vfx.Ctx c, class_1309 e, RedHulkClient.Vis v,
                      float scale, boolean small) {
        // Assumes a loaded world; field_1687 is read without a null check.
        long gt = class_310.method_1551().field_1687.method_8510();
        float time = c.time, t = c.partial;
        boolean active = v.on(4);
        float a = age(v, t);
        // endAge counts ticks since the beam switched off, including partial ticks; it is -1 while
        // active.
        float endAge = active ? -1 : gt - v.beamOff + t;
        // Nothing is drawn more than 6 ticks after switch-off.
        if (!active && (endAge < 0 || endAge > 6)) return;

        class_243[] ey = eyes(e, t, scale, small);
        class_243 dir = e.method_5828(t), r = right(dir);
        class_243 mid = ey[0].method_1019(ey[1]).method_1021(0.5);
        // Flicker factor oscillating between 0.76 and 1.0.
        float flick = 0.88f + 0.12f * class_3532.method_15374(time * 3.3f);

        // 蓄能期：双眼火膛（被体型缩放；小版本略收敛）
        if (active && a < 8f) {
            float charge = ease(a / 8f);
            for (class_243 b : ey) {
                c.sprite(b, (0.08f + 0.55f * charge) * scale * (small ? 0.4f : 1f),
                        time * 0.2f, 0, 1f, 0.45f, 0.1f, 0.5f + 0.5f * charge);
                c.sprite(b, (0.05f + 0.3f * charge) * scale * (small ? 0.4f : 1f),
                        -time * 0.3f, 5, 1f, 0.9f, 0.6f, charge);
            }
            return;
        }

        // ---- 热视线 ----
        class_243 hit = RedSkills.beamLine(e, t)[1];
        double len = mid.method_1022(hit);
        // Beams shorter than 0.3 are not drawn, which also keeps the division below away from
        // zero.
        if (len < 0.3) return;
        class_243 d = hit.method_1020(mid).method_1021(1 / len);
        float cool = active ? 1f : 1f - endAge / 6f;   // 关闭后淡出
        // 开启后在约 4 tick 内展开到满程
        double full = len * (active ? ease((a - 8f) / 4f) : 1f);
        // 起点：开启时离双眼一小段；关闭后向落点收回
        double startDist = Math.min(1.3 * scale, full * 0.5), retract = active ? 0.0 : len * (endAge / 6f);
        // The start is the larger of the fixed offset and the retraction, so after switch-off the
        // tail slides toward the hit point; at endAge 3 it is halfway along.
        class_243 a0 = mid.method_1019(d.method_1021(Math.max(startDist, retract)));
        class_243 b0 = mid.method_1019(d.method_1021(full));
        // Skips drawing once extension or retraction leaves under 0.05 of visible beam.
        if (full - Math.max(startDist, retract) < 0.05) return;

        // 从双眼连到光束起点的细管（仅大版本）
        if (active && !small) {
            for (class_243 b : ey) {
                Draw.tube(c.ps, c.streaks(), c.rel(b), c.rel(a0), (u, vv) -> 0.055f * scale,
                        6, 4, 1f, 1f, 0.9f, 0.95f, time * 3f, 0, 1f, 0, 0);
                Draw.tube(c.ps, c.noise(), c.rel(b), c.rel(a0), (u, vv) -> 0.13f * scale,
                        8, 4, 1f, 0.45f, 0.1f, 0.6f, time * 1.5f, 0, 1.5f, 0, 0);
            }
        }

        // Camera-relative endpoints, as expected by the Draw helpers.
        class_243 A = c.rel(a0), B = c.rel(b0);
        float L = (float) A.method_1022(B);
        float width = scale * cool * (1f + 0.05f * class_3532.method_15374(time * 11f));
        float wm = small ? 0.55f : 1f;          // 小版本热视线较细
        // One segment per ~0.7 units, clamped to 4..44; a 10-unit beam gets 14.
        int segs = class_3532.method_15340((int) (L * 1.4f), 4, 44); // 长→分段多（平滑）

        // 外晕与内层暖色光带
        ribbon(c, A, B, 1.05f * width * wm, 0, 1f, 0.2f, 0.03f, 0.5f * cool);
        ribbon(c, A, B, 0.5f * width * wm, 0, 1f, 0.48f, 0.1f, 0.85f * cool);
        // 翻涌的噪声外壳
        Draw.tube(c.ps, c.noise(), A, B,
                (u, vv) -> 0.3f * width * open(u, L) * (1f + 0.2f * class_3532.method_15374(
                        u * L * 2.1f - time * 3.4f + vv * 3f) * class_3532.method_15362(vv * 2f + time * 1.7f)),
                12, segs, 1f, 0.4f, 0.07f, 0.5f * cool, time * 1.6f, -time * 0.12f, 2.2f, 0, 0.6f);

        // 沿轴流动的火丝内层
        Draw.tube(c.ps, c.streaks(), A, B, (u, vv) -> 0.19f * width * open(u, L), 10, segs,
                1f, 0.78f, 0.32f, 0.9f * cool, time * 3.2f, 0, 3f, 0, 0.4f);
        // 亮芯
        ribbon(c, A, B, 0.2f * width * wm, 0, 1f, 0.96f, 0.8f, cool);

        // 最亮的中线
        ribbon(c, A, B, 1.1f * width * wm, 3, 1f, 1f, 0.94f, cool);

        // 双螺旋火丝
        for (int k = 0; k < 2; k++) // 两股，相位差半圈
            Draw.helix(c.ps, c.streaks(), class_243.field_1353, A, B, 0.36f * width, 0.5f,
                    time * 2.2f + k * 3.1415927f, 0.035f * width, Math.min(180, segs * 4), 1f, 0.55f, 0.16f, 0.7f * cool, time * 3f);

        // 热浪环沿轴推进
        double span = full - Math.max(startDist, retract);
        // Four rings spaced a quarter cycle apart travel from start to tip, growing and fading as
        // p rises.
        int rings = 4;
        for (int i = 0; i < rings; i++) {
            float p = (time * 0.16f + i / (float) rings) % 1f;
            class_243 p0 = a0.method_1019(d.method_1021(span * p));
            c.ring(p0, d, (0.34f + 0.1f * p) * width, time * 0.3f + i, 4, 1f, 0.62f, 0.2f, 0.65f * cool * (1f - p * 0.6f));
            c.sprite(p0, 0.5f * width, time * 0.3f + i, 0, 1f, 0.75f, 0.35f, 0.4f * cool * (1f - p * 0.5f));
        }

        // 起点附近扩散的余波环
        for (int i = 0; i < 2; i++) { // 两道，相位错开半周期
            // Two ripples half a cycle apart spread over the first 1.4 units, widening and fading
            // out.
            float p = (time * 0.14f + i * 0.5f) % 1f;
            c.ring(a0.method_1019(d.method_1021(p * 1.4)), d, (0.22f + 0.6f * p) * width, time * 0.2f,
                    4, 1f, 0.7f, 0.3f, 0.7f * cool * (1f - p));
        }
        c.sprite(a0, 0.7f * width * wm, time * 0.2f, 5, 1f, 0.9f, 0.6f, 0.9f * cool);

        // 沿程火光摇曳
        for (double s = 1.2; s < span; s += 2.2)
            c.sprite(a0.method_1019(d.method_1021(s)), 1.3f * width, (float) (time * 0.05f + s), 10, 1f, 0.5f, 0.2f, 0.07f * cool);

        // 双眼之间的横向光带（大版本，开启时）
        if (!small && active) {
            Draw.streak(c.ps, c.add(), c.rel(ey[0].method_1019(r.method_1021(-0.9 * scale))),
                    c.rel(ey[1].method_1019(r.method_1021(0.9 * scale))), class_243.field_1353, 0.03f * scale, 0,
                    1f, 0.5f, 0.15f, 0.7f);
        }

        // 双眼炽点
        if (active) {
            for (class_243 b : ey) {
                c.sprite(b, (small ? 0.12f : 0.38f) * scale * flick, time * 0.2f, 5, 1f, 0.9f, 0.5f, 0.95f);
                c.sprite(b, (small ? 0.22f : 0.75f) * scale, 0, 0, 1f, 0.4f, 0.08f, 0.75f);
            }
        }

        // 落点光晕
        c.sprite(b0, 1.9f * width * flick, time * 0.1f, 0, 1f, 0.5f, 0.12f, 0.9f * cool);
        c.sprite(b0, 0.95f * width, -time * 0.2f, 5, 1f, 0.92f, 0.65f, cool);
        c.sprite(b0, 3.2f * width, 0, 0, 1f, 0.25f, 0.05f, 0.3f * cool);
    }

    /**
     * Tapers tube radius near the start: it rises from 0.15 to 1 over the first 0.6 units of
     * length; u = 0.1 on a 3-unit beam gives 0.5.
     */
    static float open(float u, float len) {
        return class_3532.method_15363(u * len / 0.6f, 0.15f, 1f);
    }

    /** 沿 A→B 分段绘制相互重叠的条带。 */
    static void ribbon(Vfx.Ctx c, class_243 A, class_243 B, float thick, int noise,
                       float r, float g, float b, float a) {
        // Each streak spans two steps, so neighbours overlap by one; len 2.1 gives n = 3, step 0.7
        // and streaks 0–1.4 and 0.7–2.1.
        double len = A.method_1022(B);
        if (len < 0.05) return;
        int n = Math.max(2, (int) Math.ceil(len / 0.7));
        double step = len / n;
        class_243 d = B.method_1020(A).method_1021(1 / len);
        for (int i = 0; i + 1 < n; i++)
            Draw.streak(c.ps, c.add(), A.method_1019(d.method_1021(i * step)),
                    A.method_1019(d.method_1021((i + 2) * step)), class_243.field_1353, thick, noise, r, g, b, a);
    }

    /**
     * Holds only static members and state, so it is never instantiated.
     */
    private HeatVisionFx() {}
}
