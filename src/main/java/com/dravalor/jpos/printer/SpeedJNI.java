package com.dravalor.jpos.printer;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * The compression behind CPCL's ZCG command (zlib format).
 */
public class SpeedJNI {

	private byte[] compressed;

	/**
	 * Compresses the first len bytes of data and keeps the result.
	 *
	 * @return the compressed length
	 */
	public int CheckLength(byte[] data, int len) {
		Deflater deflater = new Deflater();
		deflater.setInput(data, 0, len);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		while (!deflater.finished()) {
			out.write(chunk, 0, deflater.deflate(chunk));
		}
		deflater.end();
		compressed = out.toByteArray();
		return compressed.length;
	}

	/**
	 * Copies len bytes of the kept compressed data into dst.
	 */
	public void CopyLength(byte[] dst, int len) {
		System.arraycopy(compressed, 0, dst, 0, len);
	}

	public void ClearLength() {
		compressed = null;
	}
}
