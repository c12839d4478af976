package com.dravalor.jpos.command;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.dravalor.jpos.image.ImageLoader;
import com.dravalor.jpos.image.MobileImageConverter;
import com.dravalor.jpos.request.RequestQueue;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Builds a printer command script as text in stringBuffer. Tokens are separated by a space, and
 * each command line ends in CRLF. iRotate 1 prints the form turned 180 degrees: coordinates are
 * mirrored, justification is swapped and rendered images are rotated in software. Only 0 and 1
 * have coordinate handling. setForm should be called first so that the label width and height are
 * known.
 */
public class EPOST {

	private static final String SPACE = " ";
	private static final String CRLF = "\r\n";
	private static final String EXCL = "!";
	private boolean contPaper;
	private StringBuffer stringBuffer;

	protected RequestQueue requestQueue;
	protected String charSet;
	/**
	 * 0 is normal orientation and 1 is 180 degrees; it is set only by the seven-argument setForm.
	 */
	private int iRotate = 0;
	/**
	 * Width in dots used for mirrored x until setForm with a width or setPageWidth replaces it.
	 */
	private int iLabelWidth = 384;
	/**
	 * Stays 0 until setForm runs, so mirrored y values come out negative before that.
	 */
	private int iLabelHeight = 0;
	/**
	 * Applied only under rotation 1; set from the l argument of the seven-argument setForm.
	 */
	private int iLeftMargin = 0;
	
	public EPOST() {
		clearBuffer();
	}
	
	public void clearBuffer() {
		stringBuffer = new StringBuffer();
	}
	
	public StringBuffer getBuffer() {
		return stringBuffer;
	}
	
	/**
	 * Ends a command line: appends the token and then CRLF.
	 */
	private void addTokenLast(String s) {
		stringBuffer.append(s);
		stringBuffer.append(CRLF);
	}
	
	private void addTokenLast(int i) {
		stringBuffer.append(i);
		stringBuffer.append(CRLF);
	}
	
	/**
	 * Appends a token and a space; the line stays open for further tokens.
	 */
	private void addTokenSpace(String s) {
		stringBuffer.append(s);
		stringBuffer.append(SPACE);
	}
	
	private void addTokenSpace(int i) {
		stringBuffer.append(i);
		stringBuffer.append(SPACE);
	}
	
	private void addTokenString(String s) {
		stringBuffer.append(s);
	}

	/**
	 * Convert a value for rotating angle to a corresponding text.
	 * 
	 * @param  i (Rotation angle)
	 * @return a string for the setting of text position
	 */
	private String rotateTEXT(int i) {
		// Under rotation 1 the requested angle is turned a further 180 degrees, so 0 maps to T180,
		// 1 to T270 and 3 to T90.
		switch(iRotate) {
		case 0:
			switch(i) {
			case 1:
				return "T90";
			case 2:
				return "T180";
			case 3:
				return "T270";
			default:
				return "T";
			}
		case 1:
			switch(i) {
			case 0:
				return "T180";
			case 1:
				return "T270";
			case 3:
				return "T90";
			default:
				return "T";
			}
		case 2:
		case 3:
			break;
		}
		
		return null;
	}
	
	/**
	 * Convert a value for rotating angle to a corresponding bar code.
	 * 
	 * @param  i (Rotation angle)
	 * @return a string for the setting of barcode position
	 */
	private String rotateBarcode(int i) {
		switch(iRotate) {
		case 0:
			switch(i) {
			case 1:
				return "B90";
			case 2:
				return "B180";
			case 3:
				return "B270";
			default:
				return "B";
			}
		case 1:
			switch(i) {
			case 0:
				return "B180";
			case 1:
				return "B270";
			case 2:
				return "B";
			case 3:
				return "B90";
			default:
				return "T";
			}
		case 2:
		case 3:
			break;
		}
		
		return null;
	}

	/**
	 * A logical command that pertains to the conversion of byte data into a string.
	 * 
	 * @param  bytes (byte array)
	 * @return a converted string
	 */
	private String convertSTR(byte bytes[])
	{
		// Each byte becomes exactly two uppercase hex digits, so the output is twice bytes.length
		// long; an empty array gives an empty string. Example: -1 becomes 255, "FF"; 10 becomes
		// "0A".
		StringBuffer hexBuffer = new StringBuffer();
		int length = bytes.length;
		for(int index = 0; index < length; index++)
		{
			int value = bytes[index];
			// Java bytes are signed; adding 256 maps -128..-1 to 128..255 before the value is
			// split into two nibbles.
			if(value < 0)
				value += 256;
			int low = value % 16;
			int high = value / 16;
			// Keeps the leading zero so every byte takes two characters.
			if(high > 0)
				hexBuffer.append(AtoF(high));
			else
				hexBuffer.append("0");
			hexBuffer.append(AtoF(low));
		}

		return hexBuffer.toString();
	}


	/**
	 * A logical command that pertains to the conversion of bit values into characters.
	 * 
	 * @param  i (0 ~ 15)
	 * @return a string for the corresponding characters (A, B, C, D, E, F for 10 ~ 15)
	 */
	private String AtoF(int i) {
		String s = "";
		switch(i) {
		case 10:
			s = "A";
			break;
		case 11:
			s = "B";
			break;
		case 12:
			s = "C";
			break;
		case 13:
			s = "D";
			break;
		case 14:
			s = "E";
			break;
		case 15:
			s = "F";
			break;
		default:
			s = String.valueOf(i);
			break;
		}
		return s;
	}

	/**
	 * A setting command that pertains to the form of label.
	 * 
	 * @param  int l (Left offset of the label)
	 * @param  int t (Second value of the form header)
	 * @param  int h (Third value of the form header)
	 * @param  int v (The height of label)
	 * @param  int c (Number of copies)
	 */
	public void setForm(int l, int t, int h, int v, int c)
	{
		// Header line is "! l t h v c". v is kept as iLabelHeight for mirrored y. iRotate is left
		// as an earlier call set it.
		addTokenSpace(EXCL);
		addTokenSpace(l);
		addTokenSpace(t);
		addTokenSpace(h);
		addTokenSpace(v);
		addTokenLast(c);
		iLabelHeight = v;
	}

	/**
	 * A setting command that pertains to the form of label.
	 * 
	 * @param  int l (Left offset of the label)
	 * @param  int t (Second value of the form header)
	 * @param  int h (Third value of the form header)
	 * @param  int v (The height of label)
	 * @param  int width (label width setting)
	 * @param  int c (Number of copies)
	 */
	public void setForm(int l, int t, int h, int v, int width, int c) {
		addTokenSpace(EXCL);
		addTokenSpace(l);
		addTokenSpace(t);
		addTokenSpace(h);
		addTokenSpace(v);
		addTokenLast(c);
		// PAGE-WIDTH follows on its own line. The width is kept for mirrored x and for the width
		// cut in printAndroidFont.
		addTokenSpace("PAGE-WIDTH");
		addTokenLast(width);
		iLabelWidth = width;
		iLabelHeight = v;
	}

	/**
	 * A setting command that pertains to the form of label.
	 * 
	 * <p>This is a user setting command for rotation printing.
	 * 
	 * @param  int l (Left offset of the label; used as the left margin when rotation option is 1)
	 * @param  int t (Second value of the form header)
	 * @param  int h (Third value of the form header)
	 * @param  int v (The height of label)
	 * @param  int width (label width setting)
	 * @param  int rotate (Rotation option: 0 => normal, 1 => 180 degrees)
	 * @param  int c (Number of copies)
	 */
	public void setForm(int l, int t, int h, int v, int width, int rotate, int c) {
		// With rotation 1 the header left offset is written as 0, and l is kept as iLeftMargin,
		// which every later mirrored x subtracts.
		iRotate = rotate;
		addTokenSpace(EXCL);
		if(iRotate == 0)
			addTokenSpace(l);
		else
			addTokenSpace(0);
		addTokenSpace(t);
		addTokenSpace(h);
		addTokenSpace(v);
		addTokenLast(c);
		addTokenSpace("PAGE-WIDTH");
		addTokenLast(width);
		iLabelWidth = width;
		iLabelHeight = v;
		if(iRotate == 1)
			iLeftMargin = l;
	}
	
	/**
	 * A command to print the label.
	 * 
	 * This command finishes the Command Buffer.
	 */
	public void printForm() throws UnsupportedEncodingException {
		// FORM is written before PRINT unless contPaper is set.
		if (!contPaper) {
			addTokenLast("FORM");
		}
		addTokenLast("PRINT");
	}

	/**
	 * A setting command that pertains to unit of measure.
	 * 
	 * @param measurementUnit (the unit of measure):<br/>
	 * 			0 => IN-INCHES<br/> 
	 * 			1 => IN-CENTIMETERS<br/> 
	 * 			2 => IN-MILLIMETERS<br/>
	 * 			other => IN-DOTS
	 */
	public void setMeasure(int measurementUnit) {
		// Any unit other than 0, 1 or 2 falls back to IN-DOTS.
		String s = "IN-DOTS";
		switch (measurementUnit) {
		case 0:
			s = "IN-INCHES";
			break;
		case 1:
			s = "IN-CENTIMETERS";
			break;
		case 2:
			s = "IN-MILLIMETERS";
			break;
		}
		addTokenLast(s);
	}

	/**
	 * A setting command that pertains to justification.
	 * 
	 * @param  j (The adjustment of printing position)
	 */
	public void setJustification(int j) {
		// Under rotation 1 LEFT and RIGHT swap because the page is mirrored; CENTER stays. Values
		// outside 0..2 emit nothing.
		switch(iRotate)
		{
		case 0:
			switch(j)
			{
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
			switch(j)
			{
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
			break;
		case 2:
		case 3:
			break;
		}
	}

	/**
	 * A command to print normal text font.
	 * 
	 * @param  int r (Rotation option)
	 * @param  int f (A text font type)
	 * @param  int s (A text font size)
	 * @param  int h (A starting Horizontal Position)
	 * @param  int v (A starting Vertical Position)
	 * @param  String words (TextString)
	 * @param  int c (Count, written only when greater than 1)
	 */
	public void printCPCLText(int r, int f, int s, int h, int v, String words, int c)
	{
		addTokenSpace(rotateTEXT(r));
		addTokenSpace(f);
		addTokenSpace(s);
		switch(iRotate)
		{
		case 0:
			addTokenSpace(h);
			addTokenSpace(v);
			break;

		case 1:
			// Rotation 1 mirrors both axes: x' = labelWidth - (x + leftMargin + 1) and y' =
			// labelHeight - (y + 1). Example: width 384, margin 0, h 10 gives 373; height 200, v
			// 20 gives 179.
			addTokenSpace(iLabelWidth - (h + iLeftMargin +1));
			addTokenSpace(iLabelHeight - (v+1));
			break;
		case 2:
		case 3:
			break;
		}
		
		addTokenLast(words);
		// COUNT goes on its own line after the text, and only when c is greater than 1.
		if(c > 1)
		{
			addTokenSpace("COUNT");
			addTokenLast(c);
		}
	}

	/**
	 * A setting command to turn on to printing intermix text and graphics.
	 * 
	 * @param  int d (Vertical intermixing)
	 * @param  int w (Specifies both vertical width in horizontal intermixing and horizontal height in vertical intermixing)
	 * @param  int m (Specifies the space between the concatenated text (in horizontal intermixing) or the concatenated text with graphic (in vertical intermixing))
	 */
	public void setConcat(int d, int w, int m) {
		// Concatenation, multi-line text and PCX are emitted only with rotation 0. Otherwise these
		// calls add nothing, so each CONCAT/ENDCONCAT and ML/ENDML pair is either written whole or
		// not at all.
		if(iRotate == 0)
		{
			String s = "CONCAT";
			switch(d)
			{
			case 0:
			default:
				break;
			case 1:
				s = "VCONCAT";
				break;
			}
			addTokenSpace(s);
			addTokenSpace(w);
			addTokenLast(m);
		}
	}

	/**
	 * A setting command to print the text as part of the concatenation.
	 * 
	 * @param  int f (Font type)
	 * @param  int s (Font size)
	 * @param  int o (Offset)
	 * @param  String words (TextString)
	 */
	public void concatText(int f, int s, int o, String words)
	{
		if(iRotate == 0)
		{
			addTokenSpace(f);
			addTokenSpace(s);
			addTokenSpace(o);
			addTokenLast(words);
		}
	}

	/**
	 * A command to reset concatenation.
	 */
	public void resetConcat()
	{
		if(iRotate == 0)
			addTokenLast("ENDCONCAT");
	}

	/**
	 * A setting command to enters a mode for printing free-flowing text that can be justified.
	 * 
	 * <p>The command must be terminated by the ENDML command.
	 * @param  int w (The maximum width of a line)
	 */	
	public void setMultiLine(int w)
	{
		if(iRotate == 0)
		{
			addTokenSpace("ML");
			addTokenLast(w);
		}
	}

	/**
	 * A command to set the parameters for printing a multiline text.
	 * 
	 * <p>The actual text must be entered after this line. 
	 * The text must be terminated by ENDML.
	 * 
	 * @param  int r (Rotation option)
	 * @param  int f (the general control of font)
	 * @param  int s (the general control of size)
	 * @param  int h (A starting Horizontal Position)
	 * @param  int v (A starting Vertical Position)
	 */
	public void multiLineText(int r, int f, int s, int h, int v)
	{
		
		if(iRotate == 0)
		{
			addTokenSpace(rotateTEXT(r));
			addTokenSpace(f);
			addTokenSpace(s);
			addTokenSpace(h);
			addTokenLast(v);
		}
	}

	/**
	 * A command to sends the ASCII Character Data to print.
	 */
	public void multiLineData(String words)
	{
		if(iRotate == 0)
			addTokenLast(words);
	}

	/**
	 * A command to end multi-line text.
	 */
	public void resetMultiLine()
	{
		if(iRotate == 0)
			addTokenLast("ENDML");
	}

	/**
	 * A command to set the magnification for the bitmap.
	 * 
	 * @param  int h (Multiplier for the height)
	 * @param  int v (Multiplier for the width)
	 */
	public void setMagnify(int h, int v)
	{
		addTokenSpace("SETMAG");
		addTokenSpace(h);
		addTokenLast(v);
	}

	/**
	 * A command to cancel the bitmap multiplier.
	 */
	public void resetMagnify()
	{
		// A multiplier of 0 0 cancels magnification.
		addTokenSpace("SETMAG");
		addTokenSpace(0);
		addTokenLast(0);
	}

	/**
	 * A command to print bar code label.
	 * 
	 * @param  int r (Rotation option)
	 * @param  String t (A bar code type)
	 * @param  int x (A width of the individual lines that make up the bar code)
	 * @param  int y (Ratio option)
	 * @param  int s (Bar code height)
	 * @param  int h (A starting Horizontal Position)
	 * @param  int v (A starting Vertical Position)
	 * @param  String data (Data)
	 * @param  int c (Count, written only when greater than 1)
	 */
	public void printCPCLBarcode(int r, String t, int x, int y, int s, int h, int v, String data, int c)
	{

		addTokenSpace(rotateBarcode(r));
		addTokenSpace(t);
		addTokenSpace(x);
		addTokenSpace(y);
		addTokenSpace(s);
		switch(iRotate)
		{
		case 0:
			addTokenSpace(h);
			addTokenSpace(v);
			break;
		case 1:
			addTokenSpace(iLabelWidth - (h + iLeftMargin+1));
			addTokenSpace(iLabelHeight - (v+1));
			break;
		case 2:
		case 3:
			break;
		}
		addTokenLast(data);
		if(c > 1)
		{
			addTokenSpace("COUNT");
			addTokenLast(c);
		}
		// Always followed by BARCODE-TEXT OFF, so readable text set by setCPCLBarcode applies to
		// this one barcode only.
		addTokenLast("BARCODE-TEXT OFF");
	}

	/**
	 * A command to print box.
	 * 
	 * @param  int x (Upper Left corner X coordinate)
	 * @param  int y (Upper Left corner Y coordinate)
	 * @param  int xend (Lower Right corner X coordinate)
	 * @param  int yend (Lower Right corner Y coordinate)
	 * @param  t (The thickness (width, in dots) of the lines forming the box)
	 */
	public void printBox(int x, int y, int xend, int yend, int t)
	{
		addTokenSpace("BOX");

		switch(iRotate)
		{
		case 0:
			addTokenSpace(x);
			addTokenSpace(y);
			addTokenSpace(xend);
			addTokenSpace(yend);
			break;
		case 1:
			// Both corners are mirrored, so the first corner written now lies right of and below
			// the second; the printer receives the corners in swapped order.
			addTokenSpace(iLabelWidth - (x + iLeftMargin+1));
			addTokenSpace(iLabelHeight - (y+1));
			addTokenSpace(iLabelWidth - (xend + iLeftMargin+1));
			addTokenSpace(iLabelHeight - (yend+1));
			break;
		case 2:
		case 3:
			break;
		}
		addTokenLast(t);
	}

	/**
	 * A command to print line.
	 * 
	 * @param  int x (Upper Left corner X coordinate)
	 * @param  int y (Upper Left corner Y coordinate)
	 * @param  int xend (Lower Right corner X coordinate)
	 * @param  int yend (Lower Right corner Y coordinate)
	 * @param  t (The thickness (width, in dots) of the lines forming the line)
	 */
	public void printLine(int x, int y, int xend, int yend, int t)
	{
		addTokenSpace("LINE");
		switch(iRotate){
		case 0:
			addTokenSpace(x);
			addTokenSpace(y);
			addTokenSpace(xend);
			addTokenSpace(yend);
			break;

		case 1:
			addTokenSpace(iLabelWidth - (x + iLeftMargin+1));
			addTokenSpace(iLabelHeight - (y+1));
			addTokenSpace(iLabelWidth - (xend + iLeftMargin+1));
			addTokenSpace(iLabelHeight - (yend+1));
			break;
		
		case 2:
		case 3:
			break;
		}
		addTokenLast(t);
	}

	/**
	 * A command to print ellipse.
	 * 
	 * @param  int x (Upper Left corner X coordinate)
	 * @param  int y (Upper Left corner Y coordinate)
	 * @param  int xend (Lower Right corner X coordinate)
	 * @param  int yend (Lower Right corner Y coordinate)
	 * @param  t (The thickness (width, in dots) of the lines forming the ellipse)
	 */
	public void printEllipse(int x, int y, int xend, int yend, int t)
	{
		addTokenSpace("ELLIPSE");

		switch(iRotate)
		{
		case 0:
			addTokenSpace(x);
			addTokenSpace(y);
			addTokenSpace(xend);
			addTokenSpace(yend);
			break;
		case 1:
			addTokenSpace(iLabelWidth - (x + iLeftMargin+1));
			addTokenSpace(iLabelHeight - (y+1));
			addTokenSpace(iLabelWidth - (xend + iLeftMargin+ 1));
			addTokenSpace(iLabelHeight - (yend+1));
			break;
		case 2:
		case 3:
			break;
		}
		addTokenLast(t);
	}

	/**
	 * A command to inverse the area of a line.
	 * 
	 * @param  int x (Upper Left corner X coordinate)
	 * @param  int y (Upper Left corner Y coordinate)
	 * @param  int xend (Lower Right corner X coordinate)
	 * @param  int yend (Lower Right corner Y coordinate)
	 * @param  t (The width of the inverse line)
	 */
	public void inverseLine(int x, int y, int xend, int yend, int t)
	{
		addTokenSpace("INVERSE-LINE");

		switch(iRotate)
		{
		case 0:
			addTokenSpace(x);
			addTokenSpace(y);
			addTokenSpace(xend);
			addTokenSpace(yend);
			break;
			
		case 1:
			addTokenSpace(iLabelWidth - (x + iLeftMargin+1));
			addTokenSpace(iLabelHeight - (y+1));
			addTokenSpace(iLabelWidth - (xend + iLeftMargin+1));
			addTokenSpace(iLabelHeight - (yend+1));
			break;	
		case 2:
		case 3:
			break;
		}
		addTokenLast(t);
	}

	/**
	 * A setting command to select the fill pattern.
	 * 
	 * @param  int pattern (pattern number)
	 */
	public void setPattern(int pattern)
	{
		addTokenSpace("PATTERN");
		addTokenLast(pattern);
	}

	/**
	 * A command to Prints image's data stream that was converted into byte data format.
	 * 
	 * @param  int xByte (Width of the image in bytes)
	 * @param  int yLen (Height of the image in dots)
	 * @param  int x (A Starting Horizontal)
	 * @param  int y (A Starting Vertical)
	 * @param  db[] byte data
	 */
	public void printGraphic(int xByte, int yLen, int x, int y, byte db[])
	{
		addTokenSpace("EG");
		addTokenSpace(xByte);
		addTokenSpace(yLen);
		switch(iRotate)
		{
		case 0:
			addTokenSpace(x);
			addTokenSpace(y);
			break;
		case 1:
			// Under rotation 1 the far corner of the image becomes its origin, so the image width
			// in dots (xByte*8) and its height are subtracted too. Example: width 384, margin 0, x
			// 10, xByte 4 gives 384 - (10+32+0+1) = 341.
			addTokenSpace(iLabelWidth - (x + xByte*8 + iLeftMargin+1));
			addTokenSpace(iLabelHeight - (y + yLen+1)); 
			break;

		case 2:
		case 3:
			break;
		}
		addTokenLast(convertSTR(db));

	}

	/**
	 * Writes only the CG header and leaves the line open: the last token is followed by a space
	 * and no CRLF. The image bytes must come next in the stream, as the five-argument overload
	 * arranges.
	 */
	protected void printGraphicC(int xByte, int yLen, int x, int y)
	{
		addTokenSpace("CG");
		addTokenSpace(xByte);
		addTokenSpace(yLen);
		
		switch(iRotate) {
		case 0:
			addTokenSpace(x);
			addTokenSpace(y);
			break;
		case 1: // 180도 회전
			addTokenSpace(iLabelWidth - (x + xByte*8 + iLeftMargin + 1));
			addTokenSpace(iLabelHeight -(y + yLen+1));
			break;
		
		case 2:
		case 3:
			break;
		}

	}

	/**
	 * Same header layout as CG but for ZCG. ZlibType is the final header token, and the line is
	 * left open with a trailing space, so the data must follow directly.
	 */
	protected void printGraphicZ(int xByte, int yLen, int x, int y, int ZlibType)
	{
		addTokenSpace("ZCG");
		addTokenSpace(xByte);
		addTokenSpace(yLen);
		
		switch(iRotate) {
		case 0:
			addTokenSpace(x);
			addTokenSpace(y);
			break;
		case 1: // 180도 회전
			addTokenSpace(iLabelWidth - (x + xByte*8 + iLeftMargin + 1));
			addTokenSpace(iLabelHeight -(y + yLen+1));
			break;
		
		case 2:
		case 3:
			break;
		}

		addTokenSpace(ZlibType);
	}

	/**
	 * A setting command to set the Contrast level Factor for graphics.
	 * 
	 * @param  int c (contrast)
	 */
	public void setContrast(int c)
	{
		addTokenSpace("CONTRAST");
		addTokenLast(c);
		
	}

	/**
	 * A setting command to set the page width dynamically through software.
	 * 
	 * @param  int width (page width)
	 */
	public void setPageWidth(int width)
	{
		// Also updates iLabelWidth, so later mirrored x values and the width cut use the new
		// width.
		addTokenSpace("PAGE-WIDTH");
		addTokenLast(width);
		iLabelWidth = width;
	}

	/**
	 * A setting command to read and load a PCX image file, and print the file's image from the specified start coordinates (x, y).
	 * 
	 * @param  String fn (file name)
	 * @param  int x (A starting Horizontal Position)
	 * @param  int y (A starting Vertical Position)
	 */
	public void printCPCLImage(String fn, int x, int y)
	{
		if(iRotate == 0)
		{
			addTokenSpace("PCX");
			addTokenSpace(x);
			addTokenSpace(y);
			addTokenLast("!<" + fn);
		}
	}

	/**
	 * A setting command to speed and acceleration of label moving into print position.
	 * 
	 * @param  int s (speed value)
	 */
	public void setSpeed(int s)
	{
		addTokenSpace("SPEED");
		addTokenLast(s);
	}

	/**
	 * A command to set the darkness level.
	 * 
	 * @param  int tone (Value of darkness)
	 */
	public void setTone(int tone)
	{
		addTokenSpace("TONE");
		addTokenLast(tone);
	}

	/**
	 * A setting command that pertains to the default font of Bar code output in text format.
	 * 
	 * @param  int f (font value)
	 * @param  int h (human readable height distance)
	 * @param  int o (human readable offset)
	 */
	public void setCPCLBarcode(int f, int h, int o)
	{
		addTokenSpace("BARCODE-TEXT");
		addTokenSpace(f);
		addTokenSpace(h);
		addTokenLast(o);
	}

	/**
	 * A command to turn HRI off.
	 */
	public void resetCPCLBarcode()
	{
		addTokenLast("BARCODE-TEXT OFF");
	}


	/**
	 * A command to print 2D Bar Code.
	 * 
	 * @param  int r (Rotation option)
	 * @param  String t (bar code type: PDF-417, MAXICODE, QRCODE, DATAMATRIX)
	 * @param  int x (starting Horizontal position)
	 * @param  int y (starting vertical position)
	 * @param  int w (PDF-417: XD, 1 ~ 32, default 2<br/>
	 *  		  QRCODE, DATAMATRIX: cell size, 1 ~ 24, default 4)
	 * @param  int h (PDF-417: YD, 1 ~ 32, default 6<br/>
	 *  		  QRCODE: version, 1 ~ 40, default 0)
	 * @param  int l (PDF-417: columns, 1 ~ 30, default 3<br/>
	 *  		  QRCODE: error correction level, 0 ~ 3, default 1<br/>
	 *  		  DATAMATRIX: ECC, 0, 50, 80, 100, 140 or 200, default 0)
	 * @param  int m (PDF-417: security level, 0 ~ 8, default 1<br/>
	 *  		  QRCODE: mask, 0 ~ 7, default 8)
	 * @param  String dat (Data to be displayed)
	 */
	public void printCPCL2DBarCode(int r, String t, int x, int y, int w, int h, int l, int m, String dat)
	{
		// Writes the header, the data line and the terminator in that order. The terminator is
		// chosen only when t exactly matches one of the four names.
		setCPCL2DBarcode(r, t, x, y, w, h, l, m);
		CPCL2DBarcodeData(dat);
		resetCPCL2DBarcode(t);
	}

	/**
	 * A command to select the specific country character set.
	 */
	public void setCountry(String s)
	{
		addTokenSpace("COUNTRY");
		addTokenLast(s);
	}

	/**
	 * A command to in order to reset to the factory default country setting.
	 */
	public void resetCountry()
	{
		// The reset writes COUNTRY USA.
		setCountry("USA");
	}

	/**
	 * A setting command that pertains to the character set of the printer.
	 * 
	 * @param s (Character Set)
	 */
	public void setCharSet(String s)
	{
		addTokenSpace("CHAR-SET7");
		addTokenLast(s);
	}

	/**
	 * A setting command that pertains to the specific character set of the input data.
	 * The pending buffer is sent with the previous character set first.
	 * 
	 * @param datCharSet (Characters)
	 */	
	public void setDataCharSet(String datCharSet)	
	{
		// Sends pending text with the old charSet before switching, so each run of text is encoded
		// with the charset that was in force when it was written. On an unsupported encoding the
		// buffer is kept and charSet stays unchanged.
		try {
			requestQueue.addRequest(getBuffer().toString().getBytes(charSet));
			clearBuffer();
			charSet = datCharSet;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void setCPCL2DBarcode(int r, String t, int h1, int v1, int w, int h, int l, int m)
	{
		addTokenSpace(rotateBarcode(r));
		addTokenSpace(t);
		switch(iRotate) {
		case 0:
			addTokenSpace(h1);
			break;
		case 1:
			addTokenSpace(iLabelWidth - (h1 + iLeftMargin+1));
			break;
		}

		if(t.equals("PDF-417"))
		{
			switch(iRotate) {
			case 0:
				addTokenSpace(v1);
				break;
			case 1:
				addTokenSpace(iLabelHeight - (v1+1));
				break;
			}
			// Out-of-range values fall back to defaults instead of being sent: XD 2, YD 6, columns
			// 3, security level 1.
			int ColumnOrWidth = (w < 1 || w > 32) ? 2 : w;
			int RowOrHeight = (h < 1 || h > 32) ? 6 : h;
			int ErrorCorrection = (l < 1 || l > 30) ? 3 : l;
			int m_mode = (m < 0 || m > 8) ? 1 : m;
				
			addTokenSpace("XD");
			addTokenSpace(ColumnOrWidth);
			addTokenSpace("YD");
			addTokenSpace(RowOrHeight);
			addTokenSpace("C");
			addTokenSpace(ErrorCorrection);
			addTokenSpace("S");
			addTokenLast(m_mode);
			
		}else if(t.equals("MAXICODE")){
			switch(iRotate) {
			case 0: 
				// MAXICODE takes no further parameters, so y ends the line.
				addTokenLast(v1);
				break;
			case 1:
				addTokenLast(iLabelHeight - (v1+1));
				break;
			
			}
		} else if(t.equals("QRCODE")){
			switch(iRotate) {
			case 0: 
				addTokenSpace(v1);
				break;
			case 1: // 180 Angle
				addTokenSpace(iLabelHeight - (v1+1));
				break;
			
			}
				// Out-of-range QR values fall back to cell size 4, version 0, error level 1 and
				// mask 8.
				int MS_Cell_Size = (w < 1 || w > 24) ? 4 : w;
				int VERSION = (h < 1 || h > 40) ? 0 : h;
				int ECL_Level = (l < 0 || l > 3) ? 1 : l;
				int MSK_Mask = (m < 0 || m > 7) ? 8 : m;
				
				addTokenSpace("VER");
				addTokenSpace(VERSION);
				addTokenSpace("ECL");
				addTokenSpace(ECL_Level);
				addTokenSpace("MS");
				addTokenSpace(MS_Cell_Size);
				addTokenSpace("MSK");
				addTokenLast(MSK_Mask);
				
		}
		else if(t.equals("DATAMATRIX"))
		{
			switch(iRotate) {
			case 0: 
				addTokenSpace(v1);
				break;
			case 1:
				addTokenSpace(iLabelHeight - (v1+1));
				break;
			
			}
			int DotWidth = (w < 1 || w > 24) ? 4: w;
			// DataMatrix ECC keeps only the listed values and turns anything else into 0; h and m
			// are not used for this type.
			int EccMode = (l == 0 || l == 50 || l == 80 || l == 100 || l == 140 || l == 200) ? l : 0;
			addTokenSpace("ECC");
			addTokenSpace(EccMode);
			addTokenSpace("CS");
			addTokenLast(DotWidth);
		}
	}

	private void CPCL2DBarcodeData(String dat)
	{
		addTokenLast(dat);
	}
	private void resetCPCL2DBarcode(String t)
	{
		// Types other than these four get no terminator line.
		if(t.equals("PDF-417"))
			addTokenLast("ENDPDF");
		else if(t.equals("MAXICODE"))
			addTokenLast("ENDMAXICODE");
		else if(t.equals("DATAMATRIX"))
			addTokenLast("ENDDATAMATRIX");
		else if(t.equals("QRCODE"))
			addTokenLast("ENDQRCODE");
	}

	/**
	 * A command to write user's string.
	 * 
	 * @param  String addStr (data to be displayed)
	 * @param  boolean newLine (append a line break after the data)
	 */
	public void userString(String addStr, boolean newLine) 
	{
		// With newLine false the text stays on the current line, so the next token joins it.
		if (newLine)
			addTokenLast(addStr);
		else
			addTokenString(addStr);
	}

	/**
	 * A command to write user's string.
	 * 
	 * @param  String addStr (data to be displayed)
	 */
	public void userString(String addStr) 
	{
		addTokenString(addStr);
	}

	/**
	 * Sends the graphic data converted to bitmap file.
	 * 
	 * @param strFileName (File path)
	 * @param xPos (X Position for image)
	 * @param yPos (Y Position for image)
	 * @return 0 on success, -1 if the image could not be loaded
	 * @throws IOException 
	 */	
	public int printBitmap(String strFileName, int xPos, int yPos) throws IOException {
		ImageLoader loader = new ImageLoader();
		MobileImageConverter converter =  new MobileImageConverter();
		// A null result means the file could not be loaded; -1 is returned and nothing is
		// appended.
		int[][] converterData = loader.imageLoad(strFileName);
		byte[] imageData = null;
		
		if(converterData == null) {
			return -1;
		}
		
		switch(iRotate) {
		case 0:
			imageData = converter.convertBitImage(converterData, loader.getThresHoldValue());
			break;
		case 1: // 180도 회전
			imageData = converter.convertBitImageRotate(converterData, loader.getThresHoldValue(),180);
			break;
		case 2: // 270도 회전
		case 3: // 90도 회전
			break;
		}
		
		// converterData is indexed [x][y]: its length is the width in dots, converted to bytes
		// here, and converterData[0].length is the height in dots.
		printGraphic(converter.getByteWidth(converterData.length),converterData[0].length,xPos,yPos,imageData);			
		
		return 0;
	}

	/**
	 * Sends the graphic data converted to bitmap file.
	 * 
	 * @param bm (Bitmap Object)
	 * @param  int xPos (X Position for image)
	 * @param  int yPos (Y Position for image)
	 * @throws IOException 
	 */		
	public void printBitmap(Bitmap bm, int xPos, int yPos) throws IOException {
		ImageLoader loader = new ImageLoader();
		MobileImageConverter converter =  new MobileImageConverter();
		int[][] converterData = loader.getByteArray(bm);
		byte[] imageData = null;

		switch(iRotate) {
		case 0:
			imageData = converter.convertBitImage(converterData, loader.getThresHoldValue());
			break;
		case 1: // 180도 회전
			imageData = converter.convertBitImageRotate(converterData, loader.getThresHoldValue(),180);
			break;
		case 2: // 270도 회전
		case 3: // 90도 회전
			break;
		}
		
		printGraphic(converter.getByteWidth(converterData.length),converterData[0].length,xPos,yPos,imageData);			
	}
	
	/**
	 * Converts the string to graphic data in bitmap format that matches the input data.<p>
	 * It was used paint color White(255,255,255) and Black(0,0,0).<p>
	 * 
	 * @param data (Text data to print)
	 * @param width (the maximum width of a line)
	 * @param textSize (a text font size)
	 * @param align (0 => left, 1 => center, 2 => right)
	 */		
	private Bitmap DravalorDrawText(String data, int width, int textSize,int align){
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(textSize);

		StaticLayout tmpStaticlayout = null;

		// align must be 0, 1 or 2; no layout is built for any other value.
		switch	(align){
			case 0:
				// Spacing multiplier 1, extra spacing 0 and no font padding, so the bitmap height
				// is exactly the laid-out text.
				tmpStaticlayout = new StaticLayout(data, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0,false);
				break;
			case 1:
				tmpStaticlayout = new StaticLayout(data, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0,false);
				break;
			case 2:
				tmpStaticlayout = new StaticLayout(data, textPaint, width, Layout.Alignment.ALIGN_OPPOSITE, 1, 0,false);
				break;
		}

		Bitmap newBitmap = null;
		Bitmap obm = null;
	
		// RGB_565 has no alpha, so the canvas is filled white first. The background then converts
		// to blank dots and only the black text prints.
		newBitmap = Bitmap.createBitmap(width, tmpStaticlayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(newBitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.WHITE);
		canvas.drawPaint(p);
		
		int original_w = newBitmap.getWidth();
		int original_h = newBitmap.getHeight();

		canvas.save();
		canvas.translate(0, 0);
		tmpStaticlayout.draw(canvas);
		canvas.restore();
		
		switch(iRotate) {
		case 0:
			obm = newBitmap;
			break;
		case 1: // 180도 회전
			// The bitmap itself is turned 180 degrees so it matches the mirrored origin that
			// printGraphic computes under rotation 1.
			Matrix matrix = new Matrix();
			matrix.postRotate(180);
			obm = Bitmap.createBitmap(newBitmap, 0, 0, original_w, original_h, matrix, true);
			break;
		case 2: // 270도 회전
		case 3: // 90도 회전
			break;
		}

		return obm;
    }

	/**
	 * Converts the string to graphic data in bitmap format that matches the input data.<p>
	 * It was used paint color White(255,255,255) and Black(0,0,0).<p>
	 * 
	 * @param typeface (a support use font)
	 * @param data (Text data to print)
	 * @param width (the maximum width of a line)
	 * @param textSize (a text font size)
	 * @param align (0 => left, 1 => center, 2 => right)
	 */	
	private Bitmap DravalorDrawText(Typeface typeface,String data, int width, int textSize,int align){
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
	
		if(typeface != null) {
			textPaint.setTypeface(typeface);
		}
		textPaint.setTextSize(textSize);

		StaticLayout tmpStaticlayout = null;

		switch	(align){
			case 0:
				tmpStaticlayout = new StaticLayout(data, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0,false);
				break;
			case 1:
				tmpStaticlayout = new StaticLayout(data, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0,false);
				break;
			case 2:
				tmpStaticlayout = new StaticLayout(data, textPaint, width, Layout.Alignment.ALIGN_OPPOSITE, 1, 0,false);
				break;
		}

		Bitmap newBitmap = null;
		Bitmap obm = null;
		newBitmap = Bitmap.createBitmap(width, tmpStaticlayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(newBitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.WHITE);
		canvas.drawPaint(p);

		int original_w = newBitmap.getWidth();
		int original_h = newBitmap.getHeight();

		canvas.save();
		canvas.translate(0, 0);
		tmpStaticlayout.draw(canvas);
		canvas.restore();

		switch(iRotate) {
		case 0:
			obm = newBitmap;
			break;
		case 1: // 180도 회전
			Matrix matrix = new Matrix();
			matrix.postRotate(180);
			obm = Bitmap.createBitmap(newBitmap, 0, 0, original_w, original_h, matrix, true);
			break;
		case 2: // 270도 회전
		case 3: // 90도 회전
			break;
		}

		return obm;
    }
		
	/**
	 * Converts the string to graphic data in bitmap format that matches the input data.<p>
	 * It was used paint color White(255,255,255) and Black(0,0,0).<p>
	 * 
	 * @param typeface (a support use font)
	 * @param b (a bold font)
	 * @param i (Italic font)
	 * @param u (Underlining)
	 * @param data (Text data to print)
	 * @param width (the maximum width of a line)
	 * @param textSize (a text font size)
	 * @param align (0 => left, 1 => center, 2 => right)
	 */	
	
	private Bitmap DravalorDrawText(Typeface typeface, boolean b, boolean i, boolean u,String data, int width, int textSize,int align)
	{
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
	
		if(typeface != null) {
			textPaint.setTypeface(typeface);
		}
		
		textPaint.setFakeBoldText(b);
		
		if(i)
			textPaint.setTextSkewX(-0.25f);
		else
			textPaint.setTextSkewX(0);
		
		textPaint.setUnderlineText(u);
		textPaint.setTextSize(textSize);

		StaticLayout tmpStaticlayout = null;

		switch	(align){
		case 0:
			tmpStaticlayout = new StaticLayout(data, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0,false);
			break;
		case 1:
			tmpStaticlayout = new StaticLayout(data, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0,false);
			break;
		case 2:
			tmpStaticlayout = new StaticLayout(data, textPaint, width, Layout.Alignment.ALIGN_OPPOSITE, 1, 0,false);
			break;
		}
				
		Bitmap newBitmap = null;
		Bitmap obm = null;
		newBitmap = Bitmap.createBitmap(width, tmpStaticlayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(newBitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.WHITE);
		canvas.drawPaint(p);

		int original_w = newBitmap.getWidth();
		int original_h = newBitmap.getHeight();
		
		canvas.save();
		canvas.translate(0, 0);
		tmpStaticlayout.draw(canvas);
		canvas.restore();

		switch(iRotate) {
		case 0:
			obm = newBitmap;
			break;
		case 1: // 180도 회전
			Matrix matrix = new Matrix();
			matrix.postRotate(180);
			obm = Bitmap.createBitmap(newBitmap, 0, 0, original_w, original_h, matrix, true);
			break;
		case 2: // 270도 회전
		case 3: // 90도 회전
			break;
		}

		return obm;
    }

	/**
	 * Sends the graphic data converted to Java by system font stored on the <br/>
	 * android platform, to the printer and print.
	 * 
	 * @param data (Text data to print)
	 * @param width (the maximum width of a line)
	 * @param textSize (a text font size)
	 * @param y (Bitmap starting Vertical position)
	 * @param align (0 => left, 1 => center, 2 => right)
	 * @throws IOException 
	 */	
	public void printAndroidFont(String data, int width, int textSize, int y, int align) throws IOException {
		Bitmap bm = DravalorDrawText(data, width, textSize,align);
		ImageLoader loader = new ImageLoader();
		MobileImageConverter converter =  new MobileImageConverter();
		int[][] converterData = loader.getByteArray(bm);
		
		byte[] imageData = converter.convertBitImage(converterData, loader.getThresHoldValue());
		// These overloads always place the image at x 0; only y is taken from the caller.
		printGraphic(converter.getByteWidth(converterData.length),converterData[0].length,0,y,imageData);
	}

	/**
	 * Sends the graphic data converted to Java by system font stored on the <br/>
	 * android platform, to the printer and print.
	 * 
	 * @param m (The set system font)
	 * @param data (Text data to print)
	 * @param width (the maximum width of a line)
	 * @param textSize (a text font size)
	 * @param y (Bitmap starting Vertical position)
	 * @param align (0 => left, 1 => center, 2 => right)
	 * @throws IOException 
	 */
	
	public void printAndroidFont(Typeface m, String data, int width, int textSize, int y, int align) throws IOException {
		Bitmap bm = DravalorDrawText(m,data, width, textSize,align);
		ImageLoader loader = new ImageLoader();
		MobileImageConverter converter =  new MobileImageConverter();
		int[][] converterData = loader.getByteArray(bm);

		byte[] imageData = converter.convertBitImage(converterData, loader.getThresHoldValue());
		printGraphic(converter.getByteWidth(converterData.length),converterData[0].length,0,y,imageData);
	}

	/**
	 * Sends the graphic data converted to Java by system font stored on the <br/>
	 * android platform, to the printer and print.
	 * 
	 * @param m (The set system font)
	 * @param b (a bold font)
	 * @param data (Text data to print)
	 * @param width (the maximum width of a line)
	 * @param textSize (a text font size)
	 * @param y (Bitmap starting Vertical position)
	 * @param align (0 => left, 1 => center, 2 => right)
	 * @throws IOException 
	 */	
	
	public void printAndroidFont(Typeface m, boolean b, String data, int width, int textSize, int y, int align) throws IOException {
		Bitmap bm = DravalorDrawText(m,b,false,false,data, width, textSize,align);
		ImageLoader loader = new ImageLoader();
		MobileImageConverter converter =  new MobileImageConverter();
		int[][] converterData = loader.getByteArray(bm);
		byte[] imageData = converter.convertBitImage(converterData, loader.getThresHoldValue());
		printGraphic(converter.getByteWidth(converterData.length),converterData[0].length,0,y,imageData);
	}

	/**
	 * Sends the graphic data converted to Java by system font stored on the <br/>
	 * android platform, to the printer and print.
	 * 
	 * @param m (The set system font)
	 * @param b (a bold font)
	 * @param i (Italic font)
	 * @param data (Text data to print)
	 * @param width (the maximum width of a line)
	 * @param textSize (a text font size)
	 * @param y (Bitmap starting Vertical position)
	 * @param align (0 => left, 1 => center, 2 => right)
	 * @throws IOException 
	 */	
	
	public void printAndroidFont(Typeface m, boolean b, boolean i, String data, int width, int textSize, int y, int align) throws IOException {
		Bitmap bm = DravalorDrawText(m,b,i,false,data, width, textSize,align);
		ImageLoader loader = new ImageLoader();
		MobileImageConverter converter =  new MobileImageConverter();
		int[][] converterData = loader.getByteArray(bm);

		byte[] imageData = converter.convertBitImage(converterData, loader.getThresHoldValue());
		printGraphic(converter.getByteWidth(converterData.length),converterData[0].length,0,y,imageData);
	}

	/**
	 * Sends the graphic data converted to Java by system font stored on the <br/>
	 * android platform, to the printer and print.
	 * 
	 * @param m (The set system font)
	 * @param b (a bold font)
	 * @param i (Italic font)
	 * @param u (Underlining)
	 * @param data (Text data to print)
	 * @param width (the maximum width of a line)
	 * @param textSize (a text font size)
	 * @param y (Bitmap starting Vertical position)
	 * @param align (0 => left, 1 => center, 2 => right)
	 * @throws IOException 
	 */
	
	public void printAndroidFont(Typeface m, boolean b, boolean i, boolean u, String data, int width, int textSize, int y, int align) throws IOException {
		Bitmap bm = DravalorDrawText(m,b,i,u,data, width, textSize,align);
		ImageLoader loader = new ImageLoader();
		MobileImageConverter converter =  new MobileImageConverter();
		int[][] converterData = loader.getByteArray(bm);

		byte[] imageData = converter.convertBitImage(converterData, loader.getThresHoldValue());
		printGraphic(converter.getByteWidth(converterData.length),converterData[0].length,0,y,imageData);
	}
	
	/**
	 * Emits the CG header, flushes everything buffered so far as one request, then queues the raw
	 * image bytes as a separate request. The bytes never pass through the string buffer, so they
	 * are not re-encoded through charSet. Commands built before this call are sent ahead of the
	 * image, and later commands start in a fresh buffer.
	 */
	protected void printGraphicC(int xByte, int yLen, int x, int y, byte[] db) throws UnsupportedEncodingException {
		printGraphicC(xByte, yLen, x, y);
		requestQueue.addRequest(getBuffer().toString().getBytes(charSet));
		requestQueue.addRequest(db);
		requestQueue.addRequest(CRLF.getBytes()); // terminates the raw graphic data
		clearBuffer();
	}
	
	
	/**
	 * Converts the string to graphic data in bitmap format that matches the input data.<p>
	 * The bitmap width is the measured text width rounded up to a multiple of 8.<p>
	 * 
	 * It was used paint color White(255,255,255) and Black(0,0,0).<p>
	 * @param data (Text data to print)
	 * @param pageWidth (not used)
	 * @param textSize (a text font size)
	 */			
    private Bitmap DravalorDrawText(String data, int pageWidth, int textSize) {
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);

		textPaint.setTextSize(textSize);
		
		float flotWidth = textPaint.measureText(data);
				
		int width = 0;
		// Rounds the measured text width up to whole bytes, a multiple of 8 dots, because graphic
		// widths are sent in bytes. Example: 50.3 gives div 6 and width 56; 48.0 stays 48. Empty
		// data gives width 0, which Bitmap.createBitmap rejects.
		int div = (int) (flotWidth / 8.0f);
		width = ((flotWidth % 8.0f) > 0) ? (div + 1) * 8 : div * 8;
		
		StaticLayout tmpStaticlayout = null;
		tmpStaticlayout = new StaticLayout(data, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		
		Bitmap newBitmap = null;
		Bitmap obm = null;
		newBitmap = Bitmap.createBitmap(width, tmpStaticlayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(newBitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.WHITE);
		canvas.drawPaint(p);

		int original_w = newBitmap.getWidth();
		int original_h = newBitmap.getHeight();

		canvas.save();
		canvas.translate(0, 0);
		tmpStaticlayout.draw(canvas);
		canvas.restore();
		
		switch(iRotate) {
		case 0:
			obm = newBitmap;
			break;
		case 1: // 180도 회전
			Matrix matrix = new Matrix();
			matrix.postRotate(180);
			obm = Bitmap.createBitmap(newBitmap, 0, 0, original_w, original_h, matrix, true);
			break;
		case 2: // 270도 회전
		case 3: // 90도 회전
			break;
		}

		return obm;

    }

	/**
	 * Converts the string to graphic data in bitmap format that matches the input data.<p>
	 * The bitmap width is the measured text width rounded up to a multiple of 8.<p>
	 * 
	 * It was used paint color White(255,255,255) and Black(0,0,0).<p>
	 * @param font (a support use font)
	 * @param data (Text data to print)
	 * @param pageWidth (not used)
	 * @param textSize (a text font size)
	 */			
	private Bitmap DravalorDrawText(Typeface font, String data,  int pageWidth, int textSize){
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);

		if(font != null) {
			textPaint.setTypeface(font);
		}
		textPaint.setTextSize(textSize);
		
		float flotWidth = textPaint.measureText(data);
				
		int width = 0;
		int div = (int) (flotWidth / 8.0f);
		width = ((flotWidth % 8.0f) > 0) ? (div + 1) * 8 : div * 8;
		
		StaticLayout tmpStaticlayout = null;
		tmpStaticlayout = new StaticLayout(data, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		
		Bitmap newBitmap = null;
		Bitmap obm = null;
		newBitmap = Bitmap.createBitmap(width, tmpStaticlayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(newBitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.WHITE);
		canvas.drawPaint(p);

		int original_w = newBitmap.getWidth();
		int original_h = newBitmap.getHeight();

		canvas.save();
		canvas.translate(0, 0);
		tmpStaticlayout.draw(canvas);
		canvas.restore(); 
	
		switch(iRotate) {
		case 0:
			obm = newBitmap;
			break;
		case 1: // 180도 회전
			Matrix matrix = new Matrix();
			matrix.postRotate(180);
			obm = Bitmap.createBitmap(newBitmap, 0, 0, original_w, original_h, matrix, true);
			break;
		case 2: // 270도 회전
		case 3: // 90도 회전
			break;
		}

		return obm;

     }
	
	/**
	 * Converts the string to graphic data in bitmap format that matches the input data.<p>
	 * The bitmap width is the measured text width rounded up to a multiple of 8.<p>
	 * 
	 * It was used paint color White(255,255,255) and Black(0,0,0).<p>
	 * @param font (a support use font)
	 * @param b (a bold font)
	 * @param i (Italic font)
	 * @param u (Underlining)
	 * @param data (Text data to print)
	 * @param pageWidth (not used)
	 * @param textSize (a text font size)
	 */			
	private Bitmap DravalorDrawText(Typeface font, boolean b, boolean i, boolean u,String data, int pageWidth, int textSize){
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);

		if(font != null) {
			textPaint.setTypeface(font);
		}
		
		textPaint.setFakeBoldText(b);
		
		if(i)
			textPaint.setTextSkewX(-0.25f);
		else
			textPaint.setTextSkewX(0);
		
		textPaint.setUnderlineText(u);
		textPaint.setTextSize(textSize);

		float flotWidth = textPaint.measureText(data);
		int width = 0;
		int div = (int) (flotWidth / 8.0f);
		width = ((flotWidth % 8.0f) > 0) ? (div + 1) * 8 : div * 8;
		
		StaticLayout tmpStaticlayout = null;
		tmpStaticlayout = new StaticLayout(data, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		
		Bitmap newBitmap = null;
		Bitmap obm = null;
		newBitmap = Bitmap.createBitmap(width, tmpStaticlayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(newBitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.WHITE);
		canvas.drawPaint(p);

		int original_w = newBitmap.getWidth();
		int original_h = newBitmap.getHeight();
		
		canvas.save();
		canvas.translate(0, 0);
		tmpStaticlayout.draw(canvas);
		canvas.restore();
		
		switch(iRotate) {
		case 0:
			obm = newBitmap;
			break;
		case 1: // 180도 회전
			Matrix matrix = new Matrix();
			matrix.postRotate(180);
			obm = Bitmap.createBitmap(newBitmap, 0, 0, original_w, original_h, matrix, true);
			break;
		case 2: // 270도 회전
		case 3: // 90도 회전
			break;
		}

		return obm;
    }

	/**
	 * Prints text rendered with an android system font as graphic data. <br/>
	 * Images wider than the remaining label width are cut to that width.<p>
	 * 
	 * @param xPos (Bitmap starting Horizontal position)
	 * @param yPos (Bitmap starting Vertical position)
	 * @param data (Text data to print)
	 * @param pageWidth (not used for the bitmap width)
	 * @param textSize (a text font size)
	 * @throws IOException 
	 */
	public int printAndroidFont(int xPos, int yPos, String data, int pageWidth, int textSize) throws IOException{

		Bitmap bm = DravalorDrawText(data, pageWidth, textSize);
		ImageLoader loader = new ImageLoader();
		MobileImageConverter converter =  new MobileImageConverter();
		int[][] converterData = loader.getByteArray(bm);
		byte[] imageData = null;
		
		// When the image is wider than the room left from xPos, it is cut to whole bytes of that
		// room. Example: label width 384 and xPos 100 leave 284 dots, so div_w is 35 and 280 dots
		// are kept.
		if(converterData.length > (iLabelWidth - xPos)){
			int div_w = (iLabelWidth - xPos) / 8;
			imageData = converter.convertBitImageWidth(converterData, loader.getThresHoldValue(), converterData.length, div_w * 8,iRotate);
			// Truncated images always go out as hex text through EG and stay in the buffer.
			printGraphic(div_w, converterData[0].length, xPos, yPos, imageData);
		}else{
			imageData = converter.convertBitImage(converterData, loader.getThresHoldValue());
			printGraphic(converter.getByteWidth(converterData.length),converterData[0].length,xPos,yPos,imageData);
		}

		return 0;
	}
	
	/**
	 * Prints text rendered with an android system font as graphic data. <br/>
	 * Images wider than the remaining label width are cut to that width.<p>
	 * 
	 * @param xPos (Bitmap starting Horizontal position)
	 * @param yPos (Bitmap starting Vertical position)
	 * @param font (a support use font)
	 * @param data (Text data to print)
	 * @param pageWidth (not used for the bitmap width)
	 * @param textSize (a text font size)
	 * @throws IOException 
	 */	
	public int printAndroidFont(int xPos, int yPos, Typeface font, String data, int pageWidth, int textSize) throws IOException{
				
		Bitmap bm = DravalorDrawText(font, data, pageWidth, textSize);
		ImageLoader loader = new ImageLoader();
		MobileImageConverter converter =  new MobileImageConverter();
		int[][] converterData = loader.getByteArray(bm);
		byte[] imageData = null;
		
		// Unlike the overload without a font, an untruncated image here goes out as raw CG data,
		// which sends the buffer at once. The truncated one stays in the buffer as hex.
		if(converterData.length > (iLabelWidth - xPos)){
			int div_w = (iLabelWidth - xPos) / 8;
			imageData = converter.convertBitImageWidth(converterData, loader.getThresHoldValue(), converterData.length, div_w * 8,iRotate);
			printGraphic(div_w, converterData[0].length, xPos, yPos, imageData);
		}else{
			imageData = converter.convertBitImage(converterData, loader.getThresHoldValue());
			printGraphicC(converter.getByteWidth(converterData.length),converterData[0].length,xPos,yPos,imageData);
		}

		return 0;
	}
	
	/**
	 * Prints text rendered with an android system font as graphic data. <br/>
	 * Images wider than the remaining label width are cut to that width.<p>
	 * 
	 * @param xPos (Bitmap starting Horizontal position)
	 * @param yPos (Bitmap starting Vertical position)
	 * @param font (a support use font)
	 * @param b (a bold font)
	 * @param data (Text data to print)
	 * @param pageWidth (not used for the bitmap width)
	 * @param textSize (a text font size)
	 * @throws IOException 
	 */	
	public int printAndroidFont(int xPos, int yPos, Typeface font, boolean b, String data, int pageWidth, int textSize) throws IOException{
							
		Bitmap bm = DravalorDrawText(font, b, false, false,data, pageWidth, textSize);
		ImageLoader loader = new ImageLoader();
		MobileImageConverter converter =  new MobileImageConverter();
		int[][] converterData = loader.getByteArray(bm);
		byte[] imageData = null;
		
		if(converterData.length > (iLabelWidth - xPos)){
			int div_w = (iLabelWidth - xPos) /8;
			imageData = converter.convertBitImageWidth(converterData, loader.getThresHoldValue(), converterData.length, div_w * 8,iRotate);
			printGraphic(div_w, converterData[0].length, xPos, yPos, imageData);
		}else{
			imageData = converter.convertBitImage(converterData, loader.getThresHoldValue());
			printGraphicC(converter.getByteWidth(converterData.length),converterData[0].length,xPos,yPos,imageData);
		}

		return 0;
	}
	
	/**
	 * Prints text rendered with an android system font as graphic data. <br/>
	 * Images wider than the remaining label width are cut to that width.<p>
	 * 
	 * @param xPos (Bitmap starting Horizontal position)
	 * @param yPos (Bitmap starting Vertical position)
	 * @param font (a support use font)
	 * @param b (a bold font)
	 * @param i (Italic font)
	 * @param data (Text data to print)
	 * @param pageWidth (not used for the bitmap width)
	 * @param textSize (a text font size)
	 * @throws IOException 
	 */	
	public int printAndroidFont(int xPos, int yPos, Typeface font, boolean b, boolean i, String data, int pageWidth, int textSize) throws IOException{
							
		Bitmap bm = DravalorDrawText(font, b, i, false, data, pageWidth, textSize);
		ImageLoader loader = new ImageLoader();
		MobileImageConverter converter =  new MobileImageConverter();
		int[][] converterData = loader.getByteArray(bm);
		byte[] imageData = null;
		
		if(converterData.length > (iLabelWidth - xPos)){
			int div_w = (iLabelWidth - xPos) / 8;
			imageData = converter.convertBitImageWidth(converterData, loader.getThresHoldValue(), converterData.length, div_w * 8,iRotate);
			printGraphic(div_w, converterData[0].length, xPos, yPos, imageData);
		}else{
			imageData = converter.convertBitImage(converterData, loader.getThresHoldValue());
			printGraphicC(converter.getByteWidth(converterData.length),converterData[0].length,xPos,yPos,imageData);
		}

		return 0;
	}
	
	/**
	 * Prints text rendered with an android system font as graphic data. <br/>
	 * Images wider than the remaining label width are cut to that width.<p>
	 * 
	 * @param xPos (Bitmap starting Horizontal position)
	 * @param yPos (Bitmap starting Vertical position)
	 * @param font (a support use font)
	 * @param b (a bold font)
	 * @param i (Italic font)
	 * @param u (Underlining)
	 * @param data (Text data to print)
	 * @param pageWidth (not used for the bitmap width)
	 * @param textSize (a text font size)
	 * @throws IOException 
	 */	
	public int printAndroidFont(int xPos, int yPos, Typeface font, boolean b, boolean i, boolean u, String data, int pageWidth, int textSize) throws IOException{
							
		Bitmap bm = DravalorDrawText(font, b, i, u, data, pageWidth, textSize);
		ImageLoader loader = new ImageLoader();
		MobileImageConverter converter =  new MobileImageConverter();
		int[][] converterData = loader.getByteArray(bm);
		byte[] imageData = null;
		
		if(converterData.length > (iLabelWidth - xPos)){
			int div_w = (iLabelWidth - xPos) / 8;
			imageData = converter.convertBitImageWidth(converterData, loader.getThresHoldValue(), converterData.length, div_w * 8,iRotate);
			printGraphic(div_w, converterData[0].length, xPos, yPos, imageData);
		}else{
			imageData = converter.convertBitImage(converterData, loader.getThresHoldValue());
			printGraphicC(converter.getByteWidth(converterData.length),converterData[0].length,xPos,yPos,imageData);
		}

		return 0;
	}

	/**
	 * Form mode hook; does nothing in this class.
	 */
	public void setFormMode() {
	}

	/**
	 * Journal (continuous paper) mode hook; does nothing in this class.
	 */
	public void setJournalMode() {
	}
}
