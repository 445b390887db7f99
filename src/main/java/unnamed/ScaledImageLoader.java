/*
 * Loads JPEG data and its size through Alerts.readImageData, picks a target size, and decodes the
 * data at that size with ScalableJPGImage. Scales are in units of 1/10000, where 10000 is 1:1. The
 * fitted scale is used only when the settings allow enlarging or shrinking. The result is then
 * clamped to FileBrowser's maximum size, keeping its proportions. System.gc runs on every exit,
 * including thrown exceptions and errors.
 */
package unnamed;

import com.motorola.extensions.ScalableJPGImage;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class ScaledImageLoader {
	static {
		MultiME.classLoaded("cn");
	}

	public static Image loadScaledImage(String file, int maxWidth,
			int maxHeight, int[] outSize) throws Exception {
		Image returned = null;
		ScalableJPGImage scalable = null;
		byte[] jpegData = null;

		int[] size = new int[2];

		int origScale = 10000;

		int scale = 0;

		int scaledWidth = 0;
		int scaledHeight = 0;

		try {
			jpegData = Alerts.readImageData(file, size, outSize);

			scaledWidth = size[0];
			scaledHeight = size[1];

			origScale = 10000; // The image does not have a scale (scaled to
			// 1:1).
			int scaleX = (maxWidth * origScale) / scaledWidth;
			int scaleY = (maxHeight * origScale) / scaledHeight;

			// For a 2000 by 1000 image in a 200 by 200 box, scaleX is 1000 and scaleY 2000. The
			// smaller, 1000, fits both sides, giving 200 by 100 when shrinkToFit is set.
			scale = Math.min(scaleX, scaleY);

			if ((Settings.enlargeToFit && scale > origScale)
					|| (Settings.shrinkToFit && scale < origScale)) {
				scaledWidth = (((scaledWidth * scale) / origScale));
				scaledHeight = (((scaledHeight * scale) / origScale));
			}

			if (scaledWidth > FileBrowser.maxWidth
					|| scaledHeight > FileBrowser.maxHeight) { // the device
				// cannot handle this image size.
				// Scale it down manually.

				int testWidth = FileBrowser.maxWidth;
				// Width is fitted first. If the matching height is still too tall, height is
				// fitted and width follows from it.
				int testHeight = (testWidth * scaledHeight) / scaledWidth;

				if (testHeight > FileBrowser.maxHeight) { // still too big,
					// another way
					// around!

					testHeight = FileBrowser.maxHeight;
					testWidth = (testHeight * scaledWidth) / scaledHeight;
				}

				scaledWidth = testWidth;
				scaledHeight = testHeight;
			}

			scalable = ScalableJPGImage.createImage(jpegData, 0, jpegData.length,
					scaledWidth, scaledHeight);

			if (scalable != null) {
				returned = scalable.getImage();
			}
		} catch (Exception e) {
			System.gc();
			throw e;
		} catch (Error err) {
			System.gc();
			throw err;
		}

		System.gc();

		return returned;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cn");
	}

	public static void staticSuperCleaningRoutine() {}
}
