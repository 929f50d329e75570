// Stand-in for Minecraft 1.20.1's class_2170 (intermediary name; the server's command manager): what the mod calls, and the game's /time set and /setblock.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** The game's own commands that the host's scripts use: /time set and /setblock (operators only). */
    public class_2170() {
        ArgumentType<String> word = StringReader::readUnquotedString;
        dispatcher.register(method_9247("time").requires(s -> s.method_9259(2)).then(method_9247("set")
                .then(method_9247("day").executes(c -> time(c.getSource(), 1000)))
                .then(method_9247("noon").executes(c -> time(c.getSource(), 6000)))
                .then(method_9247("night").executes(c -> time(c.getSource(), 13000)))
                .then(method_9247("midnight").executes(c -> time(c.getSource(), 18000)))
                .then(method_9244("time", word).executes(c -> time(c.getSource(), ticks(c.getArgument("time", String.class)))))));
        var setblock = method_9244("block", word).executes(c -> setblock(c, "replace"));
        for (String mode : new String[] {"destroy", "keep", "replace"}) setblock.then(method_9247(mode).executes(c -> setblock(c, mode)));
        dispatcher.register(method_9247("setblock").requires(s -> s.method_9259(2)).then(method_9244("x", word)
                .then(method_9244("y", word).then(method_9244("z", word).then(setblock)))));
    }

    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    /** A time argument: ticks, or days (d) or seconds (s) of them. */
    private static int ticks(String arg) throws CommandSyntaxException {
        int unit = arg.endsWith("d") ? 24000 : arg.endsWith("s") ? 20 : 1;
        try {
            float n = Float.parseFloat(unit == 1 && !arg.endsWith("t") ? arg : arg.substring(0, arg.length() - 1));
            if (n < 0) throw new CommandSyntaxException("The tick count must be non-negative");
            return Math.round(n * unit);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid time: " + arg);
        }
    }

    /** Sets the time of day of every level of the server; the result is the source level's time of day. */
    private static int time(class_2168 source, int time) {
        for (class_3218 level : source.method_9211().method_3738()) level.method_29199(time);
        source.method_9226(() -> class_2561.method_43470("Set the time to " + time), true);
        return (int) (source.method_9225().method_8532() % 24000L);
    }

    /** Places a block state (id[property=value,...]) at a position (~ for relative to the source), as the game's /setblock. */
    private static int setblock(CommandContext<class_2168> c, String mode) throws CommandSyntaxException {
        class_2168 source = c.getSource();
        class_243 at = source.method_9222();
        class_2338 pos = class_2338.method_49637(coordinate(c.getArgument("x", String.class), at.field_1352),
                coordinate(c.getArgument("y", String.class), at.field_1351), coordinate(c.getArgument("z", String.class), at.field_1350));
        class_2680 state = state(c.getArgument("block", String.class));
        class_3218 level = source.method_9225();
        if (pos.method_10264() < level.method_31607() || pos.method_10264() >= level.method_31600())
            throw new CommandSyntaxException("That position is out of this world!");
        if (mode.equals("keep") && !level.method_22347(pos)) throw new CommandSyntaxException("Could not set the block");
        if (mode.equals("destroy")) level.method_22352(pos, true);
        if (!level.method_8652(pos, state, 2)) throw new CommandSyntaxException("Could not set the block");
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
        // TODO fire CommandEvent through forgeport.
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("Command failed: " + e));
            return 0;
        }
    }
}
