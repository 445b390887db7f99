/*
 * Stand-in for Motorola's ScalableJPGImage extension (a JPEG decoded straight to a given size); MicroEmulator
 * lacks it. It decodes with Image.createImage and scales to the asked size by nearest-pixel sampling.
 */
package com.motorola.extensions;

import javax.microedition.lcdui.Image;

public final class ScalableJPGImage {

    private final Image image;

    private ScalableJPGImage(Image image) {
        this.image = image;
    }

    public static ScalableJPGImage createImage(byte[] data, int off, int len, int width, int height) {
        Image source = Image.createImage(data, off, len);
        int sw = source.getWidth();
        int sh = source.getHeight();
        if (width <= 0 || height <= 0 || (sw == width && sh == height)) {
            return new ScalableJPGImage(source);
        }
        int[] row = new int[sw];
        int[] scaled = new int[width * height];
        for (int y = 0; y < height; y++) {
            source.getRGB(row, 0, sw, 0, y * sh / height, sw, 1);
            for (int x = 0; x < width; x++) {
                scaled[y * width + x] = row[x * sw / width];
            }
        }
        return new ScalableJPGImage(Image.createRGBImage(scaled, width, height, false));
    }

    public Image getImage() {
        return image;
    }
}
