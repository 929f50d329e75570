// Stand-in for Minecraft 1.20.1's class_2237 (intermediary name; a block that has a block entity): only what the mod calls.
package net.minecraft;

public abstract class class_2237 extends class_2248 {
    protected class_2237(class_4970.class_2251 settings) {
        super(settings);
    }

    /** Makes the block entity for a newly placed state (null for none). */
    public abstract class_2586 method_10123(class_2338 pos, class_2680 state);

    /** Block entities draw themselves; the block has no model here. */
    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11456;
    }
}
