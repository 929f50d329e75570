// Stand-in for Minecraft 1.20.1's class_2540 (intermediary name; a packet byte buffer over a netty ByteBuf): only what the mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

/**
 * Wraps a netty buffer rather than being one, unlike Minecraft's class, which extends ByteBuf
 * itself, so only the methods below exist.
 */
public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) { this.buf = buf; }
    public class_2540() { this(Unpooled.buffer()); }

    /** The netty buffer underneath. */
    public ByteBuf unwrap() { return buf; }

    // --- plain values (as netty writes them) ---
    public class_2540 writeBoolean(boolean v) { buf.writeBoolean(v); return this; }
    public class_2540 writeByte(int v) { buf.writeByte(v); return this; }
    public class_2540 writeInt(int v) { buf.writeInt(v); return this; }
    public class_2540 writeLong(long v) { buf.writeLong(v); return this; }
    public class_2540 writeFloat(float v) { buf.writeFloat(v); return this; }
    public class_2540 writeDouble(double v) { buf.writeDouble(v); return this; }
    public boolean readBoolean() { return buf.readBoolean(); }
    public byte readByte() { return buf.readByte(); }
    public short readUnsignedByte() { return buf.readUnsignedByte(); }
    public int readInt() { return buf.readInt(); }
    public long readLong() { return buf.readLong(); }
    public float readFloat() { return buf.readFloat(); }
    public double readDouble() { return buf.readDouble(); }
    public int readableBytes() { return buf.readableBytes(); }

    // --- variable-length integers: 7 bits a byte, high bit set while more follow ---
    public class_2540 method_10804(int v) {
        while ((v & ~0x7F) != 0) { buf.writeByte((v & 0x7F) | 0x80); v >>>= 7; }
        buf.writeByte(v);
        return this;
    }
    public int method_10816() {
        int out = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            b = buf.readByte();
            out |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return out;
    }
    public class_2540 method_10791(long v) {
        while ((v & ~0x7FL) != 0) { buf.writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        buf.writeByte((int) v);
        return this;
    }
    public long method_10792() {
        long out = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            b = buf.readByte();
            out |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return out;
    }

    // --- block positions (packed as a long) ---
    public class_2540 method_10807(class_2338 pos) { buf.writeLong(pos.method_10063()); return this; }
    public class_2338 method_10811() { return class_2338.method_10092(buf.readLong()); }

    // --- strings (UTF-8 with a VarInt length) ---
    public class_2540 method_10788(String s, int maxLength) {
        // Throws IllegalArgumentException here where Minecraft throws netty's EncoderException,
        // and the encoded byte count is not checked against three times maxLength.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too long (" + s.length() + " > " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        method_10804(b.length);
        buf.writeBytes(b);
        return this;
    }
    public String method_10800(int maxLength) {
        int n = method_10816();
        // Length faults here throw IllegalStateException; Minecraft throws netty's
        // DecoderException, which a catch for that type would not see, and the same holds for the
        // array readers below.
        if (n > maxLength * 3 || n < 0) throw new IllegalStateException("String too long: " + n + " bytes");
        String s = buf.toString(buf.readerIndex(), n, StandardCharsets.UTF_8);
        buf.skipBytes(n);
        if (s.length() > maxLength) throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    // --- arrays (VarInt length, then the elements) ---
    public class_2540 method_10806(int[] a) {
        method_10804(a.length);
        for (int v : a) method_10804(v);
        return this;
    }
    public int[] method_10799(int maxSize) {
        int n = method_10816();
        if (n > maxSize || n < 0) throw new IllegalStateException("Array too long: " + n + " > " + maxSize);
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = method_10816();
        return a;
    }
    public class_2540 method_10789(long[] a) {
        method_10804(a.length);
        for (long v : a) buf.writeLong(v);
        return this;
    }
    /** Reads into into when it has the right length, else into a new array. */
    public long[] method_10801(long[] into) {
        int n = method_10816();
        if (n < 0 || n > buf.readableBytes() / 8) throw new IllegalStateException("Array too long: " + n);
        long[] a = into != null && into.length == n ? into : new long[n];
        for (int i = 0; i < n; i++) a[i] = buf.readLong();
        return a;
    }
}
