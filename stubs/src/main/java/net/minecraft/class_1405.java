// Stand-in for Minecraft 1.20.1's class_1405 (intermediary name; a goal that picks or keeps a target): the base of the target goals.
package net.minecraft;

public abstract class class_1405 extends class_1352 {
    protected final class_1308 field_6660;
    protected final boolean field_6658;
    protected class_1309 field_6664;

    public class_1405(class_1308 mob, boolean checkVisibility) {
        this.field_6660 = mob;
        this.field_6658 = checkVisibility;
    }

    protected double method_6326() { return field_6660.method_26825(class_5134.field_23717); }

    /**
     * Unlike Minecraft, this skips the team check and ignores field_6658, so an unseen target is
     * never dropped.
     */
    @Override
    public boolean method_6266() {
        class_1309 t = field_6660.method_5968();
        if (t == null) t = field_6664;
        if (t == null || !t.method_5805() || t.method_7325()) return false;
        if (t instanceof class_1657 p && p.method_31549().field_7480) return false;
        double range = method_6326();
        if (field_6660.method_5858(t) > range * range) return false;
        field_6660.method_5980(t);
        return true;
    }

    @Override public void method_6269() {}

    @Override
    public void method_6270() {
        field_6660.method_5980(null);
        field_6664 = null;
    }
}
