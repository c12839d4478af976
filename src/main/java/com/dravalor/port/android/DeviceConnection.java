package com.dravalor.port.android;

import com.dravalor.jpos.request.ReceiveBuffer;
import com.dravalor.jpos.request.RequestQueue;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection to one printer: it sends the requests of its queue in order and keeps what the printer answers.
 */
public abstract class DeviceConnection {

	private final RequestQueue queue;
	private final ReceiveBuffer received = new ReceiveBuffer();
	/**
	 * This is the default wait of readData, in milliseconds, until setDevTimeout changes it.
	 */
	private int devTimeout = 3000;
	private InputStream input;
	private OutputStream output;
	private Closeable link;
	private Thread sender;
	private Thread receiver;
	private volatile boolean closed;

	protected DeviceConnection() {
		this(new RequestQueue());
	}

	protected DeviceConnection(RequestQueue queue) {
		this.queue = queue;
	}

	/**
	 * Starts sending the queued requests to the output and receiving from the input.
	 *
	 * @param link closed by close()
	 */
	protected void connect(InputStream input, OutputStream output, Closeable link) {
		this.input = input;
		this.output = output;
		this.link = link;
		sender = new Thread(new Runnable() {
			public void run() {
				try {
					// Checked between requests; takeRequest blocks until a request comes or close
					// interrupts it.
					while (!closed) {
						byte[] request = queue.takeRequest();
						try {
							send(request);
						} catch (IOException e) {
							// this request is lost; the ones after it are still sent
						}
					}
				} catch (InterruptedException e) {
					// closed
				}
			}
		}, "printer sender");
		receiver = new Thread(new Runnable() {
			public void run() {
				// One buffer is reused for every read. received must use or copy the bytes before
				// it returns.
				byte[] buffer = new byte[1024];
				try {
					int count;
					// -1 from receive ends the loop; reads of 0 bytes are skipped and not handed
					// on.
					while ((count = receive(buffer)) >= 0) {
						if (count > 0) received(buffer, count);
					}
				} catch (IOException e) {
					// closed
				}
				// Closing the buffer also on a lost link makes read return -1 and ends waits in
				// readData.
				received.close();
			}
		}, "printer receiver");
		// Daemon threads, so an unclosed connection does not keep the process alive.
		sender.setDaemon(true);
		receiver.setDaemon(true);
		sender.start();
		receiver.start();
	}

	protected void send(byte[] request) throws IOException {
		output.write(request);
		output.flush();
	}

	/**
	 * @return the count of bytes received into the buffer, or -1 when the link is gone
	 */
	protected int receive(byte[] buffer) throws IOException {
		return input.read(buffer);
	}

	protected void received(byte[] data, int length) {
		received.put(data, length);
	}

	public RequestQueue getQueue() {
		return queue;
	}

	/**
	 * @param timeout the longest wait of readData, in milliseconds
	 */
	public void setDevTimeout(int timeout) {
		devTimeout = timeout;
	}

	/**
	 * Moves the bytes already received into the buffer, without waiting.
	 *
	 * @return the count of bytes, 0 if none, -1 once closed
	 */
	public int read(byte[] buffer) {
		return received.take(buffer);
	}

	/**
	 * Waits up to the time-out for received bytes and moves them into the buffer.
	 *
	 * @return the count of bytes, or -1 when none came
	 */
	public int readData(byte[] buffer) throws InterruptedException {
		return received.take(buffer, devTimeout);
	}

	public void close() throws IOException {
		// The flag is set before the interrupt, so the sender stops even if the interrupt lands
		// between two requests.
		closed = true;
		sender.interrupt();
		receiver.interrupt();
		received.close();
		// An interrupt does not end a blocked stream read; closing the link does, through the
		// receiver's IOException.
		link.close();
	}
}
