// Stand-in for the forgeport packet targets: each resolves to the server players a packet goes to.
package com.zemobaki.forgeport.network;

import com.zemobaki.forgeport.server.ServerLifecycleHooks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2818;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class PacketDistributor<T> {
    /** Blocks within which a player is taken to track an entity or chunk. */
    public static final double TRACKING_RANGE = 128.0;

    public static final PacketDistributor<class_3222> PLAYER = new PacketDistributor<>("PLAYER", p -> p == null ? List.of() : List.of(p));
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>("NEAR", PacketDistributor::near);
    public static final PacketDistributor<class_5321<class_1937>> DIMENSION = new PacketDistributor<>("DIMENSION",
            key -> players(level(key)));
    public static final PacketDistributor<class_1297> TRACKING_ENTITY = new PacketDistributor<>("TRACKING_ENTITY",
            e -> tracking(e, false));
    public static final PacketDistributor<class_1297> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(
            "TRACKING_ENTITY_AND_SELF", e -> tracking(e, true));
    public static final PacketDistributor<class_2818> TRACKING_CHUNK = new PacketDistributor<>("TRACKING_CHUNK",
            PacketDistributor::trackingChunk);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>("ALL", v -> all());
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>("SERVER", v -> List.of());

    private final String name;
    private final Function<T, List<class_3222>> resolver;

    private PacketDistributor(String name, Function<T, List<class_3222>> resolver) {
        this.name = name;
        this.resolver = resolver;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(this == SERVER ? NetworkDirection.PLAY_TO_SERVER : NetworkDirection.PLAY_TO_CLIENT,
                name, () -> resolver.apply(input.get()));
    }

    public PacketTarget noArg() {
        return with(() -> null);
    }

    @Override
    public String toString() {
        return name;
    }

    /** Where a packet goes: its direction and, for client-bound ones, the players who receive it. */
    public static final class PacketTarget {
        private final NetworkDirection direction;
        private final String kind;
        private final Supplier<List<class_3222>> players;

        PacketTarget(NetworkDirection direction, String kind, Supplier<List<class_3222>> players) {
            this.direction = direction;
            this.kind = kind;
            this.players = players;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public String kind() {
            return kind;
        }

        /** The receiving players, resolved now. */
        public List<class_3222> players() {
            return players.get();
        }
    }

    /** A point and radius in a dimension; players within r (except excluded) receive NEAR packets. */
    public static final class TargetPoint {
        public final class_3222 excluded;
        public final double x;
        public final double y;
        public final double z;
        public final double r2;
        public final class_5321<class_1937> dim;

        public TargetPoint(class_3222 excluded, double x, double y, double z, double r2, class_5321<class_1937> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r2, class_5321<class_1937> dim) {
            this(null, x, y, z, r2, dim);
        }

        public static Supplier<TargetPoint> p(double x, double y, double z, double r2, class_5321<class_1937> dim) {
            TargetPoint point = new TargetPoint(x, y, z, r2, dim);
            return () -> point;
        }
    }

    // ---- resolution ----

    private static MinecraftServer server() {
        return ServerLifecycleHooks.getCurrentServer();
    }

    private static class_1937 level(class_5321<class_1937> key) {
        MinecraftServer server = server();
        return server == null || key == null ? null : server.method_3847(key);
    }

    private static List<class_3222> players(class_1937 level) {
        List<class_3222> out = new ArrayList<>();
        if (level != null) {
            for (Object p : level.method_18456()) {
                if (p instanceof class_3222 sp) {
                    out.add(sp);
                }
            }
        }
        return out;
    }

    private static List<class_3222> all() {
        MinecraftServer server = server();
        List<class_3222> out = new ArrayList<>();
        if (server != null) {
            for (Object p : server.method_3760().method_14571()) {
                if (p instanceof class_3222 sp) {
                    out.add(sp);
                }
            }
        }
        return out;
    }

    /** NEAR: r2 is the radius in blocks (the mod passes 96..160); compared against squared distance. */
    private static List<class_3222> near(TargetPoint point) {
        List<class_3222> out = new ArrayList<>();
        if (point == null) {
            return out;
        }
        for (class_3222 p : players(level(point.dim))) {
            if (p != point.excluded && p.method_5649(point.x, point.y, point.z) <= point.r2 * point.r2) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * Here a player tracks the entity when it is in the same level and within TRACKING_RANGE
     * blocks of it, whatever the entity type. Forge instead asks the server's entity tracker,
     * whose range depends on the entity type.
     */
    private static List<class_3222> tracking(class_1297 entity, boolean self) {
        Set<class_3222> out = new LinkedHashSet<>();
        if (entity == null) {
            return new ArrayList<>();
        }
        if (self && entity instanceof class_3222 sp) {
            out.add(sp);
        }
        for (class_3222 p : players(entity.method_37908())) {
            if (p != entity && p.method_5858(entity) <= TRACKING_RANGE * TRACKING_RANGE) {
                out.add(p);
            }
        }
        return new ArrayList<>(out);
    }

    /**
     * Here a player tracks the chunk when its horizontal distance to the chunk's centre is at most
     * TRACKING_RANGE; for example, chunk (2, -1) has its centre at (40, -8). Forge instead takes
     * the players whose chunk map holds that chunk.
     */
    private static List<class_3222> trackingChunk(class_2818 chunk) {
        List<class_3222> out = new ArrayList<>();
        if (chunk == null) {
            return out;
        }
        class_1923 pos = chunk.method_12004();
        double cx = pos.field_9181 * 16 + 8;
        double cz = pos.field_9180 * 16 + 8;
        for (class_3222 p : players(chunk.method_12200())) {
            double dx = p.method_23317() - cx;
            double dz = p.method_23321() - cz;
            if (dx * dx + dz * dz <= TRACKING_RANGE * TRACKING_RANGE) {
                out.add(p);
            }
        }
        return out;
    }
}
