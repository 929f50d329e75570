// Stand-in for Minecraft 1.20.1's class_1297 (intermediary name; an entity: id and UUID, position, velocity, rotation,
// bounding box from its dimensions, vehicle and passengers, age, fire, removal, NBT and Forge's persistent data): only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final class_1299<?> type;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID field_6021 = UUID.randomUUID();
    private class_1937 world;
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    private class_238 boundingBox;
    private class_4048 dimensions;
    private class_4050 pose = class_4050.field_18076;
    private float standingEyeHeight;
    private boolean onGround;
    private class_5529 removalReason;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    private int fireTicks = -1;
    private int frozenTicks;
    private int air = 300;
    private boolean noGravity, sneaking, sprinting, swimming, invisible, glowing, invulnerable, silent;
    private class_2561 customName;
    private boolean customNameVisible;
    private class_2487 persistentData;

    public final class_5819 field_5974 = class_5819.method_43047();
    protected final class_2945 field_6011;
    public int field_6012;
    public boolean field_5960;
    /** Drawn even when its box is outside the view (set by big entities). */
    public boolean field_23807;
    public boolean field_5976, field_5992;
    public boolean field_6007, field_6037;
    public int field_6008;
    public double field_6014, field_6036, field_5969;
    public double field_6038, field_5971, field_5989;
    public float field_5982, field_6004;
    public float field_6017;
    public float field_5973, field_6039;
    public boolean field_27857, field_28628;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.dimensions = type == null ? class_4048.method_18384(0.6F, 1.8F) : type.method_18386();
        this.field_6011 = new class_2945(this);
        method_5693();
        method_5814(0.0, 0.0, 0.0);
        this.standingEyeHeight = method_18378(class_4050.field_18076, dimensions);
    }

    // --- identity -------------------------------------------------------------------------------

    /** Registers the entity's tracked data; subclasses add theirs. */
    protected void method_5693() {}

    public class_2945 method_5841() { return field_6011; }
    public class_1299<?> method_5864() { return type; }
    public int method_5628() { return id; }
    public void method_5838(int id) { this.id = id; }
    public UUID method_5667() { return field_6021; }
    public void method_5826(UUID uuid) { this.field_6021 = uuid; }
    public String method_5845() { return field_6021.toString(); }
    public class_1937 method_37908() { return world; }
    public void method_51502(class_1937 world) { this.world = world; }
    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }
    /**
     * All entities share this one damage-sources object, whereas Minecraft's entity takes it from
     * the world it is in.
     */
    public class_8109 method_48923() { return DAMAGE_SOURCES; }
    private static final class_8109 DAMAGE_SOURCES = new class_8109();

    /** Forge extension: data kept with the entity and saved under "ForgeData". */
    public class_2487 getPersistentData() {
        if (persistentData == null) persistentData = new class_2487();
        return persistentData;
    }

    // --- names ----------------------------------------------------------------------------------

    public class_2561 method_5797() { return customName; }
    public boolean method_16914() { return customName != null; }
    public void method_5665(class_2561 name) { this.customName = name; }
    public boolean method_5807() { return customNameVisible; }
    public void method_5880(boolean visible) { this.customNameVisible = visible; }
    protected class_2561 method_23315() { return type == null ? class_2561.method_43470(getClass().getSimpleName()) : type.method_5897(); }
    public class_2561 method_5477() { return customName != null ? customName : method_23315(); }
    /**
     * This is just the plain name, whereas Minecraft's display name also adds team formatting and
     * a hover event.
     */
    public class_2561 method_5476() { return method_5477(); }

    // --- position -------------------------------------------------------------------------------

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    public int method_31477() { return (int) Math.floor(x); }
    public int method_31478() { return (int) Math.floor(y); }
    public int method_31479() { return (int) Math.floor(z); }
    public double method_23323(double heightScale) { return y + method_17682() * heightScale; }
    public double method_23320() { return y + standingEyeHeight; }
    public class_243 method_33571() { return new class_243(x, method_23320(), z); }
    public float method_5751() { return standingEyeHeight; }
    public double method_23319() { return method_23323(0.5); }

    /** The block under the entity's feet. */
    public class_2338 method_23312() { return class_2338.method_49637(x, y - 0.2, z); }
    public class_2680 method_25936() { return world.method_8320(method_23312()); }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.boundingBox = dimensions.method_30231(x, y, z);
    }

    public void method_33574(class_243 pos) { method_5814(pos.field_1352, pos.field_1351, pos.field_1350); }

    /** Sets position and rotation and makes them the previous ones too (no interpolation). */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        method_22862();
    }

    public void method_5641(double x, double y, double z, float yaw, float pitch) { method_5808(x, y, z, yaw, pitch); }

    /** Makes the previous position and rotation the current ones. */
    public void method_22862() {
        field_6014 = field_6038 = x;
        field_6036 = field_5971 = y;
        field_5969 = field_5989 = z;
        field_5982 = yaw;
        field_6004 = pitch;
    }

    public void method_20620(double x, double y, double z) { method_5808(x, y, z, yaw, pitch); }

    public void method_5859(double x, double y, double z) { method_20620(x, y, z); }

    public void method_24203(double x, double y, double z) { method_20620(x, y, z); }

    /** Moves the entity to a point in a world, switching worlds if needed. */
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<?> flags, float yaw, float pitch) {
        // Here this same object moves into the other world. Minecraft instead creates a copy of
        // the entity there and removes this one as having changed dimension.
        if (world != this.world) moveToWorld(world);
        method_5808(x, y, z, yaw, pitch);
        method_5847(yaw);
        return true;
    }

    /** Takes the entity out of its world's list and puts it into another. */
    protected void moveToWorld(class_1937 target) {
        if (this.world != null) this.world.entities.remove(method_5628());
        this.world = target;
        if (target != null && !target.entities.containsKey(method_5628())) target.method_8649(this);
    }

    /** Smoothly updates position and angles from the network (here: at once). */
    public void method_5759(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }

    public class_243 method_30950(float tickDelta) {
        return new class_243(lerp(tickDelta, field_6014, x), lerp(tickDelta, field_6036, y), lerp(tickDelta, field_5969, z));
    }

    public double method_23316(double tickDelta) { return lerp(tickDelta, field_6014, x); }
    public double method_23322(double tickDelta) { return lerp(tickDelta, field_6036, y); }
    public double method_23324(double tickDelta) { return lerp(tickDelta, field_5969, z); }

    private static double lerp(double t, double a, double b) { return a + t * (b - a); }

    public class_243 method_5836(float tickDelta) {
        return new class_243(lerp(tickDelta, field_6014, x), lerp(tickDelta, field_6036, y) + standingEyeHeight, lerp(tickDelta, field_5969, z));
    }

    // --- distances ------------------------------------------------------------------------------

    public float method_5739(class_1297 other) { return (float) Math.sqrt(method_5858(other)); }
    public double method_5858(class_1297 other) { return method_5649(other.x, other.y, other.z); }
    public double method_5707(class_243 v) { return method_5649(v.field_1352, v.field_1351, v.field_1350); }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // --- rotation -------------------------------------------------------------------------------

    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }

    public void method_36456(float yaw) {
        if (Float.isFinite(yaw)) this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        // This setter clamps the pitch to -90..90, whereas Minecraft's plain pitch setter stores
        // any finite value unclamped.
        if (Float.isFinite(pitch)) this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch));
    }

    public float method_5705(float tickDelta) { return tickDelta == 1.0F ? yaw : field_5982 + tickDelta * (yaw - field_5982); }
    public float method_5695(float tickDelta) { return tickDelta == 1.0F ? pitch : field_6004 + tickDelta * (pitch - field_6004); }

    public float method_5791() { return 0.0F; }
    public void method_5847(float headYaw) {}
    public float method_43078() { return 0.0F; }
    public void method_5636(float bodyYaw) {}

    /** The unit vector the entity looks along. */
    public class_243 method_5720() { return class_243.method_1030(pitch, yaw); }
    public class_243 method_5828(float tickDelta) { return class_243.method_1030(method_5695(tickDelta), method_5705(tickDelta)); }

    // --- velocity and movement ------------------------------------------------------------------

    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 velocity) { this.velocity = velocity; }
    public void method_18800(double x, double y, double z) { this.velocity = new class_243(x, y, z); }
    public void method_5762(double x, double y, double z) { this.velocity = velocity.method_1031(x, y, z); field_6007 = true; }

    /** Marks the velocity to be sent to clients. */
    public void method_38785() { field_6037 = true; }

    public boolean method_24828() { return onGround; }
    public void method_24830(boolean onGround) { this.onGround = onGround; }
    public boolean method_5740() { return noGravity; }
    /**
     * Every entity starts with a step height of 0.6 here, and the move below never reads it.
     * Minecraft's base entity starts at 0, and only living entities raise it to 0.6.
     */
    private float stepHeight = 0.6F;
    public float method_49476() { return stepHeight; }
    public void method_49477(float stepHeight) { this.stepHeight = stepHeight; }
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }

    /** The slow-down a block the entity is stuck in (a cobweb) gives its next move; null when not stuck. */
    private class_243 stuck;

    /** Being in a block that slows (a cobweb): the next move is scaled by the factors and the fall forgiven. */
    public void method_5844(class_2680 state, class_243 motion) {
        field_6017 = 0.0F;
        stuck = motion;
    }

    /** Moves by the offset, stopping at block boxes unless noClip is set. */
    public void method_5784(class_1313 type, class_243 movement) {
        if (field_5960 || world == null) {
            method_5814(x + movement.field_1352, y + movement.field_1351, z + movement.field_1350);
            return;
        }
        if (stuck != null) {
            movement = new class_243(movement.field_1352 * stuck.field_1352, movement.field_1351 * stuck.field_1351, movement.field_1350 * stuck.field_1350);
            stuck = null;
            velocity = class_243.field_1353;
        }
        double dx = movement.field_1352, dy = movement.field_1351, dz = movement.field_1350;
        class_238 box = boundingBox;
        // Only block boxes are collected. Minecraft's move also collides with entity shapes and
        // the world border, steps up by the step height, and stops sneaking players at edges.
        List<class_238> blocks = world.blockBoxes(box.method_1012(dx, dy, dz));
        // Powder snow holds up, as a full block, what may walk on it and stands above it.
        class_2338.method_29715(box.method_1012(dx, dy, dz)).forEach(p -> {
            if (y >= p.method_10264() + 1 - 1.0E-5 && world.method_8320(p).method_26204() == class_2246.field_27879 && class_5635.method_32355(this)) blocks.add(new class_238(p));
        });
        double ody = dy, odx = dx, odz = dz;
        for (class_238 b : blocks) dy = clip(1, b, box, dy);
        box = box.method_989(0, dy, 0);
        // X is always cleared before Z. Minecraft clears Z first when the Z move is the larger
        // one, so corner collisions can end differently.
        for (class_238 b : blocks) dx = clip(0, b, box, dx);
        box = box.method_989(dx, 0, 0);
        for (class_238 b : blocks) dz = clip(2, b, box, dz);
        box = box.method_989(0, 0, dz);
        method_5814(x + dx, y + dy, z + dz);
        field_5976 = dx != odx || dz != odz;
        field_5992 = dy != ody;
        onGround = field_5992 && ody < 0.0;
        if (onGround) {
            // The fall handler is called directly, so the block landed on has no say, unlike
            // Minecraft, where the block's landing hook (a slime block or hay bale) decides the
            // fall damage.
            if (field_6017 > 0.0F) method_5747(field_6017, 1.0F, method_48923().method_48827());
            field_6017 = 0.0F;
        } else if (dy < 0.0) {
            field_6017 -= (float) dy;
        }
        if (dx != odx) velocity = new class_243(0, velocity.field_1351, velocity.field_1350);
        if (dz != odz) velocity = new class_243(velocity.field_1352, velocity.field_1351, 0);
        if (dy != ody) velocity = new class_243(velocity.field_1352, 0, velocity.field_1350);
        float step = (float) Math.sqrt(dx * dx + dz * dz) * 0.6F;
        field_5973 += step;
        class_2338.method_29715(boundingBox.method_1011(1.0E-3)).forEach(p -> { // the blocks it is in act on it
            class_2680 in = world.method_8320(p);
            in.method_26204().method_9548(in, world, p, this);
            if (in.method_26204() == class_2246.field_10343) method_5844(in, new class_243(0.25, 0.05, 0.25));
            if (in.method_26204() == class_2246.field_27879) field_27857 = true;
        });
    }

    /** How far a box may move along one axis before it touches a block box. */
    private static double clip(int axis, class_238 block, class_238 box, double d) {
        double bMin0, bMax0, bMin1, bMax1, bMin, bMax, min, max;
        if (axis == 1) {
            if (block.field_1320 <= box.field_1323 || block.field_1323 >= box.field_1320 || block.field_1324 <= box.field_1321 || block.field_1321 >= box.field_1324) return d;
            bMin = block.field_1322; bMax = block.field_1325; min = box.field_1322; max = box.field_1325;
        } else if (axis == 0) {
            if (block.field_1325 <= box.field_1322 || block.field_1322 >= box.field_1325 || block.field_1324 <= box.field_1321 || block.field_1321 >= box.field_1324) return d;
            bMin = block.field_1323; bMax = block.field_1320; min = box.field_1323; max = box.field_1320;
        } else {
            if (block.field_1325 <= box.field_1322 || block.field_1322 >= box.field_1325 || block.field_1320 <= box.field_1323 || block.field_1323 >= box.field_1320) return d;
            bMin = block.field_1321; bMax = block.field_1324; min = box.field_1321; max = box.field_1324;
        }
        if (d > 0 && bMin >= max - 1e-7) return Math.min(d, bMin - max);
        if (d < 0 && bMax <= min + 1e-7) return Math.max(d, bMax - min);
        return d;
    }

    /** Fall damage on landing; entities take none by default. */
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 source) {
        // Here the fall passes to passengers only when this entity rides nothing. Minecraft passes
        // it on whenever there are passengers, after first returning early for types tagged as
        // immune to fall damage.
        if (vehicle == null) for (class_1297 p : passengers) p.method_5747(fallDistance, damageMultiplier, source);
        return false;
    }

    public boolean method_5787() { return world != null && !world.field_9236; }

    // --- dimensions and box ---------------------------------------------------------------------

    public class_4048 method_18377(class_4050 pose) { return type == null ? dimensions : type.method_18386(); }
    protected float method_18378(class_4050 pose, class_4048 dimensions) { return method_18394(pose, dimensions); }
    protected float method_18394(class_4050 pose, class_4048 dimensions) { return dimensions.field_18068 * 0.85F; }
    public final float method_18381(class_4050 pose) { return method_18378(pose, method_18377(pose)); }
    public class_4050 method_18376() { return pose; }

    public void method_18380(class_4050 pose) {
        this.pose = pose;
        method_18382();
    }

    public boolean method_41328(class_4050 pose) { return this.pose == pose; }

    /** Recomputes size and eye height from the current pose. */
    public void method_18382() {
        class_4048 now = method_18377(pose);
        this.dimensions = now;
        this.standingEyeHeight = method_18378(pose, now);
        this.boundingBox = now.method_30231(x, y, z);
    }

    public float method_17681() { return dimensions.field_18067; }
    public float method_17682() { return dimensions.field_18068; }
    public class_238 method_5829() { return boundingBox; }
    public void method_5857(class_238 box) { this.boundingBox = box; }
    public class_238 method_5830() { return boundingBox.method_1009(0.5, 0.5, 0.5); }

    /**
     * The client's entity-distance scaling option plays no part here, while Minecraft multiplies
     * the side length by it.
     */
    public boolean method_5640(double distanceSq) {
        double side = (boundingBox.method_17939() + boundingBox.method_17940() + (boundingBox.field_1324 - boundingBox.field_1321)) / 3.0;
        if (Double.isNaN(side)) side = 1.0;
        side *= 64.0;
        return distanceSq < side * side;
    }

    // --- flags ----------------------------------------------------------------------------------

    public boolean method_5715() { return sneaking; }
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }
    public boolean method_18276() { return sneaking; }
    public boolean method_5624() { return sprinting; }
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }
    public boolean method_5681() { return swimming; }
    public void method_5796(boolean swimming) { this.swimming = swimming; }
    public boolean method_5767() { return invisible; }
    public void method_5648(boolean invisible) { this.invisible = invisible; }
    public boolean method_5851() { return glowing; }
    /** The outline colour: its team's colour; this host has no teams, so white. */
    public int method_22861() { return 0xFFFFFF; }
    /** Whether the player cannot see it: invisible, unless the player spectates. */
    public boolean method_5756(class_1657 player) { return !(player != null && player.method_7325()) && method_5767(); }
    public void method_5834(boolean glowing) { this.glowing = glowing; }
    public boolean method_5655() { return invulnerable; }
    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean method_5701() { return silent; }
    public void method_5803(boolean silent) { this.silent = silent; }
    public boolean method_7325() { return false; }
    public boolean method_5753() { return type != null && type.method_19946(); }
    public boolean method_5810() { return false; }
    public boolean method_5863() { return false; }
    public boolean method_30948() { return false; }
    public boolean method_5732() { return true; }
    public boolean method_31746() { return removalReason == null; }
    public boolean method_5805() { return removalReason == null; }

    public boolean method_5722(class_1297 other) { return false; }

    /** Whether both ride in (or are) the same stack of vehicles. */
    public boolean method_5794(class_1297 other) { return method_5668() == other.method_5668(); }

    // --- fluids, fire, freezing, air ------------------------------------------------------------

    private boolean fluidAt(double fy, class_6862<class_3611> tag) {
        if (world == null) return false;
        return world.method_8316(class_2338.method_49637(x, fy, z)).method_15767(tag);
    }

    /**
     * This samples one block at a single point. Minecraft tracks fluid contact against the whole
     * bounding box each tick.
     */
    public boolean method_5799() { return fluidAt(y + 0.1, class_3486.field_15517); }
    public boolean method_5816() { return fluidAt(method_23320() - 0.11, class_3486.field_15517); }
    public boolean method_5869() { return method_5816(); }
    public boolean method_5721() { return method_5799() || world != null && world.method_8520(method_24515()); }
    public boolean method_5637() { return method_5721(); }
    public boolean method_5771() { return fluidAt(y + 0.1, class_3486.field_15518); }

    /**
     * The duration is never shortened, while Minecraft lowers it for living entities by the fire
     * protection on their armour.
     */
    public void method_5639(int seconds) { method_20803(Math.max(fireTicks, seconds * 20)); }
    public int method_20802() { return fireTicks; }
    public void method_20803(int ticks) { this.fireTicks = ticks; }
    public void method_5646() { fireTicks = 0; }
    public boolean method_5809() { return fireTicks > 0 && !method_5753(); }

    public int method_32312() { return frozenTicks; }
    public void method_32317(int ticks) { this.frozenTicks = ticks; }
    public int method_32315() { return 140; }
    public boolean method_32314() { return frozenTicks >= method_32315(); }

    public int method_5669() { return air; }
    public void method_5855(int air) { this.air = air; }
    public int method_5748() { return 300; }

    // --- vehicle and passengers -----------------------------------------------------------------

    public class_1297 method_5854() { return vehicle; }
    public boolean method_5765() { return vehicle != null; }
    public List<class_1297> method_5685() { return Collections.unmodifiableList(new ArrayList<>(passengers)); }
    public boolean method_5782() { return !passengers.isEmpty(); }
    public boolean method_5626(class_1297 passenger) { return passengers.contains(passenger); }
    public class_1297 method_31483() { return passengers.isEmpty() ? null : passengers.get(0); }

    /** The bottom-most vehicle of the stack this entity rides in. */
    public class_1297 method_5668() {
        class_1297 e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    public boolean method_5873(class_1297 entity, boolean force) {
        if (entity == this || entity == vehicle) return false;
        for (class_1297 v = entity.vehicle; v != null; v = v.vehicle) if (v == this) return false;
        // Only the vehicle is asked here. Minecraft also refuses a rider that is sneaking or still
        // in its riding cooldown.
        if (!force && !entity.method_5818(this)) return false;
        if (method_5765()) method_5848();
        method_18380(class_4050.field_18076);
        vehicle = entity;
        entity.passengers.add(this);
        entity.method_5865(this, class_1297::method_5814);
        return true;
    }

    public boolean method_5804(class_1297 entity) { return method_5873(entity, false); }

    /** Whether the passenger may get on. */
    protected boolean method_5818(class_1297 passenger) { return passengers.isEmpty(); }

    public void method_5848() {
        if (vehicle != null) {
            class_1297 v = vehicle;
            vehicle = null;
            v.passengers.remove(this);
        }
    }

    public void method_29239() { method_5848(); }

    public void method_5772() {
        for (class_1297 p : new ArrayList<>(passengers)) p.method_5848();
    }

    /** Places a passenger on this vehicle. */
    protected void method_5865(class_1297 passenger, class_4738 positionUpdater) {
        if (!method_5626(passenger)) return;
        double py = y + method_5621() + passenger.method_5678();
        positionUpdater.accept(passenger, x, py, z);
    }

    public void method_5865(class_1297 passenger) { method_5865(passenger, class_1297::method_5814); }

    public double method_5621() { return dimensions.field_18068 * 0.75; }
    public double method_5678() { return 0.0; }

    /** Forge extension: whether a rider of this vehicle sits. */
    public boolean shouldRiderSit() { return true; }

    // --- ticking --------------------------------------------------------------------------------

    public void method_5773() { method_5670(); }

    /** What every entity does each tick: remember the last position, age, burn, fall out of the world, carry passengers. */
    public void method_5670() {
        field_6014 = field_6038 = x;
        field_6036 = field_5971 = y;
        field_5969 = field_5989 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        field_6039 = field_5973;
        field_6012++;
        field_28628 = field_27857; // in powder snow last tick; this tick's move says again
        field_27857 = false;
        if (vehicle != null && vehicle.method_31481()) method_5848();
        if (world != null && !world.field_9236) {
            if (fireTicks > 0) {
                if (method_5753()) fireTicks = Math.max(0, fireTicks - 4);
                else {
                    if (fireTicks % 20 == 0 && !method_5771()) method_5643(method_48923().method_48794(), 1.0F);
                    fireTicks--;
                }
            }
            if (method_5799()) fireTicks = Math.min(fireTicks, 0);
            if (method_5771()) {
                method_5639(15);
                method_5643(method_48923().method_48794(), 4.0F);
            }
            // Every entity here takes damage below the world, so a plain entity, whose damage does
            // nothing, stays. In Minecraft a plain entity is discarded, and only living ones take
            // this damage.
            if (y < world.method_31607() - 64) method_5643(new class_1282(class_8111.entry(class_8111.field_42348)), 4.0F);
        }
        for (class_1297 p : new ArrayList<>(passengers)) {
            if (p.method_31481() || p.vehicle != this) { passengers.remove(p); continue; }
            method_5865(p, class_1297::method_5814);
        }
    }

    public void method_5711(byte status) {}

    protected void method_5674(class_2940<?> data) {}

    // --- interaction and damage -----------------------------------------------------------------

    public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    public boolean method_5698(class_1297 attacker) { return false; }

    public boolean method_5679(class_1282 source) {
        // Fire-immune entities are not spared fire damage here, unlike Minecraft, where
        // fire-tagged sources never hurt them.
        return removalReason != null || invulnerable && !source.method_48789(class_8103.field_42242) && !source.method_5530();
    }

    /** Hurts the entity; plain entities only react by being invulnerable or not. */
    public boolean method_5643(class_1282 source, float amount) {
        // This returns true whenever the entity is not invulnerable and never marks velocity for
        // sending. Minecraft's base entity always returns false, after scheduling a velocity
        // update.
        return !method_5679(source);
    }

    /** The stack a creative player picks from this entity. */
    public class_1799 method_31480() { return null; }

    /**
     * This returns null, while in Minecraft every entity class builds its own spawn packet.
     */
    public class_2596<class_2602> method_18002() { return null; }

    public void method_5837(class_3222 player) {}

    public void method_5742(class_3222 player) {}

    public void method_5783(class_3414 sound, float volume, float pitch) {
        if (!silent && world != null) world.method_43128(null, x, y, z, sound, method_5634(), volume, pitch);
    }

    public class_3419 method_5634() { return class_3419.field_15254; }

    /** Where a line of sight along the look vector hits a block. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 start = method_5836(tickDelta);
        class_243 end = start.method_1019(method_5828(tickDelta).method_1021(maxDistance));
        return world.method_17742(new class_3959(start, end, class_3959.class_3960.field_17559,
                includeFluids ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, this));
    }

    /** Drops a stack as an item entity at the entity's feet. */
    public class_1542 method_5775(class_1799 stack) {
        if (stack == null || stack.method_7960() || world == null || world.field_9236) return null;
        class_1542 item = new class_1542(world, x, y, z, stack);
        item.method_6988();
        world.method_8649(item);
        return item;
    }

    /** Moves this and the other apart when they overlap. */
    public void method_5697(class_1297 other) {
        if (method_5794(other) || other.field_5960 || field_5960) return;
        double dx = other.x - x, dz = other.z - z;
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        double len = Math.sqrt(d);
        dx = dx / len * Math.min(1.0, 1.0 / len) * 0.05;
        dz = dz / len * Math.min(1.0, 1.0 / len) * 0.05;
        if (!method_5782() && method_5810()) method_5762(-dx, 0.0, -dz);
        if (!other.method_5782() && other.method_5810()) other.method_5762(dx, 0.0, dz);
    }

    // --- removal --------------------------------------------------------------------------------

    public void method_31472() { method_5650(class_5529.field_26999); }

    public void method_5650(class_5529 reason) {
        if (removalReason == null && world != null)
            com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS.post(new com.zemobaki.forgeport.event.entity.EntityLeaveLevelEvent(this, world));
        if (removalReason == null) removalReason = reason;
        method_5772();
        // The entity leaves its vehicle whatever the reason. Minecraft does so only when the
        // reason destroys the entity.
        method_5848();
    }

    public void method_5768() { method_5650(class_5529.field_26998); }

    public boolean method_31481() { return removalReason != null; }
    public class_5529 method_35049() { return removalReason; }
    public void method_36209() { removalReason = null; }

    // --- saving ---------------------------------------------------------------------------------

    protected void method_5749(class_2487 nbt) {}

    protected void method_5652(class_2487 nbt) {}

    public class_2487 method_5647(class_2487 nbt) {
        // Position, motion and rotation are saved under separate keys. Minecraft saves them as the
        // lists Pos, Motion and Rotation, keeps Fire and Air as shorts, and also saves the custom
        // name.
        nbt.method_10549("X", x);
        nbt.method_10549("Y", y);
        nbt.method_10549("Z", z);
        nbt.method_10549("MotionX", velocity.field_1352);
        nbt.method_10549("MotionY", velocity.field_1351);
        nbt.method_10549("MotionZ", velocity.field_1350);
        nbt.method_10548("Yaw", yaw);
        nbt.method_10548("Pitch", pitch);
        nbt.method_10548("FallDistance", field_6017);
        nbt.method_10569("Fire", fireTicks);
        nbt.method_10569("Air", air);
        nbt.method_10556("OnGround", onGround);
        nbt.method_10556("Invulnerable", invulnerable);
        nbt.method_25927("UUID", field_6021);
        if (noGravity) nbt.method_10556("NoGravity", true);
        if (frozenTicks > 0) nbt.method_10569("TicksFrozen", frozenTicks);
        if (persistentData != null) nbt.method_10566("ForgeData", persistentData.method_10553());
        method_5652(nbt);
        return nbt;
    }

    public void method_5651(class_2487 nbt) {
        if (nbt.method_10545("X")) {
            method_5814(nbt.method_10574("X"), nbt.method_10574("Y"), nbt.method_10574("Z"));
            method_22862();
        }
        method_18800(nbt.method_10574("MotionX"), nbt.method_10574("MotionY"), nbt.method_10574("MotionZ"));
        method_36456(nbt.method_10583("Yaw"));
        method_36457(nbt.method_10583("Pitch"));
        field_6017 = nbt.method_10583("FallDistance");
        fireTicks = nbt.method_10550("Fire");
        if (nbt.method_10545("Air")) air = nbt.method_10550("Air");
        onGround = nbt.method_10577("OnGround");
        invulnerable = nbt.method_10577("Invulnerable");
        if (nbt.method_25928("UUID")) field_6021 = nbt.method_25926("UUID");
        noGravity = nbt.method_10577("NoGravity");
        frozenTicks = nbt.method_10550("TicksFrozen");
        if (nbt.method_10545("ForgeData")) persistentData = nbt.method_10562("ForgeData").method_10553();
        method_5749(nbt);
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }

    /** Places a passenger at a point. */
    @FunctionalInterface
    public interface class_4738 {
        void accept(class_1297 entity, double x, double y, double z);
    }

    public enum class_5529 {
        field_26998(true, false),
        field_26999(true, false),
        field_27000(false, true),
        field_27001(false, false),
        field_27002(false, false);

        private final boolean destroy;
        private final boolean save;

        class_5529(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean method_31486() { return destroy; }
        public boolean method_31487() { return save; }
    }
}
