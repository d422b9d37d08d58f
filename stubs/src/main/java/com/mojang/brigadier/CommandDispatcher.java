// Stand-in for Mojang's Brigadier CommandDispatcher (a small working replacement): the command
// tree, parsed word by word against the nodes the source may use, and run.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses {@code input} against the tree and runs the command it reaches; returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = parse(root, reader, source, arguments);
        if (node == null) {
            throw new CommandSyntaxException(() -> "Unknown or incomplete command", input, reader.getCursor());
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /**
     * The node with a command that the rest of the input leads to from {@code node}, or null. A
     * word that no usable child accepts is an error at that word.
     */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            return node.getCommand() != null ? node : null;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw CommandSyntaxException.simple("Expected whitespace to end one argument, but found trailing data",
                        reader);
            }
            reader.read();
        }
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                Object value = child.parse(reader);
                if (value != null) {
                    childArguments.put(child.getName(), value);
                }
            } catch (CommandSyntaxException e) {
                failure = failure == null ? e : failure;
                continue;
            }
            CommandNode<S> found = parse(child, reader, source, childArguments);
            if (found != null) {
                arguments.putAll(childArguments);
                return found;
            }
            return null;
        }
        reader.setCursor(start);
        if (failure != null && node != root) {
            throw new CommandSyntaxException(() -> "Incorrect argument for command", reader.getString(), start);
        }
        throw new CommandSyntaxException(() -> "Unknown or incomplete command", reader.getString(), start);
    }
}
