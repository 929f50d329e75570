// Stand-in for Minecraft 1.20.1's class_606 (intermediary name; the skeleton model): only what the mod
// calls. A biped on the thin-limbed part tree.
package net.minecraft;

public class class_606<T> extends class_572<T> {
    public class_606(class_630 root) { super(root); }
}
