// Stand-in for Minecraft 1.20.1's class_1408 (intermediary name; a mob's navigation: straight-line paths over the block grid, followed each tick).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1408 {
    protected final class_1308 mob;
    private class_11 path;
    private double speed;
    private boolean canSwim;

    public class_1408(class_1308 mob, class_1937 world) { this.mob = mob; }

    /** A path of cells on the straight line to the target. */
    public class_11 method_6352(class_2338 target, int distance) {
        List<class_2338> nodes = new ArrayList<>();
        class_243 from = mob.method_19538();
        class_243 to = class_243.method_24955(target);
        double len = from.method_1022(to);
        int steps = Math.max(1, (int) Math.ceil(len));
        for (int i = 1; i <= steps; i++) {
            class_2338 cell = class_2338.method_49638(from.method_35590(to, (double) i / steps));
            if (nodes.isEmpty() || !nodes.get(nodes.size() - 1).equals(cell)) nodes.add(cell);
        }
        return new class_11(nodes, target, true);
    }

    public class_11 method_6348(class_2338 target, int distance) { return method_6352(target, distance); }
    public class_11 method_6349(class_1297 entity, int distance) { return method_6352(entity.method_24515(), distance); }
    public class_11 method_6353(double x, double y, double z, int distance) { return method_6352(class_2338.method_49637(x, y, z), distance); }

    public boolean method_6334(class_11 path, double speed) {
        this.path = path;
        this.speed = speed;
        return path != null;
    }

    public boolean method_6337(double x, double y, double z, double speed) { return method_6334(method_6353(x, y, z, 1), speed); }
    public boolean method_6335(class_1297 entity, double speed) { return method_6334(method_6349(entity, 1), speed); }

    public class_11 method_6345() { return path; }
    public boolean method_6357() { return path == null || path.method_46(); }
    public boolean method_23966() { return !method_6357(); }
    public void method_6340() { path = null; }
    /**
     * Stored but never read here; in the game this lets the path search cross water.
     */
    public void method_6354(boolean canSwim) { this.canSwim = canSwim; }
    public void method_6344(double speed) { this.speed = speed; }

    /** Walks toward the next node; skips nodes once close to them, or once past them toward the node after. */
    public void method_6360() {
        if (method_6357()) return;
        class_243 at = path.method_49(mob);
        double dx = at.field_1352 - mob.method_23317(), dz = at.field_1350 - mob.method_23321();
        while (dx * dx + dz * dz < Math.max(0.25, mob.method_17681() * mob.method_17681() / 4.0) || passed(at, dx, dz)) {
            path.method_44();
            if (method_6357()) return;
            at = path.method_49(mob);
            dx = at.field_1352 - mob.method_23317();
            dz = at.field_1350 - mob.method_23321();
        }
        mob.method_5962().method_6239(at.field_1352, at.field_1351, at.field_1350, speed);
    }

    /** Within 2 of the node and beyond it, seen from the node toward the one after (the game's test for moving on). */
    private boolean passed(class_243 at, double dx, double dz) {
        if (path.method_39() + 1 >= path.nodes().size() || dx * dx + dz * dz >= 4.0) return false;
        class_2338 after = path.nodes().get(path.method_39() + 1);
        return (after.method_10263() + 0.5 - at.field_1352) * -dx + (after.method_10260() + 0.5 - at.field_1350) * -dz > 0.0;
    }
}
