/*
 * Tunes and applies the calming minigame. While a server player's state is in mode 2, every
 * hundred ticks of state age difficulty derives the required count, tempo and timing window from
 * the ego's anger and trust, current rage and nearby visible grudge targets, and sends it to the
 * client, which hands it to the setup hook. A Calm packet from the client runs calm, which checks
 * state and cooldown before lowering anger and handing control back.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.function.Consumer;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

/** Calming minigame: sends the difficulty to the client and applies a successful calm on the server. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class RageRoom {
    public record Setup(int needed, float bpm, float window) {}
    public record Calm() {}
    /**
     * Defaults to a no-op, so received Setup packets are dropped until something assigns it.
     */
    public static Consumer<Setup> setup = setup -> {};

    static final String[] CALMED = {
            "Hrrr... Banner's heart... too quiet. Hulk lets go.",
            "Banner calm now... Hulk sleeps. For now.",
            "Hulk hears quiet heart. Fine. Banner's turn."};

    public static void register() {
        // Encoder and decoder must keep the same order: a variable-length int, then the bpm and
        // window floats.
        Combat.NET.messageBuilder(Setup.class, 48, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.method_10804(m.needed()); b.writeFloat(m.bpm()); b.writeFloat(m.window()); })
                .decoder(b -> new Setup(b.method_10816(), b.readFloat(), b.readFloat()))
                .consumerMainThread((m, c) -> { setup.accept(m); c.get().setPacketHandled(true); })
                .add();
        Combat.NET.messageBuilder(Calm.class, 49, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {}).decoder(b -> new Calm())
                .consumerMainThread((m, c) -> { var p = c.get().getSender();
                    if (p != null) calm(p); c.get().setPacketHandled(true); })
                .add();
    }

    static Setup difficulty(class_3222 player, HulkLife.State state) {
        var data = HulkEgo.data(player);
        float anger = data.method_10583("Anger");
        float trust = data.method_10583("Trust");
        float pressure = state.rage;
        int enemies = 0;
        for (var entity : player.method_37908().method_8390(class_1309.class, player.method_5829().method_1014(24),
                e -> e != player && e.method_5805() && HulkGrudges.level(player, e) > 0 && BerserkBrain.visible(player, e)))
            enemies++;
        // Anger 60 gives 4 + 2, plus 1 with any enemy in range, so 7.
        int needed = 4 + Math.round(anger / 25) + (enemies > 0 ? 1 : 0);
        // Anger 60 and rage 80 give 72 + 30 + 20 = 122, capped at 150.
        float bpm = Math.min(150, 72 + anger * .5f + pressure * .25f);
        // Clamped to 75..170; anger 60 and trust 70 give 140 - 33 + 10 = 117.
        float window = Math.max(75, Math.min(170, 140 - anger * .55f + (trust - 50) * .5f));
        return new Setup(needed, bpm, window);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 player)) return;
        var state = HulkLife.state(player);
        // Sends only in mode 2 and at ages 2, 102, 202 and so on.
        if (state == null || state.mode != 2 || state.age % 100 != 2) return;
        Combat.NET.send(PacketDistributor.PLAYER.with(() -> player), difficulty(player, state));
    }

    static void calm(class_3222 player) {
        var state = HulkLife.obtain(player);
        // Rejects calms outside mode 2, while age is below 60, or while a shoulder bash is
        // casting.
        if (state.mode != 2 || state.age < 60 || ShoulderBash.casting(player)) return;
        long now = HulkLife.clock(player);
        // A missing CalmedAt reads as 0, so the first calm needs a clock of at least 200.
        if (now - HulkJournal.data(player).method_10537("CalmedAt") < 200) return; // Cooldown between calms.
        var ego = HulkEgo.data(player);
        HulkEgo.change(ego, "Anger", -15);
        HulkEgo.change(ego, "Trust", 1);
        HulkEgo.voice(player, CALMED[player.method_6051().method_43048(CALMED.length)]);
        ego.method_10582("Memory", "Banner calmed his heart and took the body back.");
        HulkJournal.data(player).method_10544("CalmedAt", now);
        // Set last, after every check has passed, so a rejected request changes nothing.
        state.control = 1;
    }

    private RageRoom() {}
}
