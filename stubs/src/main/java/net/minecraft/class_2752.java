// Stand-in for Minecraft 1.20.1's class_2752 (intermediary name; the packet listing what rides an entity): only what the mod calls.
package net.minecraft;

public class class_2752 implements class_2596<class_2602> {
    private final int id;
    private final int[] passengers;

    public class_2752(class_1297 vehicle) {
        id = vehicle.method_5628();
        passengers = vehicle.method_5685().stream().mapToInt(class_1297::method_5628).toArray();
    }

    public int id() { return id; }
    public int[] passengers() { return passengers; }
}
