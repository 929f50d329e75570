// Stand-in for Minecraft 1.20.1's class_2499 (intermediary name; an NBT list): only what the mod calls.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    public class_2499() {}

    /** The type id of the elements (0 while empty). */
    public byte method_10601() { return items.isEmpty() ? 0 : items.get(0).method_10711(); }

    @Override public class_2520 get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }
    @Override public class_2520 set(int i, class_2520 e) { check(e); return items.set(i, e); }
    @Override public void add(int i, class_2520 e) { check(e); items.add(i, e); }
    @Override public class_2520 remove(int i) { return items.remove(i); }

    private void check(class_2520 e) {
        if (e == null) throw new NullPointerException("null NBT list element");
        if (!items.isEmpty() && items.get(0).method_10711() != e.method_10711())
            throw new UnsupportedOperationException("NBT list of type " + method_10601() + " cannot hold type " + e.method_10711());
    }

    public class_2520 method_10534(int i) { return i >= 0 && i < items.size() ? items.get(i) : new class_2487(); }
    public class_2520 method_10536(int i) { return items.remove(i); }
    public class_2487 method_10602(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof class_2487 c ? c : new class_2487();
    }
    public String method_10608(int i) {
        // A non-string element gives "" here, unlike Minecraft, which returns that element's text
        // form.
        return i >= 0 && i < items.size() && items.get(i) instanceof class_2519 s ? s.method_10714() : "";
    }

    @Override public byte method_10711() { return 9; }
    @Override public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 e : items) copy.items.add(e.method_10707());
        return copy;
    }
    @Override public String method_10714() { return toString(); }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) b.append(i > 0 ? "," : "").append(items.get(i));
        return b.append(']').toString();
    }
}
