/*
 * Draws a bitmap through a rounded-rectangle mask into a new ARGB_8888 bitmap of the same size.
 */
package com.xc.hdscreen.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers.
 */
public class ImageUtil {

    /** The bitmap with its corners rounded to the given radius (px), as a drawable. */
    public static Drawable getRounddedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Starts from a fully transparent canvas, so the area outside the rounded shape stays
        // clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        // The black shape acts only as an alpha mask; its colour is replaced in the next step.
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        // With SRC_IN, the bitmap's pixels are kept only where the rounded shape has already been
        // drawn, which cuts off the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return new BitmapDrawable(output);
    }
}
