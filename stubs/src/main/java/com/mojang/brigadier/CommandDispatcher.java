// Stand-in for Mojang brigadier's CommandDispatcher: holds the command tree, parses a line through it and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The command tree. A line is read word by word from the root: at each node the literal children
 * are tried before the argument children, only children whose requirement the source meets are
 * tried, and the first complete path ending on a node with a command runs that command.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public CommandDispatcher() { this(new RootCommandNode<>()); }

    /** Builds the literal and adds it under the root (merging with a same-named command). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node now under the root, which after a merge is the earlier one; brigadier
        // returns the newly built node.
        CommandNode<S> merged = root.getChild(node.getName());
        return merged instanceof LiteralCommandNode<S> l ? l : node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Parses the line (without a leading '/') and runs its command; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Found<S> found = parse(input, source);
        return found.command.run(new CommandContext<>(source, input, found.arguments));
    }

    /** Parses the line and returns the command it reaches with its arguments, or throws. */
    public Found<S> parse(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        // Leading whitespace is skipped; brigadier parses from the first character, so a leading
        // space there does not match a literal.
        reader.skipWhitespace();
        if (!reader.canRead()) throw new CommandSyntaxException("Unknown or incomplete command", input, 0);
        Walk<S> walk = walk(root, reader, source, new LinkedHashMap<>());
        if (walk.found != null) return walk.found;
        throw walk.error;
    }

    /** Usage lines of every command the source may use, e.g. "hulk rage". */
    public List<String> usage(S source) {
        List<String> out = new ArrayList<>();
        for (CommandNode<S> child : root.getChildren()) usage(child, source, "", out);
        return out;
    }

    private void usage(CommandNode<S> node, S source, String prefix, List<String> out) {
        if (!node.canUse(source)) return;
        String line = prefix.isEmpty() ? node.getUsageText() : prefix + " " + node.getUsageText();
        if (node.getCommand() != null) out.add(line);
        for (CommandNode<S> child : node.getChildren()) usage(child, source, line, out);
    }

    /** A parsed line: the command to run and the arguments read on the way. */
    public static final class Found<S> {
        public final Command<S> command;
        public final Map<String, Object> arguments;

        Found(Command<S> command, Map<String, Object> arguments) {
            this.command = command;
            this.arguments = arguments;
        }
    }

    private record Walk<S>(Found<S> found, CommandSyntaxException error) {}

    private Walk<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        String input = reader.getString();
        if (!reader.canRead()) {
            if (node.getCommand() != null) return new Walk<>(new Found<>(node.getCommand(), arguments), null);
            return new Walk<>(null, new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor()));
        }
        CommandSyntaxException best = null;
        List<CommandNode<S>> order = new ArrayList<>();
        // Arguments are still tried after a literal that matched the word but failed further on;
        // brigadier tries only that literal once one matches the next word.
        for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode) order.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode)) order.add(c);
        for (CommandNode<S> child : order) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(reader);
            CommandSyntaxException error;
            try {
                Object value = child.parse(r);
                if (r.canRead() && !Character.isWhitespace(r.peek()))
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            input, r.getCursor());
                Map<String, Object> next = arguments;
                if (child instanceof ArgumentCommandNode) {
                    next = new LinkedHashMap<>(arguments);
                    next.put(child.getName(), value);
                }
                // Skips all whitespace, so two spaces between words still parse; brigadier skips
                // exactly one separator.
                r.skipWhitespace();
                Walk<S> walk = walk(child, r, source, next);
                if (walk.found != null) return walk;
                error = walk.error;
            } catch (CommandSyntaxException e) {
                error = e;
            }
            if (best == null || error.getCursor() > best.getCursor()) best = error;
        }
        if (best == null)
            best = new CommandSyntaxException(node == root ? "Unknown or incomplete command"
                    : "Incorrect argument for command", input, reader.getCursor());
        return new Walk<>(null, best);
    }
}
