// Stand-in for Mojang brigadier's CommandSyntaxException: a command line that cannot be parsed or run.
package com.mojang.brigadier.exceptions;

/** Thrown when a command line does not match the tree, fails a requirement or has a bad argument. */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public String getInput() { return input; }

    public int getCursor() { return cursor; }

    /** The message with the position in the input, like "Unknown command at position 5: hulk <--[HERE]". */
    @Override public String getMessage() {
        String m = super.getMessage();
        if (input == null || cursor < 0) return m;
        int c = Math.min(cursor, input.length());
        // Brigadier adds "..." before the context when the cursor is past 10; here cursor 15 shows
        // just its ten preceding characters.
        return m + " at position " + c + ": " + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
    }
}
