// Stand-in for Minecraft 1.20.1's class_2487 (intermediary name; an NBT compound): only what the mod calls.
package net.minecraft;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> map = new LinkedHashMap<>();

    public class_2487() {}

    /** A number or array held in a compound. */
    private record Value(byte type, Object value) implements class_2520 {
        @Override public byte method_10711() { return type; }
        @Override public class_2520 method_10707() {
            if (value instanceof int[] a) return new Value(type, a.clone());
            if (value instanceof long[] a) return new Value(type, a.clone());
            if (value instanceof byte[] a) return new Value(type, a.clone());
            return this;
        }
        @Override public String method_10714() { return toString(); }
        double num() { return value instanceof Number n ? n.doubleValue() : 0; }
        @Override public boolean equals(Object o) {
            if (!(o instanceof Value v) || v.type != type) return false;
            if (value instanceof int[] a) return Arrays.equals(a, (int[]) v.value);
            if (value instanceof long[] a) return Arrays.equals(a, (long[]) v.value);
            if (value instanceof byte[] a) return Arrays.equals(a, (byte[]) v.value);
            return value.equals(v.value);
        }
        @Override public int hashCode() {
            if (value instanceof int[] a) return Arrays.hashCode(a);
            if (value instanceof long[] a) return Arrays.hashCode(a);
            if (value instanceof byte[] a) return Arrays.hashCode(a);
            return value.hashCode();
        }
        @Override public String toString() {
            return switch (type) {
                case 1 -> value + "b"; case 2 -> value + "s"; case 4 -> value + "L"; case 5 -> value + "f"; case 6 -> value + "d";
                // Byte and long array elements carry no suffix here, unlike Minecraft, which
                // writes each one with B or L, as in [B;1B,2B].
                case 7 -> "[B;" + Arrays.toString((byte[]) value).replaceAll("[\\[\\] ]", "") + "]";
                case 11 -> "[I;" + Arrays.toString((int[]) value).replaceAll("[\\[\\] ]", "") + "]";
                case 12 -> "[L;" + Arrays.toString((long[]) value).replaceAll("[\\[\\] ]", "") + "]";
                default -> String.valueOf(value);
            };
        }
    }

    private double num(String key) { return map.get(key) instanceof Value v ? v.num() : 0; }

    // --- put ---
    public class_2520 method_10566(String key, class_2520 value) { return map.put(key, value); }
    public void method_10556(String key, boolean v) { map.put(key, new Value((byte) 1, (byte) (v ? 1 : 0))); }
    public void method_10569(String key, int v) { map.put(key, new Value((byte) 3, v)); }
    public void method_10544(String key, long v) { map.put(key, new Value((byte) 4, v)); }
    public void method_10548(String key, float v) { map.put(key, new Value((byte) 5, v)); }
    public void method_10549(String key, double v) { map.put(key, new Value((byte) 6, v)); }
    public void method_10582(String key, String v) { map.put(key, class_2519.method_23256(v)); }
    public void method_10539(String key, int[] v) { map.put(key, new Value((byte) 11, v)); }
    public void method_10572(String key, List<Integer> v) { method_10539(key, v.stream().mapToInt(Integer::intValue).toArray()); }
    public void method_10564(String key, long[] v) { map.put(key, new Value((byte) 12, v)); }
    public void method_25927(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        method_10539(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    // --- get (a missing or mistyped key gives the type's empty value) ---
    public class_2520 method_10580(String key) { return map.get(key); }
    /**
     * Tests the number as a double, so a stored int 256 or a float 0.5 gives true, unlike
     * Minecraft, which cuts the number to a byte first and so gives false.
     */
    public boolean method_10577(String key) { return num(key) != 0; }
    public int method_10550(String key) { return map.get(key) instanceof Value v && v.value instanceof Number n ? n.intValue() : 0; }
    public long method_10537(String key) { return map.get(key) instanceof Value v && v.value instanceof Number n ? n.longValue() : 0L; }
    public float method_10583(String key) { return (float) num(key); }
    public double method_10574(String key) { return num(key); }
    public String method_10558(String key) { return map.get(key) instanceof class_2519 s ? s.method_10714() : ""; }
    public int[] method_10561(String key) { return map.get(key) instanceof Value v && v.value instanceof int[] a ? a : new int[0]; }
    public long[] method_10565(String key) { return map.get(key) instanceof Value v && v.value instanceof long[] a ? a : new long[0]; }
    public class_2487 method_10562(String key) { return map.get(key) instanceof class_2487 c ? c : new class_2487(); }
    public class_2499 method_10554(String key, int type) {
        if (map.get(key) instanceof class_2499 l && (l.isEmpty() || l.method_10601() == type)) return l;
        return new class_2499();
    }
    public boolean method_25928(String key) { return map.get(key) instanceof Value v && v.value instanceof int[] a && a.length == 4; }
    public UUID method_25926(String key) {
        int[] a = method_10561(key);
        if (a.length != 4) throw new IllegalArgumentException("no UUID at " + key);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    // --- keys ---
    public boolean method_10545(String key) { return map.containsKey(key); }
    /** Whether key holds the type id (99: any number). */
    public boolean method_10573(String key, int type) {
        byte t = method_10540(key);
        return t == type || (type == 99 && t >= 1 && t <= 6);
    }
    public byte method_10540(String key) { class_2520 e = map.get(key); return e == null ? 0 : e.method_10711(); }
    public void method_10551(String key) { map.remove(key); }
    public Set<String> method_10541() { return map.keySet(); }
    public int method_10546() { return map.size(); }
    public boolean method_33133() { return map.isEmpty(); }

    @Override public byte method_10711() { return 10; }
    @Override public class_2487 method_10707() { return method_10553(); }
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        map.forEach((k, v) -> copy.map.put(k, v.method_10707()));
        return copy;
    }
    @Override public String method_10714() { return toString(); }
    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.map.equals(map); }
    @Override public int hashCode() { return map.hashCode(); }
    /**
     * Keys come in insertion order and are never quoted, unlike Minecraft, which sorts the keys
     * and quotes any that are not plain names.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        map.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
        return b.append('}').toString();
    }
}
