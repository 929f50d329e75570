// Stand-in for Minecraft 1.20.1's class_1755 (intermediary name; a bucket): only what the mod calls.
package net.minecraft;

public class class_1755 extends class_1792 {
    private final class_3611 fluid;

    public class_1755(class_3611 fluid, class_1792.class_1793 settings) {
        super(settings);
        this.fluid = fluid;
    }

    /** Forge extension: the fluid the bucket holds. */
    public class_3611 getFluid() { return fluid; }
}
