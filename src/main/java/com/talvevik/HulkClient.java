package com.talvevik;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_746;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The Hulk's client core: the body geometry read from {@code geometry/hulk.json}, the
 * {@link HulkRig} poser that draws it, hit-stop pauses, the keyframe curve the motions sample,
 * and the pose-to-world conversion for points found while drawing.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class HulkClient {
    private HulkClient() {}

    /** Move-clock time of the local player's last Red Hulk attack click. */
    public static long redAttack = -1000L;

    static final class_2960 SKIN = new class_2960("talvevik", "textures/hulk.png");
    static final class_2960 RED_SKIN = new class_2960("talvevik", "textures/entity/red_hulk_boss.png");

    /** One body cube; from, to and origin in model units, rotation in degrees, uv per face (N S E W U D). */
    public record Cube(String name, int slot, float[] from, float[] to, float[] origin, float[] rotation, float[][] uv) {}

    // Body slots; index 0 of each HulkRig pair is the right side.
    static final int HEAD = 0, BODY = 1, ARM_R = 2, ARM_L = 3, LEG_R = 4, LEG_L = 5;
    static final List<Cube> CUBES = new ArrayList<>();
    /** Per slot: min x, y, z then max x, y, z. Defaults stand in until the geometry is read. */
    static final float[][] BOUNDS = {
            {-4, 34, -5, 4, 42, 3}, {-9, 18, -5, 9, 34, 5}, {9, 14, -3, 15, 33, 3},
            {-15, 14, -3, -9, 33, 3}, {1, 0, -3, 8, 18, 3}, {-8, 0, -3, -1, 18, 3}};
    static boolean loaded;

    // ---- hit-stop -----------------------------------------------------------------------

    static final Map<Integer, Long> PAUSED = new HashMap<>();

    /** Freezes an attacker's swing for a few ticks from world time {@code now}. */
    public static void pause(int entity, long now, int ticks) {
        PAUSED.merge(entity, now + ticks, Math::max);
    }

    /** Whether that entity's swing is held at world time {@code now}. */
    public static boolean paused(int entity, long now) {
        Long until = PAUSED.get(entity);
        if (until != null && until <= now) PAUSED.remove(entity);
        return until != null && until > now;
    }

    // ---- melee --------------------------------------------------------------------------

    /** Id of the local player's last punch request. */
    static int requestId;

    static {
        // A click on a block mines, unless the block is a slam target.
        Combat.clientMining = player -> blockTarget() && Combat.ground(player) == null;
    }

    static boolean blockTarget() {
        class_310 mc = class_310.method_1551();
        return mc.field_1765 != null && mc.field_1765.method_17783() == class_239.class_240.field_1332;
    }

    /** In form a click punches through Combat.Request instead of the vanilla attack. */
    @SubscribeEvent
    public static void attack(InputEvent.InteractionKeyMappingTriggered event) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || !event.isAttack() || !TalveVik.active(player) || Combat.clientMining.test(player)) return;
        event.setCanceled(true);
        event.setSwingHand(false);
        Combat.NET.sendToServer(new Combat.Request(false, ++requestId));
    }

    // ---- curves -------------------------------------------------------------------------

    /**
     * Samples a smooth loop through evenly spaced keys at u in 0..1 (Catmull-Rom). The first and
     * last keys sit at u 0 and 1; the loop joins them smoothly when they are equal.
     */
    public static float curve(float u, float... keys) {
        int n = keys.length - 1;
        if (n <= 0) return n == 0 ? keys[0] : 0f;
        float x = Math.max(0f, Math.min(1f, u)) * n;
        int i = Math.min(n - 1, (int) x);
        float t = x - i;
        // Neighbours wrap over the shared end key, so the loop has no kink.
        float p0 = keys[i > 0 ? i - 1 : n - 1], p1 = keys[i], p2 = keys[i + 1], p3 = keys[i + 2 <= n ? i + 2 : 1];
        return 0.5f * (2 * p1 + (-p0 + p2) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t * t
                + (-p0 + 3 * p1 - 3 * p2 + p3) * t * t * t);
    }

    // ---- world points -------------------------------------------------------------------

    static final Matrix4f VIEW_INV = new Matrix4f();
    static class_243 camera = class_243.field_1353;

    @SubscribeEvent
    public static void stage(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY && !ShaderCompat.shadow()) {
            VIEW_INV.set(event.getPoseStack().method_23760().method_23761()).invert();
            camera = event.getCamera().method_19326();
        }
    }

    /** Where a point written in a renderer's (camera-relative) pose lies in the world. */
    public static class_243 world(class_4587 stack, float x, float y, float z) {
        Vector3f at = stack.method_23760().method_23761().transformPosition(new Vector3f(x, y, z));
        VIEW_INV.transformPosition(at);
        return camera.method_1031(at.x, at.y, at.z);
    }

    // ---- geometry -----------------------------------------------------------------------

    static int slot(String name, float x) {
        String n = name.toLowerCase(Locale.ROOT);
        boolean right = x > 0;
        if (n.contains("head") || n.contains("eye") || n.contains("brow") || n.contains("hair") || n.contains("jaw")
                || n.contains("mouth") || n.contains("crown") || n.contains("fringe") || n.contains("nose")
                || n.contains("ear") && !n.contains("forearm")) return HEAD;
        if (n.contains("arm") || n.contains("hand") || n.contains("fist") || n.contains("elbow")
                || n.contains("finger") || n.contains("thumb") || n.contains("bicep") || n.contains("tricep")) {
            return right ? ARM_R : ARM_L;
        }
        if (n.contains("leg") || n.contains("thigh") || n.contains("knee") || n.contains("shin") || n.contains("calf")
                || n.contains("foot") || n.contains("ankle") || n.contains("toe") || n.contains("quadriceps")) {
            return right ? LEG_R : LEG_L;
        }
        return BODY;
    }

    static float[] vec(JsonObject o, String key) {
        JsonArray a = o.getAsJsonArray(key);
        return a == null ? new float[3] : new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }

    /** Reads the elements of hulk.json once; each cube goes to a slot by its group and name. */
    static synchronized void load() {
        if (loaded) return;
        loaded = true;
        try (InputStream in = HulkClient.class.getResourceAsStream("/assets/talvevik/geometry/hulk.json")) {
            if (in == null) return;
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
            if (!root.has("elements")) return;
            JsonArray size = root.getAsJsonArray("texture_size");
            float tw = size == null ? 64f : size.get(0).getAsFloat(), th = size == null ? 64f : size.get(1).getAsFloat();
            Map<String, String> group = new HashMap<>();
            if (root.has("outliner")) {
                for (JsonElement g : root.getAsJsonArray("outliner")) {
                    if (!g.isJsonObject() || !g.getAsJsonObject().has("children")) continue;
                    for (JsonElement c : g.getAsJsonObject().getAsJsonArray("children")) {
                        if (c.isJsonPrimitive()) group.put(c.getAsString(), g.getAsJsonObject().get("name").getAsString());
                    }
                }
            }
            String[] faces = {"north", "south", "east", "west", "up", "down"};
            float[][] bounds = new float[6][];
            for (JsonElement el : root.getAsJsonArray("elements")) {
                JsonObject e = el.getAsJsonObject();
                String name = e.get("name").getAsString();
                float[] from = vec(e, "from"), to = vec(e, "to");
                String owner = e.has("uuid") ? group.getOrDefault(e.get("uuid").getAsString(), "") : "";
                int slot = slot(owner + " " + name, (from[0] + to[0]) * 0.5f);
                float[][] uv = new float[6][4];
                JsonObject fs = e.getAsJsonObject("faces");
                for (int f = 0; f < 6 && fs != null; f++) {
                    if (!fs.has(faces[f])) continue;
                    JsonArray a = fs.getAsJsonObject(faces[f]).getAsJsonArray("uv");
                    for (int i = 0; i < 4; i++) uv[f][i] = a.get(i).getAsFloat() / (i % 2 == 0 ? tw : th);
                }
                CUBES.add(new Cube(name, slot, from, to, vec(e, "origin"), vec(e, "rotation"), uv));
                float[] b = bounds[slot] == null ? (bounds[slot] = new float[]{1e9f, 1e9f, 1e9f, -1e9f, -1e9f, -1e9f}) : bounds[slot];
                for (int a = 0; a < 3; a++) {
                    b[a] = Math.min(b[a], Math.min(from[a], to[a]));
                    b[a + 3] = Math.max(b[a + 3], Math.max(from[a], to[a]));
                }
            }
            for (int i = 0; i < 6; i++) if (bounds[i] != null) BOUNDS[i] = bounds[i];
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    // ---- drawing ------------------------------------------------------------------------

    static void pivot(class_4587 st, float x, float y, float z, float rx, float ry, float rz) {
        st.method_46416(x, y, z);
        if (rz != 0) st.method_22907(class_7833.field_40718.rotationDegrees(rz));
        if (ry != 0) st.method_22907(class_7833.field_40716.rotationDegrees(ry));
        if (rx != 0) st.method_22907(class_7833.field_40714.rotationDegrees(rx));
        st.method_46416(-x, -y, -z);
    }

    static float mid(float[] b, int axis) {
        return (b[axis] + b[axis + 3]) * 0.5f;
    }

    static boolean jaw(Cube c) {
        String n = c.name().toLowerCase(Locale.ROOT);
        return n.contains("jaw") || n.contains("chin") || n.contains("mouth");
    }

    /** Emits one cube, pivoted by its own rotation. */
    static void emit(Cube c, class_4587 st, class_4588 out, int light, float r, float g, float b, float a) {
        st.method_22903();
        pivot(st, c.origin()[0], c.origin()[1], c.origin()[2], c.rotation()[0], c.rotation()[1], c.rotation()[2]);
        class_4587.class_4665 e = st.method_23760();
        float[] f = c.from(), t = c.to();
        int[][] faces = {{1, 0, 2, 3}, {4, 5, 7, 6}, {5, 1, 3, 7}, {0, 4, 6, 2}, {6, 7, 3, 2}, {0, 1, 5, 4}};
        float[][] normals = {{0, 0, -1}, {0, 0, 1}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};
        for (int k = 0; k < 6; k++) {
            float[] u = c.uv()[k];
            float[][] uvc = {{u[0], u[3]}, {u[2], u[3]}, {u[2], u[1]}, {u[0], u[1]}};
            for (int i = 0; i < 4; i++) {
                int idx = faces[k][i];
                FastVertex.put(out, e.method_23761(), e.method_23762(), (idx & 1) == 0 ? f[0] : t[0],
                        (idx & 2) == 0 ? f[1] : t[1], (idx & 4) == 0 ? f[2] : t[2], r, g, b, a,
                        uvc[i][0], uvc[i][1], class_4608.field_21444, light, normals[k][0], normals[k][1], normals[k][2]);
            }
        }
        st.method_22909();
    }

    static void cubes(int slot, class_4587 st, class_4588 out, int light, float[] rgba, boolean lower, float split,
                      int axis) {
        if (out == null) return;
        for (Cube c : CUBES) {
            if (c.slot() != slot) continue;
            float m = (c.from()[axis] + c.to()[axis]) * 0.5f;
            if (split == split && (m < split) != lower) continue; // NaN split draws every cube
            emit(c, st, out, light, rgba[0], rgba[1], rgba[2], rgba[3]);
        }
    }

    /**
     * Poses the body from the rig and draws the chosen slots ({@code mask} bit per slot). With
     * {@code record} the eye and fist positions are written back to the rig in world space.
     */
    static void walk(HulkRig s, class_4587 st, class_4588 out, int light, float[] rgba, int mask, boolean record) {
        load();
        float[] body = BOUNDS[BODY], head = BOUNDS[HEAD];
        float hipY = body[1], chestY = body[1] + (body[4] - body[1]) * 0.45f;
        st.method_22903();
        st.method_46416(s.sway, -s.drop - s.sink, 0);
        pivot(st, 0, hipY, 0, -s.lean, 0, s.roll);
        for (int i = 0; i < 2; i++) {
            float[] b = BOUNDS[LEG_R + i];
            float knee = mid(b, 1), x = mid(b, 0), z = mid(b, 2);
            st.method_22903();
            // Hips stay planted: the legs take back the body's lean.
            pivot(st, x, b[4], z, s.lean + s.thigh[i], 0, 0);
            if ((mask & 1 << LEG_R + i) != 0) cubes(LEG_R + i, st, out, light, rgba, false, knee, 1);
            pivot(st, x, knee, z, -(s.shin[i] + s.knees), 0, 0);
            if ((mask & 1 << LEG_R + i) != 0) cubes(LEG_R + i, st, out, light, rgba, true, knee, 1);
            st.method_22909();
        }
        if ((mask & 1 << BODY) != 0) cubes(BODY, st, out, light, rgba, true, chestY, 1);
        st.method_22903();
        pivot(st, 0, chestY, 0, 0, s.twist, 0);
        if ((mask & 1 << BODY) != 0) cubes(BODY, st, out, light, rgba, false, chestY, 1);

        st.method_22903();
        pivot(st, mid(head, 0), head[1], mid(head, 2), -s.headPitch, s.headYaw, s.headRoll);
        if ((mask & 1 << HEAD) != 0 && out != null) {
            for (Cube c : CUBES) if (c.slot() == HEAD && !jaw(c)) emit(c, st, out, light, rgba[0], rgba[1], rgba[2], rgba[3]);
            st.method_22903();
            pivot(st, 0, head[1] + 1, mid(head, 2), -25f * s.mouth, 0, 0);
            for (Cube c : CUBES) if (c.slot() == HEAD && jaw(c)) emit(c, st, out, light, rgba[0], rgba[1], rgba[2], rgba[3]);
            st.method_22909();
        }
        float eyeY = head[1] + (head[4] - head[1]) * 0.55f, eyeX = (head[3] - head[0]) * 0.22f, eyeZ = head[2] - 0.1f;
        if (record) {
            s.rightEye = world(st, eyeX, eyeY, eyeZ);
            s.leftEye = world(st, -eyeX, eyeY, eyeZ);
        }
        if (s.eye != 0 && out != null && (mask & 1 << HEAD) != 0) {
            // Eye modes glow: 1 white-hot, 2 red, 10 and up one hue per perk.
            float[] c = s.eye == 1 ? new float[]{1f, 0.95f, 0.8f} : s.eye == 2 ? new float[]{1f, 0.2f, 0.1f}
                    : new float[]{1f, 0.55f + 0.1f * (s.eye % 3), 0.15f};
            for (float side : new float[]{-1, 1}) {
                emit(new Cube("eye", HEAD, new float[]{side * eyeX - 0.7f, eyeY - 0.35f, eyeZ - 0.05f},
                        new float[]{side * eyeX + 0.7f, eyeY + 0.35f, eyeZ}, new float[3], new float[3], new float[6][4]),
                        st, out, 0xF000F0, c[0], c[1], c[2], 1f);
            }
        }
        st.method_22909();

        for (int i = 0; i < 2; i++) {
            float[] b = BOUNDS[ARM_R + i];
            float side = i == 0 ? 1 : -1, x = mid(b, 0), z = mid(b, 2), top = b[4] - 1.5f, elbow = mid(b, 1);
            st.method_22903();
            pivot(st, x, top, z, s.shoulder[i], side * s.armYaw[i], side * s.spread[i]);
            if ((mask & 1 << ARM_R + i) != 0) cubes(ARM_R + i, st, out, light, rgba, false, elbow, 1);
            pivot(st, x, elbow, z, s.elbow[i], 0, 0);
            if ((mask & 1 << ARM_R + i) != 0) cubes(ARM_R + i, st, out, light, rgba, true, elbow, 1);
            if (record) {
                class_243 fist = world(st, x, b[1] + 1f, z);
                if (i == 0) s.rightFist = fist;
                else s.leftFist = fist;
            }
            st.method_22909();
        }
        st.method_22909(); // chest
        st.method_22909(); // root
    }

    /** Draws the posed body in the Red Hulk skin and records its eye and fist positions. */
    public static void drawRig(HulkRig s, class_4587 pose, class_4597 buf, int light) {
        walk(s, pose, buf.getBuffer(class_1921.method_23578(RED_SKIN)), light, new float[]{1, 1, 1, 1}, 63, true);
    }

    /** The Hulk looking back out of the mirror: breathing, glancing toward the viewer, fading in. */
    public static void innerReflection(class_4587 pose, class_4597 buf, int light, float time, float fade,
                                       float rage, float look, boolean armed) {
        if (fade <= 0.01f) return;
        HulkRig s = new HulkRig();
        float breath = (float) Math.sin(time * 0.08f);
        s.lean = 3f + 1.5f * breath;
        s.headPitch = -1.5f * breath;
        s.headYaw = look;
        s.mouth = rage;
        s.spread[0] = s.spread[1] = 8f + 2f * breath;
        s.elbow[0] = s.elbow[1] = 14f;
        // The reaching arm is drawn on its own by innerArm once the mirror is armed.
        int mask = armed ? 63 & ~(1 << ARM_R) : 63;
        walk(s, pose, buf.getBuffer(class_1921.method_23580(SKIN)), light, new float[]{1, 1, 1, fade}, mask, false);
    }

    /** The right arm reaching out of the mirror: it rises between age 18 and 34 and then grips. */
    public static void innerArm(class_4587 pose, class_4597 buf, int light, float age) {
        HulkRig s = new HulkRig();
        float reach = InnerClient.smooth(age, 18f, 34f);
        s.shoulder[0] = 85f * reach;
        s.elbow[0] = 40f * (1f - reach) + 12f * InnerClient.smooth(age, 60f, 70f);
        s.spread[0] = 6f;
        walk(s, pose, buf.getBuffer(class_1921.method_23578(SKIN)), light, new float[]{1, 1, 1, 1}, 1 << ARM_R, false);
    }
}
