// Stand-in for Brigadier (not the real library): a small working command parser and dispatcher for the mod.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String text;
    private int cursor;

    public StringReader(String text) {
        this.text = text;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < text.length();
    }

    public void skipSpaces() {
        while (canRead() && text.charAt(cursor) == ' ') {
            cursor++;
        }
    }

    /**
     * Brigadier stops at any character outside letters, digits and _-.+, but this stub reads up to
     * the next space.
     */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && text.charAt(cursor) != ' ') {
            cursor++;
        }
        return text.substring(start, cursor);
    }

    public String readString() throws CommandSyntaxException {
        if (!canRead() || text.charAt(cursor) != '"') {
            return readUnquotedString();
        }
        int end = text.indexOf('"', cursor + 1);
        if (end < 0) {
            throw new CommandSyntaxException("Unclosed quoted string");
        }
        String quoted = text.substring(cursor + 1, end);
        cursor = end + 1;
        return quoted;
    }

    public String readRemaining() {
        String rest = text.substring(cursor);
        cursor = text.length();
        return rest;
    }
}
