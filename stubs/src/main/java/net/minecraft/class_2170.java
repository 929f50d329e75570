// Stand-in for Minecraft 1.20.1's class_2170 (intermediary name; the server's command manager): what the mod calls,
// and the game's /time set, /setblock and /effect (give and clear, with @s/@a/@e[type=...] or a player name as targets).
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import java.util.ArrayList;
import java.util.List;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** One word (a coordinate, a block state, a selector, a name or an id), read as it is and resolved when the command runs. */
    private static final ArgumentType<String> WORD = StringReader::readUnquotedString;

    /** The game's own commands that the host's scripts use: /time set, /setblock (operators only) and /effect. */
    public class_2170() {
        // This gives only /time set, with four named times or a plain tick count; the game's /time
        // also has add and query, and its set accepts d, s and t units.
        dispatcher.register(method_9247("time").requires(s -> s.method_9259(2)).then(method_9247("set")
                .then(method_9247("day").executes(c -> time(c.getSource(), 1000)))
                .then(method_9247("noon").executes(c -> time(c.getSource(), 6000)))
                .then(method_9247("night").executes(c -> time(c.getSource(), 13000)))
                .then(method_9247("midnight").executes(c -> time(c.getSource(), 18000)))
                .then(method_9244("ticks", IntegerArgumentType.integer(0)).executes(c -> time(c.getSource(), IntegerArgumentType.getInteger(c, "ticks"))))));
        // Coordinates are single words, either an integer or ~ with an optional offset, and there
        // is no ^ local form; the game's optional destroy, keep or replace mode and its block data
        // are not accepted.
        dispatcher.register(method_9247("setblock").requires(s -> s.method_9259(2)).then(method_9244("x", WORD)
                .then(method_9244("y", WORD).then(method_9244("z", WORD).then(method_9244("block", WORD).executes(class_2170::setblock))))));
        Effect.register(dispatcher);
    }

    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    /** Sets the time of day of every level of the server; the result is the source level's time of day. */
    private static int time(class_2168 source, int time) {
        for (class_3218 level : source.method_9211().method_3738()) level.method_29199(time);
        source.method_9226(() -> class_2561.method_43470("Set the time to " + time), true);
        return (int) (source.method_9225().method_8532() % 24000L);
    }

    /** Places a block state (id[property=value,...]) at a position (~ for relative to the source), as the game's /setblock. */
    private static int setblock(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_2168 source = c.getSource();
        class_243 at = source.method_9222();
        class_2338 pos = class_2338.method_49637(coordinate(c.getArgument("x", String.class), at.field_1352),
                coordinate(c.getArgument("y", String.class), at.field_1351), coordinate(c.getArgument("z", String.class), at.field_1350));
        class_2680 state = state(c.getArgument("block", String.class));
        // The level refuses a position out of the world, and the state the block already has.
        if (!source.method_9225().method_8652(pos, state, 2)) throw new CommandSyntaxException("Could not set the block");
        source.method_9226(() -> class_2561.method_43470("Changed the block at " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260()), true);
        return 1;
    }

    private static double coordinate(String arg, double base) throws CommandSyntaxException {
        try {
            return arg.startsWith("~") ? base + (arg.length() == 1 ? 0 : Double.parseDouble(arg.substring(1))) : Integer.parseInt(arg);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid position: " + arg);
        }
    }

    /** A block state from its id and the properties its block declares. */
    private static class_2680 state(String arg) throws CommandSyntaxException {
        int open = arg.indexOf('[');
        String name = open < 0 ? arg : arg.substring(0, open);
        class_2248 block = class_7923.field_41175.lookup(name.contains(":") ? new class_2960(name) : new class_2960("minecraft", name));
        if (block == null) throw new CommandSyntaxException("Unknown block type '" + name + "'");
        class_2680 state = block.method_9564();
        if (open < 0) return state;
        if (!arg.endsWith("]")) throw new CommandSyntaxException("Expected closing ] for block state properties");
        class_2689.class_2690<class_2248, class_2680> declared = new class_2689.class_2690<>();
        block.method_9515(declared);
        for (String pair : arg.substring(open + 1, arg.length() - 1).split(",")) {
            if (pair.isBlank()) continue;
            String[] kv = pair.split("=", 2);
            Object property = declared.properties().stream().filter(p -> p.toString().equals(kv[0].strip())).findFirst()
                    .orElseThrow(() -> new CommandSyntaxException("Block " + name + " does not have property '" + kv[0].strip() + "'"));
            Object value = kv.length < 2 ? null : value(property, kv[1].strip());
            if (value == null) throw new CommandSyntaxException("Block " + name + " does not accept '" + pair + "' for " + property + " property");
            state = state.method_11657(property, value);
        }
        return state;
    }

    /** A true/false or whole-number property value; null if the property has no such value. */
    private static Object value(Object property, String v) {
        if (property instanceof class_2746) return v.equals("true") ? Boolean.TRUE : v.equals("false") ? Boolean.FALSE : null;
        if (property instanceof class_2758 p) {
            try { int i = Integer.parseInt(v); return i >= p.min() && i <= p.max() ? i : null; } catch (NumberFormatException e) { return null; }
        }
        return null; // directions and named values: none given here
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Runs a command line (a leading slash is dropped). Returns the command's result, or 0 when
     * it fails; failures are sent to the source as an error.
     */
    public int method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        // No command event is posted here; the line goes straight to the dispatcher.
        try {
            // On failure only the error message is sent, whereas the game also shows the part of
            // the line where parsing stopped.
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("Command failed: " + e));
            return 0;
        }
    }

    /**
     * The game's /effect: "give TARGETS EFFECT [SECONDS] [AMPLIFIER]" (30 s and amplifier 0 when left out;
     * an instant effect's SECONDS are its ticks) and "clear [TARGETS] [EFFECT]". Permission level 2.
     */
    static final class Effect {
        static void register(CommandDispatcher<class_2168> dispatcher) {
            // The give branch has no infinite duration and no hideParticles flag, both of which
            // the game's /effect provides.
            dispatcher.register(method_9247("effect").requires(s -> s.method_9259(2))
                    .then(method_9247("clear")
                            .executes(c -> clear(c.getSource(), List.of(c.getSource().method_9207()), null, null))
                            .then(method_9244("targets", WORD)
                                    .executes(c -> clear(c.getSource(), targets(c), null, null))
                                    .then(method_9244("effect", WORD)
                                            .executes(c -> clear(c.getSource(), targets(c), effect(c), effectId(c))))))
                    .then(method_9247("give").then(method_9244("targets", WORD).then(method_9244("effect", WORD)
                            .executes(c -> give(c, null, 0))
                            .then(method_9244("seconds", IntegerArgumentType.integer(1, 1000000))
                                    .executes(c -> give(c, IntegerArgumentType.getInteger(c, "seconds"), 0))
                                    .then(method_9244("amplifier", IntegerArgumentType.integer(0, 255))
                                            .executes(c -> give(c, IntegerArgumentType.getInteger(c, "seconds"),
                                                    IntegerArgumentType.getInteger(c, "amplifier")))))))));
        }

        private static int give(CommandContext<class_2168> c, Integer seconds, int amplifier) throws CommandSyntaxException {
            class_1291 effect = effect(c);
            int ticks = seconds == null ? (effect.method_5561() ? 1 : 600) : effect.method_5561() ? seconds : seconds * 20;
            int applied = 0;
            List<class_1297> targets = targets(c);
            for (class_1297 e : targets) {
                if (e instanceof class_1309 living && living.method_37222(new class_1293(effect, ticks, amplifier), c.getSource().method_9228()))
                    applied++;
            }
            if (applied == 0)
                throw new CommandSyntaxException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
            class_2960 name = effectId(c);
            int count = applied;
            c.getSource().method_9226(() -> class_2561.method_43470(count == 1 && targets.size() == 1
                    ? "Applied effect " + name + " to " + targets.get(0).method_5476().getString()
                    : "Applied effect " + name + " to " + count + " targets"), true);
            return applied;
        }

        private static int clear(class_2168 source, List<? extends class_1297> targets, class_1291 effect, class_2960 id) throws CommandSyntaxException {
            int cleared = 0;
            for (class_1297 e : targets) {
                if (e instanceof class_1309 living && (effect == null ? living.method_6012() : living.method_6016(effect))) cleared++;
            }
            if (cleared == 0)
                throw new CommandSyntaxException(effect == null ? "Target has no effects to remove" : "Target doesn't have the requested effect");
            String what = effect == null ? "every effect" : "effect " + id;
            int count = cleared;
            source.method_9226(() -> class_2561.method_43470(count == 1 && targets.size() == 1
                    ? "Removed " + what + " from " + targets.get(0).method_5476().getString()
                    : "Removed " + what + " from " + count + " targets"), true);
            return cleared;
        }

        private static class_1291 effect(CommandContext<class_2168> c) throws CommandSyntaxException {
            class_2960 id = effectId(c);
            class_1291 effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
            if (effect == null && id.method_12836().equals("minecraft")) effect = class_1291.vanilla(id.method_12832());
            if (effect == null) throw new CommandSyntaxException("Unknown effect: " + id);
            return effect;
        }

        private static class_2960 effectId(CommandContext<class_2168> c) {
            String id = c.getArgument("effect", String.class);
            return new class_2960(id.contains(":") ? id : "minecraft:" + id);
        }

        /**
         * The entities a selector names, in the source's level: @s the source, @a every player, @e every entity, each
         * with an optional [type=ID]; otherwise the player of that name.
         */
        private static List<class_1297> targets(CommandContext<class_2168> c) throws CommandSyntaxException {
            String sel = c.getArgument("targets", String.class);
            class_2168 source = c.getSource();
            class_3218 level = source.method_9225();
            List<class_1297> out = new ArrayList<>();
            if (sel.startsWith("@")) {
                // Only @s, @a and @e are handled, each with at most one type option; the game also
                // has @p and @r, many more options, and negation with !.
                String kind = sel.substring(0, 2), type = null;
                if (sel.length() > 2) {
                    if (!sel.startsWith("[type=", 2) || !sel.endsWith("]"))
                        throw new CommandSyntaxException("Unknown selector option in " + sel);
                    String id = sel.substring(8, sel.length() - 1);
                    type = id.contains(":") ? id : "minecraft:" + id;
                }
                switch (kind) {
                    case "@s" -> { if (source.method_9228() != null) out.add(source.method_9228()); }
                    // Players and entities are taken only from the source's level; the game's @a
                    // and @e reach every level unless the selector narrows them.
                    case "@a" -> out.addAll(level.method_18456());
                    case "@e" -> out.addAll(level.allEntities());
                    default -> throw new CommandSyntaxException("Unknown selector type '" + kind + "'");
                }
                String wanted = type;
                if (wanted != null) out.removeIf(e -> !wanted.equals(e.method_5864().id()));
            } else {
                // A name is matched only against players in the source's level; the game finds the
                // player in any level and also accepts a UUID.
                for (class_3222 p : level.method_18456()) if (p.method_5477().getString().equals(sel)) out.add(p);
            }
            if (out.isEmpty()) throw new CommandSyntaxException("No entity was found");
            return out;
        }
    }
}
