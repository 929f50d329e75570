/*
 * Tracks which of four strength moves each player has selected and syncs that choice with
 * cooldowns to the client. The selection sits in persistent data under HulkStrengthMove, clamped
 * to 0 through 3, and is copied when the player is cloned. A Request packet from the client may
 * change the selection and always triggers a State reply when the sender has the power; State
 * carries the selected move, its remaining cooldown and all four cooldowns. register must run to
 * add both messages.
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
public final class StrengthMoves
{
    /**
     * NAMES, ICONS and SKILL share one index, 0 through 3, which matches the stored selection.
     */
    public static final String[] NAMES =
    {
        "Superior Strength", "Shoulder Bash",
        "Gamma Shield", "Gamma Stomp"
    };
    public static final String[] ICONS = {"superior_strength", "shoulder_bash", "gamma_shield", "gamma_stomp"};
    public static final String[] SKILL = {"superior_strength", "shoulder_bash", "gamma_shield", "gamma_stomp"};
    public static Consumer<State> receive = state ->
    {
    };

    public static int selected(class_1657 player)
    {
        // A missing key reads as 0; a stored 7 becomes 3 and a negative value becomes 0.
        return Math.max(0, Math.min(3, player.getPersistentData().method_10550("HulkStrengthMove")));
    }

    static boolean select(class_3222 player, int index)
    {
        // A refused selection leaves the stored index unchanged; the caller still sends the
        // current state.
        if(index < 0 || index > 3 || !HulkLife.hasPower(player) || MoveLoadout.busy(player) || HulkLeap.charging(player) || GammaRoar.casting(player))
            return false;
        if(Skills.locked(player, SkillTrees.HULK, SKILL[index]))
            return false;
        player.getPersistentData().method_10569("HulkStrengthMove", index);
        return true;
    }

    static long ready(class_1657 player, int index)
    {
        // Any index other than 0, 1 or 2 reads the stomp key.
        return player.getPersistentData().method_10537(index == 0 ? "HulkSuperiorReady" : index == 1 ? "HulkBashReady" : index == 2 ? "HulkShieldReady" : "HulkStompReady");
    }

    static void send(class_3222 player)
    {
        long[] ready = new long[4];
        for(int index = 0; index < 4; index++)
            ready[index] = Math.max(0L, ready(player, index) - HulkLife.clock(player));
        Combat.NET.send(PacketDistributor.PLAYER.with(() -> player), new State(selected(player), ready[selected(player)], ready));
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event)
    {
        // The selection is carried over to the new player entity so it survives the clone.
        event.getEntity().getPersistentData().method_10569("HulkStrengthMove", selected(event.getOriginal()));
    }

    public record Request(int move)
    {
    }

    public record State(int move, long ready, long[] all)
    {
    }

    public static void register()
    {
        Combat.NET.messageBuilder(Request.class, 22, NetworkDirection.PLAY_TO_SERVER)
            .encoder((request, buf) -> buf.method_10804(request.move))
            .decoder(buf -> new Request(buf.method_10816()))
            .consumerMainThread((request, supplier) ->
            {
                class_3222 player = supplier.get().getSender();
                if(player != null && HulkLife.hasPower(player))
                {
                    // Move 4 only asks for a state refresh without changing the selection
                    if(request.move != 4)
                        select(player, request.move);
                    send(player);
                }
                // The packet is marked handled even when there is no sender or no power.
                supplier.get().setPacketHandled(true);
            })
            .add();
        Combat.NET.messageBuilder(State.class, 23, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((state, buf) ->
            {
                buf.method_10804(state.move);
                buf.writeLong(state.ready);
                // The decoder reads exactly four longs, so the all array must hold four entries.
                for(long ready : state.all)
                    buf.writeLong(ready);
            })
            .decoder(buf -> new State(buf.method_10816(), buf.readLong(), new long[] {buf.readLong(), buf.readLong(), buf.readLong(), buf.readLong()}))
            .consumerMainThread((state, supplier) ->
            {
                // Client handling is delegated to receive, which does nothing until replaced.
                receive.accept(state);
                supplier.get().setPacketHandled(true);
            })
            .add();
    }
}
