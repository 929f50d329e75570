// Stand-in for Mojang DataFixerUpper's MapCodec: a value kept under one key of a map, the field of a record codec.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.function.Function;

public final class MapCodec<A> {
    private final Codec<A> codec;
    private final String name;

    private MapCodec(Codec<A> codec, String name) {
        this.codec = codec;
        this.name = name;
    }

    static <A> MapCodec<A> of(Codec<A> codec, String name) { return new MapCodec<>(codec, name); }

    public String name() { return name; }

    public A decode(Map<?, ?> map) {
        // A missing key throws here; DataFixerUpper's field decoder returns a "No key" error
        // result instead.
        if (!map.containsKey(name)) throw new IllegalArgumentException("No key " + name + " in " + map);
        return codec.decode(map.get(name));
    }

    public void encode(A value, Map<String, Object> map) { map.put(name, codec.encode(value)); }

    /** A record field: read from the map under this key, written from the record through the getter. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.field(this, getter);
    }
}
