// Stand-in for the forgeport block events: a block broken by a player, a block placed by an entity.
package com.zemobaki.forgeport.event.level;

import com.zemobaki.forgeport.common.util.BlockSnapshot;
import com.zemobaki.forgeport.eventbus.api.Cancelable;
import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1936;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

public class BlockEvent extends Event {
    private final class_1936 level;
    private final class_2338 pos;
    private final class_2680 state;

    public BlockEvent(class_1936 level, class_2338 pos, class_2680 state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public class_1936 getLevel() {
        return level;
    }

    public class_2338 getPos() {
        return pos;
    }

    public class_2680 getState() {
        return state;
    }

    /** Posted before a player breaks a block; cancel to keep the block. */
    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final class_1657 player;
        private int exp;

        public BreakEvent(class_1936 level, class_2338 pos, class_2680 state, class_1657 player) {
            super(level, pos, state);
            this.player = player;
        }

        public class_1657 getPlayer() {
            return player;
        }

        public int getExpToDrop() {
            return isCanceled() ? 0 : exp;
        }

        public void setExpToDrop(int exp) {
            this.exp = exp;
        }
    }

    /** Posted after an entity placed a block; cancel to have the placement rolled back. */
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        private final class_1297 entity;
        private final BlockSnapshot snapshot;
        private final class_2680 placedAgainst;

        public EntityPlaceEvent(BlockSnapshot snapshot, class_2680 placedAgainst, class_1297 entity) {
            super(snapshot.getLevel(), snapshot.getPos(), snapshot.getCurrentState());
            this.entity = entity;
            this.snapshot = snapshot;
            this.placedAgainst = placedAgainst;
        }

        public class_1297 getEntity() {
            return entity;
        }

        public BlockSnapshot getBlockSnapshot() {
            return snapshot;
        }

        public class_2680 getPlacedBlock() {
            return getState();
        }

        public class_2680 getPlacedAgainst() {
            return placedAgainst;
        }
    }
}
