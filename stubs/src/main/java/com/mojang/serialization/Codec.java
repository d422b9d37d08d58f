// Stand-in for Mojang's DataFixerUpper Codec (not served by any registry): reads and writes a value
// as text, here only booleans.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<T> {
    Codec<Boolean> BOOL = of(String::valueOf, Boolean::parseBoolean);

    String write(T value);

    T read(String text);

    static <T> Codec<T> of(Function<T, String> writer, Function<String, T> reader) {
        return new Codec<>() {
            @Override
            public String write(T value) {
                return writer.apply(value);
            }

            @Override
            public T read(String text) {
                return reader.apply(text);
            }
        };
    }
}
