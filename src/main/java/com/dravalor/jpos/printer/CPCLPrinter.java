package com.dravalor.jpos.printer;

import com.dravalor.jpos.command.CPCL;
import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.android.DeviceConnection;

import java.io.UnsupportedEncodingException;

/**
 * CPCL labels sent to a printer: the commands go out in the character set when the label is printed.
 */
public class CPCLPrinter extends CPCL {

	/**
	 * A printer on the shared queue (the shared Bluetooth link).
	 */
	public CPCLPrinter(String charSet) {
		this(RequestQueue.getInstance(), charSet);
	}

	public CPCLPrinter(DeviceConnection connection, String charSet) {
		this(connection.getQueue(), charSet);
	}

	private CPCLPrinter(RequestQueue requestQueue, String charSet) {
		this.requestQueue = requestQueue;
		this.charSet = charSet;
	}

	@Override
	public void printForm() throws UnsupportedEncodingException {
		super.printForm();
		requestQueue.addRequest(getBuffer().toString().getBytes(charSet));
		clearBuffer();
	}
}
