/*
 * Loads an image by URL through Utils.load, decodes it to a Bitmap and tries to read a QR code
 * from its pixels. Decoded text goes to LongClickResult, while a failed load or a missing code
 * shows a toast instead. All work runs inside the load callback, so the constructor returns before
 * any result exists.
 */
package com.momo.zxing.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telvolio.webapp.utils.Utils;

/**
 * 长按图片识别二维码：读取图片，识别出的文字交给 LongClickResult
 */
public class LongClickImage {

    public interface LongClickResult {
        void getResult(String result);
    }

    public LongClickImage(final Activity activity, String imgUrl, final LongClickResult result) {
        Utils.load(imgUrl, new Utils.LoadCallback() {
            @Override
            public void onLoaded(byte[] data) {
                // Null bytes and bytes BitmapFactory cannot decode both give a null bitmap, so one
                // branch handles both.
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    Utils.showToast(activity, "图片加载失败");
                    return;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // One ARGB int per pixel in rows of stride width; a 300x200 image fills 60000
                // ints.
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                try {
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
                    // getResult is called only on a successful decode; when no code is found the
                    // caller hears nothing and only the toast appears.
                    result.getResult(new QRCodeReader().decode(binaryBitmap).getText());
                } catch (ReaderException e) {
                    Utils.showToast(activity, "未识别到二维码");
                }
            }
        });
    }
}
