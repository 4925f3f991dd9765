package com.evlara.customize.base.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes the SDK's bundled images (the PNG files beside its classes, under art/).
 */
public class BitmapDecoder {
    /**
     * The named image, or null when it is missing or unreadable.
     */
    public static Bitmap decode(String name) {
        InputStream in = null;
        try {
            in = BitmapDecoder.class.getResourceAsStream("/com/evlara/customize/art/" + name);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
