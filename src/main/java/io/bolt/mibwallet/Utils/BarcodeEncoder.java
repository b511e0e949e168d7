package io.bolt.mibwallet.Utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public class BarcodeEncoder {

    public Bitmap createBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Encode a barcode using the default settings.
     *
     * @param contents The contents to encode in the barcode
     * @param format   The barcode format to generate
     * @param width    The preferred width in pixels
     * @param height   The preferred height in pixels
     * @return {@link BitMatrix}
     */
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        try {
            return new MultiFormatWriter().encode(contents, format, width, height);
        } catch (WriterException e) {
            throw e;
        } catch (Exception e) {
            // Wrap any other exception in a WriterException
            throw new WriterException(e);
        }
    }

    /**
     * Encode a barcode.
     *
     * @param contents The contents to encode in the barcode
     * @param format   The barcode format to generate
     * @param width    The preferred width in pixels
     * @param height   The preferred height in pixels
     * @param hints    Additional parameters to supply to the encoder
     * @return {@link BitMatrix}
     */
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType,?> hints) throws WriterException {
        try {
            return new MultiFormatWriter().encode(contents, format, width, height, hints);
        } catch (WriterException e) {
            throw e;
        } catch (Exception e) {
            // Wrap any other exception in a WriterException
            throw new WriterException(e);
        }
    }

    /**
     * Encode a barcode using the default settings.
     *
     * @param contents The contents to encode in the barcode
     * @param format   The barcode format to generate
     * @param width    The preferred width in pixels
     * @param height   The preferred height in pixels
     * @return {@link Bitmap}
     */
    public Bitmap encodeBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return createBitmap(encode(contents, format, width, height));
    }

    /**
     * Encode a barcode.
     *
     * @param contents The contents to encode in the barcode
     * @param format   The barcode format to generate
     * @param width    The preferred width in pixels
     * @param height   The preferred height in pixels
     * @param hints    Additional parameters to supply to the encoder
     * @return {@link Bitmap}
     */
    public Bitmap encodeBitmap(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType,?> hints) throws WriterException {
        return createBitmap(encode(contents, format, width, height, hints));
    }
}
