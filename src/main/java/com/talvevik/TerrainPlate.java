/*
 * Moves a patch of terrain as one entity: it captures a set of block cells, pulls them out of the
 * world, carries them above its owner, and then sets them down at an aimed spot, throws them, or
 * scatters them around an impact point. The server drives a phase machine in the tick method,
 * running LIFTING, then HOLDING, then either PLACING or FLYING, with SCATTERING after a crash and
 * WAITING when blocks cannot yet be put back. Each phase change is written into one tracked
 * compound that clients read to animate the plate. Server and client share that compound and the
 * cell list. prepare must run before the first tick, and detach must succeed before any placement
 * can settle blocks.
 */
package com.talvevik;

import com.zemobaki.forgeport.network.NetworkHooks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2680;
import net.minecraft.class_2739;
import net.minecraft.class_2743;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;
import net.minecraft.class_7924;

import org.joml.Vector3f;

/**
 * Has no clipping and no built-in gravity, so flight applies its own downward step and block
 * collisions are tested by hand.
 */
public final class TerrainPlate extends class_1297 {
    /**
     * Holds every value clients need in one tracked compound: phase, start times, owner id, yaw,
     * raw block state ids and relative offsets.
     */
    static final class_2940<class_2487> DATA = class_2945.method_12791(TerrainPlate.class, class_2943.field_13318);
    /**
     * The order matters: busy and the client tick compare phases with <=, so LIFTING, HOLDING and
     * PLACING must stay the three lowest values.
     */
    public static final int LIFTING = 0, HOLDING = 1, PLACING = 2, FLYING = 3, SCATTERING = 4, WAITING = 5;

    /**
     * Captured blocks with absolute positions; a cell's offset from origin gives its place at any
     * target.
     */
    List<Cell> cells = new ArrayList<>();
    /**
     * One scatter landing spot per cell, matched by index; empty until scatterTargets succeeds.
     */
    List<class_2338> targets = new ArrayList<>();
    UUID owner;
    class_2338 origin = class_2338.field_10980;
    class_2338 destination = class_2338.field_10980;
    boolean detached, settled, hit;
    /**
     * Queued action run once lifting ends: true lowers the plate, false throws it, null means
     * nothing is queued.
     */
    Boolean pendingAction;
    /**
     * cachedHeight of -1 means height() has not been computed since the cells last changed.
     */
    int clientSampleTick, cachedHeight = -1;
    /**
     * Server-stamped ages plus the client tick at which they arrived, used to extrapolate ages
     * without the world clock.
     */
    float clientSampleAge, clientSamplePhaseAge;
    /**
     * Ticks left to move toward lerpTarget when the plate is not following a player on this
     * client.
     */
    int lerpSteps;
    class_243 lerpTarget = class_243.field_1353;

    public TerrainPlate(class_1299<? extends TerrainPlate> type, class_1937 level) {
        super(type, level);
        field_5960 = true;
        method_5875(true);
    }

    @Override
    protected void method_5693() {
        field_6011.method_12784(DATA, new class_2487());
    }

    public class_2487 data() { return field_6011.method_12789(DATA); }

    /**
     * Server ages are measured from the stored Start time. Clients add the ticks elapsed since the
     * last sample to the stamped age, and localAge clamps the result.
     */
    public float age(float partialTick) {
        return method_37908().field_9236
                ? localAge(clientSampleAge, field_6012 - clientSampleTick + partialTick, phase())
                : Math.max(0f, method_37908().method_8510() - data().method_10537("Start") + partialTick);
    }

    public float phaseAge(float partialTick) {
        return method_37908().field_9236
                ? Math.max(0f, clientSamplePhaseAge + field_6012 - clientSampleTick + partialTick)
                : Math.max(0f, method_37908().method_8510() - data().method_10537("PhaseStart") + partialTick);
    }

    /**
     * Keeps the client age inside the phase's band: phase 0 caps it at 54, later phases raise it
     * to at least 54. Example: base 50 plus delta 10 gives 54 in phase 0 and 60 otherwise; base 20
     * plus delta 3 gives 54 outside phase 0.
     */
    static float localAge(float base, float delta, int phase) {
        float total = Math.max(0f, base + delta);
        return phase == 0 ? Math.min(54f, total) : Math.max(54f, total);
    }

    /**
     * Clients sample the ages each time the tracked compound arrives, so age and phaseAge count
     * forward from that tick.
     */
    @Override
    public void method_5674(class_2940<?> key) {
        super.method_5674(key);
        if (DATA.equals(key) && method_37908().field_9236) {
            clientSampleTick = field_6012;
            clientSampleAge = data().method_10583("SampleAge");
            clientSamplePhaseAge = data().method_10583("SamplePhaseAge");
        }
    }

    /**
     * Must run on every compound before it is set, or clients would extrapolate from stale sample
     * ages.
     */
    void stamp(class_2487 tag) {
        tag.method_10548("SampleAge", Math.max(0L, method_37908().method_8510() - tag.method_10537("Start")));
        tag.method_10548("SamplePhaseAge", Math.max(0L, method_37908().method_8510() - tag.method_10537("PhaseStart")));
    }
    public int phase() { return data().method_10550("Phase"); }

    /**
     * True while the plate is still lifting, held or lowering, and during the first 14 ticks of a
     * throw.
     */
    public boolean busy() { return phase() <= PLACING || phase() == FLYING && phaseAge(0f) < 14f; }
    public int ownerId() { return data().method_10550("Owner"); }
    public float facing() { return data().method_10583("Yaw"); }
    public boolean lifted() { return data().method_10577("Lifted"); }
    public boolean green() { return data().method_10577("Green"); }
    public int[] states() { return data().method_10561("States"); }
    public int[] offsets() { return data().method_10561("Offsets"); }
    public class_2338 source() { return class_2338.method_10092(data().method_10537("Source")); }
    public class_2338 target() { return class_2338.method_10092(data().method_10537("Destination")); }

    /**
     * Must run before the plate is ticked. It fixes owner, origin and cells, centres the entity on
     * the origin block, and publishes the first compound with Start set to now.
     */
    void prepare(class_3222 player, class_2338 origin, class_2338 destination, List<Cell> captured) {
        owner = player.method_5667();
        this.origin = origin;
        this.destination = destination;
        cells = new ArrayList<>(captured);
        cachedHeight = -1;
        method_5814(origin.method_10263() + 0.5, origin.method_10264(), origin.method_10260() + 0.5);
        syncData(player.method_5628(), player.method_36454(), method_37908().method_8510(), HulkLife.greenMoveEffects(player));
    }

    /**
     * Writes a fresh compound in LIFTING, so it replaces all earlier tracked data. Offsets are
     * stored as x,y,z triples relative to origin; for example, a cell at origin plus (2,1,-3) adds
     * 2, 1 and -3 at index i*3.
     */
    void syncData(int ownerId, float yaw, long start, boolean green) {
        class_2487 tag = new class_2487();
        tag.method_10569("Owner", ownerId);
        tag.method_10548("Yaw", yaw);
        tag.method_10544("Start", start);
        tag.method_10544("PhaseStart", method_37908().method_8510());
        tag.method_10556("Green", green);
        tag.method_10556("Lifted", detached);
        tag.method_10569("Phase", LIFTING);
        tag.method_10544("Source", origin.method_10063());
        tag.method_10544("Destination", destination.method_10063());
        int[] states = new int[cells.size()];
        int[] offsets = new int[cells.size() * 3];
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = cells.get(i);
            states[i] = class_2248.method_9507(cell.state());
            class_2338 offset = cell.pos().method_10059(origin);
            offsets[i * 3] = offset.method_10263();
            offsets[i * 3 + 1] = offset.method_10264();
            offsets[i * 3 + 2] = offset.method_10260();
        }
        tag.method_10539("States", states);
        tag.method_10539("Offsets", offsets);
        stamp(tag);
        field_6011.method_12778(DATA, tag);
    }

    /**
     * Switches phase on a copy of the compound so the tracker sees a changed value. It records the
     * current position as From, which loweredPosition uses as its start point, and pushes the
     * update at once.
     */
    void phase(int value) {
        class_2487 tag = data().method_10553();
        tag.method_10569("Phase", value);
        tag.method_10544("PhaseStart", method_37908().method_8510());
        tag.method_10544("Destination", destination.method_10063());
        tag.method_10549("FromX", method_23317());
        tag.method_10549("FromY", method_23318());
        tag.method_10549("FromZ", method_23321());
        stamp(tag);
        field_6011.method_12778(DATA, tag);
        sendData();
    }

    /**
     * Sends the tracked data immediately on the server instead of waiting for the regular tracker
     * pass; clients ignore the call.
     */
    void sendData() {
        if (!method_37908().field_9236) ((class_3218) method_37908())
                .method_14178().method_18751(this, new class_2739(method_5628(), field_6011.method_46357()));
    }

    /**
     * A position counts as free only if its chunk is loaded, it lies inside the world border, it
     * can be written, and it holds air.
     */
    static boolean clear(class_1937 level, class_2338 pos) {
        return level.method_22340(pos) && level.method_24794(pos)
                && level.method_8621().method_11952(pos) && level.method_8320(pos).method_26215();
    }

    /**
     * All checks run before anything is changed, so a failure leaves the world untouched. Block
     * entity data is captured first, then the Lifted flag is published, then blocks are cleared.
     * Neighbours are updated in a separate pass so they see the whole patch already gone.
     */
    boolean detach(class_3222 player) {
        for (Cell cell : cells) if (!GroundRip.movable(player, cell.pos())
                || !method_37908().method_8320(cell.pos()).equals(cell.state())
                || BlockBreaks.check(method_37908(), player.field_13974.method_14257(), player, cell.pos()) < 0) return false;
        List<Cell> lifted = new ArrayList<>(cells.size());
        for (Cell cell : cells) {
            class_2586 entity = method_37908().method_8321(cell.pos());
            lifted.add(new Cell(cell.pos(), cell.state(), entity == null ? null : entity.method_38242()));
        }
        cells = lifted;
        detached = true;
        class_2487 tag = data().method_10553();
        tag.method_10556("Lifted", true);
        stamp(tag);
        field_6011.method_12778(DATA, tag);
        sendData();
        for (Cell cell : cells) {
            if (cell.blockEntity() != null) method_37908().method_8544(cell.pos());
            method_37908().method_8652(cell.pos(), class_2246.field_10124.method_9564(), 18);
        }
        for (Cell cell : cells) method_37908().method_8408(cell.pos(), cell.state().method_26204());
        player.method_51469().method_8396(null, origin, TalveVik.GROUND_RIP_TEAR.get(), class_3419.field_15248, 2f, 1f);
        debris(player, 50);
        return true;
    }

    boolean canPlace(class_2338 target) {
        // Fails if even one shifted cell position is not clear, so the plate is placed whole or
        // not at all.
        for (Cell cell : cells) if (!clear(method_37908(), target.method_10081(cell.pos().method_10059(origin)))) return false;
        return true;
    }

    /**
     * Copies the saved block entity data and rewrites x, y and z to the new position before
     * loading it. If the placed state created no block entity, the saved data is skipped.
     */
    void restoreEntity(Cell cell, class_2338 targetPos) {
        if (cell.blockEntity() == null) return;
        class_2586 entity = method_37908().method_8321(targetPos);
        if (entity != null) {
            class_2487 tag = cell.blockEntity().method_10553();
            tag.method_10569("x", targetPos.method_10263());
            tag.method_10569("y", targetPos.method_10264());
            tag.method_10569("z", targetPos.method_10260());
            entity.method_11014(tag);
            entity.method_5431();
        }
    }

    /**
     * Writes every state first, then restores block entity data, then issues neighbour and shape
     * updates. Each step covers all cells before the next begins, so no update runs against a
     * half-placed patch.
     */
    boolean place(class_2338 target) {
        if (!canPlace(target)) return false;
        for (Cell cell : cells) method_37908().method_8652(target.method_10081(cell.pos().method_10059(origin)),
                cell.state(), 18);
        for (Cell cell : cells) restoreEntity(cell, target.method_10081(cell.pos().method_10059(origin)));
        for (Cell cell : cells) {
            class_2338 dest = target.method_10081(cell.pos().method_10059(origin));
            method_37908().method_8408(dest, cell.state().method_26204());
            cell.state().method_30101(method_37908(), dest, 3);
        }
        settled = true;
        return true;
    }

    /**
     * The held point is the player's interpolated position moved 0.35 × scale forward and 4.35 ×
     * scale up; at scale 2 that is 0.7 forward and 8.7 up. During LIFTING it blends from the
     * source block's centre using Transformation.smooth over ages 26 to 54.
     */
    public class_243 heldPosition(class_1657 player, float partialTick) {
        class_2338 source = source();
        class_243 grounded = new class_243(source.method_10263() + 0.5, source.method_10264(), source.method_10260() + 0.5);
        float scale = HulkLife.scale(player);
        float yaw = class_3532.method_17821(partialTick, player.field_5982, player.method_36454());
        class_243 held = player.method_30950(partialTick).method_1019(Thunderclap.forward(yaw)
                .method_1021(0.35 * scale)).method_1031(0, 4.35 * scale, 0);
        return phase() == LIFTING ? grounded.method_35590(held, Transformation.smooth(age(partialTick), 26f, 54f)) : held;
    }

    /**
     * Moves from the From position recorded at the PLACING switch to the bottom centre of the
     * target block over the first 14 phase ticks.
     */
    public class_243 loweredPosition(float partialTick) {
        class_2487 tag = data();
        class_243 from = new class_243(tag.method_10574("FromX"), tag.method_10574("FromY"), tag.method_10574("FromZ"));
        class_2338 aim = target();
        class_243 below = new class_243(aim.method_10263() + 0.5, aim.method_10264(), aim.method_10260() + 0.5);
        return from.method_35590(below, Transformation.smooth(phaseAge(partialTick), 0f, 14f));
    }

    /**
     * Casts 24 blocks along the look direction and returns the block above the first hit. On a
     * miss it casts 48 blocks down from the ray's end and returns null if that also misses.
     */
    static class_2338 aimed(class_3222 player) {
        class_243 eye = player.method_33571();
        class_243 look = eye.method_1019(player.method_5720().method_1021(24.0));
        class_3965 hit = player.method_37908().method_17742(new class_3959(eye, look,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        if (hit.method_17783() == class_239.class_240.field_1332) return hit.method_17777().method_10084();
        class_3965 down = player.method_37908().method_17742(new class_3959(look, look.method_1031(0, -48, 0),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        return down.method_17783() == class_239.class_240.field_1332 ? down.method_17777().method_10084() : null;
    }

    /**
     * Accepts a target only while holding, and only when every shifted cell is clear and allowed
     * for the player. It then starts PLACING toward that target.
     */
    boolean lowerAt(class_3222 player, class_2338 target) {
        if (phase() != HOLDING || !canPlace(target)) return false;
        for (Cell cell : cells) if (!GroundRip.allowed(player, target.method_10081(cell.pos().method_10059(origin)))) return false;
        destination = target;
        phase(PLACING);
        return true;
    }

    boolean lower(class_3222 player) {
        class_2338 aim = aimed(player);
        // Tries the aimed block and up to three blocks above it, taking the first that fits.
        if (aim != null) for (int i = 0; i < 4; i++)
            if (lowerAt(player, aim.method_10086(i))) return true;
        player.method_7353(class_2561.method_43470("Hulk needs clear space to place the whole plate."), true);
        return false;
    }

    /**
     * Starts from the held point and launches along the look vector, with a flatter vertical
     * factor plus 0.30 lift. Looking level gives velocity (1.45x, 0.30, 1.45z).
     */
    boolean launch(class_3222 player) {
        if (phase() != HOLDING) return false;
        method_33574(heldPosition(player, 1f));
        class_243 look = player.method_5720();
        method_18800(look.field_1352 * 1.45, look.field_1351 * 1.05 + 0.30, look.field_1350 * 1.45);
        field_6007 = true;
        phase(FLYING);
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14649, class_3419.field_15248, 1.8f, 0.65f);
        return true;
    }

    /**
     * Runs on the server only. Lifted but unplaced blocks go back to the origin, or the plate
     * parks there in WAITING to retry; otherwise the entity is removed.
     */
    void finish() {
        if (method_37908().field_9236) return;
        GroundRip.forget(this);
        if (!settled && detached) {
            if (place(origin)) { method_31472(); return; }
            method_5814(origin.method_10263() + 0.5, origin.method_10264(), origin.method_10260() + 0.5);
            method_18799(class_243.field_1353);
            phase(WAITING);
            return;
        }
        method_31472();
    }

    /**
     * Uses the first cell's state for the particles, or a fixed default state when there are no
     * cells.
     */
    void debris(class_3222 player, int count) {
        class_2680 state = cells.isEmpty() ? class_2246.field_10340.method_9564() : cells.get(0).state();
        player.method_51469().method_14199(new class_2388(class_2398.field_11217, state),
                method_23317(), method_23318() + 1, method_23321(), count, 4.0, 0.7, 4.0, 0.12);
    }

    /**
     * Rage of 50 or more gives 48 × 1.5 = 72; lower rage gives 32 × 1.5 = 48.
     */
    static float damage(float rage) { return (rage >= 50f ? 48f : 32f) * 1.5f; }

    /**
     * Runs at most once per plate because of the hit flag, which is also saved. It hits each valid
     * living entity within 8 blocks of the point one block above the plate, but only if no block
     * lies between.
     */
    void affect(class_3222 player) {
        if (hit) return;
        hit = true;
        class_243 center = method_19538().method_1031(0, 1, 0);
        for (class_1309 entity : method_37908().method_8390(class_1309.class, new class_238(center, center).method_1014(8.0),
                candidate -> SeismicSlam.validVictim(player, candidate))) {
            double distance = entity.method_5829().method_1005().method_1022(center);
            // The search box is a cube, so corner entities beyond the 8-block sphere are skipped
            // here.
            if (distance > 8.0) continue;
            class_3965 cover = method_37908().method_17742(new class_3959(center, entity.method_5829().method_1005(),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
            if (cover.method_17783() != class_239.class_240.field_1333) continue;
            // Damage falls off linearly to half at 8 blocks. Example: rage 60 at distance 4 gives
            // 72 × (1 − 0.5 × 0.5) = 54.
            float amount = damage(HulkLife.rage(player)) * (1f - (float) Math.min(1.0, distance / 8.0) * 0.5f);
            if (!entity.method_5643(player.method_48923().method_48802(player), amount)) continue;
            // Knockback is scaled by one minus knockback resistance and pushes only horizontally
            // outward from the centre, plus a fixed upward part.
            double resist = 1.0 - entity.method_26825(class_5134.field_23718);
            class_243 push = entity.method_19538().method_1020(center).method_18805(1, 0, 1).method_1029();
            entity.method_5762(push.field_1352 * 1.3 * resist, 0.65 * resist, push.field_1350 * 1.3 * resist);
            entity.field_6037 = true;
            // Player velocity is set on the server, so a velocity packet is sent straight to that
            // player.
            if (entity instanceof class_3222 victim)
                victim.field_13987.method_14364(new class_2743(victim));
        }
    }

    /**
     * Gives each cell its own landing block in rings around the plate. It fails as a whole if any
     * spot lies in an unloaded chunk, stays blocked, or is not allowed for the player.
     */
    boolean scatterTargets(class_3222 player) {
        List<class_2338> picked = new ArrayList<>();
        Set<class_2338> used = new HashSet<>();
        // Uses one column per 18 cells, kept between 4 and 24. For example, 100 cells give
        // (100+17)/18 = 6 columns, and 10 cells give 1, raised to 4.
        int columns = Math.min(24, Math.max(4, (cells.size() + 17) / 18));
        for (int i = 0; i < cells.size(); i++) {
            int column = i % columns, row = i / columns;
            double angle = column * 2.3999632297;
            // The radius cycles through 4, 6.5 and 9 blocks with column % 3.
            double radius = 4.0 + column % 3 * 2.5;
            // Rows shift x by row % 3 − 1 and z by (row / 3) % 3 − 1, so nine rows fill a 3×3
            // patch around each ring point. With 6 columns, cell 7 is column 1, row 1, giving
            // radius 6.5, x shift 0 and z shift −1.
            int x = (int) Math.floor(method_23317() + Math.cos(angle) * radius) + row % 3 - 1;
            int z = (int) Math.floor(method_23321() + Math.sin(angle) * radius) + row / 3 % 3 - 1;
            class_2338 near = new class_2338(x, method_24515().method_10264(), z);
            if (!method_37908().method_22340(near)) return false;
            int surface = method_37908().method_8624(class_2902.class_2903.field_13197, x, z);
            // Every further group of nine rows starts one block higher above the heightmap
            // surface.
            class_2338 pos = new class_2338(x, surface + row / 9, z);
            // Steps up at most 20 blocks past spots already taken or not clear; the check on the
            // next line rejects a spot that is still blocked.
            for (int attempts = 0; (used.contains(pos) || !clear(method_37908(), pos)) && attempts++ < 20; pos = pos.method_10084());
            if (!clear(method_37908(), pos) || player != null && !GroundRip.allowed(player, pos)) return false;
            used.add(pos);
            picked.add(pos);
        }
        targets = picked;
        return true;
    }

    /**
     * Player-side effects run only when an owner is present. If no scatter layout fits, finish
     * returns the blocks to the origin or parks the plate.
     */
    void shatter(class_3222 player) {
        GroundRip.forget(this);
        if (player != null) {
            affect(player);
            debris(player, 80);
            player.method_51469().method_8396(null, method_24515(),
                    TalveVik.GROUND_RIP_IMPACT.get(), class_3419.field_15248, 2.3f, 1f);
        }
        if (!scatterTargets(player)) { finish(); return; }
        phase(SCATTERING);
        // Ends is added after the SCATTERING switch as a second update, so clients get the landing
        // spots as flat x,y,z triples.
        class_2487 tag = data().method_10553();
        int[] ends = new int[targets.size() * 3];
        for (int i = 0; i < targets.size(); i++) {
            class_2338 end = targets.get(i);
            ends[i * 3] = end.method_10263();
            ends[i * 3 + 1] = end.method_10264();
            ends[i * 3 + 2] = end.method_10260();
        }
        tag.method_10539("Ends", ends);
        field_6011.method_12778(DATA, tag);
        sendData();
        method_18799(class_243.field_1353);
    }

    /**
     * Re-checks every target because the world may have changed during the 20 scattering ticks.
     * Placement then follows the same three-pass order as place.
     */
    boolean settleScattered() {
        if (targets.size() != cells.size()) return false;
        for (class_2338 pos : targets) if (!clear(method_37908(), pos)) return false;
        for (int i = 0; i < cells.size(); i++) method_37908().method_8652(targets.get(i),
                cells.get(i).state(), 18);
        for (int i = 0; i < cells.size(); i++) restoreEntity(cells.get(i), targets.get(i));
        for (int i = 0; i < cells.size(); i++) {
            class_2338 pos = targets.get(i);
            class_2680 state = cells.get(i).state();
            method_37908().method_8408(pos, state.method_26204());
            state.method_30101(method_37908(), pos, 3);
        }
        settled = true;
        method_31472();
        return true;
    }

    /**
     * Counts from the origin layer and never returns less than 2. Cells up to 4 blocks above the
     * origin give 5.
     */
    int height() {
        if (cachedHeight >= 0) return cachedHeight;
        int height = 2;
        for (Cell cell : cells) height = Math.max(height, cell.pos().method_10264() - origin.method_10264() + 1);
        cachedHeight = height;
        return height;
    }

    /**
     * A 10.9-block-wide box from just above the centre up to the plate height, shrunk by 0.02 so
     * touching surfaces do not count.
     */
    class_238 flightBounds(class_243 center) {
        return new class_238(center.field_1352 - 5.45, center.field_1351 + 0.02, center.field_1350 - 5.45,
                center.field_1352 + 5.45, center.field_1351 + height() - 0.02, center.field_1350 + 5.45);
    }

    /**
     * Runs one tick of flight. After 14 ticks the owner is released, and after 100 ticks the plate
     * shatters regardless.
     */
    void flight(class_3222 player) {
        if (phaseAge(0f) >= 14f) GroundRip.forget(this);
        class_243 center = method_19538();
        class_243 next = center.method_1019(method_18798());
        boolean shatter = phaseAge(0f) > 100f;
        // Samples three points along this tick's path so fast plates do not skip over thin
        // obstacles.
        for (int i = 1; i <= 3 && !shatter; i++) {
            class_243 point = center.method_35590(next, i / 3.0);
            class_2338 pos = class_2338.method_49638(point);
            // Unloaded chunks at the point or at any ±6 corner, leaving the world border, or
            // falling below the world bottom all shatter the plate.
            if (!method_37908().method_22340(pos)
                    || !method_37908().method_22340(pos.method_10069(-6, 0, -6))
                    || !method_37908().method_22340(pos.method_10069(6, 0, 6))
                    || !method_37908().method_22340(pos.method_10069(-6, 0, 6))
                    || !method_37908().method_22340(pos.method_10069(6, 0, -6))
                    || !method_37908().method_8621().method_11952(pos)
                    || pos.method_10264() < method_37908().method_31607()) { shatter = true; break; }
            // Block collisions count at once; victims count only after 2 ticks so the plate does
            // not strike right at launch.
            if (method_37908().method_20812(this, flightBounds(point)).iterator().hasNext()
                    || phaseAge(0f) > 2f && !method_37908().method_8390(class_1309.class,
                    flightBounds(point), candidate -> player != null && SeismicSlam.validVictim(player, candidate)).isEmpty()) {
                shatter = true;
                // Moves the plate to the sample where contact happened rather than to the full
                // next position.
                next = point;
                break;
            }
        }
        method_33574(next);
        if (shatter) { shatter(player); return; }
        // Stands in for the gravity turned off in the constructor: 0.06 down per tick.
        method_18799(method_18798().method_1031(0, -0.06, 0));
        field_6007 = true;
    }

    /**
     * Clients only place the plate. The server resolves the owner and runs the phase handlers,
     * with later phases handled before the owner check so a plate in flight, scattering or waiting
     * still finishes without its player.
     */
    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().field_9236) {
            // While lifting or holding, clients compute the held point from the local player
            // entity, giving smooth motion and dropping any pending lerp.
            if (lifted() && phase() <= HOLDING && method_37908().method_8469(ownerId()) instanceof class_1657 player) {
                method_33574(heldPosition(player, 1f));
                lerpSteps = 0;
                return;
            }
            if (lerpSteps > 0) {
                method_33574(method_19538().method_35590(lerpTarget, 1.0 / lerpSteps));
                lerpSteps--;
            }
            return;
        }
        // Uses the entity found by the stored network id only if its UUID matches the owner;
        // otherwise it looks the owner up in the server's player list.
        class_3222 player = method_37908().method_8469(ownerId()) instanceof class_3222 candidate
                && candidate.method_5667().equals(owner) ? candidate
                : owner == null ? null : ((class_3218) method_37908()).method_8503().method_3760().method_14602(owner);
        if (phase() == WAITING) {
            if (detached && !settled) {
                // Retries placement at the origin once every 20 ticks until it fits.
                if (field_6012 % 20 == 0 && place(origin)) method_31472();
                return;
            }
            method_31472();
            return;
        }
        if (phase() == SCATTERING) {
            if (phaseAge(0f) >= 20f && !settleScattered()) finish();
            return;
        }
        if (phase() == FLYING) {
            flight(player != null && player.method_37908() == method_37908() ? player : null);
            return;
        }
        // An owner who is missing, in another world, or no longer valid ends the plate.
        if (player == null || player.method_37908() != method_37908() || !GroundRip.valid(player)) {
            finish();
            return;
        }
        // Re-registers each tick so the owner's plate lookup points at this entity.
        GroundRip.PLATES.put(owner, this);
        if (phase() == PLACING) {
            // Holds the player in place while lowering: horizontal velocity is cleared and upward
            // motion is removed.
            player.method_18800(0, Math.min(0, player.method_18798().field_1351), 0);
            method_33574(loweredPosition(0));
            if (phaseAge(0f) >= 14f) {
                if (place(destination)) {
                    player.method_51469().method_8396(null, destination,
                            TalveVik.GROUND_RIP_GRIP.get(), class_3419.field_15248, 0.8f, 0.9f);
                    GroundRip.forget(this);
                    method_31472();
                } else {
                    // A blocked target puts the plate back in HOLDING instead of dropping the
                    // blocks.
                    phase(HOLDING);
                    player.method_7353(class_2561.method_43470(
                            "That space is blocked. Hulk still has the plate."), true);
                }
            }
            return;
        }
        if (phase() == HOLDING) {
            method_33574(heldPosition(player, 1f));
            return;
        }
        // The LIFTING branch: the player is held still and turned to the yaw stored at the start.
        player.method_5728(false);
        player.method_18800(0, Math.min(0, player.method_18798().field_1351), 0);
        player.method_36456(facing());
        player.method_5636(facing());
        // Blocks come loose at age 26. If detach refuses, the plate ends before anything was
        // removed.
        if (!detached && age(0f) >= 26f && !detach(player)) { finish(); return; }
        if (detached) method_33574(heldPosition(player, 1f));
        // Reaching age 54 switches to HOLDING, so this branch runs once. A queued action is
        // cleared before it runs.
        if (age(0f) >= 54f) {
            phase(HOLDING);
            if (pendingAction != null) {
                boolean act = pendingAction;
                pendingAction = null;
                if (act) lower(player); else launch(player);
            }
            player.method_7353(class_2561.method_43470(
                    "Ground Rip: Right-click to throw | Sneak + right-click to place"), true);
        }
        // Before detaching, green-mode players get a ring of 18 dust points at radius 4.8 every
        // fourth tick from age 14.
        if (!detached && green() && age(0f) >= 14f && field_6012 % 4 == 0)
            for (int i = 0; i < 18; i++) {
                double angle = i * Math.PI * 2.0 / 18.0;
                player.method_51469().method_14199(HulkTint.dust(player, new Vector3f(0.35f, 1f, 0.1f), 0.65f),
                        method_23317() + Math.cos(angle) * 4.8, method_23318() + 2.04,
                        method_23321() + Math.sin(angle) * 4.8, 1, 0.04, 0.02, 0.04, 0);
            }
    }

    /**
     * Server position updates are stored as a target reached over 2 client ticks; yaw, pitch and
     * the given step count are ignored.
     */
    @Override
    public void method_5759(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        lerpTarget = new class_243(x, y, z);
        lerpSteps = 2;
    }

    @Override
    protected void method_5652(class_2487 tag) {
        if (owner != null) tag.method_25927("Owner", owner);
        tag.method_10544("Origin", origin.method_10063());
        tag.method_10544("Destination", destination.method_10063());
        tag.method_10556("Detached", detached);
        tag.method_10556("Hit", hit);
        tag.method_10556("Settled", settled);
        // The tracked compound is saved as Motion so a reloaded plate keeps its offsets, times and
        // landing spots.
        tag.method_10566("Motion", data().method_10553());
        class_2499 list = new class_2499();
        for (Cell cell : cells) {
            class_2487 entry = new class_2487();
            entry.method_10544("Pos", cell.pos().method_10063());
            entry.method_10566("State", class_2512.method_10686(cell.state()));
            if (cell.blockEntity() != null) entry.method_10566("BlockEntity", cell.blockEntity().method_10553());
            list.add(entry);
        }
        tag.method_10566("Cells", list);
        long[] ends = new long[targets.size()];
        for (int i = 0; i < targets.size(); i++) ends[i] = targets.get(i).method_10063();
        tag.method_10564("Targets", ends);
    }

    /**
     * Restores the server-side fields and rebuilds the tracked compound. The compound is then set
     * in a state that no longer depends on a player holding the plate.
     */
    @Override
    protected void method_5749(class_2487 tag) {
        owner = tag.method_25928("Owner") ? tag.method_25926("Owner") : null;
        origin = class_2338.method_10092(tag.method_10537("Origin"));
        destination = class_2338.method_10092(tag.method_10537("Destination"));
        detached = tag.method_10577("Detached");
        hit = tag.method_10577("Hit");
        settled = tag.method_10577("Settled");
        cachedHeight = -1;
        cells = new ArrayList<>();
        class_2499 list = tag.method_10554("Cells", 10);
        // At most 1200 cells are loaded; entries beyond that are dropped.
        for (int i = 0; i < Math.min(list.size(), 1200); i++) {
            class_2487 entry = list.method_10602(i);
            cells.add(new Cell(class_2338.method_10092(entry.method_10537("Pos")),
                    class_2512.method_10681(method_37908().method_45448(class_7924.field_41254), entry.method_10562("State")),
                    entry.method_10545("BlockEntity") ? entry.method_10562("BlockEntity") : null));
        }
        targets = new ArrayList<>();
        for (long packed : tag.method_10565("Targets")) targets.add(class_2338.method_10092(packed));
        class_2487 motion = tag.method_10562("Motion").method_10553();
        // Raw state ids are recomputed from the loaded states instead of reusing the saved array.
        int[] states = new int[cells.size()];
        for (int i = 0; i < cells.size(); i++) states[i] = class_2248.method_9507(cells.get(i).state());
        motion.method_10539("States", states);
        int phaseValue = motion.method_10550("Phase");
        // A plate saved while lifting, holding or lowering is moved to its origin and reloads in
        // WAITING, so it retries putting its blocks back.
        if (phaseValue <= PLACING) {
            phaseValue = WAITING;
            method_5814(origin.method_10263() + 0.5, origin.method_10264(), origin.method_10260() + 0.5);
        }
        motion.method_10569("Phase", phaseValue);
        // PhaseStart is reset to the current time; Start keeps its saved value, and stamp derives
        // fresh sample ages from both.
        motion.method_10544("PhaseStart", method_37908().method_8510());
        stamp(motion);
        field_6011.method_12778(DATA, motion);
    }

    @Override
    public class_2596<class_2602> method_18002() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * The argument is a squared distance, so the plate renders within 128 blocks.
     */
    @Override
    public boolean method_5640(double distance) {
        return distance < 16384.0;
    }

    /**
     * Any removal on the server also drops the plate from the owner registry.
     */
    @Override
    public void method_5650(class_1297.class_5529 reason) {
        super.method_5650(reason);
        if (!method_37908().field_9236) GroundRip.forget(this);
    }

    /**
     * Holds one captured block: its original absolute position, its state, and its block entity
     * data, or null if it has none.
     */
    public record Cell(class_2338 pos, class_2680 state, class_2487 blockEntity) {}
}
