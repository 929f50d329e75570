// Stand-in for Minecraft 1.20.1's class_11 (intermediary name; a found walking path, followed node by node): only what the mod calls.
package net.minecraft;

import java.util.List;

/**
 * The entity passed to method_49 is ignored here. Minecraft shifts the node position by the
 * entity's width.
 */
public class class_11 {
    private final List<class_2338> nodes;
    private final class_2338 target;
    private final boolean reaches;
    private int next;

    public class_11(List<class_2338> nodes, class_2338 target, boolean reaches) {
        this.nodes = List.copyOf(nodes); this.target = target; this.reaches = reaches;
    }

    public boolean method_46() { return next >= nodes.size(); }
    public void method_44() { next++; }
    public int method_39() { return next; }
    /** Where an entity stands on the current node: the middle of the cell's floor. */
    public class_243 method_49(class_1297 entity) { return class_243.method_24955(nodes.get(Math.min(next, nodes.size() - 1))); }
    public boolean method_21655() { return reaches; }
    public class_2338 target() { return target; }
    public List<class_2338> nodes() { return nodes; }
}
