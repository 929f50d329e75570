// Stand-in for Minecraft 1.20.1's class_1303 (intermediary name; an experience orb): only what the mod calls.
package net.minecraft;

public class class_1303 extends class_1297 {
    private int amount;

    /**
     * No constructor takes an amount here, so it starts at 0.
     */
    public class_1303(class_1299<? extends class_1303> type, class_1937 world) {
        super(type, world);
    }

    public int method_5919() { return amount; }
    public void amount(int amount) { this.amount = amount; }
}
