package com.dravalor.jpos.printer;

import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.android.DeviceConnection;

import java.io.UnsupportedEncodingException;

/**
 * ESC/POS text sent to a printer, in a character set: VISCII and FARSI are the printer's own code pages,
 * any other is a Java character set.
 */
public class ESCPOSPrinter {

	public static final String VISCII = "VISCII";
	public static final String FARSI = "FARSI";

	private final OLEPOSCommand command;
	private final RequestQueue requestQueue;
	private final String charSet;

	/**
	 * A printer on the shared queue (the shared Bluetooth link).
	 */
	public ESCPOSPrinter(String charSet) {
		this(RequestQueue.getInstance(), charSet);
	}

	public ESCPOSPrinter(DeviceConnection connection, String charSet) {
		this(connection.getQueue(), charSet);
	}

	private ESCPOSPrinter(RequestQueue requestQueue, String charSet) {
		this.command = new OLEPOSCommand(charSet, requestQueue);
		this.requestQueue = requestQueue;
		this.charSet = charSet;
	}

	/**
	 * Prints text with JPOS escape sequences (ESC "|bC", ESC "|cA", ESC "|1lF", ESC "|10dB" and the others).
	 *
	 * @return 0, or 2 when a character is outside the VISCII or FARSI code page: then nothing is sent
	 */
	public int printNormal(String text) throws UnsupportedEncodingException {
		if (VISCII.equals(charSet)) return command.parseVisciiCMD(text);
		if (FARSI.equals(charSet)) return command.parseFarsiCMD(text);
		command.parseJposCMD(text);
		return 0;
	}

	/**
	 * Sends the text as it is, in the character set.
	 *
	 * @return 0, or 2 when a character is outside the VISCII or FARSI code page: then nothing is sent
	 */
	public int printText(String text) throws UnsupportedEncodingException {
		if (VISCII.equals(charSet)) return command.convertSendViscii(text);
		if (FARSI.equals(charSet)) return command.convertSendFarsi(text);
		requestQueue.addRequest(text.getBytes(charSet));
		return 0;
	}

	/**
	 * @param mode 1 to start each ESC "|N" (back to normal) with a line feed
	 */
	public void setWeb(int mode) {
		command.setWeb(mode);
	}
}
