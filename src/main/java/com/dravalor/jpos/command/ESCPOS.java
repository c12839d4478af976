package com.dravalor.jpos.command;

/**
 * ESC/POS commands, each as the bytes that are sent to the printer.
 */
public class ESCPOS {

	private static final byte DLE = 0x10;
	private static final byte EOT = 0x04;
	private static final byte ESC = 0x1B;
	private static final byte FS = 0x1C;
	private static final byte GS = 0x1D;

	/** ESC ! n : print mode (font, emphasis, double height and width) */
	public byte[] ESC_EXCLAMATION(int n) {
		return new byte[] { ESC, '!', (byte) n };
	}

	/** ESC a n : justification (0 left, 1 centre, 2 right) */
	public byte[] ESC_a(int n) {
		return new byte[] { ESC, 'a', (byte) n };
	}

	/** ESC M n : character font */
	public byte[] ESC_M(int n) {
		return new byte[] { ESC, 'M', (byte) n };
	}

	/** ESC E n : emphasized (bold) on or off */
	public byte[] ESC_E(int n) {
		return new byte[] { ESC, 'E', (byte) n };
	}

	/** ESC - n : underline (0 off, 1 one dot, 2 two dots) */
	public byte[] ESC_HYPHEN(int n) {
		return new byte[] { ESC, '-', (byte) n };
	}

	/** ESC d n : print and feed n lines */
	public byte[] ESC_d(int n) {
		return new byte[] { ESC, 'd', (byte) n };
	}

	/** ESC J n : print and feed n dots */
	public byte[] ESC_J(int n) {
		return new byte[] { ESC, 'J', (byte) n };
	}

	/** Feeds n lines past the cutter (ESC d n), then cuts the paper (ESC m) */
	public byte[] ESC_m(int n) {
		return new byte[] { ESC, 'd', (byte) n, ESC, 'm' };
	}

	/** GS ! n : character size (width in the high nibble, height in the low nibble) */
	public byte[] GS_EXCLAMATION(int n) {
		return new byte[] { GS, '!', (byte) n };
	}

	/** GS B n : white/black reverse printing on or off */
	public byte[] GS_B(int n) {
		return new byte[] { GS, 'B', (byte) n };
	}

	/** GS / m : print the downloaded bit image */
	public byte[] GS_SLASH(int m) {
		return new byte[] { GS, '/', (byte) m };
	}

	/** FS p n m : print the NV bit image n in mode m */
	public byte[] FS_p(int n, int m) {
		return new byte[] { FS, 'p', (byte) n, (byte) m };
	}

	/** GS f n : font of the barcode's text */
	public byte[] GS_f(int n) {
		return new byte[] { GS, 'f', (byte) n };
	}

	/** GS w n : barcode module width */
	public byte[] GS_w(int n) {
		return new byte[] { GS, 'w', (byte) n };
	}

	/** GS h n : barcode height in dots */
	public byte[] GS_h(int n) {
		return new byte[] { GS, 'h', (byte) n };
	}

	/** GS H n : position of the barcode's text */
	public byte[] GS_H(int n) {
		return new byte[] { GS, 'H', (byte) n };
	}

	/** GS k m n d1..dn : print a barcode of system m with n data bytes */
	public byte[] GS_k(int m, int n, byte[] d) {
		byte[] command = new byte[4 + n];
		command[0] = GS;
		command[1] = 'k';
		command[2] = (byte) m;
		command[3] = (byte) n;
		System.arraycopy(d, 0, command, 4, n);
		return command;
	}

	/** DLE EOT n : real-time status transmission */
	public byte[] DLE_EOT(int n) {
		return new byte[] { DLE, EOT, (byte) n };
	}
}
