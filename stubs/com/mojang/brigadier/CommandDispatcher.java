// Stand-in for Brigadier's dispatcher: keeps the registered command tree and runs space-separated input through it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // A second registration under the same literal replaces the first here, whereas Brigadier
        // merges the new node's children and command into the existing node.
        roots.put(command.getLiteral(), command);
    }

    /**
     * Matches each word against the children of the node reached so far that the source may use,
     * an exact literal before any argument, then runs the last node's command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> children = new ArrayList<>(roots.values());
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = null;
        // Input is split on spaces, unlike Brigadier, which reads it with a StringReader, so
        // quoted arguments holding spaces are not supported.
        for (String word : input.trim().split(" +")) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                        && child.getRequirement().test(source)) {
                    next = child;
                    break;
                }
            }
            for (int i = 0; next == null && i < children.size(); i++) {
                ArgumentBuilder<S, ?> child = children.get(i);
                if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.getRequirement().test(source)) {
                    try {
                        arguments.put(argument.getName(), argument.getType().parse(word));
                        next = child;
                    } catch (CommandSyntaxException e) {
                        error = e;
                    }
                }
            }
            if (next == null) {
                throw error != null ? error : new CommandSyntaxException(
                        (node == null ? "Unknown or incomplete command" : "Incorrect argument for command") + ": " + input);
            }
            node = next;
            children = node.getArguments();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
