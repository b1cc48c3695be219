package com.drarevel.expresscash.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Draws a receipt for BluetoothPrinter on a white canvas of the given width; getCanvasImage()
 * gives the canvas cut just below the lowest thing drawn.
 */
public class PrintGraphics {

    private static final int HEIGHT = 1600;

    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private int bottom;

    public void initCanvas(int width) {
        bitmap = Bitmap.createBitmap(width, HEIGHT, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        bottom = 0;
        initPaint();
    }

    // normal text
    public void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
    }

    // titles
    public void initPaint2() {
        initPaint();
        paint.setTextSize(30);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    // bold body text
    public void initPaint3() {
        initPaint();
        paint.setTextSize(26);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void initPaintImage() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public void drawText(float x, float y, String text) {
        canvas.drawText(text, x, y, paint);
        bottom = Math.max(bottom, (int) (y + paint.descent()));
    }

    /**
     * Draws the drawable at its own size with its top left corner at (x, y).
     */
    public void drawImage(float x, float y, Context context, int res) {
        Drawable d = ContextCompat.getDrawable(context, res);
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(image));
        canvas.drawBitmap(image, x, y, paint);
        bottom = Math.max(bottom, (int) y + h);
    }

    public Bitmap getCanvasImage() {
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), Math.min(Math.max(bottom, 1) + 10, HEIGHT));
    }
}
