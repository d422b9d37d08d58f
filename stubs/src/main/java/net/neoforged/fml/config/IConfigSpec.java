// Stand-in for NeoForge's IConfigSpec (not served by any registry): a config's layout, filled from its file.
package net.neoforged.fml.config;

import java.util.Map;

public interface IConfigSpec {
    /** Takes the values read from the config file, by key, and counts as loaded from then on. */
    void load(Map<String, String> values);
}
