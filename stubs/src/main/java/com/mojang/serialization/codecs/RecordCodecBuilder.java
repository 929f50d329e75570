// Stand-in for Mojang DataFixerUpper's RecordCodecBuilder: builds a map codec for a record from its fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * One part of a record codec: how to read a value F from the record's map and how to write the
 * record O's part into it. Fields come from {@code codec.fieldOf(name).forGetter(getter)}; they are
 * grouped with {@link Instance#group} and joined into the record with {@code apply}:
 * <pre>RecordCodecBuilder.create(i -> i.group(A.fieldOf("a").forGetter(R::a)).apply(i, R::new))</pre>
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<Map<?, ?>, F> decoder;
    private final BiConsumer<O, Map<String, Object>> encoder;

    private RecordCodecBuilder(Function<Map<?, ?>, F> decoder, BiConsumer<O, Map<String, Object>> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    /** A field builder: the map codec and the getter that reads the field from the record. */
    public static <O, F> RecordCodecBuilder<O, F> field(MapCodec<F> codec, Function<O, F> getter) {
        return new RecordCodecBuilder<>(codec::decode, (o, map) -> codec.encode(getter.apply(o), map));
    }

    /** The record codec: encodes to a map of its fields, decodes a map back to a record. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return new Codec<>() {
            @Override public Object encode(O value) {
                Map<String, Object> map = new LinkedHashMap<>();
                built.encoder.accept(value, map);
                return map;
            }

            @Override public O decode(Object data) {
                if (!(data instanceof Map<?, ?> map)) throw new IllegalArgumentException("Not a map: " + data);
                // A field that fails to decode throws here, where DataFixerUpper would give an
                // error DataResult.
                return built.decoder.apply(map);
            }
        };
    }

    /** Handed to the create function; groups fields. */
    public static final class Instance<O> {
        Instance() {}

        /**
         * Only one- and two-field groups exist in this stub; DataFixerUpper's Instance groups up
         * to sixteen fields.
         */
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> t1) { return new P1<>(t1); }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new P2<>(t1, t2);
        }
    }

    public static final class P1<O, T1> {
        private final RecordCodecBuilder<O, T1> t1;

        P1(RecordCodecBuilder<O, T1> t1) { this.t1 = t1; }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<? super T1, ? extends O> function) {
            return new RecordCodecBuilder<>(map -> function.apply(t1.decoder.apply(map)), t1.encoder);
        }
    }

    public static final class P2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;

        P2(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            this.t1 = t1;
            this.t2 = t2;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance,
                                              BiFunction<? super T1, ? super T2, ? extends O> function) {
            return new RecordCodecBuilder<>(map -> function.apply(t1.decoder.apply(map), t2.decoder.apply(map)),
                    (o, map) -> { t1.encoder.accept(o, map); t2.encoder.accept(o, map); });
        }
    }
}
