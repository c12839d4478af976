package com.dravalor.jpos.printer;

import com.dravalor.jpos.command.EPOST;
import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.android.DeviceConnection;

import java.io.UnsupportedEncodingException;

/**
 * EPOST labels sent to a printer: the commands go out in the character set when the label is printed.
 */
public class EPOSTPrinter extends EPOST {

	/**
	 * A printer on the shared queue (the shared Bluetooth link).
	 */
	public EPOSTPrinter(String charSet) {
		this(RequestQueue.getInstance(), charSet);
	}

	public EPOSTPrinter(DeviceConnection connection, String charSet) {
		this(connection.getQueue(), charSet);
	}

	private EPOSTPrinter(RequestQueue requestQueue, String charSet) {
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
