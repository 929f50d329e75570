// Stand-in for Minecraft 1.20.1's class_1429 (intermediary name; an animal: breeding items, love mode and breeding): only what
// the mod calls, and the love and breeding it starts.
package net.minecraft;

import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.event.entity.living.BabyEntitySpawnEvent;

import java.util.UUID;

/**
 * As in the game: a player using one of the animal's breeding items (method_6481) on a grown animal that is not in
 * love feeds it one and puts it in love for 600 ticks. An animal in love seeks the nearest animal of its kind within
 * 8 blocks that it can breed with (method_6474), walks to it, and after 60 ticks together, within 3 blocks, the two
 * breed: the child comes from the animal's own factory (method_5613), BabyEntitySpawnEvent is posted (cancelling it
 * leaves no baby and both wait; no child leaves them in love), the baby is placed at the parent and both parents wait 6000 ticks to breed again.
 * The game runs the seeking as a goal; here the animal's own server tick runs it.
 */
public abstract class class_1429 extends class_1296 {
    private int loveTicks;
    private UUID lovingPlayer;
    private class_1429 mate;
    private int mateTicks;

    protected class_1429(class_1299<? extends class_1429> type, class_1937 world) {
        super(type, world);
    }

    /** Whether the stack is what this animal breeds with (none for a plain animal here). */
    public boolean method_6481(class_1799 stack) { return false; }

    /** Whether this animal can breed with the other: another of the same class, both in love. */
    public boolean method_6474(class_1429 other) {
        return other != this && other.getClass() == getClass() && method_6479() && other.method_6479();
    }

    public boolean method_6479() { return loveTicks > 0; }

    /** Whether it will eat a breeding item: not while in love. */
    public boolean method_6482() { return loveTicks <= 0; }

    /** In love for 600 ticks, for the player who fed it. */
    public void method_6480(class_1657 player) {
        loveTicks = 600;
        if (player != null) lovingPlayer = player.method_5667();
        method_37908().method_8421(this, (byte) 18);
    }

    public void method_6477() { loveTicks = 0; }

    /** The player who put it in love, if on this server. */
    public class_3222 method_6478() {
        return lovingPlayer != null && method_37908().method_18470(lovingPlayer) instanceof class_3222 p ? p : null;
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (method_6481(stack)) {
            if (!method_37908().field_9236 && method_5618() == 0 && method_6482()) {
                if (!player.method_31549().field_7477) stack.method_7934(1);
                method_6480(player);
                return class_1269.field_5812;
            }
            // A baby fed its breeding item does not grow faster here, unlike the game, which feeds
            // it and speeds up its growth.
            if (method_37908().field_9236) return class_1269.field_21466;
        }
        return super.method_5992(player, hand);
    }

    @Override
    protected void method_5958() {
        super.method_5958();
        if (method_5618() != 0) loveTicks = 0;
        if (loveTicks > 0) loveTicks--;
        if (!method_6479()) {
            mate = null;
            mateTicks = 0;
            return;
        }
        if (mate == null || !mate.method_5805() || !mate.method_6479() || !method_6474(mate)) {
            mate = null;
            mateTicks = 0;
            double best = Double.MAX_VALUE;
            for (class_1429 other : method_37908().method_18467(getClass(), method_5829().method_1014(8.0))) {
                if (method_6474(other) && method_5858(other) < best) {
                    best = method_5858(other);
                    mate = other;
                }
            }
            if (mate == null) return;
        }
        field_6189.method_6335(mate, 1.0);
        if (++mateTicks >= 60 && method_5858(mate) < 9.0 && method_37908() instanceof class_3218 world) {
            class_1429 other = mate;
            mate = null;
            mateTicks = 0;
            method_24650(world, other);
        }
    }

    /** Breeds with the other through this animal's child factory. */
    public void method_24650(class_3218 world, class_1429 other) {
        class_1296 child = method_5613(world, other);
        class_3222 cause = method_6478() != null ? method_6478() : other.method_6478();
        BabyEntitySpawnEvent event = new BabyEntitySpawnEvent(this, other, cause, child);
        boolean cancelled = MinecraftForge.EVENT_BUS.post(event);
        child = event.getChild();
        if (!cancelled && child == null) return; // no child: both stay in love
        // Unlike the game, breeding drops no experience orb and gives the player no breeding
        // statistic or advancement.
        method_5614(6000);
        other.method_5614(6000);
        method_6477();
        other.method_6477();
        if (cancelled) return;
        child.method_7217(true);
        child.method_5808(method_23317(), method_23318(), method_23321(), 0.0F, 0.0F);
        world.method_8421(this, (byte) 18);
        world.method_8649(child);
    }
}
