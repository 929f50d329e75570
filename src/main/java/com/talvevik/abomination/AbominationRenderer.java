package com.talvevik.abomination;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvevik.abom.client.AbomRender;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.EntityRenderersEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;
import net.minecraft.class_922;

/**
 * The Abomination's geometry, loaded once from its Blockbench model, and the boss entity's
 * renderer, which draws the same rig through {@link AbomRender#renderBoss}.
 */
public class AbominationRenderer extends class_897<Abomination> {
    public static final class_2960 TEXTURE = new class_2960("talvevik", "textures/entity/abomination.png");

    /**
     * One model cube. from and to are model units, origin is the rotation pivot, rotation is in
     * degrees (x, y, z), and uv holds per face, in the order north, south, east, west, up, down,
     * {u0, v0, u1, v1} already divided by the texture size.
     */
    public record Cube(String name, String group, float[] from, float[] to, float[] origin,
                       float[] rotation, float[][] uv) {}

    /** Outward normal of each face, in the uv order. */
    public static final float[][] NORMALS = {{0, 0, -1}, {0, 0, 1}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};
    /**
     * Corner indices per face, counter-clockwise from outside, starting bottom-left. A corner
     * index has x in bit 0, y in bit 1 and z in bit 2 (0 for from, 1 for to).
     */
    public static final int[][] INDICES = {{1, 0, 2, 3}, {4, 5, 7, 6}, {5, 1, 3, 7}, {0, 4, 6, 2},
            {6, 7, 3, 2}, {0, 1, 5, 4}};

    static final String[] FACES = {"north", "south", "east", "west", "up", "down"};

    /** Filled once by load; a non-empty list means loading has happened. */
    public static final List<Cube> CUBES = new ArrayList<>();
    /** Outliner group name to its pivot. */
    public static final Map<String, float[]> ORIGINS = new HashMap<>();

    static float[] vec(JsonObject o, String key, float[] fallback) {
        JsonArray a = o.getAsJsonArray(key);
        return a == null ? fallback : new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }

    /** Records name as the owner of every cube in children, including cubes of nested subgroups. */
    private static void own(JsonArray children, String name, Map<String, String> owner) {
        if (children == null) return;
        for (JsonElement child : children) {
            if (child.isJsonPrimitive()) owner.put(child.getAsString(), name);
            else if (child.isJsonObject()) own(child.getAsJsonObject().getAsJsonArray("children"), name, owner);
        }
    }

    /** Reads /assets/talvevik/geometry/abomination.json (elements, outliner and texture_size). */
    public static synchronized void load() {
        if (!CUBES.isEmpty()) return;
        try (var in = AbominationRenderer.class.getResourceAsStream("/assets/talvevik/geometry/abomination.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in))).getAsJsonObject();
            float tw = root.getAsJsonArray("texture_size").get(0).getAsFloat();
            float th = root.getAsJsonArray("texture_size").get(1).getAsFloat();
            Map<String, String> owner = new HashMap<>();
            for (JsonElement g : root.getAsJsonArray("outliner")) {
                if (!g.isJsonObject()) continue;
                JsonObject group = g.getAsJsonObject();
                String name = group.get("name").getAsString();
                ORIGINS.put(name, vec(group, "origin", new float[3]));
                own(group.getAsJsonArray("children"), name, owner);
            }
            for (JsonElement el : root.getAsJsonArray("elements")) {
                JsonObject e = el.getAsJsonObject();
                float[][] uv = new float[6][4];
                JsonObject faces = e.getAsJsonObject("faces");
                for (int f = 0; f < 6; f++) {
                    JsonObject face = faces == null ? null : faces.getAsJsonObject(FACES[f]);
                    if (face == null) continue;
                    JsonArray a = face.getAsJsonArray("uv");
                    for (int i = 0; i < 4; i++) uv[f][i] = a.get(i).getAsFloat() / (i % 2 == 0 ? tw : th);
                }
                // Cubes outside every group belong to the body.
                String group = owner.getOrDefault(e.has("uuid") ? e.get("uuid").getAsString() : "", "body");
                CUBES.add(new Cube(e.get("name").getAsString(), group, vec(e, "from", new float[3]),
                        vec(e, "to", new float[3]), vec(e, "origin", new float[3]), vec(e, "rotation", new float[3]), uv));
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public AbominationRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        this.field_4673 = 1.3F; // shadow radius
    }

    @Override
    public class_2960 method_3931(Abomination e) {
        return TEXTURE;
    }

    @Override
    public void method_3936(Abomination e, float yaw, float pt, class_4587 pose, class_4597 buf, int light) {
        AbomRender.renderBoss(e, pose, buf, light, class_922.method_23622(e, 0.0F), pt);
        super.method_3936(e, yaw, pt, pose, buf, light);
    }

    /** Registers this renderer for the boss entity. */
    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(Abomination.TYPE.get(), AbominationRenderer::new);
        }
    }
}
