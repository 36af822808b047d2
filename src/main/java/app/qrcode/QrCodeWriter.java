/*
 * Encodes text as a QR code with ZXing and scales it into a BitMatrix at least as large as the
 * requested size. encode checks its arguments and reads optional error-correction and margin
 * hints, which default to level L and 4 modules. Encoder then builds the module grid. renderMatrix
 * enlarges each module by one whole-number factor and centres the grid, leaving the remaining
 * pixels unset as border.
 */
package app.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QrCodeWriter implements Writer {
    private static BitMatrix renderMatrix(QRCode code, int width, int height, int quietZone) {
        ByteMatrix input = code.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        // The quiet zone is added on both sides, so a 21-module code with a margin of 4 needs 29
        // columns.
        int qrWidth = (quietZone << 1) + inputWidth;
        int qrHeight = (quietZone << 1) + inputHeight;
        // A request smaller than the code plus its margin, including 0, is raised to that size, so
        // the scale factor below is at least 1.
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);
        // The scale is the largest whole factor that fits both axes. For example, a 29-by-29 code
        // in a 100-by-100 request gives min(100/29, 100/29) = 3, so each module becomes 3 by 3
        // pixels.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Centres only the modules, so the leftover space forms the margin: (100 - 21*3)/2 = 18
        // pixels, which is never less than quietZone times the scale.
        int left = (outputWidth - (inputWidth * multiple)) / 2;
        int top = (outputHeight - (inputHeight * multiple)) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        int inputY = 0;
        int outputY = top;
        while (inputY < inputHeight) {
            int inputX = 0;
            int outputX = left;
            while (inputX < inputWidth) {
                // Only dark modules, with value 1, are painted; light ones stay unset in the new
                // matrix.
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
                inputX++;
                outputX += multiple;
            }
            inputY++;
            outputY += multiple;
        }
        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        // A width or height of 0 passes this check, and renderMatrix later grows it to the code's
        // natural size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // The hint may be an ErrorCorrectionLevel or a string such as "H", since both are
                // matched by name. An unknown name makes valueOf throw IllegalArgumentException.
                errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // The margin is parsed from the hint's string form, so both the Integer 2 and the
                // string "2" work, while a non-numeric value throws NumberFormatException.
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }
        // The whole hints map is passed on, so the encoder also sees any hints besides the two
        // read above.
        QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
        return renderMatrix(code, width, height, quietZone);
    }
}
