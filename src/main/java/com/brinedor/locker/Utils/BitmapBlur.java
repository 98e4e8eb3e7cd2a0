package com.brinedor.locker.Utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A box blur in plain Java: each pixel becomes the mean of the (2 * radius + 1) pixels around it,
 * first along the rows, then along the columns, with the edge pixels repeated past the border.
 */
public final class BitmapBlur {
    private BitmapBlur() {
    }

    public static Bitmap blur(Context context, Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        blurRows(pixels, transposed, width, height, radius);
        blurRows(transposed, pixels, height, width, radius);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Blurs each row of in (width by height) and writes it as a column of out. */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        int window = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            long[] sums = new long[4];
            for (int i = -radius; i <= radius; i++) {
                add(sums, in[row + clamp(i, width)], 1);
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = (int) (sums[0] / window) << 24 | (int) (sums[1] / window) << 16
                        | (int) (sums[2] / window) << 8 | (int) (sums[3] / window);
                add(sums, in[row + clamp(x - radius, width)], -1);
                add(sums, in[row + clamp(x + radius + 1, width)], 1);
            }
        }
    }

    private static void add(long[] sums, int color, int sign) {
        for (int channel = 0; channel < 4; channel++) {
            sums[channel] += sign * ((color >>> (24 - 8 * channel)) & 0xFF);
        }
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }
}
