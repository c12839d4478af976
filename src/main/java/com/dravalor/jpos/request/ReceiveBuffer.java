package com.dravalor.jpos.request;

import java.io.ByteArrayOutputStream;

/**
 * Bytes received from a printer, kept in order until a reader takes them.
 */
public class ReceiveBuffer {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private boolean closed = false;
	// counts the releases: a reader that sees it change stops waiting
	private int releases = 0;

	public synchronized void put(byte[] data, int length) {
		bytes.write(data, 0, length);
		notifyAll();
	}

	/**
	 * Lets the readers that wait now go without bytes.
	 */
	public synchronized void release() {
		releases++;
		notifyAll();
	}

	/**
	 * No bytes come any more: the link is gone.
	 */
	public synchronized void close() {
		closed = true;
		notifyAll();
	}

	/**
	 * Moves the bytes already received into the buffer, without waiting.
	 *
	 * @return the count of bytes moved, 0 if none, -1 if none and closed
	 */
	public synchronized int take(byte[] buffer) {
		if (bytes.size() == 0) return closed ? -1 : 0;
		byte[] data = bytes.toByteArray();
		int count = Math.min(data.length, buffer.length);
		System.arraycopy(data, 0, buffer, 0, count);
		bytes.reset();
		bytes.write(data, count, data.length - count);
		return count;
	}

	/**
	 * Waits up to the time-out for bytes and moves them into the buffer.
	 *
	 * @return the count of bytes moved, or -1 when none came
	 */
	public synchronized int take(byte[] buffer, long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		int release = releases;
		while (bytes.size() == 0) {
			long left = end - System.currentTimeMillis();
			if (left <= 0 || closed || release != releases) return -1;
			wait(left);
		}
		return take(buffer);
	}
}
