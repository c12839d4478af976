package com.dravalor.jpos.printer;

import com.dravalor.jpos.command.ESCPOS;
import com.dravalor.jpos.request.RequestQueue;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;

/**
 * Converts receipt text with ESC "|" escape sequences into byte sequences built by ESCPOS and
 * hands each finished job to the RequestQueue. Text is either encoded with charSet, or mapped one
 * byte per character through the Viscii or Farsi table.
 */
class OLEPOSCommand {
	private ESCPOS escpos;
	private RequestQueue rQueue;
	private String charSet;
	/**
	 * Working output buffer of the current parse, with destPos as its next free index. Each parse
	 * method replaces the buffer and resets destPos.
	 */
	protected byte[] toPrinterTempBuffer;
	protected int isWeb = 0;
	protected int textFont = 0;
	/**
	 * Barcode settings persist across calls and change only through the wB, hB, rB, fB, tB and dB
	 * commands.
	 */
	protected int barWidth = 2;
	protected int barHeight = 40;
	protected int textPosition = 2;
	/**
	 * 73 is the symbology that convertCommand routes through parseCode128.
	 */
	protected int barSymbology = 73;
	protected int barLength = 0;
	/**
	 * Updated after each Code128 segment by InnerParsingToken, and false after a segment ending in
	 * '{'.
	 */
	protected boolean isCodeC = false;
	protected boolean hitBarCode = false;
	protected int destPos = 0;
	/**
	 * The array index is the output byte and the entry is the UTF-16 code unit printed for it.
	 * Entries must stay in place and number at most 256. Lookups scan from index 0 and take the
	 * first match, e.g. U+1EA0 at index 128 becomes byte 0x80.
	 */
	private final int visciiTable[] = {
			0x0000/* (null) */, /* 0x0000 */
			0x0001 /* (start of heading) */, /* 0x0001 */
			0x1EB2 /* LATIN CAPITAL LETTER A WITH BREVE AND HOOK ABOVE */, /* 0x1EB2 */
			0x0003 /* (end of text) */, /* 0x0003 */
			0x0004 /* (end of transmission) */, /* 0x0004 */
			0x1EB4 /* LATIN CAPITAL LETTER A WITH BREVE AND TILDE */, /* 0x1EB4 */
			0x1EAA /* LATIN CAPITAL LETTER A WITH CIRCUMFLEX AND TILDE */, /* 0x1EAA */
			0x0007 /* (bell) */, /* 0x0007 */
			0x0008 /* (backspace) */, /* 0x0008 */
			0x0009 /* (character tabulation) */, /* 0x0009 */
			0x000a /* (line feed) */, /* 0x000a */
			0x000b /* (vertical tabulation) */, /* 0x000b */
			0x000c /* (form feed) */, /* 0x000c */
			0x000d /* (carriage return) */, /* 0x000d */
			0x000e /* (shift out) */, /* 0x000e */
			0x000f /* (shift in) */, /* 0x000f */
			0x0010 /* (data link escape) */, /* 0x0010 */
			0x0011 /* (device control one) */, /* 0x0011 */
			0x0012 /* (device control two) */, /* 0x0012 */
			0x0013 /* (device control three) */, /* 0x0013 */
			0x1EF6 /* LATIN CAPITAL LETTER Y WITH HOOK ABOVE */, /* 0x1EF6 */
			0x0015 /* (negative acknowledge) */, /* 0x0015 */
			0x0016 /* (synchronous idle) */, /* 0x0016 */
			0x0017 /* (end of transmission block) */, /* 0x0017 */
			0x0018 /* (cancel) */, /* 0x0018 */
			0x1EF8 /* LATIN CAPITAL LETTER Y WITH TILDE */, /* 0x1EF8 */
			0x001a /* (substitute) */, /* 0x001a */
			0x001b /* (escape) */, /* 0x001b */
			0x001c /* (file separator) */, /* 0x001c */
			0x001d /* (group separator) */, /* 0x001d */
			0x1EF4 /* LATIN CAPITAL LETTER Y WITH DOT BELOW */, /* 0x1EF4 */
			0x001f /* (unit separator) */, /* 0x001f */
			0x0020 /* (space) */, /* 0x0020 */
			0x0021 /* EXCLAMATION MARK */, /* 0x0021 */
			0x0022 /* QUOTATION MARK */, /* 0x0022 */
			0x0023 /* NUMBER SIGN */, /* 0x0023 */
			0x0024 /* DOLLAR SIGN */, /* 0x0024 */
			0x0025 /* PERCENT SIGN */, /* 0x0025 */
			0x0026 /* AMPERSAND */, /* 0x0026 */
			0x0027 /* APOSTROPHE */, /* 0x0027 */
			0x0028 /* LEFT PARENTHESIS */, /* 0x0028 */
			0x0029 /* RIGHT PARENTHESIS */, /* 0x0029 */
			0x002a /* ASTERISK */, /* 0x002a */
			0x002b /* PLUS SIGN */, /* 0x002b */
			0x002c /* COMMA */, /* 0x002c */
			0x002d /* HYPHEN-MINUS */, /* 0x002d */
			0x002e /* FULL STOP */, /* 0x002e */
			0x002f /* SOLIDUS */, /* 0x002f */
			0x0030 /* DIGIT ZERO */, /* 0x0030 */
			0x0031 /* DIGIT ONE */, /* 0x0031 */
			0x0032 /* DIGIT TWO */, /* 0x0032 */
			0x0033 /* DIGIT THREE */, /* 0x0033 */
			0x0034 /* DIGIT FOUR */, /* 0x0034 */
			0x0035 /* DIGIT FIVE */, /* 0x0035 */
			0x0036 /* DIGIT SIX */, /* 0x0036 */
			0x0037 /* DIGIT SEVEN */, /* 0x0037 */
			0x0038 /* DIGIT EIGHT */, /* 0x0038 */
			0x0039 /* DIGIT NINE */, /* 0x0039 */
			0x003a /* COLON */, /* 0x003a */
			0x003b /* SEMICOLON */, /* 0x003b */
			0x003c /* LESS-THAN SIGN */, /* 0x003c */
			0x003d /* EQUALS SIGN */, /* 0x003d */
			0x003e /* GREATER-THAN SIGN */, /* 0x003e */
			0x003f /* QUESTION MARK */, /* 0x003f */
			0x0040 /* COMMERCIAL AT */, /* 0x0040 */
			0x0041 /* LATIN CAPITAL LETTER A */, /* 0x0041 */
			0x0042 /* LATIN CAPITAL LETTER B */, /* 0x0042 */
			0x0043 /* LATIN CAPITAL LETTER C */, /* 0x0043 */
			0x0044 /* LATIN CAPITAL LETTER D */, /* 0x0044 */
			0x0045 /* LATIN CAPITAL LETTER E */, /* 0x0045 */
			0x0046 /* LATIN CAPITAL LETTER F */, /* 0x0046 */
			0x0047 /* LATIN CAPITAL LETTER G */, /* 0x0047 */
			0x0048 /* LATIN CAPITAL LETTER H */, /* 0x0048 */
			0x0049 /* LATIN CAPITAL LETTER I */, /* 0x0049 */
			0x004a /* LATIN CAPITAL LETTER J */, /* 0x004a */
			0x004b /* LATIN CAPITAL LETTER K */, /* 0x004b */
			0x004c /* LATIN CAPITAL LETTER L */, /* 0x004c */
			0x004d /* LATIN CAPITAL LETTER M */, /* 0x004d */
			0x004e /* LATIN CAPITAL LETTER N */, /* 0x004e */
			0x004f /* LATIN CAPITAL LETTER O */, /* 0x004f */
			0x0050 /* LATIN CAPITAL LETTER P */, /* 0x0050 */
			0x0051 /* LATIN CAPITAL LETTER Q */, /* 0x0051 */
			0x0052 /* LATIN CAPITAL LETTER R */, /* 0x0052 */
			0x0053 /* LATIN CAPITAL LETTER S */, /* 0x0053 */
			0x0054 /* LATIN CAPITAL LETTER T */, /* 0x0054 */
			0x0055 /* LATIN CAPITAL LETTER U */, /* 0x0055 */
			0x0056 /* LATIN CAPITAL LETTER V */, /* 0x0056 */
			0x0057 /* LATIN CAPITAL LETTER W */, /* 0x0057 */
			0x0058 /* LATIN CAPITAL LETTER X */, /* 0x0058 */
			0x0059 /* LATIN CAPITAL LETTER Y */, /* 0x0059 */
			0x005a /* LATIN CAPITAL LETTER Z */, /* 0x005a */
			0x005b /* LEFT SQUARE BRACKET */, /* 0x005b */
			0x005c /* REVERSE SOLIDUS */, /* 0x005c */
			0x005d /* RIGHT SQUARE BRACKET */, /* 0x005d */
			0x005e /* CIRCUMFLEX ACCENT */, /* 0x005e */
			0x005f /* LOW LINE */, /* 0x005f */
			0x0060 /* GRAVE ACCENT */, /* 0x0060 */
			0x0061 /* LATIN SMALL LETTER A */, /* 0x0061 */
			0x0062 /* LATIN SMALL LETTER B */, /* 0x0062 */
			0x0063 /* LATIN SMALL LETTER C */, /* 0x0063 */
			0x0064 /* LATIN SMALL LETTER D */, /* 0x0064 */
			0x0065 /* LATIN SMALL LETTER E */, /* 0x0065 */
			0x0066 /* LATIN SMALL LETTER F */, /* 0x0066 */
			0x0067 /* LATIN SMALL LETTER G */, /* 0x0067 */
			0x0068 /* LATIN SMALL LETTER H */, /* 0x0068 */
			0x0069 /* LATIN SMALL LETTER I */, /* 0x0069 */
			0x006a /* LATIN SMALL LETTER J */, /* 0x006a */
			0x006b /* LATIN SMALL LETTER K */, /* 0x006b */
			0x006c /* LATIN SMALL LETTER L */, /* 0x006c */
			0x006d /* LATIN SMALL LETTER M */, /* 0x006d */
			0x006e /* LATIN SMALL LETTER N */, /* 0x006e */
			0x006f /* LATIN SMALL LETTER O */, /* 0x006f */
			0x0070 /* LATIN SMALL LETTER P */, /* 0x0070 */
			0x0071 /* LATIN SMALL LETTER Q */, /* 0x0071 */
			0x0072 /* LATIN SMALL LETTER R */, /* 0x0072 */
			0x0073 /* LATIN SMALL LETTER S */, /* 0x0073 */
			0x0074 /* LATIN SMALL LETTER T */, /* 0x0074 */
			0x0075 /* LATIN SMALL LETTER U */, /* 0x0075 */
			0x0076 /* LATIN SMALL LETTER V */, /* 0x0076 */
			0x0077 /* LATIN SMALL LETTER W */, /* 0x0077 */
			0x0078 /* LATIN SMALL LETTER X */, /* 0x0078 */
			0x0079 /* LATIN SMALL LETTER Y */, /* 0x0079 */
			0x007a /* LATIN SMALL LETTER Z */, /* 0x007a */
			0x007b /* LEFT CURLY BRACKET */, /* 0x007b */
			0x007c /* VERTICAL LINE */, /* 0x007c */
			0x007d /* RIGHT CURLY BRACKET */, /* 0x007d */
			0x007e /* TILDE */, /* 0x007e */
			0x007f /* (delete) */, /* 0x007f */
			0x1EA0 /* LATIN CAPITAL LETTER A WITH DOT BELOW */, /* 0x1EA0 */
			0x1EAE /* LATIN CAPITAL LETTER A WITH BREVE AND ACUTE */, /* 0x1EAE */
			0x1EB0 /* LATIN CAPITAL LETTER A WITH BREVE AND GRAVE */, /* 0x1EB0 */
			0x1EB6 /* LATIN CAPITAL LETTER A WITH BREVE AND DOT BELOW */, /* 0x1EB6 */
			0x1EA4 /* LATIN CAPITAL LETTER A WITH CIRCUMFLEX AND ACUTE */, /* 0x1EA4 */
			0x1EA6 /* LATIN CAPITAL LETTER A WITH CIRCUMFLEX AND GRAVE */, /* 0x1EA6 */
			0x1EA8 /* LATIN CAPITAL LETTER A WITH CIRCUMFLEX AND HOOK ABOVE */, /* 0x1EA8 */
			0x1EAC /* LATIN CAPITAL LETTER A WITH CIRCUMFLEX AND DOT BELOW */, /* 0x1EAC */
			0x1EBC /* LATIN CAPITAL LETTER E WITH TILDE */, /* 0x1EBC */
			0x1EB8 /* LATIN CAPITAL LETTER E WITH DOT BELOW */, /* 0x1EB8 */
			0x1EBE /* LATIN CAPITAL LETTER E WITH CIRCUMFLEX AND ACUTE */, /* 0x1EBE */
			0x1EC0 /* LATIN CAPITAL LETTER E WITH CIRCUMFLEX AND GRAVE */, /* 0x1EC0 */
			0x1EC2 /* LATIN CAPITAL LETTER E WITH CIRCUMFLEX AND HOOK ABOVE */, /* 0x1EC2 */
			0x1EC4 /* LATIN CAPITAL LETTER E WITH CIRCUMFLEX AND TILDE */, /* 0x1EC4 */
			0x1EC6 /* LATIN CAPITAL LETTER E WITH CIRCUMFLEX AND DOT BELOW */, /* 0x1EC6 */
			0x1ED0 /* LATIN CAPITAL LETTER O WITH CIRCUMFLEX AND ACUTE */, /* 0x1ED0 */
			0x1ED2 /* LATIN CAPITAL LETTER O WITH CIRCUMFLEX AND GRAVE */, /* 0x1ED2 */
			0x1ED4 /* LATIN CAPITAL LETTER O WITH CIRCUMFLEX AND HOOK ABOVE */, /* 0x1ED4 */
			0x1ED6 /* LATIN CAPITAL LETTER O WITH CIRCUMFLEX AND TILDE */, /* 0x1ED6 */
			0x1ED8 /* LATIN CAPITAL LETTER O WITH CIRCUMFLEX AND DOT BELOW */, /* 0x1ED8 */
			0x1EE2 /* LATIN CAPITAL LETTER O WITH HORN AND DOT BELOW */, /* 0x1EE2 */
			0x1EDA /* LATIN CAPITAL LETTER O WITH HORN AND ACUTE */, /* 0x1EDA */
			0x1EDC /* LATIN CAPITAL LETTER O WITH HORN AND GRAVE */, /* 0x1EDC */
			0x1EDE /* LATIN CAPITAL LETTER O WITH HORN AND HOOK ABOVE */, /* 0x1EDE */
			0x1ECA /* LATIN CAPITAL LETTER I WITH DOT BELOW */, /* 0x1ECA */
			0x1ECE /* LATIN CAPITAL LETTER O WITH HOOK ABOVE */, /* 0x1ECE */
			0x1ECC /* LATIN CAPITAL LETTER O WITH DOT BELOW */, /* 0x1ECC */
			0x1EC8 /* LATIN CAPITAL LETTER I WITH HOOK ABOVE */, /* 0x1EC8 */
			0x1EE6 /* LATIN CAPITAL LETTER U WITH HOOK ABOVE */, /* 0x1EE6 */
			0x0168 /* LATIN CAPITAL LETTER U WITH TILDE */, /* 0x0168 */
			0x1EE4 /* LATIN CAPITAL LETTER U WITH DOT BELOW */, /* 0x1EE4 */
			0x1EF2 /* LATIN CAPITAL LETTER Y WITH GRAVE */, /* 0x1EF2 */
			0x00d5 /* LATIN CAPITAL LETTER O WITH TILDE */, /* 0x00d5 */
			0x1EAF /* LATIN SMALL LETTER A WITH BREVE AND ACUTE */, /* 0x1EAF */
			0x1EB1 /* LATIN SMALL LETTER A WITH BREVE AND GRAVE */, /* 0x1EB1 */
			0x1EB7 /* LATIN SMALL LETTER A WITH BREVE AND DOT BELOW */, /* 0x1EB7 */
			0x1EA5 /* LATIN SMALL LETTER A WITH CIRCUMFLEX AND ACUTE */, /* 0x1EA5 */
			0x1EA7 /* LATIN SMALL LETTER A WITH CIRCUMFLEX AND GRAVE */, /* 0x1EA7 */
			0x1EA9 /* LATIN SMALL LETTER A WITH CIRCUMFLEX AND HOOK ABOVE */, /* 0x1EA9 */
			0x1EAD /* LATIN SMALL LETTER A WITH CIRCUMFLEX AND DOT BELOW */, /* 0x1EAD */
			0x1EBD /* LATIN SMALL LETTER E WITH TILDE */, /* 0x1EBD */
			0x1EB9 /* LATIN SMALL LETTER E WITH DOT BELOW */, /* 0x1EB9 */
			0x1EBF /* LATIN SMALL LETTER E WITH CIRCUMFLEX AND ACUTE */, /* 0x1EBF */
			0x1EC1 /* LATIN SMALL LETTER E WITH CIRCUMFLEX AND GRAVE */, /* 0x1EC1 */
			0x1EC3 /* LATIN SMALL LETTER E WITH CIRCUMFLEX AND HOOK ABOVE */, /* 0x1EC3 */
			0x1EC5 /* LATIN SMALL LETTER E WITH CIRCUMFLEX AND TILDE */, /* 0x1EC5 */
			0x1EC7 /* LATIN SMALL LETTER E WITH CIRCUMFLEX AND DOT BELOW */, /* 0x1EC7 */
			0x1ED1 /* LATIN SMALL LETTER O WITH CIRCUMFLEX AND ACUTE */, /* 0x1ED1 */
			0x1ED3 /* LATIN SMALL LETTER O WITH CIRCUMFLEX AND GRAVE */, /* 0x1ED3 */
			0x1ED5 /* LATIN SMALL LETTER O WITH CIRCUMFLEX AND HOOK ABOVE */, /* 0x1ED5 */
			0x1ED7 /* LATIN SMALL LETTER O WITH CIRCUMFLEX AND TILDE */, /* 0x1ED7 */
			0x1EE0 /* LATIN CAPITAL LETTER O WITH HORN AND TILDE */, /* 0x1EE0 */
			0x01a0 /* LATIN CAPITAL LETTER O WITH HORN */, /* 0x01a0 */
			0x1ED9 /* LATIN SMALL LETTER O WITH CIRCUMFLEX AND DOT BELOW */, /* 0x1ED9 */
			0x1EDD /* LATIN SMALL LETTER O WITH HORN AND GRAVE */, /* 0x1EDD */
			0x1EDF /* LATIN SMALL LETTER O WITH HORN AND HOOK ABOVE */, /* 0x1EDF */
			0x1ECB /* LATIN SMALL LETTER I WITH DOT BELOW */, /* 0x1ECB */
			0x1EF0 /* LATIN CAPITAL LETTER U WITH HORN AND DOT BELOW */, /* 0x1EF0 */
			0x1EE8 /* LATIN CAPITAL LETTER U WITH HORN AND ACUTE */, /* 0x1EE8 */
			0x1EEA /* LATIN CAPITAL LETTER U WITH HORN AND GRAVE */, /* 0x1EEA */
			0x1EEC /* LATIN CAPITAL LETTER U WITH HORN AND HOOK ABOVE */, /* 0x1EEC */
			0x01a1 /* LATIN SMALL LETTER O WITH HORN */, /* 0x01a1 */
			0x1EDB /* LATIN SMALL LETTER O WITH HORN AND ACUTE */, /* 0x1EDB */
			0x01af /* LATIN CAPITAL LETTER U WITH HORN */, /* 0x01af */
			0x00c0 /* LATIN CAPITAL LETTER A WITH GRAVE */, /* 0x00c0 */
			0x00c1 /* LATIN CAPITAL LETTER A WITH ACUTE */, /* 0x00c1 */
			0x00c2 /* LATIN CAPITAL LETTER A WITH CIRCUMFLEX */, /* 0x00c2 */
			0x00c3 /* LATIN CAPITAL LETTER A WITH TILDE */, /* 0x00c3 */
			0x1EA2 /* LATIN CAPITAL LETTER A WITH HOOK ABOVE */, /* 0x1EA2 */
			0x0102 /* LATIN CAPITAL LETTER A WITH BREVE */, /* 0x0102 */
			0x1EB3 /* LATIN SMALL LETTER A WITH BREVE AND HOOK ABOVE */, /* 0x1EB3 */
			0x1EB5 /* LATIN SMALL LETTER A WITH BREVE AND TILDE */, /* 0x1EB5 */
			0x00c8 /* LATIN CAPITAL LETTER E WITH GRAVE */, /* 0x00c8 */
			0x00c9 /* LATIN CAPITAL LETTER E WITH ACUTE */, /* 0x00c9 */
			0x00ca /* LATIN CAPITAL LETTER E WITH CIRCUMFLEX */, /* 0x00ca */
			0x1EBA /* LATIN CAPITAL LETTER E WITH HOOK ABOVE */, /* 0x1EBA */
			0x00cc /* LATIN CAPITAL LETTER I WITH GRAVE */, /* 0x00cc */
			0x00cd /* LATIN CAPITAL LETTER I WITH ACUTE */, /* 0x00cd */
			0x0128 /* LATIN CAPITAL LETTER I WITH TILDE */, /* 0x0128 */
			0x1EF3 /* LATIN SMALL LETTER Y WITH GRAVE */, /* 0x1EF3 */
			0x0110 /* LATIN CAPITAL LETTER D WITH STROKE */, /* 0x0110 */
			0x1EE9 /* LATIN SMALL LETTER U WITH HORN AND ACUTE */, /* 0x1EE9 */
			0x00d2 /* LATIN CAPITAL LETTER O WITH GRAVE */, /* 0x00d2 */
			0x00d3 /* LATIN CAPITAL LETTER O WITH ACUTE */, /* 0x00d3 */
			0x00d4 /* LATIN CAPITAL LETTER O WITH CIRCUMFLEX */, /* 0x00d4 */
			0x1EA1 /* LATIN SMALL LETTER A WITH DOT BELOW */, /* 0x1EA1 */
			0x1EF7 /* LATIN SMALL LETTER Y WITH HOOK ABOVE */, /* 0x1EF7 */
			0x1EEB /* LATIN SMALL LETTER U WITH HORN AND GRAVE */, /* 0x1EEB */
			0x1EED /* LATIN SMALL LETTER U WITH HORN AND HOOK ABOVE */, /* 0x1EED */
			0X00d9 /* LATIN CAPITAL LETTER U WITH GRAVE */, /* 0X00d9 */
			0x00da /* LATIN CAPITAL LETTER U WITH ACUTE */, /* 0x00da */
			0x1EF9 /* LATIN SMALL LETTER Y WITH TILDE */, /* 0x1EF9 */
			0x1EF5 /* LATIN SMALL LETTER Y WITH DOT BELOW */, /* 0x1EF5 */
			0x00dd /* LATIN CAPITAL LETTER Y WITH ACUTE */, /* 0x00dd */
			0x1EE1 /* LATIN SMALL LETTER O WITH HORN AND TILDE */, /* 0x1EE1 */
			0x01b0 /* LATIN SMALL LETTER U WITH HORN */, /* 0x01b0 */
			0x00e0 /* LATIN SMALL LETTER A WITH GRAVE */, /* 0x00e0 */
			0x00e1 /* LATIN SMALL LETTER A WITH ACUTE */, /* 0x00e1 */
			0x00e2 /* LATIN SMALL LETTER A WITH CIRCUMFLEX */, /* 0x00e2 */
			0x00e3 /* LATIN SMALL LETTER A WITH TILDE */, /* 0x00e3 */
			0x1EA3 /* LATIN SMALL LETTER A WITH HOOK ABOVE */, /* 0x1EA3 */
			0x0103 /* LATIN SMALL LETTER A WITH BREVE */, /* 0x0103 */
			0x1EEF /* LATIN SMALL LETTER U WITH HORN AND TILDE */, /* 0x1EEF */
			0x1EAB /* LATIN SMALL LETTER A WITH CIRCUMFLEX AND TILDE */, /* 0x1EAB */
			0x00e8 /* LATIN SMALL LETTER E WITH GRAVE */, /* 0x00e8 */
			0x00e9 /* LATIN SMALL LETTER E WITH ACUTE */, /* 0x00e9 */
			0x00ea /* LATIN SMALL LETTER E WITH CIRCUMFLEX */, /* 0x00ea */
			0x1EBB /* LATIN SMALL LETTER E WITH HOOK ABOVE */, /* 0x1EBB */
			0x00ec /* LATIN SMALL LETTER I WITH GRAVE */, /* 0x00ec */
			0x00ed /* LATIN SMALL LETTER I WITH ACUTE */, /* 0x00ed */
			0x0129 /* LATIN SMALL LETTER I WITH TILDE */, /* 0x0129 */
			0x1EC9 /* LATIN SMALL LETTER I WITH HOOK ABOVE */, /* 0x1EC9 */
			0x0111 /* LATIN SMALL LETTER D WITH STROKE */, /* 0x0111 */
			0x1EF1 /* LATIN SMALL LETTER U WITH HORN AND DOT BELOW */, /* 0x1EF1 */
			0x00f2 /* LATIN SMALL LETTER O WITH GRAVE */, /* 0x00f2 */
			0x00f3 /* LATIN SMALL LETTER O WITH ACUTE */, /* 0x00f3 */
			0x00f4 /* LATIN SMALL LETTER O WITH CIRCUMFLEX */, /* 0x00f4 */
			0x00f5 /* LATIN SMALL LETTER O WITH TILDE */, /* 0x00f5 */
			0x1ECF /* LATIN SMALL LETTER O WITH HOOK ABOVE */, /* 0x1ECF */
			0x1ECD /* LATIN SMALL LETTER O WITH DOT BELOW */, /* 0x1ECD */
			0x1EE5 /* LATIN SMALL LETTER U WITH DOT BELOW */, /* 0x1EE5 */
			0x00f9 /* LATIN SMALL LETTER U WITH GRAVE */, /* 0x00f9 */
			0x00fa /* LATIN SMALL LETTER U WITH ACUTE */, /* 0x00fa */
			0x0169 /* LATIN SMALL LETTER U WITH TILDE */, /* 0x0169 */
			0x1EE7 /* LATIN SMALL LETTER U WITH HOOK ABOVE */, /* 0x1EE7 */
			0x00fd /* LATIN SMALL LETTER Y WITH ACUTE */, /* 0x00fd */
			0x1EE3 /* LATIN SMALL LETTER O WITH HORN AND DOT BELOW */, /* 0x1EE3 */
			0x1EEE /* LATIN CAPITAL LETTER U WITH HORN AND TILDE */, /* 0x1EEE */
	};
	/**
	 * Same layout as visciiTable, e.g. U+06F0 at index 128 becomes byte 0x80. Arabic letters
	 * appear only in their isolated, initial, medial or final presentation forms, so text must
	 * already use those forms. Base-block letters such as U+0628 have no entry and make conversion
	 * return 2.
	 */
	private final int farsiTable[] = {
			0x0000/* (null) */, /* 0x0000 */
			0x0001 /* (start of heading) */, /* 0x0001 */
			0x0002 /* (start of text) */, /* 0x0002 */
			0x0003 /* (end of text) */, /* 0x0003 */
			0x0004 /* (end of transmission) */, /* 0x0004 */
			0x0005 /* (enquiry) */, /* 0x0005 */
			0x0006 /* (acknowledge) */, /* 0x0006 */
			0x0007 /* (bell) */, /* 0x0007 */
			0x0008 /* (backspace) */, /* 0x0008 */
			0x0009 /* (character tabulation) */, /* 0x0009 */
			0x000a /* (line feed) */, /* 0x000a */
			0x000b /* (vertical tabulation) */, /* 0x000b */
			0x000c /* (form feed) */, /* 0x000c */
			0x000d /* (carriage return) */, /* 0x000d */
			0x000e /* (shift out) */, /* 0x000e */
			0x000f /* (shift in) */, /* 0x000f */
			0x0010 /* (data link escape) */, /* 0x0010 */
			0x0011 /* (device control one) */, /* 0x0011 */
			0x0012 /* (device control two) */, /* 0x0012 */
			0x0013 /* (device control three) */, /* 0x0013 */
			0x0014 /* (device control four) */, /* 0x0014 */
			0x0015 /* (negative acknowledge) */, /* 0x0015 */
			0x0016 /* (synchronous idle) */, /* 0x0016 */
			0x0017 /* (end of transmission block) */, /* 0x0017 */
			0x0018 /* (cancel) */, /* 0x0018 */
			0x0019 /* (end of medium) */, /* 0x0019 */
			0x001a /* (substitute) */, /* 0x001a */
			0x001b /* (escape) */, /* 0x001b */
			0x001c /* (file separator) */, /* 0x001c */
			0x001d /* (group separator) */, /* 0x001d */
			0x001e /* (record separator) */, /* 0x001e */
			0x001f /* (unit separator) */, /* 0x001f */
			0x0020 /* (space) */, /* 0x0020 */
			0x0021 /* EXCLAMATION MARK */, /* 0x0021 */
			0x0022 /* QUOTATION MARK */, /* 0x0022 */
			0x0023 /* NUMBER SIGN */, /* 0x0023 */
			0x0024 /* DOLLAR SIGN */, /* 0x0024 */
			0x0025 /* PERCENT SIGN */, /* 0x0025 */
			0x0026 /* AMPERSAND */, /* 0x0026 */
			0x0027 /* APOSTROPHE */, /* 0x0027 */
			0x0028 /* LEFT PARENTHESIS */, /* 0x0028 */
			0x0029 /* RIGHT PARENTHESIS */, /* 0x0029 */
			0x002a /* ASTERISK */, /* 0x002a */
			0x002b /* PLUS SIGN */, /* 0x002b */
			0x002c /* COMMA */, /* 0x002c */
			0x002d /* HYPHEN-MINUS */, /* 0x002d */
			0x002e /* FULL STOP */, /* 0x002e */
			0x002f /* SOLIDUS */, /* 0x002f */
			0x0030 /* DIGIT ZERO */, /* 0x0030 */
			0x0031 /* DIGIT ONE */, /* 0x0031 */
			0x0032 /* DIGIT TWO */, /* 0x0032 */
			0x0033 /* DIGIT THREE */, /* 0x0033 */
			0x0034 /* DIGIT FOUR */, /* 0x0034 */
			0x0035 /* DIGIT FIVE */, /* 0x0035 */
			0x0036 /* DIGIT SIX */, /* 0x0036 */
			0x0037 /* DIGIT SEVEN */, /* 0x0037 */
			0x0038 /* DIGIT EIGHT */, /* 0x0038 */
			0x0039 /* DIGIT NINE */, /* 0x0039 */
			0x003a /* COLON */, /* 0x003a */
			0x003b /* SEMICOLON */, /* 0x003b */
			0x003c /* LESS-THAN SIGN */, /* 0x003c */
			0x003d /* EQUALS SIGN */, /* 0x003d */
			0x003e /* GREATER-THAN SIGN */, /* 0x003e */
			0x003f /* QUESTION MARK */, /* 0x003f */
			0x0040 /* COMMERCIAL AT */, /* 0x0040 */
			0x0041 /* LATIN CAPITAL LETTER A */, /* 0x0041 */
			0x0042 /* LATIN CAPITAL LETTER B */, /* 0x0042 */
			0x0043 /* LATIN CAPITAL LETTER C */, /* 0x0043 */
			0x0044 /* LATIN CAPITAL LETTER D */, /* 0x0044 */
			0x0045 /* LATIN CAPITAL LETTER E */, /* 0x0045 */
			0x0046 /* LATIN CAPITAL LETTER F */, /* 0x0046 */
			0x0047 /* LATIN CAPITAL LETTER G */, /* 0x0047 */
			0x0048 /* LATIN CAPITAL LETTER H */, /* 0x0048 */
			0x0049 /* LATIN CAPITAL LETTER I */, /* 0x0049 */
			0x004a /* LATIN CAPITAL LETTER J */, /* 0x004a */
			0x004b /* LATIN CAPITAL LETTER K */, /* 0x004b */
			0x004c /* LATIN CAPITAL LETTER L */, /* 0x004c */
			0x004d /* LATIN CAPITAL LETTER M */, /* 0x004d */
			0x004e /* LATIN CAPITAL LETTER N */, /* 0x004e */
			0x004f /* LATIN CAPITAL LETTER O */, /* 0x004f */
			0x0050 /* LATIN CAPITAL LETTER P */, /* 0x0050 */
			0x0051 /* LATIN CAPITAL LETTER Q */, /* 0x0051 */
			0x0052 /* LATIN CAPITAL LETTER R */, /* 0x0052 */
			0x0053 /* LATIN CAPITAL LETTER S */, /* 0x0053 */
			0x0054 /* LATIN CAPITAL LETTER T */, /* 0x0054 */
			0x0055 /* LATIN CAPITAL LETTER U */, /* 0x0055 */
			0x0056 /* LATIN CAPITAL LETTER V */, /* 0x0056 */
			0x0057 /* LATIN CAPITAL LETTER W */, /* 0x0057 */
			0x0058 /* LATIN CAPITAL LETTER X */, /* 0x0058 */
			0x0059 /* LATIN CAPITAL LETTER Y */, /* 0x0059 */
			0x005a /* LATIN CAPITAL LETTER Z */, /* 0x005a */
			0x005b /* LEFT SQUARE BRACKET */, /* 0x005b */
			0x005c /* REVERSE SOLIDUS */, /* 0x005c */
			0x005d /* RIGHT SQUARE BRACKET */, /* 0x005d */
			0x005e /* CIRCUMFLEX ACCENT */, /* 0x005e */
			0x005f /* LOW LINE */, /* 0x005f */
			0x0060 /* GRAVE ACCENT */, /* 0x0060 */
			0x0061 /* LATIN SMALL LETTER A */, /* 0x0061 */
			0x0062 /* LATIN SMALL LETTER B */, /* 0x0062 */
			0x0063 /* LATIN SMALL LETTER C */, /* 0x0063 */
			0x0064 /* LATIN SMALL LETTER D */, /* 0x0064 */
			0x0065 /* LATIN SMALL LETTER E */, /* 0x0065 */
			0x0066 /* LATIN SMALL LETTER F */, /* 0x0066 */
			0x0067 /* LATIN SMALL LETTER G */, /* 0x0067 */
			0x0068 /* LATIN SMALL LETTER H */, /* 0x0068 */
			0x0069 /* LATIN SMALL LETTER I */, /* 0x0069 */
			0x006a /* LATIN SMALL LETTER J */, /* 0x006a */
			0x006b /* LATIN SMALL LETTER K */, /* 0x006b */
			0x006c /* LATIN SMALL LETTER L */, /* 0x006c */
			0x006d /* LATIN SMALL LETTER M */, /* 0x006d */
			0x006e /* LATIN SMALL LETTER N */, /* 0x006e */
			0x006f /* LATIN SMALL LETTER O */, /* 0x006f */
			0x0070 /* LATIN SMALL LETTER P */, /* 0x0070 */
			0x0071 /* LATIN SMALL LETTER Q */, /* 0x0071 */
			0x0072 /* LATIN SMALL LETTER R */, /* 0x0072 */
			0x0073 /* LATIN SMALL LETTER S */, /* 0x0073 */
			0x0074 /* LATIN SMALL LETTER T */, /* 0x0074 */
			0x0075 /* LATIN SMALL LETTER U */, /* 0x0075 */
			0x0076 /* LATIN SMALL LETTER V */, /* 0x0076 */
			0x0077 /* LATIN SMALL LETTER W */, /* 0x0077 */
			0x0078 /* LATIN SMALL LETTER X */, /* 0x0078 */
			0x0079 /* LATIN SMALL LETTER Y */, /* 0x0079 */
			0x007a /* LATIN SMALL LETTER Z */, /* 0x007a */
			0x007b /* LEFT CURLY BRACKET */, /* 0x007b */
			0x007c /* VERTICAL LINE */, /* 0x007c */
			0x007d /* RIGHT CURLY BRACKET */, /* 0x007d */
			0x007e /* TILDE */, /* 0x007e */
			0x007f /* (delete) */, /* 0x007f */
			0x06F0 /* EXTENDED ARABIC-INDIC DIGIT ZERO */, /* 0x06F0 */
			0x06F1 /* EXTENDED ARABIC-INDIC DIGIT ONE */, /* 0x06F1 */
			0x06F2 /* EXTENDED ARABIC-INDIC DIGIT TWO */, /* 0x06F2 */
			0x06F3 /* EXTENDED ARABIC-INDIC DIGIT THREE */, /* 0x06F3 */
			0x06F4 /* EXTENDED ARABIC-INDIC DIGIT FOUR */, /* 0x06F4 */
			0x06F5 /* EXTENDED ARABIC-INDIC DIGIT FIVE */, /* 0x06F5 */
			0x06F6 /* EXTENDED ARABIC-INDIC DIGIT SIX */, /* 0x06F6 */
			0x06F7 /* EXTENDED ARABIC-INDIC DIGIT SEVEN */, /* 0x06F7 */
			0x06F8 /* EXTENDED ARABIC-INDIC DIGIT EIGHT */, /* 0x06F8 */
			0x06F9 /* EXTENDED ARABIC-INDIC DIGIT NINE */, /* 0x06F9 */
			0x060C /* ARABIC COMMA */, /* 0x060C */
			0x0640 /* ARABIC TATWEEL */, /* 0x0640 */
			0x061F /* ARABIC QUESTION MARK */, /* 0x061F */
			0xFE81 /* ARABIC LETTER ALEF WITH MADDA ABOVE ISOLATED FORM */, /* 0xFE81 */
			0xFE8B /* ARABIC LETTER YEH WITH HAMZA ABOVE INITIAL FORM */, /* 0xFE8B */
			0xFE80 /* ARABIC LETTER HAMZA ISOLATED FORM */, /* 0xFE80 */
			0xFE8D /* ARABIC LETTER ALEF ISOLATED FORM */, /* 0xFE8D */
			0xFE8E /* ARABIC LETTER ALEF FINAL FORM */, /* 0xFE8E */
			0xFE8F /* ARABIC LETTER BEH ISOLATED FORM */, /* 0xFE8F */
			0xFE91 /* ARABIC LETTER BEH INITIAL FORM */, /* 0xFE91 */
			0xFB56 /* ARABIC LETTER PEH ISOLATED FORM */, /* 0xFB56 */
			0xFB58 /* ARABIC LETTER PEH INITIAL FORM */, /* 0xFB58 */
			0xFE95 /* ARABIC LETTER TEH ISOLATED FORM */, /* 0xFE95 */
			0xFE97 /* ARABIC LETTER TEH INITIAL FORM */, /* 0xFE97 */
			0xFE99 /* ARABIC LETTER THEH ISOLATED FORM */, /* 0xFE99 */
			0xFE9B /* ARABIC LETTER THEH INITIAL FORM */, /* 0xFE9B */
			0xFE9D /* ARABIC LETTER JEEM ISOLATED FORM */, /* 0xFE9D */
			0xFE9F /* ARABIC LETTER JEEM INITIAL FORM */, /* 0xFE9F */
			0xFB7A /* ARABIC LETTER TCHEH ISOLATED FORM */, /* 0xFB7A */
			0xFB7C /* ARABIC LETTER TCHEH INITIAL FORM */, /* 0xFB7C */
			0xFEA1 /* ARABIC LETTER HAH ISOLATED FORM */, /* 0xFEA1 */
			0xFEA3 /* ARABIC LETTER HAH INITIAL FORM */, /* 0xFEA3 */
			0xFEA5 /* ARABIC LETTER KHAH ISOLATED FORM */, /* 0xFEA5 */
			0xFEA7 /* ARABIC LETTER KHAH INITIAL FORM */, /* 0xFEA7 */
			0xFEA9 /* ARABIC LETTER DAL ISOLATED FORM */, /* 0xFEA9 */
			0xFEAB /* ARABIC LETTER THAL ISOLATED FORM */, /* 0xFEAB */
			0xFEAD /* ARABIC LETTER REH ISOLATED FORM */, /* 0xFEAD */
			0xFEAF /* ARABIC LETTER ZAIN ISOLATED FORM */, /* 0xFEAF */
			0xFB8A /* ARABIC LETTER JEH ISOLATED FORM */, /* 0xFB8A */
			0xFEB1 /* ARABIC LETTER SEEN ISOLATED FORM */, /* 0xFEB1 */
			0xFEB3 /* ARABIC LETTER SEEN INITIAL FORM */, /* 0xFEB3 */
			0xFEB5 /* ARABIC LETTER SHEEN ISOLATED FORM */, /* 0xFEB5 */
			0xFEB7 /* ARABIC LETTER SHEEN INITIAL FORM */, /* 0xFEB7 */
			0xFEB9 /* ARABIC LETTER SAD ISOLATED FORM */, /* 0xFEB9 */
			0xFEBB /* ARABIC LETTER SAD INITIAL FORM */, /* 0xFEBB */
			0xFEBD /* ARABIC LETTER DAD ISOLATED FORM */, /* 0xFEBD */
			0xFEBF /* ARABIC LETTER DAD INITIAL FORM */, /* 0xFEBF */
			0xFEC1 /* ARABIC LETTER TAH ISOLATED FORM */, /* 0xFEC1 */
			0x2591 /* LIGHT SHADE */, /* 0x2591 */
			0x2592 /* MEDIUM SHADE */, /* 0x2592 */
			0x2593 /* DARK SHADE */, /* 0x2593 */
			0x2502 /* BOX DRAWINGS LIGHT VERTICAL */, /* 0x2502 */
			0x2524 /* BOX DRAWINGS LIGHT VERTICAL AND LEFT */, /* 0x2524 */
			0x2561 /* BOX DRAWINGS VERTICAL SINGLE AND LEFT DOUBLE */, /* 0x2561 */
			0x2562 /* BOX DRAWINGS VERTICAL DOUBLE AND LEFT SINGLE */, /* 0x2562 */
			0x2556 /* BOX DRAWINGS DOWN DOUBLE AND LEFT SINGLE */, /* 0x2556 */
			0x2555 /* BOX DRAWINGS DOWN SINGLE AND LEFT DOUBLE */, /* 0x2555 */
			0x2563 /* BOX DRAWINGS DOUBLE VERTICAL AND LEFT */, /* 0x2563 */
			0x2551 /* BOX DRAWINGS DOUBLE VERTICAL */, /* 0x2551 */
			0x2557 /* BOX DRAWINGS DOUBLE DOWN AND LEFT */, /* 0x2557 */
			0x255d /* BOX DRAWINGS DOUBLE UP AND LEFT */, /* 0x255d */
			0x255c /* BOX DRAWINGS UP DOUBLE AND LEFT SINGLE */, /* 0x255c */
			0x255b /* BOX DRAWINGS UP SINGLE AND LEFT DOUBLE */, /* 0x255b */
			0x2510 /* BOX DRAWINGS LIGHT DOWN AND LEFT */, /* 0x2510 */
			0x2514 /* BOX DRAWINGS LIGHT UP AND RIGHT */, /* 0x2514 */
			0x2534 /* BOX DRAWINGS LIGHT UP AND HORIZONTAL */, /* 0x2534 */
			0x252c /* BOX DRAWINGS LIGHT DOWN AND HORIZONTAL */, /* 0x252c */
			0x251c /* BOX DRAWINGS LIGHT VERTICAL AND RIGHT */, /* 0x251c */
			0x2500 /* BOX DRAWINGS LIGHT HORIZONTAL */, /* 0x2500 */
			0x253c /* BOX DRAWINGS LIGHT VERTICAL AND HORIZONTAL */, /* 0x253C */
			0x255e /* BOX DRAWINGS VERTICAL SINGLE AND RIGHT DOUBLE */, /* 0x255e */
			0x255f /* BOX DRAWINGS VERTICAL DOUBLE AND RIGHT SINGLE */, /* 0x255f */
			0x255a /* BOX DRAWINGS DOUBLE UP AND RIGHT */, /* 0x255a */
			0x2554 /* BOX DRAWINGS DOUBLE DOWN AND RIGHT */, /* 0x2554 */
			0x2569 /* BOX DRAWINGS DOUBLE UP AND HORIZONTAL */, /* 0x2569 */
			0x2566 /* BOX DRAWINGS DOUBLE DOWN AND HORIZONTAL */, /* 0x2566 */
			0x2560 /* BOX DRAWINGS DOUBLE VERTICAL AND RIGHT */, /* 0x2560 */
			0x2550 /* BOX DRAWINGS DOUBLE HORIZONTAL */, /* 0x2550 */
			0x256c /* BOX DRAWINGS DOUBLE VERTICAL AND HORIZONTAL */, /* 0x256c */
			0x2567 /* BOX DRAWINGS UP SINGLE AND HORIZONTAL DOUBLE */, /* 0x2567 */
			0x2568 /* BOX DRAWINGS UP DOUBLE AND HORIZONTAL SINGLE */, /* 0x2568 */
			0x2564 /* BOX DRAWINGS DOWN SINGLE AND HORIZONTAL DOUBLE */, /* 0x2564 */
			0x2565 /* BOX DRAWINGS DOWN DOUBLE AND HORIZONTAL SINGLE */, /* 0x2565 */
			0x2559 /* BOX DRAWINGS UP DOUBLE AND RIGHT SINGLE */, /* 0x2559 */
			0x2558 /* BOX DRAWINGS UP SINGLE AND RIGHT DOUBLE */, /* 0x2558 */
			0x2552 /* BOX DRAWINGS DOWN SINGLE AND RIGHT DOUBLE */, /* 0x2552 */
			0x2553 /* BOX DRAWINGS DOWN DOUBLE AND RIGHT SINGLE */, /* 0x2553 */
			0x256b /* BOX DRAWINGS VERTICAL DOUBLE AND HORIZONTAL SINGLE */, /* 0x256b */
			0x256a /* BOX DRAWINGS VERTICAL SINGLE AND HORIZONTAL DOUBLE */, /* 0x256a */
			0x2518 /* BOX DRAWINGS LIGHT UP AND LEFT */, /* 0x2518 */
			0x250c /* BOX DRAWINGS LIGHT DOWN AND RIGHT */, /* 0x250c */
			0x2588 /* FULL BLOCK */, /* 0x2588 */
			0x2584 /* LOWER HALF BLOCK */, /* 0x2584 */
			0x258c /* LEFT HALF BLOCK */, /* 0x258c */
			0x2590 /* RIGHT HALF BLOCK */, /* 0x2590 */
			0x2580 /* UPPER HALF BLOCK */, /* 0x2580 */
			0xFEC5 /* ARABIC LETTER ZAH ISOLATED FORM */, /* 0xFEC5 */
			0xFEC9 /* ARABIC LETTER AIN ISOLATED FORM */, /* 0xFEC9 */
			0xFECA /* ARABIC LETTER AIN FINAL FORM */, /* 0xFECA */
			0xFECC /* ARABIC LETTER AIN MEDIAL FORM */, /* 0xFECC */
			0xFECB /* ARABIC LETTER AIN INITIAL FORM */, /* 0xFECB */
			0xFECD /* ARABIC LETTER GHAIN ISOLATED FORM */, /* 0xFECD */
			0xFECE /* ARABIC LETTER GHAIN FINAL FORM */, /* 0xFECE */
			0xFED0 /* ARABIC LETTER GHAIN MEDIAL FORM */, /* 0xFED0 */
			0xFECF /* ARABIC LETTER GHAIN INITIAL FORM */, /* 0xFECF */
			0xFED1 /* ARABIC LETTER FEH ISOLATED FORM */, /* 0xFED1 */
			0xFED3 /* ARABIC LETTER FEH INITIAL FORM */, /* 0xFED3 */
			0xFED5 /* ARABIC LETTER QAF ISOLATED FORM */, /* 0xFED5 */
			0xFED7 /* ARABIC LETTER QAF INITIAL FORM */, /* 0xFED7 */
			0xFB8E /* ARABIC LETTER KEHEH ISOLATED FORM */, /* 0xFB8E */
			0xFB90 /* ARABIC LETTER KEHEH INITIAL FORM */, /* 0xFB90 */
			0xFB92 /* ARABIC LETTER GAF ISOLATED FORM */, /* 0xFB92 */
			0xFB94 /* ARABIC LETTER GAF INITIAL FORM */, /* 0xFB94 */
			0xFEDD /* ARABIC LETTER LAM ISOLATED FORM */, /* 0xFEDD */
			0xFEFB /* ARABIC LIGATURE LAM WITH ALEF ISOLATED FORM */, /* 0xFEFB */
			0xFEDF /* ARABIC LETTER LAM INITIAL FORM */, /* 0xFEDF */
			0xFEE1 /* ARABIC LETTER MEEM ISOLATED FORM */, /* 0xFEE1 */
			0xFEE3 /* ARABIC LETTER MEEM INITIAL FORM */, /* 0xFEE3 */
			0xFEE5 /* ARABIC LETTER NOON ISOLATED FORM */, /* 0xFEE5 */
			0xFEE7 /* ARABIC LETTER NOON INITIAL FORM */, /* 0xFEE7 */
			0xFEED /* ARABIC LETTER WAW ISOLATED FORM */, /* 0xFEED */
			0xFEE9 /* ARABIC LETTER HEH ISOLATED FORM */, /* 0xFEE9 */
			0xFEEC /* ARABIC LETTER HEH MEDIAL FORM */, /* 0xFEEC */
			0xFEEB /* ARABIC LETTER HEH INITIAL FORM */, /* 0xFEEB */
			0xFBFD /* ARABIC LETTER FARSI YEH FINAL FORM */, /* 0xFBFD */
			0xFBFC /* ARABIC LETTER FARSI YEH ISOLATED FORM */, /* 0xFBFC */
			0xFBFE /* ARABIC LETTER FARSI YEH INITIAL FORM */, /* 0xFBFE */
			0x00a0 /* NO-BREAK SPACE */, /* 0x00a0 */
	};
	/**
	 * Joined with "|", this forms the two-character command introducer that every parser searches
	 * for.
	 */
	private final char esc = 0x1B;
	private final byte[] LF = { 0x0A };

	/**
	 * charSet stays unset with this constructor. The Viscii and Farsi methods never read it, but
	 * parseJposCMD encodes all text with it.
	 */
	protected OLEPOSCommand(RequestQueue rQueue) {
		escpos = new ESCPOS();
		this.rQueue = rQueue;
	}

	protected OLEPOSCommand(String charSet, RequestQueue rQueue) {
		this.charSet = charSet;
		escpos = new ESCPOS();
		this.rQueue = rQueue;
	}

	/**
	 * Returns 3, the number of characters consumed, for ESC|N, or -1 for anything else; callers
	 * guarantee at least 3 characters. ESC|N sends the same zero resets that end a parse, except
	 * GS_EXCLAMATION.
	 */
	private int lengthThreeCMD(String AllText) {
		if (AllText.substring(0, 3).equals(esc + "|N") == true) {
			// Only isWeb equal to 1 puts a line feed before the reset.
			if (isWeb == 1) {
				System.arraycopy(LF, 0, toPrinterTempBuffer, destPos, LF.length);
				destPos += LF.length;
			}
			System.arraycopy(escpos.ESC_EXCLAMATION(0x00), 0,
					toPrinterTempBuffer, destPos,
					escpos.ESC_EXCLAMATION(0x00).length);
			destPos += escpos.ESC_EXCLAMATION(0x00).length;
			System.arraycopy(escpos.GS_B(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.GS_B(0x00).length);
			destPos += escpos.GS_B(0x00).length;
			System.arraycopy(escpos.ESC_a(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_a(0x00).length);
			destPos += escpos.ESC_a(0x00).length;
			System.arraycopy(escpos.ESC_M(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_M(0x00).length);
			destPos += escpos.ESC_M(0x00).length;
			return 3;
		}
		return -1;
	}

	/**
	 * Returns 4 on a match or -1, and callers guarantee 4 characters. Only the first four
	 * characters are compared, so text may follow the command in the same token.
	 */
	private int lengthFourCMD(String AllText) {
		// 1C to 4C send GS_EXCLAMATION with 0x00, 0x10, 0x01 and 0x11. 2C sets only the high
		// nibble, 3C only the low nibble, and 4C both.
		if (AllText.substring(0, 4).equals(esc + "|1C") == true) {
			System.arraycopy(escpos.GS_EXCLAMATION(0x00), 0,
					toPrinterTempBuffer, destPos,
					escpos.GS_EXCLAMATION(0x00).length);
			destPos += escpos.GS_EXCLAMATION(0x00).length;
		} else if (AllText.substring(0, 4).equals(esc + "|2C") == true) {
			System.arraycopy(escpos.GS_EXCLAMATION(0x10), 0,
					toPrinterTempBuffer, destPos,
					escpos.GS_EXCLAMATION(0x10).length);
			destPos += escpos.GS_EXCLAMATION(0x10).length;
		} else if (AllText.substring(0, 4).equals(esc + "|3C") == true) {
			System.arraycopy(escpos.GS_EXCLAMATION(0x01), 0,
					toPrinterTempBuffer, destPos,
					escpos.GS_EXCLAMATION(0x01).length);
			destPos += escpos.GS_EXCLAMATION(0x01).length;
		} else if (AllText.substring(0, 4).equals(esc + "|4C") == true) {
			System.arraycopy(escpos.GS_EXCLAMATION(0x11), 0,
					toPrinterTempBuffer, destPos,
					escpos.GS_EXCLAMATION(0x11).length);
			destPos += escpos.GS_EXCLAMATION(0x11).length;
		} else if (AllText.substring(0, 4).equals(esc + "|rA") == true) {
			System.arraycopy(escpos.ESC_a(0x02), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_a(0x02).length);
			destPos += escpos.ESC_a(0x02).length;
		} else if (AllText.substring(0, 4).equals(esc + "|cA") == true) {
			System.arraycopy(escpos.ESC_a(0x01), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_a(0x01).length);
			destPos += escpos.ESC_a(0x01).length;
		} else if (AllText.substring(0, 4).equals(esc + "|lA") == true) {
			System.arraycopy(escpos.ESC_a(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_a(0x00).length);
			destPos += escpos.ESC_a(0x00).length;
		} else if (AllText.substring(0, 4).equals(esc + "|uC") == true) {
			System.arraycopy(escpos.ESC_HYPHEN(0x01), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_HYPHEN(0x01).length);
			destPos += escpos.ESC_HYPHEN(0x01).length;
		} else if (AllText.substring(0, 4).equals(esc + "|bC") == true) {
			System.arraycopy(escpos.ESC_E(0x01), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_E(0x01).length);
			destPos += escpos.ESC_E(0x01).length;
		} else if (AllText.charAt(3) == 'B') {
			System.arraycopy(escpos.GS_SLASH(0), 0, toPrinterTempBuffer,
					destPos, escpos.GS_SLASH(0).length);
			destPos += escpos.GS_SLASH(0).length;
		} else if (AllText.substring(0, 4).equals(esc + "|fP") == true) {
			System.arraycopy(escpos.ESC_m(0x05), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_m(0x05).length);
			destPos += escpos.ESC_m(0x05).length;
		} else if (AllText.charAt(3) == 'F') {
			int page = Integer.parseInt(AllText.substring(2, 3));
			System.arraycopy(escpos.FS_p(page, 0), 0, toPrinterTempBuffer,
					destPos, escpos.FS_p(page, 0).length);
			destPos += escpos.FS_p(page, 0).length;
		} else
			return -1;
		return 4;
	}

	// Packs the digits after the leading "{C" pairwise into Code128 set C values
	private byte[] convertCodeC(String text) {
		int code128_count;
		byte[] temp;
		int temp_count;
		int lastpos = 2;
		// The "{C" prefix has even length, so the parity of the whole text equals the parity of
		// the digit count.
		int isOddChar = ((text.length() % 2) > 0) ? 1 : 0;
		// Two prefix bytes plus one per digit pair, rounded up. For example, "{C12345" gives 2 + 2
		// + 1 = 5 bytes: 0x7B, 0x43, 12, 34, 5.
		temp_count = (text.length() - 2) / 2 + (text.length() - 2) % 2 + 2;
		temp = new byte[temp_count];
		// The prefix is written back as the ASCII bytes of '{' and 'C'.
		temp[0] = 0x7B;
		temp[1] = 0x43;
		for (code128_count = 2; code128_count < temp_count; code128_count++) {
			// With an odd digit count, the last digit is sent alone as its own value.
			if (code128_count == (temp_count - 1) && (isOddChar != 0)) {
				temp[code128_count] = Byte.parseByte(text.substring(
						lastpos, lastpos + 1));
			} else {

				// Each pair is read as a decimal number from 0 to 99, which fits in a byte. A
				// non-digit makes Byte.parseByte throw NumberFormatException.
				temp[code128_count] = Byte.parseByte(text.substring(
						lastpos, lastpos + 2));
			}
			lastpos += 2;
		}
		return temp;
	}

	/**
	 * Encodes one segment of Code128 data. A segment starting with "{C" has its leading digits
	 * packed only while isCodeC is set, and anything from its next '{' on is encoded with charSet.
	 * The text must be at least 2 characters long, or substring throws.
	 */
	private byte[] InnerParsingToken(String text)
			throws UnsupportedEncodingException {
		byte[] reByte = null;
		if (text.substring(0, 2).equals("{C") != true)
			reByte = text.getBytes(charSet);
		else {
			// The search starts after the "{C" itself, so the result is either -1 or at least 2.
			int cTokenPos = text.indexOf("{", 2);
			if (isCodeC) {
				if (cTokenPos > 0) {
					byte[] b1 = convertCodeC(text.substring(0, cTokenPos));
					byte[] b2 = text.substring(cTokenPos, text.length())
							.getBytes(charSet);
					reByte = new byte[b1.length + b2.length];
					System.arraycopy(b1, 0, reByte, 0, b1.length);
					System.arraycopy(b2, 0, reByte, b1.length, b2.length);
				} else
					reByte = convertCodeC(text);
			} else
				reByte = text.getBytes(charSet);
		}
		// A segment ending in '{' clears isCodeC. A "{C" right after it, as in "{{C", is then
		// encoded as plain characters instead of packed digits.
		if (text.charAt(text.length() - 1) == '{')
			isCodeC = false;
		else
			isCodeC = true;
		return reByte;
	}

	/**
	 * Splits Code128 data at each "{C" and concatenates the encoded segments. For example,
	 * "{A12{C3456" becomes the bytes of "{A12" followed by 0x7B, 0x43, 34, 56.
	 */
	private byte[] parseCode128(String text)
			throws UnsupportedEncodingException {
		byte[] temp = null;
		byte[] reByte = null;
		int lastpos = 0;
		int tempCnt = 0;
		int cTokenPos = 0;
		// Reset per call so that the first "{C" is packed whatever the previous barcode left in
		// isCodeC.
		isCodeC = true;

		// Output never outgrows the input as long as charSet encodes these characters in one byte
		// each, since packing only shrinks digit runs.
		temp = new byte[text.length()];
		int start = 0, end = text.length();

		for (;;) {
			// Starting at start + 1 skips the "{C" that opens the current segment, so each segment
			// keeps its own prefix.
			cTokenPos = text.indexOf("{C", start + 1);
			if (cTokenPos < 0) {
				reByte = InnerParsingToken(text.substring(start, end));
				System.arraycopy(reByte, 0, temp, tempCnt, reByte.length);
				tempCnt += reByte.length;
				// Trimmed to the bytes actually written.
				reByte = new byte[tempCnt];
				System.arraycopy(temp, 0, reByte, 0, tempCnt);
				break;
			}

			if (cTokenPos > 0) {
				reByte = InnerParsingToken(text.substring(lastpos, cTokenPos));

				System.arraycopy(reByte, 0, temp, tempCnt, reByte.length);
				tempCnt += reByte.length;
			}

			lastpos = cTokenPos;
			start = lastpos;
		}

		return reByte;
	}

	/**
	 * Returns 5 on a match or -1. Numeric parameters come from the third character via
	 * Integer.parseInt, so a non-digit there throws NumberFormatException out of the parse.
	 */
	private int lengthFiveCMD(String AllText) {
		if (AllText.substring(0, 5).equals(esc + "|!bC") == true) {
			System.arraycopy(escpos.ESC_E(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_E(0x00).length);
			destPos += escpos.ESC_E(0x00).length;
		} else if (AllText.substring(0, 5).equals(esc + "|1uC") == true) {
			System.arraycopy(escpos.ESC_HYPHEN(0x01), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_HYPHEN(0x01).length);
			destPos += escpos.ESC_HYPHEN(0x01).length;
		} else if (AllText.substring(0, 5).equals(esc + "|2uC") == true) {
			System.arraycopy(escpos.ESC_HYPHEN(0x02), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_HYPHEN(0x02).length);
			destPos += escpos.ESC_HYPHEN(0x02).length;
		} else if (AllText.substring(0, 5).equals(esc + "|!uC") == true
				|| AllText.substring(0, 5).equals(esc + "|0uC") == true) {
			System.arraycopy(escpos.ESC_HYPHEN(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_HYPHEN(0x00).length);
			destPos += escpos.ESC_HYPHEN(0x00).length;
		} else if ((AllText.charAt(4) == 'B')
				&& ((AllText.charAt(3) >= '0') && (AllText.charAt(3) <= '9'))) {
			System.arraycopy(escpos.GS_SLASH(0), 0, toPrinterTempBuffer,
					destPos, escpos.GS_SLASH(0).length);
			destPos += escpos.GS_SLASH(0).length;
		} else if (AllText.substring(0, 5).equals(esc + "|rvC") == true) {
			System.arraycopy(escpos.GS_B(0x01), 0, toPrinterTempBuffer,
					destPos, escpos.GS_B(0x01).length);
			destPos += escpos.GS_B(0x01).length;
		} else if (AllText.substring(3, 5).equals("hC") == true) {
			int height;
			switch (Integer.parseInt(AllText.substring(2, 3))) {
			case 2:
				height = 0x10;
				break;
			case 3:
				height = 0x20;
				break;
			case 4:
				height = 0x30;
				break;
			case 5:
				height = 0x40;
				break;
			case 6:
				height = 0x50;
				break;
			case 7:
				height = 0x60;
				break;
			case 8:
				height = 0x70;
				break;
			default:
				height = 0x00;
				break;
			}
			System.arraycopy(escpos.GS_EXCLAMATION(height), 0,
					toPrinterTempBuffer, destPos,
					escpos.GS_EXCLAMATION(height).length);
			destPos += escpos.GS_EXCLAMATION(height).length;
		} else if (AllText.substring(3, 5).equals("vC") == true) {
			int degree;
			int wtemp = Integer.parseInt(AllText.substring(2, 3));
			if ((wtemp >= 1) && (wtemp <= 8))
				degree = wtemp - 1;
			else
				degree = 0x00;
			System.arraycopy(escpos.GS_EXCLAMATION(degree), 0,
					toPrinterTempBuffer, destPos,
					escpos.GS_EXCLAMATION(degree).length);
			destPos += escpos.GS_EXCLAMATION(degree).length;
		} else if (AllText.substring(3, 5).equals("fT") == true) {
			int type = Integer.parseInt(AllText.substring(2, 3)) - 1;
			if (type != 0x01)
				type = 0x00;
			System.arraycopy(escpos.ESC_M(type), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_M(type).length);
			destPos += escpos.ESC_M(type).length;
		} else if (AllText.substring(3, 5).equals("fP") == true) {
			System.arraycopy(escpos.ESC_m(0x01), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_m(0x01).length);
			destPos += escpos.ESC_m(0x01).length;
		} else if (AllText.substring(3, 5).equals("lF") == true) {
			int row = Integer.parseInt(AllText.substring(2, 3));
			System.arraycopy(escpos.ESC_d(row), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_d(row).length);
			destPos += escpos.ESC_d(row).length;
		} else if (AllText.substring(3, 5).equals("uF") == true) {
			int row = Integer.parseInt(AllText.substring(2, 3));
			System.arraycopy(escpos.ESC_J(row), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_J(row).length);
			destPos += escpos.ESC_J(row).length;
		} else if (AllText.charAt(4) == 'F') {
			int page = Integer.parseInt(AllText.substring(2, 4));
			System.arraycopy(escpos.FS_p(page, 0), 0, toPrinterTempBuffer,
					destPos, escpos.FS_p(page, 0).length);
			destPos += escpos.FS_p(page, 0).length;
		} else if (AllText.substring(3, 5).equals("wB") == true) {
			barWidth = Integer.parseInt(AllText.substring(2, 3));
		} else if (AllText.substring(3, 5).equals("hB") == true) {
			barHeight = Integer.parseInt(AllText.substring(2, 3));
		} else if (AllText.substring(3, 5).equals("rB") == true) {
			textPosition = Integer.parseInt(AllText.substring(2, 3));
		} else if (AllText.substring(3, 5).equals("fB") == true) {
			textFont = Integer.parseInt(AllText.substring(2, 3));
		} else if (AllText.substring(3, 5).equals("tB") == true) {
			// Digits 0 to 8 give 65 to 73, and 9 leaves barSymbology unchanged.
			int temp = Integer.parseInt(AllText.substring(2, 3));
			switch (temp) {
			case 0:
				barSymbology = 65;
				break;
			case 1:
				barSymbology = 66;
				break;
			case 2:
				barSymbology = 67;
				break;
			case 3:
				barSymbology = 68;
				break;
			case 4:
				barSymbology = 69;
				break;
			case 5:
				barSymbology = 70;
				break;
			case 6:
				barSymbology = 71;
				break;
			case 7:
				barSymbology = 72;
				break;
			case 8:
				barSymbology = 73;
				break;
			}
		} else if (AllText.substring(3, 5).equals("dB") == true) {
			barLength = Integer.parseInt(AllText.substring(2, 3));
			hitBarCode = true;
		} else
			return -1;
		return 5;
	}

	/**
	 * Two-digit forms of fP, lF, uF, hB and dB, plus ESC|!rvC. Returns 6 or -1, e.g. ESC|15lF
	 * sends ESC_d(15).
	 */
	private int lengthSixCMD(String AllText) {
		if (AllText.substring(4, 6).equals("fP") == true) {
			System.arraycopy(escpos.ESC_m(0x01), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_m(0x01).length);
			destPos += escpos.ESC_m(0x01).length;
		} else if (AllText.substring(4, 6).equals("lF") == true) {
			int row = Integer.parseInt(AllText.substring(2, 4));
			System.arraycopy(escpos.ESC_d(row), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_d(row).length);
			destPos += escpos.ESC_d(row).length;
		} else if (AllText.substring(4, 6).equals("uF") == true) {
			int row = Integer.parseInt(AllText.substring(2, 4));
			System.arraycopy(escpos.ESC_J(row), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_J(row).length);
			destPos += escpos.ESC_J(row).length;
		} else if (AllText.substring(0, 6).equals(esc + "|!rvC") == true) {
			System.arraycopy(escpos.GS_B(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.GS_B(0x00).length);
			destPos += escpos.GS_B(0x00).length;
		} else if (AllText.substring(4, 6).equals("hB") == true) {
			barHeight = Integer.parseInt(AllText.substring(2, 4));
		} else if (AllText.substring(4, 6).equals("dB") == true) {
			barLength = Integer.parseInt(AllText.substring(2, 4));
			hitBarCode = true;
		} else
			return -1;
		return 6;
	}

	/**
	 * Three-digit bar height, e.g. ESC|162hB sets barHeight to 162. Returns 7 or -1.
	 */
	private int lengthSevenCMD(String AllText) {
		if (AllText.substring(5, 7).equals("hB") == true) {
			barHeight = Integer.parseInt(AllText.substring(2, 5));
		} else
			return -1;
		return 7;
	}

	/**
	 * Handles one token, which runs from an ESC "|" up to the next one. The matchers are tried
	 * shortest first, and each stops at its first match, so a shorter matcher must never claim a
	 * longer command. lengthFourCMD takes any token whose fourth character is 'B' or 'F', and
	 * lengthFiveCMD takes any whose fifth is 'F'. Characters after the command are printed as
	 * text, or read as barcode data after a dB command.
	 */
	private void convertCommand(String AllText)
			throws UnsupportedEncodingException {
		int length = AllText.length();
		int cnt = 0;
		// A token under 3 characters cannot hold a command and is printed as text.
		if (length >= 3) {
			cnt = lengthThreeCMD(AllText);
			if (cnt < 0 && length >= 4) {
				cnt = lengthFourCMD(AllText);
			}
			if (cnt < 0 && length >= 5)
				cnt = lengthFiveCMD(AllText);
			if (cnt < 0 && length >= 6)
				cnt = lengthSixCMD(AllText);
			if (cnt < 0 && length >= 7)
				cnt = lengthSevenCMD(AllText);
			// No matcher recognised the token, so it is printed whole, ESC and '|' included.
			if (cnt < 0) {
				System.arraycopy(AllText.getBytes(charSet), 0,
						toPrinterTempBuffer, destPos,
						AllText.getBytes(charSet).length);
				destPos += AllText.getBytes(charSet).length;
			} else if (length > cnt) {
				// hitBarCode is only consumed when text follows the dB command in the same token.
				// If the token ends right after the command, the flag stays set, and the next
				// token's trailing text is read as barcode data with the same barLength. The flag
				// and the barcode settings are fields, so they also carry over into later calls.
				if (hitBarCode) {
					if (barLength != 0) {
						byte[] barcode = null;
						// barLength counts the characters right after the command. For example,
						// ESC|12dB followed by 15 characters prints the first 12 as the barcode
						// and the last 3 as text. The data must lie inside this token, since
						// tokens end at the next ESC "|"; a barLength past the token's end makes
						// substring throw StringIndexOutOfBoundsException.
						String barText = AllText.substring(cnt, cnt + barLength);
						try {
							// Only symbology 73, which is the default and what tB 8 sets, goes
							// through the "{C" packing. Every other symbology sends the characters
							// encoded with charSet.
							if (barSymbology == 73)
								barcode = parseCode128(barText);
							else
								barcode = barText.getBytes(charSet);
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						// Font, width, height and text position are sent before GS_k on every
						// barcode. This way the latest fB, wB, hB and rB values apply, even when
						// they were set in an earlier request.
						System.arraycopy(escpos.GS_f(textFont), 0,
								toPrinterTempBuffer, destPos,
								escpos.GS_f(textFont).length);
						destPos += escpos.GS_f(textFont).length;
						System.arraycopy(escpos.GS_w(barWidth), 0,
								toPrinterTempBuffer, destPos,
								escpos.GS_w(barWidth).length);
						destPos += escpos.GS_w(barWidth).length;
						System.arraycopy(escpos.GS_h(barHeight), 0,
								toPrinterTempBuffer, destPos,
								escpos.GS_h(barHeight).length);
						destPos += escpos.GS_h(barHeight).length;
						System.arraycopy(escpos.GS_H(textPosition), 0,
								toPrinterTempBuffer, destPos,
								escpos.GS_H(textPosition).length);
						destPos += escpos.GS_H(textPosition).length;
						System.arraycopy(
								escpos.GS_k(barSymbology, barcode.length, barcode),
								0,
								toPrinterTempBuffer,
								destPos,
								escpos.GS_k(barSymbology, barcode.length, barcode).length);
						destPos += escpos.GS_k(barSymbology, barcode.length,
								barcode).length;
					}
					hitBarCode = false;
					if (length > cnt + barLength) {// 바코드 출력 후 나머지 문자 처리.
						System.arraycopy(AllText
								.substring(cnt + barLength, length).getBytes(
										charSet), 0, toPrinterTempBuffer, destPos,
								AllText.substring(cnt + barLength, length)
										.getBytes(charSet).length);
						destPos += AllText.substring(cnt + barLength, length)
								.getBytes(charSet).length;
					}
				} else {
					System.arraycopy(AllText.substring(cnt, length).getBytes(
							charSet), 0, toPrinterTempBuffer, destPos, AllText
							.substring(cnt, length).getBytes(charSet).length);
					destPos += AllText.substring(cnt, length).getBytes(charSet).length;
				}
			}
		} else {
			System.arraycopy(AllText.getBytes(charSet), 0,
					toPrinterTempBuffer, destPos,
					AllText.getBytes(charSet).length);
			destPos += AllText.getBytes(charSet).length;
		}
	}

	/**
	 * Translates text with embedded ESC "|" commands into ESCPOS byte sequences and queues them as
	 * one request. Throws UnsupportedEncodingException when charSet names an unsupported encoding.
	 */
	protected void parseJposCMD(String AllText)
			throws UnsupportedEncodingException {
		int firstPos = 0;
		int matchPos = 0, lastPos = 0;
		int length = AllText.length();
		// Capacity is 20 output bytes per input character, e.g. 50 characters give 1000 bytes.
		// Every command, text run and trailing reset must fit, or System.arraycopy throws
		// IndexOutOfBoundsException.
		byte[] temp_buf = new byte[AllText.length() * 20];
		// The buffer and destPos are instance fields reset here, and the Viscii and Farsi parsers
		// reset the same fields, so one instance must run one parse at a time.
		toPrinterTempBuffer = temp_buf;
		destPos = 0;
		// Text without any ESC "|" is sent encoded with charSet and gets no trailing resets.
		firstPos = AllText.indexOf((esc + "|"), 0);
		if (firstPos >= 0) {
			lastPos = firstPos;
			if (firstPos > 0) {// the text before the first command
				System.arraycopy(AllText.substring(0, firstPos).getBytes(charSet), 0,
						toPrinterTempBuffer, destPos,
						AllText.substring(0, firstPos).getBytes(charSet).length);
				destPos += AllText.substring(0, firstPos).getBytes(charSet).length;
			}
			for (;;) {
				// Searching from lastPos + 1 skips the ESC "|" that starts the current token, so
				// each token runs from one command start to the next.
				matchPos = AllText.indexOf((esc + "|"), lastPos + 1);
				if (matchPos < 0) {
					convertCommand(AllText.substring(lastPos, length));
					break;
				}
				convertCommand(AllText.substring(lastPos, matchPos));
				lastPos = matchPos;
			}
			// After any command, ESC_EXCLAMATION, GS_B, ESC_a, ESC_M and GS_EXCLAMATION are each
			// sent with 0. Styles set inside this text therefore do not carry into the next
			// request.
			System.arraycopy(escpos.ESC_EXCLAMATION(0x00), 0,
					toPrinterTempBuffer, destPos,
					escpos.ESC_EXCLAMATION(0x00).length);
			destPos += escpos.ESC_EXCLAMATION(0x00).length;
			System.arraycopy(escpos.GS_B(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.GS_B(0x00).length);
			destPos += escpos.GS_B(0x00).length;
			System.arraycopy(escpos.ESC_a(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_a(0x00).length);
			destPos += escpos.ESC_a(0x00).length;
			System.arraycopy(escpos.ESC_M(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_M(0x00).length);
			destPos += escpos.ESC_M(0x00).length;
			System.arraycopy(escpos.GS_EXCLAMATION(0x00), 0,
					toPrinterTempBuffer, destPos,
					escpos.GS_EXCLAMATION(0x00).length);
			destPos += escpos.GS_EXCLAMATION(0x00).length;
		} else {
			System.arraycopy(AllText.getBytes(charSet), 0,
					toPrinterTempBuffer, destPos,
					AllText.getBytes(charSet).length);
			destPos += AllText.getBytes(charSet).length;
		}
		// The queued request is trimmed to exactly destPos bytes, and each call queues one
		// request.
		temp_buf = new byte[destPos];
		System.arraycopy(toPrinterTempBuffer, 0, temp_buf, 0, destPos);
		rQueue.addRequest(temp_buf);
	}

	// Viscii 기능 관련
	private int convertViscii(String AllText)
			throws UnsupportedEncodingException {
		// Maps each character to the index of its visciiTable entry and appends the bytes at
		// destPos. Returns 0, or 2 at the first character with no entry. In that case nothing from
		// this call is written, since the copy happens only after every character has mapped.
		byte[] src = null;
		byte[] tempViscii;
		try {
			// Encoding and decoding both follow the native order, so srcValue is the UTF-16 code
			// unit on any platform. Characters outside the Basic Multilingual Plane become two
			// surrogate units, which have no entry.
			if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN)
				src = AllText.getBytes("UTF-16BE");
			else
				src = AllText.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// One output byte per UTF-16 code unit.
		tempViscii = new byte[src.length / 2];
		boolean Allfind = false;
		int vnum = 0;
		int srcValue;
		int k = 0;

		for (k = 0; k < src.length; k += 2) {
			if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN)
				srcValue = (0xff & src[k]) * 256 + (0xff & src[k + 1]);
			else
				srcValue = (0xff & src[k + 1]) * 256 + (0xff & src[k]);
			srcValue = 0xffff & srcValue;
			for (int i = 0; i < visciiTable.length; i++)
				if (srcValue == (visciiTable[i] & 0xFFFF)) {
					tempViscii[vnum++] = (byte) i;
					Allfind = true;
					break;
				}

			if (!Allfind)
				return 2;
			Allfind = false;
		}
		System.arraycopy(tempViscii, 0, toPrinterTempBuffer, destPos,
				tempViscii.length);
		destPos += tempViscii.length;
		return 0;
	}

	// Viscii 기능 관련
	private int convertVisciiCommand(String AllText)
			throws UnsupportedEncodingException {
		// Same dispatch as convertCommand, with two differences. A token under 3 characters keeps
		// cnt at 0 and is mapped whole. An unrecognised token is mapped with its ESC and '|'
		// included, and the table holds both at their own code. Barcode commands only store their
		// settings here; no barcode is printed.
		int length = AllText.length();
		int cnt = 0;
		if (length >= 3)
			cnt = lengthThreeCMD(AllText);
		if (cnt < 0 && length >= 4) {
			cnt = lengthFourCMD(AllText);
		}
		if (cnt < 0 && length >= 5)
			cnt = lengthFiveCMD(AllText);
		if (cnt < 0 && length >= 6)
			cnt = lengthSixCMD(AllText);
		if (cnt < 0 && length >= 7)
			cnt = lengthSevenCMD(AllText);
		if (cnt < 0)
			return convertViscii(AllText);
		else if (length > cnt)
			return convertViscii(AllText.substring(cnt, length));
		return 0;
	}

	// Viscii 기능 관련
	protected int parseVisciiCMD(String AllText)
			throws UnsupportedEncodingException {
		// Same token walk and trailing resets as parseJposCMD, with text mapped through
		// visciiTable. Returns 0 once queued, or 2 when any character has no entry, in which case
		// nothing is queued.
		int matchPos = 0, lastPos = 0;
		int length = AllText.length();
		byte[] temp_buf = new byte[AllText.length() * 20];
		toPrinterTempBuffer = temp_buf;
		destPos = 0;
		matchPos = AllText.indexOf((esc + "|"), 0);
		if (matchPos >= 0) {
			lastPos = matchPos;
			if (matchPos > 0) {
				int result = convertViscii(AllText.substring(0, matchPos));
				if (result != 0)
					return result;
			}
			for (;;) {
				matchPos = AllText.indexOf((esc + "|"), lastPos + 1);
				if (matchPos < 0) {
					int result = convertVisciiCommand(AllText.substring(lastPos, length));
					if (result != 0)
						return result;
					break;
				}
				int result = convertVisciiCommand(AllText.substring(lastPos, matchPos));
				if (result != 0)
					return result;
				lastPos = matchPos;
			}
			System.arraycopy(escpos.ESC_EXCLAMATION(0x00), 0,
					toPrinterTempBuffer, destPos,
					escpos.ESC_EXCLAMATION(0x00).length);
			destPos += escpos.ESC_EXCLAMATION(0x00).length;
			System.arraycopy(escpos.GS_B(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.GS_B(0x00).length);
			destPos += escpos.GS_B(0x00).length;
			System.arraycopy(escpos.ESC_a(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_a(0x00).length);
			destPos += escpos.ESC_a(0x00).length;
			System.arraycopy(escpos.ESC_M(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_M(0x00).length);
			destPos += escpos.ESC_M(0x00).length;
			System.arraycopy(escpos.GS_EXCLAMATION(0x00), 0,
					toPrinterTempBuffer, destPos,
					escpos.GS_EXCLAMATION(0x00).length);
			destPos += escpos.GS_EXCLAMATION(0x00).length;
		} else {
			int result = convertViscii(AllText);
			if (result != 0)
				return result;
		}
		temp_buf = new byte[destPos];
		System.arraycopy(toPrinterTempBuffer, 0, temp_buf, 0, destPos);
		rQueue.addRequest(temp_buf);
		return 0;
	}

	/**
	 * Maps the whole text through visciiTable without reading commands and queues it directly,
	 * leaving toPrinterTempBuffer and destPos untouched. Returns 0, or 2 with nothing queued.
	 */
	protected int convertSendViscii(String AllText)
			throws UnsupportedEncodingException {
		byte[] temp = null;
		byte[] src = null;
		try {
			if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN)
				src = AllText.getBytes("UTF-16BE");
			else
				src = AllText.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = new byte[src.length / 2];
		boolean Allfind = false;
		int vnum = 0;
		int srcValue;
		int k = 0;

		for (k = 0; k < src.length; k += 2) {
			if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN)
				srcValue = (0xff & src[k]) * 256 + (0xff & src[k + 1]);
			else
				srcValue = (0xff & src[k + 1]) * 256 + (0xff & src[k]);
			srcValue = 0xffff & srcValue;
			for (int i = 0; i < visciiTable.length; i++)
				if (srcValue == (visciiTable[i] & 0xFFFF)) {
					temp[vnum++] = (byte) i;
					Allfind = true;
					break;
				}

			if (!Allfind)
				return 2;
			Allfind = false;
		}
		rQueue.addRequest(temp);
		return 0;
	}

	/**
	 * Only mode 1 changes output: ESC|N then starts with a line feed.
	 */
	protected void setWeb(int mode) {
		isWeb = mode;
	}

	/**
	 * Farsi counterpart of convertViscii, with the same 0 or 2 result and the same native-order
	 * round trip.
	 */
	private int convertFarsi(String AllText)
			throws UnsupportedEncodingException {
		byte[] src = null;
		byte[] tempFarsi;
		try {
			if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN)
				src = AllText.getBytes("UTF-16BE");
			else
				src = AllText.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		tempFarsi = new byte[src.length / 2];
		boolean Allfind = false;
		int vnum = 0;
		int srcValue;
		int k = 0;

		for (k = 0; k < src.length; k += 2) {
			if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN)
				srcValue = (0xff & src[k]) * 256 + (0xff & src[k + 1]);
			else
				srcValue = (0xff & src[k + 1]) * 256 + (0xff & src[k]);
			srcValue = 0xffff & srcValue;
			for (int i = 0; i < farsiTable.length; i++)
				if (srcValue == (farsiTable[i] & 0xFFFF)) {
					tempFarsi[vnum++] = (byte) i;
					Allfind = true;
					break;
				}

			if (!Allfind)
				return 2;
			Allfind = false;
		}
		System.arraycopy(tempFarsi, 0, toPrinterTempBuffer, destPos,
				tempFarsi.length);
		destPos += tempFarsi.length;
		return 0;
	}

	/**
	 * Farsi counterpart of convertVisciiCommand; barcode commands only store settings here.
	 */
	private int convertFarsiCommand(String AllText)
			throws UnsupportedEncodingException {
		int length = AllText.length();
		int cnt = 0;
		if (length >= 3)
			cnt = lengthThreeCMD(AllText);
		if (cnt < 0 && length >= 4) {
			cnt = lengthFourCMD(AllText);
		}
		if (cnt < 0 && length >= 5)
			cnt = lengthFiveCMD(AllText);
		if (cnt < 0 && length >= 6)
			cnt = lengthSixCMD(AllText);
		if (cnt < 0 && length >= 7)
			cnt = lengthSevenCMD(AllText);
		if (cnt < 0)
			return convertFarsi(AllText);
		else if (length > cnt)
			return convertFarsi(AllText.substring(cnt, length));
		return 0;
	}

	/**
	 * Farsi counterpart of parseVisciiCMD. Returns 2 with nothing queued if any character is
	 * missing from farsiTable.
	 */
	protected int parseFarsiCMD(String AllText)
			throws UnsupportedEncodingException {
		int matchPos = 0, lastPos = 0;
		int length = AllText.length();
		byte[] temp_buf = new byte[AllText.length() * 20];
		toPrinterTempBuffer = temp_buf;
		destPos = 0;
		matchPos = AllText.indexOf((esc + "|"), 0);
		if (matchPos >= 0) {
			lastPos = matchPos;
			if (matchPos > 0) {
				int result = convertFarsi(AllText.substring(0, matchPos));
				if (result != 0)
					return result;
			}
			for (;;) {
				matchPos = AllText.indexOf((esc + "|"), lastPos + 1);
				if (matchPos < 0) {
					int result = convertFarsiCommand(AllText.substring(lastPos, length));
					if (result != 0)
						return result;
					break;
				}
				int result = convertFarsiCommand(AllText.substring(lastPos, matchPos));
				if (result != 0)
					return result;
				lastPos = matchPos;
			}
			System.arraycopy(escpos.ESC_EXCLAMATION(0x00), 0,
					toPrinterTempBuffer, destPos,
					escpos.ESC_EXCLAMATION(0x00).length);
			destPos += escpos.ESC_EXCLAMATION(0x00).length;
			System.arraycopy(escpos.GS_B(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.GS_B(0x00).length);
			destPos += escpos.GS_B(0x00).length;
			System.arraycopy(escpos.ESC_a(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_a(0x00).length);
			destPos += escpos.ESC_a(0x00).length;
			System.arraycopy(escpos.ESC_M(0x00), 0, toPrinterTempBuffer,
					destPos, escpos.ESC_M(0x00).length);
			destPos += escpos.ESC_M(0x00).length;
			System.arraycopy(escpos.GS_EXCLAMATION(0x00), 0,
					toPrinterTempBuffer, destPos,
					escpos.GS_EXCLAMATION(0x00).length);
			destPos += escpos.GS_EXCLAMATION(0x00).length;
		} else {
			int result = convertFarsi(AllText);
			if (result != 0)
				return result;
		}
		temp_buf = new byte[destPos];
		System.arraycopy(toPrinterTempBuffer, 0, temp_buf, 0, destPos);
		rQueue.addRequest(temp_buf);
		return 0;
	}

	/**
	 * Farsi counterpart of convertSendViscii. It queues directly and leaves the shared buffer
	 * untouched.
	 */
	protected int convertSendFarsi(String AllText)
			throws UnsupportedEncodingException {
		byte[] temp = null;
		byte[] src = null;
		try {
			if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN)
				src = AllText.getBytes("UTF-16BE");
			else
				src = AllText.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = new byte[src.length / 2];
		boolean Allfind = false;
		int vnum = 0;
		int srcValue;
		int k = 0;

		for (k = 0; k < src.length; k += 2) {
			if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN)
				srcValue = (0xff & src[k]) * 256 + (0xff & src[k + 1]);
			else
				srcValue = (0xff & src[k + 1]) * 256 + (0xff & src[k]);
			srcValue = 0xffff & srcValue;
			for (int i = 0; i < farsiTable.length; i++)
				if (srcValue == (farsiTable[i] & 0xFFFF)) {
					temp[vnum++] = (byte) i;
					Allfind = true;
					break;
				}

			if (!Allfind)
				return 2;
			Allfind = false;
		}
		rQueue.addRequest(temp);
		return 0;
	}
}
