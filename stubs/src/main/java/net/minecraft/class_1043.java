// Stand-in for Minecraft 1.20.1's class_1043 (intermediary name; a texture made from an image in
// memory): only what the mod calls.
package net.minecraft;

public class class_1043 extends class_1044 {
    private class_1011 image;
    private int uploads;

    public class_1043(class_1011 image) {
        this.image = image;
        method_4524();
    }

    public class_1043(int width, int height, boolean useStb) {
        this.image = new class_1011(width, height, useStb);
    }

    /** Uploads the image to the texture. */
    public void method_4524() {
        // A disposed texture (null image) returns quietly here, while Minecraft logs a warning.
        if (image == null) return;
        method_23207();
        image.method_22619(0, 0, 0, 0, 0, image.method_4307(), image.method_4323(), blur, false, false, false);
        uploads++;
    }

    public class_1011 method_4525() { return image; }

    public void setImage(class_1011 image) {
        if (this.image != null && this.image != image) this.image.close();
        this.image = image;
    }

    public int uploads() { return uploads; }

    @Override
    public void close() {
        if (image != null) image.close();
        image = null;
        super.close();
    }
}
