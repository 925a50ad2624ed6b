/*
 * Converts raw YUV frame bytes to a JPEG at quality 80 through YuvImage, covering the full
 * width-by-height area. decodeYuvToBitmap then decodes that JPEG into an in-memory Bitmap, while
 * writeYuvToJpeg writes it to the stream the caller passes in and still must close.
 */
package jp.co.tellelio.android.timelapse.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * 画像形式の変換を行う。
 *
 */
public final class YuvConverter {

	/**
	 * YUV形式のデータbyte列をbitmapに変換する
	 */
	public static Bitmap decodeYuvToBitmap(byte[] data, int format, int width, int height) {
		// YuvImage accepts only the NV21 and YUY2 formats and throws IllegalArgumentException for
		// any other.
		YuvImage yuvImage = new YuvImage(data, format, width, height, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		yuvImage.compressToJpeg(new Rect(0, 0, width, height), 80, out);
		byte[] imageBytes = out.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel and no alpha, so a 640x480 frame takes about 600 KB
		// instead of 1.2 MB.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
		return bitmap;
	}

	/**
	 * YUV形式のデータをJpegに変換しFileOutputStreamに書き込む
	 */
	public static void writeYuvToJpeg(byte[] data, int format, int width, int height, FileOutputStream fos) {
		YuvImage yuvImage = new YuvImage(data, format, width, height, null);
		yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 80, fos);
	}
}
