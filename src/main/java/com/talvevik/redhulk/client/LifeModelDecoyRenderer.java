package com.talvevik.redhulk.client;

import com.talvevik.redhulk.LifeModelDecoy;

import java.util.Random;

import net.minecraft.class_1068;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Matrix4f;

/**
 * Renders the Life Model Decoy as a player model wearing its owner's skin, in a fixed pose and laid forward, with
 * occasional sparks.
 */
public final class LifeModelDecoyRenderer extends class_897<LifeModelDecoy> {

    final class_591<class_1309> wide;
    final class_591<class_1309> slim;

    public LifeModelDecoyRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        this.wide = new class_591<>(ctx.method_32167(class_5602.field_27577), false);
        this.slim = new class_591<>(ctx.method_32167(class_5602.field_27581), true);
        this.field_4673 = 0.45F; // shadow radius
    }

    /** Tab-list entry for our owner, by UUID, or null if there is none. */
    static class_640 info(LifeModelDecoy d) {
        class_634 conn = class_310.method_1551().method_1562();
        // A missing connection, an empty owner() or an owner with no tab-list entry all give null,
        // and callers fall back to UUID-based defaults.
        return conn == null ? null : d.owner().map(conn::method_2871).orElse(null);
    }

    @Override
    public class_2960 method_3931(LifeModelDecoy d) {
        class_640 info = info(d);
        if (info != null) return info.method_2968();
        // No tab-list entry: fall back to the default skin for the owner's UUID.
        return d.owner().map(class_1068::method_4648).orElse(class_1068.method_4649());
    }

    /** Slim (Alex) arms vs wide (Steve). Prefer the tab-list entry's reported model; else derive from the player's UUID. */
    boolean slim(LifeModelDecoy d) {
        class_640 info = info(d);
        // Only the exact string "slim" picks slim arms; any other value, null included, gives the
        // wide model.
        if (info != null) return "slim".equals(info.method_2977());
        // With no owner at all this yields false, so the wide model is used.
        return d.owner().map(id -> "slim".equals(class_1068.method_4647(id))).orElse(false);
    }

    /** Fixed pose for the model; the outer-layer parts copy the angles of the parts beneath them. */
    static void pose(class_591<class_1309> m) {
        m.method_2805(true);
        m.field_3448 = false; m.field_3400 = false; m.field_3449 = false;

        m.field_3398.method_33425(-0.12F, 0.45F, 0.06F);
        m.field_3391.method_33425(0, 0, 0);
        m.field_3401.method_33425(0.05F, 0.0F, 0.38F);
        m.field_27433.method_33425(-0.08F, 0.0F, -0.22F);
        m.field_3392.method_33425(0, 0.06F, 0.09F);
        m.field_3397.method_33425(0, -0.10F, -0.07F);

        // The copies must run after the base angles above are set, or the outer parts would keep
        // the previous frame's angles.
        m.field_3394.method_17138(m.field_3398); m.field_3483.method_17138(m.field_3391);
        m.field_3486.method_17138(m.field_3401); m.field_3484.method_17138(m.field_27433);
        m.field_3479.method_17138(m.field_3392);  m.field_3482.method_17138(m.field_3397);
    }

    /** A thin streak between two points, drawn as two crossed quads. */
    static void spark(class_4588 vc, Matrix4f mat, float ax, float ay, float az, float bx, float by, float bz,
                      float r, float g, float b) {
        // Half-width of each quad: the first pair of vertices is offset on x and the second on y,
        // so the streak is 0.012 wide seen from either side.
        float w = 0.006F;
        vc.method_22918(mat, ax - w, ay, az).method_22915(r, g, b, 1F).method_1344();
        vc.method_22918(mat, ax + w, ay, az).method_22915(r, g, b, 1F).method_1344();
        vc.method_22918(mat, bx + w, by, bz).method_22915(r, g, b, 1F).method_1344();
        vc.method_22918(mat, bx - w, by, bz).method_22915(r, g, b, 1F).method_1344();
        vc.method_22918(mat, ax, ay - w, az).method_22915(r, g, b, 1F).method_1344();
        vc.method_22918(mat, ax, ay + w, az).method_22915(r, g, b, 1F).method_1344();
        vc.method_22918(mat, bx, by + w, bz).method_22915(r, g, b, 1F).method_1344();
        vc.method_22918(mat, bx, by - w, bz).method_22915(r, g, b, 1F).method_1344();
    }

    @Override
    public void method_3936(LifeModelDecoy d, float yaw, float pt, class_4587 pose, class_4597 buf, int light) {
        class_591<class_1309> m = slim(d) ? slim : wide;
        // Both models are fields of this renderer and serve every decoy it draws, so the pose is
        // set again each frame before drawing.
        pose(m);

        pose.method_22903();
        // Face the decoy's yaw, then lay the figure forward.
        pose.method_22907(class_7833.field_40716.rotationDegrees(180.0F - d.method_36454()));
        pose.method_22904(0.0D, 0.14D, 0.0D);
        pose.method_22907(class_7833.field_40714.rotationDegrees(90.0F));
        pose.method_22904(0.0D, -0.9D, 0.0D);

        // Occasional bursts of sparks from one fixed point; the pattern changes every two ticks.
        int seed = d.field_6012 + d.method_5628() * 13;
        if (seed % 53 < 3 || seed % 97 == 40) {
            // Sparks take the matrix before the flip and drop below, so their coordinates are in
            // the laid-forward frame.
            class_4588 vc = buf.getBuffer(class_1921.method_23593());
            Matrix4f mat2 = pose.method_23760().method_23761();
            // seed / 2 makes seeds 126 and 127 share one Random seed, 63 * 7919, so a pattern
            // holds for two ticks. The cast to long comes before the multiply.
            Random r = new Random((long) (seed / 2) * 7919L);
            float ox = -0.02F, oy = 1.42F, oz = -0.14F;     // shared start point of the sparks
            for (int s = 0; s < 6; s++) {
                float lx = (r.nextFloat() - 0.5F) * 0.30F;
                // Offsets are lx in [-0.15, 0.15], ly in [-0.075, 0.175] (biased upward) and lz in
                // [-0.22, 0].
                float ly = (r.nextFloat() - 0.30F) * 0.25F;
                float lz = -r.nextFloat() * 0.22F;
                boolean blue = r.nextBoolean(); // bluish or amber, per spark
                float rr = blue ? 0.60F : 1.0F, g = blue ? 0.80F : 0.85F, b = blue ? 1.0F : 0.45F;
                spark(vc, mat2, ox, oy, oz, ox + lx, oy + ly, oz + lz, rr, g, b);
            }
        }

        pose.method_22905(-1.0F, -1.0F, 1.0F);          // model space is Y-down -> flip upright
        // Drop the model onto the ground (vanilla 1.501).
        pose.method_22904(0.0D, -1.501D, 0.0D);

        // Slightly darkened tint.
        float sh = 0.90F;
        // The tint works out to 0.90, 0.873 and 0.855 for red, green and blue.
        m.method_2828(pose, buf.getBuffer(class_1921.method_23578(method_3931(d))), light, class_4608.field_21444,
                sh, sh * 0.97F, sh * 0.95F, 1.0F);
        pose.method_22909();
        // The matrix is restored first, so the parent call sees the frame it was given.
        super.method_3936(d, yaw, pt, pose, buf, light);
    }

    @Override
    protected boolean method_3921(LifeModelDecoy d) {
        return false; // never render the name tag
    }
}
