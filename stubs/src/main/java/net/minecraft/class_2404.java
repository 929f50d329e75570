// Stand-in for Minecraft 1.20.1's class_2404 (intermediary name; a block that is a fluid): only what the mod calls.
package net.minecraft;

public class class_2404 extends class_2248 {
    protected final class_3611 field_11279; // the fluid

    public class_2404(class_3611 fluid, class_4970.class_2251 settings) {
        super(settings.method_9634());
        this.field_11279 = fluid;
        fluid.block = this;
    }

    @Override
    class_3610 fluidState(class_2680 state) {
        // Ignores the state and gives the same fluid state for every level, unlike Minecraft,
        // which picks the fluid state by the block's level property.
        return field_11279.method_15785();
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }
}
