// Stand-in for Minecraft 1.20.1's class_3610 (intermediary name; the fluid in a block): only what the mod calls.
package net.minecraft;

public final class class_3610 {
    private final class_3611 fluid;
    private final boolean still;

    class_3610(class_3611 fluid, boolean still) {
        this.fluid = fluid;
        this.still = still;
    }

    public class_3611 method_15772() { return fluid; }

    public boolean method_15769() { return fluid == class_3612.field_15906; }

    public boolean method_15771() { return still && !method_15769(); }

    public boolean method_15767(class_6862<class_3611> tag) {
        return fluid.tags.contains(tag) || (fluid.other != null && fluid.other.tags.contains(tag));
    }

    /** The block state that holds this fluid (air for none). */
    public class_2680 method_15759() {
        class_3611 f = fluid.block != null ? fluid : fluid.other;
        return f == null || f.block == null ? class_2246.field_10124.method_9564() : f.block.method_9564();
    }

    /**
     * Every flowing state is 0.5 high here, where in the game a state's height is its level over
     * nine.
     */
    public float method_15761() { return method_15769() ? 0.0F : still ? 0.8888889F : 0.5F; }

    @Override public String toString() { return fluid + (still ? "" : "(flowing)"); }
}
