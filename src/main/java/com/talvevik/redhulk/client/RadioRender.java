package com.talvevik.redhulk.client;

import com.talvevik.TankMesh;
import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5599;
import net.minecraft.class_756;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_824;

/** 3D item view of the military radio, drawn from its .tfmesh. */
public final class RadioRender extends class_756 {
    static final class_2960 TEXTURE = new class_2960("talvevik", "textures/item/military_radio_3d.png");
    /**
     * 1/170: 170 mesh units span one block.
     */
    static final float SCALE = 0.005882353F;     // tfmesh units -> blocks
    static TankMesh mesh;

    RadioRender(class_824 dispatcher, class_5599 models) { super(dispatcher, models); }

    static TankMesh mesh() {
        // Loaded on the first render and reused for every later one through the static field.
        if (mesh == null) mesh = TankMesh.load("/assets/talvevik/models/army/military_radio.tfmesh", TEXTURE, null);
        return mesh;
    }

    @Override
    public void method_3166(class_1799 stack, class_811 context, class_4587 pose, class_4597 buf, int light, int overlay) {
        TankMesh m = mesh();

        pose.method_22903();
        // Centre in the item's block space, turn it around and scale the mesh down.
        pose.method_22904(0.5D, 0.0D, 0.5D);
        pose.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
        pose.method_22905(SCALE, SCALE, SCALE);

        // Hide the antenna bone in the field_4317 display context.
        boolean[] hide = null;
        Integer antennaBone = m.index.get("antenna");
        // The array is built only when the mesh has an antenna bone. Otherwise hide stays null and
        // every bone is drawn.
        if (antennaBone != null && context == class_811.field_4317) {
            hide = new boolean[m.bones.length];
            hide[antennaBone] = true;
        }
        m.render(pose, buf, m.matrices(null), light, overlay, hide, 1, 1, 1, 0);
        pose.method_22909();
    }

    /** Client item extensions that supply this renderer, created on first use. */
    public static final IClientItemExtensions EXTENSIONS = new IClientItemExtensions() {
        class_756 renderer;
        @Override public class_756 getCustomRenderer() {
            // Built on first request and then cached, so one renderer serves all radio stacks.
            if (renderer == null) {
                class_310 mc = class_310.method_1551();
                renderer = new RadioRender(mc.method_31975(), mc.method_31974());
            }
            return renderer;
        }
    };
}
