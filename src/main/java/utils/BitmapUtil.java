/*
 * Decodes an image stream into a Bitmap shrunk by an integer sample factor, chosen from a limit on
 * side length, a limit on total pixels, or both, where -1 turns a limit off. decodeSampledBitmap
 * first reads only the bounds, rewinds the stream, passes the measured size to computeSampleSize
 * and then decodes for real with that factor. The stream must support mark and reset.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * Example: a 4000x3000 image with maxSize 1000 gives upperBound min(4, 3) = 3, and with
	 * maxNumPixels 1,000,000 gives lowerBound ceil(sqrt(12)) = 4, so 4 wins. With the pixel limit
	 * off, the result is 3.
	 */
	private static int computeSampleSize(BitmapFactory.Options options,
			int maxSize, int maxNumPixels) {
		int roundedSize;
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumPixels));

		// If maxSize exceeds either side, floor gives 0 here, which is below lowerBound (at least
		// 1), so lowerBound is returned.
		int upperBound = (maxSize == -1) ? 128 : (int) Math.min(
				Math.floor(w / maxSize), Math.floor(h / maxSize));

		if (upperBound < lowerBound) {

			return lowerBound;
		}

		if ((maxNumPixels == -1) && (maxSize == -1)) {
			roundedSize = 1;
		} else if (maxSize != -1) {
			roundedSize = upperBound;
		} else {
			roundedSize = lowerBound;
		}

		return roundedSize;
	}

	public static Bitmap decodeSampledBitmap(int maxSize, int maxNumPixels, InputStream imageStream, BitmapFactory.Options decodeOptions) throws IOException
	{
		Bitmap bitmap = null;
		try
		{
			if(decodeOptions == null)
				decodeOptions = new BitmapFactory.Options();
			// A bounds-only pass first gives computeSampleSize the image's size; the stream is
			// then rewound for the real decode.
			decodeOptions.inJustDecodeBounds = true;
			// The mark limit of Integer.MAX_VALUE keeps every byte the bounds pass reads, so reset
			// can rewind to the start.
			imageStream.mark(Integer.MAX_VALUE);
			BitmapFactory.decodeStream(imageStream, null, decodeOptions);
			imageStream.reset();

			decodeOptions.inSampleSize = computeSampleSize(decodeOptions, maxSize, maxNumPixels);
			decodeOptions.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
		}catch(OutOfMemoryError e)
		{
			// On OutOfMemoryError the error is logged and null is returned.
			Log.e("BitmapUtil", "Got oom exception ", e);
		}
		return bitmap;
	}
}
