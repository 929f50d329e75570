// Stand-in for the forgeport player interaction events (clicks on blocks, entities, items and air).
package com.zemobaki.forgeport.event.entity.player;

import com.zemobaki.forgeport.eventbus.api.Cancelable;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3965;

public class PlayerInteractEvent extends PlayerEvent {
    private final class_1268 hand;
    private final class_2338 pos;
    private final class_2350 face;
    private class_1269 cancellationResult = class_1269.field_5811;

    public PlayerInteractEvent(class_1657 player, class_1268 hand, class_2338 pos, class_2350 face) {
        super(player);
        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    public class_1268 getHand() {
        return hand;
    }

    public class_1799 getItemStack() {
        return getEntity().method_5998(hand);
    }

    public class_2338 getPos() {
        return pos;
    }

    public class_2350 getFace() {
        return face;
    }

    public class_1937 getLevel() {
        return getEntity().method_37908();
    }

    public class_1269 getCancellationResult() {
        return cancellationResult;
    }

    /** The result returned to the game when this event is cancelled. */
    public void setCancellationResult(class_1269 result) {
        this.cancellationResult = result;
    }

    /** Right click on an entity; cancel to skip the interaction. */
    @Cancelable
    public static class EntityInteract extends PlayerInteractEvent {
        private final class_1297 target;

        public EntityInteract(class_1657 player, class_1268 hand, class_1297 target) {
            super(player, hand, target.method_24515(), null);
            this.target = target;
        }

        public class_1297 getTarget() {
            return target;
        }
    }

    /** Right click on a block; cancel to skip the use. */
    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        private final class_3965 hitVec;

        public RightClickBlock(class_1657 player, class_1268 hand, class_2338 pos, class_3965 hitVec) {
            super(player, hand, pos, hitVec == null ? null : hitVec.method_17780());
            this.hitVec = hitVec;
        }

        public class_3965 getHitVec() {
            return hitVec;
        }
    }

    /** Right click with an item in the air; cancel to skip the use. */
    @Cancelable
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(class_1657 player, class_1268 hand) {
            super(player, hand, player.method_24515(), null);
        }
    }

    /** Right click with an empty hand on nothing (client side). */
    public static class RightClickEmpty extends PlayerInteractEvent {
        public RightClickEmpty(class_1657 player, class_1268 hand) {
            super(player, hand, player.method_24515(), null);
        }
    }

    /** Left click on a block: the start, abort or end of breaking it; cancel to stop it. */
    @Cancelable
    public static class LeftClickBlock extends PlayerInteractEvent {
        public enum Action { START, STOP, ABORT, CLIENT_HOLD }

        private final Action action;

        public LeftClickBlock(class_1657 player, class_2338 pos, class_2350 face, Action action) {
            super(player, class_1268.field_5808, pos, face);
            this.action = action;
        }

        public Action getAction() {
            return action;
        }
    }
}
