package com.dravalor.jpos.request;

import android.os.Handler;

/**
 * A watchdog for a read on the shared link: unless it is interrupted first, after the time-out
 * it releases the readers still waiting and tells the handler, if one is given (12, read time-out).
 */
public class TimeOutStripe implements Runnable {

	private final Handler handler;
	private final int timeout;

	public TimeOutStripe(Handler handler, int timeout) {
		this.handler = handler;
		this.timeout = timeout;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			return;
		}
		BlockingReadICR.release();
		if (handler != null) handler.sendEmptyMessage(12);
	}
}
