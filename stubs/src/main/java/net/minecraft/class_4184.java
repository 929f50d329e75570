// Stand-in for Minecraft 1.20.1's class_4184 (intermediary name; the camera): only what the mod calls.
// Position and yaw/pitch are set by the host; the rotation and the three basis vectors follow from
// them (yaw 0 looks to +z, positive pitch looks down).
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private float yaw;
    private float pitch;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f horizontalPlane = new Vector3f(0, 0, 1);
    private final Vector3f verticalPlane = new Vector3f(0, 1, 0);
    private final Vector3f diagonalPlane = new Vector3f(1, 0, 0);

    /** Places the camera. */
    public void update(class_243 position, float yaw, float pitch) {
        this.pos = position;
        this.yaw = yaw;
        this.pitch = pitch;
        rotation.rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0f);
        rotation.transform(horizontalPlane.set(0, 0, 1));
        rotation.transform(verticalPlane.set(0, 1, 0));
        rotation.transform(diagonalPlane.set(1, 0, 0));
    }

    private class_1922 field_18710; // area
    private class_1297 field_18711; // focused entity

    /** Sets the camera up for a frame: at the entity's eyes with its look; in third person moved back (up to 4
     *  blocks, less where a block is in the way), turned round when the view is from the front. */
    public void method_19321(class_1922 area, class_1297 focused, boolean thirdPerson, boolean inverseView, float tickDelta) {
        this.field_18710 = area;
        this.field_18711 = focused;
        method_19325(focused.method_5705(tickDelta), focused.method_5695(tickDelta));
        // Uses the entity's eye position directly; the game's camera eases the eye height between
        // ticks, for example when sneaking.
        method_19322(focused.method_5836(tickDelta));
        distance = 0.0;
        // Unlike the game, first person does not turn a sleeping entity's view toward its bed.
        if (thirdPerson) {
            if (inverseView) method_19325(yaw + 180.0F, -pitch);
            distance = method_19318(4.0);
            method_19322(pos.method_1020(new class_243(horizontalPlane).method_1021(distance)));
        }
    }

    /** How far back the last setup moved the camera (0 in first person); the host's status shows it. */
    public double distance;

    /** Forge's extension: the angles the camera-angles event settled on, the position kept. */
    public void setAnglesInternal(float yaw, float pitch) { update(pos, yaw, pitch); }

    /** How far back the camera can go, up to the wanted distance, before a block is in the way. */
    protected double method_19318(double distance) {
        class_243 back = new class_243(horizontalPlane).method_1021(-1.0);
        // Samples one line every 0.1 blocks against collision shapes; the game casts eight
        // visual-shape rays from corners around the camera and keeps the nearest hit.
        for (double d = 0.0; d < distance; d += 0.1) {
            class_2338 at = class_2338.method_49638(pos.method_1019(back.method_1021(d + 0.1)));
            if (!field_18710.method_8320(at).method_26220(field_18710, at).method_1110()) return d;
        }
        return distance;
    }

    protected void method_19322(class_243 position) { update(position, yaw, pitch); }

    protected void method_19325(float yaw, float pitch) { update(pos, yaw, pitch); }

    /** The name the mod's invoker mixin (InnerCameraAccess) asks for; the host's loader exposes it. */
    protected void setPosition(double x, double y, double z) { this.pos = new class_243(x, y, z); }

    public class_243 method_19326() { return pos; }

    public float method_19329() { return pitch; }

    public float method_19330() { return yaw; }

    /** Looking direction. */
    public Vector3f method_19335() { return horizontalPlane; }

    /** Camera up. */
    public Vector3f method_19336() { return verticalPlane; }

    /** Camera left. */
    public Vector3f method_35689() { return diagonalPlane; }

    public Quaternionf method_23767() { return rotation; }
}
