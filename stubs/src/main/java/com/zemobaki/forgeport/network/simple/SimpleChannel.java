// Stand-in for the forgeport simple channel: messages registered by id are encoded to a byte buffer
// (the game's packet buffer over netty), decoded again on the receiving side of this process and handed
// to their handler with a NetworkEvent.Context.
package com.zemobaki.forgeport.network.simple;

import com.zemobaki.forgeport.network.LocalConnection;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.NetworkEvent;
import com.zemobaki.forgeport.network.PacketDistributor;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public class SimpleChannel {
    private final class_2960 name;
    private final String version;
    private final boolean accepted;
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();

    public SimpleChannel(class_2960 name, String version, boolean accepted) {
        this.name = name;
        this.version = version;
        this.accepted = accepted;
    }

    public class_2960 getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    private record Message<M>(int id, Class<M> type, Optional<NetworkDirection> direction, BiConsumer<M, class_2540> encoder,
                              Function<class_2540, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private synchronized <M> void add(Message<M> message) {
        if (byId.containsKey(message.id)) {
            throw new IllegalArgumentException("Channel " + name + ": id " + message.id + " is already used by "
                    + byId.get(message.id).type.getName());
        }
        if (byClass.containsKey(message.type)) {
            throw new IllegalArgumentException("Channel " + name + ": " + message.type.getName() + " registered twice");
        }
        byId.put(message.id, message);
        byClass.put(message.type, message);
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, class_2540> encoder, Function<class_2540, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        add(new Message<>(id, type, Optional.empty(), encoder, decoder, handler));
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, class_2540> encoder, Function<class_2540, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        add(new Message<>(id, type, direction, encoder, decoder, handler));
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, Optional.ofNullable(direction));
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id, Optional.empty());
    }

    /** Sends a message from the client to the server (handled now, with the client's server player as sender). */
    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, LocalConnection.serverPlayer(), 1);
    }

    /** Sends a message to the target's players; the client of this process handles it if it is one of them. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
            return;
        }
        List<class_3222> players = target.players();
        if (LocalConnection.reachesClient(players)) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, players.size());
        } else {
            // encoded anyway, as a real send would, so encoder faults show
            encode(message);
            LocalConnection.log(new LocalConnection.Packet(name.toString(), NetworkDirection.PLAY_TO_CLIENT,
                    find(message).id, message.getClass().getSimpleName(), -1, players.size(), false));
        }
    }

    /** Sends to one server player (the client handles it if that player is the client's). */
    public <M> void sendTo(M message, class_3222 player) {
        send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    @SuppressWarnings("unchecked")
    private synchronized <M> Message<M> find(M message) {
        Message<?> m = byClass.get(message.getClass());
        if (m == null) {
            throw new IllegalArgumentException("Channel " + name + ": unregistered message " + message.getClass().getName());
        }
        return (Message<M>) m;
    }

    /** Writes the message id and body; returns the bytes. */
    private <M> ByteBuf encode(M message) {
        Message<M> m = find(message);
        ByteBuf raw = Unpooled.buffer();
        raw.writeByte(m.id & 0xFF);
        m.encoder.accept(message, new class_2540(raw));
        return raw;
    }

    private <M> void deliver(M message, NetworkDirection direction, class_3222 sender, int recipients) {
        if (!accepted) {
            LocalConnection.log(new LocalConnection.Packet(name.toString(), direction, -1, message.getClass().getSimpleName(),
                    -1, recipients, false));
            return;
        }
        Message<M> sent = find(message);
        if (sent.direction.isPresent() && sent.direction.get() != direction) {
            System.err.println("[forgeport] " + name + ": " + message.getClass().getName() + " is registered "
                    + sent.direction.get() + " but was sent " + direction + "; dropped");
            LocalConnection.log(new LocalConnection.Packet(name.toString(), direction, sent.id,
                    message.getClass().getSimpleName(), -1, recipients, false));
            return;
        }
        ByteBuf wire = encode(message);
        int size = wire.readableBytes();
        // the receiving side: read the id, find its message, decode a fresh object from the bytes
        ByteBuf in = Unpooled.wrappedBuffer(wire.array(), wire.arrayOffset() + wire.readerIndex(), size);
        int id = in.readUnsignedByte();
        Message<?> received;
        synchronized (this) {
            received = byId.get(id);
        }
        if (received == null) {
            throw new IllegalStateException("Channel " + name + ": no message with id " + id);
        }
        boolean handled = handle(received, new class_2540(in), direction, sender);
        LocalConnection.log(new LocalConnection.Packet(name.toString(), direction, id, received.type.getSimpleName(), size,
                recipients, handled));
    }

    private static <M> boolean handle(Message<M> message, class_2540 buffer, NetworkDirection direction, class_3222 sender) {
        M decoded = message.decoder.apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        if (message.handler != null) {
            message.handler.accept(decoded, () -> context);
        }
        return context.getPacketHandled();
    }

    /** Builds one message registration: encoder, decoder, handler, then add(). */
    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final Optional<NetworkDirection> direction;
        private BiConsumer<M, class_2540> encoder = (m, b) -> { };
        private Function<class_2540, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, Optional<NetworkDirection> direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, class_2540> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<class_2540, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs on the main thread (here: now); the packet counts as handled afterwards. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = (m, ctx) -> {
                handler.accept(m, ctx);
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = handler;
            return this;
        }

        public void add() {
            if (decoder == null) {
                throw new IllegalStateException("Message " + type.getName() + " has no decoder");
            }
            channel.add(new Message<>(id, type, direction, encoder, decoder, handler));
        }
    }
}
