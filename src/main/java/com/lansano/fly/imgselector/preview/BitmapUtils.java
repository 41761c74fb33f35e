package com.lansano.fly.imgselector.preview;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for share thumbnails.
 */
public class BitmapUtils {

	/**
	 * Encodes the bitmap as a JPEG.
	 *
	 * @param needRecycle recycle the bitmap once it is encoded
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Scales the bitmap down so that its longer side is maxSize, keeping the aspect ratio. The
	 * result is always a new bitmap (a copy when it already fits), so it may be recycled without
	 * touching the source.
	 */
	public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();
		if (width <= maxSize && height <= maxSize) {
			return image.copy(image.getConfig() == null ? Bitmap.Config.ARGB_8888 : image.getConfig(), false);
		}
		float ratio = (float) width / (float) height;
		if (ratio > 1) {
			width = maxSize;
			height = Math.max(1, (int) (maxSize / ratio));
		} else {
			height = maxSize;
			width = Math.max(1, (int) (maxSize * ratio));
		}
		return Bitmap.createScaledBitmap(image, width, height, true);
	}
}
