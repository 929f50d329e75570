// Stand-in for Minecraft 1.20.1's class_1799 (intermediary name; a stack of items): only what the mod calls.
package net.minecraft;

import java.util.function.Consumer;

/** An item, a count, damage and an NBT tag (damage is kept in the tag's "Damage" key). */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);

    private final class_1792 item;
    private int count;
    private class_2487 tag;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    // --- item and count -------------------------------------------------------------------------

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    public boolean method_31574(class_1792 other) { return method_7909() == other; }

    public boolean method_31573(class_6862<class_1792> tag) { return class_1802.isIn(method_7909(), tag); }

    public int method_7947() { return method_7960() ? 0 : count; }

    public void method_7939(int n) { if (this != field_8037) count = n; }

    public void method_7933(int n) { method_7939(count + n); }

    public void method_7934(int n) { method_7939(count - n); }

    public int method_7914() { return method_7909().method_7882(); }

    /**
     * Unlike the game, any damageable item counts as unstackable here; the game lets it stack
     * while it is undamaged.
     */
    public boolean method_7946() { return method_7914() > 1 && !method_7963(); }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, count);
        if (tag != null) c.tag = tag.method_10553();
        return c;
    }

    public class_1799 method_46651(int n) {
        if (method_7960()) return field_8037;
        class_1799 c = method_7972();
        c.method_7939(n);
        return c;
    }

    /** Takes n items off into a new stack. */
    public class_1799 method_7971(int n) {
        int k = Math.min(n, method_7947());
        class_1799 c = method_46651(k);
        method_7934(k);
        return c;
    }

    public boolean method_19267() { return method_7909().method_19263(); }

    public class_1839 method_7976() { return method_7909().method_7853(this); }

    public int method_7935() { return method_7909().method_7881(this); }

    public class_1814 method_7932() { return method_7909().method_7862(this); }

    // --- damage ---------------------------------------------------------------------------------

    public boolean method_7963() {
        return !method_7960() && method_7909().method_7846() && (tag == null || !tag.method_10577("Unbreakable"));
    }

    public boolean method_7986() { return method_7963() && method_7919() > 0; }

    public int method_7919() { return tag == null ? 0 : tag.method_10550("Damage"); }

    public void method_7974(int damage) { method_7948().method_10569("Damage", Math.max(0, damage)); }

    public int method_7936() { return method_7909().method_7841(); }

    /** Wears the stack by an amount; when it breaks it shrinks by one and the callback runs. */
    public <T extends class_1309> void method_7956(int amount, T entity, Consumer<T> onBreak) {
        // Unlike the game, this also wears the stack on the client, ignores Unbreaking, and adds
        // no broken-item statistic or criterion.
        if (!method_7963() || amount <= 0) return;
        if (entity instanceof class_1657 p && p.method_31549().field_7477) return;
        int d = method_7919() + amount;
        method_7974(d);
        if (d >= method_7936()) {
            if (onBreak != null) onBreak.accept(entity);
            method_7934(1);
            method_7974(0);
        }
    }

    // --- tag ------------------------------------------------------------------------------------

    public boolean method_7985() { return tag != null && !tag.method_33133(); }

    public class_2487 method_7969() { return tag; }

    public class_2487 method_7948() {
        if (tag == null) tag = new class_2487();
        return tag;
    }

    public void method_7980(class_2487 t) { tag = t; }

    public class_2487 method_7911(String key) {
        class_2487 t = method_7948();
        if (!t.method_10573(key, 10)) t.method_10566(key, new class_2487());
        return t.method_10562(key);
    }

    public class_2487 method_7941(String key) {
        return tag != null && tag.method_10573(key, 10) ? tag.method_10562(key) : null;
    }

    /**
     * Leaves an empty tag behind; the game drops the tag when its last key goes, and an empty tag
     * is not equal to null in method_31577.
     */
    public void method_7983(String key) { if (tag != null) tag.method_10551(key); }

    /**
     * Any Enchantments key counts here, even an empty list; the game needs a non-empty list.
     */
    public boolean method_7942() { return tag != null && tag.method_10545("Enchantments"); }

    /** Writes id, count and tag. */
    public class_2487 method_7953(class_2487 out) {
        class_2960 id = class_7923.field_41178.method_10221(method_7909());
        out.method_10582("id", id == null ? "minecraft:air" : id.toString());
        // Written as an int; the game writes Count as a byte.
        out.method_10569("Count", method_7947());
        if (tag != null) out.method_10566("tag", tag.method_10553());
        return out;
    }

    /** Reads a stack written by method_7953; empty if the item is unknown. */
    public static class_1799 method_7915(class_2487 in) {
        class_2960 id = class_2960.method_12829(in.method_10558("id"));
        class_1792 item = id == null ? null : class_7923.field_41178.method_10223(id);
        if (item == null || item == class_1802.field_8162) return field_8037;
        class_1799 s = new class_1799(item, in.method_10550("Count"));
        if (in.method_10573("tag", 10)) s.tag = in.method_10562("tag").method_10553();
        return s;
    }

    // --- names and mining -----------------------------------------------------------------------

    public class_2561 method_7964() {
        if (tag != null && tag.method_10573("display", 10)) {
            String custom = tag.method_10562("display").method_10558("Name");
            // The stored name is shown as plain text; the game parses it as JSON text.
            if (!custom.isEmpty()) return class_2561.method_43470(custom);
        }
        return method_7909().method_7864(this);
    }

    public boolean method_7938() {
        return tag != null && tag.method_10573("display", 10) && tag.method_10562("display").method_10545("Name");
    }

    public class_1799 method_7977(class_2561 name) {
        class_2487 display = method_7911("display");
        // Stores the plain string, which drops any styling; the game stores the name as JSON text.
        if (name == null) display.method_10551("Name"); else display.method_10582("Name", name.getString());
        return this;
    }

    public float method_7924(class_2680 state) { return method_7909().method_7865(this, state); }

    public boolean method_7951(class_2680 state) { return method_7909().method_7856(state); }

    /** Same item and same tag. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && java.util.Objects.equals(a.tag, b.tag);
    }

    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
