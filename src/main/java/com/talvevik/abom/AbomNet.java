/*
 * Sets up one packet channel and the seven message types the combat and form code exchange between
 * client and server. register() attaches an encoder, decoder and main-thread handler to each
 * message record, keyed by a fixed index from 0 to 6. The two server-bound messages go straight to
 * AbomCombat and AbomMoves. The five client-bound ones are handed to the public static Consumer
 * fields, so client code must assign those hooks for the packets to have any effect. register()
 * has to run before any message is sent.
 */
package com.talvevik.abom;

import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.NetworkRegistry;
import com.zemobaki.forgeport.network.simple.SimpleChannel;

import java.util.function.Consumer;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class AbomNet {
    private AbomNet() {
    }

    /**
     * Both sides report protocol "1" and accept only an exact "1", so a peer with any other string
     * is refused by the registry.
     */
    public static final SimpleChannel NET = NetworkRegistry.newSimpleChannel(new class_2960("talvevik", "abomination"),
            () -> "1", version -> "1".equals(version), version -> "1".equals(version));
    /**
     * These hooks start as no-ops and are public and non-final so that other code can swap in real
     * handlers; until then, incoming client-bound packets are marked handled and dropped.
     */
    public static Consumer<Visual> visual = visual -> {
    };
    public static Consumer<State> state = state -> {
    };
    public static Consumer<Sync> sync = sync -> {
    };
    public static Consumer<Fx> fx = fx -> {
    };
    public static Consumer<AbomForm.Sync> form = sync -> {
    };

    /**
     * Each decoder must read fields in exactly the order and with the same reader its encoder
     * used, and each index must stay unique and in step on both sides, or packets will be misread.
     */
    public static void register() {
        NET.messageBuilder(Request.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> {
                    // The boolean is written before the id, and the decoder reads them back in
                    // that same order to rebuild the Request.
                    buffer.writeBoolean(message.right());
                    buffer.method_10804(message.id());
                }).decoder(buffer -> new Request(buffer.readBoolean(), buffer.method_10816()))
                .consumerMainThread((message, context) -> {
                    // Only a sender that is a server player is passed on to the combat code; any
                    // other sender is ignored, but the packet is still marked handled.
                    Object player = context.get().getSender();
                    if (player instanceof class_3222 server) {
                        AbomCombat.request(server, message);
                    }
                    context.get().setPacketHandled(true);
                }).add();
        NET.messageBuilder(Visual.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                    buffer.method_10804(message.entity());
                    buffer.method_10804(message.move());
                    buffer.writeBoolean(message.right());
                    buffer.method_10804(message.id());
                }).decoder(buffer -> new Visual(buffer.method_10816(), buffer.method_10816(),
                        buffer.readBoolean(), buffer.method_10816()))
                .consumerMainThread((message, context) -> {
                    visual.accept(message);
                    context.get().setPacketHandled(true);
                }).add();
        NET.messageBuilder(Use.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> {
                    buffer.method_10804(message.action());
                    buffer.method_10804(message.slot());
                    buffer.method_10804(message.move());
                }).decoder(buffer -> new Use(buffer.method_10816(), buffer.method_10816(), buffer.method_10816()))
                .consumerMainThread((message, context) -> {
                    // Unlike Request, the sender is handed to AbomMoves without a type check, so
                    // handle() receives whatever getSender() returns.
                    AbomMoves.handle(context.get().getSender(), message);
                    context.get().setPacketHandled(true);
                }).add();
        NET.messageBuilder(State.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                    // The decoder reads these arrays back with 5 for equipped and
                    // AbomMoves.MOVES.length for remaining, so changing either array's intended
                    // size means changing that read too.
                    buffer.method_10806(message.equipped());
                    buffer.method_10806(message.remaining());
                }).decoder(buffer -> new State(buffer.method_10799(5), buffer.method_10799(AbomMoves.MOVES.length)))
                .consumerMainThread((message, context) -> {
                    state.accept(message);
                    context.get().setPacketHandled(true);
                }).add();
        NET.messageBuilder(Sync.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                    buffer.method_10804(message.entity());
                    buffer.method_10804(message.action());
                    buffer.method_10804(message.age());
                    buffer.method_10804(message.seq());
                    buffer.method_10804(message.flags());
                    // target and mark are shifted up by one on write and down by one on read, so a
                    // value of -1 travels as 0 and decodes back to -1; for example, a target of 7
                    // is written as 8 and read back as 7.
                    buffer.method_10804(message.target() + 1);
                    buffer.method_10804(message.mark() + 1);
                    buffer.method_10804(message.step());
                }).decoder(buffer -> new Sync(buffer.method_10816(), buffer.method_10816(), buffer.method_10816(),
                        buffer.method_10816(), buffer.method_10816(), buffer.method_10816() - 1,
                        buffer.method_10816() - 1, buffer.method_10816()))
                .consumerMainThread((message, context) -> {
                    sync.accept(message);
                    context.get().setPacketHandled(true);
                }).add();
        NET.messageBuilder(Fx.class, 5, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                    buffer.method_10804(message.kind());
                    buffer.method_10804(message.entity());
                    buffer.writeFloat(message.x());
                    buffer.writeFloat(message.y());
                    buffer.writeFloat(message.z());
                    buffer.writeFloat(message.a());
                    buffer.writeFloat(message.b());
                    buffer.writeFloat(message.c());
                    // data uses the same plus-one offset as Sync's target and mark, so -1 survives
                    // the round trip as 0 on the wire.
                    buffer.method_10804(message.data() + 1);
                }).decoder(buffer -> new Fx(buffer.method_10816(), buffer.method_10816(), buffer.readFloat(),
                        buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(),
                        buffer.method_10816() - 1))
                .consumerMainThread((message, context) -> {
                    fx.accept(message);
                    context.get().setPacketHandled(true);
                }).add();
        NET.messageBuilder(AbomForm.Sync.class, 6, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                    buffer.method_10804(message.entity());
                    // start is written as a full long, not through the integer writer used for the
                    // other fields.
                    buffer.writeLong(message.start());
                    buffer.writeBoolean(message.reverting());
                    buffer.writeBoolean(message.clear());
                }).decoder(buffer -> new AbomForm.Sync(buffer.method_10816(), buffer.readLong(),
                        buffer.readBoolean(), buffer.readBoolean()))
                .consumerMainThread((message, context) -> {
                    form.accept(message);
                    context.get().setPacketHandled(true);
                }).add();
    }

    public record Request(boolean right, int id) {
    }

    public record Visual(int entity, int move, boolean right, int id) {
    }

    public record Use(int action, int slot, int move) {
    }

    public record State(int[] equipped, int[] remaining) {
    }

    public record Sync(
            int entity, int action, int age, int seq, int flags, int target, int mark, int step) {
    }

    public record Fx(int kind, int entity, float x, float y, float z, float a, float b, float c, int data) {
    }
}
