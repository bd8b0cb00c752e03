package com.altero.pugpigbolt.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

public final class BitmapUtils {
    private BitmapUtils() {}

    /** One image of a source set: its url and the pixel density it was made for. */
    public static final class SourceImage {
        public final String url;
        public final float density;

        SourceImage(String url, float density) {
            this.url = url;
            this.density = density;
        }
    }

    /** A bitmap of the given size filled with one ARGB colour. */
    public static Bitmap createSolidBitmap(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /**
     * Picks from a source set ("a.png 1x, a@2x.png 2x", or a plain url) the image whose density is
     * the smallest that is at least the screen's, else the densest one.
     */
    public static SourceImage sourceImageFromSourceSet(String sourceSet) {
        float screenDensity = Resources.getSystem().getDisplayMetrics().density;
        SourceImage best = null;
        for (String candidate : sourceSet.split(",")) {
            String[] parts = candidate.trim().split("\\s+");
            if (parts[0].isEmpty()) continue;
            float density = 1f;
            if (parts.length > 1 && parts[1].endsWith("x")) {
                try {
                    density = Float.parseFloat(parts[1].substring(0, parts[1].length() - 1));
                } catch (NumberFormatException ignored) {
                }
            }
            SourceImage image = new SourceImage(parts[0], density);
            if (best == null
                    || (best.density < screenDensity && density > best.density)
                    || (density >= screenDensity && density < best.density)) {
                best = image;
            }
        }
        return best != null ? best : new SourceImage(sourceSet.trim(), 1f);
    }
}
