/*
 * Decodes a small square bitmap for a file path. Media files get a video thumbnail from
 * MediaUtils, which is squared and returned without caching. Other files are sampled down while
 * decoding, squared by MessageHelper.squareImage, then turned or flipped to match their EXIF
 * orientation. The result is stored in the bitmap cache under the path, with the optional prefix
 * in front. The cache class used for both init and put is chosen by API level.
 */
package com.talvevo.vcorganizer.messaging;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import com.talvevo.vcorganizer.Logger;

public class BitmapLoader {

	@SuppressLint("NewApi")
	public static Bitmap decodeScaledBitmap(String prefix, String strFilePath, int targetWidth, Bitmap defaultIcon) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			BitmapCache.init();
		} else {
			SupportBitmapCache.init();
		}

		try {

			int required_width = targetWidth;
			Bitmap original_bitmap = null;

			boolean is_file_media = MessageHelper.isMediaFile(strFilePath);
			if (is_file_media) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					original_bitmap = MediaUtils.createVideoThumbnail(strFilePath);
					original_bitmap = MessageHelper.squareImage(original_bitmap, targetWidth);
				}
				// Below Froyo no thumbnail is made, so the bitmap stays null and defaultIcon is
				// returned.
				if (original_bitmap == null)
					return defaultIcon;
				return original_bitmap;
			}

			// read the EXIF orientation
			ExifInterface ex = new ExifInterface(strFilePath);
			int orientation = ex.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			boolean is_rotate = false;
			Matrix matrix = new Matrix();
			// The flip and transpose cases also set is_rotate, so they also take the height-based
			// sample size and the matrix step.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.setRotate(90);
				is_rotate = true;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.setRotate(180);
				is_rotate = true;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.setRotate(-90);
				is_rotate = true;
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.setScale(-1, 1);
				is_rotate = true;
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				is_rotate = true;
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				is_rotate = true;
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				is_rotate = true;
				break;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(strFilePath, options);

			// E.g. with targetWidth 200, a rotated image 1600 high gives ceil(1600 / 100) = 16,
			// and an unrotated one 1000 wide gives ceil(1000 / 200) = 5. The half width uses
			// integer division, and BitmapFactory rounds the sample size down to a power of two.
			int scale = 0;
			if (is_rotate) {
				scale = (int) Math.ceil((float) options.outHeight / (required_width / 2));
			} else {
				scale = (int) Math.ceil((float) options.outWidth / (required_width));
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			original_bitmap = BitmapFactory.decodeFile(strFilePath, options);

			original_bitmap = MessageHelper.squareImage(original_bitmap, targetWidth);

			if (is_rotate) {
				original_bitmap = Bitmap.createBitmap(original_bitmap, 0, 0, original_bitmap.getWidth(), original_bitmap.getHeight(), matrix, true);
			}

			String strFileKey = strFilePath;

			if (prefix != null) {
				strFileKey = prefix + strFileKey;
			}

			Logger.log("strFileKey:" + strFileKey);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				BitmapCache.put(strFileKey, original_bitmap);
			} else {
				SupportBitmapCache.put(strFileKey, original_bitmap);
			}

			return original_bitmap;

		} catch (Exception e) {
			// Any failure, such as an unreadable file, returns null rather than defaultIcon.
			Logger.log("Load image Error:" + e.getMessage());
			return null;
		}

	}
}
