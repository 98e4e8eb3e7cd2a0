/*
 * Builds, on each call, a new Universal Image Loader options object that caches images both in
 * memory and on disk.
 */
package com.brinedor.locker.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class ImageUtils {
    private ImageUtils() {
    }

    public static DisplayImageOptions defaultOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }
}
