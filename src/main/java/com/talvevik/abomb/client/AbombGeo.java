package com.talvevik.abomb.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvevik.abomination.AbominationRenderer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_2960;

/**
 * Geometry for the Abomb, loaded once from its Blockbench model, plus joint positions
 * measured from the joint elements.
 *
 * <ul>
 * <li>{@code leftLeg} / {@code rightLeg}: thigh, knee and shin (bend at knee), foot (bend at ankle).</li>
 * <li>{@code leftArm} / {@code rightArm}: upper arm, elbow and forearm (bend at elbow).</li>
 * <li>{@code head}: the lower jaw ({@code "Lower jaw"}, {@code "Chin"}, {@code "Beard spike"}
 *     and every {@code "Tooth"} below {@link #toothY}) rotates as a unit.</li>
 * <li>{@code body}: split into hips and chest at {@link #chestY}.</li>
 * </ul>
 */
public final class AbombGeo {
    public static final class_2960 TEXTURE = new class_2960("talvevik", "textures/entity/abomb.png");

    static final String[] FACES = {"north", "south", "east", "west", "up", "down"};

    /**
     * Filled once by load and never cleared, so a non-empty list is the only sign that loading has
     * happened.
     */
    public static final List<AbominationRenderer.Cube> CUBES = new ArrayList<>();
    /**
     * Keyed by outliner group name, holding each group's origin; a later group with the same name
     * replaces the earlier origin.
     */
    public static final Map<String, float[]> ORIGINS = new HashMap<>();
    public static float kneeY;   // knee joint center (thigh/shin split)
    public static float ankleY;  // ankle hinge height
    public static float elbowX, elbowY;  // elbow joint center
    public static float chestY;  // chest/belly split height
    public static float chestZ;  // chest rotation pivot depth
    public static float jawY, jawZ; // jaw hinge
    public static float toothY;  // height splitting upper from lower teeth
    public static float hipY;
    public static float thigh;   // hip to knee length
    public static float shin;    // knee to ankle length
    public static float eyeY, eyeZ;  // eye position
    public static float handY, handZ;   // hand center

    static float[] vec(JsonArray a) {
        return new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }

    public static void load() {
        // Every later call returns here, so the joint values below are computed only on the first
        // successful pass.
        if (!CUBES.isEmpty()) return;
        try (var in = AbombGeo.class.getResourceAsStream("/assets/talvevik/geometry/abomb.json")) {
            // Turns a missing resource into a NullPointerException before any parsing starts.
            JsonObject root = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in))).getAsJsonObject();
            float tw = root.getAsJsonArray("texture_size").get(0).getAsFloat();
            float th = root.getAsJsonArray("texture_size").get(1).getAsFloat();

            // Only top-level outliner children are read, and each must be a plain uuid string.
            // Elements listed under no group get a null group and match no named group later.
            Map<String, String> ownerByUuid = new HashMap<>();
            for (JsonElement g : root.getAsJsonArray("outliner")) {
                JsonObject group = g.getAsJsonObject();
                ORIGINS.put(group.get("name").getAsString(), vec(group.getAsJsonArray("origin")));
                for (JsonElement child : group.getAsJsonArray("children"))
                    ownerByUuid.put(child.getAsString(), group.get("name").getAsString());
            }

            for (JsonElement el : root.getAsJsonArray("elements")) {
                JsonObject e = el.getAsJsonObject();
                String name = e.get("name").getAsString();
                // six faces per cube, in order N S E W U D; each face uv x0,y0,x1,y1 normalized to the texture size
                float[][] uv = new float[6][4];
                for (int f = 0; f < 6; f++) {
                    JsonArray a = e.getAsJsonObject("faces").getAsJsonObject(FACES[f]).getAsJsonArray("uv");
                    // Even indices (x0, x1) are divided by the texture width and odd ones by the
                    // height. For example, u 16 on a 64-wide texture becomes 0.25.
                    for (int i = 0; i < 4; i++) uv[f][i] = a.get(i).getAsFloat() / (i % 2 == 0 ? tw : th);
                }
                CUBES.add(new AbominationRenderer.Cube(name, ownerByUuid.get(e.get("uuid").getAsString()),
                        vec(e.getAsJsonArray("from")), vec(e.getAsJsonArray("to")),
                        vec(e.getAsJsonArray("origin")), vec(e.getAsJsonArray("rotation")), uv));
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }

        // joint positions measured from the joint elements
        float[] knee = bounds("Knee joint", "leftLeg");
        float[] ankle = bounds("Foot", "leftLeg");
        float[] elbow = bounds("Elbow joint", "leftArm");
        float[] jaw = bounds("Lower jaw", "head");
        float[] eyes = bounds("Eye", "head");
        float[] fist = bounds("Hand", "leftArm");
        hipY = ORIGINS.get("leftLeg")[1];
        // Midpoint of the knee element's vertical extent; bounds 10 and 12 give 11.
        kneeY = (knee[1] + knee[4]) * 0.5F;
        ankleY = ankle[4] - 0.7F; // just above the top of the foot
        // Thigh and shin lengths both depend on kneeY, so kneeY must be set first.
        thigh = hipY - kneeY;
        shin = kneeY - ankleY;
        elbowX = (elbow[0] + elbow[3]) * 0.5F;
        elbowY = (elbow[1] + elbow[4]) * 0.5F;
        chestY = ORIGINS.get("body")[1] + 1.2F;
        chestZ = 2.0F;
        jawY = jaw[4];
        jawZ = jaw[5] - 1.0F;
        eyeY = (eyes[1] + eyes[4]) * 0.5F;
        eyeZ = eyes[2];
        handY = (fist[1] + fist[4]) * 0.5F;
        handZ = (fist[2] + fist[5]) * 0.5F;
        // midpoint between the lowest and the highest tooth center
        float lowerTeethTop = 1e9f;
        float spikedTop = -1e9f;
        for (AbominationRenderer.Cube cube : CUBES) {
            if (cube.name().equals("Tooth")) {
                float cy = (cube.from()[1] + cube.to()[1]) * 0.5F;
                lowerTeethTop = Math.min(lowerTeethTop, cy);
                spikedTop = Math.max(spikedTop, cy);
            }
        }
        toothY = (lowerTeethTop + spikedTop) * 0.5F;
    }

    /** {minX, minY, minZ, maxX, maxY, maxZ} of all elements with the given name+group. */
    static float[] bounds(String name, String group) {
        // If no element matches, the result keeps these sentinels, and every joint derived from it
        // ends up near plus or minus 1e9.
        float[] b = {1e9f, 1e9f, 1e9f, -1e9f, -1e9f, -1e9f};
        for (AbominationRenderer.Cube c : CUBES) {
            if (c.name().equals(name) && group.equals(c.group()))
                for (int i = 0; i < 3; i++) {
                    b[i] = Math.min(b[i], Math.min(c.from()[i], c.to()[i]));
                    b[3 + i] = Math.max(b[3 + i], Math.max(c.from()[i], c.to()[i]));
                }
        }
        return b;
    }

    /** Cubes that bend half the knee angle. */
    public static boolean knee(String name) {
        return name.equals("Knee joint") || name.equals("Knee plate");
    }

    public static boolean foot(String name) {
        return name.equals("Foot") || name.equals("Instep") || name.startsWith("Toe");
    }

    public static boolean shin(String name) {
        // Foot cubes count as shin too, so they take the knee bend before their own ankle bend.
        return name.equals("Lower leg") || name.equals("Shin band") || name.equals("Calf") || foot(name);
    }

    public static boolean elbow(String name) {
        return name.equals("Elbow joint");
    }

    public static boolean forearm(String name) {
        return name.startsWith("Forearm") || name.equals("Hand") || name.equals("Knuckles")
                || name.startsWith("Talon") || name.startsWith("Thumb");
    }

    /** Body cubes above the chest split, by center height. */
    public static boolean chest(AbominationRenderer.Cube c) {
        // The comparison is strict, so a cube centered exactly at chestY stays with the hips.
        return (c.from()[1] + c.to()[1]) * 0.5F > chestY;
    }

    public static boolean jaw(AbominationRenderer.Cube c) {
        String n = c.name();
        return n.equals("Lower jaw") || n.equals("Chin") || n.equals("Beard spike")
                || n.equals("Tooth") && (c.from()[1] + c.to()[1]) * 0.5F < toothY;
    }

    private AbombGeo() {}
}
