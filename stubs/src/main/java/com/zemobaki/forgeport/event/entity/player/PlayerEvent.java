// Stand-in for the forgeport player events: login/logout, respawn, clone, dimension change, tracking,
// name formatting, and block breaking speed/harvest checks.
package com.zemobaki.forgeport.event.entity.player;

import com.zemobaki.forgeport.event.entity.living.LivingEvent;
import com.zemobaki.forgeport.eventbus.api.Cancelable;

import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_5321;

public class PlayerEvent extends LivingEvent {
    private final class_1657 player;

    public PlayerEvent(class_1657 player) {
        super(player);
        this.player = player;
    }

    @Override
    public class_1657 getEntity() {
        return player;
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(class_1657 player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(class_1657 player) {
            super(player);
        }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        private final boolean endConquered;

        public PlayerRespawnEvent(class_1657 player, boolean endConquered) {
            super(player);
            this.endConquered = endConquered;
        }

        public boolean isEndConquered() {
            return endConquered;
        }
    }

    /** Posted when a player is recreated (death or return from the End); getEntity is the new player. */
    public static class Clone extends PlayerEvent {
        private final class_1657 original;
        private final boolean wasDeath;

        public Clone(class_1657 newPlayer, class_1657 original, boolean wasDeath) {
            super(newPlayer);
            this.original = original;
            this.wasDeath = wasDeath;
        }

        public class_1657 getOriginal() {
            return original;
        }

        public boolean isWasDeath() {
            return wasDeath;
        }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        private final class_5321<class_1937> from;
        private final class_5321<class_1937> to;

        public PlayerChangedDimensionEvent(class_1657 player, class_5321<class_1937> from, class_5321<class_1937> to) {
            super(player);
            this.from = from;
            this.to = to;
        }

        public class_5321<class_1937> getFrom() {
            return from;
        }

        public class_5321<class_1937> getTo() {
            return to;
        }
    }

    /** Posted when a player starts seeing (tracking) an entity. */
    public static class StartTracking extends PlayerEvent {
        private final class_1297 target;

        public StartTracking(class_1657 player, class_1297 target) {
            super(player);
            this.target = target;
        }

        public class_1297 getTarget() {
            return target;
        }
    }

    public static class NameFormat extends PlayerEvent {
        private final class_2561 username;
        private class_2561 displayname;

        public NameFormat(class_1657 player, class_2561 username) {
            super(player);
            this.username = username;
            this.displayname = username;
        }

        public class_2561 getUsername() {
            return username;
        }

        public class_2561 getDisplayname() {
            return displayname;
        }

        public void setDisplayname(class_2561 displayname) {
            this.displayname = displayname;
        }
    }

    public static class TabListNameFormat extends PlayerEvent {
        private class_2561 displayName;

        public TabListNameFormat(class_1657 player) {
            super(player);
        }

        public class_2561 getDisplayName() {
            return displayName;
        }

        public void setDisplayName(class_2561 displayName) {
            this.displayName = displayName;
        }
    }

    /** Asks whether the player can harvest (get drops from) a block. */
    public static class HarvestCheck extends PlayerEvent {
        private final class_2680 state;
        private boolean success;

        public HarvestCheck(class_1657 player, class_2680 state, boolean success) {
            super(player);
            this.state = state;
            this.success = success;
        }

        public class_2680 getTargetBlock() {
            return state;
        }

        public boolean canHarvest() {
            return success;
        }

        public void setCanHarvest(boolean success) {
            this.success = success;
        }
    }

    /** Asks how fast the player breaks a block; cancel to stop breaking. */
    @Cancelable
    public static class BreakSpeed extends PlayerEvent {
        private final class_2680 state;
        private final float originalSpeed;
        private float newSpeed;
        private final class_2338 pos;

        public BreakSpeed(class_1657 player, class_2680 state, float originalSpeed, class_2338 pos) {
            super(player);
            this.state = state;
            this.originalSpeed = originalSpeed;
            this.newSpeed = originalSpeed;
            this.pos = pos;
        }

        public class_2680 getState() {
            return state;
        }

        public float getOriginalSpeed() {
            return originalSpeed;
        }

        public float getNewSpeed() {
            return newSpeed;
        }

        public void setNewSpeed(float newSpeed) {
            this.newSpeed = newSpeed;
        }

        public Optional<class_2338> getPosition() {
            return Optional.ofNullable(pos);
        }
    }
}
