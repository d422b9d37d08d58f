// Stand-in for Minecraft's Component (not served by any registry): chat text, either literal or a
// translation key with arguments, rendered through the loaded language.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.List;

import net.minecraft.locale.Language;

public interface Component {
    static Component literal(String text) {
        return new Literal(text);
    }

    static Component empty() {
        return new Literal("");
    }

    static Component translatable(String key, Object... args) {
        return new Translatable(key, List.of(args));
    }

    /** The text as a reader sees it. */
    String getString();

    record Literal(String text) implements Component {
        @Override
        public String getString() {
            return text;
        }

        @Override
        public String toString() {
            return "literal{" + text + "}";
        }
    }

    /** A translation key and its arguments; an argument that is a component is rendered first. */
    record Translatable(String key, List<Object> args) implements Component {
        public String getKey() {
            return key;
        }

        @Override
        public String getString() {
            Object[] rendered = args.stream()
                    .map(arg -> arg instanceof Component component ? component.getString() : arg).toArray();
            String pattern = Language.getInstance().getOrDefault(key);
            try {
                return String.format(pattern, rendered);
            } catch (java.util.IllegalFormatException e) {
                return pattern;
            }
        }

        @Override
        public String toString() {
            return "translation{key='" + key + "', args=" + Arrays.toString(args.toArray()) + "}";
        }
    }
}
