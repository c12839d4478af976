/*
 * Drives a reader attached to a printer port: it frames commands, queues them on a RequestQueue,
 * reads replies and reports progress and results to an Android Handler as numbered messages.
 * readICR starts MSRReaderThread. With a DeviceConnection set, the thread only gathers raw bytes
 * until the line goes quiet. Otherwise it walks a command sequence (bypass on, command, receive,
 * bypass off) through SendCmd, RecvCmd and SendRecvCmd, which rest on zepePG_Send, zepePG_Receive
 * and zepePG_SendReceive. The thread and these helpers share szRep, szFinalBuffer, isERR, errCode,
 * isICR, bBCCerror and exitForce, so flags are reset before a step and read after it. cancelICR
 * and releaseInstance stop the thread through exitForce and an interrupt.
 */
package com.dravalor.request.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dravalor.jpos.command.ESCPOS;
import com.dravalor.jpos.request.BlockingReadICR;
import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.jpos.request.TimeOutStripe;
import com.dravalor.port.android.DeviceConnection;
import com.dravalor.port.android.USBPortConnection;
import com.dravalor.port.android.WiFiPortConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class StandardPG
{
    private final static boolean D = false;
    String TAG = "standardPG";

    /**
     * Filled lazily by getInstance; instances made with the public constructor are not stored
     * here.
     */
    private static StandardPG standardPG = null;
    private RequestQueue requestQueue;
    private Thread icrThread;
    /**
     * Stop flag read by MSRReaderThread between steps and inside readWaitNonBlock; startICRTask
     * clears it and killICRTask raises it.
     */
    private boolean exitForce;
    public void setExitForce(boolean e) throws InterruptedException {
        exitForce=e;
    }

    /**
     * Only readWaitNonBlock writes this count; run passes it as arg1 of the result message.
     */
    private int iTotalReadSize = 0;
    /**
     * Set by cancelICR so that a failed first RecvCmd reports message 8 instead of 12; run clears
     * it only on the queue path.
     */
    private boolean bCancelIt;    
	private boolean bBypassEnabled=false;
	private int readsize=0;
	/**
	 * run resets this to false on the queue path, and CheckStatus sets it again when bit 0x02 of
	 * reply byte 4 is set. It selects the extra commands in run, the field count parsingICRData
	 * accepts and result message 6 versus 7.
	 */
	private boolean isICR=true;
	/**
	 * Bundle keys; parsingICRData stores the raw reply bytes under rawData and their length under
	 * rawDataSize.
	 */
	public final static String rawData   = "RawData";
	public final static String rawDataSize   = "RawDataSize";
	public final static String track1  = "track1";
	public final static String track2  = "track2";
	public final static String track3  = "track3";
	public final static String errorMsg  = "ErrorMessage";
	/**
	 * Set when a reply has 'N' in byte 3; errCode then takes bytes 7 and 8 as a 16-bit value, so
	 * 0x01 0x02 gives 258.
	 */
	private boolean isERR = false;
	private int errCode = 0;	
	/**
	 * Reallocated at 2062 bytes by SendCmd, SendRecvCmd and RecvCmd before each exchange, so a
	 * reply never carries over.
	 */
	private byte[] szRep;
	/**
	 * Bytes given to the Bundle parser: appended to by readWaitNonBlock, or rebuilt by
	 * zepePG_Receive for 'M' and 'I' replies.
	 */
	private byte[] szFinalBuffer;
	/**
	 * Bypass on and off commands, queued unframed by setBypass; they differ only in the last byte.
	 */
	private byte[] enableICRCmd = { 0x1b, 0x5b, 0x49, 0x01};
	private byte[] disableICRCmd = { 0x1b, 0x5b, 0x49, 0x00};
	private boolean bBCCerror;
    private ESCPOS escpos = new ESCPOS();
	private String hexData;
	private Handler handler;
	private DeviceConnection connection;
	
 	/**
 	 * Queues the matching command and records the mode without waiting for the device, and always
 	 * returns 0; run brackets each command with true then false.
 	 */
 	private int setBypass(boolean b)
	{
    	if(b) {
    		requestQueue.addRequest(enableICRCmd);
    		bBypassEnabled = true;
    	}
    	else
    	{ 
    		requestQueue.addRequest(disableICRCmd);
    		bBypassEnabled= false;
    	}
		return 0;
	}
    
    //default total magnetic read time out  
    private int totalStripeTimeout = 5000;

    public void setTimeOut( int value ) {
    	totalStripeTimeout = value;
    }
    
    public long getTimeOut() {
    	return totalStripeTimeout;
    }

	/**
	 * Leaves connection null, which routes every read through BlockingReadICR and the command
	 * sequence in MSRReaderThread.
	 */
	private StandardPG()
    {
        requestQueue = RequestQueue.getInstance();
     }

	/**
	 * Uses the connection's own queue and keeps the connection, so readByteData and
	 * MSRReaderThread read from it directly.
	 */
	public StandardPG(DeviceConnection dev)
    {
		requestQueue = dev.getQueue();
		this.connection = dev;
     }
	
	public static StandardPG getInstance()
    {
		if(standardPG == null) standardPG = new StandardPG();
		return standardPG;
     }
	
	/**
	 * Stops any running read and clears the shared instance so the next getInstance builds a new
	 * one.
	 */
	public void releaseInstance() throws InterruptedException {
		cancelICR();
		standardPG = null;
	}

	/**
	 * Returns 0 at once; results arrive later on the Handler, which must be set before the queue
	 * path runs because it calls the handler without a null check.
	 */
	public int readICR() throws InterruptedException, IOException {
		startICRTask();
		return 0;
	}
	
	/**
	 * Stops the thread (300 ms grace plus interrupt) and then waits another 200 ms, so the caller
	 * blocks about half a second when a read was active.
	 */
	public void cancelICR() throws InterruptedException {
		bCancelIt = true;
		killICRTask();
		Thread.sleep(200);
	}

	public void setHandler(Handler h) {
		handler = h;
	}

	public Handler getHandler() {
		return handler;
	}
    
	/**
	 * Transfer the specified data write to printer 
	 * @param szBuffer data to send
	 * @return 0
	 */
	public int userWrite(byte[] szBuffer) {
		return zepePG_Send(szBuffer.length,  szBuffer);
	}
	
	/**
	 * With bQueue true the bytes go to the queue as they are, without the frame that the false
	 * branch adds.
	 */
	public int userWrite(byte[] szBuffer, boolean bQueue) {
		if(bQueue){
			requestQueue.addRequest(szBuffer);
			return 0;
		}
		else
		{
			return zepePG_Send(szBuffer.length,  szBuffer);
		}
	}
	
	/**
	 * Receive data from printer.
	 * @param szBuffer buffer for the received data
	 * @return number of received bytes, or -1 on failure.
	 */
	public int userRead(byte[] szBuffer) {
		int nReadSize = 0;
		// Reading into a private 2062-byte buffer first means a reply longer than szBuffer returns
		// -1 instead of overflowing; a failed receive also gives -1 and copies nothing.
		byte[] szRep = new byte[2062];
		nReadSize = zepePG_Receive(szRep);
		if(nReadSize > szBuffer.length) return -1;
		for(int i=0; i< nReadSize; i++) szBuffer[i]=szRep[i];
		return nReadSize;
	}
	
 	
    /**
     * Returns false when no live thread exists. Otherwise it raises exitForce, gives the thread
     * 300 ms to notice it between steps, then interrupts it.
     */
    private boolean killICRTask() throws InterruptedException {
    	
        if ((icrThread != null) && icrThread.isAlive()) {
        	setExitForce(true);
            Thread.sleep(300);
            icrThread.interrupt();
        } else {
        	return false;
        }
        return true;
    }
    
      
    /**
     * The try only meets the checked InterruptedException that setExitForce declares; exitForce
     * must be cleared before start or the new thread would stop at once.
     */
    private void startICRTask() {
        //initialize variables for reading
        try { 
           setExitForce(false);
           icrThread = new Thread(new MSRReaderThread());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } 
        icrThread.start();
    }
    
    /**
     * Queues an ESC/POS DLE EOT real-time status request built by escpos, unframed.
     */
    private void sendPrinterStatus() {
    	requestQueue.addRequest( escpos.DLE_EOT(1), false);
    }
    
    /**
     * Decodes with the platform charset, cuts at the first ETX, then splits on bField, a one-byte
     * array left at its default zero, and returns up to three fields after the leading one. Bytes
     * 00 'A' 00 'B' 03 give "A" and "B"; counts outside 2 to 4 leave all three entries null.
     */
    private static String[] parsingICRData(byte[] szBuffer) {
    	byte[] bField = new byte[1];
    	byte[] bETX   = new byte[] {0x03};
    	
   	 	String strField = new String(bField);
   	 	String strETX   = new String(bETX);
   	 	
   	 	String str = new String( szBuffer);
   	 	String strData[] = str.split(strETX);

   	 	String strResult[] = new String[3];
   	 	strData  = strData[0].split(strField);
   	 	
   	 	switch(strData.length) {
	   	 	case 2:
	   	 		strResult[0] = strData[1];
	   	 		break; 
	   	 	case 3:
	   	 		strResult[0] = strData[1];
	   	 		strResult[1] = strData[2];
	   	 		break; 
	   	 	case 4:
	   	 		strResult[0] = strData[1];
	   	 		strResult[1] = strData[2];
	   	 		strResult[2] = strData[3];
	   	 		break;
   	 	}

    	return strResult;
    }
    
    /**
     * Same split, but only the field count is checked: with isICR set exactly 3 fields are needed,
     * otherwise 2, 3 or 4. The Bundle then holds the unsplit bytes and readBufSize; any other
     * count returns null, which run reports as message 11.
     */
    private Bundle  parsingICRData(byte[] szBuffer, int readBufSize) {
    	byte[] bField = new byte[1];
    	byte[] bETX   = new byte[] {0x03};
    	Bundle bundle = new Bundle();
    	
   	 	String strField = new String(bField);
   	 	String strETX   = new String(bETX);
   	 	
   	 	String str = new String( szBuffer);
   	 	String strData[] = str.split(strETX);
   	 	
   	 	strData  = strData[0].split(strField);
   	 	
   	 	if(strData.length == 2 || strData.length == 3 || strData.length == 4)
   	 	{
     	 	if(isICR){
     	 		if(strData.length == 3)
     	 		{
     	 			bundle.putByteArray(rawData,szBuffer);
     	 			bundle.putInt(rawDataSize, readBufSize);
     	 			bundle.putString("ErrorMsg","None");
         	 	     
     	 		}else
     	 		 return null;
     	 	}else
     	 	{
     	 		if(strData.length == 4)
     	 		{
     	 			bundle.putByteArray(rawData,szBuffer);
     	 			bundle.putInt(rawDataSize, readBufSize);
     	 			bundle.putString("ErrorMsg","None");
         	 		 
     	 		}else if(strData.length == 3)
     	 		{
     	 			bundle.putByteArray(rawData,szBuffer);
     	 			bundle.putInt(rawDataSize, readBufSize);
     	 			bundle.putString("ErrorMsg","None");
    	 				
     	 		}else if(strData.length == 2)
     	 		{
     	 			bundle.putByteArray(rawData,szBuffer);
     	 			bundle.putInt(rawDataSize, readBufSize);
     	 			bundle.putString("ErrorMsg","None");
         	 		    
     	 		}else return null;
     	 	}
   	 	}else return null;


		return bundle;
    }
	
	/**
	 * Returns one hex digit of b, the high nibble when hl is true and the low one otherwise. The
	 * byte is lifted to 0..255 first, so 0xAF (-81) becomes 175, giving 'A' and 'F'; digits 0 to 9
	 * add 48, the code of '0'.
	 */
	private char uplow(byte b, boolean hl) 

	{ 

	  int c; 
	  int i = b; 
	  if (i < 0) 
	    i += 256; 

	  if (hl) 
		  c = i / 16; 
	  else 
		  c = i % 16;  
 
	  switch (c) 

	  { 

	  case 15: 
	    return 'F'; 
	  case 14: 
	    return 'E'; 
	  case 13: 
	    return 'D'; 
	  case 12: 
	    return 'C'; 
	  case 11: 
	    return 'B'; 
	  case 10: 
	    return 'A'; 
	  default: 
	    c += 48;
	    return (char) c; 

	  } 

	} 
	
	/**
	 * Writes the first size bytes as space-separated hex pairs, breaking the line every 8 bytes
	 * and adding a second break every 16, so the text opens with two line breaks.
	 */
	private String getHexString(byte[] b, int size) { 

		StringBuffer sb = new StringBuffer();                                                                                                            
		for (int i = 0; i < size; i++) { 
			if(i%8 == 0 )  sb.append("\r\n");
			if(i%16==0) {
					sb.append("\r\n");
			}
		    sb.append(uplow(b[i], true)); 
		    sb.append(uplow(b[i], false)); 
		    sb.append(" "); 
		} 
		return sb.toString();  

	}
	
	/**
	 * Only ever sets isICR, never clears it, and always returns 0; byte 4 always exists because
	 * callers pass the 2062-byte szRep.
	 */
	private int CheckStatus(byte[] szRep)  throws UnsupportedEncodingException {
		int nReturn= 0;

		if ((szRep[4]& 0x02) > 0)  isICR = true;
		
		return nReturn;
	}
	
	/**
	 * Returns -1 only when byte 0 is not STX; an 'N' reply still returns 0 and is recorded in
	 * isERR and errCode, so callers check isERR afterwards.
	 */
	private int CheckResponse(byte[] szRep)  throws UnsupportedEncodingException
	{
		if( szRep[0]!= 0x02) return -1;
		if( szRep[3]== 'N')
		{
			isERR = true;
			errCode = (szRep[7]<<8) + szRep[8];
		}
		return 0;
	}
	
	/**
	 * Queues the framed command without reading; the answer must be fetched by a following
	 * RecvCmd.
	 */
	private int SendCmd(byte[] sCmd, int cmdSize)  throws UnsupportedEncodingException {
		int nReturn= 0;
		szRep = new byte[2062];
		nReturn = zepePG_Send( cmdSize,  sCmd);
		return nReturn;
	}
	
	/**
	 * Returns -2 for the exact two-byte reply 0xFD 0xFE, -1 for no reply or one not starting with
	 * STX, and otherwise CheckStatus's 0.
	 */
	private int SendRecvCmd(byte[] sCmd, int cmdSize)  throws UnsupportedEncodingException{
		int nReturn= 0;
		szRep = new byte[2062];
		nReturn = zepePG_SendReceive( cmdSize,  sCmd, szRep);
		if(nReturn > 0)
		{
			if(nReturn == 2)
			{
				int b1 = szRep[0] & 0xff;
				int b2 = szRep[1] & 0xff;
				if(b1 == 0xfd && b2 == 0xfe) return -2;
			}
			if(CheckResponse(szRep) == 0)
				nReturn = CheckStatus(szRep);
			else 
				nReturn = -1;
		}
		else
			nReturn = -1;
		return nReturn;
	}
	
	/**
	 * Same result codes as SendRecvCmd but reads only; its zepePG_Receive call also rebuilds
	 * szFinalBuffer for 'M' and 'I' replies.
	 */
	private int RecvCmd()  throws UnsupportedEncodingException{
		int nReturn= 0;
		szRep = new byte[2062];
		nReturn = zepePG_Receive(szRep);
		if(nReturn > 0)
		{
			if(nReturn == 2)
			{
				int b1 = szRep[0] & 0xff;
				int b2 = szRep[1] & 0xff;
				if(b1 == 0xfd && b2 == 0xfe) return -2;
			}
			if(CheckResponse(szRep) == 0)
				nReturn = CheckStatus(szRep);
			else 
				nReturn = -1;
		}
		else
			nReturn = -1;
		return nReturn;
	}
	
	/**
	 * XORs every byte from index 1 up to the second-to-last and compares with the last, matching
	 * the frame zepePG_Send builds where the BCC covers the length bytes, payload and ETX but not
	 * STX. The outcome also stays in bBCCerror for run to read.
	 */
	private int checkBCC( byte[] szBuffer) {
		bBCCerror = false;
		byte bcc = 0;
		for(int i=1; i<szBuffer.length-1; i++)
			bcc ^= szBuffer[i];
		
		if( bcc == szBuffer[szBuffer.length-1] ) return 0;
		
		bBCCerror = true;
		return -1;
	}
	
	/**
	 * Frames and queues the command like zepePG_Send, then gathers the reply over up to five
	 * reads, stopping once the length in bytes 1 and 2 is met. Returns the byte count copied into
	 * szRep, or -1 on a failed read, an overflow or an exception; five reads without a full frame
	 * still return the partial count.
	 */
	private int zepePG_SendReceive(int nLen, byte[] szBytes, byte[] szRep) {
		int nRecTotalSize = 0;
		int nReadNum = 5;
		int totalLen=0;
		Thread x = null;

		byte[] szBuf = new byte[2062]; 
		byte[] szRecBuf = new byte[2062]; 

		int rec = 0;
		// nLen 0 means the whole array.
		if(nLen == 0) nLen = szBytes.length;


		// Frame: ESC '[' 'B', outer length nLen+5, STX, inner length nLen, payload, ETX, BCC,
		// nLen+10 bytes in all. Payload 34 33 gives lengths 00 07 and 00 02, ETX at index 10 and
		// BCC 0x06 at 11.
		byte[] p_szBuffer = new byte[nLen+10];

		p_szBuffer[0] = 0x1B;
		p_szBuffer[1] = 0x5B;
		p_szBuffer[2] = 'B';
		p_szBuffer[3] = (byte)(( nLen + 5 ) / 256);
		p_szBuffer[4] = (byte)(( nLen + 5 ) % 256);
		p_szBuffer[5] = 0x02;
		p_szBuffer[6] = (byte)(( nLen ) / 256);
		p_szBuffer[7] = (byte)(( nLen  ) % 256);

		for(int i=0; i<nLen; i++)
			p_szBuffer[8+i] = szBytes[i];
		
		int index = nLen+10;

		p_szBuffer[index-2] = 0x03;	
		byte bcc = 0x00;
		// XOR over indices 6 to nLen+8: the inner length bytes, the payload and the ETX.
		for(int i=0; i<nLen+3 ; i++)
			bcc ^= p_szBuffer[6+i];
		p_szBuffer[index-1] = bcc;

		requestQueue.addRequest(p_szBuffer);
		
		
		try {
			readsize = 0;
			nReadNum = 5;

			while (nReadNum >0)  {
				x = null;
				
				// Without a connection a TimeOutStripe thread runs beside the blocking read and is
				// interrupted once the read returns.
				if(connection == null ) {
					x =new Thread(new TimeOutStripe( null, totalStripeTimeout + 3000));
					x.start();
				}
				
				rec = readByteData( szBuf );
				
				if(x != null && x.isAlive()) x.interrupt();

				if(rec < 0) return -1;
				// Rejects a chunk that would not fit in the 2062-byte accumulator.
				if(rec > szBuf.length || rec > szRecBuf.length - nRecTotalSize) return -1;
				
				System.arraycopy(szBuf, 0, szRecBuf, nRecTotalSize, rec);
				
				nRecTotalSize += rec;
				readsize = nRecTotalSize;
				totalLen=10;
				// With 4 or fewer bytes gathered the loop ends and those bytes are returned.
				if(nRecTotalSize >4)
				{
					// Bytes 1 and 2 are a big-endian length s. An STX frame is complete at s+5
					// bytes with ETX second-to-last, so s=10 means 15 bytes; any other reply is
					// complete at s+2.
					int s = ((szRecBuf[1] & 0xff)*256)+ ((szRecBuf[2] & 0xff)%256);
					if(szRecBuf[0] == 0x02)
					{
						totalLen = s +5;
						if((nRecTotalSize ==  totalLen)&& (szRecBuf[nRecTotalSize-2]==0x03))
						{
							checkBCC(szRecBuf);//for check
							// An 'N' reply is recorded and ends the loop like a normal one; the
							// error is reported through isERR, not the return value.
							if(szRecBuf[3] == 'N')
							{
								isERR = true;
								errCode = (szRecBuf[7]<<8)+szRecBuf[8];
								break;
							}
							break;
						}
					}
					else
					{
						totalLen = s +2;
						if(nRecTotalSize ==  totalLen)
								break;	
					}
				}
				else
					break;
				
				// Each incomplete read uses up one of the five attempts.
				nReadNum--;
			}
		} catch (Exception e) {
 			return -1;
		}
		// readsize is bounded by szRecBuf, so the 2062-byte reply buffers callers pass always hold
		// it.
		for(int i=0;i<readsize;i++)
			szRep[i] = szRecBuf[i];
		return readsize;
	}
	
	//for user
	private int zepePG_Send(int nLen, byte[] szBytes) {
		if(nLen == 0) nLen = szBytes.length;
 
		byte[] p_szBuffer = new byte[nLen+10];

		p_szBuffer[0] = 0x1B;
		p_szBuffer[1] = 0x5B;
		p_szBuffer[2] = 'B';
		p_szBuffer[3] = (byte)(( nLen + 5 ) / 256);
		p_szBuffer[4] = (byte)(( nLen + 5 ) % 256);
		p_szBuffer[5] = 0x02;
		p_szBuffer[6] = (byte)(( nLen ) / 256);
		p_szBuffer[7] = (byte)(( nLen  ) % 256);

		for(int i=0; i<nLen; i++)
			p_szBuffer[8+i] = szBytes[i];
		
		int index = nLen+10;

 		p_szBuffer[index-2] = 0x03;	
		byte bcc = 0x00;
		for(int i=0; i<nLen+3 ; i++)
			bcc ^= p_szBuffer[6+i];
		p_szBuffer[index-1] = bcc;
		
	 	requestQueue.addRequest(p_szBuffer);
		return 0;
	}
		
	//for user
	private int zepePG_Receive(byte[] szRep) {
		int nRecTotalSize = 0;
		int nReadNum = 0;
		int totalLen=0;
		Thread x = null;
		byte[] szBuf = new byte[2062]; 
		byte[] szRecBuf = new byte[2062]; 

		int rec = 0;
		 
		try {
			nReadNum = 5;
			readsize=0;
			while (nReadNum>0) {

				x = null;
				if( connection == null) {
					x = new Thread(new TimeOutStripe( null, totalStripeTimeout + 3000));
					x.start();
				}

				rec = readByteData( szBuf );
				
				if(x != null && x.isAlive()) x.interrupt();

				if(rec < 0) return -1;
				if(rec > szBuf.length || rec > szRecBuf.length - nRecTotalSize) return -1;
				
				System.arraycopy(szBuf, 0, szRecBuf, nRecTotalSize, rec);		
				nRecTotalSize += rec;
				readsize = nRecTotalSize;

				totalLen=10;
				if(nRecTotalSize >4)
				{
					int s = ((szRecBuf[1] & 0xff)*256)+ ((szRecBuf[2] & 0xff)%256);
					if(szRecBuf[0] == 0x02)
					{
						totalLen = s +5;
						if((nRecTotalSize ==  totalLen)&& (szRecBuf[nRecTotalSize-2]==0x03))
						{
							switch(szRecBuf[3])
							{
							case 'M':
								// The buffer is a zero plus bytes 13 through the ETX at n-2, n-13
								// bytes in all; a 20-byte frame gives 7.
								if(nRecTotalSize < 14) return -1;
								checkBCC(szRecBuf);
								// leading field separator followed by the payload from offset 13
								byte[] szResponsebuff = new byte[nRecTotalSize-13];
								szResponsebuff[0] = 0x00;
								for(int i =0 ;i<nRecTotalSize-14;i++)
									szResponsebuff[i+1] = szRecBuf[i+13];
								parsingICRData(szResponsebuff);
								szFinalBuffer = new byte[nRecTotalSize-13];
								for(int i =0;i<nRecTotalSize-13;i++)
									szFinalBuffer[i]=szResponsebuff[i];
								break;
							case 'I':
								// The zero padding makes parsingICRData see an empty, an empty and
								// the payload field, the three it needs when isICR is set. A
								// 12-byte frame copies bytes 7 to 9 into an 8-byte buffer.
								if(nRecTotalSize < 9) return -1;
								checkBCC(szRecBuf);
								// two field separators, payload from offset 7, two separators and the ETX
								szResponsebuff = new byte[nRecTotalSize-4];
								szResponsebuff[0] = 0x00;
								szResponsebuff[1] = 0x00;
								int z;
								for(z =0 ;z<nRecTotalSize-9;z++)
									szResponsebuff[z+2] = szRecBuf[z+7];
								// z has reached n-9 here, so the two zeros and the ETX fill the
								// last three slots.
								szResponsebuff[z+2] = 0x00;
								szResponsebuff[z+3] = 0x00;
								szResponsebuff[z+4] = szRecBuf[nRecTotalSize-2];
								parsingICRData(szResponsebuff);
								szFinalBuffer = new byte[nRecTotalSize-4];
								for(int i =0;i<nRecTotalSize-4;i++)
									szFinalBuffer[i]=szResponsebuff[i];
								break;
							case 'N':
								isERR = true;
								errCode = (szRecBuf[7]<<8)+szRecBuf[8];
								break;
								
							}
							break;
						}
					}
					else
					{
						totalLen = s +2;
						if(nRecTotalSize ==  totalLen)
								break;	
					}
				}
				else
					break;
				
				nReadNum--;
			}
		} catch (Exception e) {
 			return -1;
		}
		
		for(int i=0;i<readsize;i++)
			szRep[i] = szRecBuf[i];
		return readsize;
	}

	/**
	 * Chooses the read by connection: none uses a BlockingReadICR with timeout+3000 ms, Wi-Fi
	 * reads directly, USB first sets the device timeout to totalStripeTimeout. Any other
	 * connection type returns -1, which callers treat as a failed read.
	 */
	private int readByteData( byte[] rdBuf ) throws IOException, InterruptedException
	{
		if(connection == null) {
			BlockingReadICR request = new BlockingReadICR(totalStripeTimeout+3000);
			return request.readData(rdBuf);
		} else if( connection instanceof WiFiPortConnection ) {
			return connection.readData(rdBuf);
		} else if (connection instanceof USBPortConnection ) {
			connection.setDevTimeout(totalStripeTimeout);
			return connection.readData(rdBuf);
		}
		return -1;
	}

    /**
     * Body of the thread started by startICRTask; it runs one read cycle and ends. exitRead marks
     * that szFinalBuffer holds a result ready to parse.
     */
    class MSRReaderThread implements Runnable {
        private boolean exitRead;
        private final int bufSize = 512;
 
        public void run() {
            exitRead = false;
            byte[] buffer = new byte[bufSize];
            int Ret;
            try {
                if(connection != null ) {
                	readWaitNonBlock( buffer  );
                } else {                      
		            // These flags persist from the previous cycle and the steps below read them,
		            // so they are reset first.
		            isERR= false; 
		            isICR= false;
		            bCancelIt = false;
		            
					// Messages 2 to 5 report progress; 8, 9, 11, 12 and 13 report failures, and 9
					// carries errCode in arg1.
					handler.sendEmptyMessage(2);
					isERR= false; 
					bBCCerror = false;
					setBypass(true);
					// Bypass is turned off on every return path, so the device is not left in
					// bypass mode after a failure.
					Ret = RecvCmd();
					if(Ret != 0)
					{
						if(Ret == -1)
						{
							if(bCancelIt )handler.sendEmptyMessage(8);
	    	 				else handler.sendEmptyMessage(12);
						}
						if(Ret == -2)
							handler.sendEmptyMessage(13);
						setBypass(false);
						return;
					}
					setBypass(false);
					if(isERR)
					{
	    	 			Message msg= handler.obtainMessage();
						msg.what = 9;
	    	 			msg.arg1 = errCode;
						handler.sendMessage(msg);
						SetBuzzer(false);
	    	 			errCode = 0;
						return;
					}
					else 
					{
						// isICR comes from CheckStatus on the first reply; without it only message
						// 5 is sent and whatever that reply left in szFinalBuffer is parsed.
						if(isICR)
						{
							handler.sendEmptyMessage(3);
									
							// exitForce is checked between steps, so a cancel skips the remaining
							// commands but still falls through to parsing.
							if(!exitForce)
							{
								isERR= false; 
								bBCCerror =false;
								// Send and receive are split so the reply goes through
								// zepePG_Receive, which rebuilds szFinalBuffer from an 'M' or 'I'
								// reply.
								byte[] cmdBuffer = new byte[] {0x34, 0x33};
				    	 		setBypass(true);
				    	 		SendCmd(cmdBuffer,2);
								// A -1 or -2 here ends the cycle with only the fail buzzer and no
								// Handler message.
								if( RecvCmd() !=0 ) {
									SetBuzzer(false);
									setBypass(false);
									return;
								}
								setBypass(false);
		    	 						
								if(isERR) 
								{
		    	 					Message msg= handler.obtainMessage();
		    	 					msg.what = 9;
		    	 					msg.arg1 = errCode;
		    	 					handler.sendMessage(msg);
		    	 					SetBuzzer(false);
		    	 					errCode = 0;
									return;
								}
		    	 						
								handler.sendEmptyMessage(4);
								if(!exitForce)
								{
									if(bBCCerror)
									{
										handler.sendEmptyMessage(11);
										SetBuzzer(false);
										bBCCerror=false;
										return;
									}
									
									if(isICR)
									{
			    	 					// This last exchange goes through zepePG_SendReceive,
			    	 					// which leaves szFinalBuffer as the previous receive set
			    	 					// it.
			    	 					cmdBuffer = new byte[] {0x34, 0x31};
										isERR = false; 
										setBypass(true);
										if( SendRecvCmd(cmdBuffer,2) !=0 ) 
										{
											SetBuzzer(false);
											setBypass(false);
											return;
										}
										setBypass(false);
										if(isERR) 
										{
			    	 						Message msg= handler.obtainMessage();
			    	 						msg.what = 9;
			    	 						msg.arg1 = errCode;
			    	 						handler.sendMessage(msg);
			    	 						SetBuzzer(false);
			    	 						errCode = 0;
			    	 						return;
										}
									}
								}
							}
						}else 
							handler.sendEmptyMessage(5);
	    	 					
						setBypass(false);
	    	 				
	    	 			exitRead = true;
					}
				 
                }
                // On the connection path nothing above resets isERR or bBCCerror, so these checks
                // see values from earlier calls.
                if(isERR) 
    			{
    	 			Message msg= handler.obtainMessage();
    	 			msg.what = 9;
    	 			msg.arg1 = errCode;
    	 			handler.sendMessage(msg);
    	 			SetBuzzer(false);
    	 			errCode = 0;
    	 			return;
    			}
                
				if(bBCCerror)
				{
					handler.sendEmptyMessage(11);
					SetBuzzer(false);
					bBCCerror=false;
					return;
				}

                int totalReadSize = iTotalReadSize;
                
                // exitRead stays false when readWaitNonBlock ended through exitForce, so a
                // cancelled raw read delivers nothing.
                if ( ( exitRead ) && handler != null ) {
                	Bundle parsedResult = parsingICRData(szFinalBuffer, szFinalBuffer.length  );
                	
                    if ( parsedResult != null ) {
                    	Message msg= handler.obtainMessage();
                    	// The Bundle goes in both data and obj; arg1 is iTotalReadSize, which
                    	// remains 0 on the queue path unless a raw read ran earlier.
                    	if (isICR ) msg.what = 6;
                    	else msg.what = 7;
                    		
                    	msg.setData(parsedResult);
                    	msg.obj = parsedResult;
 						msg.arg1 = totalReadSize;

                        handler.sendMessage(msg);
						SetBuzzer(true);
                        
                    } else {
                    	handler.sendEmptyMessage(11);
						SetBuzzer(false);
                    	isERR = true;
                    }
                }
                    
            } catch (Exception e) {
                Log.e(TAG, "doInBackground() " + e.getMessage());
            }

        }
 
        /**
         * Gathers bytes until 100 ms pass without new data after the first chunk, then sets
         * exitRead. Before any data it keeps polling until exitForce is set, which leaves without
         * exitRead. firstReadDone starts true and turns false on the first chunk.
         */
        protected void readWaitNonBlock(byte[] readBuf) throws IOException, InterruptedException {
            int readSize = 0;
            iTotalReadSize = 0;
            szFinalBuffer = new byte[0];
            boolean firstReadDone = true;
        	long prevReadSuccessTime = 0;
        	int waitTime = 100; // read timeout after 100ms

            while (true) {
	
				readSize = connection.read( readBuf );

				if( readSize > 0) {
					if (firstReadDone) {
						firstReadDone = false;
					}
					prevReadSuccessTime = System.currentTimeMillis();
					// szFinalBuffer grows by exactly each chunk, so its length always equals
					// iTotalReadSize; chunks of 512 and 30 bytes give 542.
					szFinalBuffer = Arrays.copyOf(szFinalBuffer, iTotalReadSize + readSize);
					System.arraycopy(readBuf, 0, szFinalBuffer, iTotalReadSize, readSize);
					iTotalReadSize += readSize;						
				}

				// A quiet read only counts once data has arrived, and dt runs from the last
				// successful read, not the first.
				if( firstReadDone == false && readSize <= 0 ) {
					long dt = System.currentTimeMillis() - prevReadSuccessTime;
					if( dt > waitTime ) {
						exitRead = true;
						return;
					}
				}

				if( exitForce ) break;
            } //while

            Log.d( TAG ,"readWaitNonBlock="+iTotalReadSize);

        }
        
        /**
         * Sets the enclosing thread's exitRead 100 ms after construction, checking every 25 ms.
         */
        class TimeChecker implements Runnable {
            final String TAG = "TimeChecker";
            long startTime;

            public TimeChecker() {
                startTime = System.currentTimeMillis();
            }

            public void run() {
                boolean iswhiling = true;
                try {
                    while (iswhiling) {
                        if (System.currentTimeMillis() - startTime > 100 /*total timeout*/ ) {
                            exitRead = true;
                            iswhiling = false;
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
	 * Sends an 8-byte command whose bytes 6 and 7 are 1,0 on success and 2,0 on failure, inside
	 * bypass on and off and waiting for the reply through SendRecvCmd.
	 */
	private void SetBuzzer(boolean b)  throws UnsupportedEncodingException
	{
		byte cmdBuffer[] = new byte[8];
		cmdBuffer[0] = 0x35;
		cmdBuffer[1] = 0x32;
 
		cmdBuffer[2] = 0x32;
		cmdBuffer[3] = 0x00;
		cmdBuffer[4] = 0x1e;
		cmdBuffer[5] = 0x00;
 	    
		if(b) //success
		{
			cmdBuffer[6] =1;
			cmdBuffer[7] =0;
		}
		else //fail
		{
			cmdBuffer[6] =2;
			cmdBuffer[7] =0;
		}

		setBypass(true);
		if(SendRecvCmd(cmdBuffer,8) != 0)
			setBypass(false);
		setBypass(false);
	}
}
