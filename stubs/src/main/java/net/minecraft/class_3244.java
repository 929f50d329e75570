// Stand-in for Minecraft 1.20.1's class_3244 (intermediary name; a server player's connection: packets sent to it, teleports).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class class_3244 {
    /** Where packets to this player go (the host may hook in to deliver them); every packet is also kept. */
    public static Consumer<class_2596<?>> sink = p -> {};

    public final class_3222 field_14140;
    public final List<class_2596<?>> sent = new ArrayList<>();

    public class_3244(class_3222 player) { this.field_14140 = player; }

    public void method_14364(class_2596<?> packet) {
        sent.add(packet);
        if (sent.size() > 256) sent.remove(0);
        sink.accept(packet);
    }

    public void method_14363(double x, double y, double z, float yaw, float pitch) {
        // Moves the player at once; the game sends a position packet and awaits the client's
        // confirmation.
        field_14140.method_5808(x, y, z, yaw, pitch);
        field_14140.method_5847(yaw);
    }
}
