package com.talvevik.amadeus.client;

import com.talvevik.TankMesh;
import com.talvevik.amadeus.AmadeusDrone;

import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

/**
 * The Tactical Drone through the shared {@link TankMesh} pipeline: the
 * rotor bones spin, the body tilts into its own flight motion - pitched
 * along its heading, banked into lateral drift - with a lazy bob, and it
 * rocks side to side when disabled.
 */
public final class AmadeusDroneRenderer extends class_897<AmadeusDrone> {

    static final class_2960 TEXTURE = new class_2960(
            "talvevik", "textures/entity/army/tactical_drone.png");
    /** Model units to blocks: 22 units make one block. */
    static final float SCALE = 1F / 22F;

    /**
     * Loaded once, on the first render, and shared by all drones.
     */
    static TankMesh mesh;

    public AmadeusDroneRenderer(class_5617.class_5618 context) {
        super(context);
        field_4673 = 0.35F;
    }

    static TankMesh mesh() {
        if (mesh == null) {
            mesh = TankMesh.load("/assets/talvevik/models/army/tactical_drone.tfmesh",
                    TEXTURE, null);
        }
        return mesh;
    }

    @Override
    public class_2960 method_3931(AmadeusDrone drone) {
        return TEXTURE;
    }

    @Override
    public void method_3936(AmadeusDrone drone, float yaw, float partialTick,
            class_4587 pose, class_4597 buffers, int light) {
        TankMesh mesh = mesh();
        float age = drone.field_6012 + partialTick;

        // Rig pose: every rotor spins (alternate bones counter-rotate); when
        // disabled they turn slowly.
        float[][] transforms = new float[mesh.bones.length][6];
        // Rotor speed in degrees per tick of age: 47 in flight, 4 when disabled.
        float spin = drone.disabled() ? age * 4F : age * 47F;
        for (int i = 0; i < mesh.bones.length; i++) {
            if (mesh.bones[i].startsWith("rotor")) {
                // Even and odd bone indices spin in opposite directions.
                transforms[i][1] = i % 2 == 0 ? spin : -spin;
            }
        }

        // Flight lean: velocity measured against the yaw in model space,
        // then pitch along the heading and a touch of roll.
        double dx = drone.method_23317() - drone.field_6014;
        double dz = drone.method_23321() - drone.field_5969;
        // Yaw is interpolated between ticks along the shorter way round.
        float riding = class_3532.method_17821(partialTick, drone.field_5982, drone.method_36454());
        double yawRad = Math.toRadians(riding);
        // Rotates the world displacement into the drone's frame: forward runs along the heading,
        // strafe runs across it.
        double forward = -dx * Math.sin(yawRad) + dz * Math.cos(yawRad);
        double strafe = dx * Math.cos(yawRad) + dz * Math.sin(yawRad);
        float tiltX = (float) class_3532.method_15350(forward * 60.0, -22.0, 22.0);
        float tiltZ = (float) class_3532.method_15350(strafe * 60.0, -22.0, 22.0);
        float bob = class_3532.method_15374(age * 0.18F) * 0.03F;

        pose.method_22903();
        pose.method_22904(0.0, 0.22 + bob, 0.0);
        pose.method_22907(class_7833.field_40716.rotationDegrees(180F - riding));
        pose.method_22907(class_7833.field_40714.rotationDegrees(-tiltX));
        pose.method_22907(class_7833.field_40718.rotationDegrees(tiltZ));
        if (drone.disabled()) pose.method_22907(class_7833.field_40718.rotationDegrees(
                class_3532.method_15374(age * 0.9F) * 12F));
        // Scaled after the translate and rotations, so the bob offset stays in blocks.
        pose.method_22905(SCALE, SCALE, SCALE);
        mesh.render(pose, buffers, mesh.matrices(transforms),
                light, class_4608.field_21444, null, 1, 1, 1, 0);
        pose.method_22909();

        // Called after the pop, so the base rendering uses the untransformed pose.
        super.method_3936(drone, yaw, partialTick, pose, buffers, light);
    }
}
