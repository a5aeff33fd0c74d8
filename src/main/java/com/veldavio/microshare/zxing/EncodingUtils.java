/*
 * Turns text into a black-and-white QR code bitmap of the requested size, with an optional image
 * painted over its centre. The ZXing QR writer encodes the text as UTF-8 into a bit matrix. Each
 * set module becomes a black pixel and each clear one a white pixel. The pixel array is then
 * copied into an ARGB bitmap before the logo is drawn on top.
 */
package com.veldavio.microshare.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片, 可在中间放一个 logo
 */
public class EncodingUtils {

    public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logoBm) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // Rows are stored one after another, so pixel (x, y) sits at y * widthPix + x;
                    // for example, (3, 2) in a 100-wide image is index 203.
                    pixels[y * widthPix + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBm != null) {
                Canvas canvas = new Canvas(bitmap);
                // The offsets centre the logo: a 40-pixel logo on a 200-pixel code starts at (200
                // - 40) / 2 = 80 on each axis.
                canvas.drawBitmap(logoBm, (widthPix - logoBm.getWidth()) / 2f, (heightPix - logoBm.getHeight()) / 2f, null);
            }
            return bitmap;
        } catch (WriterException e) {
            // If encoding fails, the caller gets null instead of an exception.
            e.printStackTrace();
            return null;
        }
    }
}
