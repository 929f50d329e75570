/*
 * Draws green flame-like strips rising from fixed points on named model cubes. emitters picks
 * faces by cube name and places one emitter just outside each face, with an outward normal and a
 * seed. draw caches those lists per cube object and derives the camera's up and position from the
 * inverted pose matrix. Each emitter then becomes 8 quads built by point, which curves the strip
 * along the normal, upward and sideways toward the camera.
 */
package com.talvevik;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class WorldBreakerAura {
    /**
     * Identity keys mean each Cube object gets its own list, even if another cube holds equal
     * data.
     */
    static final Map<HulkClient.Cube, List<Emitter>> CACHE = new IdentityHashMap<>();
    record Emitter(Vector3f origin, Vector3f normal, float seed) {}
    // Faces: 0 = front (-z), 1 = back (+z), 2 = outer side (x), otherwise top (+y)
    static List<Emitter> emitters(HulkClient.Cube c) {
        // Unlisted names get no faces, so draw returns early; Shoulder's 4 falls through to the
        // top-face branch.
        int[] faces = switch (c.name()) {
            case "Forearm" -> new int[] {0, 2};
            case "Upper pectoral relief" -> new int[] {0};
            case "Shoulder blade" -> new int[] {1};
            case "Shoulder" -> new int[] {2, 4};
            case "Lower torso" -> new int[] {0, 1};
            case "Lower leg" -> new int[] {0, 1};
            default -> new int[0];
        };
        List<Emitter> out = new ArrayList<>();
        float[] a = c.from(), b = c.to();
        // The sign of the x-centre decides which way the outer side faces, mirroring left and
        // right cubes.
        float side = a[0] + b[0] < 0 ? -1 : 1; int n = 0;
        for (int f : faces) {
            // Starts at the x/z centre, 60% of the way up the cube: from 0 to 10 gives a height of
            // 6.
            Vector3f p = new Vector3f((a[0] + b[0]) * .5F, a[1] + (b[1] - a[1]) * .6F, (a[2] + b[2]) * .5F);
            Vector3f nor = new Vector3f();
            // Pushes the point .08 beyond the chosen face; Lower torso sits a further .55 out
            // along the normal.
            if (f < 2) { nor.z = f == 0 ? -1 : 1; p.z = f == 0 ? a[2] - .08F : b[2] + .08F; if (c.name().equals("Lower torso")) p.z += nor.z * .55F; }
            else if (f == 2) { nor.x = side; p.x = side < 0 ? a[0] - .08F : b[0] + .08F; }
            else { nor.y = 1; p.y = b[1] + .08F; }
            // Seed is |hash % 101| plus or minus 3 by side plus 7 per emitter: remainder -40 on
            // the left side for the second emitter gives 40 - 3 + 7 = 44.
            out.add(new Emitter(p, nor, Math.abs(c.name().hashCode() % 101) + side * 3F + n++ * 7));
        }
        return out;
    }
    static void draw(HulkClient.Cube c, class_4587 m, class_4588 v, float age, float alpha) {
        List<Emitter> emitters = CACHE.computeIfAbsent(c, WorldBreakerAura::emitters);
        if (emitters.isEmpty()) return;
        // Inverting the model-view matrix maps the camera's up axis and position into cube space.
        Matrix4f camera = new Matrix4f(m.method_23760().method_23761()).invert();
        Vector3f up = camera.transformDirection(new Vector3f(0, 1, 0)).normalize();
        Vector3f camPos = camera.transformPosition(new Vector3f());
        for (Emitter e : emitters) {
            // Crossing the view direction with up makes each strip face the camera; the fallback
            // avoids normalizing a near-zero vector.
            Vector3f side = new Vector3f(camPos).sub(e.origin()).cross(up); if (side.lengthSquared() < 1e-2) side.set(1, 0, 0); side.normalize();
            // Pulse swings between .56 and 1 at a phase set per emitter by its seed.
            float pulse = .78F + .22F * (float) Math.sin(age * 0.09D + e.seed());
            for (int s = 0; s < 8; s++) {
                float t0 = s / 8F, t1 = (s + 1) / 8F;
                point(v, m, e, up, side, age, t0, -1, alpha * pulse); point(v, m, e, up, side, age, t0, 1, alpha * pulse); point(v, m, e, up, side, age, t1, 1, alpha * pulse); point(v, m, e, up, side, age, t1, -1, alpha * pulse);
            }
        }
    }
    static void point(class_4588 v, class_4587 m, Emitter e, Vector3f up, Vector3f side, float age, float t, float w, float a) {
        // Sway is scaled by t, so the base stays put and the tip whips most.
        float lick = (float) Math.sin(e.seed() + t * 5 - age * .065F) * t * .85F;
        // Half-width is (.95 + 2.1t)(1 - .55t): .95 at the base, 3.05 * .45 = 1.3725 at the tip.
        Vector3f p = new Vector3f(e.origin()).fma(.06F + t * (3.5F + .8F * (float) Math.sin(e.seed())), e.normal()).fma(t * 7.5F, up).fma(lick + w * ((.95F + t * 2.1F) * (1 - t * .55F)), side);
        // u maps w from -1..1 to 0..1 and v follows height t.
        v.method_22918(m.method_23760().method_23761(), p.x, p.y, p.z).method_22913((w + 1F) * .5F, t).method_22915(.27F, 1F, .12F, a * 1.1F).method_1344();
    }
}
