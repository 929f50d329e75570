/*
 * Defines one versioned network channel and four message records: a player's attack request goes
 * to the server and is handed to WendigoCombat.request, while cinematic, state-sync and effect
 * messages go to the client and are passed to the show, sync and fx consumers. register() binds
 * each record to its id, encoder and decoder, so it has to run before any message is sent. Each
 * decoder reads its fields in exactly the order the matching encoder writes them.
 */
package com.talvevik.wendigo;

import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.NetworkRegistry;
import com.zemobaki.forgeport.network.simple.SimpleChannel;

import java.util.function.Consumer;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** Wendigo channel: attack requests go to the server; cinematics, state sync
 *  and effects go to the client through the replaceable handlers below. */
public final class WendigoNet {
    /**
     * Both sides report protocol "2" and accept a peer only when it reports that same string, so a
     * peer with any other version string is rejected.
     */
    public static final SimpleChannel NET = NetworkRegistry.newSimpleChannel(
            new class_2960("talvevik", "wendigo"),
            () -> "2", v -> "2".equals(v), v -> "2".equals(v));

    /**
     * These default to no-ops, so a client message that arrives before a real handler is set is
     * marked handled and dropped. The fields are public and mutable so they can be swapped out.
     */
    public static Consumer<Show> show = s -> {};
    public static Consumer<Sync> sync = s -> {};
    public static Consumer<Fx> fx = f -> {};

    /**
     * The Show kind that WendigoOrigin.curse sends to start the transformation cinematic.
     */
    public static final int CINEMATIC = 900;

    public static void register() {
        // Ids follow registration order (Attack 0, Show 1, Sync 2, Fx 3), so reordering these
        // blocks changes the id each message travels under.
        int i = 0;
        NET.messageBuilder(Attack.class, i++, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.method_10804(m.kind()))
                .decoder(b -> new Attack(b.method_10816()))
                .consumerMainThread((m, c) -> {
                    class_3222 p = c.get().getSender();
                    // With no sending player there is nobody to act for, so the request is
                    // skipped, but the packet is still marked handled.
                    if (p != null) WendigoCombat.request(p, m.kind());
                    c.get().setPacketHandled(true);
                }).add();
        NET.messageBuilder(Show.class, i++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.method_10804(m.entity()); b.method_10804(m.kind()); })
                .decoder(b -> new Show(b.method_10816(), b.method_10816()))
                .consumerMainThread((m, c) -> {
                    show.accept(m);
                    c.get().setPacketHandled(true);
                }).add();
        NET.messageBuilder(Sync.class, i++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.method_10804(m.entity()); b.method_10804(m.action());
                    b.method_10804(m.age()); b.method_10804(m.seq()); b.method_10804(m.flags());
                    // The decoder undoes the shift on its sixth read, so the field order here and
                    // in the decoder must stay in step.
                    b.method_10804(m.target() + 1); b.method_10804(m.step());
                    b.method_10804(m.hunger()); })
                .decoder(b -> new Sync(b.method_10816(), b.method_10816(), b.method_10816(),
                        b.method_10816(), b.method_10816(), b.method_10816() - 1,
                        b.method_10816(), b.method_10816()))
                .consumerMainThread((m, c) -> {
                    sync.accept(m);
                    c.get().setPacketHandled(true);
                }).add();
        NET.messageBuilder(Fx.class, i++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.method_10804(m.kind()); b.method_10804(m.entity());
                    b.writeFloat(m.x()); b.writeFloat(m.y()); b.writeFloat(m.z());
                    b.writeFloat(m.a()); b.writeFloat(m.b()); b.writeFloat(m.c());
                    // This is the last field, so the decoder's trailing "- 1" restores it.
                    b.method_10804(m.data() + 1); })
                .decoder(b -> new Fx(b.method_10816(), b.method_10816(),
                        b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(),
                        b.readFloat(), b.readFloat(), b.method_10816() - 1))
                .consumerMainThread((m, c) -> {
                    fx.accept(m);
                    c.get().setPacketHandled(true);
                }).add();
    }

    public record Attack(int kind) {}

    public record Show(int entity, int kind) {}

    /** {@code target} is sent shifted by one so that -1 (no target) encodes as a VarInt 0. */
    public record Sync(int entity, int action, int age, int seq, int flags,
            int target, int step, int hunger) {}

    /** {@code data} is sent shifted by one so that -1 encodes as a VarInt 0. */
    public record Fx(int kind, int entity, float x, float y, float z,
            float a, float b, float c, int data) {}

    private WendigoNet() {}
}
