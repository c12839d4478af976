package com.dravalor.port.android;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dravalor.jpos.request.BlockingReadICR;
import com.dravalor.jpos.request.RequestQueue;

import java.io.IOException;
import java.util.UUID;

/**
 * The shared Bluetooth link to a printer, over RFCOMM (the serial port profile): it sends the requests of
 * RequestQueue.getInstance() and hands what the printer answers to BlockingReadICR and BlockingReadBleICR.
 * StandardPG and UPlusVAN use it when they have no DeviceConnection.
 */
public class BluetoothPortConnection extends DeviceConnection {

	/**
	 * This is the well-known UUID of the Serial Port Profile, which RFCOMM printers offer.
	 */
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothSocket socket;

	public BluetoothPortConnection(BluetoothDevice device) throws IOException {
		// Uses the shared queue, so requests put on RequestQueue.getInstance() from anywhere go
		// out on this link.
		super(RequestQueue.getInstance());
		socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
		try {
			socket.connect();
		} catch (IOException e) {
			// A failed connect closes the socket and rethrows, so no half-open object is ever
			// returned.
			socket.close();
			throw e;
		}
		connect(socket.getInputStream(), socket.getOutputStream(), socket);
	}

	public BluetoothSocket getSocket() {
		return socket;
	}

	@Override
	protected void received(byte[] data, int length) {
		// The bytes go only to BlockingReadICR and never to this connection's own buffer. Because
		// of that, read and readData here find nothing until the buffer closes.
		BlockingReadICR.putData(data, length);
	}
}
