// Stand-in for Minecraft 1.20.1's class_3959 (intermediary name; what a block ray cast goes from, to, and stops at): only what the mod calls.
package net.minecraft;

public class class_3959 {
    private final class_243 start, end;
    private final class_3960 shape;
    private final class_242 fluid;
    private final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1297 entity) {
        this.start = start; this.end = end; this.shape = shape; this.fluid = fluid; this.entity = entity;
    }

    public class_243 start() { return start; }
    public class_243 end() { return end; }
    public class_3960 shape() { return shape; }
    public class_242 fluid() { return fluid; }
    /** The entity casting the ray (may be null). */
    public class_1297 entity() { return entity; }

    /** Which fluids stop the ray. */
    public enum class_242 {
        field_1348, // none
        field_1347, // source blocks only
        field_1345  // any fluid
    }

    /** Which block shape stops the ray. */
    public enum class_3960 {
        field_17558, // collision shape
        field_17559, // outline shape
        field_23142  // visual shape
    }
}
