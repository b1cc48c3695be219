package com.drarevel.expresscash.PrinterBluetooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.drarevel.expresscash.R;

/**
 * Draws a Bluetooth receipt on the canvas a screen gives it: a white background, the logo across
 * the top, and lines of black text centred or right-aligned at the y the screen names.
 */
public class TextUtils {

    private Canvas canvas;
    private Context context;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;

    public TextUtils(Canvas canvas, Context context) {
        this.canvas = canvas;
        this.context = context;
        paint.setColor(Color.BLACK);
        paint.setTextSize(25);
    }

    public void initCanvas(Bitmap bitmap) {
        width = bitmap.getWidth();
        canvas.drawColor(Color.WHITE);
    }

    /**
     * Draws R.drawable.newimage scaled to the given width at the top of the receipt.
     */
    public void drawImage(int width) {
        Drawable logo = ContextCompat.getDrawable(context, R.drawable.newimage);
        int height = logo.getIntrinsicHeight() * width / logo.getIntrinsicWidth();
        logo.setBounds(0, 0, width, height);
        logo.draw(canvas);
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
    }

    public void drawTextCenter(String text, int y) {
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, width / 2f, y, paint);
    }

    public void drawTextRight(String text, int y) {
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, width - 10, y, paint);
    }
}
