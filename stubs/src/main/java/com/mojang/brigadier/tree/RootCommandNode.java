// Stand-in for Mojang brigadier's RootCommandNode: the nameless top of a command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, s -> true); }

    @Override public String getName() { return ""; }

    @Override public String getUsageText() { return ""; }

    @Override public Object parse(StringReader reader) throws CommandSyntaxException {
        // Brigadier's root node parse does nothing; this stub throws.
        throw new CommandSyntaxException("The root node reads nothing", reader.getString(), reader.getCursor());
    }
}
