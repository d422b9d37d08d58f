// Stand-in for NeoForge's ModConfigSpec (not served by any registry): a config of named values
// with defaults, filled from the config file when the loader loads it.
package net.neoforged.neoforge.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Map.copyOf(values);
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void load(Map<String, String> read) {
        values.values().forEach(value -> value.load(read.get(value.path)));
        loaded = true;
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /** The stand-in writes no config files, so a value's comment goes nowhere. */
        public Builder comment(String... lines) {
            return this;
        }

        /** The stand-in has no config screen, so a value's title goes nowhere. */
        public Builder translation(String key) {
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue);
            values.put(path, value);
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            values.values().forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        abstract T parse(String text);

        void load(String text) {
            value = text == null ? defaultValue : parse(text);
        }

        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }

        /**
         * This stub keeps the new value only in this object; NeoForge's set writes it into the
         * loaded config data.
         */
        public void set(T value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Boolean parse(String text) {
            // Any text but "true" in any case reads as false here, while NeoForge's spec checks a
            // read value and corrects an invalid one to the default.
            return Boolean.parseBoolean(text.trim());
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }
}
