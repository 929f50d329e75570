// Stand-in for Minecraft 1.20.1's class_289 (intermediary name; the shared tessellator): only what the
// mod calls.
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289(2097152);
    private final class_287 buffer;

    public class_289(int capacity) { buffer = new class_287(capacity); }

    public static class_289 method_1348() { return INSTANCE; }

    public class_287 method_1349() { return buffer; }

    /** Ends the buffer and "draws" it. */
    public void method_1350() { class_286.method_43433(buffer.method_1326()); }
}
