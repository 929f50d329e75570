// Stand-in for Minecraft 1.20.1's class_2625 (intermediary name; a sign's text, both faces): only what the mod calls.
package net.minecraft;

public class class_2625 extends class_2586 {
    static final class_2591<class_2625> TYPE = class_2591.class_2592.method_20528(class_2625::new).method_11034(null);

    private class_8242 front, back;
    private boolean waxed;

    public class_2625(class_2338 pos, class_2680 state) { super(TYPE, pos, state); }

    /** Sets the text of the front (true) or back face. */
    public boolean method_49840(class_8242 text, boolean front) {
        // Always reports a change here; Minecraft returns false when given the text already set.
        if (front) this.front = text; else this.back = text;
        method_5431();
        return true;
    }
    public boolean method_49849(boolean waxed) {
        boolean changed = this.waxed != waxed;
        this.waxed = waxed;
        return changed;
    }

    public class_8242 front() { return front; }
    public class_8242 back() { return back; }
    public boolean waxed() { return waxed; }
}
