/*
 * Supplies the interstitial's bitmaps, each getter calling BitmapDecoder.decode by file name, plus
 * its fixed button texts, messages and the meta-data key of the animation type.
 */
package com.evlara.customize.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.evlara.customize.base.common.util.BitmapDecoder;

/**
 * Images, texts and messages of the interstitial. The images are plain placeholders (art/).
 */
public class AdResources {
    public static Bitmap getCloseBitmap() {
        return BitmapDecoder.decode("close.png");
    }

    public static Bitmap getArrowBitmap() {
        return BitmapDecoder.decode("arrow.png");
    }

    public static Bitmap getGoalBgBitmap() {
        return BitmapDecoder.decode("goal_bg.png");
    }

    public static Bitmap getCtaNormalBitmap() {
        return BitmapDecoder.decode("cta_normal.png");
    }

    public static Bitmap getCtaPressedBitmap() {
        return BitmapDecoder.decode("cta_pressed.png");
    }

    /**
     * Five star places, the first round(rating) of them filled with the star image.
     */
    public static Bitmap getStarRatingBitmap(double rating) {
        Bitmap star = BitmapDecoder.decode("star.png");
        // When star.png cannot be decoded, a 16-pixel cell keeps the strip at 80x16 and the loop
        // draws nothing, so a blank transparent strip is returned.
        int size = star == null ? 16 : star.getWidth();
        // ARGB_8888 keeps an alpha channel, so the unfilled places stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(size * 5, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        // Math.round rounds half up: 3.5 fills four stars and 3.49 fills three. Negative ratings
        // fill none, and 5.5 or more still fills only five because of the loop's bound.
        long filled = Math.round(rating);
        for (int i = 0; i < filled && i < 5 && star != null; i++) {
            canvas.drawBitmap(star, i * size, 0, null);
        }
        return bitmap;
    }

    /**
     * Application meta-data key of the default animation type.
     */
    public static String getAnimationTypeKey() {
        return "EVLARA_ANIMATION_TYPE";
    }

    public static CharSequence getInstallText() {
        return "Install";
    }

    public static CharSequence getOpenText() {
        return "Open";
    }

    public static String getLayoutFailedMessage() {
        return "Interstitial layout failed";
    }

    public static String getAlreadyShownMessage() {
        return "This interstitial has been shown; create a new one";
    }
}
