/*
 * Serves a four-slot move loadout. Slot indexes 0 to 3 line up across NAMES, ICONS, SKILL and the
 * ready keys. The server stores the equipped slot in persistent data and answers Request packets
 * by selecting, using, releasing or stopping a move. After each handled request it pushes a State
 * packet with remaining cooldowns to that player. On the client, State packets go to the
 * replaceable receive hook. register must run to create both packet channels.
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
import net.minecraft.class_3532;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class MoveLoadout {
    public static final String[] NAMES = {
            "Super Punch",
            "Seismic Slam",
            "Thunderclap",
            "Ground Rip"
    };
    public static final String[] ICONS = {"super_punch", "seismic_slam", "thunderclap", "ground_rip"};
    public static final String[] SKILL = {"super_punch", "seismic_slam", "thunderclap", "ground_rip"};
    public record Request(int action,int move) {}
    public record State(int move,long ready,long[] all) {}
    /**
     * Client-side hook for incoming State packets. It starts as a no-op, so packets are dropped
     * until other code assigns it.
     */
    public static Consumer<State> receive = state -> {};

    /**
     * A stored value outside 0 to 3 is clamped, so 7 reads as 3.
     */
    public static int selected(class_1657 player) { return class_3532.method_15340(player.getPersistentData().method_10550("HulkEquippedMove"), 0, 3); }

    static long ready(class_1657 player, int move) {
        // Any move index other than 0, 1 or 2 reads the Ground Rip key.
        return player.getPersistentData().method_10537(move == 0 ? "HulkSuperPunchReady" :
                move == 1 ? "HulkSeismicReady" : move == 2 ? "HulkThunderclapReady" : "HulkGroundRipReady");
    }

    /**
     * True while any listed ability is casting, inner-world mode is active, or the transformation
     * is locked. Selecting and using are both refused in that state.
     */
    static boolean busy(class_1657 player) {
        return GammaStomp.casting(player) || GroundRip.casting(player) || StoneGauntlets.casting(player)
                || InnerWorld.active(player) || ShoulderBash.casting(player) || GammaRoar.casting(player)
                || GammaBomb.casting(player) || SuperiorStrength.busy(player) || BoulderThrow.busy(player)
                || SuperPunch.casting(player) || SeismicSlam.casting(player)
                || Thunderclap.casting(player)
                || Transformation.locked(player);
    }

    static boolean select(class_3222 player, int move) {
        // A refused request leaves the equipped slot unchanged. handle still sends State
        // afterwards, so the client sees the current slot.
        if (move < 0 || move > 3 || !HulkLife.hasPower(player) || busy(player)) return false;
        if (Skills.locked(player, SkillTrees.HULK, SKILL[move])) return false;
        player.getPersistentData().method_10569("HulkEquippedMove", move);
        return true;
    }

    static boolean use(class_3222 player) {
        // method_5715 returning true also blocks use. The skill check applies to the equipped
        // slot, not to a requested one.
        if (!HulkLife.hasPower(player) || player.method_5715() || busy(player)) return false;
        if (Skills.locked(player, SkillTrees.HULK, SKILL[selected(player)])) return false;
        return switch (selected(player)) {
            case 1 -> SeismicSlam.start(player);
            case 2 -> Thunderclap.start(player);
            case 3 -> GroundRip.start(player);
            default -> SuperPunch.start(player);
        };
    }

    static void send(class_3222 player) {
        long[] values = new long[4];
        // Remaining cooldown per slot, measured against HulkLife.clock and floored at 0. Expired
        // or unset slots report 0. The array always has four entries, which the State decoder
        // relies on.
        for (int i = 0; i < values.length; i++) values[i] = Math.max(0L, ready(player, i) - HulkLife.clock(player));
        Combat.NET.send(PacketDistributor.PLAYER.with(() -> player), new State(selected(player), values[selected(player)], values));
    }

    static void handle(class_3222 player, Request packet) {
        if (player == null || !HulkLife.hasPower(player)) return;
        // Action 0 selects, 1 uses, 2 releases and 4 stops Super Punch. Action 3 does nothing but
        // a state refresh. Any other action returns with no reply.
        if (packet.action == 0) select(player, packet.move);
        else if (packet.action == 1) use(player);
        else if (packet.action == 2) SuperPunch.release(player);
        else if (packet.action == 4) SuperPunch.stop(player);
        else if (packet.action != 3) return;
        send(player);
    }

    @SubscribeEvent public static void clone(PlayerEvent.Clone event) {
        // Only the equipped slot and the Super Punch cooldown carry over to the cloned player. The
        // other three ready timers are not copied here.
        event.getEntity().getPersistentData().method_10569("HulkEquippedMove", selected(event.getOriginal()));
        event.getEntity().getPersistentData().method_10544("HulkSuperPunchReady",
                event.getOriginal().getPersistentData().method_10537("HulkSuperPunchReady"));
    }

    public static void register() {
        // Request uses channel id 11 from client to server and State uses id 13 from server to
        // client, and the two sides must register the same ids. The State encoder writes every
        // entry of all, but the decoder reads exactly four longs, so all must hold four values.
        Combat.NET.messageBuilder(Request.class, 11, NetworkDirection.PLAY_TO_SERVER)
                .encoder((packet,buf) -> { buf.method_10804(packet.action); buf.method_10804(packet.move); })
                .decoder(buf -> new Request(buf.method_10816(), buf.method_10816()))
                .consumerMainThread((packet,ctx) -> { handle(ctx.get().getSender(), packet); ctx.get().setPacketHandled(true); })
                .add();
        Combat.NET.messageBuilder(State.class, 13, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((packet,buf) -> { buf.method_10804(packet.move); buf.writeLong(packet.ready); for (long value : packet.all) buf.writeLong(value); })
                .decoder(buf -> new State(buf.method_10816(), buf.readLong(), new long[]{buf.readLong(), buf.readLong(), buf.readLong(), buf.readLong()}))
                .consumerMainThread((packet,ctx) -> { receive.accept(packet); ctx.get().setPacketHandled(true); })
                .add();
    }
}
