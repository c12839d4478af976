package com.dravalor.jpos.request;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * The printer's outgoing requests, first in, first out. A port takes them in order.
 */
public class RequestQueue {

	private static RequestQueue sharedQueue;

	private final LinkedBlockingDeque<byte[]> requests = new LinkedBlockingDeque<byte[]>();

	/**
	 * @return the one queue shared by the callers that have no DeviceConnection
	 */
	public static synchronized RequestQueue getInstance() {
		if (sharedQueue == null) sharedQueue = new RequestQueue();
		return sharedQueue;
	}

	public void addRequest(byte[] request) {
		requests.offerLast(request);
	}

	/**
	 * @param last true to append the request, false to put it ahead of the waiting ones
	 */
	public void addRequest(byte[] request, boolean last) {
		if (last) requests.offerLast(request);
		else requests.offerFirst(request);
	}

	/**
	 * Waits for the next request and takes it.
	 */
	public byte[] takeRequest() throws InterruptedException {
		return requests.takeFirst();
	}
}
