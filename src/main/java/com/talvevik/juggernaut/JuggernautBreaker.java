/*
 * Shared terrain destruction for the Juggernaut moves. The shape builders plow, sphere, cone and
 * crater scan a grid of cells, keep those that pass can() for a hardness cap, and hand the list to
 * remove(); plow, sphere and cone first sort it nearest first so max trims the far cells. remove()
 * rechecks BlockBreaks per cell, breaks block entities normally and replaces other blocks with
 * their fluid state, emits a game event per block, and plays up to two sounds. It then sends the
 * removed positions and state ids to JuggernautMoves.debris and reports the count to
 * Skills.smashed. grief, solid, ground, surface, blocked and stateId are lookups callers use
 * around these.
 */
package com.talvevik.juggernaut;

import com.talvevik.BlockBreaks;
import com.talvevik.skill.Skills;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1928;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_5712;

/** Juggernaut の地形破壊の共通基盤。 */
final class JuggernautBreaker {

    /** 硬さ上限なし（ブロックエンティティも対象）。 */
    static final float EVERYTHING = Float.MAX_VALUE;
    /** 硬さ 49 まで。 */
    static final float ANYTHING = 49f;
    /** 硬さ 3 まで。 */
    static final float STONE = 3f;
    /** 脆い物だけ（タグ付きの物は硬さ 2.5 まで）。 */
    static final float FRAGILE = 0.85f;

    /** mobGriefing が有効で、このプレイヤーがブロックを変更できるか。 */
    static boolean grief(class_3222 sp) {
        return sp.method_51469().method_8450().method_8355(class_1928.field_19388) && sp.method_7294();
    }

    /**
     * その1マスを、現在の力量（hardnessCap）で削ってよいか。
     * 液体は対象外、ブロックエンティティは hardnessCap が EVERYTHING の時だけ。
     */
    static boolean can(class_3222 sp, class_3218 level, class_2338 pos, class_2680 st, float hardnessCap) {
        // Block entities pass only when the cap is exactly EVERYTHING (Float.MAX_VALUE); ANYTHING
        // or any other value rejects them.
        if (st.method_26215() || st.method_26204() instanceof class_2404 || (st.method_31709() && hardnessCap != EVERYTHING))
            return false;
        float h = st.method_26214(level, pos);
        if (h < 0) return false; // 破壊不能
        // FRAGILE の時は、タグ付きの柔らかいブロック（硬さ 2.5 まで）も崩せる
        boolean fragile = hardnessCap == FRAGILE && st.method_26164(class_3481.field_33713) && h <= 2.5f;
        // Example with cap FRAGILE (0.85): a block of hardness 1.5 with the tag checked above
        // passes through fragile, while an untagged one fails here.
        if (h > hardnessCap && !fragile) return false; // 力量より硬い
        // Last checks: the level must let this player modify the position, and the server's
        // method_3785 check for the position must be false.
        return level.method_8505(sp, pos) && !sp.field_13995.method_3785(level, pos, sp);
    }

    /** 保護・設定を尊重して、この位置を壊してよいか（BlockBreaks の判定）。 */
    static boolean permitted(class_3222 sp, class_3218 level, class_2338 pos) {
        // BlockBreaks.check returns -1 to refuse; any other value allows the break.
        return BlockBreaks.check(level, sp.field_13974.method_14257(), sp, pos) != -1;
    }

    /** 衝突形状のある固体マスか。 */
    static boolean solid(class_3218 level, class_2338 pos) {
        class_2680 st = level.method_8320(pos);
        // Solid means not air and a non-empty collision shape, so a block with no collision counts
        // as open space.
        return !st.method_26215() && !st.method_26220(level, pos).method_1110();
    }

    /** 真下に近い着地面のブロック（無ければ石）。 */
    static class_2680 ground(class_3218 level, class_243 at) {
        // Starts 0.2 below the point so a point resting on a top face falls inside the block
        // below; then walks at most three blocks down for the first non-air block without fluid.
        class_2338 p = class_2338.method_49637(at.field_1352, at.field_1351 - 0.2, at.field_1350);
        for (int i = 0; i < 3; i++) { class_2680 s = level.method_8320(p); if (!s.method_26215() && s.method_26227().method_15769()) return s; p = p.method_10074(); }
        return class_2246.field_10340.method_9564();
    }

    static int stateId(class_2680 st) {
        // 表土の変種は土の姿で送る
        if (st.method_27852(class_2246.field_10219) || st.method_27852(class_2246.field_10402) || st.method_27852(class_2246.field_10520)) st = class_2246.field_10566.method_9564();
        // Callers get the numeric state id, with the three surface variants above replaced by
        // plain dirt first.
        return class_2248.method_9507(st);
    }

    /** 着地面の高さ：上から見て、固体で真上が抜けている最初のマスの上面。無ければ null。 */
    static Double surface(class_3218 level, double x, double hitY, double z) {
        class_2338 p = class_2338.method_49637(x, hitY, z);
        // Scans from 2 above to 4 below, top down: for hitY 64.3 with 63 solid and 64 open, this
        // returns 64.0.
        for (int i = 2; i >= -4; i--) {
            class_2338 g = p.method_10069(0, i, 0);
            if (solid(level, g) && !solid(level, g.method_10084())) return g.method_10264() + 1.0;
        }
        // Null when no solid cell in that range has an open cell above it, e.g. an all-air or
        // all-solid column.
        return null;
    }

    /**
     * 共通の除去処理：{@code positions} を順に見て、許可されたものを {@code max} 個まで崩し、破片演出を送る。
     */
    static int remove(class_3222 sp, List<class_2338> positions, class_243 origin, class_243 outward, float force, int max) {
        // An empty list returns 0 without sending debris or reporting to Skills.
        if (positions.isEmpty()) return 0;
        class_3218 level = sp.method_51469();
        List<Long> np = new ArrayList<>();
        List<Integer> ns = new ArrayList<>();
        int fx = 0;
        for (class_2338 p : positions) {
            // max counts removed blocks; cells that are skipped do not use it up.
            if (np.size() >= max) break;
            class_2680 st = level.method_8320(p);
            // Cells that are already air, including a position listed twice, are skipped.
            if (st.method_26215() || !permitted(sp, level, p)) continue;
            if (st.method_31709()) {
                level.method_8651(p, true, sp); // ブロックエンティティは通常の破壊（ドロップあり）
            } else {
                // Flag 3 updates neighbours and clients; a waterlogged block leaves its water
                // behind, other blocks leave air and drop nothing.
                level.method_8652(p, st.method_26227().method_15759(), 3);
            }
            // A game event with the player as source is emitted at every removed block, whichever
            // branch removed it.
            level.method_33596(sp, class_5712.field_28165, p);
            // Packed positions and state ids are index-aligned for the debris message.
            np.add(p.method_10063());
            ns.add(class_2248.method_9507(st));
            // Only the first two removed blocks play their break sound, at a pitch from 0.75 up to
            // 0.9.
            if (fx++ < 2) level.method_8396(null, p, st.method_26231().method_10595(), class_3419.field_15245, 1.1f, 0.75f + level.field_9229.method_43057() * 0.15f);
        }
        // Sent even when every cell was skipped, with empty lists.
        JuggernautMoves.debris(sp, origin, np, ns, outward, force);
        Skills.smashed(sp, np.size());
        return np.size();
    }

    /**
     * プレイヤーの現在地から {@code dir} 方向に掘り進む掘削。
     * 通る帯（体の半幅＋0.55）を取り、体の中心に近い順に {@code max} 個まで崩す。
     */
    static int plow(class_3222 sp, class_243 dir, double maxDepth, double drop, float cap, int max, float force) {
        class_3218 level = sp.method_51469();
        class_238 feet = sp.method_5829();
        // The player's box is stretched horizontally by dir × maxDepth and widened by 0.2 in x and
        // z to bound the scan.
        class_238 box = feet.method_1012(dir.field_1352 * maxDepth, 0, dir.field_1350 * maxDepth).method_1009(0.2, 0, 0.2);
        // reach is half the box width plus 0.55, e.g. 0.85 for a width of 0.6.
        double reach = feet.method_17939() * 0.5 + 0.55;
        class_243 c = feet.method_1005();
        // Layers run from the feet shifted by drop up to just above the head: feet at 64.0 and
        // drop −1 give yLo 63, and height 1.8 gives yHi floor(65.95) = 65.
        int yLo = class_3532.method_15357(sp.method_23318() + 0.02 + drop), yHi = class_3532.method_15357(feet.field_1325 + 0.15);
        List<class_2338> list = new ArrayList<>();
        for (int x = class_3532.method_15357(box.field_1323); x <= class_3532.method_15357(box.field_1320); x++)
            for (int z = class_3532.method_15357(box.field_1321); z <= class_3532.method_15357(box.field_1324); z++)
                for (int y = yLo; y <= yHi; y++) {
                    // For a horizontal unit dir, along is the cell centre's distance ahead of the
                    // body centre and side is its sideways distance.
                    double along = (x + 0.5 - c.field_1352) * dir.field_1352 + (z + 0.5 - c.field_1350) * dir.field_1350;
                    double side = Math.abs(-(x + 0.5 - c.field_1352) * dir.field_1350 + (z + 0.5 - c.field_1350) * dir.field_1352);
                    // Keeps cells from 0.2 behind the centre to maxDepth + reach ahead, e.g. 2.85
                    // for depth 2 and reach 0.85, and within reach sideways.
                    if (along < -0.2 || along > maxDepth + reach || side > reach) continue;
                    class_2338 p = new class_2338(x, y, z);
                    if (can(sp, level, p, level.method_8320(p), cap)) list.add(p);
                }
        // Sorted by squared distance to the body centre, so max cuts the farthest cells first.
        list.sort(Comparator.comparingDouble(p -> p.method_19770(c)));
        // Debris starts half a width plus 1 ahead of the centre, e.g. 1.3 blocks for width 0.6.
        return JuggernautBreaker.remove(sp, list, c.method_1019(dir.method_1021(feet.method_17939() * 0.5 + 1.0)), dir, force, max);
    }

    /** 少し前へずらした体の箱に掛かる固体マス。 */
    static List<class_2338> blocked(class_3222 sp, class_243 dir) {
        class_3218 level = sp.method_51469();
        // The player's box is pushed 0.4 along dir and 0.05 up before method_35580 is applied, so
        // it overlaps the cells just ahead of the body.
        class_238 w = sp.method_5829().method_989(dir.field_1352 * 0.4, 0.05, dir.field_1350 * 0.4).method_35580(0.05, 0.1, 0.05);
        List<class_2338> out = new ArrayList<>();
        // Each position is copied with method_10062 before storing, since the iterated position
        // object is reused.
        class_2338.method_29715(w).forEach(p -> { if (solid(level, p)) out.add(p.method_10062()); });
        return out;
    }

    /** 1点を中心に半径 {@code r} の球。floorY より下は残す。 */
    static int sphere(class_3222 sp, class_243 at, double r, double floorY, float cap, int max) {
        class_3218 level = sp.method_51469();
        // rr = ceil(r) bounds the scanned cube, which also caps how far the random edge can reach.
        int rr = class_3532.method_15384(r);
        List<class_2338> list = new ArrayList<>();
        class_2338 center = class_2338.method_49638(at);
        for (int x = -rr; x <= rr; x++)
            for (int y = -rr; y <= rr; y++)
                for (int z = -rr; z <= rr; z++) {
                    class_2338 p = center.method_10069(x, y, z);
                    // With floorY 64.0, layer 63 gives 63.01 and is skipped while layer 64 is
                    // kept.
                    if (p.method_10264() + 0.01 < floorY) continue; // 元の面より下は残す
                    // Each cell draws its own random extra radius from 0 up to 0.4, so the rim is
                    // uneven.
                    if (p.method_46558().method_1022(at) > r + level.field_9229.method_43057() * 0.4) continue; // 縁はでこぼこ
                    class_2680 st = level.method_8320(p);
                    if (!can(sp, level, p, st, cap)) continue;
                    list.add(p);
                }
        list.sort(Comparator.comparingDouble(p -> p.method_19770(at)));
        // Debris starts at the centre with a zero outward vector and force 1.4.
        return JuggernautBreaker.remove(sp, list, at, class_243.field_1353, 1.4f, max);
    }

    /** 放射状の円錐（{@code cosHalf} は半角の cos）。 */
    static int cone(class_3222 sp, class_243 from, class_243 dir, double maxDist, double cosHalf, float cap, int max) {
        class_3218 level = sp.method_51469();
        List<class_2338> list = new ArrayList<>();
        // Scans a cube of radius ceil(maxDist) around the block containing from.
        int r = class_3532.method_15384(maxDist);
        class_2338 center = class_2338.method_49638(from);
        for (int x = -r; x <= r; x++)
            for (int y = -r; y <= r; y++)
                for (int z = -r; z <= r; z++) {
                    class_2338 p = center.method_10069(x, y, z);
                    class_243 to = p.method_46558().method_1020(from);
                    double d = to.method_1033();
                    // Cells closer than 0.5, about the origin cell itself, are skipped, which also
                    // keeps the division below from using a zero length.
                    if (d > maxDist || d < 0.5) continue;
                    // Compares the cosine of the angle to dir with cosHalf, assuming a unit dir:
                    // cosHalf 0.5 keeps cells within 60° of dir.
                    if (to.method_1021(1 / d).method_1026(dir) < cosHalf) continue;
                    class_2680 st = level.method_8320(p);
                    if (!can(sp, level, p, st, cap)) continue;
                    list.add(p);
                }
        list.sort(Comparator.comparingDouble(p -> p.method_19770(from)));
        // Debris starts 3 blocks along dir with force 1.2.
        return remove(sp, list, from.method_1019(dir.method_1021(3)), dir, 1.2f, max);
    }

    /** 着弾の大穴：表層 1 段を円に崩し、中心寄りはもう 1 段深く掘る。 */
    static int crater(class_3222 sp, class_243 at, double r) {
        class_3218 level = sp.method_51469();
        int rr = class_3532.method_15384(r);
        List<class_2338> list = new ArrayList<>();
        // Shifted 0.5 down so the centre is the block under a point standing on the surface.
        class_2338 center = class_2338.method_49637(at.field_1352, at.field_1351 - 0.5, at.field_1350);
        for (int x = -rr; x <= rr; x++)
            for (int z = -rr; z <= rr; z++) {
                double d = Math.sqrt(x * x + z * z);
                // The rim threshold varies per column between r − 0.3 and r + 0.3.
                if (d > r + 0.3 - level.field_9229.method_43057() * 0.6) continue;
                // With r = 4, columns closer than 2 lose two layers (offsets 0 and −1) and the
                // rest lose one.
                int depth = d < r * 0.5 ? 1 : 0; // 芯の近くはさらに一段深い
                for (int y = 0; y >= -depth; y--) {
                    class_2338 p = center.method_10069(x, y, z);
                    class_2680 st = level.method_8320(p);
                    // Uses a fixed hardness cap of 2.2 and also skips any cell whose fluid state
                    // is not empty.
                    if (!can(sp, level, p, st, 2.2f) || !level.method_8316(p).method_15769()) continue;
                    list.add(p);
                }
            }
        // No sorting: cells are taken in scan order, x then z, so when more than 90 qualify the
        // highest-x columns are the ones left standing.
        return remove(sp, list, at, class_243.field_1353, 1.6f, 90);
    }

    private JuggernautBreaker() {}
}
