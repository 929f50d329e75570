/*
 * Keeps which of four heavy moves a player has selected, in persistent data under HulkHeavyMove,
 * and syncs it with per-move cooldowns over network messages 18 and 19. Clients send a Request,
 * and the server validates and applies it. The server then answers with a State, which the client
 * hands to the receive consumer.
 */
package com.talvevik;

import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.function.Consumer;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class HeavyMoves {
    public static final String[] NAMES = {"Boulder Throw", "Gamma Roar", "Gamma Bomb", "Block Gauntlets"};
    public static final String[] ICONS = {"boulder_throw", "gamma_roar", "gamma_bomb", "stone_gauntlets"};
    public static final String[] SKILL = {"boulder_throw", "gamma_roar", "gamma_bomb", "block_gauntlets"};
    public static Consumer<State> receive = s -> {};
    public record Request(int move) {}
    public record State(int move, long ready, long[] all) {}
    /**
     * Clamps the stored value into 0..3, so a missing key reads as move 0.
     */
    public static int selected(class_1657 player) { return Math.max(0, Math.min(3, player.getPersistentData().method_10550("HulkHeavyMove"))); }
    /**
     * Refuses out-of-range moves, and refuses while the player lacks power, is busy, is charging a
     * leap, is casting a roar, or has that move's skill locked. On refusal the stored selection is
     * left unchanged.
     */
    static boolean select(class_3222 player, int move) { if (move < 0 || move > 3 || !HulkLife.hasPower(player) || MoveLoadout.busy(player) || HulkLeap.charging(player) || GammaRoar.casting(player) || Skills.locked(player, SkillTrees.HULK, SKILL[move])) return false; player.getPersistentData().method_10569("HulkHeavyMove", move); return true; }
    static long ready(class_1657 player, int move) { return player.getPersistentData().method_10537(move == 0 ? "HulkBoulderReady" : move == 1 ? "HulkGammaReady" : move == 2 ? "HulkBombReady" : "HulkGauntletsReady"); }
    /**
     * Sends the remaining time for each move as its ready time minus HulkLife.clock, floored at 0.
     * The selected move's value is repeated in ready.
     */
    static void send(class_3222 player) { long[] all = new long[4]; for (int i = 0; i < 4; i++) all[i] = Math.max(0L, ready(player, i) - HulkLife.clock(player)); Combat.NET.send(PacketDistributor.PLAYER.with(() -> player), new State(selected(player), all[selected(player)], all)); }
    /**
     * Copies the selection onto the new player entity on clone, so it carries over to the
     * replacement player.
     */
    @SubscribeEvent public static void clone(PlayerEvent.Clone event) { event.getEntity().getPersistentData().method_10569("HulkHeavyMove", selected(event.getOriginal())); }
    public static void register() {
        // Request codes work as follows: 5 dismisses the stone gauntlets if move 3 is selected, 4
        // only resends state, and any other value tries select. State is sent back in every case
        // once the sender has power.
        Combat.NET.messageBuilder(Request.class, 18, NetworkDirection.PLAY_TO_SERVER).encoder((p, b) -> b.method_10804(p.move)).decoder(b -> new Request(b.method_10816())).consumerMainThread((p, c) -> { class_3222 sender = c.get().getSender(); if (sender != null && HulkLife.hasPower(sender)) { if (p.move == 5) { if (selected(sender) == 3) StoneGauntlets.dismiss(sender); } else if (p.move != 4) select(sender, p.move); send(sender); } c.get().setPacketHandled(true); }).add();
        // The decoder reads exactly four longs for all, matching the four values the encoder
        // writes from the sent array.
        Combat.NET.messageBuilder(State.class, 19, NetworkDirection.PLAY_TO_CLIENT).encoder((p, b) -> { b.method_10804(p.move); b.writeLong(p.ready); for (long value : p.all) b.writeLong(value); }).decoder(b -> new State(b.method_10816(), b.readLong(), new long[]{b.readLong(), b.readLong(), b.readLong(), b.readLong()})).consumerMainThread((p, c) -> { receive.accept(p); c.get().setPacketHandled(true); }).add(); }
}
