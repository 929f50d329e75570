// Stand-in for the ZemoBaki Core powers framework's ZemoBakiAPI: the power registry and each player's powers, selection, flags and skills.
package com.zemobaki.core.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * The registry of powers and the per-player state, saved in the player's persistent NBT under
 * PlayerPersisted/ZemoBakiCore (so it is kept across death and saves):
 * <pre>
 *   Powers   "ns:a,ns:b"            owned powers, in the order given
 *   Selected "ns:a"                 the selected power ("" for none)
 *   Flags    {ns:a: {form: 1.0f}}   flags by power and name (true = 1, false = 0)
 *   Skills   {ns:a: {Xp: f, Spent: i, Bought: "x,y"}}
 *   Bars     {ns:a: {energy: f}}    resource bar values held between ticks
 * </pre>
 * Reads on a server player (class_3222) use its own NBT. Reads on any other player (the client
 * side) use the copy last sent to {@link #client} for that player's UUID, else its own NBT. Every
 * change on the server sends a fresh copy to the client side, as the sync packet would.
 */
public final class ZemoBakiAPI {
    private static final Map<String, Power> POWERS = new LinkedHashMap<>();

    /** The client side's copy of what the server sent: selections, flags and the HUD view. */
    public static final Client client = new Client();

    // ------------------------------------------------------------------ registry

    /** Registers a power; a second power with the same id replaces the first. */
    public static void register(Power power) {
        POWERS.put(power.id.toString(), power);
    }

    /** The registered power with this id, or null. */
    public static Power get(class_2960 id) {
        return id == null ? null : POWERS.get(id.toString());
    }

    public static Collection<Power> all() {
        return Collections.unmodifiableCollection(POWERS.values());
    }

    // ------------------------------------------------------------------ ownership and selection

    public static boolean has(class_1657 player, class_2960 power) {
        return power != null && owned(data(player)).contains(power.toString());
    }

    /** The player's owned powers that are registered, in the order they were given. */
    public static List<class_2960> powers(class_1657 player) {
        List<class_2960> out = new ArrayList<>();
        for (String id : owned(data(player))) {
            Power p = POWERS.get(id);
            if (p != null) out.add(p.id);
        }
        return out;
    }

    /** Gives a registered power; false if it is unknown or already owned. */
    public static boolean give(class_1657 player, class_2960 power) {
        if (get(power) == null || has(player, power)) return false;
        class_2487 data = data(player);
        List<String> owned = owned(data);
        owned.add(power.toString());
        data.method_10582("Powers", String.join(",", owned));
        sync(player);
        return true;
    }

    /**
     * Takes a power: if it is selected it is first deselected (PowerLogic.selected false), then it
     * is removed and PowerLogic.removed runs. Flags and skills stay saved. False if not owned.
     */
    public static boolean remove(class_1657 player, class_2960 power) {
        if (!has(player, power)) return false;
        if (power.toString().equals(data(player).method_10558("Selected"))) select(player, null);
        class_2487 data = data(player);
        List<String> owned = owned(data);
        owned.remove(power.toString());
        data.method_10582("Powers", String.join(",", owned));
        sync(player);
        Power p = get(power);
        if (p != null && p.logic != null && player instanceof class_3222 sp) p.logic.removed(sp);
        sync(player);
        return true;
    }

    /**
     * Selects an owned power (null deselects). The old power's PowerLogic.selected(false) runs
     * before the change and the new one's selected(true) after it. False if the power is not owned.
     */
    public static boolean select(class_1657 player, class_2960 power) {
        if (power != null && !has(player, power)) return false;
        Power old = power(player);
        if (old != null && power != null && old.id.toString().equals(power.toString())) return true;
        if (old != null && old.logic != null && player instanceof class_3222 sp) old.logic.selected(sp, false);
        data(player).method_10582("Selected", power == null ? "" : power.toString());
        sync(player);
        Power now = power(player);
        if (now != null && now.logic != null && player instanceof class_3222 sp) now.logic.selected(sp, true);
        sync(player);
        return true;
    }

    /** The selected power, or null when none is selected or it is no longer owned or registered. */
    public static Power power(class_1657 player) {
        class_2487 data = data(player);
        String id = data.method_10558("Selected");
        if (id.isEmpty() || !owned(data).contains(id)) return null;
        return POWERS.get(id);
    }

    // ------------------------------------------------------------------ flags

    /** The flag's value (0 when never set). */
    public static float flag(class_1657 player, class_2960 power, String name) {
        return power == null ? 0F : data(player).method_10562("Flags").method_10562(power.toString()).method_10583(name);
    }

    /** True when the flag is set to anything but 0. */
    public static boolean flagged(class_1657 player, class_2960 power, String name) {
        return flag(player, power, name) != 0F;
    }

    public static void setFlag(class_1657 player, class_2960 power, String name, boolean on) {
        setFlag(player, power, name, on ? 1F : 0F);
    }

    public static void setFlag(class_1657 player, class_2960 power, String name, float value) {
        if (power == null) return;
        class_2487 flags = child(data(player), "Flags");
        class_2487 of = child(flags, power.toString());
        if (of.method_10545(name) && of.method_10583(name) == value) return;
        of.method_10548(name, value);
        sync(player);
    }

    // ------------------------------------------------------------------ styles

    /**
     * The style screen's choice: picks one of the power's styles (by id, shown name in any case, or
     * index) for a player who owns the power; the "style" flag holds its index. Returns the index,
     * or -1 when the player does not own the power or it has no such style.
     */
    public static int chooseStyle(class_1657 player, class_2960 power, String idOrName) {
        Power p = get(power);
        if (p == null || !has(player, power) || idOrName == null) return -1;
        List<String> ids = new ArrayList<>(p.styles.keySet());
        int i = ids.indexOf(idOrName);
        for (int j = 0; i < 0 && j < ids.size(); j++) if (p.styles.get(ids.get(j)).equalsIgnoreCase(idOrName)) i = j;
        if (i < 0 && idOrName.matches("\\d{1,4}") && Integer.parseInt(idOrName) < ids.size()) i = Integer.parseInt(idOrName);
        if (i < 0) return -1;
        setFlag(player, power, "style", (float) i);
        return i;
    }

    // ------------------------------------------------------------------ skills

    /** Whether the player has any skill state for this power (XP, spent points or bought nodes). */
    public static boolean skillsStarted(class_1657 player, class_2960 power) {
        return power != null && data(player).method_10562("Skills").method_10545(power.toString());
    }

    public static int skillXp(class_1657 player, class_2960 power) {
        return (int) skills(player, power, false).method_10583("Xp");
    }

    public static void setSkillXp(class_1657 player, class_2960 power, int xp) {
        skills(player, power, true).method_10548("Xp", Math.max(0, xp));
        sync(player);
    }

    public static void gainSkillXp(class_1657 player, class_2960 power, float amount) {
        if (amount <= 0F || Float.isNaN(amount)) return;
        class_2487 s = skills(player, power, true);
        s.method_10548("Xp", s.method_10583("Xp") + amount);
        sync(player);
    }

    public static int skillSpent(class_1657 player, class_2960 power) {
        return skills(player, power, false).method_10550("Spent");
    }

    public static void setSkillSpent(class_1657 player, class_2960 power, int spent) {
        skills(player, power, true).method_10569("Spent", Math.max(0, spent));
        sync(player);
    }

    /** Points free to spend: points earned by the XP on the power's skill tree, less those spent. */
    public static int skillPoints(class_1657 player, class_2960 power) {
        Power p = get(power);
        if (p == null || p.skills == null) return 0;
        return Math.max(0, p.skills.level(skillXp(player, power)) - skillSpent(player, power));
    }

    public static List<String> skillsBought(class_1657 player, class_2960 power) {
        return split(skills(player, power, false).method_10558("Bought"));
    }

    /** Marks a node bought or not; points spent are not changed (see {@link #buySkill}). */
    public static void setSkillBought(class_1657 player, class_2960 power, String node, boolean bought) {
        class_2487 s = skills(player, power, true);
        List<String> list = split(s.method_10558("Bought"));
        boolean changed = bought ? !list.contains(node) && list.add(node) : list.remove(node);
        if (changed) s.method_10582("Bought", String.join(",", list));
        sync(player);
    }

    /** Whether the node is bought, or is a free (cost 0) node of the power's tree. */
    public static boolean unlocked(class_1657 player, class_2960 power, String node) {
        if (skillsBought(player, power).contains(node)) return true;
        Power p = get(power);
        SkillTree.Node n = p == null || p.skills == null ? null : p.skills.node(node);
        return n != null && n.cost() == 0;
    }

    /**
     * The tree screen's buy button: buys the node if the player owns the power, every required
     * node is unlocked and enough points are free; the cost is added to the points spent.
     * Returns why it failed, or null when bought.
     */
    public static String buySkill(class_1657 player, class_2960 power, String node) {
        Power p = get(power);
        if (p == null || p.skills == null) return "no skill tree";
        if (!has(player, power)) return "power not owned";
        SkillTree.Node n = p.skills.node(node);
        if (n == null) return "no such node";
        if (unlocked(player, power, node)) return "already unlocked";
        for (String req : n.requires()) if (!unlocked(player, power, req)) return "needs " + req;
        if (skillPoints(player, power) < n.cost()) return "needs " + n.cost() + " points";
        setSkillSpent(player, power, skillSpent(player, power) + n.cost());
        setSkillBought(player, power, node, true);
        return null;
    }

    // ------------------------------------------------------------------ resource bars

    /** The held values of the power's bars (each bar's start value until first set). */
    public static Map<String, Float> bars(class_1657 player, class_2960 power) {
        Map<String, Float> out = new LinkedHashMap<>();
        Power p = get(power);
        if (p == null) return out;
        class_2487 held = data(player).method_10562("Bars").method_10562(power.toString());
        for (ResourceBar bar : p.bars)
            out.put(bar.id, held.method_10545(bar.id) ? bar.clamp(held.method_10583(bar.id)) : bar.start);
        return out;
    }

    /** Holds the bar values a view reported. */
    public static void holdBars(class_1657 player, class_2960 power, Map<String, Float> values) {
        if (values.isEmpty()) return;
        class_2487 held = child(child(data(player), "Bars"), power.toString());
        for (Map.Entry<String, Float> e : values.entrySet()) held.method_10548(e.getKey(), e.getValue());
    }

    // ------------------------------------------------------------------ NBT

    /** The player's framework compound (see the class comment for which copy). */
    public static class_2487 data(class_1657 player) {
        if (!(player instanceof class_3222)) {
            class_2487 copy = client.data(player.method_5667());
            if (copy != null) return copy;
        }
        return child(child(player.getPersistentData(), "PlayerPersisted"), "ZemoBakiCore");
    }

    /** Sends a copy of a server player's state to the client side. */
    public static void sync(class_1657 player) {
        if (player instanceof class_3222) client.receive(player.method_5667(), data(player).method_10553());
    }

    private static class_2487 child(class_2487 parent, String key) {
        class_2487 c = parent.method_10562(key);
        parent.method_10566(key, c);
        return c;
    }

    private static class_2487 skills(class_1657 player, class_2960 power, boolean create) {
        class_2487 all = create ? child(data(player), "Skills") : data(player).method_10562("Skills");
        return create ? child(all, power.toString()) : all.method_10562(power.toString());
    }

    private static List<String> owned(class_2487 data) {
        return split(data.method_10558("Powers"));
    }

    private static List<String> split(String joined) {
        if (joined == null || joined.isEmpty()) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(joined.split(",")));
    }

    /** The client side's copies, per player UUID, of the framework state and of the last HUD view. */
    public static final class Client {
        private final Map<UUID, class_2487> data = new HashMap<>();
        private final Map<UUID, View> views = new HashMap<>();
        private UUID local;

        Client() {}

        /** Which player is the local one (by default the one the server last sent something about). */
        public void local(UUID player) { this.local = player; }

        public UUID local() { return local; }

        public void receive(UUID player, class_2487 state) {
            data.put(player, state);
            if (local == null) local = player;
        }

        public void receive(UUID player, View view) {
            views.put(player, view);
            if (local == null) local = player;
        }

        /** The copy for this player, or null if the server sent none. */
        public class_2487 data(UUID player) { return data.get(player); }

        /** The local player's selected power, or null. */
        public class_2960 selected() {
            class_2487 d = local == null ? null : data.get(local);
            if (d == null) return null;
            String id = d.method_10558("Selected");
            return id.isEmpty() || !split(d.method_10558("Powers")).contains(id) ? null : new class_2960(id);
        }

        /** The local player's last HUD view, or null. */
        public View view() { return local == null ? null : views.get(local); }

        public View view(UUID player) { return views.get(player); }

        /** The local player's HUD as printable lines (empty with no power selected). */
        public List<String> lines() {
            View v = view();
            return v == null ? List.of() : v.text();
        }

        /** Forgets everything (the client left the world). */
        public void clear() {
            data.clear();
            views.clear();
            local = null;
        }
    }

    private ZemoBakiAPI() {}
}
