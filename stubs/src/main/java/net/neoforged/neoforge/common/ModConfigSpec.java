// Stand-in for NeoForge's ModConfigSpec (not served by any registry): a config of named values
// with defaults, filled from the config file when the loader loads it.
package net.neoforged.neoforge.common;

import java.util.LinkedHashMap;
import java.util.List;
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

    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private List<String> comment = List.of();
        private String translation;

        public Builder comment(String... lines) {
            this.comment = List.of(lines);
            return this;
        }

        public Builder translation(String key) {
            this.translation = key;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue, comment, translation);
            values.put(path, value);
            comment = List.of();
            translation = null;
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
        private final List<String> comment;
        private final String translation;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(String path, T defaultValue, List<String> comment, String translation) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.translation = translation;
        }

        abstract T parse(String text);

        void load(String text) {
            value = text == null ? defaultValue : parse(text);
        }

        public String getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getComment() {
            return comment;
        }

        public String getTranslationKey() {
            return translation;
        }

        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(String path, boolean defaultValue, List<String> comment, String translation) {
            super(path, defaultValue, comment, translation);
        }

        @Override
        Boolean parse(String text) {
            return Boolean.parseBoolean(text.trim());
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }
}
