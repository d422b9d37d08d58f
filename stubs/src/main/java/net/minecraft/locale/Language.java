// Stand-in for Minecraft's Language (not served by any registry): translation keys to patterns,
// from the language files loaded into it; an unknown key reads as itself.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, String> patterns = new HashMap<>();

    private Language() {
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    public void load(Map<String, String> entries) {
        patterns.putAll(entries);
    }

    public String getOrDefault(String key) {
        return patterns.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return patterns.containsKey(key);
    }
}
