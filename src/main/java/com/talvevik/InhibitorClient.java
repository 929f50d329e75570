/*
 * Renders a wrist-worn device for players and as an inventory item, and sends an unstrap request
 * to the server from three client inputs. Geometry comes from a text model resource that groups()
 * parses once into per-group float arrays and caches in a static field. draw() turns one group
 * into vertices through the current pose. body() and strap() build the device from named groups,
 * and onArm() places the device on the first-person arm, on the third-person player Layer and in
 * the item cell. The reload listener in Setup clears the cache, so the next draw parses the model
 * again.
 */
package com.talvevik;

import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.EntityRenderersEvent;
import com.zemobaki.forgeport.client.event.RegisterClientReloadListenersEvent;
import com.zemobaki.forgeport.client.event.RenderArmEvent;
import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1007;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4013;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5599;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_756;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_824;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Client side of the gamma inhibitor: model loading, rendering on the arm and as an
 * item, and the controls for taking it off.
 *
 * <p>The needle turns around the dial axis and shakes while the charge is critical.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class InhibitorClient {

    /**
     * One texture serves both render types used below: the opaque parts and the see-through glass.
     */
    static final class_2960 TEXTURE =
        new class_2960("talvevik", "textures/entity/gamma_inhibitor.png");

    static final class_2960 MODEL =
        new class_2960("talvevik", "models/entity/gamma_inhibitor.obj");

    /** Dial centre, in model units; the needle turns around it. */
    static final float DIAL_X = 0F;
    static final float DIAL_Y = 6.95F;
    static final float DIAL_Z = 1.29F;

    /**
     * Null means not parsed yet. Each array holds 8 floats per vertex and 4 vertices per model
     * face.
     */
    static Map<String, float[]> groups;

    /** Item rendering through {@link ItemRenderer}, created on first use. */
    public static final IClientItemExtensions ITEM_EXTENSIONS = new IClientItemExtensions() {
        // Created once per extensions object and reused for every later call.
        class_756 renderer;

        public class_756 getCustomRenderer() {
            if (renderer == null) {
                class_310 mc = class_310.method_1551();
                renderer = new ItemRenderer(mc.method_31975(), mc.method_31974());
            }
            return renderer;
        }
    };

    /** Parses the model into per-group vertex lists, interleaved as pos/uv/normal. */
    static Map<String, float[]> groups() {
        // After a failed parse the cached empty map is returned, so parsing is not retried until a
        // reload clears the cache.
        if (groups != null) return groups;

        List<float[]> positions = new ArrayList<>();
        List<float[]> uvs = new ArrayList<>();
        List<float[]> normals = new ArrayList<>();
        Map<String, List<Float>> out = new HashMap<>();
        List<Float> current = null;

        try (InputStream in = class_310.method_1551().method_1478()
                .getResourceOrThrow(MODEL).method_14482();
             BufferedReader reader = new BufferedReader(
                 new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A blank line yields a single empty token, and comment or unknown lines match no
                // case, so both are ignored.
                String[] parts = line.trim().split("\\s+");
                switch (parts[0]) {
                    // A repeated group name reopens the same list, so its faces are appended to
                    // the earlier ones.
                    case "o" -> current = out.computeIfAbsent(parts[1], k -> new ArrayList<>());
                    case "v" -> positions.add(new float[] {
                        Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
                    // The v coordinate is flipped as 1 - v, so it counts down from the top of the
                    // texture.
                    case "vt" -> uvs.add(new float[] {
                        Float.parseFloat(parts[1]), 1F - Float.parseFloat(parts[2])});
                    case "vn" -> normals.add(new float[] {
                        Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
                    // Faces that appear before any group line go into "body".
                    case "f" -> {
                        if (current == null) {
                            current = out.computeIfAbsent("body", k -> new ArrayList<>());
                        }
                        // Each triangle becomes a quad by repeating its last vertex.
                        for (int i : new int[] {1, 2, 3, 3}) {
                            String[] ref = parts[i].split("/");
                            // Indices are 1-based. A zero, negative or out-of-range index throws,
                            // and the catch below handles it.
                            float[] p = positions.get(Integer.parseInt(ref[0]) - 1);
                            float[] t = uvs.get(Integer.parseInt(ref[1]) - 1);
                            float[] n = normals.get(Integer.parseInt(ref[2]) - 1);
                            // Layout per vertex: x, y, z, u, v, nx, ny, nz. draw() reads offsets
                            // 3-4 as uv and 5-7 as the normal.
                            float[] vertex = {p[0], p[1], p[2], t[0], t[1], n[0], n[1], n[2]};
                            for (float value : vertex) current.add(value);
                        }
                    }
                    default -> {}
                }
            }
        } catch (Exception e) {
            // A missing or broken model leaves every group empty.
            groups = new HashMap<>();
            // Returning here caches the empty map as well.
            return groups;
        }

        Map<String, float[]> built = new HashMap<>();
        // Copies each boxed list into a primitive array so that draw() loops over plain floats.
        out.forEach((name, list) -> {
            float[] array = new float[list.size()];
            for (int i = 0; i < array.length; i++) array[i] = list.get(i);
            built.put(name, array);
        });
        groups = built;
        return groups;
    }

    static void draw(class_4587.class_4665 pose, class_4588 vc, String group,
                     float r, float g, float b, float a, int light) {
        // An unknown group name, or any name after a failed parse, draws nothing.
        float[] tri = groups().get(group);
        if (tri == null) return;
        Matrix4f m = pose.method_23761();
        Matrix3f n = pose.method_23762();
        // Steps 8 floats at a time. The i + 7 bound skips a trailing partial vertex.
        for (int i = 0; i + 7 < tri.length; i += 8) {
            // Colour and light are the same for every vertex of the group. Only position, uv and
            // normal come from the array.
            FastVertex.put(vc, m, n, tri[i], tri[i + 1], tri[i + 2], r, g, b, a,
                tri[i + 3], tri[i + 4], class_4608.field_21444, light, tri[i + 5], tri[i + 6], tri[i + 7]);
        }
    }

    /** Charge status tint of the glow. */
    public static float[] tone(float charge, float time) {
        // Strict thresholds: charge 0.6 gives green, exactly 0.5 gives amber, 0.3 gives amber, and
        // 0.2 or below gives the blinking red.
        if (charge > 0.5F) return new float[] {0.45F, 1F, 0.5F};
        if (charge > 0.2F) return new float[] {1F, 0.78F, 0.25F};
        // The red switches between full and 0.35 brightness depending on the sign of
        // method_15374(time * 0.6). The green and blue channels scale with it.
        float blink = class_3532.method_15374(time * 0.6F) > 0F ? 1F : 0.35F;
        return new float[] {blink, 0.2F * blink, 0.12F * blink};
    }

    /** Draws the whole device in the current space of the pose stack. */
    public static void device(class_4587 poseStack, class_4597 buffer, int light, float charge, float time) {
        // Both parts use the same pose, so the strap and the body share one model space.
        strap(poseStack, buffer, light);
        body(poseStack, buffer, light, charge, time);
    }

    static void strap(class_4587 poseStack, class_4597 buffer, int light) {
        draw(poseStack.method_23760(), buffer.getBuffer(class_1921.method_23578(TEXTURE)),
            "strap", 1F, 1F, 1F, 1F, light);
    }

    static void body(class_4587 poseStack, class_4597 buffer, int light, float charge, float time) {
        class_4587.class_4665 pose = poseStack.method_23760();
        class_4588 solid = buffer.getBuffer(class_1921.method_23578(TEXTURE));

        draw(pose, solid, "body", 1F, 1F, 1F, 1F, light);
        // The screen is drawn at full brightness.
        draw(pose, solid, "lcd", 0.92F, 0.96F, 0.93F, 1F, 15728880);

        float[] tint = tone(charge, time);
        // The same pulse factor multiplies all three channels, so the hue from tone() is kept and
        // only the brightness varies.
        float pulse = 0.85F + 0.15F * class_3532.method_15374(time * 0.15F);
        draw(pose, solid, "glow", tint[0] * pulse, tint[1] * pulse, tint[2] * pulse, 1F, 15728880);

        // The needle turns around its own axis, which goes through the dial centre.
        poseStack.method_22903();
        poseStack.method_46416(DIAL_X, DIAL_Y, DIAL_Z);
        // Charge is clamped to 0..1 first. Charge 1 gives 150, 0.5 gives 270 and 0 gives 390
        // degrees.
        float sweep = 150F + 240F * (1F - class_3532.method_15363(charge, 0F, 1F));
        float jitter = class_3532.method_15374(time * 1.3F);
        // Below 0.2 the jitter swings the needle by up to 4 degrees, otherwise by up to 0.6.
        // Example: charge 0.5 gives 270 - 90 = 180 degrees plus at most 0.6.
        float shake = charge < 0.2F ? 4F : 0.6F;
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(sweep + jitter * shake - 90F));
        draw(poseStack.method_23760(), solid, "needle", 1F, 1F, 1F, 1F, 15728880);
        // The glass below uses the pose captured before the push, so it is not rotated with the
        // needle.
        poseStack.method_22909();

        // Last: the dome is see-through.
        draw(pose, buffer.getBuffer(class_1921.method_23580(TEXTURE)),
            "glass", 1F, 1F, 1F, 1F, light);
    }

    /** Draws the device on a wrist, starting from the arm's model space. */
    public static void onArm(class_4587 poseStack, class_4597 buffer, int light,
                             boolean right, boolean slim, float charge, float time) {
        poseStack.method_22903();
        // 0.0625 is 1/16, so the offsets and the model below are in sixteenths of the arm's unit.
        poseStack.method_22905(0.0625F, 0.0625F, 0.0625F);
        // Right arm: x = -3, or -2 for slim arms. Left arm: the mirror, +3 or +2. Both move by -2
        // in y.
        poseStack.method_46416(right ? (slim ? -2F : -3F) : (slim ? 2F : 3F), -2F, 0F);
        // Opposite angles on the two sides keep the device mirrored between the arms.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(right ? -90F : 90F));
        // Slim arms also compress the device's depth to 78 percent.
        if (slim) poseStack.method_22905(1F, 1F, 0.78F);
        device(poseStack, buffer, light, charge, time);
        poseStack.method_22909();
    }

    public static float charge(class_1657 player) {
        // The same value drives worn(): 0 or less means the device is absent. On the arm it is the
        // charge for tone() and the needle.
        return ZemoBakiAPI.flag(player, TalveVik.POWER, "inhibitor");
    }

    public static boolean worn(class_1657 player) {
        return charge(player) > 0F;
    }

    static boolean slim(class_742 player) {
        // Any other model name, including null, counts as the wide arm.
        return "slim".equals(player.method_3121());
    }

    /** Draws the device on the first-person main arm. */
    @SubscribeEvent
    public static void firstPerson(RenderArmEvent event) {
        class_742 player = event.getPlayer();
        // Only the arm the event renders that is also the player's main arm gets the device.
        if (!worn(player) || event.getArm() != player.method_6068()) return;

        // Players whose renderer is not a class_1007 are skipped.
        if (!(class_310.method_1551().method_1561().method_3953(player) instanceof class_1007 renderer)) return;
        class_591<class_742> model = renderer.method_4038();

        // Reset the model pose before reading the arm transform.
        model.field_3447 = 0F;
        model.field_3400 = false;
        model.field_3396 = 0F;
        // Called with all motion and angle inputs at zero, so the arm pose comes only from the
        // reset fields above.
        model.method_17087(player, 0, 0, 0, 0, 0);

        boolean right = event.getArm() == class_1306.field_6183;
        class_630 arm = right ? model.field_3401 : model.field_27433;
        // Zeroed after method_17087, so the value that call set does not reach the transform.
        arm.field_3654 = 0F;

        class_4587 poseStack = event.getPoseStack();
        poseStack.method_22903();
        arm.method_22703(poseStack);
        onArm(poseStack, event.getMultiBufferSource(), event.getPackedLight(), right,
            slim(player), charge(player), player.field_6012 + class_310.method_1551().method_1488());
        poseStack.method_22909();
    }

    /** Sneak-using the empty main hand in the air takes the device off. */
    @SubscribeEvent
    public static void unstrap(PlayerInteractEvent.RightClickEmpty event) {
        class_1657 player = event.getEntity();
        // All three conditions must hold: sneaking, an empty main hand and a worn device.
        if (player.method_21823() && player.method_6047().method_7960() && worn(player)) {
            GammaInhibitor.NET.sendToServer(new GammaInhibitor.Unstrap());
        }
    }

    /** The same when a block is clicked; the click is then consumed. */
    @SubscribeEvent
    public static void unstrapOnBlock(PlayerInteractEvent.RightClickBlock event) {
        class_1657 player = event.getEntity();
        // The check runs only on the client level and only for the main hand, so a single click
        // sends one request.
        if (!event.getLevel().field_9236 || event.getHand() != class_1268.field_5808) return;
        if (player.method_21823() && player.method_6047().method_7960() && worn(player)) {
            GammaInhibitor.NET.sendToServer(new GammaInhibitor.Unstrap());
            event.setCanceled(true);
            // Cancelling with a result stops the block from reacting to the same click.
            event.setCancellationResult(class_1269.field_5812);
        }
    }

    /** The same, bound to a key. */
    @SubscribeEvent
    public static void key(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so the keys are polled once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        // The loop drains every queued press. A press made while no player exists or a screen is
        // open is consumed and discarded.
        while (WallKeys.INHIBITOR.method_1436()) {
            if (mc.field_1724 == null || mc.field_1755 != null) continue;
            if (worn(mc.field_1724)) {
                GammaInhibitor.NET.sendToServer(new GammaInhibitor.Unstrap());
            } else {
                // A player without the device gets a message instead of a request to the server.
                mc.field_1724.method_7353(class_2561.method_43470("You are not wearing a gamma inhibitor.")
                    .method_27692(class_124.field_1080), true);
            }
        }
    }

    private InhibitorClient() {}

    /** Draws the device on the main arm of rendered players. */
    public static final class Layer extends class_3887<class_742, class_591<class_742>> {

        public Layer(class_3883<class_742, class_591<class_742>> parent) {
            super(parent);
        }

        @Override
        public void method_4199(class_4587 poseStack, class_4597 buffer, int light,
                                class_742 player, float limbSwing, float limbSwingAmount,
                                float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            if (!worn(player) || player.method_5767()) return;
            boolean right = player.method_6068() == class_1306.field_6183;
            class_630 arm = right ? method_17165().field_3401 : method_17165().field_27433;
            // A hidden arm, for example one turned off by the model, also hides the device.
            if (!arm.field_3665) return;

            poseStack.method_22903();
            arm.method_22703(poseStack);
            // Here partialTicks supplies the fraction that method_1488 supplies in first person.
            onArm(poseStack, buffer, light, right, slim(player), charge(player), player.field_6012 + partialTicks);
            poseStack.method_22909();
        }
    }

    // ---- Inventory item ----

    static final class ItemRenderer extends class_756 {

        ItemRenderer(class_824 blockEntityRenderDispatcher, class_5599 entityModelSet) {
            super(blockEntityRenderDispatcher, entityModelSet);
        }

        @Override
        public void method_3166(class_1799 stack, class_811 context, class_4587 poseStack,
                                class_4597 buffer, int light, int overlay) {
            poseStack.method_22903();
            // Moving to the cell centre before scaling and rotating keeps the rotation centred on
            // the cell.
            poseStack.method_22904(0.5, 0.5, 0.5);
            // Scale the model units down to the item cell.
            poseStack.method_22905(1F / 9F, 1F / 9F, 1F / 9F);
            poseStack.method_22907(class_7833.field_40718.rotationDegrees(180F));
            // Centre the device in the cell.
            poseStack.method_22904(0.0, -8.4D, 2D);
            // Damaged stacks show wear as charge. Example: damage 30 of 120 gives 0.75, which
            // shows green. Stacks that cannot take damage show 1.
            float health = stack.method_7963()
                ? 1F - (float) stack.method_7919() / stack.method_7936() : 1F;
            class_310 mc = class_310.method_1551();
            // With no player loaded, time stays at 0, so the needle jitter and the glow pulse are
            // frozen.
            float time = mc.field_1724 == null
                ? 0F : mc.field_1724.field_6012 + mc.method_1488();
            // In the field_4317 context the device is drawn at full light instead of the given
            // light.
            device(poseStack, buffer, context == class_811.field_4317 ? 15728880 : light, health, time);
            poseStack.method_22909();
        }
    }

    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {

        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers event) {
            // The key set is cast through a raw Set so each entry can be passed to getSkin as a
            // String.
            for (String type : (Set<String>) (Set) event.getSkins()) {
                if (event.getSkin(type) instanceof class_1007 renderer) {
                    // Every skin type whose renderer is a class_1007 gets its own Layer.
                    renderer.method_4046(new Layer((class_3883) renderer));
                }
            }
        }

        /** Drops the parsed model so it is read again after a resource reload. */
        @SubscribeEvent
        public static void reload(RegisterClientReloadListenersEvent event) {
            // The next draw finds null and parses the model from the reloaded resources.
            event.registerReloadListener((class_4013) manager -> InhibitorClient.groups = null);
        }
    }
}
