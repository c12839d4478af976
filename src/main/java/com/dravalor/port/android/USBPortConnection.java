/*
 * Opens a USB printer through Android's USB host API and fits it to DeviceConnection's send and
 * receive. The constructor takes the bulk endpoints of interface 0, claims that interface and
 * binds one UsbRequest to the IN endpoint. It then gives connect a Closeable that frees the
 * request, the interface and the device together. Writes are blocking bulk transfers, and reads
 * queue the request and wait for it.
 */
package com.dravalor.port.android;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A printer on USB: requests go out on its bulk OUT endpoint, answers come in on its bulk IN endpoint.
 */
public class USBPortConnection extends DeviceConnection {

	/**
	 * Milliseconds a bulk OUT transfer may take before it fails.
	 */
	private static final int TIMEOUT = 5000;

	private final UsbDeviceConnection connection;
	private final UsbRequest request = new UsbRequest();
	private UsbEndpoint out;
	private UsbEndpoint in;

	public USBPortConnection(UsbManager manager, UsbDevice device) throws IOException {
		this(device, manager.openDevice(device));
	}

	/**
	 * @param connection the device as UsbManager.openDevice opened it
	 */
	public USBPortConnection(UsbDevice device, UsbDeviceConnection connection) throws IOException {
		if (connection == null) throw new IOException("cannot open " + device.getDeviceName());
		this.connection = connection;
		final UsbInterface usbInterface = device.getInterface(0);
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
			// Any bulk endpoint that is not OUT is taken as IN, and with several in one direction
			// the last one wins.
			if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) out = endpoint;
			else in = endpoint;
		}
		if (out == null || in == null || !connection.claimInterface(usbInterface, true)
				|| !request.initialize(connection, in)) {
			// The device is closed here because connect has not yet been given the Closeable that
			// would close it.
			connection.close();
			throw new IOException("cannot use the bulk endpoints of " + device.getDeviceName());
		}
		connect(null, null, new Closeable() {
			public void close() {
				request.close();
				USBPortConnection.this.connection.releaseInterface(usbInterface);
				USBPortConnection.this.connection.close();
			}
		});
	}

	@Override
	protected void send(byte[] data) throws IOException {
		if (connection.bulkTransfer(out, data, data.length, TIMEOUT) < 0) throw new IOException("bulk transfer failed");
	}

	@Override
	protected int receive(byte[] buffer) throws IOException {
		ByteBuffer packet = ByteBuffer.allocate(in.getMaxPacketSize());
		// A failed queue, or a requestWait result that is not this request, gives -1.
		if (!request.queue(packet) || connection.requestWait() != request) return -1;
		// After flip the buffer reads from the start the bytes the transfer wrote, which are at
		// most one max packet.
		packet.flip();
		int count = packet.remaining();
		packet.get(buffer, 0, count);
		return count;
	}
}
