package com.dravalor.jpos.image;

import java.util.Arrays;

/**
 * Converts gray levels, int[width][height], to a 1-bit raster: rows top first,
 * (width + 7) / 8 bytes a row, the leftmost pixel in the high bit, 1 for a dot.
 */
public class MobileImageConverter {

	private int byteWidth = 0;
	private int height = 0;

	public int getByteWidth(int width) {
		return (width + 7) / 8;
	}

	public byte[] convertBitImage(int[][] image, int threshold) {
		return convertDitherBitImage(image, threshold, 0, 0);
	}

	/**
	 * @param rotate 180 turns the image
	 */
	public byte[] convertBitImageRotate(int[][] image, int threshold, int rotate) {
		return convertDitherBitImage(image, threshold, rotate, 0);
	}

	/**
	 * Keeps cutWidth of the image's width columns: the first ones, or with rotate 1 (a label turned
	 * by 180 degrees, whose image comes already turned) the last ones, where its first columns now lie.
	 */
	public byte[] convertBitImageWidth(int[][] image, int threshold, int width, int cutWidth, int rotate) {
		int first = (rotate == 1) ? width - cutWidth : 0;
		return convertBitImage(Arrays.copyOfRange(image, first, first + cutWidth), threshold);
	}

	/**
	 * @param rotation 180 turns the image
	 * @param dither 0 for the threshold, otherwise error diffusion on the gray levels
	 */
	public byte[] convertDitherBitImage(int[][] image, int threshold, int rotation, int dither) {
		int width = image.length;
		height = image[0].length;
		byteWidth = getByteWidth(width);

		int[][] level = new int[width][height];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				level[x][y] = (rotation == 180) ? image[width - 1 - x][height - 1 - y] : image[x][y];
			}
		}

		byte[] raster = new byte[byteWidth * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean dot = level[x][y] < threshold;
				if (dither != 0) {
					// Floyd-Steinberg: the error of this pixel goes to the pixels not yet done
					int error = level[x][y] - (dot ? 0 : 255);
					spread(level, x + 1, y, error * 7 / 16);
					spread(level, x - 1, y + 1, error * 3 / 16);
					spread(level, x, y + 1, error * 5 / 16);
					spread(level, x + 1, y + 1, error / 16);
				}
				if (dot) raster[y * byteWidth + x / 8] |= (byte) (0x80 >> (x % 8));
			}
		}
		return raster;
	}

	private void spread(int[][] level, int x, int y, int error) {
		if (x >= 0 && x < level.length && y < level[x].length) level[x][y] += error;
	}

	/** @return the low byte of the last converted image's byte width */
	public int getxL() {
		return byteWidth & 0xff;
	}

	/** @return the high byte of the last converted image's byte width */
	public int getxH() {
		return (byteWidth >> 8) & 0xff;
	}

	/** @return the low byte of the last converted image's height */
	public int getyL() {
		return height & 0xff;
	}

	/** @return the high byte of the last converted image's height */
	public int getyH() {
		return (height >> 8) & 0xff;
	}
}
