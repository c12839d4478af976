/*
 * Connects to the printer over TCP, then hands DeviceConnection the socket's streams and the
 * socket to close.
 */
package com.dravalor.port.android;

import java.io.IOException;
import java.net.Socket;

/**
 * A printer on the network, over TCP.
 */
public class WiFiPortConnection extends DeviceConnection {

	public WiFiPortConnection(String address, int port) throws IOException {
		Socket socket = new Socket(address, port);
		connect(socket.getInputStream(), socket.getOutputStream(), socket);
	}
}
