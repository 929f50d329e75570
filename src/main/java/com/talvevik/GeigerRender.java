package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RegisterClientReloadListenersEvent;
import com.zemobaki.forgeport.client.event.RenderHandEvent;
import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1007;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4013;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5599;
import net.minecraft.class_742;
import net.minecraft.class_756;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_824;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client rendering of the Geiger counter from its {@code .obj} model: as an
 * item, and in first person together with the player's arm. The needle follows
 * {@link GeigerClient}'s smoothed reading.
 */
public final class GeigerRender {
    static final class_2960
        TEXTURE = new class_2960("talvevik", "textures/entity/geiger_counter.png"),
        MODEL = new class_2960("talvevik", "models/entity/geiger_counter.obj");
    /** The needle's hinge, in model units. */
    static final float PIVOT_Y = 5.460f, PIVOT_Z = 4.550f;
    /** Where the counter is held in first person, in model units. */
    static final float HANDLE_Y = 8.400f, HANDLE_Z = -2.950f;
    /**
     * Parsed model cache, where null means read on next use. The reload listener clears it. A
     * failed read caches an empty map, so nothing is drawn and the file is not retried until the
     * next reload.
     */
    static Map<String, float[]> groups;

    /** The .obj's object groups, each flattened into position, UV and normal floats per vertex. */
    static Map<String, float[]> groups() {
        if (groups != null)
            return groups;
        // Positions, UVs and normals are numbered from 1 across the whole file, so these lists are
        // shared by every group and indexed minus one.
        var position = new ArrayList<float[]>();
        var coordinates = new ArrayList<float[]>();
        var normal = new ArrayList<float[]>();
        var built = new HashMap<String, List<Float>>();
        List<Float> group = null;
        try (var input = class_310.method_1551().method_1478()
                .getResourceOrThrow(MODEL).method_14482();
                var reader = new BufferedReader(new InputStreamReader(input,
                    StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null;) {
                // Objects, positions, texture coordinates, normals and faces; anything else is skipped.
                var part = line.trim().split("\\s+");
                // A blank or comment line yields a first token that matches no case.
                switch (part[0]) {
                    // A repeated object name appends to its earlier group.
                    case "o" -> group = built.computeIfAbsent(part[1], n -> new ArrayList<>());
                    case "v" -> position.add(new float[] {
                        Float.parseFloat(part[1]), Float.parseFloat(part[2]), Float.parseFloat(part[3]) });
                    case "vt" -> coordinates.add(new float[] {
                        Float.parseFloat(part[1]), 1f - Float.parseFloat(part[2]) });
                    case "vn" -> normal.add(new float[] {
                        Float.parseFloat(part[1]), Float.parseFloat(part[2]), Float.parseFloat(part[3]) });
                    case "f" -> {
                        // Faces before any object line go to body.
                        if (group == null)
                            group = built.computeIfAbsent("body", n -> new ArrayList<>());
                        // Each triangle is emitted as a quad with its last corner repeated.
                        for (int vertex : new int[] { 1, 2, 3, 3 }) {
                            // Corners must be v/vt/vn with all three indices; anything less
                            // throws, and the catch leaves the whole model empty. Only a face's
                            // first three corners are read.
                            var corner = part[vertex].split("/");
                            var p = position.get(Integer.parseInt(corner[0]) - 1);
                            var c = coordinates.get(Integer.parseInt(corner[1]) - 1);
                            var n = normal.get(Integer.parseInt(corner[2]) - 1);
                            // Eight floats per vertex, 32 per triangle, in the order draw reads
                            // them.
                            for (float value : new float[] { p[0], p[1], p[2], c[0], c[1], n[0], n[1], n[2] })
                                group.add(value);
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // A broken asset is a missing model, not a crashed client.
            return groups = new HashMap<>();
        }
        var flat = new HashMap<String, float[]>();
        built.forEach((name, floats) -> {
            float[] data = new float[floats.size()];
            for (int i = 0; i < data.length; i++)
                data[i] = floats.get(i);
            flat.put(name, data);
        });
        return groups = flat;
    }

    /** One model group into one vertex consumer, untinted and without overlay. */
    static void draw(class_4587.class_4665 pose,
            class_4588 buffer, String name, int light) {
        var vertices = groups().get(name);
        if (vertices == null)
            return;
        var matrix = pose.method_23761();
        var normals = pose.method_23762();
        // Stride 8; a trailing partial vertex is never read.
        for (int i = 0; i + 7 < vertices.length; i += 8)
            FastVertex.put(buffer, matrix, normals,
                vertices[i], vertices[i + 1], vertices[i + 2], 1, 1, 1, 1, vertices[i + 3], vertices[i + 4],
                class_4608.field_21444, light, vertices[i + 5], vertices[i + 6], vertices[i + 7]);
    }

    /** The dial's smoothed reading, or zero while the counter isn't held. */
    static float reading() {
        var player = class_310.method_1551().field_1724;
        return player == null || !GeigerClient.held
            ? 0 : class_3532.method_15363(GeigerClient.shown, 0, 1);
    }

    /** Draws the counter: body, dial, the needle turned by {@code reading}, then the glass. */
    public static void device(class_4587 poseStack,
            class_4597 bufferSource, int packedLight,
            float reading, float time) {
        // Taken before the push, so body, dial and glass stay unrotated.
        var pose = poseStack.method_23760();
        var solid = bufferSource.getBuffer(class_1921.method_23578(TEXTURE));
        draw(pose, solid, "body", packedLight);
        draw(pose, solid, "dial", packedLight);
        poseStack.method_22903();
        // No translation back follows, so the needle group's coordinates are relative to the
        // hinge.
        poseStack.method_46416(0, PIVOT_Y, PIVOT_Z);
        // The needle turns from 40 degrees at rest to -40 at a full reading,
        // wobbling a little once it reads anything.
        float sway = reading > 0.02f
            ? class_3532.method_15374(time * 2.3f) * 1.5f * reading
                + class_3532.method_15374(time * 5.1f) * 0.8f * reading : 0;
        // At a reading of 0.5 the needle stands at 0 degrees, plus up to (1.5 + 0.8) * 0.5 = 1.15
        // degrees of sway.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(40 - 80 * reading + sway));
        draw(poseStack.method_23760(), solid, "needle", packedLight);
        poseStack.method_22909();
        // The glass last, over the needle.
        draw(pose, bufferSource.getBuffer(class_1921.method_23580(TEXTURE)),
            "glass", packedLight);
    }

    /**
     * Draws the player's arm and sleeve reaching for the counter, turned to
     * follow {@code quaternionf}; the shared model parts are restored afterwards.
     */
    static void arm(class_4587 poseStack,
            class_4597 bufferSource, int packedLight,
            class_742 player, boolean rightHand, Quaternionf quaternionf) {
        var renderer = class_310.method_1551().method_1561()
            .method_3953(player);
        // For any other renderer nothing is drawn and no part is touched.
        if (!(renderer instanceof class_1007 playerRenderer))
            return;
        var model = playerRenderer.method_4038();
        var part = rightHand ? model.field_3401 : model.field_27433;
        var sleeve = rightHand ? model.field_3486 : model.field_3484;
        // These parts are shared with whatever renders the player next: saved
        // and set flat here, restored at the end.
        var parked = part.method_32084();
        var parkedSleeve = sleeve.method_32084();
        part.method_2851(0, 0, 0);
        part.method_33425(0, 0, 0);
        // The sleeve takes the part's just-cleared pose, so both draw alike.
        sleeve.method_17138(part);
        // A frame whose Y axis is the arm's direction and whose Z axis is the
        // view's forward direction with that component removed and flipped.
        float side = rightHand ? 1f : -1f;
        var axis = new Vector3f(side * -0.4f, 0.6f, -0.65f).normalize();
        var screenRoll = quaternionf.transform(new Vector3f(0, 0, 1));
        var roll = screenRoll.sub(new Vector3f(axis).mul(screenRoll.dot(axis)))
            .normalize().negate();
        // The columns are X = axis x roll, Y = axis and Z = roll. Axis and roll are unit length
        // and perpendicular, so this is a rotation, as setFromNormalized needs.
        var rotation = new Matrix3f(new Vector3f(axis).cross(roll), axis, roll);
        // Puts the model point (side * 1.5, 8.3) pixels at the origin, then
        // shifts by the arm's half width for the player's model.
        var offset = rotation.transform(new Vector3f(side * 1.5f, 8.3f, 0)).mul(0.0625f);
        poseStack.method_22903();
        // For the right hand the unrotated point is (1.5, 8.3, 0) / 16 = (0.094, 0.519, 0) blocks.
        poseStack.method_46416(-offset.x, -offset.y, -offset.z);
        poseStack.method_22907(new Quaternionf().setFromNormalized(rotation));
        poseStack.method_46416(side * ("slim".equals(player.method_3121()) ? 0.5f : 1) / 16, 0, 0);
        var skin = player.method_3117();
        part.method_22698(poseStack, bufferSource.getBuffer(class_1921.method_23572(skin)),
            packedLight, class_4608.field_21444);
        if (sleeve.field_3665)
            sleeve.method_22698(poseStack, bufferSource.getBuffer(class_1921.method_23580(skin)),
                packedLight, class_4608.field_21444);
        poseStack.method_22909();
        part.method_32085(parked);
        sleeve.method_32085(parkedSleeve);
    }

    /** First person: the counter and the player's arm take the place of the usual hand. */
    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
    public static final class Hands {
        @SubscribeEvent(priority = EventPriority.LOW)
        public static void hand(RenderHandEvent event) {
            // Low priority, and a hand already cancelled is left alone.
            if (event.isCanceled() || !event.getItemStack().method_31574(GammaBlock.GEIGER.get()))
                return;
            var player = class_310.method_1551().field_1724;
            // Returning before the cancel leaves the usual hand rendering in place.
            if (player == null || player.method_5767())
                return;
            event.setCanceled(true);
            // True when both comparisons agree, so swapping the main arm mirrors the counter's
            // side.
            boolean rightHand = (event.getHand() == class_1268.field_5808)
                == (player.method_6068() == class_1306.field_6183);
            float side = rightHand ? 1 : -1;
            var poseStack = event.getPoseStack();
            var bufferSource = event.getMultiBufferSource();
            int packedLight = event.getPackedLight();
            float time = player.field_6012 + event.getPartialTick();
            // Tilted toward the player and turned in toward the middle of the view.
            var quaternionf = class_7833.field_40714.rotationDegrees(25)
                .mul(class_7833.field_40716.rotationDegrees(-side * 62));
            poseStack.method_22903();
            poseStack.method_46416(side * 0.30f, -0.01f - event.getEquipProgress() * 0.6f, -0.85f);
            poseStack.method_22903();
            poseStack.method_22907(quaternionf);
            // One model unit becomes 0.04 blocks, so 25 units make a block.
            poseStack.method_22905(0.04f, 0.04f, 0.04f);
            // Hang the counter from where it is held.
            poseStack.method_46416(0, -HANDLE_Y, -HANDLE_Z);
            device(poseStack, bufferSource, packedLight, reading(), time);
            // With the scale and rotation popped, the arm draws in block units from the shared
            // translation and turns itself by quaternionf.
            poseStack.method_22909();
            arm(poseStack, bufferSource, packedLight, player, rightHand, quaternionf);
            poseStack.method_22909();
        }
    }

    static final class ItemRenderer extends class_756 {
        ItemRenderer(class_824 dispatcher,
                class_5599 models) {
            super(dispatcher, models);
        }

        @Override
        public void method_3166(class_1799 stack,
                class_811 transformType,
                class_4587 poseStack,
                class_4597 bufferSource, int packedLight, int packedOverlay) {
            poseStack.method_22903();
            // Center in the item's cube and scale the model down into it.
            poseStack.method_22904(0.5, 0.5, 0.5);
            // 17 model units fill one block; the shift then puts model point (0.9, 4.4, 1.2) at
            // the centre.
            poseStack.method_22905(1 / 17f, 1 / 17f, 1 / 17f);
            poseStack.method_22904(-0.9, -4.4, -1.2);
            var minecraft = class_310.method_1551();
            // With no player, time is 0 and reading() is 0 too, so the needle rests at 40 degrees.
            float time = minecraft.field_1724 == null ? 0
                : minecraft.field_1724.field_6012 + minecraft.method_1488();
            // Full brightness in the GUI, the world's light everywhere else.
            device(poseStack, bufferSource, transformType == class_811.field_4317
                ? 15728880 : packedLight, reading(), time);
            poseStack.method_22909();
        }
    }

    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void reload(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener((class_4013) resources -> groups = null); // re-read the .obj with the pack
        }
    }

    public static final IClientItemExtensions ITEM_EXTENSIONS =
        new IClientItemExtensions() {
            class_756 renderer;

            @Override
            public class_756 getCustomRenderer() {
                if (renderer == null) {
                    var minecraft = class_310.method_1551();
                    renderer = new ItemRenderer(minecraft.method_31975(),
                        minecraft.method_31974());
                }
                return renderer;
            }
        };

    private GeigerRender() {}
}
