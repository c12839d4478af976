package com.dravalor.jpos.request;

/**
 * Reads what the printer sent over the shared (Bluetooth) link, waiting up to a time-out.
 */
public class BlockingReadICR {

	private static final ReceiveBuffer received = new ReceiveBuffer();

	private final int timeout;

	/**
	 * @param timeout the longest wait in milliseconds
	 */
	public BlockingReadICR(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Hands the readers bytes that the shared port received.
	 */
	public static void putData(byte[] data, int length) {
		received.put(data, length);
	}

	static void release() {
		received.release();
	}

	/**
	 * Waits for received bytes and moves them into the buffer.
	 *
	 * @return the count of bytes moved, or -1 when none came in time
	 */
	public int readData(byte[] buffer) throws InterruptedException {
		return received.take(buffer, timeout);
	}
}
