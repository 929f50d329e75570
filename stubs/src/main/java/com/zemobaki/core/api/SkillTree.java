// Stand-in for the ZemoBaki Core powers framework's SkillTree: a power's talent nodes and the XP each point needs.
package com.zemobaki.core.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntUnaryOperator;

import net.minecraft.class_2960;

/**
 * Nodes bought with points; points come from skill XP: the n-th point (1-based) needs
 * {@code need(n)} XP more than the one before, up to the total cost of all nodes.
 */
public final class SkillTree {
    /** One node: cost in points, position on the tree screen and the nodes it requires. */
    public record Node(String id, String title, String hint, int cost, float x, float y, List<String> requires) {}

    /** A labelled column of the tree screen. */
    public record Branch(String name, float x) {}

    public final class_2960 power;
    public final String name;
    public final String xpName;
    public final int color;
    public final class_2960 backdrop;
    public final int backdropWidth, backdropHeight;
    public final class_2960 frame;
    public final int frameColor;
    private final IntUnaryOperator need;
    private final List<Branch> branches;
    private final Map<String, Node> nodes;

    private SkillTree(Builder b) {
        power = b.power;
        name = b.name;
        xpName = b.xpName;
        color = b.color;
        backdrop = b.backdrop;
        backdropWidth = b.backdropWidth;
        backdropHeight = b.backdropHeight;
        frame = b.frame;
        frameColor = b.frameColor;
        need = b.need;
        branches = List.copyOf(b.branches);
        nodes = new LinkedHashMap<>(b.nodes);
    }

    public static Builder builder(class_2960 power, String name) { return new Builder(power, name); }

    /** XP the n-th point (1-based) needs. */
    public int need(int point) { return need.applyAsInt(point); }

    public Node node(String id) { return nodes.get(id); }

    public List<Node> nodes() { return List.copyOf(nodes.values()); }

    public List<Branch> branches() { return branches; }

    /** Points needed to buy every node. */
    public int totalCost() {
        int sum = 0;
        for (Node n : nodes.values()) sum += n.cost();
        return sum;
    }

    /** Points earned with this much XP: each point takes its own need, up to the total cost. */
    public int level(int xp) {
        int level = 0;
        int total = totalCost();
        while (level < total && xp >= need(level + 1)) {
            xp -= need(level + 1);
            level++;
        }
        return level;
    }

    public static final class Builder {
        private final class_2960 power;
        private final String name;
        private String xpName = "XP";
        private int color = 0xFFFFFF;
        private class_2960 backdrop;
        private int backdropWidth, backdropHeight;
        private class_2960 frame;
        private int frameColor = 0xFFFFFF;
        private IntUnaryOperator need = point -> 100 * point;
        private final List<Branch> branches = new ArrayList<>();
        private final Map<String, Node> nodes = new LinkedHashMap<>();

        private Builder(class_2960 power, String name) {
            this.power = power;
            this.name = name;
        }

        public Builder xpName(String xpName) { this.xpName = xpName; return this; }

        public Builder color(int color) { this.color = color; return this; }

        public Builder backdrop(class_2960 texture, int width, int height) {
            this.backdrop = texture;
            this.backdropWidth = width;
            this.backdropHeight = height;
            return this;
        }

        public Builder frame(class_2960 texture, int color) {
            this.frame = texture;
            this.frameColor = color;
            return this;
        }

        public Builder need(IntUnaryOperator need) { this.need = need; return this; }

        public Builder branch(String name, float x) { branches.add(new Branch(name, x)); return this; }

        public Builder node(String id, String title, String hint, int cost, float x, float y, String... requires) {
            nodes.put(id, new Node(id, title, hint, cost, x, y, List.of(requires)));
            return this;
        }

        public SkillTree build() { return new SkillTree(this); }
    }
}
