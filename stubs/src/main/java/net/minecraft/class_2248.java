// Stand-in for Minecraft 1.20.1's class_2248 (intermediary name; a block type): only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_2248 extends class_4970 implements class_1935 {
    /** Every block state made so far, indexed by its raw id. */
    static final List<class_2680> STATE_IDS = new ArrayList<>();

    /** Holds a block's states: one shared instance per combination of property values. */
    public static final class StateHolder {
        private final class_2248 block;
        private final Map<Map<Object, Object>, class_2680> states = new HashMap<>();
        private final class_2680 base;

        StateHolder(class_2248 block) {
            this.block = block;
            this.base = state(Map.of());
        }

        /** The state with no property set. */
        public class_2680 method_11664() { return base; }

        class_2680 state(Map<Object, Object> values) {
            return states.computeIfAbsent(Map.copyOf(values), v -> {
                class_2680 s = new class_2680(block, v, STATE_IDS.size());
                STATE_IDS.add(s);
                return s;
            });
        }
    }

    protected final StateHolder field_10647;
    private class_2680 defaultState;
    class_1792 item;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        this.field_10647 = new StateHolder(this);
        this.defaultState = field_10647.method_11664();
        // Properties are read lazily (a property never set reads as its first value), so the
        // builder passed to method_9515 only has to collect names.
    }

    public final class_2680 method_9564() { return defaultState; }

    protected final void method_9590(class_2680 state) { this.defaultState = state; }

    /**
     * This stub never calls this method, so states are made on first use, while Minecraft's
     * constructor passes a builder here and makes every state up front.
     */
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    /** Raw id of a state (0 for null). */
    public static int method_9507(class_2680 state) {
        return state == null ? 0 : state.id;
    }

    /** State from a raw id; air for an unknown id. */
    public static class_2680 method_9531(int id) {
        return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : class_2246.field_10124.method_9564();
    }

    /** Shape from pixel coordinates (0..16). */
    public static class_265 method_9541(double x1, double y1, double z1, double x2, double y2, double z2) {
        return class_259.method_1081(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** The state a block settles into given its neighbours. */
    public static class_2680 method_9510(class_2680 state, class_1936 level, class_2338 pos) {
        class_2680 out = state;
        for (class_2350 d : class_2350.values()) {
            class_2338 n = pos.method_10093(d);
            out = out.method_26204().method_9559(out, d, level.method_8320(n), level, pos, n);
        }
        return out;
    }

    /** Drops what a broken block leaves: recorded in the level's event log. */
    public static void method_9511(class_2680 state, class_1937 level, class_2338 pos, class_2586 blockEntity,
            class_1297 entity, class_1799 tool) {
        // Minecraft rolls the block's loot table on a server level and spawns the resulting
        // stacks; this stub only logs the block's own item and ignores the block entity, breaker
        // and tool.
        if (level == null || state.method_26204().field_23155.dropsNothing || state.method_26215()) return;
        class_1792 drop = state.method_26204().method_8389();
        if (drop != null && drop != class_1802.field_8162) {
            level.log("drop", String.valueOf(drop), pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
        }
    }

    /** Blocks in each tag (filled by whoever defines the tag's members). */
    static final Map<class_6862<class_2248>, java.util.Set<class_2248>> TAGS = new HashMap<>();

    static boolean isIn(class_2248 block, class_6862<class_2248> tag) {
        java.util.Set<class_2248> members = TAGS.get(tag);
        return members != null && members.contains(block);
    }

    /** Adds a block to a tag. */
    public static void tag(class_6862<class_2248> tag, class_2248... blocks) {
        java.util.Set<class_2248> members = TAGS.computeIfAbsent(tag, t -> new java.util.HashSet<>());
        java.util.Collections.addAll(members, blocks);
    }

    /** The fluid in a state of this block: none for plain blocks. */
    class_3610 fluidState(class_2680 state) {
        return class_3612.field_15906.method_15785();
    }

    /** Drops with no tool or breaker. */
    public static void method_9610(class_2680 state, class_1937 level, class_2338 pos, class_2586 blockEntity) {
        method_9511(state, level, pos, blockEntity, null, class_1799.field_8037);
    }

    /** Before a player breaks the block: the break's game event. */
    public void method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        // Minecraft also spawns break particles here and angers piglins for guarded blocks; this
        // stub only emits the game event.
        level.method_33596(player, class_5712.field_28165, pos);
    }

    /** After the block was broken by a player. */
    public void method_9585(class_1936 level, class_2338 pos, class_2680 state) {
    }

    /** Drops experience: logged. */
    public void method_9583(class_3218 level, class_2338 pos, int amount) {
        // Minecraft spawns experience orbs here; this stub only logs a positive amount.
        if (amount > 0) level.log("xp", Integer.toString(amount), pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    public float method_36555() { return field_23155.hardness; }

    public float method_9520() { return field_23155.resistance; }

    public float method_9499() { return field_23155.slipperiness; }

    @Override
    public class_1792 method_8389() {
        // Every block but air has an item; a block no item was made for gets a plain block item.
        if (item == null && !field_23155.air) {
            item = new class_1747(this, new class_1792.class_1793());
            class_2960 id = class_7923.field_41175.method_10221(this);
            if (id != null && class_7923.field_41178.lookup(id) == null) class_7923.field_41178.register(id, item);
        }
        return item == null ? class_1802.field_8162 : item;
    }

    public String method_9539() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return id == null ? "block.unknown" : "block." + id.method_12836() + "." + id.method_12832();
    }

    public class_5250 method_9518() { return class_2561.method_43471(method_9539()); }

    /** Called every tick an entity stands on the block. */
    public void method_9591(class_1937 level, class_2338 pos, class_2680 state, class_1297 entity) {
    }

    /** Client-side ambient effects. */
    public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 random) {
    }

    /** The state placed from an item; the default state here. */
    public class_2680 method_9605(class_1750 context) {
        return method_9564();
    }

    @Override
    public String toString() {
        // Minecraft prints the registry id, as in Block{minecraft:stone}; this stub prints the
        // translation key instead.
        return "Block{" + method_9539() + "}";
    }
}
