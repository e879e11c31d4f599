// Replaces com.google.zxing.client.android.decode.DecodeUtils (a ZXing + ZBar Android module, not served):
// working replacement over zxing core. ZBar is native, so decodeWithZbar also uses zxing, with the other
// binarizer, as a second reader.
package com.google.zxing.client.android.decode;

import android.graphics.Bitmap;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import java.util.Collections;

public class DecodeUtils {
    /** dataMode picks the original's barcode set; all formats are read here. */
    public DecodeUtils(int dataMode) {
    }

    /** The decoded text, or null if no code is found. */
    public String decodeWithZxing(Bitmap bitmap) {
        return decode(bitmap, true);
    }

    public String decodeWithZbar(Bitmap bitmap) {
        return decode(bitmap, false);
    }

    private static String decode(Bitmap bitmap, boolean hybrid) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        Binarizer binarizer = hybrid ? new HybridBinarizer(source) : new GlobalHistogramBinarizer(source);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(binarizer),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
