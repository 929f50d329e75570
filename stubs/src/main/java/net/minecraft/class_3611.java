// Stand-in for Minecraft 1.20.1's class_3611 (intermediary name; a fluid type): only what the mod calls.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_3611 {
    private final String name;
    private final class_3610 still;
    private final class_3610 flowing;
    final Set<class_6862<class_3611>> tags = new HashSet<>();
    class_2248 block;
    class_3611 other; // the still form of a flowing fluid and the other way round

    class_3611(String name) {
        this.name = name;
        this.still = new class_3610(this, true);
        this.flowing = new class_3610(this, false);
    }

    /** The still, full state of this fluid. */
    public class_3610 method_15785() { return still; }

    class_3610 flowingState() { return flowing; }

    /** Same fluid, still or flowing. */
    public boolean method_15780(class_3611 fluid) { return fluid == this || fluid == other; }

    @Override public String toString() { return name; }
}
