/*
 * Renders a bomb entity and its item form from an OBJ mesh read through the client resource
 * manager, plus flat colored quads for status lamps and a camera-facing halo that change with the
 * entity's fuse. The parsed mesh lives in the static mesh array, shared by the entity path
 * (method_3936, which draws the mesh and then calls lights) and the item path (ItemRenderer,
 * reached through ITEM_EXTENSIONS). The first draw fills the array, and the reload listener
 * registered in Setup clears it so the next draw parses the file again. Setup also binds renderers
 * to the two entity types on the client.
 */
package com.talvevik.origin.client;

import com.talvevik.FastVertex;
import com.talvevik.origin.GammaBombEntity;
import com.talvevik.origin.GammaOrigin;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.EntityRenderersEvent;
import com.zemobaki.forgeport.client.event.RegisterClientReloadListenersEvent;
import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.class_5617;
import net.minecraft.class_6344;
import net.minecraft.class_756;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_824;
import net.minecraft.class_897;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GammaBombRenderer extends class_897<GammaBombEntity>
{
    static final class_2960 TEXTURE = new class_2960("talvevik", "textures/entity/gamma_bomb.png");
    static final class_2960 MODEL = new class_2960("talvevik", "models/entity/gamma_bomb.obj");
    static final float R = 0.4f;
    /**
     * AXIS is added to the vertical coordinate of the panel point in lights; PANEL is the panel
     * tilt, 44 degrees in radians, fed to the cosine and sine there.
     */
    static final float AXIS = 0.73f;
    static final float PANEL = (float) Math.toRadians(44.0);
    /**
     * Vertex cache shared by every renderer: null means not loaded or cleared by a reload, and an
     * empty array means the last load failed, so nothing is drawn.
     */
    static float[] mesh;

    public GammaBombRenderer(class_5617.class_5618 context)
    {
        super(context);
        this.field_4673 = 0.7f;
    }

    @Override public class_2960 method_3931(GammaBombEntity entity) { return TEXTURE; }

    // Loads the OBJ model once into interleaved vertices: position (3), uv (2), normal (3).
    static float[] mesh()
    {
        // Returns even the empty array left by a failed load, so parsing happens at most once
        // between reloads.
        if (mesh != null) return mesh;
        List<float[]> positions = new ArrayList<>();
        List<float[]> uvs = new ArrayList<>();
        List<float[]> normals = new ArrayList<>();
        List<Float> vertices = new ArrayList<>();

        try (InputStream stream = class_310.method_1551().method_1478().getResourceOrThrow(MODEL).method_14482();
             BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Blank lines split to a single empty token, and comments or unknown keywords fall
                // to the default branch, so only v, vt, vn and f lines are read.
                String[] parts = line.trim().split("\\s+");
                switch (parts[0])
                {
                    case "v" -> positions.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
                    // The second texture coordinate is stored as 1 minus its value, flipping it
                    // vertically.
                    case "vt" -> uvs.add(new float[]{Float.parseFloat(parts[1]), 1.0f - Float.parseFloat(parts[2])});
                    case "vn" -> normals.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
                    case "f" -> {
                        // Triangles are emitted as quads by repeating the last corner.
                        for (int index : new int[]{1, 2, 3, 3})
                        {
                            // Each corner must be in v/vt/vn form with 1-based indices, hence the
                            // minus one; only corners 1 to 3 are read, so a fourth corner on a
                            // face is not used. Example: f 1/1/1 2/2/1 3/3/1 appends 4 vertices of
                            // 8 floats, 32 in all.
                            String[] indexParts = parts[index].split("/");
                            float[] position = positions.get(Integer.parseInt(indexParts[0]) - 1);
                            float[] uv = uvs.get(Integer.parseInt(indexParts[1]) - 1);
                            float[] normal = normals.get(Integer.parseInt(indexParts[2]) - 1);
                            float[] vertex = {position[0], position[1], position[2], uv[0], uv[1], normal[0], normal[1], normal[2]};
                            for (float value : vertex) vertices.add(value);
                        }
                    }
                    default -> { }
                }
            }
        }
        catch (Exception e) { return mesh = new float[0]; }
        // Copies the boxed list into the primitive array that drawMesh walks with stride 8.
        mesh = new float[vertices.size()];
        for (int index = 0; index < mesh.length; index++) mesh[index] = vertices.get(index);
        return mesh;
    }

    static void drawMesh(class_4587.class_4665 pose, class_4588 consumer, int light)
    {
        float[] mesh = mesh();
        Matrix4f matrix = pose.method_23761();
        Matrix3f normalMatrix = pose.method_23762();
        // The index+7 bound skips a trailing partial record. Each vertex goes out white with full
        // alpha, the fixed overlay field_21444 and the caller's light, transformed by the pose
        // matrix and its normal matrix.
        for (int index = 0; index+7 < mesh.length; index += 8)
            FastVertex.put(consumer, matrix, normalMatrix,
                    mesh[index], mesh[index+1], mesh[index+2], 1, 1, 1, 1,
                    mesh[index+3], mesh[index+4], class_4608.field_21444, light, mesh[index+5], mesh[index+6], mesh[index+7]);
    }

    /**
     * Emits one four-vertex quad centered on (x, y, z), spanning plus and minus height along
     * (normalX, normalY) and plus and minus length along z, shifted 0.004 along (right1x,
     * right1y); only position and color are written.
     */
    static void lamp(class_4588 consumer, Matrix4f matrix, float x, float y, float z,
                     float normalX, float normalY, float right1x, float right1y, float height, float length,
                     float red, float green, float blue, float alpha)
    {
        // Lift slightly off the panel surface to avoid z-fighting.
        float up1x = right1x*0.004f, up1y = right1y*0.004f;
        consumer.method_22918(matrix, x - normalX*height + up1x, y - normalY*height + up1y, z - length).method_22915(red, green, blue, alpha).method_1344();
        consumer.method_22918(matrix, x + normalX*height + up1x, y + normalY*height + up1y, z - length).method_22915(red, green, blue, alpha).method_1344();
        consumer.method_22918(matrix, x + normalX*height + up1x, y + normalY*height + up1y, z + length).method_22915(red, green, blue, alpha).method_1344();
        consumer.method_22918(matrix, x - normalX*height + up1x, y - normalY*height + up1y, z + length).method_22915(red, green, blue, alpha).method_1344();
    }

    static void halo(class_4588 consumer, Matrix4f matrix, Quaternionf billboard,
                     float x, float y, float z, float scale, float red, float green, float blue)
    {
        // The billboard rotation maps unit x and y to the quad's axes; with scale 0.42 the outer
        // quad is 0.84 on a side and the core 0.378.
        Vector3f right = billboard.transform(new Vector3f(1,0,0)).mul(scale);
        Vector3f up = billboard.transform(new Vector3f(0,1,0)).mul(scale);
        // Outer dim quad first, then a smaller full-brightness core.
        for (int passIndex = 0; passIndex < 2; passIndex++)
        {
            // Both passes share one center; only the color is scaled, and alpha stays 1.
            float reach = passIndex == 0 ? 1f : 0.45f;
            float brighten = passIndex == 0 ? 0.55f : 1f;
            consumer.method_22918(matrix, x - right.x*reach - up.x*reach, y - right.y*reach - up.y*reach, z - right.z*reach - up.z*reach).method_22915(red*brighten, green*brighten, blue*brighten, 1f).method_1344();
            consumer.method_22918(matrix, x + right.x*reach - up.x*reach, y + right.y*reach - up.y*reach, z + right.z*reach - up.z*reach).method_22915(red*brighten, green*brighten, blue*brighten, 1f).method_1344();
            consumer.method_22918(matrix, x + right.x*reach + up.x*reach, y + right.y*reach + up.y*reach, z + right.z*reach + up.z*reach).method_22915(red*brighten, green*brighten, blue*brighten, 1f).method_1344();
            consumer.method_22918(matrix, x - right.x*reach + up.x*reach, y - right.y*reach + up.y*reach, z - right.z*reach + up.z*reach).method_22915(red*brighten, green*brighten, blue*brighten, 1f).method_1344();
        }
    }

    // Status lamps on the slanted panel; they blink faster as the fuse runs down.
    static void lights(class_4587.class_4665 pose, class_4597 source, int fuse, float time, Quaternionf billboard)
    {
        class_4588 consumer = source.getBuffer(class_1921.method_23593());
        Matrix4f matrix = pose.method_23761();
        float cosine = class_3532.method_15362(PANEL), sine = class_3532.method_15374(PANEL);
        // (normalX, normalY) points across the tilted panel and (cosine, sine) along it; the base
        // point lies 0.436 along the panel from (0, AXIS), about (0.314, 1.033) at 44 degrees.
        float normalX = -sine, normalY = cosine;
        float rightX = cosine*0.436f, rightY = AXIS + sine*0.436f;
        boolean armed = fuse >= 0;
        // An armed period is fuse/10 clamped to 2..20, so fuse 100 gives 10 and lit holds for the
        // first half of each cycle, 5 on and 5 off; fuse 300 clamps to 20, fuse 15 to 2. A
        // negative fuse is unarmed: period 40, and lit is always false.
        float period = armed ? class_3532.method_15363(fuse/10f, 2f, 20f) : 40f;
        boolean lit = armed && (time % period) < period*0.5f;
        for (int index = 0; index < 4; index++)
        {
            // The four lamps sit along z at -0.045, 0.025, 0.095 and 0.165.
            float leftX = -0.044999998f + index * 0.07f;
            // Lamps switch on in turn as fuse drops below 180, 140, 100 and 60; on lamps pulse
            // between 1 and 0.55, off lamps stay at 0.25 when armed and 0.12 when not. Example:
            // fuse 120 turns on lamps 0 and 1 only.
            float alpha = armed && fuse < 180-index*40 ? (lit ? 1f : 0.55f) : (armed ? 0.25f : 0.12f);
            // Below fuse 60 the color changes from red-dominant to green-dominant; alpha only
            // scales brightness, since each quad's own alpha is passed as 1.
            float red = fuse >= 0 && fuse < 60 ? 0.3f*alpha : alpha;
            float green = fuse >= 0 && fuse < 60 ? alpha : 0.12f*alpha;
            lamp(consumer, matrix, rightX + normalX*0.03f, rightY + normalY*0.03f, leftX, normalX, normalY, cosine, sine, 0.026f, 0.026f, red, green, 0.08f*alpha, 1f);
        }
        if (armed)
        {
            // Progress runs from 0 at fuse 200 or more to 1 at fuse 0; fuse 100 gives 0.5.
            float second2 = class_3532.method_15363(1f - fuse/200f, 0f, 1f);
            // A bar on the far side of the panel from the lamps: center -0.04+0.1p with
            // half-length 0.1p+0.002 keeps its start at z -0.042 while the far end grows to
            // -0.038+0.2p, reaching 0.162 at p=1.
            lamp(consumer, matrix, rightX - normalX*0.055f, rightY - normalY*0.055f, -0.040000003f+0.1f*second2, normalX, normalY, cosine, sine, 0.012f, 0.1f*second2+0.002f, 0.2f, 1f, 0.25f, 1f);
            // The halo shows only while lit, 0.08 further along the panel at z 0.06; below fuse 60
            // it grows from 0.42 to 0.55 and turns from red to green.
            if (lit) halo(consumer, matrix, billboard, rightX + cosine*0.08f, rightY + sine*0.08f, 0.06f,
                    fuse < 60 ? 0.55f : 0.42f, fuse < 60 ? 0.3f : 1f, fuse < 60 ? 1f : 0.12f, 0.06f);
        }
    }

    @Override
    public void method_3936(GammaBombEntity entity, float yaw, float partialTicks, class_4587 stack, class_4597 source, int light)
    {
        // Everything up to the pop is rotated by the negated method_36454 value; popping before
        // the super call leaves the super call's drawing unrotated.
        stack.method_22903();
        stack.method_22907(class_7833.field_40716.rotationDegrees(-entity.method_36454()));
        drawMesh(stack.method_23760(), source.getBuffer(class_1921.method_23578(TEXTURE)), light);
        // The billboard premultiplies the quaternion from field_4676.method_24197() by the
        // opposite, positive yaw rotation, which cancels the stack's rotation so the halo keeps
        // that quaternion's orientation whatever the yaw. Time, field_6012 plus partialTicks,
        // drives the blink.
        lights(stack.method_23760(), source, entity.fuse(), entity.field_6012+partialTicks,
                new Quaternionf(field_4676.method_24197()).premul(class_7833.field_40716.rotationDegrees(entity.method_36454())));
        stack.method_22909();
        super.method_3936(entity, yaw, partialTicks, stack, source, light);
    }

    static final class ItemRenderer extends class_756
    {
        ItemRenderer(class_824 blockEntities, class_5599 models) { super(blockEntities, models); }

        @Override
        public void method_3166(class_1799 stack, class_811 context, class_4587 poseStack, class_4597 source, int light, int overlay)
        {
            poseStack.method_22903();
            // Moves and shrinks the model to a third of its size for item display; only the mesh
            // is drawn, without lamps or halo.
            poseStack.method_22904(0.5, 0.2, 0.5);
            poseStack.method_22905(0.33f, 0.33f, 0.33f);
            drawMesh(poseStack.method_23760(), source.getBuffer(class_1921.method_23578(TEXTURE)),
                    context == class_811.field_4317 ? 15728880 : light);
            poseStack.method_22909();
        }
    }

    public static final IClientItemExtensions ITEM_EXTENSIONS = new IClientItemExtensions()
    {
        // Built on the first getCustomRenderer call from the client's method_31975 and
        // method_31974 values, then returned by every later call.
        class_756 renderer;
        @Override public class_756 getCustomRenderer()
        {
            if (renderer == null)
            {
                class_310 minecraft = class_310.method_1551();
                renderer = new ItemRenderer(minecraft.method_31975(), minecraft.method_31974());
            }
            return renderer;
        }
    };

    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup
    {
        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event)
        {
            // Binds GammaOrigin.BOMB to this renderer and GammaOrigin.FALLOUT to class_6344.
            event.registerEntityRenderer(GammaOrigin.BOMB.get(), GammaBombRenderer::new);
            event.registerEntityRenderer(GammaOrigin.FALLOUT.get(), class_6344::new);
        }

        @SubscribeEvent
        public static void reload(RegisterClientReloadListenersEvent event)
        {
            // Clearing the cache on each resource reload makes the next mesh() call parse the
            // model again, which also retries after a failed load.
            event.registerReloadListener((class_4013) manager -> mesh = null);
        }
    }
}
