package it.fenleno.artelab.meterreaderapp.utils;

import android.graphics.Bitmap;

/**
 * Scales an image down before it is sent, so that its longer side is at most MAX_SIDE pixels.
 */
public class ImageResizer {
    private static final int MAX_SIDE = 1024;

    public static Bitmap resizeBitmapImage(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (Math.max(width, height) <= MAX_SIDE) {
            return image;
        }
        float ratio = (float) MAX_SIDE / Math.max(width, height);
        return Bitmap.createScaledBitmap(image, Math.round(width * ratio), Math.round(height * ratio), true);
    }
}
