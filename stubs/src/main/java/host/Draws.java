// Part of the host stand-in: counts what the mod's client classes draw (vertices ended in a buffer builder
// and GUI draw calls), by each mod class on the stack, for `status`.
package host;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Draws {
    private static final StackWalker WALKER = StackWalker.getInstance();
    private static final Map<String, long[]> BY = new TreeMap<>();

    private Draws() {}

    /** Counts of the classes on the stack when a buffer was last taken (vertices written go to them). */
    private static Map<String, long[]> owner = new TreeMap<>();
    private static long written;

    /** A buffer is taken (or a batch begun): its vertices are counted for every calling mod class. */
    public static void buffer() { owner = counts(); }

    /** A vertex: counted for the owners; every 256th also looks for mod classes writing into a buffer they were handed. */
    public static void vertex() {
        if ((written++ & 255) == 0) counts().forEach(owner::putIfAbsent);
        for (long[] n : owner.values()) n[0]++;
    }

    public static void gui() { for (long[] n : counts().values()) n[1]++; }

    /** The counts of each mod class (outer class, once) on the stack, above the host's own frames. */
    private static Map<String, long[]> counts() {
        List<String> classes = WALKER.walk(s -> s.map(StackWalker.StackFrame::getClassName).dropWhile(n -> n.startsWith("host."))
                .takeWhile(n -> !n.startsWith("host.")).filter(n -> n.startsWith("com.talvevik."))
                .map(c -> { c = c.substring(c.lastIndexOf('.') + 1); return c.indexOf('$') > 0 ? c.substring(0, c.indexOf('$')) : c; })
                .distinct().toList());
        Map<String, long[]> out = new TreeMap<>();
        for (String c : classes) out.put(c, BY.computeIfAbsent(c, k -> new long[2]));
        return out;
    }

    /** "Class N vertices/M gui, ..." since the last call, then forgets. */
    static String take() {
        StringBuilder sb = new StringBuilder();
        BY.forEach((c, n) -> { if (n[0] + n[1] > 0) sb.append(sb.length() == 0 ? "" : ", ").append(c).append(' ')
                .append(n[0] > 0 ? n[0] + " vertices" : "").append(n[0] > 0 && n[1] > 0 ? "/" : "").append(n[1] > 0 ? n[1] + " gui" : ""); });
        BY.clear();
        owner = new TreeMap<>();
        return sb.toString();
    }
}
