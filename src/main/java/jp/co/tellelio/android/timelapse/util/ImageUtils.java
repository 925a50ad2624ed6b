package jp.co.tellelio.android.timelapse.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class ImageUtils {

	/**
	 * Scale type for resizeBitmapToBitmap and the four-argument file resizeBitmap: scale to cover
	 * the requested size, then crop the centre; any other value makes those methods return null.
	 */
	public static final int AUTOFIT = 0;
	/**
	 * No switch in this class handles this value, so passing it yields null.
	 */
	public static final int NOFIT = 1;

	private static final String TAG = "ImageUtils";

	/**
	 * Scales src uniformly so it fits inside the default display, using the smaller of the two
	 * axis ratios; e.g. a 2000x1000 bitmap on a 1080x1920 screen gets min(0.54, 1.92)=0.54 and
	 * becomes 1080x540. Returns null for a null src.
	 */
	private static Bitmap resizeBitmapToBitmapDisplaySize(Context context,
			Bitmap src) {
		if (src == null) {
			return null;
		}

		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();

		Matrix matrix = new Matrix();

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display dp = wm.getDefaultDisplay();
		dp.getMetrics(metrics);
		float screenWidth = metrics.widthPixels;
		float screenHeight = metrics.heightPixels;

		float widthScale = screenWidth / srcWidth;
		float heightScale = screenHeight / srcHeight;

		if (widthScale > heightScale) {
			matrix.postScale(heightScale, heightScale);
		} else {
			matrix.postScale(widthScale, widthScale);
		}

		return Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);

	}

	/**
	 * Fits src inside dstWidth x dstheight keeping its aspect ratio, so one side meets its limit
	 * and the other stays within it; e.g. 1000x500 into 400x400 gives scale 0.4 and a 400x200
	 * result. src must be non-null.
	 */
	public static Bitmap resizeBitmap(Bitmap src, int dstWidth, int dstheight) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		Matrix matrix = new Matrix();

		float scale = Math.min((float) dstWidth / srcWidth,
				(float) dstheight / srcHeight);
		matrix.postScale(scale, scale);

		return Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
	}

	private static Bitmap resizeBitmapToBitmap(Bitmap src, int reqWidth,
			int reqHeight, int scaleType) {
		if (src == null) {
			return null;
		}

		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		Matrix matrix = new Matrix();
		switch (scaleType) {
		case AUTOFIT: {
			float widthScale = (float) reqWidth / srcWidth;
			float heightScale = (float) reqHeight / srcHeight;
			// The larger ratio makes the scaled image cover both requested sides; e.g. 1000x750 to
			// 640x640 gives max(0.64, 0.853)=0.853, about 853x640, and then x=106, y=0 crops the
			// centred 640x640.
			float scale = Math.max(widthScale, heightScale);
			matrix.postScale(scale, scale);
			Bitmap dst = Bitmap
					.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
			// These offsets centre the reqWidth x reqHeight crop window on the scaled bitmap.
			int x = Math.abs(reqWidth - dst.getWidth()) / 2;
			int y = Math.abs(reqHeight - dst.getHeight()) / 2;
			return Bitmap.createBitmap(dst, x, y, reqWidth, reqHeight);
		}
		default: {
			return null;
		}
		}

	}

	// for 9patch image
	public static Bitmap getNinePatchBitmap(Context context, int resouceId,
			int x, int y) {
		// Decodes the resource and uses its nine-patch chunk to stretch it onto a new ARGB_8888
		// bitmap of x by y pixels, so the stretchable areas grow while the fixed borders keep
		// their size.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				resouceId);
		byte[] chunk = bitmap.getNinePatchChunk();
		NinePatchDrawable np_drawable = new NinePatchDrawable(bitmap, chunk,
				new Rect(), null);
		np_drawable.setBounds(0, 0, x, y);
		Bitmap output_bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output_bitmap);
		np_drawable.draw(canvas);

		return output_bitmap;
	}

	/**
	 * Writes the default display's width and height in pixels into pixels[0] and pixels[1]; the
	 * array needs at least two slots.
	 */
	public static void getDisplaySize(Context context, int[] pixels) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display dp = wm.getDefaultDisplay();
		dp.getMetrics(metrics);

		pixels[0] = metrics.widthPixels;
		pixels[1] = metrics.heightPixels;
	}

	/**
	 * Returns the default display width in pixels, using Display.getWidth before API 14 and
	 * getSize from then on.
	 */
	public static int getViewSizeWidht(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display dp = wm.getDefaultDisplay();
		dp.getMetrics(metrics);
		Point p = new Point();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			p.x = dp.getWidth();
		} else {
			dp.getSize(p);
		}
		return p.x;
	}

	/**
	 * Returns the default display height in pixels from Display.getSize.
	 */
	public static int getViewSizeHeight(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display dp = wm.getDefaultDisplay();
		dp.getMetrics(metrics);
		Point p = new Point();
		dp.getSize(p);
		return p.y;
	}

	/**
	 * Sorts the physical screen into class 0, 1 or 2 from its real width in pixels.
	 */
	public static int getResouseType(Context context) {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point real = new Point(0, 0);
		// Real size comes from getRealSize on API 17 and later, and by reflection on the raw width
		// and height methods on API 13 to 16; if reflection fails, or on older versions, real
		// stays 0x0, size becomes 0 and the result is 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(real);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				Method getRawWidth = Display.class.getMethod("getRawWidth");
				Method getRawHeight = Display.class.getMethod("getRawHeight");
				int width = ((Integer) getRawWidth.invoke(display)).intValue();
				int height = ((Integer) getRawHeight.invoke(display)).intValue();
				real.set(width, height);
			} catch (Exception ignored) {
			}
		}
		display.getMetrics(metrics);
		float size;
		// The width is divided by 1280 when the screen is wider than tall, otherwise by 800; e.g.
		// a 1080x1920 portrait screen gives 1080/800=1.35 and 1920x1080 gives 1.5, both returning
		// 1.
		if (real.x > real.y) {
			size = (float) real.x / 1280;
		} else {
			size = (float) real.x / 800;
		}

		if (size <= 1.0f) {
			return 0;
		} else if (size <= 1.5f) {
			return 1;
		} else if (size <= 2.0f) {
			return 2;
		}

		// Ratios above 2.0, e.g. 2160/800=2.7, fall through to 0, the same result as the smallest
		// class.
		return 0;
	}

	/**
	 * Returns the EXIF rotation in degrees, or -1 if the file cannot be read. The file itself is
	 * left unchanged.
	 */
	private static int getRotateDegree(String filePath) {
		// Only the three rotation tags map to degrees; every other orientation value, including a
		// missing or mirrored one, gives 0.
		try {
			int degree = 0;
			ExifInterface exifInterface = new ExifInterface(filePath);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}

			return degree;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Picks the sample factor from the image's shorter side against the matching requested side:
	 * height against reqHeight when the image is wider than tall, otherwise width against
	 * reqWidth. E.g. a 4000x3000 image with 1280x720 requested gives round(3000/720)=4. Returns 1
	 * when both sides already fit; a rounded 0 is treated as 1 by BitmapFactory. options must hold
	 * outWidth and outHeight from a bounds-only decode.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Two passes are needed: the first fills outWidth and outHeight without allocating pixels, the
	 * second decodes using the computed inSampleSize. Returns null when the file cannot be
	 * decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filePath,
			int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// BitmapFactory rounds inSampleSize down to a power of two, so the result can be larger
		// than the factor alone suggests.
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Decodes at a coarse sample size, then scales the result to fit inside width x height. E.g.
	 * 4000x3000 into 800x600: scaleW=scaleH=5, the decoder rounds 5 down to 4 giving 1000x750, and
	 * min(0.8, 0.8) then yields 800x600. No EXIF rotation is applied here.
	 */
	public static Bitmap resizeBitmap(String filePath, int width, int height) {
		Bitmap tmpBitmap;
		Bitmap result;

		LogWriter.d(TAG, filePath);

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Integer division gives 0 when the image is smaller than the target; BitmapFactory treats
		// an inSampleSize below 1 as 1, so the file decodes at full size and is scaled up
		// afterwards. width and height must be nonzero.
		final int scaleW = options.outWidth / width;
		final int scaleH = options.outHeight / height;
		final int scale = Math.max(scaleW, scaleH);

		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		tmpBitmap = BitmapFactory.decodeFile(filePath, options);
		if (tmpBitmap == null) {
			return null;
		}

		int w = tmpBitmap.getWidth();
		int h = tmpBitmap.getHeight();

		float _scale = Math.min((float) width / w, (float) height / h);

		Matrix matrix = new Matrix();
		matrix.postScale(_scale, _scale);

		result = Bitmap.createBitmap(tmpBitmap, 0, 0, w, h, matrix, true);

		return result;
	}

	/**
	 * Cover-and-crop like resizeBitmapToBitmap, but starting from a file whose pixels are first
	 * turned upright from EXIF orientation. Returns null for a null path, an undecodable file, a
	 * scaleType other than AUTOFIT, or a rotated bitmap with a side of 1 pixel or less.
	 */
	public static Bitmap resizeBitmap(String filePath, int reqWidth,
			int reqHeight, int scaleType) {
		if (filePath == null) {
			return null;
		}

		String s = filePath.replace("file://", "");
		int degrees = getRotateDegree(s);

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(s, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap src = null;
		// An OutOfMemoryError here leaves src null, so the method returns null after requesting a
		// collection.
		try {
			src = BitmapFactory.decodeFile(s, options);
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		if (src == null) {
			return null;
		}

		Matrix matrix = new Matrix();
		// Rotation happens before scaling so the cover scale and crop below are measured on the
		// upright image.
		matrix.postRotate(degrees);
		Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);

		int dstWidth = dst.getWidth();
		int dstHeight = dst.getHeight();

		Bitmap result;
		switch (scaleType) {
		case AUTOFIT: {
			float widthScale = (float) reqWidth / dstWidth;
			float heightScale = (float) reqHeight / dstHeight;
			float scale = Math.max(widthScale, heightScale);
			// The same Matrix is reused, so it is reset to drop the rotation already applied to
			// dst.
			matrix.reset();
			matrix.postScale(scale, scale);

			if (dstWidth > 1 && dstHeight > 1) {
				try {
					dst = Bitmap.createBitmap(dst, 0, 0, dstWidth, dstHeight,
							matrix, true);
					int x = Math.abs(reqWidth - dst.getWidth()) / 2;
					int y = Math.abs(reqHeight - dst.getHeight()) / 2;
					dst = Bitmap.createBitmap(dst, x, y, reqWidth, reqHeight);
				} catch (OutOfMemoryError e) {
					// out of memory: return the last bitmap that could be created
				}
			} else {
				return null;
			}

			// After an OutOfMemoryError above, dst may not measure reqWidth x reqHeight.
			result = dst;
			break;
		}

		default: {
			return null;
		}
		}
		return result;
	}

	/**
	 * Decodes the file with a sample size taken from reqWidth and reqHeight, then scales it to fit
	 * inside the default display and rotates it upright in one createBitmap call; reqWidth and
	 * reqHeight steer only the sample size, not the final size.
	 */
	public static Bitmap resizeBitmapToRequestSize(Context context,
			String filePath, int reqWidth, int reqHeight) {
		if (filePath == null) {
			return null;
		}

		String s = filePath.replace("file://", "");
		int degrees = getRotateDegree(s);

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(s, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;

		Bitmap src = BitmapFactory.decodeFile(s, options);

		if (src == null) {
			return null;
		}

		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();

		Matrix matrix = new Matrix();

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display dp = wm.getDefaultDisplay();
		dp.getMetrics(metrics);
		float screenWidth = metrics.widthPixels;
		float screenHeight = metrics.heightPixels;

		// Scaling runs before rotation, so for 90 or 270 degrees the screen sides are swapped;
		// e.g. a 2000x1500 decode rotated 90 on a 1080x1920 screen compares against 1920x1080,
		// takes min(0.96, 0.72)=0.72 for 1440x1080, and ends as 1080x1440 after rotating.
		if (degrees == 90 || degrees == 270) {
			float tmp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = tmp;
		}

		float widthScale = screenWidth / srcWidth;
		float heightScale = screenHeight / srcHeight;

		if (widthScale > heightScale) {
			matrix.postScale(heightScale, heightScale);
		} else {
			matrix.postScale(widthScale, widthScale);
		}

		matrix.postRotate(degrees);

		return Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
	}

	/**
	 * Returns a mutable copy of bitmap with three white text lines at the given alpha in the
	 * bottom-right corner: credit right-aligned, createdBy just left of it on the same baseline,
	 * and timeStamp right-aligned above them. Any exception, such as one from a null text
	 * argument, returns null.
	 */
	public static Bitmap drawTimestamp(Context context, Bitmap bitmap,
			String createdBy, Typeface createdByFont, String credit,
			Typeface creditFont, String timeStamp, int alpha,
			AnimationController.Orientation orientation) {
		Canvas canvas = null;
		Paint paint = null;
		Rect bounds = null;
		Resources resources = null;
		int paddingBottom = 0;
		int paddingLeft = 0;
		int textSizeAppName = 0;
		int textSizeCreated = 0;
		int textSizeTimestamp = 0;
		float textSizeRatio = 0;

		int x1 = 0, x2 = 0, y2 = 0, x3 = 0, y3 = 0;

		try {
			resources = context.getResources();
			float scale = resources.getDisplayMetrics().density;

			Bitmap.Config bitmapConfig = bitmap.getConfig();
			// set default bitmap config if none
			if (bitmapConfig == null) {
				bitmapConfig = Bitmap.Config.RGB_565;
			}
			// resource bitmaps are imutable,
			// so we need to convert it to mutable one
			bitmap = bitmap.copy(bitmapConfig, true);
			canvas = new Canvas(bitmap);
			paint = new Paint();

			paint.setAntiAlias(true);

			paint.setColor(Color.WHITE);
			paint.setAlpha(alpha);

			bounds = new Rect();

			paddingLeft = 20;

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			// For PORTRAIT the copy is rotated 90 degrees and the canvas rebound to the new
			// bitmap, so text is laid out on the rotated frame and the returned bitmap has its
			// sides swapped.
			if (orientation == AnimationController.Orientation.PORTRAIT) {
				Matrix mat = new Matrix();
				mat.setRotate(90);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, mat,
						true);

				canvas.setBitmap(bitmap);

				width = bitmap.getWidth();
				height = bitmap.getHeight();
				LogWriter.d(TAG, "to PORTRAIT width=" + width + " height="
						+ height);
			}

			// Both branches use 720, so text size follows the shorter side: a 1280x720 frame gives
			// ratio 1.0 and sizes 12, 8 and 12, each multiplied by display density when set on the
			// paint.
			float base;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				base = 720; // LANDSCAPE : 1280x720
				textSizeRatio = (float) height / base;
			} else {
				base = 720; // PORTRAIT : 720x1280
				textSizeRatio = (float) width / base;
			}
			textSizeAppName = (int) (12 * textSizeRatio);
			textSizeCreated = (int) (8 * textSizeRatio);
			textSizeTimestamp = (int) (12 * textSizeRatio);
			// The negative padding moves the credit baseline below height minus its text height;
			// at ratio 1.0, y2 = height - textHeight + 10.
			paddingBottom = (int) (-10 * textSizeRatio);

			paint.setTypeface(creditFont);
			paint.setTextSize((int) (textSizeAppName * scale));
			paint.getTextBounds(credit, 0, credit.length(), bounds);
			// x is the text's left edge and y its baseline, as drawText expects; paddingLeft stays
			// a fixed 20 pixels whatever the ratio.
			x2 = width - bounds.width() - paddingLeft;
			y2 = height - bounds.height() - paddingBottom;
			canvas.drawText(credit, x2, y2, paint);

			paint.setTypeface(createdByFont);
			paint.setTextSize((int) (textSizeCreated * scale));
			paint.getTextBounds(createdBy, 0, createdBy.length(), bounds);
			// createdBy ends 10 pixels left of where the credit starts.
			x1 = x2 - bounds.width() - 10;
			canvas.drawText(createdBy, x1, y2, paint);

			paint.setTypeface(createdByFont);
			paint.setTextSize((int) (textSizeTimestamp * scale));
			paint.getTextBounds(timeStamp, 0, timeStamp.length(), bounds);
			x3 = width - bounds.width() - paddingLeft;
			// The timestamp baseline sits its own text height plus 4 pixels above the credit
			// baseline.
			y3 = y2 - bounds.height() - 4;
			canvas.drawText(timeStamp, x3, y3, paint);

		} catch (Exception e) {
			return null;
		}
		return bitmap;
	}

	/**
	 * Draws a centred layout on a mutable copy of bitmap: with a logo, the logo is centred and
	 * createdBy and timeStamp are stacked above it; without one, only timeStamp is drawn near the
	 * centre. On this path credit only selects the layout and is never drawn.
	 */
	public static Bitmap drawCreditAndTimestamp(Context context, Bitmap bitmap,
			String createdBy, Typeface createdByFont, String credit,
			Typeface creditFont, String timeStamp, int alpha,
			AnimationController.Orientation orientation, Bitmap appLogoBitmap) {
		Canvas canvas = null;
		Paint paint = null;
		Rect bounds = null;
		Resources resources = null;
		int paddingTop = 0;
		int textSizeAppName = 0;
		int textSizeCreated = 0;
		int textSizeTimestamp = 0;
		float textSizeRatio = 0;

		int x1 = 0, y1 = 0, x2 = 0, y2 = 0, x3 = 0, y3 = 0;

		// An empty credit falls back to drawTimestamp's corner layout; credit must be non-null
		// because this check runs outside the try.
		if (credit.equals("")) {
			return drawTimestamp(context, bitmap, createdBy, createdByFont,
					credit, creditFont, timeStamp, alpha, orientation);
		}

		try {
			resources = context.getResources();
			float scale = resources.getDisplayMetrics().density;

			Bitmap.Config bitmapConfig = bitmap.getConfig();
			// set default bitmap config if none
			if (bitmapConfig == null) {
				bitmapConfig = Bitmap.Config.RGB_565;
			}
			// resource bitmaps are imutable,
			// so we need to convert it to mutable one
			bitmap = bitmap.copy(bitmapConfig, true);
			canvas = new Canvas(bitmap);
			paint = new Paint();

			paint.setAntiAlias(true);

			paint.setColor(Color.WHITE);
			paint.setAlpha(alpha);

			bounds = new Rect();

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			if (orientation == AnimationController.Orientation.PORTRAIT) {
				Matrix mat = new Matrix();
				mat.setRotate(90);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, mat,
						true);

				canvas.setBitmap(bitmap);

				width = bitmap.getWidth();
				height = bitmap.getHeight();
				LogWriter.d(TAG, "to PORTRAIT width=" + width + " height="
						+ height);
			}

			float base;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				base = 720; // LANDSCAPE : 1280x720
				textSizeRatio = (float) height / base;
			} else {
				base = 720; // PORTRAIT : 720x1280
				textSizeRatio = (float) width / base;
			}

			// At ratio 1.0 (shorter side 720) the sizes are 24, 14 and 18 and the padding 4
			// pixels, each text size then multiplied by display density.
			textSizeAppName = (int) (24 * textSizeRatio);
			textSizeCreated = (int) (14 * textSizeRatio);
			textSizeTimestamp = (int) (18 * textSizeRatio);
			paddingTop = (int) (4 * textSizeRatio);

			if (appLogoBitmap != null) {

				// The logo's target size is its own size times textSizeRatio; e.g. a 200x100 logo
				// on a 1080-wide portrait frame (ratio 1.5) asks for 300x150.
				int sx = (int) (appLogoBitmap.getWidth() * textSizeRatio);
				int sy = (int) (appLogoBitmap.getHeight() * textSizeRatio);
				Bitmap logoPartBitmap = Utility.resizeBitmap(appLogoBitmap, sx,
						sy);
				x2 = (width - logoPartBitmap.getWidth()) / 2;
				y2 = (height - logoPartBitmap.getHeight()) / 2;
				canvas.drawBitmap(logoPartBitmap, x2, y2, paint);

				// Fake bold stays on for both following text lines.
				paint.setFakeBoldText(true);

				paint.setTypeface(createdByFont);
				paint.setTextSize((int) (textSizeCreated * scale));
				paint.getTextBounds(createdBy, 0, createdBy.length(), bounds);
				x1 = (width - bounds.width()) / 2;
				// The createdBy baseline sits paddingTop above the logo's top edge; the timestamp
				// baseline then sits its text height plus paddingTop above that.
				y1 = y2 - paddingTop;
				canvas.drawText(createdBy, x1, y1, paint);

				paint.setTypeface(createdByFont);
				paint.setTextSize((int) (textSizeTimestamp * scale));
				paint.getTextBounds(timeStamp, 0, timeStamp.length(), bounds);
				x3 = (width - bounds.width()) / 2;
				y3 = y1 - bounds.height() - paddingTop;
				canvas.drawText(timeStamp, x3, y3, paint);
			} else {

				paint.setTypeface(createdByFont);
				paint.setTextSize((int) (textSizeTimestamp * scale));
				paint.getTextBounds(timeStamp, 0, timeStamp.length(), bounds);
				x3 = (width - bounds.width()) / 2;
				// y3 is a baseline, so the glyphs sit above the exact vertical centre.
				y3 = (height - bounds.height()) / 2;
				canvas.drawText(timeStamp, x3, y3, paint);

			}

		} catch (Exception e) {
			return null;
		}
		return bitmap;
	}

	/**
	 * Encodes the whole width x height YUV frame as JPEG at quality 80 into fos; the stream is not
	 * closed here, so the caller still owns it.
	 */
	public static void compressJpegImageFromYUV(byte[] data, int format,
			int width, int height, FileOutputStream fos) {
		YuvImage image = new YuvImage(data, format, width, height, null);
		image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 80,
				fos);
	}

	/**
	 * Converts a YUV frame to a Bitmap by encoding it to JPEG at quality 80 in memory and decoding
	 * that, asking for RGB_565, which uses half the memory per pixel of ARGB_8888; the round trip
	 * is lossy.
	 */
	public static Bitmap getBitmapImageFromYUV(byte[] data, int format,
			int width, int height) {
		YuvImage yuvimage = new YuvImage(data, format, width, height, null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		yuvimage.compressToJpeg(new Rect(0, 0, width, height), 80, baos);
		byte[] jdata = baos.toByteArray();
		BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
		bitmapFatoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		Bitmap bmp = BitmapFactory.decodeByteArray(jdata, 0, jdata.length,
				bitmapFatoryOptions);
		return bmp;

	}

}
