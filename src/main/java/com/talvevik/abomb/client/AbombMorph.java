/*
 * Blends a player's crouching human body into the Abomb model during the two transformation
 * actions. fade turns the client state's action and age into four 0–1 fractions. human poses the
 * player model, draws it if visible enough and returns one matrix per limb. Visit wraps another
 * AbomModel.Visit and places each vertex of each grouped cube between a point on the matching
 * human limb's box and the vertex's own transformed position. bounds fills the shared static boxes
 * and reach once, and every later caller reads them.
 */
package com.talvevik.abomb.client;

import com.talvevik.FastVertex;
import com.talvevik.abom.client.AbomModel;
import com.talvevik.abomination.AbominationRenderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1664;
import net.minecraft.class_1921;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5603;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class AbombMorph {
    /**
     * Position matrix handed to FastVertex.put, because cube already applies the pose matrix to
     * each position itself.
     */
    static final Matrix4f IDENTITY = new Matrix4f();
    /**
     * Stays null until the first bounds call. It is assigned after core and reach, so a non-null
     * value means both of those are filled too.
     */
    static Map<String, float[]> bounds;
    /**
     * Per-group boxes that leave out spike, Hump and Pants cubes. A group made only of such cubes
     * has no entry here.
     */
    static Map<String, float[]> core;
    /**
     * Largest distance from the chest point to any grouped cube corner, never below 1. cube
     * divides by it so that dist stays in 0–1.
     */
    static float reach = 1.0F;

    /** Smoothstep entre 0 e 1. */
    static float smooth(float t) {
        // Clamps first, so the curve is flat outside 0–1: smooth(-2) is 0, smooth(0.5) is 0.5,
        // smooth(3) is 1.
        float x = class_3532.method_15363(t, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }

    /**
     * Calcula as fracoes de transicao (humano, agachar, morph, espinhos) para a
     * acao 24 (virar Abomb) e a acao 25 (voltar a humano).
     */
    static Fade fade(class_1309 entity) {
        // Only player entities with client state take part. A null result means no blending, and
        // so does action 24 from age 36 on.
        if (!(entity instanceof class_1657)) {
            return null;
        }
        AbombClient.St st = AbombClient.get(entity);
        if (st == null) {
            return null;
        }
        // Within action 24, crouch rises over ages 0–6 and human fades over 5–12. Morph grows over
        // 10–34 and spikes over 26–35. At age 22 this gives human 0, crouch 1, morph 0.5 and
        // spikes 0.
        float age = st.age(0.0F);
        if (st.action == 24 && age < 36.0F) {
            return new Fade(1.0F - smooth((age - 5.0F) / 7.0F), smooth(age / 6.0F), smooth((age - 10.0F) / 24.0F),
                    smooth((age - 26.0F) / 9.0F));
        }
        // Action 25 runs the steps backward. Spikes shrink over ages 0–8, morph falls over 6–24,
        // human returns over 22–29 and crouch falls over 30–39. Nothing here ends the action at a
        // set age.
        if (st.action == 25) {
            return new Fade(smooth((age - 22.0F) / 7.0F), 1.0F - smooth((age - 30.0F) / 9.0F),
                    1.0F - smooth((age - 6.0F) / 18.0F), 1.0F - smooth(age / 8.0F));
        }
        return null;
    }

    /**
     * Matches cube names exactly, except the Frill and Talon prefixes. Spike cubes grow in
     * separately in cube and are left out of the core boxes.
     */
    static boolean spike(String name) {
        return name.equals("Beard spike") || name.equals("Forearm spike") || name.startsWith("Frill")
                || name.equals("Side spike") || name.startsWith("Talon") || name.equals("Thumb talon")
                || name.equals("Toe claw") || name.equals("Forearm flare") || name.equals("Hump crown")
                || name.equals("Tooth");
    }

    /**
     * Caixa (min xyz, max xyz) de cada grupo do modelo. Na primeira chamada tambem
     * calcula a caixa sem espinhos/corcova/calca e a maior distancia ao peito.
     */
    static float[] bounds(String group) {
        if (bounds == null) {
            AbombGeo.load();
            Map<String, float[]> all = new HashMap<>();
            Map<String, float[]> inner = new HashMap<>();
            // Chest point, with x fixed at 0. cube measures its distances from the same point,
            // which is why it uses corner[0] on its own.
            float[] chest = {0.0F, AbombGeo.chestY, AbombGeo.chestZ};
            float maxDist = 1.0F;
            for (AbominationRenderer.Cube cube : AbombGeo.CUBES) {
                if (cube.group() == null) {
                    continue;
                }
                // Starts at ±1E09 so that the first cube's from/to values replace the sentinels.
                // Each axis takes the min and max of from and to, since either one may be the
                // larger.
                float[] box = all.computeIfAbsent(cube.group(),
                        key -> new float[]{1E09F, 1E09F, 1E09F, -1E09F, -1E09F, -1E09F});
                for (int axis = 0; axis < 3; axis++) {
                    box[axis] = Math.min(box[axis], Math.min(cube.from()[axis], cube.to()[axis]));
                    box[axis + 3] = Math.max(box[axis + 3], Math.max(cube.from()[axis], cube.to()[axis]));
                }
                // Takes every corner of every grouped cube into account, so reach covers all of
                // the model, spikes included.
                for (float[] corner : AbomModel.corners(cube)) {
                    maxDist = Math.max(maxDist, (float) Math.sqrt(sq(corner[0] - chest[0]) + sq(corner[1] - chest[1])
                            + sq(corner[2] - chest[2])));
                }
                // Core boxes skip spikes, Hump cubes and Pants cubes, so that target projects onto
                // the main body of a group.
                if (!spike(cube.name()) && !cube.name().startsWith("Hump") && !cube.name().startsWith("Pants")) {
                    float[] innerBox = inner.computeIfAbsent(cube.group(),
                            key -> new float[]{1E09F, 1E09F, 1E09F, -1E09F, -1E09F, -1E09F});
                    for (int axis = 0; axis < 3; axis++) {
                        innerBox[axis] = Math.min(innerBox[axis], Math.min(cube.from()[axis], cube.to()[axis]));
                        innerBox[axis + 3] = Math.max(innerBox[axis + 3], Math.max(cube.from()[axis], cube.to()[axis]));
                    }
                }
            }
            reach = maxDist;
            core = inner;
            bounds = all;
        }
        return bounds.get(group);
    }

    static float sq(float value) {
        return value * value;
    }

    /**
     * Posa o modelo do jogador agachado, guarda as matrizes de cada membro e,
     * se visivel, desenha o jogador com a transparencia dada. O estado das
     * partes do modelo eh restaurado no fim.
     */
    static Map<String, Matrix4f> human(class_4587 poses, class_4597 buffers, int light, class_742 player,
            class_591<?> model, float alpha, float crouch, float time) {
        Map<String, Matrix4f> result = new HashMap<>();
        class_630[] parts = {model.field_3398, model.field_3394, model.field_3391, model.field_3483,
                model.field_27433, model.field_3484, model.field_3401, model.field_3486, model.field_3397,
                model.field_3482, model.field_3392, model.field_3479};
        // Saves the visibility flag and transform of all twelve parts. The finally block puts them
        // back even if rendering throws, because the poses below add onto whatever the model
        // already holds.
        boolean[] visible = new boolean[parts.length];
        class_5603[] saved = new class_5603[parts.length];
        for (int i = 0; i < parts.length; i++) {
            visible[i] = parts[i].field_3665;
            saved[i] = parts[i].method_32084();
        }
        try {
            // The six main limbs are forced visible so that their matrices are always valid. The
            // six outer layers follow the player's own part settings.
            model.field_3398.field_3665 = true;
            model.field_3391.field_3665 = true;
            model.field_27433.field_3665 = true;
            model.field_3401.field_3665 = true;
            model.field_3397.field_3665 = true;
            model.field_3392.field_3665 = true;
            model.field_3394.field_3665 = player.method_7348(class_1664.field_7563);
            model.field_3483.field_3665 = player.method_7348(class_1664.field_7564);
            model.field_3484.field_3665 = player.method_7348(class_1664.field_7568);
            model.field_3486.field_3665 = player.method_7348(class_1664.field_7570);
            model.field_3482.field_3665 = player.method_7348(class_1664.field_7566);
            model.field_3479.field_3665 = player.method_7348(class_1664.field_7565);
            // Every pose change is multiplied by crouch, so crouch 0 leaves the model unchanged.
            // At crouch 1, for example, the body pitches by 0.5 and drops 3.2, and the head moves
            // 4.2.
            float sway = class_3532.method_15374(time * 0.8F) * crouch;
            model.field_3391.field_3654 += 0.5F * crouch;
            model.field_3391.field_3656 += 3.2F * crouch;
            model.field_3398.field_3656 += 4.2F * crouch;
            model.field_3398.field_3654 += 0.45F * crouch + 0.05F * sway;
            model.field_27433.field_3656 += 3.2F * crouch;
            model.field_3401.field_3656 += 3.2F * crouch;
            model.field_27433.field_3654 += -1.1F * crouch;
            model.field_3401.field_3654 += -1.1F * crouch;
            model.field_27433.field_3674 -= 0.35F * crouch;
            model.field_3401.field_3674 += 0.35F * crouch;
            model.field_27433.field_3675 += 0.4F * crouch;
            model.field_3401.field_3675 -= 0.4F * crouch;
            model.field_3397.field_3655 += 4.0F * crouch;
            model.field_3392.field_3655 += 4.0F * crouch;
            model.field_3397.field_3656 += 0.2F * crouch;
            model.field_3392.field_3656 += 0.2F * crouch;
            // Runs after the limbs are offset, so each outer layer takes the crouched pose of its
            // limb.
            model.field_3394.method_17138(model.field_3398);
            model.field_3483.method_17138(model.field_3391);
            model.field_3484.method_17138(model.field_27433);
            model.field_3486.method_17138(model.field_3401);
            model.field_3482.method_17138(model.field_3397);
            model.field_3479.method_17138(model.field_3392);
            poses.method_22903();
            // Raises the whole figure by 0.14 at full crouch. The limb matrices are captured
            // inside this shift, so the morph targets share it.
            poses.method_46416(0.0F, 0.14F * crouch, 0.0F);
            String[] names = {"head", "body", "leftArm", "rightArm", "leftLeg", "rightLeg"};
            class_630[] limbs = {model.field_3398, model.field_3391, model.field_27433, model.field_3401,
                    model.field_3397, model.field_3392};
            for (int i = 0; i < names.length; i++) {
                poses.method_22903();
                limbs[i].method_22703(poses);
                // Copied, because the entry's matrix changes again once the stack is popped.
                result.put(names[i], new Matrix4f(poses.method_23760().method_23761()));
                poses.method_22909();
            }
            // Drawn translucently with white tint and the given alpha. Near-zero alpha skips
            // drawing, but the matrices are still returned for the morph.
            if (alpha > 0.01F) {
                model.method_2828(poses, buffers.getBuffer(class_1921.method_23580(player.method_3117())), light,
                        class_4608.field_21444, 1.0F, 1.0F, 1.0F, alpha);
            }
            poses.method_22909();
        } finally {
            for (int i = 0; i < parts.length; i++) {
                parts[i].field_3665 = visible[i];
                parts[i].method_32085(saved[i]);
            }
        }
        return result;
    }

    private AbombMorph() {}

    /**
     * Four 0–1 fractions: human is the alpha of the player drawing, crouch is the pose amount,
     * morph moves vertices and spikes grows spike cubes.
     */
    public record Fade(float human, float crouch, float morph, float spikes) {}

    /** Desenha o Abomb interpolando cada vertice entre o corpo humano e o modelo. */
    static final class Visit implements AbomModel.Visit {
        final AbomModel.Visit base;
        final Map<String, Matrix4f> human;
        /**
         * Limb chosen for each group, computed at the group's first cube and kept for the life of
         * this Visit.
         */
        final Map<String, String> pick = new HashMap<>();
        final boolean slim;
        final float morph;
        final float spikes;
        /**
         * Scratch vector that target returns. Each call overwrites it, so callers must read it
         * before the next call.
         */
        final Vector3f at = new Vector3f();

        Visit(AbomModel.Visit base, Map<String, Matrix4f> human, boolean slim, float morph, float spikes) {
            this.base = base;
            this.human = human;
            this.slim = slim;
            this.morph = morph;
            this.spikes = spikes;
        }

        /**
         * Only cube changes behaviour. skip, point, bone and mouth pass straight to the wrapped
         * visitor.
         */
        @Override
        public boolean skip(AbominationRenderer.Cube cube) {
            return base.skip(cube);
        }

        @Override
        public void point(String name, class_4587 poses, float x, float y, float z) {
            base.point(name, poses, x, y, z);
        }

        @Override
        public void bone(String name, class_4587 poses) {
            base.bone(name, poses);
        }

        @Override
        public boolean mouth() {
            return base.mouth();
        }

        /**
         * Membro humano correspondente ao grupo: bracos e pernas vao para o lado
         * mais proximo do centro do grupo; o resultado fica em cache.
         */
        String side(String group, Matrix4f matrix) {
            String cached = pick.get(group);
            if (cached != null) {
                return cached;
            }
            String left;
            String right;
            // Groups named …Arm or …Leg pick a side. Any other group maps to itself, so its name
            // must be a key of the human map, such as head or body.
            if (group.endsWith("Arm")) {
                left = "leftArm";
                right = "rightArm";
            } else {
                if (!group.endsWith("Leg")) {
                    pick.put(group, group);
                    return group;
                }
                left = "leftLeg";
                right = "rightLeg";
            }
            float[] box = AbombMorph.bounds(group);
            Vector3f center = matrix.transformPosition((box[0] + box[3]) * 0.5F, (box[1] + box[4]) * 0.5F,
                    (box[2] + box[5]) * 0.5F, new Vector3f());
            Matrix4f leftMatrix = human.get(left);
            Matrix4f rightMatrix = human.get(right);
            // Compares the group box's center, transformed by the current pose, with each limb
            // matrix's origin. A tie goes to the left limb.
            String chosen = leftMatrix.transformPosition(new Vector3f()).distanceSquared(center)
                    <= rightMatrix.transformPosition(new Vector3f()).distanceSquared(center) ? left : right;
            pick.put(group, chosen);
            return chosen;
        }

        /** Projeta o ponto do grupo na superficie da caixa do membro humano. */
        Vector3f target(String group, String limb, float x, float y, float z) {
            // Called only to make sure the static maps are built. A group without a core box falls
            // back to its full box.
            AbombMorph.bounds(group);
            float[] box = AbombMorph.core.getOrDefault(group, AbombMorph.bounds.get(group));
            float centerX = (box[0] + box[3]) * 0.5F;
            float centerY = (box[1] + box[4]) * 0.5F;
            float centerZ = (box[2] + box[5]) * 0.5F;
            // Scales the point so that the box spans -1 to 1 on each axis. The 0.01 floor keeps
            // flat boxes from dividing by zero.
            float nx = (x - centerX) / Math.max(0.01F, (box[3] - box[0]) * 0.5F);
            float ny = (y - centerY) / Math.max(0.01F, (box[4] - box[1]) * 0.5F);
            float nz = (z - centerZ) / Math.max(0.01F, (box[5] - box[2]) * 0.5F);
            // The largest axis value. Dividing by it pushes the point out to the box surface, so
            // (0.5, 0.2, 0) becomes (1, 0.4, 0).
            float extent = Math.max(Math.abs(nx), Math.max(Math.abs(ny), Math.abs(nz)));
            // A point at the exact center has no direction, so it is sent to the front face.
            if (extent < 0.0001F) {
                nx = 0.0F;
                ny = 0.0F;
                nz = 1.0F;
                extent = 1.0F;
            }
            // Points deeper inside land slightly within the surface, at a scale of 0.9 to 1, so
            // nested cubes don't all collapse onto one shell.
            float shell = 0.9F + 0.1F * Math.min(1.0F, extent);
            float px = nx / extent * shell;
            float py = ny / extent * shell;
            float pz = nz / extent * shell;
            float u = 0.5F + px * 0.5F;
            float v = 0.5F + py * 0.5F;
            float w = 0.5F + pz * 0.5F;
            // Limb box sizes in sixteenths: head 8×8×8, body 8×12×4, arms 4 wide (3 when slim),
            // legs 4 wide, all 12×4. Arms shift sideways by 1 (0.5 when slim) and down by 2, and
            // the head shifts down by 8.
            float width = !limb.equals("head") && !limb.equals("body") ? limb.endsWith("Arm") && slim ? 3.0F : 4.0F
                    : 8.0F;
            float height = limb.equals("head") ? 8.0F : 12.0F;
            float depth = limb.equals("head") ? 8.0F : 4.0F;
            float offsetX = limb.equals("rightArm") ? slim ? -0.5F : -1.0F
                    : limb.equals("leftArm") ? slim ? 0.5F : 1.0F : 0.0F;
            float offsetY = limb.equals("head") ? -8.0F : limb.endsWith("Arm") ? -2.0F : 0.0F;
            // Flips x and y and shrinks by 0.985. For the head, u = 1 gives x = (0 -
            // 0.5·8·0.985)/16 ≈ -0.246.
            return human.get(limb)
                    .transformPosition((offsetX + (0.5F - u) * width * 0.985F) / 16.0F,
                    (offsetY + height * 0.5F + (0.5F - v) * height * 0.985F) / 16.0F,
                    (w - 0.5F) * depth * 0.985F / 16.0F, at);
        }

        @Override
        public void cube(AbominationRenderer.Cube cube, class_4587 poses, class_4588 consumer, int light,
                int overlay) {
            // Cubes with no group or no consumer give no vertices here. Groups absent from bounds
            // are drawn by the wrapped visitor unchanged.
            if (consumer != null && cube.group() != null) {
                if (AbombMorph.bounds(cube.group()) == null) {
                    base.cube(cube, poses, consumer, light, overlay);
                    return;
                }
                // The cube's pivot rotation goes into poses in place before the matrix is read, so
                // both side and the positions below see it.
                AbomModel.pivot(poses, cube.origin()[0], cube.origin()[1], cube.origin()[2], cube.rotation()[0],
                        cube.rotation()[1], cube.rotation()[2]);
                // Eye cubes get a fixed light value instead of the one passed in.
                if (cube.name().equals("Eye")) {
                    light = 15728880;
                }
                class_4587.class_4665 entry = poses.method_23760();
                Matrix4f matrix = entry.method_23761();
                String limb = side(cube.group(), matrix);
                float scale = 1.0F;
                float anchorX = 0.0F;
                float anchorY = 0.0F;
                float anchorZ = 0.0F;
                if (AbombMorph.spike(cube.name())) {
                    // Cada espinho cresce com um atraso proprio derivado da posicao
                    float seed = Math.floorMod((int) (cube.from()[0] * 31.0F + cube.from()[1] * 17.0F
                            + cube.from()[2] * 7.0F), 97) / 97.0F;
                    // The seed lies in 0–96/97, so at spikes 1 every scale clamps to 1. At spikes
                    // 0.5, seed 0 gives 0.8 and seed 0.5 gives 0.5. A fully shrunk spike is not
                    // drawn.
                    scale = class_3532.method_15363(spikes * 1.6F - seed * 0.6F, 0.0F, 1.0F);
                    if (scale <= 0.001F) {
                        return;
                    }
                    float[] box = AbombMorph.bounds(cube.group());
                    float centerX = (box[0] + box[3]) * 0.5F;
                    float centerY = (box[1] + box[4]) * 0.5F;
                    float centerZ = (box[2] + box[5]) * 0.5F;
                    // Clamping the group center into the spike's own box gives the spike's point
                    // nearest the body. The spike grows out from there.
                    anchorX = class_3532.method_15363(centerX, Math.min(cube.from()[0], cube.to()[0]),
                            Math.max(cube.from()[0], cube.to()[0]));
                    anchorY = class_3532.method_15363(centerY, Math.min(cube.from()[1], cube.to()[1]),
                            Math.max(cube.from()[1], cube.to()[1]));
                    anchorZ = class_3532.method_15363(centerZ, Math.min(cube.from()[2], cube.to()[2]),
                            Math.max(cube.from()[2], cube.to()[2]));
                }
                float[][] corners = AbomModel.corners(cube);
                for (int face = 0; face < 6; face++) {
                    float[] uv = cube.uv()[face];
                    float[] normal = AbominationRenderer.NORMALS[face];
                    // Texture corners for the four vertices in order: (u0,v1), (u1,v1), (u1,v0),
                    // (u0,v0).
                    float[][] faceUv = {{uv[0], uv[3]}, {uv[2], uv[3]}, {uv[2], uv[1]}, {uv[0], uv[1]}};
                    for (int vertex = 0; vertex < 4; vertex++) {
                        float[] corner = corners[AbominationRenderer.INDICES[face][vertex]];
                        float x = corner[0];
                        float y = corner[1];
                        float z = corner[2];
                        if (scale < 1.0F) {
                            x = anchorX + (x - anchorX) * scale;
                            y = anchorY + (y - anchorY) * scale;
                            z = anchorZ + (z - anchorZ) * scale;
                        }
                        // Vertices perto do peito mudam primeiro
                        float dist = (float) Math.sqrt(AbombMorph.sq(corner[0])
                                + AbombMorph.sq(corner[1] - AbombGeo.chestY)
                                + AbombMorph.sq(corner[2] - AbombGeo.chestZ)) / AbombMorph.reach;
                        // Because dist ≤ 1, morph 0 gives blend 0 for every vertex and morph 1
                        // gives blend 1. At morph 0.5, dist 0 gives local 0.675 and dist 1 gives
                        // 0.325.
                        float local = class_3532.method_15363(morph * 1.35F - dist * 0.35F, 0.0F, 1.0F);
                        float blend = local * local * (3.0F - 2.0F * local);
                        // Scaled spike positions are transformed here. The target, by contrast, is
                        // computed from the unscaled corner.
                        float worldX = matrix.m00() * x + matrix.m10() * y + matrix.m20() * z + matrix.m30();
                        float worldY = matrix.m01() * x + matrix.m11() * y + matrix.m21() * z + matrix.m31();
                        float worldZ = matrix.m02() * x + matrix.m12() * y + matrix.m22() * z + matrix.m32();
                        Vector3f target = target(cube.group(), limb, corner[0], corner[1], corner[2]);
                        // Positions are already in pose space, so the identity matrix is passed
                        // with the entry's normal matrix. Blend 0 puts the vertex on the human
                        // limb, and blend 1 puts it at the model position.
                        FastVertex.put(consumer, AbombMorph.IDENTITY, entry.method_23762(),
                                target.x + (worldX - target.x) * blend, target.y + (worldY - target.y) * blend,
                                target.z + (worldZ - target.z) * blend, 1.0F, 1.0F, 1.0F, 1.0F, faceUv[vertex][0],
                                faceUv[vertex][1], overlay, light, normal[0], normal[1], normal[2]);
                    }
                }
            }
        }
    }
}
