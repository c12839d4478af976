package com.dravalor.jpos.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * Loads an image as gray levels (0 black to 255 white), int[width][height],
 * for MobileImageConverter to threshold or dither.
 */
public class ImageLoader {

	private static final int THRESHOLD = 128;

	/**
	 * @return the image file's gray levels, or null when the file cannot be decoded
	 */
	public int[][] imageLoad(String path) {
		return imageLoadGrayscale(path);
	}

	public int[][] imageLoadGrayscale(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) return null;
		return getByteArrayGrayscale(bitmap);
	}

	public int[][] getByteArray(Bitmap bitmap) {
		return getByteArrayGrayscale(bitmap);
	}

	/**
	 * Transparent pixels count as the white of the paper.
	 */
	public int[][] getByteArrayGrayscale(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		int[][] gray = new int[width][height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int color = pixels[y * width + x];
				int luma = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
				gray[x][y] = 255 - Color.alpha(color) * (255 - luma) / 255;
			}
		}
		return gray;
	}

	/**
	 * @return the gray level under which a pixel prints as a dot
	 */
	public int getThresHoldValue() {
		return THRESHOLD;
	}
}
