// Stand-in for Minecraft 1.20.1's class_2338 (intermediary name; a block position): only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    public class_2338(int x, int y, int z) { super(x, y, z); }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    public static class_2338 method_49638(class_243 v) { return method_49637(v.field_1352, v.field_1351, v.field_1350); }

    // 26 bits x, 26 bits z, 12 bits y.
    public long method_10063() { return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL); }
    public static class_2338 method_10092(long l) {
        return new class_2338((int) (l >> 38), (int) (l << 52 >> 52), (int) (l << 26 >> 38));
    }

    public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }
    public class_2338 method_10081(class_2382 o) { return method_10069(o.x, o.y, o.z); }
    public class_2338 method_10059(class_2382 o) { return method_10069(-o.x, -o.y, -o.z); }
    public class_2338 method_10084() { return method_10069(0, 1, 0); }
    public class_2338 method_10086(int n) { return method_10069(0, n, 0); }
    public class_2338 method_10074() { return method_10069(0, -1, 0); }
    public class_2338 method_10087(int n) { return method_10069(0, -n, 0); }
    public class_2338 method_10093(class_2350 d) { return method_10079(d, 1); }
    public class_2338 method_10079(class_2350 d, int n) { return method_10069(d.method_10148() * n, d.method_10164() * n, d.method_10165() * n); }
    public class_2338 method_33096(int ny) { return new class_2338(x, ny, z); }
    public class_2338 method_10062() { return new class_2338(x, y, z); }
    public class_243 method_46558() { return class_243.method_24953(this); }

    /** Every cell of the box spanned by two corners (inclusive), x fastest, then y, then z. */
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
        int x1 = Math.max(a.x, b.x), y1 = Math.max(a.y, b.y), z1 = Math.max(a.z, b.z);
        // Minecraft yields one mutable position that is reused for every cell, so its callers must
        // copy a position to keep it; this stub builds the whole list up front with a new position
        // per cell, so kept results stay valid here but would not in the game.
        List<class_2338> out = new ArrayList<>();
        for (int z = z0; z <= z1; z++)
            for (int y = y0; y <= y1; y++)
                for (int x = x0; x <= x1; x++) out.add(new class_2338(x, y, z));
        return out;
    }
    /** Every cell a box touches. */
    public static Stream<class_2338> method_29715(class_238 b) {
        List<class_2338> out = new ArrayList<>();
        method_10097(method_49637(b.field_1323, b.field_1322, b.field_1321), method_49637(b.field_1320, b.field_1325, b.field_1324)).forEach(out::add);
        return out.stream();
    }

    /** A position that can be moved in place. */
    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }
        public class_2339(int x, int y, int z) { super(x, y, z); }
        public class_2339 method_10103(int nx, int ny, int nz) { x = nx; y = ny; z = nz; return this; }
        public class_2339 method_33098(int ny) { y = ny; return this; }
        @Override public class_2338 method_10062() { return new class_2338(x, y, z); }
    }
}
