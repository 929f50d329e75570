// Stand-in for Minecraft 1.20.1's class_1011 (intermediary name; an image in memory): only what the
// mod calls. Pixels are ints in ABGR order; PNGs are read with javax.imageio; uploading only counts.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;
    private int uploads;

    public class_1011(int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Reads a PNG. */
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not an image");
        class_1011 out = new class_1011(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                int argb = img.getRGB(x, y);
                out.pixels[y * out.width + x] = argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
            }
        }
        return out;
    }

    private void check(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
    }

    public int method_4307() { return width; }

    public int method_4323() { return height; }

    /** Pixel as ABGR. */
    public int method_4315(int x, int y) {
        check(x, y);
        return pixels[y * width + x];
    }

    public void method_4305(int x, int y, int abgr) {
        check(x, y);
        pixels[y * width + x] = abgr;
    }

    public void method_4326(int x, int y, int w, int h, int abgr) {
        for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) method_4305(i, j, abgr);
    }

    /** "Uploads" a region to the bound texture: counted. */
    public void method_22619(int level, int offsetX, int offsetY, int unpackSkipPixels, int unpackSkipRows,
                             int width, int height, boolean blur, boolean clamp, boolean mipmap, boolean close) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        // Unlike Minecraft's image, which sends the region to the bound OpenGL texture, this stub
        // only counts the call and ignores the level, offset, skip, size and filter arguments.
        // Closing afterwards still frees the pixels.
        uploads++;
        if (close) close();
    }

    public int uploads() { return uploads; }

    public boolean closed() { return pixels == null; }

    @Override
    public void close() { pixels = null; }
}
