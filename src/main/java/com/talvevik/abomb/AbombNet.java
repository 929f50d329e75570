/*
 * Declares one network channel carrying four message types: a server-bound attack request and
 * three client-bound messages for showing, syncing and effects. register() binds each record to a
 * fixed id and direction, with an encoder, a decoder and a main-thread handler, so it must run
 * before any of these messages is sent. A received attack request goes to AbombCombat.request for
 * its sender. Each client-bound message is passed to the matching replaceable consumer field.
 */
package com.talvevik.abomb;

import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.NetworkRegistry;
import com.zemobaki.forgeport.network.simple.SimpleChannel;

import java.util.function.Consumer;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** A-Bomb channel: the client-bound show/sync/effect packets plus the server-bound attack request. */
public final class AbombNet {
    private AbombNet() {}

    /**
     * Both sides report protocol version "2" and accept only an exact match, so a client and a
     * server must carry the same string to connect.
     */
    public static final SimpleChannel NET =
            NetworkRegistry.newSimpleChannel(new class_2960("talvevik", "abomb"), () -> "2", v -> "2".equals(v), v -> "2".equals(v));

    public static void register() {
        // Ids 0 to 3 identify the message types on the wire; changing one on only one side
        // misroutes packets.
        NET.messageBuilder(Attack.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.method_10804(m.kind())).decoder(b -> new Attack(b.method_10816()))
                .consumerMainThread((m, ctx) -> {
                    class_3222 sender = ctx.get().getSender();
                    // A request that arrives without a player sender is ignored but still marked
                    // handled.
                    if (sender != null) {
                        AbombCombat.request(sender, m.kind());
                    }
                    ctx.get().setPacketHandled(true);
                }).add();
        NET.messageBuilder(Show.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.method_10804(m.entity()); b.method_10804(m.kind()); })
                .decoder(b -> new Show(b.method_10816(), b.method_10816()))
                .consumerMainThread((m, ctx) -> { show.accept(m); ctx.get().setPacketHandled(true); }).add();
        NET.messageBuilder(Sync.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Fields are written in record order, and the decoder reads them back in that
                    // same order; adding or reordering a field means changing both together.
                    b.method_10804(m.entity()); b.method_10804(m.action()); b.method_10804(m.age()); b.method_10804(m.seq());
                    // Target is sent plus one and the decoder subtracts one, so a target of -1
                    // travels as 0.
                    b.method_10804(m.flags()); b.method_10804(m.target() + 1); b.method_10804(m.step());
                })
                .decoder(b -> new Sync(b.method_10816(), b.method_10816(), b.method_10816(), b.method_10816(), b.method_10816(),
                        b.method_10816() - 1, b.method_10816()))
                .consumerMainThread((m, ctx) -> { sync.accept(m); ctx.get().setPacketHandled(true); }).add();
        NET.messageBuilder(Fx.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.method_10804(m.kind()); b.method_10804(m.entity());
                    b.writeFloat(m.x()); b.writeFloat(m.y()); b.writeFloat(m.z());
                    b.writeFloat(m.a()); b.writeFloat(m.b()); b.writeFloat(m.c());
                    // Data uses the same plus-one shift as the Sync target.
                    b.method_10804(m.data() + 1);
                })
                .decoder(b -> new Fx(b.method_10816(), b.method_10816(), b.readFloat(), b.readFloat(), b.readFloat(),
                        b.readFloat(), b.readFloat(), b.readFloat(), b.method_10816() - 1))
                .consumerMainThread((m, ctx) -> { fx.accept(m); ctx.get().setPacketHandled(true); }).add();
    }

    // Handlers for the client-bound packets; no-ops until replaced.
    public static Consumer<Show> show = m -> {};
    public static Consumer<Sync> sync = m -> {};
    public static Consumer<Fx> fx = m -> {};

    public static final int ROLL_ON = 10;
    public static final int ROLL_OFF = 11;

    public record Attack(int kind) {}
    public record Show(int entity, int kind) {}
    public record Sync(int entity, int action, int age, int seq, int flags, int target, int step) {}
    public record Fx(int kind, int entity, float x, float y, float z, float a, float b, float c, int data) {}
}
