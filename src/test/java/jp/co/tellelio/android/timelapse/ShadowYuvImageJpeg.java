/*
 * Encodes camera frames to JPEG on the host for tests that take pictures or record, replacing
 * YuvImage.compressToJpeg. compressToJpeg walks every pixel of the requested rectangle, reads its
 * luma and chroma from the real object's NV21 or YUY2 bytes, and converts them to RGB with the
 * JFIF coefficients; then ImageIO writes the image as JPEG into the caller's stream. The rectangle
 * must lie inside the frame, or the indexing runs past the data.
 */
package jp.co.tellelio.android.timelapse;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * The device's JPEG encoder for camera frames, supplied to the host: Robolectric's YuvImage writes
 * nothing, so NV21 and YUY2 frames are converted and encoded here with the JDK's ImageIO.
 */
@Implements(YuvImage.class)
public class ShadowYuvImageJpeg {

    /**
     * The YuvImage this shadow stands in for, whose data, size and format the encoder reads.
     */
    @RealObject
    private YuvImage yuvImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] data = yuvImage.getYuvData();
        int width = yuvImage.getWidth();
        int height = yuvImage.getHeight();
        boolean nv21 = yuvImage.getYuvFormat() == ImageFormat.NV21;
        // The image is only as large as the rectangle, so each pixel is written at its offset from
        // the rectangle's corner.
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int luma;
                int u;
                int v;
                if (nv21) {
                    // NV21 is a full luma plane of width*height bytes, followed by interleaved V,U
                    // pairs shared by each 2x2 block.
                    luma = data[y * width + x] & 0xff;
                    // Chroma rows are half as many and pairs sit at even offsets: for width 4,
                    // height 2, pixel (3,1) uses 8 + 0*4 + 1*2 = 10, so V is byte 10 and U byte
                    // 11.
                    int chroma = width * height + (y / 2) * width + (x / 2) * 2;
                    v = data[chroma] & 0xff;
                    u = data[chroma + 1] & 0xff;
                } else {
                    // YUY2 packs two pixels into four bytes, Y0 U Y1 V: for x=3, y=0, pair =
                    // (0+2)*2 = 4, luma is byte 6, U byte 5 and V byte 7.
                    int pair = (y * width + (x & ~1)) * 2;
                    luma = data[pair + (x & 1) * 2] & 0xff;
                    u = data[pair + 1] & 0xff;
                    v = data[pair + 3] & 0xff;
                }
                // Chroma is centred on 128; luma 128 with V 255 gives 128 + 1.402*127 = 306, which
                // clamp caps at 255.
                int r = clamp(luma + 1.402 * (v - 128));
                int g = clamp(luma - 0.344 * (u - 128) - 0.714 * (v - 128));
                int b = clamp(luma + 1.772 * (u - 128));
                image.setRGB(x - rectangle.left, y - rectangle.top, (r << 16) | (g << 8) | b);
            }
        }
        try {
            // Passes on ImageIO's result, which is false when no writer for the format is found.
            return ImageIO.write(image, "jpg", stream);
        } catch (IOException e) {
            // compressToJpeg declares no checked exception, so a stream failure is rethrown
            // unchecked.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Cuts a channel to 0..255 and drops the fraction, so the shifts into the packed RGB value
     * never overlap.
     */
    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
