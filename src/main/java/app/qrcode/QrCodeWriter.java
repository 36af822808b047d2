package app.qrcode;

import app.matrix.BitMatrix;

import com.google.zxing.WriterException;
import com.google.zxing.c_2;
import com.google.zxing.e;

import app.qrcode.correction.ErrorCorrectionLevel;

import java.util.Map;

import app.qrcode.encoder.ByteMatrix;
import app.qrcode.encoder.QrCodeResult;
import app.qrcode.encoder.QrEncoder;

public final class QrCodeWriter implements e {
    /**
     * Scales the module grid by one whole-number factor and centres it; leftover pixels stay
     * unset.
     */
    private static BitMatrix renderMatrix(QrCodeResult code, int width, int height, int quietZone) {
        ByteMatrix input = code.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        // The quiet zone is added on both sides: 21 modules with margin 4 gives 29.
        int qrWidth = (quietZone << 1) + inputWidth;
        int qrHeight = (quietZone << 1) + inputHeight;
        // Sizes smaller than the code plus margin are raised to fit, so a requested width of 0 is
        // allowed.
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);
        // For example, 200x200 with qrWidth 29 gives multiple 6 and left = (200 - 21*6) / 2 = 37.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Offsets centre only the modules; the margin is absorbed into this padding.
        int left = (outputWidth - (inputWidth * multiple)) / 2;
        int top = (outputHeight - (inputHeight * multiple)) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        int inputY = 0;
        int outputY = top;
        while (inputY < inputHeight) {
            int inputX = 0;
            int outputX = left;
            while (inputX < inputWidth) {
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
    public BitMatrix a(String contents, com.google.zxing.a_2 format, int width, int height, Map hints) throws WriterException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != com.google.zxing.a_2.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }
        // Defaults are level L and a four-module margin unless the hints override them.
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(c_2.ERROR_CORRECTION)) {
                // An unknown level name makes valueOf throw IllegalArgumentException.
                errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(c_2.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(c_2.MARGIN)) {
                // A non-numeric margin makes parseInt throw NumberFormatException.
                quietZone = Integer.parseInt(hints.get(c_2.MARGIN).toString());
            }
        }
        QrCodeResult code = QrEncoder.encode(contents, errorCorrectionLevel, hints);
        return renderMatrix(code, width, height, quietZone);
    }
}
