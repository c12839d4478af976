/*
 * Builds CPCL label commands as text in a StringBuffer, one command per CRLF-terminated line, and
 * hands encoded bytes and raw graphic data to a RequestQueue in the order they must reach the
 * printer. A setForm call opens a label and records its size, offset and rotation. Later drawing
 * calls read that state: under rotation 1 each coordinate is mirrored across the label, and
 * bitmaps are turned 180 degrees. Text and barcode commands only collect in the buffer, while
 * graphic methods flush everything buffered so far, queue the bitmap bytes, and start a fresh
 * buffer. PDF pages are rasterized, scaled and printed as bitmaps, and the stored form header is
 * replayed to start a new label for each page after the first.
 */
package com.dravalor.jpos.command;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.dravalor.jpos.image.ImageLoader;
import com.dravalor.jpos.image.MobileImageConverter;
import com.dravalor.jpos.printer.SpeedJNI;
import com.dravalor.jpos.request.RequestQueue;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Shared state: stringBuffer holds commands not yet queued, and iRotate, iLabelWidth, iLabelHeight
 * and iLeftMargin control how every coordinate-taking method writes its positions.
 */
public class CPCL {
	
	/**
	 * Ends every command line, and is also queued on its own after raw graphic bytes so the
	 * following command starts on a new line.
	 */
	private static final String CRLF = "\r\n";
	private static final String SPACE = " ";
	private static final String EXCL = "!";
	/**
	 * Encoding name passed to getBytes whenever the buffer is flushed; it is assigned only in
	 * setDataCharSet, after the flush that still uses the previous value.
	 */
	protected String charSet;
	/**
	 * Last value given to setMedia; PDF printing replays it when it starts each label after the
	 * first page.
	 */
	private int mediaType;
	/**
	 * True only after setMedia(2); printForm then leaves out the FORM line.
	 */
	private boolean contPaper;
	/**
	 * Receives encoded command text, compressed lengths and bitmap bytes in call order; nothing in
	 * this class assigns it, so it must be set before any method that flushes.
	 */
	protected RequestQueue requestQueue;

	/**
	 * Commands appended since the last flush or clearBuffer; graphic methods and setDataCharSet
	 * queue its contents and replace it.
	 */
	private StringBuffer stringBuffer;

	/**
	 * Label width in dots used for mirroring and for clipping positioned text; starts at 384 until
	 * a setForm with a width, or setPageWidth, changes it.
	 */
	private int iLabelWidth = 384;
	/**
	 * Label height used to mirror y coordinates under rotation 1; stays 0 until a setForm call.
	 */
	private int iLabelHeight = 0;
	/**
	 * Changed only by the seven-argument setForm with rotation 1; it then holds the horizontal
	 * offset, which is subtracted from every mirrored x because the header sends 0 instead.
	 */
	private int iLeftMargin = 0;
	/**
	 * 0 means normal orientation and 1 means the label is turned 180 degrees; other values make
	 * the rotate helpers return null and skip every coordinate switch.
	 */
	private int iRotate = 0;
	/**
	 * Arguments of the last setForm: offset, horizontal and vertical resolution, height, then
	 * width and rotation, each -1 when that overload did not take it; PDF printing uses the -1
	 * markers to pick which overload to replay.
	 */
	private int[] arr_Form = new int[6];
	/**
	 * 0 loads images by threshold; any other value loads grayscale and is passed on to the
	 * converter as the dither type.
	 */
	private int iDither = 0;
	private ParcelFileDescriptor pdf;
	private PdfRenderer renderer = null;
	/**
	 * Output of ResizeImage, read by PDF printing right after it is set and recycled before the
	 * next page is rasterized.
	 */
	private Bitmap bitmap_resized;


	public CPCL(){
		// Starts with an empty command buffer so the append helpers never see null.
		clearBuffer();
	}
	
	public void clearBuffer(){
		// Drops any commands that were appended but not yet queued.
		stringBuffer = new StringBuffer();
	}
	
	public StringBuffer getBuffer(){
		// Returns the live buffer, so text appended through it is sent with the next flush.
		return stringBuffer;
	}
	
	private void addTokenLast(String str){
		// Closes the current command; a command is built from several addTokenSpace calls and ends
		// with one addTokenLast.
		stringBuffer.append(str);
		stringBuffer.append(CRLF);
	}
	
	private void addTokenLast(int i){
		stringBuffer.append(i);
		stringBuffer.append(CRLF);
	}
	
	
	private void addTokenSpace(String str){
		// Separates the fields of a command that is still open.
		stringBuffer.append(str);
		stringBuffer.append(SPACE);
	}

	private void addTokenSpace(int i){
		stringBuffer.append(i);
		stringBuffer.append(SPACE);
	}
	
	
	private void addTokenString(String str){
		// Appends with no separator, so the caller controls all spacing and line ends.
		stringBuffer.append(str);
	}
	
	// Rotation 1 prints the whole label turned by 180 degrees
	private String rotateTEXT(int iReverse){
		// Maps iReverse 0 to 3 (0, 90, 180, 270 degrees) to a text command name; under rotation 1
		// each choice gains 180 degrees, so iReverse 1 gives T270. An iReverse outside 0 to 3
		// keeps plain T.
		String rString = "T";
		
		switch(iRotate){
		
		case 0:
			switch(iReverse){
			case 0:
				rString = "T";
				break;
			case 1:
				rString = "T90";
				break;
			case 2:
				rString = "T180";
				break;
			case 3:
				rString = "T270";
				break;
			}
			break;

		case 1:
			switch(iReverse){
			case 0:
				rString = "T180";
				break;
			case 1:
				rString = "T270";
				break;
			case 2:
				rString = "T";
				break;
			case 3:
				rString = "T90";
				break;
			}
			break;

		default:
			// With a rotation other than 0 or 1 this returns null, and StringBuffer appends it as
			// the word null.
			rString = null;
			break;
		}
		
		return rString;
	}
	
	private String rotateBarcode(int iReverse){
		// Barcode counterpart of rotateTEXT: iReverse 0 to 3 maps to B, B90, B180, B270, and
		// rotation 1 adds 180 degrees, so iReverse 3 gives B90.
		String rString = "B";
		
		switch(iRotate){
		
		case 0:
			switch(iReverse){
			case 0:
				rString = "B";
				break;
			case 1:
				rString = "B90";
				break;
			case 2:
				rString = "B180";
				break;
			case 3:
				rString = "B270";
				break;
			}
			break;
		case 1:
			switch(iReverse){
			case 0:
				rString = "B180";
				break;
			case 1:
				rString = "B270";
				break;
			case 2:
				rString = "B";
				break;
			case 3:
				rString = "B90";
				break;
			default:
				rString = "T";
				break;
			}
			break;

		default:
			rString = null;
			break;
		}
		
		return rString;
	}
	
	private String convertSTR(byte[] temp){
		// Writes each byte as two uppercase hex digits, so the output is twice as long as the
		// input; for example byte 10 gives 0A and byte -1 gives FF.
		StringBuffer msb = new StringBuffer();
		int high4, low4;

	      for (int i = 0; i < temp.length; i++)
	      {
	    	  int tempByte = temp[i];
	    	  
	    	  // Java bytes are signed, so adding 256 maps -128..-1 to 128..255; the division and
	    	  // remainder below then give two digits from 0 to 15.
	    	  if(tempByte < 0){
	    		  tempByte = 256 + tempByte;
	    	  }
	    	  
	    	  
	    	  low4 = tempByte % 16;
	    	  high4 = tempByte / 16;
	    	  
	    	  // Writing 0 for an empty high nibble keeps every byte at exactly two characters, so
	    	  // the printer can split the stream evenly.
	    	  if(high4>0){
	    		  msb.append(AtoF(high4));
	    	  }else{
	    		  msb.append("0");
	    	  }
	    	  
	    	  msb.append(AtoF(low4));
	  
	      }
	      return msb.toString();
	}

	/**
	 * Maps 0 to 15 to one hex digit; anything outside 10 to 15 goes through String.valueOf, so the
	 * callers above must pass only 0 to 15.
	 */
	private String AtoF(int A){
		
		String result = "0";

		switch(A){
		case 10:
			result = "A";
			break;
		case 11:
			result = "B";
			break;
		case 12:
			result = "C";
			break;
		case 13:
			result = "D";
			break;
		case 14:
			result = "E";
			break;
		case 15:
			result = "F";
			break;
		default:
            result = String.valueOf(A);

		}
		
		return result;
	}

	
	/**
	 * Opens a label with the line "! offset hres vres height qty"; for example setForm(0, 200,
	 * 200, 400, 1) appends "! 0 200 200 400 1". The label width is left unchanged, and slots 4 and
	 * 5 are set to -1 so a replay uses this same overload.
	 */
	public void setForm(int iHOffset, int iHRes, int iVRes, int iLabelHeight, int iQty){
		arr_Form[0]=iHOffset;
		arr_Form[1]=iHRes;
		arr_Form[2]=iVRes;
		arr_Form[3]=iLabelHeight;
		arr_Form[4]=-1;
		arr_Form[5]=-1;

		addTokenSpace(EXCL);
		addTokenSpace(iHOffset);
		addTokenSpace(iHRes);
		addTokenSpace(iVRes);
		addTokenSpace(iLabelHeight);
		addTokenLast(iQty);
		
		this.iLabelHeight = iLabelHeight;
	}
	
	/**
	 * Same header plus a PAGE-WIDTH line; the width is stored for mirroring, and only the rotation
	 * slot is marked -1.
	 */
	public void setForm(int iHOffset, int iHRes, int iVRes, int iLabelHeight, int iLabelWidth, int iQty){
		arr_Form[0]=iHOffset;
		arr_Form[1]=iHRes;
		arr_Form[2]=iVRes;
		arr_Form[3]=iLabelHeight;
		arr_Form[4]=iLabelWidth;
		arr_Form[5]=-1;

		addTokenSpace(EXCL);
		addTokenSpace(iHOffset);
		addTokenSpace(iHRes);
		addTokenSpace(iVRes);
		addTokenSpace(iLabelHeight);
		addTokenLast(iQty);
		addTokenSpace("PAGE-WIDTH");
		addTokenLast(iLabelWidth);
		
		this.iLabelWidth = iLabelWidth;
		this.iLabelHeight = iLabelHeight;
	}
	
	/**
	 * Rotation is stored before the header is written because the offset check below reads the new
	 * value.
	 */
	public void setForm(int iHOffset, int iHRes, int iVRes, int iLabelHeight, int iLabelWidth, int iRotate, int iQty){
		arr_Form[0]=iHOffset;
		arr_Form[1]=iHRes;
		arr_Form[2]=iVRes;
		arr_Form[3]=iLabelHeight;
		arr_Form[4]=iLabelWidth;
		arr_Form[5]=iRotate;
		
		this.iRotate = iRotate;
				
		addTokenSpace(EXCL);
		// Under rotation 1 the header offset is sent as 0, and the offset is applied in software
		// through iLeftMargin in every mirrored x.
		if(this.iRotate == 0){
			addTokenSpace(iHOffset);
		}else{
			addTokenSpace(0);
		}
		addTokenSpace(iHRes);
		addTokenSpace(iVRes);
		addTokenSpace(iLabelHeight);
		addTokenLast(iQty);
		addTokenSpace("PAGE-WIDTH");
		addTokenLast(iLabelWidth);
		
		this.iLabelWidth = iLabelWidth;
		this.iLabelHeight = iLabelHeight;
		
		// iLeftMargin is changed only here, so under rotation 0 it keeps whatever an earlier
		// rotated form set.
		if(this.iRotate == 1){
			this.iLeftMargin = iHOffset;
		}
	}
	
	/**
	 * Closes the label begun by setForm: FORM (left out for journal media) and then PRINT. It only
	 * appends, so nothing is queued until a later flush.
	 */
	public void printForm() throws UnsupportedEncodingException{
		if(!contPaper) addTokenLast("FORM");
		addTokenLast("PRINT");
	}
	
	/**
	 * Appends nothing and changes no state.
	 */
	public void setFormMode(){
		// Empty Method
	}
	
	/**
	 * Appends nothing and changes no state.
	 */
	public void setJournalMode(){
		// Empty Method
	}
	
	/**
	 * 0 selects inches, 1 centimeters, 2 millimeters; any other value selects IN-DOTS.
	 */
	public void setMeasure(int iType){
		String sSet = "IN-DOTS";
		switch(iType){
		case 0:
			sSet = "IN-INCHES";
			break;
		case 1:
			sSet = "IN-CENTIMETERS";
			break;
		case 2:
			sSet = "IN-MILLIMETERS";
			break;
		}
		
		addTokenLast(sSet);
	}
	
	/**
	 * Under rotation 1 left and right swap because the label is turned 180 degrees, while center
	 * stays. An iPos outside 0 to 2, or a rotation other than 0 or 1, appends nothing.
	 */
	public void setJustification(int iPos){
		switch(iRotate){
		case 0:
			switch(iPos){
			case 0:
				addTokenLast("LEFT");
				break;
			case 1:
				addTokenLast("CENTER");
				break;
			case 2:
				addTokenLast("RIGHT");
				break;
			}
			break;
			
		case 1:
			switch(iPos){
			case 0:
				addTokenLast("RIGHT");
				break;
			case 1:
				addTokenLast("CENTER");
				break;
			case 2:
				addTokenLast("LEFT");
				break;
			}
			
		}
		
	}
	
	/**
	 * Fields are command, font, size, x, y, data. Under rotation 1 a point maps to x' = width - (x
	 * + margin + 1) and y' = height - (y + 1); with width 384, margin 0 and x 10 that gives 373,
	 * and with height 400 and y 20 it gives 379.
	 */
	public void printCPCLText(int iReverse, int iFont, int iSize, int iX, int iY, String sData, int iCount){
		addTokenSpace(rotateTEXT(iReverse));
		addTokenSpace(iFont);
		addTokenSpace(iSize);
		
		switch(iRotate){
		case 0:
			addTokenSpace(iX);
			addTokenSpace(iY);
			break;
		case 1:
			addTokenSpace(iLabelWidth - (iX + iLeftMargin + 1));
			addTokenSpace(iLabelHeight - (iY + 1));
			break;
		}
		
		addTokenLast(sData);

		// A count of 1 or more adds a COUNT line after the text.
		if(iCount >=1){
			addTokenSpace("COUNT");	
			addTokenLast(iCount);
		}
	}
	
	/**
	 * 0 gives CONCAT and 1 gives VCONCAT, any other value CONCAT. This and every concat and
	 * multi-line method append nothing under rotation 1, so a block must be opened, filled and
	 * closed under rotation 0.
	 */
	public void setConcat(int iType, int iWidth, int iHeight){
		if(iRotate == 0){
			String sType = "CONCAT";
			switch(iType){
			case 0:
				sType = "CONCAT";
				break;
			case 1:
				sType = "VCONCAT";
				break;
			}
			
			addTokenSpace(sType);
			addTokenSpace(iWidth);
			addTokenLast(iHeight);
			
		}
	}
	
	/**
	 * Appends one segment of an open concat block; the segment has no coordinates, so nothing is
	 * mirrored.
	 */
	public void concatText(int iFont, int iSize, int iAlign, String sData){
		if(iRotate == 0){
			addTokenSpace(iFont);
			addTokenSpace(iSize);
			addTokenSpace(iAlign);
			addTokenLast(sData);
		}
		
	}
	
	public void resetConcat(){
		if(iRotate == 0){
			addTokenLast("ENDCONCAT");
		}
		
	}
	
	/**
	 * Opens a multi-line block; the expected order is multiLineText, one multiLineData call per
	 * line, then resetMultiLine.
	 */
	public void setMultiLine(int iLineGap){
		if(iRotate == 0){
			addTokenSpace("ML");
			addTokenLast(iLineGap);
		}
	}
	
	/**
	 * Header of a multi-line block, with rotated text naming from rotateTEXT.
	 */
	public void multiLineText(int iReverse, int iFont, int iSize, int iWidth, int iAlign){
		if(iRotate == 0){
			addTokenSpace(rotateTEXT(iReverse));
			addTokenSpace(iFont);
			addTokenSpace(iSize);
			addTokenSpace(iWidth);
			addTokenLast(iAlign);
		}
	}
	
	public void multiLineData(String str){
		if(iRotate == 0){
			addTokenLast(str);
		}
	}
	
	public void resetMultiLine(){
		if(iRotate == 0){
			addTokenLast("ENDML");
		}
	}
	
	/**
	 * Sets a magnification that stays in effect for following text until resetMagnify writes 0 0.
	 */
	public void setMagnify(int iFont, int iSize){
		addTokenSpace("SETMAG");
		addTokenSpace(iFont);
		addTokenLast(iSize);
	}
	
	public void resetMagnify(){
		addTokenSpace("SETMAG");
		addTokenSpace(0);
		addTokenLast(0);
	}

	/**
	 * Same field order and mirroring as text, plus unit, ratio and height. COUNT is written only
	 * when iCount is above 1, and BARCODE-TEXT OFF is appended after each barcode, which cancels
	 * any setCPCLBarcode for the barcodes that follow.
	 */
	public void printCPCLBarcode(int iReverse, String sType, int iUnit, int iRatio, int iHeight, int iX, int iY, String sData, int iCount){
		addTokenSpace(rotateBarcode(iReverse));
		addTokenSpace(sType);
		addTokenSpace(iUnit);
		addTokenSpace(iRatio);
		addTokenSpace(iHeight);
		
		switch(iRotate){
		case 0:
			addTokenSpace(iX);
			addTokenSpace(iY);
			break;
		case 1:
			addTokenSpace(iLabelWidth - (iX + iLeftMargin + 1));
			addTokenSpace(iLabelHeight - (iY + 1));
			break;
		}
		
		addTokenLast(sData);

		if(iCount>1){
			addTokenSpace("COUNT");
			addTokenLast(iCount);
		}
		
		addTokenLast("BARCODE-TEXT OFF");
	}
	
	/**
	 * Each corner is mirrored on its own, so under rotation 1 the first corner becomes the lower
	 * right; with width 384 and height 400, (0,0)-(100,50) becomes (383,399)-(283,349).
	 */
	public void printBox(int iX1, int iY1, int iX2, int iY2, int iWidth){
		addTokenSpace("BOX");
		
		switch(iRotate){
		case 0:
			addTokenSpace(iX1);
			addTokenSpace(iY1);
			addTokenSpace(iX2);
			addTokenSpace(iY2);
			break;
		case 1:
			addTokenSpace(iLabelWidth - (iX1 + iLeftMargin + 1));
			addTokenSpace(iLabelHeight - (iY1 + 1));
			addTokenSpace(iLabelWidth - (iX2 + iLeftMargin + 1));
			addTokenSpace(iLabelHeight - (iY2 + 1));
			break;
		}
		addTokenLast(iWidth);
	}

	
	/**
	 * Same corner mirroring as printBox, followed by the line width.
	 */
	public void printLine(int iX1, int iY1, int iX2, int iY2, int iWidth){
		addTokenSpace("LINE");
		switch(iRotate){
		case 0:
			addTokenSpace(iX1);
			addTokenSpace(iY1);
			addTokenSpace(iX2);
			addTokenSpace(iY2);
			break;
		case 1:
			addTokenSpace(iLabelWidth - (iX1 + iLeftMargin + 1));
			addTokenSpace(iLabelHeight - (iY1 + 1));
			addTokenSpace(iLabelWidth - (iX2 + iLeftMargin + 1));
			addTokenSpace(iLabelHeight - (iY2 + 1));
			break;
		}

		addTokenLast(iWidth);
	}
	
	/**
	 * Same corner mirroring as printBox, followed by the width.
	 */
	public void printEllipse(int iX1, int iY1, int iX2, int iY2, int iWidth){
		addTokenSpace("ELLIPSE");
		switch(iRotate){
		case 0:
			addTokenSpace(iX1);
			addTokenSpace(iY1);
			addTokenSpace(iX2);
			addTokenSpace(iY2);
			break;
		case 1:
			addTokenSpace(iLabelWidth - (iX1 + iLeftMargin + 1));
			addTokenSpace(iLabelHeight - (iY1 + 1));
			addTokenSpace(iLabelWidth - (iX2 + iLeftMargin + 1));
			addTokenSpace(iLabelHeight - (iY2 + 1));
			break;
		}
		addTokenLast(iWidth);
	}
	
	/**
	 * Same corner mirroring as printBox, followed by the width.
	 */
	public void inverseLine(int iX1, int iY1, int iX2, int iY2, int iWidth){
		addTokenSpace("INVERSE-LINE");
		switch(iRotate){
		case 0:
			addTokenSpace(iX1);
			addTokenSpace(iY1);
			addTokenSpace(iX2);
			addTokenSpace(iY2);
			break;
		case 1:
			addTokenSpace(iLabelWidth - (iX1 + iLeftMargin + 1));
			addTokenSpace(iLabelHeight - (iY1 + 1));
			addTokenSpace(iLabelWidth - (iX2 + iLeftMargin + 1));
			addTokenSpace(iLabelHeight - (iY2 + 1));
			break;
		}
		addTokenLast(iWidth);
	}
	
	public void setPattern(int iLine){
		addTokenSpace("PATTERN");
		addTokenLast(iLine);
	}
	
	/**
	 * Writes an EG graphic as hex text. Under rotation 1 the far corner of the image is mirrored
	 * so its turned copy lands in place: byte width 4 (32 dots), height 20, x 10, y 5 on a 384 by
	 * 400 label give x' = 384 - (10 + 32 + 1) = 341 and y' = 400 - (5 + 20 + 1) = 374. The bytes
	 * themselves are written as given.
	 */
	public void printGraphic(int iByteWidth, int iWidth, int iX, int iY, byte[] baData){
		addTokenSpace("EG");
		addTokenSpace(iByteWidth);
		addTokenSpace(iWidth);
		switch(iRotate){
		case 0:
			addTokenSpace(iX);
			addTokenSpace(iY);
			break;
		case 1:
			addTokenSpace(iLabelWidth - (iX + iByteWidth * 8 + iLeftMargin+ 1));
			addTokenSpace(iLabelHeight - (iY + iWidth + 1));
			break;			
		}

		addTokenLast(convertSTR(baData));
		
	}
	
	/**
	 * Appends only the CG header fields, leaving the line open; the five-argument overload follows
	 * it with the raw bitmap bytes and CRLF, so calling this alone leaves an unfinished command.
	 */
	protected void printGraphicC(int iByteWidth, int iWidth, int iX, int iY){

		addTokenSpace("CG");
		addTokenSpace(iByteWidth);
		addTokenSpace(iWidth);
		switch(iRotate){
		case 0:
			addTokenSpace(iX);
			addTokenSpace(iY);
			break;
		case 1:
			addTokenSpace(iLabelWidth - (iX + iByteWidth * 8 + iLeftMargin+ 1));
			addTokenSpace(iLabelHeight - (iY + iWidth + 1));
			break;			
		}
			
	}
	
	/**
	 * Compressed graphic: a ZCG header with the same mirrored position, then the compressed size
	 * as a field. The text is flushed, then divideBitmapCompress queues the length prefix and
	 * compressed data, and finally CRLF is queued and the buffer is cleared.
	 */
	protected void printGraphicZ(MobileImageConverter iCon, int iByteWidth, int iWidth, int iX, int iY, byte[] baData){

		addTokenSpace("ZCG");
		addTokenSpace(iByteWidth);
		addTokenSpace(iWidth);
		switch(iRotate){
		case 0:
			addTokenSpace(iX);
			addTokenSpace(iY);
			break;
		case 1:
			addTokenSpace(iLabelWidth - (iX + iByteWidth * 8 + iLeftMargin+ 1));
			addTokenSpace(iLabelHeight - (iY + iWidth + 1));
			break;			
		}
		
		// Created on first use and kept in the field that divideBitmapCompress also reads, so this
		// must run before that method.
		if(speedjni == null) speedjni = new SpeedJNI();

		try {
			// The size returned here is the same value divideBitmapCompress uses to size its
			// output array, so the header field matches the data that follows.
			addTokenSpace(speedjni.CheckLength(baData, baData.length));
			requestQueue.addRequest(getBuffer().toString().getBytes(charSet));
			divideBitmapCompress(0, iCon.getxL(), iCon.getxH(),  iCon.getyL(), iCon.getyH(), baData);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		requestQueue.addRequest(CRLF.getBytes());
		clearBuffer();
	}
	
	public void setContrast(int iLevel){
		addTokenSpace("CONTRAST");
		addTokenLast(iLevel);
	}

	/**
	 * Updates the width used for mirroring and text clipping, so it affects only commands added
	 * after it.
	 */
	public void setPageWidth(int iWidth){
		addTokenSpace("PAGE-WIDTH");
		addTokenLast(iWidth);
		iLabelWidth = iWidth;
	}

	/**
	 * Names an image file by path inside the command instead of sending image data; under rotation
	 * 1 nothing is appended.
	 */
	public void printCPCLImage(String sPath, int iX, int iY){
		if (iRotate == 0) {
			addTokenSpace("PCX");
			addTokenSpace(iX);
			addTokenSpace(iY);
			addTokenLast("!<" + sPath);
		}
		
	}
	
	
	
	public void setSpeed(int iSpeed){
		addTokenSpace("SPEED");
		addTokenLast(iSpeed);
	}

	public void setTone(int iTone){
		addTokenSpace("TONE");
		addTokenLast(iTone);
	}

	/**
	 * Appends BARCODE-TEXT with three values; printCPCLBarcode turns it off after every barcode,
	 * so it has to be set again before each barcode that needs it.
	 */
	public void setCPCLBarcode(int iSUnit, int iWide, int iHeight){
		addTokenSpace("BARCODE-TEXT");
		addTokenSpace(iSUnit);
		addTokenSpace(iWide);
		addTokenLast(iHeight);
	}

	public void resetCPCLBarcode(){
		addTokenLast("BARCODE-TEXT OFF");
	}
	
	/**
	 * Writes a 2D barcode as a header line, one data line, and the matching end line for its type.
	 */
	public void printCPCL2DBarCode(int iReverse, String sType, int iX, int iY, int iExtra1, int iExtra2, int iExtra3, int iExtra4, String sData){
		setCPCL2DBarcode(iReverse, sType, iX, iY, iExtra1, iExtra2, iExtra3, iExtra4);
		CPCL2DBarcodeData(sData);
		resetCPCL2DBarcode(sType);
	}

	/**
	 * 0 gives label with gap sensing, 1 gives label with bar sensing, 2 gives continuous journal;
	 * any other value gives LABEL with no sensing line. The type is stored for PDF page replay.
	 */
	public void setMedia(int iType){
		mediaType = iType;
		switch(iType){
		case 0:
			addTokenLast("LABEL");
			addTokenLast("GAP-SENSE");
			contPaper = false;
			break;
		case 1:
			addTokenLast("LABEL");
			addTokenLast("BAR-SENSE");
			contPaper = false;
			break;
		case 2:
			addTokenLast("JOURNAL");
			contPaper = true;
			break;
		default:
			addTokenLast("LABEL");
			contPaper = false;
			break;
		}
	}

	public void setCountry(String sCountry){
		addTokenSpace("COUNTRY");
		addTokenLast(sCountry);
	}
	
	/**
	 * Puts the country setting back to USA.
	 */
	public void resetCountry(){
		addTokenSpace("COUNTRY");
		addTokenLast("USA");
	}

	/**
	 * Sends only the printer-side character set command; the encoding used to turn buffered text
	 * into bytes is changed by setDataCharSet.
	 */
	public void setCharSet(String sData){
		addTokenSpace("CHAR-SET7");
		addTokenLast(sData);
		
	}

	/**
	 * Flushes first so text already buffered is encoded with the old charset; only then is charSet
	 * switched. If the old encoding is unsupported, the buffer is kept and charSet does not
	 * change.
	 */
	public void setDataCharSet(String sData){
		try {
			requestQueue.addRequest(getBuffer().toString().getBytes(charSet));
			clearBuffer();
			charSet = sData;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps numeric code page IDs to Java charset names, for example 1251 to Cp1251, 88592 to
	 * ISO-8859-2 and 949 to EUC-KR. It returns 0 for any mapped ID, even if the flush inside
	 * setDataCharSet failed, since that method catches the error. Unmapped IDs return -1 and
	 * change nothing.
	 */
	public int setCharacterSet(int codeID) {
		int ret = 0;
		
		switch(codeID){
		case 1250:
			this.setDataCharSet("Cp1250");
			break;
		case 1251:
			this.setDataCharSet("Cp1251");
			break;
		case 1252:
			this.setDataCharSet("Cp1252");
			break;
		case 1253:
			this.setDataCharSet("Cp1253");
			break;
		case 1254:
			this.setDataCharSet("Cp1254");
			break;
		case 1256:
			this.setDataCharSet("Cp1256");
			break;
		case 1257:
			this.setDataCharSet("Cp1257");
			break;
		case 1258:
			this.setDataCharSet("Cp1258");
			break;	
		case 437:
			this.setDataCharSet("Cp437");
			break;
		case 850:
			this.setDataCharSet("Cp850");
			break;
		case 852:
			this.setDataCharSet("Cp852");
			break;
		case 857:
			this.setDataCharSet("Cp857");
			break;
		case 858:
			this.setDataCharSet("Cp858");
			break;
		case 860:
			this.setDataCharSet("Cp860");
			break;
		case 863:
			this.setDataCharSet("Cp863");
			break;
		case 864:
			this.setDataCharSet("Cp864");
			break;
		case 865:
			this.setDataCharSet("Cp865");
			break;
		case 866:
			this.setDataCharSet("Cp866");
			break;
		case 88591:
			this.setDataCharSet("ISO-8859-1");
			break;
		case 88592:
			this.setDataCharSet("ISO-8859-2");
			break;
		case 88597:
			this.setDataCharSet("ISO-8859-7");
			break;
		case 88599:
			this.setDataCharSet("ISO-8859-9");
			break;
		case 949:
			this.setDataCharSet("EUC-KR");
			break;
		case 950:
			this.setDataCharSet("Big5");
			break;
		case 932:
			this.setDataCharSet("Shift_JIS");
			break;
		case 936:
			this.setDataCharSet("GB2312");
			break;
		case 737:
			this.setDataCharSet("Cp737");
			break;
		default:
			ret = -1;
		}
		
		return ret;
	}
	
	/**
	 * Writes command, type and mirrored x, then y and options that depend on the type. For a type
	 * not listed below, no y and no line end are written, so the data from CPCL2DBarcodeData
	 * continues the same line.
	 */
	private void setCPCL2DBarcode(int iReverse, String sType, int iX, int iY, int iExtra1, int iExtra2, int iExtra3, int iExtra4){
		addTokenSpace(rotateBarcode(iReverse));
		addTokenSpace(sType);
		switch(iRotate){
		case 0:
			addTokenSpace(iX);
			break;
		case 1:
			addTokenSpace(iLabelWidth - (iX + iLeftMargin + 1));
			break;
		}
		
		if(sType.equals("PDF-417"))	{
			switch(iRotate){
			case 0:
				addTokenSpace(iY);
				break;
			case 1:
				addTokenSpace(iLabelHeight - (iY + 1));
				break;
			}
			// Values outside the PDF-417 ranges are replaced with defaults before writing: XD 2,
			// YD 6, C 3, S 1; for example iExtra1 = 0 becomes 2.
			if(iExtra1<1 || iExtra1>32)	iExtra1 = 2;
			if(iExtra2<1 || iExtra2>32)	iExtra2 = 6;
			if(iExtra3<1 || iExtra3>30)	iExtra3 = 3;
			if(iExtra4<0 || iExtra4>8)	iExtra4 = 1;
			addTokenSpace("XD");	addTokenSpace(iExtra1);
			addTokenSpace("YD");	addTokenSpace(iExtra2);
			addTokenSpace("C");	addTokenSpace(iExtra3);
			addTokenSpace("S");	addTokenLast(iExtra4);
		}else if(sType.equals("MAXICODE")) {
			switch(iRotate){
			case 0:
				addTokenLast(iY);
				break;
			case 1:
				addTokenLast(iLabelHeight - (iY + 1));
				break;
			}
		}else 	if(sType.equals("QRCODE"))	{
			switch(iRotate){
				case 0:
					addTokenSpace(iY);
					break;
				case 1:
					addTokenSpace(iLabelHeight - (iY + 1));
					break;
				}
			// QR values outside their ranges are replaced before writing, and they are written in
			// the order VER (iExtra2), ECL (iExtra3), MS (iExtra1), MSK (iExtra4), which differs
			// from the parameter order.
			if(iExtra1<1 || iExtra1>24)	iExtra1 = 4;
			if(iExtra2<1 || iExtra2>40)	iExtra2 = 0;
			if(iExtra3<0 || iExtra3>3)	iExtra3 = 1;
			if(iExtra4<0 || iExtra4>7)	iExtra4 = 8;
			addTokenSpace("VER");	addTokenSpace(iExtra2);
			addTokenSpace("ECL");		addTokenSpace(iExtra3);
			addTokenSpace("MS");		addTokenSpace(iExtra1);
			addTokenSpace("MSK");		addTokenLast(iExtra4);
		}else if(sType.equals("DATAMATRIX")) {
			switch(iRotate){
				case 0:
					addTokenSpace(iY);
					break;
				case 1:
					addTokenSpace(iLabelHeight - (iY + 1));
					break;
				}			
			// Data Matrix: iExtra1 outside 1 to 24 becomes 4 and is written as CS, and iExtra3
			// must be one of 0, 50, 80, 100, 140 or 200, otherwise 0, and is written as ECC.
			if(iExtra1<1 || iExtra1>24)	iExtra1 = 4;
			if (iExtra3 != 0 && iExtra3 != 50 && iExtra3 != 80 && iExtra3 != 100 && iExtra3 != 140 && iExtra3 != 200) iExtra3 = 0;
			addTokenSpace("ECC");	addTokenSpace(iExtra3);
			addTokenSpace("CS");		addTokenLast(iExtra1);
		}
	}
	
	private void CPCL2DBarcodeData(String sData){
		addTokenLast(sData);
	}
	
	/**
	 * Writes the end line for the same type that the header used; an unknown type appends nothing.
	 */
	private void resetCPCL2DBarcode(String sType){
		if(sType.equals("PDF-417")) {
			addTokenLast("ENDPDF");
		}else if(sType.equals("MAXICODE")) {
			addTokenLast("ENDMAXICODE");
		}else if(sType.equals("DATAMATRIX")) {
			addTokenLast("ENDDATAMATRIX");
		}else if(sType.equals("QRCODE")) {
			addTokenLast("ENDQRCODE");
		}
	}
	
	/**
	 * Appends caller text as is, with CRLF only when cr is true.
	 */
	public void userString(String sData, boolean cr){
		if(cr) addTokenLast(sData);
		else addTokenString(sData);
	}
	
	public void userString(String sData){
		addTokenString(sData);
	}
	
	/**
	 * Mode 0 sends the bitmap uncompressed through the CG path.
	 */
	public int printBitmap(String path, int x, int y) throws IOException{
		return printBitmap(path, x, y, 0);
	}
	
	public void printBitmap(Bitmap bitmap, int x, int y) throws IOException{
		printBitmap(bitmap, x, y, 0);
	}

	/**
	 * Loads an image file and prints it as a graphic. Because the outer array length is passed as
	 * the width and the inner length as the height, the loaded array is indexed by column first.
	 * Returns 0 once queued and -1 when the loader returns null.
	 */
	public int printBitmap(String path, int x, int y, int mode) throws IOException{
	
		int[][] nbyByteData2 = null;
		byte[] sbuffer = null;
		ImageLoader il = new ImageLoader();
		MobileImageConverter ic = new MobileImageConverter();

		// Dithering needs grayscale levels, so only the threshold path loads plain data.
		if(iDither == 0){
			nbyByteData2 = il.imageLoad(path);
		}
		else{
			nbyByteData2 = il.imageLoadGrayscale(path);
		}
		
		if(nbyByteData2 != null){
		
			// Under rotation 1 the raster is converted turned 180 degrees to match the mirrored
			// position from printGraphicC or printGraphicZ.
			switch(iRotate){
			case 0:
				sbuffer = ic.convertDitherBitImage(nbyByteData2, il.getThresHoldValue(), 0, iDither);
				break;
			case 1:
				sbuffer = ic.convertDitherBitImage(nbyByteData2, il.getThresHoldValue(), 180, iDither);
				break;
			}
			// Mode 0 queues raw bytes with CG; any other mode compresses with ZCG.
			if (mode == 0)
			printGraphicC(ic.getByteWidth(nbyByteData2.length), nbyByteData2[0].length, x, y, sbuffer);
			else
				printGraphicZ(ic, ic.getByteWidth(nbyByteData2.length), nbyByteData2[0].length, x, y, sbuffer);
			return 0;
		}
		else{
			return -1;
		}
	}
	
	/**
	 * Same steps as the path overload, but with no null check on the converted array and no return
	 * code.
	 */
	public void printBitmap(Bitmap bitmap, int x, int y, int mode) throws IOException{

	int[][] nbyByteData2 = null;
	byte[] sbuffer = null;

	ImageLoader il = new ImageLoader();
	MobileImageConverter ic = new MobileImageConverter();

	if(iDither == 0){
		nbyByteData2 = il.getByteArray(bitmap);
	}
	else{
		nbyByteData2 = il.getByteArrayGrayscale(bitmap);
	}

	switch (iRotate) {
	case 0:
		sbuffer = ic.convertDitherBitImage(nbyByteData2, il.getThresHoldValue(), 0, iDither);
		break;
	case 1:
		sbuffer = ic.convertDitherBitImage(nbyByteData2, il.getThresHoldValue(), 180, iDither);
		break;
	}

	// Mode 0 queues raw bytes with CG; any other mode compresses with ZCG.
	if (mode == 0)
	printGraphicC(ic.getByteWidth(nbyByteData2.length), nbyByteData2[0].length, x, y, sbuffer);
	else
		printGraphicZ(ic, ic.getByteWidth(nbyByteData2.length), nbyByteData2[0].length, x, y, sbuffer);
}
	
	/**
	 * Largest side in pixels of a rasterized PDF page; a larger page is scaled down with its
	 * aspect ratio kept.
	 */
	private static final int BITMAP_MAX = 8200;
	/**
	 * Native compression helper, created on first use in printGraphicZ and reused by every later
	 * compressed graphic.
	 */
	private SpeedJNI speedjni;
	
	// Sends the original length as 4 little-endian bytes, then the compressed data
	private int divideBitmapCompress(int height, int x, int xH, int y1, int y2, byte[] data){
			
			// The native helper gives the compressed size, the bytes are then copied into zlist,
			// and the helper's length is cleared.
			int zsize = speedjni.CheckLength(data, data.length);
			byte[] zlist = new byte[zsize];
	
			speedjni.CopyLength(zlist, zsize);
			speedjni.ClearLength();
	
			int tsize = data.length;
			// Prefix holding the uncompressed length, least significant byte first; 1000 (0x03E8)
			// is written as E8 03 00 00.
			byte[] out = new byte[4];
	
			out[0] = (byte) (tsize & 0xff);
			out[1] = (byte) ((tsize >> 8) & 0xff);
			out[2] = (byte) ((tsize >> 16) & 0xff);
			out[3] = (byte) ((tsize >> 24) & 0xff);
			
			// The length prefix must be queued before the compressed bytes because both follow the
			// ZCG header in that order.
			requestQueue.addRequest(out);
			requestQueue.addRequest(zlist);
			return 0;
		}
	
	/**
	 * Renders wrapped text into a white bitmap maxWidth pixels wide, as tall as the layout needs.
	 * Align 0, 1 and 2 select normal, center and opposite; any other value leaves the layout null,
	 * so it must be one of those three.
	 */
	private Bitmap DravalorDrawText(String text, int maxWidth, int font_size, int align){

		  Bitmap bitmap_rotated = null;
	      TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	      textPaint.setStyle(Paint.Style.FILL);
	      textPaint.setColor(Color.BLACK);
	      textPaint.setTextSize(font_size);
	      StaticLayout txtLayout = null;
	      switch (align) {
		case 0:
			txtLayout = new StaticLayout(text,       
					textPaint,
					maxWidth,
					android.text.Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			break;
		case 1:
			txtLayout = new StaticLayout(text,       
					textPaint,
					maxWidth,
					android.text.Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
			break;
		case 2:
			txtLayout = new StaticLayout(text,       
					textPaint,
					maxWidth,
					android.text.Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
			break;
		}
	              
	// RGB_565 is enough because the bitmap is thresholded to black and white afterwards.
	Bitmap bitmap = Bitmap.createBitmap(maxWidth, txtLayout.getHeight(), Bitmap.Config.RGB_565);
	Canvas c = new Canvas(bitmap);
	
	Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	p.setStyle(Style.FILL);  
	p.setColor(Color.WHITE);  
	// Filled white first so that only the glyphs come out dark when thresholded.
	c.drawPaint(p);  

	c.save();
	c.translate(0, 0);  
	txtLayout.draw(c); 
	c.restore();
	
	// Under rotation 1 a turned copy is returned so the text reads upright on a label that is
	// turned 180 degrees.
	switch (iRotate) {
	case 0:
		bitmap_rotated = bitmap;
		break;
	case 1:
		Matrix mat = new Matrix();
		mat.postRotate(180);

		bitmap_rotated = Bitmap.createBitmap(bitmap, 0, 0, maxWidth, txtLayout.getHeight(), mat, true);
		break;
	}
	
	return bitmap_rotated;                
	}
	
	/**
	 * Same as the three-argument layout renderer, with an optional typeface; null keeps the
	 * paint's default.
	 */
	private Bitmap DravalorDrawText(Typeface type, String text, int maxWidth, int fontSize, int align){
		
		Bitmap bitmap_rotated = null;
	    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
		if (type != null) {
			textPaint.setTypeface(type);
		}
		textPaint.setTextSize(fontSize);

		StaticLayout txtLayout = null;
		switch (align) {
		case 0:
			txtLayout = new StaticLayout(text,       
					textPaint,
					maxWidth,
					android.text.Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			break;
		case 1:
			txtLayout = new StaticLayout(text,       
					textPaint,
					maxWidth,
					android.text.Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
			break;
		case 2:
			txtLayout = new StaticLayout(text,       
					textPaint,
					maxWidth,
					android.text.Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
			break;
		}
	               
		Bitmap bitmap = Bitmap.createBitmap(maxWidth, txtLayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bitmap);
	
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		p.setStyle(Style.FILL);  
		p.setColor(Color.WHITE);  
		c.drawPaint(p);  
	
		c.save();
		c.translate(0, 0);  
		txtLayout.draw(c); 
		c.restore();
	
		switch (iRotate) {
		case 0:
			bitmap_rotated = bitmap;
			break;
		case 1:
			Matrix mat = new Matrix();
			mat.postRotate(180);
	
			bitmap_rotated = Bitmap.createBitmap(bitmap, 0, 0, maxWidth, txtLayout.getHeight(), mat, true);
			break;
		}
	
		return bitmap_rotated;
	}
	
	/**
	 * Adds synthetic bold, an italic slant made by skewing the glyphs by -0.25, and underline to
	 * the typeface-aware renderer.
	 */
	private Bitmap DravalorDrawText(Typeface type, boolean bold, boolean italic, boolean underline, String text, int maxWidth, int fontSize, int align){
		
		Bitmap bitmap_rotated = null;
		
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);    
		if (type != null) {
			textPaint.setTypeface(type);
		}
		textPaint.setFakeBoldText(bold);
		if (italic) {
			textPaint.setTextSkewX(-0.25f);
		}
		else {
			// Skew is reset explicitly so a non-italic call draws upright text.
			textPaint.setTextSkewX(0.0f);
		}
		textPaint.setUnderlineText(underline);

		textPaint.setTextSize(fontSize);

		StaticLayout txtLayout = null;
		switch (align) {
		case 0:
			txtLayout = new StaticLayout(text,       
					textPaint,
					maxWidth,
					android.text.Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			break;
		case 1:
			txtLayout = new StaticLayout(text,       
					textPaint,
					maxWidth,
					android.text.Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
			break;
		case 2:
			txtLayout = new StaticLayout(text,       
					textPaint,
					maxWidth,
					android.text.Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
			break;
		}
	              
		Bitmap bitmap = Bitmap.createBitmap(maxWidth, txtLayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bitmap);
	
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		p.setStyle(Style.FILL);  
		p.setColor(Color.WHITE);  
		c.drawPaint(p);  
	
		c.save();
		c.translate(0, 0);  
		txtLayout.draw(c); 
		c.restore();
		
		switch (iRotate) {
		case 0:
			bitmap_rotated = bitmap;
			break;
		case 1:
			Matrix mat = new Matrix();
			mat.postRotate(180);
	
			bitmap_rotated = Bitmap.createBitmap(bitmap, 0, 0, maxWidth, txtLayout.getHeight(), mat, true);
			break;
		}
		return bitmap_rotated;
	}
	
	/**
	 * Renders wrapped text at maxWidth and prints it as an uncompressed graphic at x 0 and the
	 * given y; the threshold conversion here ignores iDither.
	 */
	public void printAndroidFont(String text, int maxWidth, int font_size, int y, int align) throws IOException {

	int[][] nbyByteData2 = null;
	byte[] sbuffer = null;

	Bitmap bitmap = DravalorDrawText(text, maxWidth, font_size, align);
	ImageLoader il = new ImageLoader();
	MobileImageConverter ic = new MobileImageConverter();

	nbyByteData2 = il.getByteArray(bitmap);
	sbuffer = ic.convertBitImage(nbyByteData2, il.getThresHoldValue());
	
	printGraphicC(ic.getByteWidth(nbyByteData2.length), nbyByteData2[0].length, 0, y, sbuffer);
	}
	
	/**
	 * Same as the previous printAndroidFont, with an optional typeface.
	 */
	public void printAndroidFont(Typeface type, String text, int maxWidth, int font_size, int y, int align) throws IOException {
	
	int[][] nbyByteData2 = null;
	byte[] sbuffer = null;
	
	Bitmap bitmap = DravalorDrawText(type, text, maxWidth, font_size, align);
	ImageLoader il = new ImageLoader();
	MobileImageConverter ic = new MobileImageConverter();
	
	nbyByteData2 = il.getByteArray(bitmap);        
	sbuffer = ic.convertBitImage(nbyByteData2, il.getThresHoldValue());
	
	printGraphicC(ic.getByteWidth(nbyByteData2.length), nbyByteData2[0].length, 0, y, sbuffer);
	}
	
	/**
	 * Same flow with bold; italic and underline are passed as false.
	 */
	public void printAndroidFont(Typeface type, boolean bold, String text, int maxWidth, int font_size, int y, int align) throws IOException {
	
	int[][] nbyByteData2 = null;
	byte[] sbuffer = null;
	
	Bitmap bitmap = DravalorDrawText(type, bold, false, false, text, maxWidth, font_size, align);
	ImageLoader il = new ImageLoader();
	MobileImageConverter ic = new MobileImageConverter();
	
	nbyByteData2 = il.getByteArray(bitmap);        
	sbuffer = ic.convertBitImage(nbyByteData2, il.getThresHoldValue());
	
	printGraphicC(ic.getByteWidth(nbyByteData2.length), nbyByteData2[0].length, 0, y, sbuffer);
		}
	
	/**
	 * Same flow with bold and italic; underline is passed as false.
	 */
	public void printAndroidFont(Typeface type, boolean bold, boolean italic, String text, int maxWidth, int font_size, int y, int align) throws IOException {
	
	int[][] nbyByteData2 = null;
	byte[] sbuffer = null;
	
	Bitmap bitmap = DravalorDrawText(type, bold, italic, false, text, maxWidth, font_size, align);
	ImageLoader il = new ImageLoader();
	MobileImageConverter ic = new MobileImageConverter();
	
	nbyByteData2 = il.getByteArray(bitmap);        
	sbuffer = ic.convertBitImage(nbyByteData2, il.getThresHoldValue());
	
	printGraphicC(ic.getByteWidth(nbyByteData2.length), nbyByteData2[0].length, 0, y, sbuffer);
	}
	
	/**
	 * Same flow with every style flag passed through.
	 */
	public void printAndroidFont(Typeface type, boolean bold, boolean italic, boolean underline, String text, int maxWidth, int font_size, int y, int align) throws IOException {
	
	int[][] nbyByteData2 = null;
	byte[] sbuffer = null;
	
	Bitmap bitmap = DravalorDrawText(type, bold, italic, underline, text, maxWidth, font_size, align);
	ImageLoader il = new ImageLoader();
	MobileImageConverter ic = new MobileImageConverter();
	
	nbyByteData2 = il.getByteArray(bitmap);        
	sbuffer = ic.convertBitImage(nbyByteData2, il.getThresHoldValue());
	
	printGraphicC(ic.getByteWidth(nbyByteData2.length), nbyByteData2[0].length, 0, y, sbuffer);
		}
	
	/**
	 * Completes a CG graphic: the header is appended, the whole buffer (including earlier
	 * commands) is queued with charSet, then the raw bytes and CRLF are queued and the buffer is
	 * cleared, so commands before and after the graphic keep their order.
	 */
	protected void printGraphicC(int byte_width, int height, int posx, int posy, byte[] sbuffer) throws UnsupportedEncodingException {

		printGraphicC(byte_width, height, posx, posy);
		requestQueue.addRequest(getBuffer().toString().getBytes(charSet));
		requestQueue.addRequest(sbuffer);
		requestQueue.addRequest(CRLF.getBytes());
		clearBuffer();
	}

	// Bitmap width is the measured text width rounded up to a multiple of 8 dots
	private Bitmap DravalorDrawText(String text, int maxWidth, int font_size){
		
		Bitmap bitmap_rotated = null;
		
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(font_size);
		
		float nTextWidth = textPaint.measureText(text);
		
		// Rounds the measured width up to whole bytes: 50.3 pixels gives 6 with a remainder of
		// 2.3, so 7 bytes, which is 56 dots.
		int nByteTextWidth = (int) (nTextWidth/8.0f);
		float remainder = nTextWidth%8.0f;
		
		if(remainder > 0) nByteTextWidth++;
		
		nTextWidth = nByteTextWidth * 8;
		
		// The layout width is the rounded width, which is at least the measured width of the text.
		StaticLayout txtLayout = new StaticLayout(text,       
				textPaint,
				(int)nTextWidth,
				android.text.Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		
		Bitmap bitmap = Bitmap.createBitmap((int)nTextWidth, txtLayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bitmap);
		
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		p.setStyle(Style.FILL);  
		p.setColor(Color.WHITE);  
		c.drawPaint(p);  
		
		c.save();
		c.translate(0, 0);  
		txtLayout.draw(c); 
		c.restore();
		
		switch (iRotate) {
		case 0:
			bitmap_rotated = bitmap;
			break;
		case 1:
			Matrix mat = new Matrix();
			mat.postRotate(180);

			bitmap_rotated = Bitmap.createBitmap(bitmap, 0, 0, (int)nTextWidth, txtLayout.getHeight(), mat, true);
			break;
		}

		return bitmap_rotated;   
	 }
	
	/**
	 * Same single-line renderer with an optional typeface.
	 */
	private Bitmap DravalorDrawText(Typeface typeface , String text, int maxWidth, int font_size){
		
		Bitmap bitmap_rotated = null;
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
		if (typeface != null) {
			textPaint.setTypeface(typeface);
		}
		textPaint.setTextSize(font_size);
		
		float nTextWidth = textPaint.measureText(text);
		
		int nByteTextWidth = (int) (nTextWidth/8.0f);
		float remainder = nTextWidth%8.0f;
		
		if(remainder > 0) nByteTextWidth++;
		
		nTextWidth = nByteTextWidth * 8;
		
		StaticLayout txtLayout = new StaticLayout(text,       
				textPaint,
				(int)nTextWidth,
				android.text.Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		
		Bitmap bitmap = Bitmap.createBitmap((int)nTextWidth, txtLayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bitmap);
		
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		p.setStyle(Style.FILL);  
		p.setColor(Color.WHITE);  
		c.drawPaint(p);  
		
		c.save();
		c.translate(0, 0);  
		txtLayout.draw(c); 
		c.restore();
		
		switch (iRotate) {
		case 0:
			bitmap_rotated = bitmap;
			break;
		case 1:
			Matrix mat = new Matrix();
			mat.postRotate(180);

			bitmap_rotated = Bitmap.createBitmap(bitmap, 0, 0, (int)nTextWidth, txtLayout.getHeight(), mat, true);
			break;
		}

		return bitmap_rotated;   
	    
	 }
	
	/**
	 * Single-line renderer with typeface, bold, italic slant and underline.
	 */
	private Bitmap DravalorDrawText(Typeface typeface, boolean bold, boolean italic, boolean underline, String text, int maxWidth, int font_size){
		
		Bitmap bitmap_rotated = null;
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
		if (typeface != null) {
			textPaint.setTypeface(typeface);
		}
		textPaint.setFakeBoldText(bold);
		if (italic) {
			textPaint.setTextSkewX(-0.25f);
		}
		else {
			textPaint.setTextSkewX(0.0f);
		}
		textPaint.setUnderlineText(underline);

		textPaint.setTextSize(font_size);
		
		float nTextWidth = textPaint.measureText(text);
		
		int nByteTextWidth = (int) (nTextWidth/8.0f);
		float remainder = nTextWidth%8.0f;
		
		if(remainder > 0) nByteTextWidth++;
		
		nTextWidth = nByteTextWidth * 8;
		
		StaticLayout txtLayout = new StaticLayout(text,       
				textPaint,
				(int)nTextWidth,
				android.text.Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		
		Bitmap bitmap = Bitmap.createBitmap((int)nTextWidth, txtLayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bitmap);
		
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		p.setStyle(Style.FILL);  
		p.setColor(Color.WHITE);  
		c.drawPaint(p);  
		
		c.save();
		c.translate(0, 0);  
		txtLayout.draw(c); 
		c.restore();
		
		switch (iRotate) {
		case 0:
			bitmap_rotated = bitmap;
			break;
		case 1:
			Matrix mat = new Matrix();
			mat.postRotate(180);

			bitmap_rotated = Bitmap.createBitmap(bitmap, 0, 0, (int)nTextWidth, txtLayout.getHeight(), mat, true);
			break;
		}

		return bitmap_rotated;
		    
	    }
	
	/**
	 * Renders one line at its own width and places it at (nPosX, nPosY). If the bitmap is wider
	 * than the room left on the label, only that room rounded down to whole bytes is converted:
	 * with width 384 and nPosX 100 that is 284 dots, so 35 bytes or 280 dots. The method returns 0
	 * in every case.
	 */
	public int printAndroidFont(int nPosX, int nPosY, String text, int maxWidth, int font_size) throws IOException {
		
		int[][] nbyByteData2 = null;
		byte[] sbuffer = null;
		Bitmap bitmap = DravalorDrawText(text, maxWidth, font_size);
		ImageLoader il = new ImageLoader();
		MobileImageConverter ic = new MobileImageConverter();

		nbyByteData2 = il.getByteArray(bitmap);             
		if(nbyByteData2.length > (iLabelWidth - nPosX)){
			int m_nbyByteWidth = (iLabelWidth - nPosX) / 8;
			// The rotation is passed on here because the clipping converter is told how to handle
			// a turned label.
			sbuffer = ic.convertBitImageWidth(nbyByteData2, il.getThresHoldValue(), nbyByteData2.length, m_nbyByteWidth * 8, iRotate);				
			printGraphicC(m_nbyByteWidth, nbyByteData2[0].length, nPosX, nPosY, sbuffer);
		}
		else{
			sbuffer = ic.convertBitImage(nbyByteData2, il.getThresHoldValue());
			printGraphicC(ic.getByteWidth(nbyByteData2.length), nbyByteData2[0].length, nPosX, nPosY, sbuffer);
		}

		return 0;
	}
	
	/**
	 * Same clipping flow with an optional typeface.
	 */
	public int printAndroidFont(int nPosX, int nPosY, Typeface typeface, String text, int maxWidth, int font_size) throws IOException {
		
		int[][] nbyByteData2 = null;
		byte[] sbuffer = null;
		Bitmap bitmap = DravalorDrawText(typeface, text, maxWidth, font_size);
		ImageLoader il = new ImageLoader();
		MobileImageConverter ic = new MobileImageConverter();
		
		nbyByteData2 = il.getByteArray(bitmap);             
		if(nbyByteData2.length > (iLabelWidth - nPosX)){
			int m_nbyByteWidth = (iLabelWidth - nPosX) / 8;
			sbuffer = ic.convertBitImageWidth(nbyByteData2, il.getThresHoldValue(), nbyByteData2.length, m_nbyByteWidth * 8, iRotate);				
			printGraphicC(m_nbyByteWidth, nbyByteData2[0].length, nPosX, nPosY, sbuffer);
		}
		else{
			sbuffer = ic.convertBitImage(nbyByteData2, il.getThresHoldValue());
			printGraphicC(ic.getByteWidth(nbyByteData2.length), nbyByteData2[0].length, nPosX, nPosY, sbuffer);
		}

		return 0;
	}
	    
	/**
	 * Same clipping flow with bold; italic and underline are passed as false.
	 */
	public int printAndroidFont(int nPosX, int nPosY, Typeface typeface, boolean bold, String text, int maxWidth, int font_size) throws IOException {
		
		int[][] nbyByteData2 = null;
		byte[] sbuffer = null;
		Bitmap bitmap = DravalorDrawText(typeface, bold, false, false, text, maxWidth, font_size);
		ImageLoader il = new ImageLoader();
		MobileImageConverter ic = new MobileImageConverter();
		
		nbyByteData2 = il.getByteArray(bitmap);             
		if(nbyByteData2.length > (iLabelWidth - nPosX)){
			int m_nbyByteWidth = (iLabelWidth - nPosX) / 8;
			sbuffer = ic.convertBitImageWidth(nbyByteData2, il.getThresHoldValue(), nbyByteData2.length, m_nbyByteWidth * 8, iRotate);				
			printGraphicC(m_nbyByteWidth, nbyByteData2[0].length, nPosX, nPosY, sbuffer);
		}
		else{
			sbuffer = ic.convertBitImage(nbyByteData2, il.getThresHoldValue());
			printGraphicC(ic.getByteWidth(nbyByteData2.length), nbyByteData2[0].length, nPosX, nPosY, sbuffer);
		}

		return 0;
	}
	
	/**
	 * Same clipping flow with bold and italic; underline is passed as false.
	 */
	public int printAndroidFont(int nPosX, int nPosY, Typeface typeface, boolean bold, boolean italic, String text, int maxWidth, int font_size) throws IOException {
		
		int[][] nbyByteData2 = null;
		byte[] sbuffer = null;
		Bitmap bitmap = DravalorDrawText(typeface, bold, italic, false, text, maxWidth, font_size);
		ImageLoader il = new ImageLoader();
		MobileImageConverter ic = new MobileImageConverter();
		
		nbyByteData2 = il.getByteArray(bitmap);             
		if(nbyByteData2.length > (iLabelWidth - nPosX)){
			int m_nbyByteWidth = (iLabelWidth - nPosX) / 8;
			sbuffer = ic.convertBitImageWidth(nbyByteData2, il.getThresHoldValue(), nbyByteData2.length, m_nbyByteWidth * 8, iRotate);				
			printGraphicC(m_nbyByteWidth, nbyByteData2[0].length, nPosX, nPosY, sbuffer);
		}
		else{
			sbuffer = ic.convertBitImage(nbyByteData2, il.getThresHoldValue());
			printGraphicC(ic.getByteWidth(nbyByteData2.length), nbyByteData2[0].length, nPosX, nPosY, sbuffer);
		}

		return 0;
	}
	
	/**
	 * Same clipping flow with every style flag passed through.
	 */
	public int printAndroidFont(int nPosX, int nPosY, Typeface typeface, boolean bold, boolean italic, boolean underline, String text, int maxWidth, int font_size) throws IOException {
		
		int[][] nbyByteData2 = null;
		byte[] sbuffer = null;
		Bitmap bitmap = DravalorDrawText(typeface, bold, italic, underline, text, maxWidth, font_size);
		ImageLoader il = new ImageLoader();
		MobileImageConverter ic = new MobileImageConverter();
		
		nbyByteData2 = il.getByteArray(bitmap);             
		if(nbyByteData2.length > (iLabelWidth - nPosX)){
			int m_nbyByteWidth = (iLabelWidth - nPosX) / 8;
			sbuffer = ic.convertBitImageWidth(nbyByteData2, il.getThresHoldValue(), nbyByteData2.length, m_nbyByteWidth * 8, iRotate);				
			printGraphicC(m_nbyByteWidth, nbyByteData2[0].length, nPosX, nPosY, sbuffer);
		}
		else{
			sbuffer = ic.convertBitImage(nbyByteData2, il.getThresHoldValue());
			printGraphicC(ic.getByteWidth(nbyByteData2.length), nbyByteData2[0].length, nPosX, nPosY, sbuffer);
		}

		return 0;
	}
	
	public void setDithering(int iType){
		// Read by the next printBitmap call, including those made for PDF pages.
		iDither = iType;
	}

	/**
	 * Prints each page of a PDF as a bitmap. Each page starts at six times its size, is capped at
	 * BITMAP_MAX per side, and is scaled to nWidth (0 uses the page width). With several pages,
	 * the first page is closed with printForm, and each later page starts a new label by replaying
	 * the stored setForm with quantity 1 plus setMedia. The last page is left open for the
	 * caller's printForm, and a missing file prints nothing.
	 */
	public void printPDFFile(String Path, int nPosX, int nPosY, int nWidth, int mode) throws IOException {
			File file = new File(Path);
			if (file.exists()) {			
					pdf = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
					renderer = new PdfRenderer(pdf);
					int pageCount = renderer.getPageCount();
					Bitmap bitmap = null;

					for (int i = 0; i < pageCount; i++) {
						PdfRenderer.Page page = renderer.openPage(i);

						int bitmap_w = page.getWidth();
						// A 612 by 792 page becomes 3672 by 4752 and fits; a 1600 by 2000 page
						// becomes 9600 by 12000, and the height cap gives a ratio of 8200/12000,
						// so the bitmap is 6560 by 8200.
						bitmap_w = bitmap_w * 6;
						int bitmap_h = page.getHeight();
						bitmap_h = bitmap_h * 6;
						
						if(bitmap_h > BITMAP_MAX){
							double ratio = (double)BITMAP_MAX/bitmap_h;
							bitmap_w = (int)(bitmap_w * ratio);
							bitmap_h = BITMAP_MAX;
						}
						
						// Checked after the height cap, so a very wide page is reduced again on
						// its width.
						if(bitmap_w > BITMAP_MAX){
							double ratio = (double)BITMAP_MAX/bitmap_w;
							bitmap_w = BITMAP_MAX;
							bitmap_h = (int)(bitmap_h * ratio);	
						}
						
						// The previous page's bitmaps are recycled only now, after they were
						// printed, and before new ones are allocated.
						if (bitmap != null) {
							bitmap.recycle();
						}
						if (bitmap_resized != null) {
							bitmap_resized.recycle();
						}
						bitmap = Bitmap.createBitmap(bitmap_w, bitmap_h,
								Bitmap.Config.ARGB_8888);
						
						// Transparent areas of the page would not threshold as white, so the
						// bitmap is cleared to white before rendering.
						bitmap.eraseColor(Color.WHITE);
						page.render(bitmap, null, null,
								PdfRenderer.Page.RENDER_MODE_FOR_PRINT);

						// nWidth is replaced only while it is 0, so the first page's width is then
						// used for every following page.
						if(nWidth == 0){
							nWidth = page.getWidth();
						}						

						ResizeImage(bitmap, nWidth);

						// With several pages, printForm closes each label except the last, whose
						// label the caller closes.
						if(pageCount > 1){
							if(i == 0) {
								printBitmap(bitmap_resized, nPosX, nPosY, mode);
								printForm();
							} else if(i == pageCount - 1){
								// The -1 markers pick the overload that matches the caller's
								// setForm, so the replayed header has the same fields and only the
								// quantity is forced to 1.
								if((arr_Form[4] == -1) && (arr_Form[5] == -1))	{
									setForm(arr_Form[0], arr_Form[1], arr_Form[2],
											arr_Form[3], 1);
								}else if((arr_Form[4] != -1) && (arr_Form[5] == -1)){
									setForm(arr_Form[0], arr_Form[1], arr_Form[2],
											arr_Form[3], arr_Form[4], 1);
								}else{
									setForm(arr_Form[0], arr_Form[1], arr_Form[2],
											arr_Form[3], arr_Form[4], arr_Form[5], 1);
								}
								// Media settings belong to a label, so they are written again
								// after each new header; this also restores contPaper.
								setMedia(mediaType);
								printBitmap(bitmap_resized, nPosX, nPosY, mode);
							}else{
								// Middle pages get a new header like the last page and are also
								// closed with printForm.
								if((arr_Form[4] == -1) && (arr_Form[5] == -1))	{
									setForm(arr_Form[0], arr_Form[1], arr_Form[2],
											arr_Form[3], 1);
								}else if((arr_Form[4] != -1) && (arr_Form[5] == -1)){
									setForm(arr_Form[0], arr_Form[1], arr_Form[2],
											arr_Form[3], arr_Form[4], 1);
								}else{
									setForm(arr_Form[0], arr_Form[1], arr_Form[2],
											arr_Form[3], arr_Form[4], arr_Form[5], 1);
								}
								setMedia(mediaType);
								printBitmap(bitmap_resized, nPosX, nPosY, mode);
								printForm();
							}
						}else{
							printBitmap(bitmap_resized, nPosX, nPosY, mode);
						}
						page.close();
					}
					// Bitmaps from the final page are freed once the renderer is closed.
					renderer.close();
					if (bitmap != null) {
						bitmap.recycle();
					}
					if (bitmap_resized != null) {
						bitmap_resized.recycle();
					}
			}
		}
	
	/**
	 * Same page loop as the path overload, starting from a File.
	 */
	public void printPDFFile(File file, int nPosX, int nPosY, int nWidth, int mode) throws IOException {
		if (file.exists()) {			
				pdf = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
				renderer = new PdfRenderer(pdf);
				int pageCount = renderer.getPageCount();
				Bitmap bitmap = null;

				for (int i = 0; i < pageCount; i++) {
					PdfRenderer.Page page = renderer.openPage(i);

					int bitmap_w = page.getWidth();
					bitmap_w = bitmap_w * 6;
					int bitmap_h = page.getHeight();
					bitmap_h = bitmap_h * 6;
					
					if(bitmap_h > BITMAP_MAX){
						double ratio = (double)BITMAP_MAX/bitmap_h;
						bitmap_w = (int)(bitmap_w * ratio);
						bitmap_h = BITMAP_MAX;
					}
					
					if(bitmap_w > BITMAP_MAX){
						double ratio = (double)BITMAP_MAX/bitmap_w;
						bitmap_w = BITMAP_MAX;
						bitmap_h = (int)(bitmap_h * ratio);	
					}


					if (bitmap != null) {
						bitmap.recycle();
					}
					if (bitmap_resized != null) {
						bitmap_resized.recycle();
					}
					bitmap = Bitmap.createBitmap(bitmap_w, bitmap_h,
							Bitmap.Config.ARGB_8888);
					
					bitmap.eraseColor(Color.WHITE);
					page.render(bitmap, null, null,
							PdfRenderer.Page.RENDER_MODE_FOR_PRINT);

					if(nWidth == 0){
						nWidth = page.getWidth();
					}
					// Scaled to the same target width as in the path overload; the width taken
					// from the first page is reused for the rest.
					ResizeImage(bitmap, nWidth);

					if(pageCount > 1){
						if(i == 0) {
							printBitmap(bitmap_resized, nPosX, nPosY, mode);
							printForm();
						} else if(i == pageCount - 1){
							if((arr_Form[4] == -1) && (arr_Form[5] == -1))	{
								setForm(arr_Form[0], arr_Form[1], arr_Form[2],
										arr_Form[3], 1);
							}else if((arr_Form[4] != -1) && (arr_Form[5] == -1)){
								setForm(arr_Form[0], arr_Form[1], arr_Form[2],
										arr_Form[3], arr_Form[4], 1);
							}else{
								setForm(arr_Form[0], arr_Form[1], arr_Form[2],
										arr_Form[3], arr_Form[4], arr_Form[5], 1);
							}
							setMedia(mediaType);
							printBitmap(bitmap_resized, nPosX, nPosY, mode);
						}else{
							if((arr_Form[4] == -1) && (arr_Form[5] == -1))	{
								setForm(arr_Form[0], arr_Form[1], arr_Form[2],
										arr_Form[3], 1);
							}else if((arr_Form[4] != -1) && (arr_Form[5] == -1)){
								setForm(arr_Form[0], arr_Form[1], arr_Form[2],
										arr_Form[3], arr_Form[4], 1);
							}else{
								setForm(arr_Form[0], arr_Form[1], arr_Form[2],
										arr_Form[3], arr_Form[4], arr_Form[5], 1);
							}
							setMedia(mediaType);
							
							printBitmap(bitmap_resized, nPosX, nPosY, mode);
							printForm();
						}
					}else{
						printBitmap(bitmap_resized, nPosX, nPosY, mode);
					}
					page.close();
				}
				renderer.close();
				if (bitmap != null) {
					bitmap.recycle();
				}
				if (bitmap_resized != null) {
					bitmap_resized.recycle();
				}
			
		}
	}
	
	/**
	 * Scales to new_w and keeps the aspect ratio: 3672 by 4752 scaled to 576 gives 576 / 3672 *
	 * 4752 = 745.4, truncated to 745. The result goes into bitmap_resized without recycling the
	 * previous one, which the PDF loop does beforehand.
	 */
	public void ResizeImage(Bitmap bitmap, int new_w){
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int new_h = (int) ((double)new_w / w * h);
		bitmap_resized = Bitmap.createScaledBitmap(bitmap, new_w,
				new_h, true);
	}
	
	/**
	 * Same page loop, but the caller supplies an open descriptor; a null descriptor prints
	 * nothing.
	 */
	public void printPDFFile(ParcelFileDescriptor fd, int nPosX, int nPosY, int nWidth, int mode) throws IOException {
		if (fd != null) {
				renderer = new PdfRenderer(fd);
				int pageCount = renderer.getPageCount();
				Bitmap bitmap = null;

				for (int i = 0; i < pageCount; i++) {
					PdfRenderer.Page page = renderer.openPage(i);

					int bitmap_w = page.getWidth();
					bitmap_w = bitmap_w * 6;
					int bitmap_h = page.getHeight();
					bitmap_h = bitmap_h * 6;
					
					if(bitmap_h > BITMAP_MAX){
						double ratio = (double)BITMAP_MAX/bitmap_h;
						bitmap_w = (int)(bitmap_w * ratio);
						bitmap_h = BITMAP_MAX;
					}
					
					if(bitmap_w > BITMAP_MAX){
						double ratio = (double)BITMAP_MAX/bitmap_w;
						bitmap_w = BITMAP_MAX;
						bitmap_h = (int)(bitmap_h * ratio);	
					}

					if (bitmap != null) {
						bitmap.recycle();
					}
					if (bitmap_resized != null) {
						bitmap_resized.recycle();
					}
					bitmap = Bitmap.createBitmap(bitmap_w, bitmap_h,
							Bitmap.Config.ARGB_8888);
					
					bitmap.eraseColor(Color.WHITE);
					page.render(bitmap, null, null,
							PdfRenderer.Page.RENDER_MODE_FOR_PRINT);

					if(nWidth == 0)	{
						nWidth = page.getWidth();
					}
					// Same width handling as the other overloads: a 0 width takes the first page's
					// width for all pages.
					ResizeImage(bitmap, nWidth);

					if(pageCount > 1){
						if(i == 0) {
							printBitmap(bitmap_resized, nPosX, nPosY, mode);
							printForm();
						} else if(i == pageCount - 1){
							if((arr_Form[4] == -1) && (arr_Form[5] == -1))	{
								setForm(arr_Form[0], arr_Form[1], arr_Form[2],
										arr_Form[3], 1);
							}else if((arr_Form[4] != -1) && (arr_Form[5] == -1)){
								setForm(arr_Form[0], arr_Form[1], arr_Form[2],
										arr_Form[3], arr_Form[4], 1);
							}else{
								setForm(arr_Form[0], arr_Form[1], arr_Form[2],
										arr_Form[3], arr_Form[4], arr_Form[5], 1);
							}
							setMedia(mediaType);
							printBitmap(bitmap_resized, nPosX, nPosY, mode);
						}else{
							if((arr_Form[4] == -1) && (arr_Form[5] == -1))	{
								setForm(arr_Form[0], arr_Form[1], arr_Form[2],
										arr_Form[3], 1);
							}else if((arr_Form[4] != -1) && (arr_Form[5] == -1)){
								setForm(arr_Form[0], arr_Form[1], arr_Form[2],
										arr_Form[3], arr_Form[4], 1);
							}else{
								setForm(arr_Form[0], arr_Form[1], arr_Form[2],
										arr_Form[3], arr_Form[4], arr_Form[5], 1);
							}
							setMedia(mediaType);
							
							printBitmap(bitmap_resized, nPosX, nPosY, mode);
							printForm();
						}
					}else{
						printBitmap(bitmap_resized, nPosX, nPosY, mode);
					}
					page.close();
				}
				renderer.close();
				if (bitmap != null) {
					bitmap.recycle();
				}
				if (bitmap_resized != null) {
					bitmap_resized.recycle();
				}
			
		}
	}
}
