// Stand-in for Minecraft 1.20.1's class_1661 (intermediary name; a player's inventory: 36 main slots, 4 armour, 1 offhand, a selected hotbar slot): only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1661 {
    public final List<class_1799> field_7547 = new ArrayList<>(Collections.nCopies(36, class_1799.field_8037));
    public final List<class_1799> field_7548 = new ArrayList<>(Collections.nCopies(4, class_1799.field_8037));
    public final List<class_1799> field_7544 = new ArrayList<>(Collections.nCopies(1, class_1799.field_8037));
    public int field_7545;
    public final class_1657 field_7546;
    private int changes;

    public class_1661(class_1657 player) { this.field_7546 = player; }

    public int method_5439() { return field_7547.size() + field_7548.size() + field_7544.size(); }

    private List<class_1799> listFor(int slot) {
        if (slot < field_7547.size()) return field_7547;
        if (slot < field_7547.size() + field_7548.size()) return field_7548;
        return field_7544;
    }

    private int indexIn(int slot) {
        if (slot < field_7547.size()) return slot;
        if (slot < field_7547.size() + field_7548.size()) return slot - field_7547.size();
        return slot - field_7547.size() - field_7548.size();
    }

    public class_1799 method_5438(int slot) {
        if (slot < 0 || slot >= method_5439()) return class_1799.field_8037;
        return listFor(slot).get(indexIn(slot));
    }

    public void method_5447(int slot, class_1799 stack) {
        if (slot < 0 || slot >= method_5439()) return;
        // A null stack is stored as empty in this stub; in the game the slot list rejects null and
        // throws.
        listFor(slot).set(indexIn(slot), stack == null ? class_1799.field_8037 : stack);
        method_5431();
    }

    public class_1799 method_7391() { return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037; }

    /** Puts the stack into the first empty main slot (the given stack is emptied). False if there is no room. */
    public boolean method_7394(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        // Unlike the game, which first tops up stacks of the same item and may put in only part of
        // a stack, this stub takes the first empty main slot and moves the whole stack there.
        for (int i = 0; i < field_7547.size(); i++) {
            if (field_7547.get(i).method_7960()) {
                field_7547.set(i, stack.method_7972());
                stack.method_7934(stack.method_7947());
                method_5431();
                return true;
            }
        }
        return false;
    }

    public void method_5431() { changes++; }
    public int method_7364() { return changes; }

    public boolean method_5442() {
        for (class_1799 s : field_7547) if (!s.method_7960()) return false;
        for (class_1799 s : field_7548) if (!s.method_7960()) return false;
        for (class_1799 s : field_7544) if (!s.method_7960()) return false;
        return true;
    }

    public void method_5448() {
        Collections.fill(field_7547, class_1799.field_8037);
        Collections.fill(field_7548, class_1799.field_8037);
        Collections.fill(field_7544, class_1799.field_8037);
    }
}
