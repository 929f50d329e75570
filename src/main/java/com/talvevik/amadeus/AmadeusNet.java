/*
 * Carries suit state between server and client over one versioned channel: a record per message, a
 * hand-written encoder and decoder for each, and static senders. Server code calls the senders,
 * which choose which players receive the record. On the receiving client, the decoder rebuilds the
 * record and the main-thread handler passes it to one of the public Consumer hooks. The one
 * client-to-server message, WristCmd, goes the other way and reaches AmadeusWrist.command for the
 * sending player. register must run before any send, and each decoder must read fields in exactly
 * the order its encoder writes them.
 */
package com.talvevik.amadeus;

import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.NetworkEvent;
import com.zemobaki.forgeport.network.NetworkRegistry;
import com.zemobaki.forgeport.network.PacketDistributor;
import com.zemobaki.forgeport.network.simple.SimpleChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * The suit's network channel: packet records, their codecs, the client-side handler hooks
 * and the server-side senders.
 */
public final class AmadeusNet {

    /**
     * Both sides report protocol "3" and accept only a peer that reports exactly "3", so a change
     * to any packet's wire layout needs this string raised in all three places together.
     */
    public static final SimpleChannel NET = NetworkRegistry.newSimpleChannel(
            new class_2960("talvevik", "amadeus"), () -> "3", version -> "3".equals(version),
            version -> "3".equals(version));

    /**
     * Private so the class holds only statics and is never instantiated.
     */
    private AmadeusNet() {}

    // ---- packets ------------------------------------------------------------------------

    public record Sync(int entity, int action, int age, int seq, int flags,
                       int target, int data, int left) {}

    /** Effect cue sent to clients; {@code data} is kind-specific. */
    public record Fx(int kind, int entity, float x, float y, float z, float a, float b, float c, int data) {}

    /**
     * Per-entity float list; the MindSync decoder keeps at most 64 values of pts per set, in the
     * order they were sent.
     */
    public record WeakSet(int entity, float[] pts) {}

    /**
     * One scan entry; label is cut to 96 characters before writing, so longer labels arrive
     * shortened and a null label arrives empty.
     */
    public record Mark(int entity, int kind, String label) {}

    /**
     * On the wire: owner, ticks, the mark count, then each mark. The decoder keeps at most 512
     * marks.
     */
    public record Scan(int owner, int ticks, List<Mark> marks) {}

    /**
     * Constructor order differs from wire order: the codec writes calc, brawn, tamed, focus,
     * study, perfect and then the sets. Adding a field means editing both the encoder and the
     * decoder, not just this list.
     */
    public record MindSync(float calc, int focus, float study, boolean perfect,
                           List<WeakSet> sets, float brawn, float tamed) {}

    /**
     * Snapshot for one player's wrist screen; here the wire order follows this field order, with
     * rows capped at 200 and ready at 128 entries on decode.
     */
    public record WristOpen(float calc, List<DbRow> rows, long files,
                            int droneCmd, boolean droneUp, int kirbyOrder, boolean kirbyUp,
                            int satLeft, int satMax, boolean satLocked,
                            int studied, int crits, int smashed,
                            long[] ready, float tamed, boolean mute, boolean noTakeover,
                            int takeovers) {}

    /**
     * type is cut to 128 characters when written.
     */
    public record DbRow(String type, int studied, int crits, int kills) {}

    /** Client-to-server wrist command. */
    public record WristCmd(int cmd, int arg, double x, double z) {}

    /**
     * line is cut to 256 characters before sending; a null line arrives as an empty string.
     */
    public record Voice(int who, String line, float tamed) {}

    // ---- wiring -------------------------------------------------------------------------

    public static Consumer<Sync> sync = s -> {};
    /**
     * These hooks, like sync above, start as no-ops, so a packet that arrives before client code
     * assigns a handler is dropped quietly. The handlers read the field at call time, so
     * reassigning it affects the next packet.
     */
    public static Consumer<Fx> fx = f -> {};
    public static Consumer<MindSync> mind = m -> {};
    public static Consumer<WristOpen> wrist = w -> {};
    public static Consumer<Voice> voice = v -> {};
    public static Consumer<Scan> scan = s -> {};

    /**
     * Registers seven messages under fixed ids 0 to 6. The id identifies the message on the wire,
     * so ids must stay unique and match on both sides. Every handler marks its packet handled
     * after its hook or command runs.
     */
    public static void register() {
        NET.messageBuilder(Sync.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.method_10804(m.entity());
                    b.method_10804(m.action());
                    b.method_10804(m.age());
                    b.method_10804(m.seq());
                    b.method_10804(m.flags());
                    // target is shifted up by one here and down by one in the decoder, so a target
                    // of -1 is written as 0 and read back as -1; the other fields go out
                    // unchanged.
                    b.method_10804(m.target() + 1);
                    b.method_10804(m.data());
                    b.method_10804(m.left());
                })
                .decoder(b -> new Sync(b.method_10816(), b.method_10816(), b.method_10816(),
                        b.method_10816(), b.method_10816(), b.method_10816() - 1,
                        b.method_10816(), b.method_10816()))
                .consumerMainThread((m, ctx) -> {
                    // Called from the main-thread consumer, so the hook runs on the main thread
                    // rather than the network thread.
                    sync.accept(m);
                    ctx.get().setPacketHandled(true);
                })
                .add();

        // kind carries one of the FX_ constants below; those ids leave gaps, for example 20 and 46
        // are unassigned.
        NET.messageBuilder(Fx.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.method_10804(m.kind());
                    // entity and data get the same +1 shift as Sync.target. For example, data -1
                    // is written as 0 and decoded as 0 - 1 = -1.
                    b.method_10804(m.entity() + 1);
                    // The first three floats are from's coordinates and the next three are to's,
                    // narrowed to single precision.
                    b.writeFloat(m.x());
                    b.writeFloat(m.y());
                    b.writeFloat(m.z());
                    b.writeFloat(m.a());
                    b.writeFloat(m.b());
                    b.writeFloat(m.c());
                    b.method_10804(m.data() + 1);
                })
                .decoder(b -> new Fx(b.method_10816(), b.method_10816() - 1,
                        b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(),
                        b.method_10816() - 1))
                .consumerMainThread((m, ctx) -> {
                    fx.accept(m);
                    ctx.get().setPacketHandled(true);
                })
                .add();

        NET.messageBuilder(Scan.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.method_10804(m.owner());
                    b.method_10804(m.ticks());
                    // The count is the full list size; each mark then follows as entity, kind and
                    // label.
                    b.method_10804(m.marks().size());
                    for (Mark e : m.marks()) {
                        b.method_10804(e.entity());
                        b.method_10804(e.kind());
                        b.method_10788(cut(e.label(), 96), 96);
                    }
                })
                .decoder(b -> {
                    final int owner = b.method_10816();
                    // total holds the ticks value; the reads must follow the encoder's order of
                    // owner, ticks, count.
                    final int total = b.method_10816();
                    int n = b.method_10816();
                    // Bounds the loop and the list at 512 marks, however large the incoming count
                    // is.
                    n = Math.min(512, n);
                    final List<Mark> marks = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        marks.add(new Mark(b.method_10816(), b.method_10816(), b.method_10800(96)));
                    }
                    return new Scan(owner, total, marks);
                })
                .consumerMainThread((m, ctx) -> {
                    scan.accept(m);
                    ctx.get().setPacketHandled(true);
                })
                .add();

        NET.messageBuilder(MindSync.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.writeFloat(m.calc());
                    b.writeFloat(m.brawn());
                    b.writeFloat(m.tamed());
                    // focus uses the +1 shift, so -1 travels as 0.
                    b.method_10804(m.focus() + 1);
                    b.writeFloat(m.study());
                    b.writeBoolean(m.perfect());
                    // Sends at most 256 sets. With 300 sets, 256 is written as the count and only
                    // the first 256 are encoded, matching the decoder's cap.
                    b.method_10804(Math.min(256, m.sets().size()));
                    for (WeakSet s : m.sets().subList(0, Math.min(256, m.sets().size()))) {
                        b.method_10804(s.entity());
                        // Each set writes its length and then every float in pts.
                        b.method_10804(s.pts().length);
                        for (float f : s.pts()) {
                            b.writeFloat(f);
                        }
                    }
                })
                .decoder(b -> {
                    float calc = b.readFloat();
                    float brawn = b.readFloat();
                    float tamed = b.readFloat();
                    int focus = b.method_10816() - 1;
                    float study = b.readFloat();
                    boolean perfect = b.readBoolean();
                    int n = b.method_10816();
                    n = Math.min(256, n);
                    List<WeakSet> sets = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        int entity = b.method_10816();
                        int len = b.method_10816();
                        // At most 64 floats are kept per set.
                        len = Math.min(64, len);
                        float[] pts = new float[len];
                        for (int k = 0; k < len; k++) {
                            pts[k] = b.readFloat();
                        }
                        sets.add(new WeakSet(entity, pts));
                    }
                    return new MindSync(calc, focus, study, perfect, sets, brawn, tamed);
                })
                .consumerMainThread((m, ctx) -> {
                    mind.accept(m);
                    ctx.get().setPacketHandled(true);
                })
                .add();

        NET.messageBuilder(WristOpen.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.writeFloat(m.calc());
                    // Row count, then type, studied, crits and kills for each row.
                    b.method_10804(m.rows().size());
                    for (DbRow r : m.rows()) {
                        b.method_10788(cut(r.type(), 128), 128);
                        b.method_10804(r.studied());
                        b.method_10804(r.crits());
                        b.method_10804(r.kills());
                    }
                    b.writeLong(m.files());
                    b.method_10804(m.droneCmd());
                    b.writeBoolean(m.droneUp());
                    b.method_10804(m.kirbyOrder());
                    b.writeBoolean(m.kirbyUp());
                    b.method_10804(m.satLeft());
                    b.method_10804(m.satMax());
                    b.writeBoolean(m.satLocked());
                    b.method_10804(m.studied());
                    b.method_10804(m.crits());
                    b.method_10804(m.smashed());
                    // ready is sent as its length followed by each long.
                    b.method_10804(m.ready().length);
                    for (long l : m.ready()) {
                        b.method_10791(l);
                    }
                    b.writeFloat(m.tamed());
                    b.writeBoolean(m.mute());
                    b.writeBoolean(m.noTakeover());
                    b.method_10804(m.takeovers());
                })
                .decoder(b -> {
                    float calc = b.readFloat();
                    int n = b.method_10816();
                    // Bounds rows at 200 on read.
                    n = Math.min(200, n);
                    List<DbRow> rows = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        rows.add(new DbRow(b.method_10800(128), b.method_10816(),
                                b.method_10816(), b.method_10816()));
                    }
                    long files = b.readLong();
                    int droneCmd = b.method_10816();
                    boolean droneUp = b.readBoolean();
                    int kirbyOrder = b.method_10816();
                    boolean kirbyUp = b.readBoolean();
                    int satLeft = b.method_10816();
                    int satMax = b.method_10816();
                    boolean satLocked = b.readBoolean();
                    int studied = b.method_10816();
                    int crits = b.method_10816();
                    int smashed = b.method_10816();
                    int rn = b.method_10816();
                    // Bounds ready at 128 on read.
                    rn = Math.min(128, rn);
                    long[] ready = new long[rn];
                    for (int i = 0; i < rn; i++) {
                        ready[i] = b.method_10792();
                    }
                    float tamed = b.readFloat();
                    boolean mute = b.readBoolean();
                    boolean noTakeover = b.readBoolean();
                    int takeovers = b.method_10816();
                    // Values go back in the record's own order, which is also the wire order for
                    // this packet.
                    return new WristOpen(calc, rows, files,
                            droneCmd, droneUp, kirbyOrder, kirbyUp,
                            satLeft, satMax, satLocked,
                            studied, crits, smashed, ready, tamed, mute, noTakeover, takeovers);
                })
                .consumerMainThread((m, ctx) -> {
                    wrist.accept(m);
                    ctx.get().setPacketHandled(true);
                })
                .add();

        NET.messageBuilder(WristCmd.class, 5, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    b.method_10804(m.cmd());
                    b.method_10804(m.arg());
                    b.writeDouble(m.x());
                    b.writeDouble(m.z());
                })
                .decoder(b -> new WristCmd(b.method_10816(), b.method_10816(), b.readDouble(), b.readDouble()))
                .consumerMainThread((m, ctx) -> {
                    // The sender is the player who sent the command; when none is available, the
                    // command is skipped but still marked handled.
                    class_3222 p = ctx.get().getSender();
                    if (p != null) {
                        // Runs on the main thread with the client's cmd, arg, x and z exactly as
                        // sent; nothing here checks them.
                        AmadeusWrist.command(p, m);
                    }
                    ctx.get().setPacketHandled(true);
                })
                .add();

        NET.messageBuilder(Voice.class, 6, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.method_10804(m.who());
                    // cut runs first so the string never exceeds the 256 limit passed with it; the
                    // decoder reads with the same limit.
                    b.method_10788(cut(m.line(), 256), 256);
                    b.writeFloat(m.tamed());
                })
                .decoder(b -> new Voice(b.method_10816(), b.method_10800(256), b.readFloat()))
                .consumerMainThread((m, ctx) -> {
                    voice.accept(m);
                    ctx.get().setPacketHandled(true);
                })
                .add();
    }

    /** Null-safe truncation so the string fits the maximum length passed to the buffer. */
    static String cut(String line, int max) {
        // For example, cut("abcdef", 4) returns "abcd" and cut(null, 96) returns "". A string at
        // or under max comes back unchanged, with length counted in chars.
        return line == null ? "" : (line.length() > max ? line.substring(0, max) : line);
    }

    // ---- senders -------------------------------------------------------------------------

    public static void fx(class_1297 host, int kind, class_243 from, class_243 to, int data) {
        // Uses host's own method_5628() value as the effect's entity, then delegates to the
        // overload below.
        fx(host, kind, host.method_5628(), from, to, data);
    }

    /**
     * Sends to the clients tracking host and to host itself, so nearby observers see the effect
     * too; entity may name something other than host.
     */
    public static void fx(class_1297 host, int kind, int entity, class_243 from, class_243 to, int data) {
        NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> host),
                new Fx(kind, entity, (float) from.field_1352, (float) from.field_1351, (float) from.field_1350,
                        (float) to.field_1352, (float) to.field_1351, (float) to.field_1350, data));
    }

    /** Sends the cue to the owner only. */
    public static void fxSelf(class_3222 owner, int kind, int entity, class_243 from, class_243 to, int data) {
        NET.send(PacketDistributor.PLAYER.with(() -> owner),
                new Fx(kind, entity, (float) from.field_1352, (float) from.field_1351, (float) from.field_1350,
                        (float) to.field_1352, (float) to.field_1351, (float) to.field_1350, data));
    }

    /**
     * Sync goes to the player and everyone tracking them; the other player senders below reach
     * only that one player.
     */
    public static void sync(class_3222 player, Sync state) {
        NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), state);
    }

    public static void wrist(class_3222 player, WristOpen snapshot) {
        NET.send(PacketDistributor.PLAYER.with(() -> player), snapshot);
    }

    /**
     * Client side: sends a wrist command to the server, where the handler registered under id 5
     * receives it.
     */
    public static void command(WristCmd cmd) {
        NET.sendToServer(cmd);
    }

    /**
     * The mind state goes to the owning player alone.
     */
    public static void mind(class_3222 player, MindSync snapshot) {
        NET.send(PacketDistributor.PLAYER.with(() -> player), snapshot);
    }

    public static void voice(class_3222 player, Voice line) {
        NET.send(PacketDistributor.PLAYER.with(() -> player), line);
    }

    public static void scan(class_3222 player, Scan snapshot) {
        NET.send(PacketDistributor.PLAYER.with(() -> player), snapshot);
    }

    // Fx kinds
    public static final int FX_DODGE = 0, FX_HACK = 1, FX_HACK_BLOCK = 2, FX_DISRUPT = 3,
            FX_FIELD_ON = 4, FX_FIELD_HIT = 5, FX_FIELD_BREAK = 6, FX_TP_CHARGE = 7, FX_TP_OUT = 8,
            FX_TP_IN = 9, FX_TASER = 10, FX_STUN = 11, FX_SCAN = 12, FX_DRONE_SPAWN = 13,
            FX_DRONE_SHOT = 14, FX_DRONE_HEAL = 15, FX_DAMPEN_ON = 16, FX_CAP_RELEASE = 17,
            FX_BRAWN = 18, FX_REVERT = 19, FX_SMASH = 21, FX_ANALYZE = 22, FX_STRIKE = 23,
            FX_KO = 24, FX_DAMP_SHOT = 25, FX_SMOTHER = 26, FX_DRONE_PICK = 27, FX_CAP_SOAK = 28,
            FX_DASH = 29, FX_XHACK_TYPE = 30, FX_XHACK = 31, FX_XHACK_HIT = 32, FX_EMP_CHARGE = 33,
            FX_EMP = 34, FX_NANITE_DART = 35, FX_NANITE = 36, FX_DECOY_TOSS = 37,
            FX_DECOY_POP = 38, FX_RICO_PLAN = 39, FX_RICO_SEG = 40, FX_EXCELLO = 41,
            FX_EXCELLO_DODGE = 42, FX_COLLAPSE_MARK = 43, FX_COLLAPSE = 44, FX_TAUNT = 45,
            FX_KIRBY = 47, FX_PLAN = 48, FX_PLAN_MARK = 49, FX_SIPHON = 50, FX_SAT_LOCK = 51,
            FX_SAT_BEAM = 52, FX_SAT_BLAST = 53,
            FX_PHYSICS_AIM = 60, FX_PHYSICS = 61, FX_IMPACT = 62, FX_WALL = 63,
            FX_PIN_DASH = 64, FX_PIN_HIT = 65, FX_CRATER = 66, FX_GRAB = 67, FX_SWING = 68,
            FX_TOSS = 69, FX_DIVE_AIM = 70, FX_UPPER = 71, FX_OVERDRIVE = 72,
            FX_UNLEASH = 73, FX_UNLEASH_HIT = 74, FX_PURGE_CHARGE = 75, FX_PURGE = 76,
            FX_SWAT = 77, FX_HULKOUT = 78,
            FX_CRIT = 80, FX_WEAK = 81, FX_WRIST = 82, FX_PARRY = 83, FX_AIM = 84,
            FX_GRAPPLE = 85, FX_STEP = 86, FX_ROCKET = 87, FX_SAVAGE = 88,
            FX_DRIVE = 89, FX_ORIGIN = 90;
    /**
     * A separate set of codes numbered 0 to 4; these values overlap the FX_ kinds, so a value
     * alone does not tell which set it belongs to.
     */
    public static final int CR_TOSS = 0, CR_UPPER = 1, CR_SUPLEX = 2, CR_DIVE = 3, CR_PIN = 4;
}
