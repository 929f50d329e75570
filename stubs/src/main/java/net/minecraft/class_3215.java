// Stand-in for Minecraft 1.20.1's class_3215 (intermediary name; a server level's chunk manager): only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Every chunk counts as loaded; tickets are kept in a list, and packets sent to trackers are logged. */
public class class_3215 {
    /** One chunk ticket. */
    public record Ticket(class_3230<?> type, class_1923 pos, int radius, Object argument, long until) {}

    private final class_3218 level;
    public final List<Ticket> tickets = new ArrayList<>();

    public class_3215(class_3218 level) {
        this.level = level;
    }

    public boolean method_12123(int chunkX, int chunkZ) { return true; }

    public <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) {
        long life = type.method_20629();
        tickets.add(new Ticket(type, pos, radius, argument, life > 0 ? level.method_8510() + life : Long.MAX_VALUE));
    }

    public <T> void method_17300(class_3230<T> type, class_1923 pos, int radius, T argument) {
        // The argument is not compared, so every ticket of this type, position and radius is
        // removed; the game removes only the one with an equal argument.
        tickets.removeIf(t -> t.type() == type && t.pos().equals(pos) && t.radius() == radius);
    }

    /** Sends a packet to every player tracking an entity: logged on the level. */
    public void method_18751(class_1297 entity, class_2596<?> packet) {
        level.log("packet", packet.getClass().getSimpleName(), entity.method_23317(), entity.method_23318(), entity.method_23321());
    }

    /** Sends a packet to the trackers and to the entity itself if it is a player. */
    public void method_18754(class_1297 entity, class_2596<?> packet) {
        method_18751(entity, packet);
    }

    void tick() {
        long now = level.method_8510();
        tickets.removeIf(t -> t.until() <= now);
    }
}
