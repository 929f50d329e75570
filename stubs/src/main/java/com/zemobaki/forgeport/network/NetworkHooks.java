// Stand-in for the forgeport network hooks: the spawn packet of a mod entity, carrying its identity,
// position and (for IEntityAdditionalSpawnData entities) the extra data it writes.
package com.zemobaki.forgeport.network;

import com.zemobaki.forgeport.entity.IEntityAdditionalSpawnData;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2540;
import net.minecraft.class_2596;
import net.minecraft.class_2602;

public final class NetworkHooks {
    private NetworkHooks() {
    }

    public static class_2596<class_2602> getEntitySpawningPacket(class_1297 entity) {
        return new SpawnEntity(entity);
    }

    /** The spawn packet: what a client needs to create the entity and read its extra data. */
    public static final class SpawnEntity implements class_2596<class_2602> {
        private final class_1299<?> type;
        private final int entityId;
        private final UUID uuid;
        private final double x;
        private final double y;
        private final double z;
        private final byte[] extra;

        SpawnEntity(class_1297 entity) {
            this.type = entity.method_5864();
            this.entityId = entity.method_5628();
            this.uuid = entity.method_5667();
            this.x = entity.method_23317();
            this.y = entity.method_23318();
            this.z = entity.method_23321();
            if (entity instanceof IEntityAdditionalSpawnData data) {
                ByteBuf raw = Unpooled.buffer();
                data.writeSpawnData(new class_2540(raw));
                extra = new byte[raw.readableBytes()];
                raw.readBytes(extra);
            } else {
                extra = new byte[0];
            }
        }

        public class_1299<?> getType() {
            return type;
        }

        public int getEntityId() {
            return entityId;
        }

        public UUID getUuid() {
            return uuid;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getZ() {
            return z;
        }

        /** The extra spawn data bytes. */
        public byte[] getAdditionalData() {
            return extra.clone();
        }

        /** Hands the extra data to a client-side copy of the entity. */
        public void readInto(class_1297 clientEntity) {
            if (clientEntity instanceof IEntityAdditionalSpawnData data) {
                data.readSpawnData(new class_2540(Unpooled.wrappedBuffer(extra)));
            }
        }
    }
}
