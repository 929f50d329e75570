// Part of the host stand-in: counts what the mod's client classes draw (vertices ended in a buffer builder
// and GUI draw calls), by the innermost mod class on the stack, for `status`.
package host;

import java.util.Map;
import java.util.TreeMap;

public final class Draws {
    private static final StackWalker WALKER = StackWalker.getInstance();
    private static final Map<String, long[]> BY = new TreeMap<>();

    private Draws() {}

    /** Counts of the class that last took a buffer (vertices written go to it). */
    private static long[] owner;

    /** A buffer is taken (or a batch begun): its vertices are counted for the calling mod class. */
    public static void buffer() { owner = counts(); }

    public static void vertex() { if (owner != null) owner[0]++; }

    public static void gui() {
        long[] n = counts();
        if (n != null) n[1]++;
    }

    private static long[] counts() {
        String c = WALKER.walk(s -> s.map(StackWalker.StackFrame::getClassName).filter(n -> n.startsWith("com.talvevik.")).findFirst().orElse(null));
        if (c == null) return null;
        c = c.substring(c.lastIndexOf('.') + 1);
        if (c.indexOf('$') > 0) c = c.substring(0, c.indexOf('$'));
        return BY.computeIfAbsent(c, k -> new long[2]);
    }

    /** "Class N vertices/M gui, ..." since the last call, then forgets. */
    static String take() {
        StringBuilder sb = new StringBuilder();
        BY.forEach((c, n) -> { if (n[0] + n[1] > 0) sb.append(sb.length() == 0 ? "" : ", ").append(c).append(' ')
                .append(n[0] > 0 ? n[0] + " vertices" : "").append(n[0] > 0 && n[1] > 0 ? "/" : "").append(n[1] > 0 ? n[1] + " gui" : ""); });
        BY.clear();
        owner = null;
        return sb.toString();
    }
}
