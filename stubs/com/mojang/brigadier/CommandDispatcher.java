// Replacement for brigadier's CommandDispatcher: a tree of registered commands that parses a
// command line word by word (a literal is preferred to an argument) and runs its command, or
// refuses the line with a message.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    /** Runs a command line given without its leading slash. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> candidates = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : input.trim().split("\\s+")) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException refusal = null;
            // Literals are tried first, so a fixed word wins over an argument that would take it.
            for (boolean literals : new boolean[] {true, false}) {
                for (ArgumentBuilder<S, ?> c : candidates) {
                    if (next != null || (c instanceof LiteralArgumentBuilder) != literals) continue;
                    try {
                        arguments.put(c.getName(), c.parse(word));
                        next = c;
                    } catch (CommandSyntaxException e) {
                        if (!literals) refusal = e;
                    }
                }
            }
            if (next == null) {
                throw refusal != null ? refusal : new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
            }
            node = next;
            candidates = next.getChildren();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
