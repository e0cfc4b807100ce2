/*
 * Encodes a string as a square QR code with ZXing and converts the module matrix into an ARGB
 * bitmap of black and white pixels. The companion is the entry point. Invalid input yields null,
 * while an encoding failure propagates as the original WriterException.
 */
package io.didomi.sdk.ui.helpers;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class QrCodeGenerator {
    public static final QrCodeGeneratorCompanion companion = new QrCodeGeneratorCompanion(null);

    public static final class QrCodeGeneratorCompanion {
        private QrCodeGeneratorCompanion() {
        }

        public final Bitmap createQrBitmap(String data, int size) {
            BitMatrix bitMatrix;
            try {
                // Width and height are both requested as size, but ZXing may enlarge the matrix
                // when size is too small for the code. The bitmap therefore takes its dimensions
                // from the matrix.
                bitMatrix = new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, size, size, null);
                Intrinsics.checkNotNullExpressionValue(bitMatrix, "MultiFormatWriter().enco\u2026R_CODE, size, size, null)");
            } catch (IllegalArgumentException unused) {
                return null;
            } catch (WriterException writerException) {
                throw rethrowUnchecked(writerException);
            }
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // -16777216 is opaque black (0xFF000000) and -1 is opaque white. Pixels are
                    // filled row by row at index y*width+x; for example, in a 21-wide matrix the
                    // module (3,2) lands at index 45.
                    pixels[offset + x] = bitMatrix.get(x, y) ? -16777216 : -1;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }

        public /* synthetic */ QrCodeGeneratorCompanion(DefaultConstructorMarker marker) {
            this();
        }

        // Rethrows a checked exception without wrapping or declaring it
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
