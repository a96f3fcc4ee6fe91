// Stand-in for Brigadier (not the real library): a small working command parser and dispatcher for the mod.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType {
    private StringArgumentType() {
    }

    public static ArgumentType<String> word() {
        return reader -> reader.readUnquotedString();
    }

    public static ArgumentType<String> string() {
        return reader -> reader.readString();
    }

    public static ArgumentType<String> greedyString() {
        return reader -> reader.readRemaining();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }
}
