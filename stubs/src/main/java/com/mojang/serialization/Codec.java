// Stand-in for Mojang DataFixerUpper's Codec: turns a value into a plain data tree and back (maps, lists, numbers, strings, booleans).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Encodes values to a plain tree (Map<String,Object>, List<Object>, Number, String, Boolean) and
 * decodes them back. Decoding a value of the wrong shape throws IllegalArgumentException.
 */
public interface Codec<A> {
    /**
     * DataFixerUpper encodes through a DynamicOps into a DataResult that carries any error; this
     * stub returns the plain tree and throws instead.
     */
    Object encode(A value);

    A decode(Object data);

    /** This codec stored under one key of a map. */
    default MapCodec<A> fieldOf(String name) { return MapCodec.of(this, name); }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public Object encode(B value) { return self.encode(from.apply(value)); }

            @Override public B decode(Object data) { return to.apply(self.decode(data)); }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public Object encode(List<A> value) {
                List<Object> out = new ArrayList<>();
                for (A a : value) out.add(self.encode(a));
                return out;
            }

            @Override public List<A> decode(Object data) {
                if (!(data instanceof List<?> list)) throw new IllegalArgumentException("Not a list: " + data);
                List<A> out = new ArrayList<>();
                for (Object o : list) out.add(self.decode(o));
                return out;
            }
        };
    }

    static <A> Codec<A> of(Function<? super A, Object> encoder, Function<Object, ? extends A> decoder) {
        return new Codec<>() {
            @Override public Object encode(A value) { return encoder.apply(value); }

            @Override public A decode(Object data) { return decoder.apply(data); }
        };
    }

    private static Number number(Object data) {
        if (data instanceof Number n) return n;
        throw new IllegalArgumentException("Not a number: " + data);
    }

    Codec<Boolean> BOOL = of(b -> b, d -> {
        if (d instanceof Boolean b) return b;
        // Numbers are tested by intValue here, while DataFixerUpper's default ops test byteValue,
        // so 256 decodes as true here but as false there.
        if (d instanceof Number n) return n.intValue() != 0;
        throw new IllegalArgumentException("Not a boolean: " + d);
    });
    Codec<Integer> INT = of(i -> i, d -> number(d).intValue());
    Codec<Long> LONG = of(l -> l, d -> number(d).longValue());
    Codec<Float> FLOAT = of(f -> f, d -> number(d).floatValue());
    Codec<Double> DOUBLE = of(x -> x, d -> number(d).doubleValue());
    Codec<String> STRING = of(s -> s, d -> {
        if (d instanceof String s) return s;
        throw new IllegalArgumentException("Not a string: " + d);
    });
}
