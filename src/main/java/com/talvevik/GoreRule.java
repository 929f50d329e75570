/*
 * Keeps one on/off gore setting per server and mirrors it to each client's clientOn flag. The
 * setting is stored inverted as the "Off" boolean in a tag, and of looks it up by the
 * "talvevik_gore" name, with load and new as the stored and fresh cases. The gore command reads or
 * changes it, and every change is pushed to all online players as a Sync packet. Each player also
 * gets one at login. register has to run before any send, because only it binds Sync to the
 * channel. On the client, logging out resets the mirror to on.
 */
package com.talvevik;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.ClientPlayerNetworkEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.NetworkRegistry;
import com.zemobaki.forgeport.network.PacketDistributor;
import com.zemobaki.forgeport.network.simple.SimpleChannel;

import net.minecraft.class_124;
import net.minecraft.class_18;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class GoreRule extends class_18 {
    /**
     * One string serves as the channel version and as the check on both sides. A peer is accepted
     * only when its version equals it exactly.
     */
    private static final String CHANNEL = "1";
    public static final SimpleChannel NET = NetworkRegistry.newSimpleChannel(
            new class_2960("talvevik", "gore"), () -> CHANNEL,
            CHANNEL::equals, CHANNEL::equals);

    // Client mirror of the server rule.
    public static volatile boolean clientOn = true;

    /**
     * The packet carries the positive "on" value, while the stored field is "off", so senders must
     * pass on(...), not the field.
     */
    public record Sync(boolean on) {}

    public static void register() {
        NET.messageBuilder(Sync.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((p, b) -> b.writeBoolean(p.on()))
                .decoder(b -> new Sync(b.readBoolean()))
                .consumerMainThread((p, ctx) -> {
                    // Until the first Sync arrives, the client keeps the default true, so gore
                    // shows as on.
                    clientOn = p.on();
                    ctx.get().setPacketHandled(true);
                }).add();
    }

    /**
     * Stored inverted so that a fresh rule, whose field defaults to false, means gore on.
     */
    boolean off;

    static GoreRule load(class_2487 tag) {
        GoreRule r = new GoreRule();
        r.off = tag.method_10577("Off");
        return r;
    }

    @Override
    public class_2487 method_75(class_2487 tag) {
        tag.method_10556("Off", off);
        return tag;
    }

    /**
     * Saved under "talvevik_gore". GoreRule::load reads a stored tag, and GoreRule::new supplies
     * a fresh rule with gore on.
     */
    static GoreRule of(MinecraftServer srv) {
        return srv.method_30002().method_17983().method_17924(GoreRule::load, GoreRule::new,
                "talvevik_gore");
    }

    /**
     * Each call goes through of again, so it reflects the latest set on the shared instance.
     */
    public static boolean on(MinecraftServer srv) {
        return !of(srv).off;
    }

    static void send(class_3222 p) {
        // Addressed to this one player only; set loops over everyone for a broadcast.
        NET.send(PacketDistributor.PLAYER.with(() -> p), new Sync(on(p.field_13995)));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        // Only server-side players get a packet; any other entity in the event is skipped.
        if (e.getEntity() instanceof class_3222 p) send(p);
    }

    public static LiteralArgumentBuilder<class_2168> command() {
        // Needs permission level 2. Bare "gore" reports the status, while "gore on" and "gore off"
        // change it.
        return class_2170.method_9247("gore").requires(s -> s.method_9259(2))
                .executes(c -> status(c.getSource()))
                .then(class_2170.method_9247("on").executes(c -> set(c.getSource(), true)))
                .then(class_2170.method_9247("off").executes(c -> set(c.getSource(), false)));
    }

    static int status(class_2168 s) {
        boolean on = on(s.method_9211());
        s.method_9226(() -> class_2561.method_43470("Gore: ").method_27692(class_124.field_1080)
                .method_10852(on
                        ? class_2561.method_43470("ON (blood, flesh and wounds)").method_27692(class_124.field_1061)
                        : class_2561.method_43470("OFF (no blood)").method_27692(class_124.field_1060))
                .method_10852(class_2561.method_43470("  /hulk gore <on|off>")
                        .method_27692(class_124.field_1063)), false);
        // Brigadier takes 1 as one successful execution.
        return 1;
    }

    static int set(class_2168 s, boolean on) {
        GoreRule r = of(s.method_9211());
        // Changes the instance that of returns, so every later on(...) call sees the new value at
        // once.
        r.off = !on;
        r.method_80();
        // Resends to every online player so that each client's clientOn matches the new rule.
        for (class_3222 p : s.method_9211().method_3760().method_14571()) send(p);
        s.method_9226(() -> class_2561.method_43470(on
                        ? "Gore is back: the Wendigo, A-Bomb and the Abomination draw blood again."
                        : "Gore is off: no more blood, flesh or wounds from the Wendigo, A-Bomb and the Abomination.")
                .method_27692(on ? class_124.field_1061 : class_124.field_1060), true);
        return 1;
    }

    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
    public static final class Client {
        @SubscribeEvent
        public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
            // Returns the mirror to its default, so the next session shows gore until that
            // server's Sync says otherwise.
            clientOn = true;
        }
    }
}
