// Stand-in for Mojang's DataFixerUpper Function3 (not served by any registry).
package com.mojang.datafixers.util;

@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    R apply(T1 first, T2 second, T3 third);
}
