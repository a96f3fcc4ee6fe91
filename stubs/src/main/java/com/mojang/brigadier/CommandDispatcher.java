// Stand-in for Brigadier (not the real library): a small working command parser and dispatcher for the mod.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Brigadier builds the node, merges same-named literals into its root and returns the node.
     * This stub stores the unbuilt builder, returns nothing and appends repeats, so execute picks
     * the first registered match.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public List<ArgumentBuilder<S, ?>> getRoots() {
        return roots;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> choices = roots;
        ArgumentBuilder<S, ?> node = null;
        while (reader.canRead()) {
            node = next(choices, reader, source, arguments, node == null);
            reader.skipSpaces();
            choices = node.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> next(List<ArgumentBuilder<S, ?>> choices, StringReader reader, S source,
            Map<String, Object> arguments, boolean root) throws CommandSyntaxException {
        int start = reader.getCursor();
        String literal = reader.readUnquotedString();
        for (ArgumentBuilder<S, ?> choice : choices) {
            if (choice instanceof LiteralArgumentBuilder<?> named && named.getLiteral().equals(literal) && choice.getRequirement().test(source)) {
                return choice;
            }
        }
        for (ArgumentBuilder<S, ?> choice : choices) {
            if (choice instanceof RequiredArgumentBuilder<?, ?> argument && choice.getRequirement().test(source)) {
                reader.setCursor(start);
                arguments.put(argument.getName(), argument.getType().parse(reader));
                return choice;
            }
        }
        throw new CommandSyntaxException(root ? "Unknown command: " + literal : "Incorrect argument for command: " + literal);
    }
}
