package com.drarevel.expresscash.Utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Utils {

    /**
     * Turns a bitmap into the raster that the built-in printer's printImage(data, width, height)
     * takes, width and height being the bitmap's own: height rows, top row first, each row
     * (width + 7) / 8 bytes, pixels packed left to right from the most significant bit, a set bit
     * printing black. A pixel is black when it is mostly opaque (alpha >= 128) and darker than
     * mid grey ((r + g + b) / 3 < 128); bits past the width in a row's last byte are 0.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = bmp.getPixel(x, y);
                int grey = (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
                if (Color.alpha(c) >= 128 && grey < 128) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
