/*
 * Drives a card reader reached through a printer link in bypass mode. Bypass is switched by
 * queuing a short escape command. Each reader command is wrapped in a frame with a 1B 5B 42
 * header, a length, STX/ETX and an XOR checksum, and the reader's replies are put back together in
 * szFinalBuffer. startWatching starts MSRReaderThread. On a BLE link (connection null) it sends a
 * status query, then the user command, then keeps receiving, splitting replies into frames and
 * posting numbered Handler messages. On Wi-Fi or USB it only polls the connection until the data
 * goes quiet or it is stopped. readsize, szFinalBuffer, isERR and isExit are shared by the caller
 * and reader threads without locking.
 */
package com.dravalor.request.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dravalor.jpos.command.ESCPOS;
import com.dravalor.jpos.request.BlockingReadBleICR;
import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.jpos.request.TimeOutStripe;
import com.dravalor.port.android.DeviceConnection;
import com.dravalor.port.android.USBPortConnection;
import com.dravalor.port.android.WiFiPortConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class UPlusVAN {
	/**
	 * Created lazily by getInstance; the public constructor never sets it.
	 */
	private static UPlusVAN uPlusVAN = null;
	String TAG = "UPlusVAN";
	/**
	 * Last complete reply, copied out by the receive methods; the reader thread also cuts frames
	 * off its front in place, so its valid length is readsize, not its array length.
	 */
	private byte szFinalBuffer[];
	private byte szRep[];
	/**
	 * USB reads use this value as their device timeout; BLE reads and their timer thread use it
	 * plus 3000.
	 */
	private int totalStripeTimeout = 10000;
	/**
	 * Byte count gathered by readWaitNonBlock; also posted as arg1 of the first batch of data
	 * messages.
	 */
	private int iTotalReadSize = 0;
	private RequestQueue requestQueue;
	private boolean bBypassEnabled = false;
	private byte enableICRCmd[];
	private Handler handler;
	private byte szUserCommand[];
	private int szUserCommandLen;
	private String hexData;
	private DeviceConnection connection;
	private ESCPOS escpos;
	/**
	 * Volatile because the caller thread sets it while readWaitNonBlock polls it on the reader
	 * thread.
	 */
	private volatile boolean exitForce;
	private Thread icrThread;
	private Thread vanThread;
	/**
	 * Same as enableICRCmd except that the last byte is 0 instead of 1; setBypass queues one or
	 * the other.
	 */
	private byte disableICRCmd[] = {0x1b, 0x5b, 0x49, 0x00,};

	public static final String rawData = "RawData";
	public static final String rawDataSize = "RawDataSize";
	public static final String errorMsg = "ErrorMessage";
  	public static final String track1 = "track1";
	public static final String track2 = "track2";
    public static final String track3 = "track3";

	/**
	 * Leaves connection null, so every read on the singleton takes the BLE path and requests go to
	 * the shared RequestQueue.
	 */
	private UPlusVAN() {
		enableICRCmd = new byte[4];
		enableICRCmd[0] = 0x1b;
		enableICRCmd[1] = 0x5b; //[
		enableICRCmd[2] = 0x49; // I
		enableICRCmd[3] = 1;
		readsize = 0;
		isERR = false;
		isExit = true;
		escpos = new ESCPOS();
		requestQueue = RequestQueue.getInstance();
	}

	/**
	 * connection must be non-null because its queue is fetched here; reads later branch on its
	 * concrete class.
	 */
	public UPlusVAN(DeviceConnection connection) {
		enableICRCmd = new byte[4];
		enableICRCmd[0] = 0x1b;
		enableICRCmd[1] = 0x5b; //[
		enableICRCmd[2] = 0x49; // I
		enableICRCmd[3] = 1;
		readsize = 0;
		isERR = false;
		isExit = true;
		escpos = new ESCPOS();
		requestQueue = connection.getQueue();
		this.connection = connection;
	}

	/**
	 * Only queues the command and records the flag, without waiting for the device; always returns
	 * 0.
	 */
	private int setBypass(boolean bBypassEn) {
		if (bBypassEn) {
			requestQueue.addRequest(enableICRCmd);
			bBypassEnabled = true;
		} else {
			requestQueue.addRequest(disableICRCmd);
			bBypassEnabled = false;
		}
		return 0;
	}

	public void setTimeOut(int timeOut) {
		totalStripeTimeout = timeOut;
	}

	public long getTimeOut() {
		return totalStripeTimeout;
	}

	/**
	 * Creates the instance on first call without locking; that instance has no connection.
	 */
	public static UPlusVAN getInstance() {
		if (null == uPlusVAN)
			uPlusVAN = new UPlusVAN();

		return uPlusVAN;
	}

	/**
	 * Only clears the static reference; a running reader thread and the bypass state of the old
	 * object are left as they are.
	 */
	public void releaseInstance() throws InterruptedException {
		uPlusVAN = null;
	}

	/**
	 * Keeps a copy of the command for the reader thread to send after its status query; any
	 * running reader thread is stopped and replaced.
	 */
	public int startWatching(byte[] sAddPriCmd) throws InterruptedException, IOException {
		szUserCommand = new byte[sAddPriCmd.length];

		System.arraycopy(sAddPriCmd, 0, szUserCommand, 0, sAddPriCmd.length);
		szUserCommandLen = sAddPriCmd.length;

		startICRTask();

		return 0;
	}

	/**
	 * Clearing the command length first means a reader thread that has not yet reached its
	 * user-command step posts message 11 instead.
	 */
	public void stopWatching() throws InterruptedException {
		szUserCommandLen = 0;
		setBypass(false);
		// setHandler must have been called, or this throws before any thread is stopped.
		handler.sendEmptyMessage(8);
		// isExit is true only while a receive is pending, so a status request is queued and the
		// caller waits up to 500 ms for it to clear.
		if(isExit == true) {
			sendPrinterStatus();
			Thread.sleep(200);
			if(isExit == true) {
				Thread.sleep(300);
			}
		}

		killICRTask();
		Thread.sleep(200);
		// vanThread is the BLE timer thread started by the last receive, if any.
		if (vanThread != null && vanThread.isAlive()) {
			vanThread.interrupt();
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Sends the data framed; when no reader thread is alive, bypass is queued first on the same
	 * queue so it goes out ahead of the data. Always returns 0.
	 */
	public int userWrite(byte[] data) {
		try {
			if (icrThread != null && icrThread.isAlive()) {
				SendCmd(data, data.length);
			}
			else {
				setBypass(true);
				SendCmd(data, data.length);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * With isQueue true the bytes are queued raw, without framing; with false they are framed like
	 * the one-argument form.
	 */
	public int userWrite(byte[] data, boolean isQueue) {
		if (!isQueue) {
			try {
				if (icrThread != null && icrThread.isAlive()) {
					SendCmd(data, data.length);
				}
				else {
					setBypass(true);
					SendCmd(data, data.length);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			if (icrThread != null && icrThread.isAlive()) {
				requestQueue.addRequest(data);
			}
			else {
				setBypass(true);
				requestQueue.addRequest(data);
			}
		}
		return 0;
	}

	/**
	 * Returns RecvCmd's negative status after turning bypass off, otherwise the reply length;
	 * bypass stays on after a good read.
	 */
	public int userRead(byte[] data) {
		int nRet = 0;
		setBypass(true);
		try {
			int responseIndex = RecvCmd();
			if (responseIndex != 0) {
				setBypass(false);
				return responseIndex;
			}

			// data must hold at least szFinalBuffer.length bytes, up to 2062.
			for (int i = 0; i < szFinalBuffer.length; i++) {
				data[i] = szFinalBuffer[i];
			}
			return szFinalBuffer.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return nRet;
	}

	public void setExitForce(boolean exit) throws InterruptedException {
		exitForce = exit;
	}

	/**
	 * Returns whether a live reader thread was told to stop.
	 */
	private boolean killICRTask() throws InterruptedException {
		if (icrThread != null && icrThread.isAlive()) {
			setExitForce(true);
			Thread.sleep(300); // watching thread wait until timeout(100ms)
			icrThread.interrupt();
			return true;
		} else {
			return false;
		}
	}

	private void startICRTask() {
		try {
			if (icrThread != null && icrThread.isAlive()) {
				setExitForce(true);
				Thread.sleep(300); // watching thread wait until timeout(100ms)
				icrThread.interrupt();
				icrThread = null;
			}

			// Must be cleared before the new thread starts, or its do-while poll in
			// readWaitNonBlock would run once and exit.
			setExitForce(false);
			icrThread = new Thread(new MSRReaderThread());
			icrThread.start();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void sendPrinterStatus() {
        requestQueue.addRequest(escpos.DLE_EOT(1), false);
	}

	/**
	 * Gives one hex digit of a byte. Example: byte -91 becomes 165; the upper digit is 165/16 =
	 * 10, giving 'A', and the lower is 5, giving '5'.
	 */
	private char uplow(int uplow, boolean upper) {
		int i = 0;
		char c = 0;
		if (uplow < 0) {
			uplow = uplow + 256;
		}

		if (upper)
			i = uplow / 16;
		else
			i = uplow % 16;

		if (i > 9) {
			switch (i) {
				case 10:
					c = 'A';
					break;
				case 11:
					c = 'B';
					break;
				case 12:
					c = 'C';
					break;
				case 13:
					c = 'D';
					break;
				case 14:
					c = 'E';
					break;
				case 15:
					c = 'F';
					break;
			}
		} else {
			i += 0x30;
			c = (char) i;
		}
		return c;
	}

	/**
	 * Prints bytes as "XX " with a line break before every 8th byte and an extra one before every
	 * 16th, so the text starts with two breaks.
	 */
	private String getHexString(byte data[], int len) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++) {
			if (i % 8 == 0)
				sb.append("\r\n");
			if (i % 16 == 0)
				sb.append("\r\n");

			sb.append(uplow(data[i], true));
			sb.append(uplow(data[i], false));
			sb.append(" ");
		}
		return sb.toString();
	}

	/**
	 * Only the first byte is checked: 0 if it is STX (0x02), -1 otherwise.
	 */
	private int CheckResponse(byte[] szReceive) throws UnsupportedEncodingException {
		if (szReceive[0] != 0x02)
			return -1;

		return 0;
	}

	/**
	 * Returns zepePG_Send's 0; szRep is reset here though only receives fill it.
	 */
	private int SendCmd(byte[] szSend, int len) throws UnsupportedEncodingException // For sending command to your program to control codes. Do not use this.
	{
		int retLen = 0;

		szRep = new byte[2062];

		retLen = zepePG_Send(len, szSend);
		return retLen;
	}

	/**
	 * Returns -2 for a two-byte FD FE reply, 0 for a reply starting with STX, and -1 for any other
	 * reply or a failed exchange.
	 */
	private int SendRecvCmd(byte[] szSend, int len) throws UnsupportedEncodingException
	{
		int iLen = 0;

		szRep = new byte[2062];

		iLen = zepePG_SendReceive(len, szSend, szRep);
		if(iLen > 0) {
			if(iLen == 0x02) {
				if( ((szRep[0] & 0xff) == 0xFD) && ((szRep[1] & 0xff) == 0xFE) ) {
					return -2;
				}
			}
			return CheckResponse(szRep);
		}
		else {
		    return -1;
		}

	}

	/**
	 * Returns -3 when nothing was received, -2 for a two-byte FD FE reply, 0 for a reply starting
	 * with STX, otherwise -1.
	 */
	private int RecvCmd() throws UnsupportedEncodingException // For receiving a response from your program to control codes. Do not use this.
	{
		int iLen = 0;

		szRep = new byte[2062];


		try {
			// An interrupt is swallowed and leaves iLen at 0, so the result is -3.
			iLen = zepePG_Receive(szRep);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if(iLen > 0) {
			if(iLen == 0x02) {
				// szFinalBuffer holds the same bytes zepePG_Receive copied into szRep.
				if( ((szFinalBuffer[0] & 0xff) == 0xFD) && ((szFinalBuffer[1] & 0xff) == 0xFE) ) {
					return -2;
				}
			}

			return CheckResponse(szFinalBuffer);
		}
		else {
		    return -3;
		}
	}

	/**
	 * Set by every failed or retried receive step and only cleared by the reader thread.
	 */
	private boolean isERR;
	/**
	 * Set true just before a receive and false once it ends; stopWatching reads it to see whether
	 * a receive is pending.
	 */
	boolean isExit;

	/**
	 * Bytes currently held in szReceive or szFinalBuffer; the reader thread counts it down as it
	 * takes frames off.
	 */
	private int readsize = 0;

	private int zepePG_SendReceive(int sLength, byte[] sCommandto, byte szrecv[]) {
		int i;

		// A length of 0 means the whole array is sent.
		if (sLength == 0)
			sLength = sCommandto.length;

		int wData = 0;
		// Frame is header(3) + length(2) + STX + payload + ETX + checksum. Example: a 3-byte
		// payload gives an 11-byte frame with length bytes 00 06.
		int totalByte = sLength + 8;
		byte[] send = new byte[totalByte];

		byte[] retBuf = new byte[2062];
		byte[] szReceive = new byte[2062];
		boolean isSuccess = false;


		send[wData++] = 0x1b;
		send[wData++] = 0x5b;
		send[wData++] = 0x42;

		send[wData++] = (byte) ((sLength + 3) / 256);	/* length */
		send[wData++] = (byte) ((sLength + 3) % 256);	/* length */

		send[wData++] = 0x02;  /* start */

		for (i = 0; i < sLength; i++) {
			send[wData++] = sCommandto[i];
		}

		send[wData++] = 0x03;  /* end */

		int chksum = 0;
		// XOR runs from index 6, the first payload byte, through the ETX, so it leaves out the STX
		// and the header.
		for (i = 0; i < sLength + 1; i++)
			chksum ^= send[i + 6];
		send[wData++] = (byte) chksum;


		requestQueue.addRequest(send);

		try {
			readsize = 0;
			int tCnt = 0;
			int totalRead = 0;
			int read = 0;
			int length = 0;


			// tCnt only rises on the branch that keeps reading; every other outcome breaks or
			// returns.
			while (tCnt < 5) {

				try {
					Thread.sleep(500);

					// On BLE a timer thread runs during the blocking read and is interrupted once
					// the read returns.
					if (connection == null) { //BLE
						vanThread = new Thread(new TimeOutStripe(null, totalStripeTimeout + 3000));
						vanThread.start();
					}

					read = readByteData(retBuf);
					if (vanThread != null && vanThread.isAlive()) {
						vanThread.interrupt();
					}

					if (read < 0) {
						isExit = false;
						return -1;
					}

					// Stops before a read would overflow the 2062-byte buffer.
					if (read > szReceive.length - totalRead) {
						isExit = false;
						isERR = true;
						return -1;
					}

					System.arraycopy(retBuf, 0, szReceive, totalRead, read);
					totalRead += read;
					readsize = totalRead;

					//full packet check
					if (readsize > 4) {
						// The frame is complete when readsize equals the big-endian length at
						// indices 2-3 plus 2, and the byte before the last is ETX.
						length = ((szReceive[2] & 0xff) * 256) + (szReceive[3] & 0xff);
						if (szReceive[0] == 0x02) {
							if (szReceive[0] == 0x02 &&
									readsize == length + 2 &&
									szReceive[readsize - 2] == 0x03) {

								szFinalBuffer = new byte[readsize];
								for (i = 0; i < readsize; i++) {
									szFinalBuffer[i] = szReceive[i];
								}
								isExit = false;
								isSuccess = true;
								break;
							} else {
								isExit = false;
								isERR = true;
								break;
							}
						} else {
							if (readsize == length + 2) {
								isExit = false;
								isERR = true;
								break;
							} else {
								if (szReceive[1] == 0x02) {
									isExit = false;
									isERR = true;
									break;
								} else {
									isExit = false;
									isERR = true;
									tCnt++;
									continue;
								}
							}

						}
					} else {
						// Four bytes or fewer counts as a failure here, unlike in zepePG_Receive.
						isExit = false;
						isERR = true;
						break;
					}

				} catch (Exception e) {
					isExit = false;
					isERR = true;
					return -1;
				}
			}


		} catch (Exception e) {
			isExit = false;
			isERR = true;
			return -1;
		}


		// szrecv must hold readsize bytes.
		if (isSuccess) {
			for (i = 0; i < readsize; i++) {
				szrecv[i] = szReceive[i];
		}

		} else {
			isExit = false;
			isERR = true;
			return -1;
		}
		return readsize;
	}


	/**
	 * Builds the same frame as zepePG_SendReceive, queues it and returns 0 without waiting.
	 */
	private int zepePG_Send(int sLength, byte[] sCommandto) {
		int i;

		if (sLength == 0)
			sLength = sCommandto.length;

		int wData = 0;
		int totalByte = sLength + 8;
		byte[] send = new byte[totalByte];

		send[wData++] = 0x1b;
		send[wData++] = 0x5b;
		send[wData++] = 0x42;

		send[wData++] = (byte) ((sLength + 3) / 256);    /* length */
		send[wData++] = (byte) ((sLength + 3) % 256);    /* length */

		send[wData++] = 0x02;  /* start */

		for (i = 0; i < sLength; i++) {
			send[wData++] = sCommandto[i];
		}

		send[wData++] = 0x03;  /* end */

		int chksum = 0;
		for (i = 0; i < sLength + 1; i++)
			chksum ^= send[i + 6];
		send[wData++] = (byte) chksum;

		requestQueue.addRequest(send);
		return 0;
	}

	/**
	 * Receives a reply into szFinalBuffer and iRecvData, reading up to 2062 bytes after a 500 ms
	 * pause before each read; returns the byte count, or -1 on error or when the retries run out.
	 */
	private int zepePG_Receive(byte iRecvData[]) throws InterruptedException {
		int read = 0;
		byte retBuf[] = new byte[2062];
		byte[] szReceive = new byte[2062];
		boolean isSuccess = false;

		try {
			readsize = 0;
			int tCnt = 0;
			int totalRead = 0;
			int length = 0;
			while (tCnt < 5) {

				try {
					Thread.sleep(500);

					if (connection == null) {
						vanThread = new Thread(new TimeOutStripe(null, totalStripeTimeout + 3000));
						vanThread.start();
					}

					read = readByteData(retBuf);
					if (vanThread != null && vanThread.isAlive()) {
						vanThread.interrupt();
					}

					if (read < 0) {
						isExit = false;
						return -1;
					}
					if (read > szReceive.length - totalRead) {
						isExit = false;
						isERR = true;
						return -1;
					}
					System.arraycopy(retBuf, 0, szReceive, totalRead, read);
					totalRead += read;
					readsize = totalRead;
					if (readsize > 4) {
						// The length here already includes the +2, so a length field of 00 05
						// means a 7-byte frame.
						length = (((szReceive[2] & 0xff) * 256) + (szReceive[3] & 0xff)) + 2;
						// When more bytes than the declared length have arrived, the whole buffer
						// is accepted as long as it starts with STX and ETX sits at readsize-2.
						if (readsize > length) {
							if (szReceive[0] == 0x02) {
								if (szReceive[0] == 0x02 &&
										szReceive[readsize - 2] == 0x03) {

									szFinalBuffer = new byte[readsize];
									for (int i = 0; i < readsize ; i++) {
										szFinalBuffer[i] = szReceive[i];
									}
									isExit = false;
									isSuccess = true;
									break;
								} else {
									isExit = false;
									isERR = true;
									break;
								}
							} else {
								// Data not starting with STX is kept and more is read, counting a
								// retry.
								tCnt++;
								continue;
							}
						}
						else {
							if (szReceive[0] == 0x02) {
								if (szReceive[0] == 0x02 &&
										readsize == length &&
										szReceive[readsize - 2] == 0x03)
								{
									szFinalBuffer = new byte[readsize];
									for (int i = 0; i < readsize ; i++) {
										szFinalBuffer[i] = szReceive[i];
									}
									isExit = false;
									isSuccess = true;
									break;
								} else {
									isExit = false;
									isERR = true;
									break;
								}
							} else {
								if (readsize == length) {
									isExit = false;
									isERR = true;
									break;
								} else {
									if (szReceive[1] == 0x02) {
										isExit = false;
										isERR = true;
										break;
									} else {
										isExit = false;
										isERR = true;
										tCnt++;
										continue;
									}
								}
							}
						}
					}
					else {
						// short responses are handed on as they are
						szFinalBuffer = new byte[readsize];
						// Such a reply still sets isERR, so the reader thread posts message 9 for
						// it, while a two-byte FD FE reply lets RecvCmd return -2.
						for (int i = 0; i < readsize ; i++) {
							szFinalBuffer[i] = szReceive[i];
						}
						isExit = false;
						isERR = true;
						isSuccess = true;
						break;
					}
				} catch (Exception e) {
					isExit = false;
					isERR = true;
					return -1;
				}
			}

		} catch (Exception e) {
			isExit = false;
			isERR = true;
			return -1;
		}


		if (isSuccess) {
			for (int i = 0; i < readsize; i++) {
				// iRecvData must hold readsize bytes.
				iRecvData[i] = szFinalBuffer[i];
		    }

		} else {
			isExit = false;
			isERR = true;
			return -1;
		}
		return readsize;
	}

	/**
	 * Runs on icrThread; stopped through exitForce and interrupt by killICRTask or startICRTask.
	 */
	class MSRReaderThread implements Runnable {
		private boolean exitRead;
		/**
		 * Buffer size for the Wi-Fi/USB poll.
		 */
		private final int bufSize = 512;
		private boolean bCardInserted = false;

		@Override
		public void run() {

			exitRead = false;

			byte[] receive = new byte[bufSize];

			try {
				if (connection == null) {

					isERR = false;

					// Three-byte status query, with its middle byte left at 0.
					byte[] szPriCmd = new byte[3];
					szPriCmd[0] = (byte) 0xd7;
					szPriCmd[2] = 0x04;

					setBypass(true);
					// Marks the receive as pending so stopWatching can see it.
					isExit = true;
					SendCmd(szPriCmd, szPriCmd.length);
					int responseStatus = RecvCmd();
					isExit = false;

					// Any other nonzero status ends the thread with only bypass turned off.
					if (responseStatus != 0)
					{
						setBypass(false);
						if(responseStatus == -2) {
							handler.sendEmptyMessage(13);
						}
						else if(responseStatus == -3) { //read timeout
							handler.sendEmptyMessage(12);
						}

						return;
					}

					// Byte 4 is taken as numeric 1/0 or ASCII '1'/'0'; other values post no
					// message and carry on.
					switch (szFinalBuffer[4])
					{
						case 1:
							handler.sendEmptyMessage(3);
							bCardInserted = true;
							break;
						case 0:
							handler.sendEmptyMessage(14);
							bCardInserted = false;
							break;
						case '1':
							handler.sendEmptyMessage(3);
							bCardInserted = true;
							break;
						case '0':
							handler.sendEmptyMessage(14);
							bCardInserted = false;
							break;
					}

					setBypass(true);
					isExit = true;

					if (szUserCommandLen > 0) {
						SendCmd(szUserCommand, szUserCommand.length);
						handler.sendEmptyMessage(2);
						responseStatus = RecvCmd();
						isExit = false;

						if (responseStatus != 0)
						{
							setBypass(false);
							if(responseStatus == -2) {
								handler.sendEmptyMessage(13);
							}

							return;
						}

						// isERR stays true if any retry or short reply set it during this receive,
						// even when the status was 0.
						if (isERR) {
							handler.sendEmptyMessage(9);
							return;
						}  else {
							handler.sendEmptyMessage(4);
						}


						exitRead = true;
						isERR = false;

						// Taken before splitting, so every data message from this reply carries
						// the same arg1.
						int readCount = iTotalReadSize;
						// Takes frames one by one: length is the field at indices 2-3 plus 2.
						// Example: 14 bytes holding two frames with field 00 05 give two 7-byte
						// frames, and the loop stops once fewer than 4 bytes remain or a frame is
						// incomplete.
						while (readsize > 0) {
							if (readsize < 4)
								break;
							int length = ((szFinalBuffer[2] & 0xff) * 256) + (szFinalBuffer[3] & 0xff) + 2;
							if (length > readsize)
								break;

							// A frame starting with STX then 0xD8 is a card-status notice; every
							// other frame is posted as data.
							if (szFinalBuffer[0] == 0x02 && (szFinalBuffer[1] & 0xff) == 0xD8) {
								switch (szFinalBuffer[4])
								{
									case 1:
										handler.sendEmptyMessage(3);
										break;
									case 0:
										handler.sendEmptyMessage(14);
										break;
									case '1':
										handler.sendEmptyMessage(3);
										break;
									case '0':
										handler.sendEmptyMessage(14);
										break;
								}
							}
							else {
								byte[] retStr = new byte[length];
								System.arraycopy(szFinalBuffer, 0, retStr, 0, length);

								Bundle param = new Bundle();
								param.putByteArray("ReceivedData", retStr);
								param.putInt("ReceivedDataSize", length);
								param.putString("ErrorMsg", "None");
								Message msg = handler.obtainMessage();
								msg.what = 6;
								msg.setData(param);
								// The same Bundle is both the message data and obj.
								msg.obj = param;
								msg.arg1 = readCount;

								handler.sendMessage(msg);
							}
							// shift the remaining data to the front of the buffer
							for (int k = length, j = 0; k < readsize; k++, j++)
								szFinalBuffer[j] = szFinalBuffer[k];

							// Lowering readsize ends the split loop once every frame is used.
							readsize = readsize - length;

							continue;
						}

					} else {
						setBypass(false);
						handler.sendEmptyMessage(11);
						return;
					}


					setBypass(true);
					isExit = true;


					// Ends only on a nonzero receive status or an exception.
					while (true) {
						isExit = true;
						responseStatus = RecvCmd();
						isExit = false;

						if (responseStatus != 0)
						{
							setBypass(false);
							if(responseStatus == -2) {
								handler.sendEmptyMessage(13);
							}
							else if(responseStatus == -3) { //read timeout
								handler.sendEmptyMessage(12);
							}

							setBypass(false);

							break;
						}

						// Bypass is queued again before each batch is handled.
						setBypass(true);

						int readCount = iTotalReadSize;
						while (readsize > 0) {
							if (readsize < 4)
								break;
							int length = ((szFinalBuffer[2] & 0xff) * 256) + (szFinalBuffer[3] & 0xff) + 2;
							if (length > readsize)
								break;

							if (szFinalBuffer[0] == 0x02 && (szFinalBuffer[1] & 0xff) == 0xD8) {
								switch (szFinalBuffer[4])
								{
									case 1:
										handler.sendEmptyMessage(3);
										break;
									case 0:
										handler.sendEmptyMessage(14);
										break;
									case '1':
										handler.sendEmptyMessage(3);
										break;
									case '0':
										handler.sendEmptyMessage(14);
										break;
								}
							}
							else {
								byte[] retStr = new byte[length];
								System.arraycopy(szFinalBuffer, 0, retStr, 0, length);

								Bundle param = new Bundle();
								param.putByteArray("ReceivedData", retStr);
								param.putInt("ReceivedDataSize", length);
								param.putString("ErrorMsg", "None");
								Message msg = handler.obtainMessage();
								msg.what = 6;
								msg.setData(param);
								msg.obj = param;
								// Here arg1 is the frame length, not the read total as in the
								// first split loop.
								msg.arg1 = length;

								handler.sendMessage(msg);
							}

							// shift the remaining data to the front of the buffer
							for (int k = length, j = 0; k < readsize; k++, j++)
								szFinalBuffer[j] = szFinalBuffer[k];

							readsize = readsize - length;

							continue;
						}
					}


				} else {
					readWaitNonBlock(receive); //단말기가 연결된 경우만 Read한다.
				}
			}
			catch (Exception e) {
				// Any exception, including a missing handler, ends the thread after queuing bypass
				// off.
				setBypass(false);
			}
		}

		// Non blocking polling readData()
		protected void readWaitNonBlock(byte[] receive) throws IOException, InterruptedException {

			// Until the first data arrives, quiet polls never time out, so only exitForce ends the
			// wait.
			boolean bDataPending = true;
			int tempReadSize;
			final long timeout = 100;
			long lastDataTime = 0;

			iTotalReadSize = 0;
			do {
				tempReadSize = connection.read(receive);
				if (tempReadSize > 0) {
					if (bDataPending) bDataPending = false;
					lastDataTime = System.currentTimeMillis();
					iTotalReadSize += tempReadSize;
				}

				// Timeout checking
				if (!bDataPending && tempReadSize <= 0) {
					// Once data has arrived, the method returns after more than 100 ms of silence,
					// e.g. data at t=0 and empty polls until t=101 ms.
					if ((System.currentTimeMillis() - lastDataTime) > timeout) {
						exitRead = true;
						return;
					}
				}
			} while (exitForce == false);
			// Logged only when exitForce ended the loop, not on the quiet-time return.
			Log.d(TAG, "readWaitNonBlock=" + iTotalReadSize);
		}

		/**
		 * Sets exitRead once more than 100 ms have passed since it was built, checking every 25
		 * ms.
		 */
		class TimeChecker implements Runnable {
			final String TAG = "TimeChecker";
			long startTime = 0;

			public TimeChecker() {
				super();
				startTime = System.currentTimeMillis();
			}

			public void run() {
				boolean isTimeOut = true;
				try {
					while (isTimeOut) {
						if ((System.currentTimeMillis() - startTime) > 100)
						{
							exitRead = true;
							isTimeOut = false;
						}
						Thread.sleep(25);
					}
				} catch (Exception e) {
					Log.e(TAG, "run() :" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Reads one chunk from the link used by this instance; returns the byte count, or -1 for an
	 * unknown connection class, which receives treat as failure.
	 */
	private int readByteData(byte[] buffer) throws IOException, InterruptedException {
		int readSize = 0;
		if (connection == null) {
			BlockingReadBleICR request = new BlockingReadBleICR(totalStripeTimeout+3000);
			readSize = request.readData(buffer);
		}
		else { // Wi-Fi, USB
			if (connection instanceof WiFiPortConnection) {
				return connection.readData(buffer);
			} else if (connection instanceof USBPortConnection) {
				// The device timeout is set again before each USB read, so a setTimeOut change
				// takes effect on the next read.
				connection.setDevTimeout(totalStripeTimeout);
				readSize = connection.readData(buffer);
			} else {
				readSize = -1;
			}
		}
		return readSize;
	}

}
