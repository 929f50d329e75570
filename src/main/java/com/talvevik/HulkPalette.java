/*
 * Produces recoloured skin textures for each Hulk variant from bundled PNG artwork and returns
 * them as registered texture identifiers. Callers use texture, createTexture or rossGreen, which
 * cache their results, so build runs once per variant and once for the forced-green Ross skin.
 * build decodes the image and blends each clearly green pixel toward a luminance-based target
 * colour from skin. It then optionally whitens hair regions read from the model geometry JSON and
 * darkens purplish shorts for some variants before registering the image. Pixels are packed ints:
 * the top alpha byte is kept, and three 8-bit channels sit below it.
 */
package com.talvevik;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** Builds the Hulk skin variants by recolouring the bundled skin artwork. */
final class HulkPalette {
    /**
     * Cache of built textures keyed by variant. texture fills entries lazily and nothing removes
     * them, so each variant's image is decoded and registered only once.
     */
    private static final Map<HulkSkins.Variant, class_2960> TEXTURES = new EnumMap<>(HulkSkins.Variant.class);
    /**
     * A separate cache for the Ross variant built with the green palette, because TEXTURES holds
     * only the unforced build of each variant; rossGreen fills it on its first call.
     */
    private static class_2960 rossGreen;

    static class_2960 createTexture() {
        return texture(HulkSkins.Variant.GREEN);
    }

    static class_2960 texture(HulkSkins.Variant variant) {
        return TEXTURES.computeIfAbsent(variant, selected -> build(selected, false));
    }

    static class_2960 rossGreen() {
        if (rossGreen == null) {
            rossGreen = build(HulkSkins.Variant.ROSS, true);
        }
        return rossGreen;
    }

    /**
     * forceGreen swaps only the palette to GREEN. The artwork choice and the post-processing steps
     * still follow the given variant, and the registered name gets a _green suffix.
     */
    private static class_2960 build(HulkSkins.Variant variant, boolean forceGreen) {
        try (InputStream input = HulkPalette.class.getResourceAsStream(variant == HulkSkins.Variant.CLASSIC
                ? "/assets/talvevik/textures/hulk_classic.png"
                : variant == HulkSkins.Variant.AMADEUS
                ? "/assets/talvevik/textures/amadeus.png"
                : "/assets/talvevik/textures/hulk.png")) {
            // requireNonNull stops with a NullPointerException if the chosen PNG is not on the
            // classpath, before any decoding.
            class_1011 image = class_1011.method_4309(Objects.requireNonNull(input));
            for (int y = 0; y < image.method_4323(); y++) {
                for (int x = 0; x < image.method_4307(); x++) {
                    int colour = image.method_4315(x, y);
                    int blue = colour & 255;
                    int green = colour >>> 8 & 255;
                    int red = colour >>> 16 & 255;
                    // Only recolour pixels that are clearly green
                    if (green <= blue + 8 || green <= red + 8) {
                        continue;
                    }
                    // The weight fades recolouring in for dark pixels. With blue 40, green 120 and
                    // red 30 the luminance is 87, and (87 - 18) / 24 clamps to 1 for full
                    // replacement. Blue 10, green 40 and red 5 give 27.5 and a weight of about
                    // 0.40, so deep shadows keep some of their original shading.
                    float skinWeight = Math.max(0f, Math.min(1f,
                            (0.3f * blue + 0.6f * green + 0.1f * red - 18f) / 24f));
                    float luminance = 0.3f * blue + 0.6f * green + 0.1f * red;
                    HulkSkins.Variant effective = forceGreen ? HulkSkins.Variant.GREEN : variant;
                    // skin returns the target in blue, green, red order, so index 0 feeds blue and
                    // index 2 feeds red.
                    float[] target = skin(effective, luminance);
                    int nextRed = channel(red, target[2], skinWeight);
                    int nextGreen = channel(green, target[1], skinWeight);
                    // The alpha byte is copied from the source pixel. For the GREEN palette at
                    // luminance 87 and full weight, blue moves from 40 to round(92.91) = 93.
                    colour = colour & 0xff000000 | nextRed << 16 | nextGreen << 8 | channel(blue, target[0], skinWeight);
                    image.method_4305(x, y, colour);
                }
            }
            // Whitening and shorts darkening run after the green pass, so they see pixels that are
            // already recoloured.
            if (variant == HulkSkins.Variant.MAESTRO) {
                whiten(image);
            }
            if (variant == HulkSkins.Variant.WORLD_WAR) {
                darkenShorts(image, 0.55f, 0.47f, 0.42f, 20, 16, 14);
            }
            if (variant == HulkSkins.Variant.MAESTRO) {
                darkenShorts(image, 0.62f, 0.42f, 0.26f, 22, 14, 8);
            }
            if (variant == HulkSkins.Variant.ROSS) {
                darkenShorts(image, 0.36f, 0.36f, 0.40f, 16, 16, 19);
            }
            // The name is built from the lowercase variant name, for example
            // talvevik_skin_ross_green for the forced build, so the two Ross textures are
            // registered under distinct names.
            return class_310.method_1551().method_1531().method_4617(
                    "talvevik_skin_" + variant.name().toLowerCase(Locale.ROOT) + (forceGreen ? "_green" : ""),
                    new class_1043(image));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /**
     * Each target channel is a linear function of luminance, so values can leave 0..255 (AMADEUS
     * blue is -4 at luminance 0); channel clamps them. CLASSIC and the default case use the same
     * coefficients as GREEN.
     */
    private static float[] skin(HulkSkins.Variant variant, float luminance) {
        return switch (variant) {
            case GREEN -> new float[]{luminance * 0.93f + 12f, luminance * 1.04f + 20f, luminance * 0.65f + 10f};
            case GREY -> new float[]{luminance * 0.80f + 30f, luminance * 0.82f + 30f, luminance * 0.86f + 33f};
            case RED -> new float[]{luminance * 1.30f + 42f, luminance * 0.30f + 10f, luminance * 0.26f + 9f};
            case ROSS -> new float[]{luminance * 1.02f + 30f, luminance * 0.15f + 5f, luminance * 0.16f + 9f};
            case AMADEUS -> new float[]{luminance * 1.30f - 4f, luminance * 1.10f + 69f, luminance * 0.23f + 44f};
            case SAVAGE -> new float[]{luminance * 0.58f + 4f, luminance * 0.98f + 8f, luminance * 0.36f + 4f};
            case IMMORTAL -> new float[]{luminance * 0.56f + 3f, luminance * 0.84f + 9f, luminance * 0.46f + 4f};
            case CLASSIC -> new float[]{luminance * 0.93f + 12f, luminance * 1.04f + 20f, luminance * 0.65f + 10f};
            default -> new float[]{luminance * 0.93f + 12f, luminance * 1.04f + 20f, luminance * 0.65f + 10f};
        };
    }

    /** Turns the hair and eyebrow regions described by the model geometry white. */
    private static void whiten(class_1011 image) {
        // UV values from the geometry file are used directly as pixel coordinates. A cube is
        // whitened when its lowercase name contains any of the four words as a substring.
        try (InputStream input = HulkPalette.class.getResourceAsStream("/assets/talvevik/geometry/hulk.json")) {
            JsonObject geometry = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(input)))
                    .getAsJsonObject();
            for (JsonElement element : geometry.getAsJsonArray("elements")) {
                JsonObject cube = element.getAsJsonObject();
                String name = cube.get("name").getAsString().toLowerCase(Locale.ROOT);
                if (!name.contains("hair") && !name.contains("crown") && !name.contains("fringe")
                        && !name.contains("eyebrow")) {
                    continue;
                }
                for (Map.Entry<String, JsonElement> faceEntry : cube.getAsJsonObject("faces").entrySet()) {
                    JsonArray uv = faceEntry.getValue().getAsJsonObject().getAsJsonArray("uv");
                    // UV corners may come in either order, so min and max normalise them, and
                    // floor and ceil widen fractional edges outward; the loops below also clamp to
                    // the image bounds.
                    int left = (int) Math.floor(Math.min(uv.get(0).getAsFloat(), uv.get(2).getAsFloat()));
                    int right = (int) Math.ceil(Math.max(uv.get(0).getAsFloat(), uv.get(2).getAsFloat()));
                    int top = (int) Math.floor(Math.min(uv.get(1).getAsFloat(), uv.get(3).getAsFloat()));
                    int bottom = (int) Math.ceil(Math.max(uv.get(1).getAsFloat(), uv.get(3).getAsFloat()));
                    for (int y = Math.max(0, top); y < Math.min(image.method_4323(), bottom); y++) {
                        for (int x = Math.max(0, left); x < Math.min(image.method_4307(), right); x++) {
                            int colour = image.method_4315(x, y);
                            int pixelLuminance = (colour & 255) + (colour >>> 8 & 255) + (colour >>> 16 & 255);
                            // White is 208 plus half the channel average, capped at 255. An
                            // average of 100 gives 258, clamped to 255, and black gives 208; the
                            // top channel is written 4 lower for a slight tint.
                            int white = Math.max(0, Math.min(255, 208 + (int) (0.5f * (pixelLuminance / 3f))));
                            image.method_4305(x, y, colour & 0xff000000 | Math.max(0, white - 4) << 16 | white << 8 | white);
                        }
                    }
                }
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    private static void darkenShorts(class_1011 image, float redMultiplier, float greenMultiplier,
            float blueMultiplier, int redAddition, int greenAddition, int blueAddition) {
        for (int y = 0; y < image.method_4323(); y++) {
            for (int x = 0; x < image.method_4307(); x++) {
                int colour = image.method_4315(x, y);
                int blue = colour & 255;
                int green = colour >>> 8 & 255;
                int red = colour >>> 16 & 255;
                // Only purplish pixels are treated as shorts: the red byte must exceed green by
                // more than 12 and blue must exceed green by more than 6. Each replacement channel
                // is the pixel's average times a multiplier plus an addition, capped at 255.
                if (red > green + 12 && blue > green + 6) {
                    int average = (blue + green + red) / 3;
                    int nextRed = Math.min(255, (int) (average * blueMultiplier + blueAddition));
                    int nextGreen = Math.min(255, (int) (average * greenMultiplier + greenAddition));
                    int nextBlue = Math.min(255, (int) (average * redMultiplier + redAddition));
                    image.method_4305(x, y, colour & 0xff000000 | nextRed << 16 | nextGreen << 8 | nextBlue);
                }
            }
        }
    }

    private static int channel(int original, float target, float weight) {
        // Linear blend from original toward target, rounded and clamped to 0..255. Weight 0
        // returns the original, and weight 1 returns the clamped target.
        return Math.max(0, Math.min(255, Math.round(original + (target - original) * weight)));
    }
}
