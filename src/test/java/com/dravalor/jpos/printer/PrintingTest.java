/*
 * Checks the exact bytes that CPCLPrinter, EPOSTPrinter and ESCPOSPrinter send through a
 * WiFiPortConnection to a StandInPrinter on localhost. A new StandInPrinter and connection serve
 * each test. Most tests build the expected stream with bytes() and wait for that many printed
 * bytes. Tests that print several labels use nextLabel() to cut the stream at each FORM/PRINT
 * ending, and cgDots() to count the dark dots of an image within one label. bitmap() supplies a
 * small known image so image commands can be compared byte for byte.
 */
package com.dravalor.jpos.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dravalor.port.android.WiFiPortConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import printer.StandInPrinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    /**
     * Opens each JPOS-style "ESC|" sequence given to printNormal.
     */
    private static final String ESC = "\u001b";
    /** The raster of bitmap(): row 0 dots at x 0 and 9, row 1 dots at x 1 to 8, row 2 blank. */
    private static final byte[] RASTER = { (byte) 0x80, 0x40, 0x7F, (byte) 0x80, 0, 0 };

    /**
     * JUnit makes a new test instance for each test, so each test gets its own StandInPrinter and
     * its own printed stream.
     */
    private final StandInPrinter printer = new StandInPrinter();
    private WiFiPortConnection connection;
    /**
     * Offset in the printed stream just past the last label nextLabel returned; it starts at 0 and
     * only moves forward.
     */
    private int seen = 0;

    @Before
    public void connect() throws Exception {
        connection = new WiFiPortConnection("localhost", printer.listen());
    }

    @After
    public void close() throws Exception {
        connection.close();
    }

    private static Bitmap bitmap() {
        // At 10 × 3 pixels, each 10-dot row needs 2 bytes, which gives the byte width 2 and height
        // 3 in the "CG 2 3" headers below. The DKGRAY row comes out as dots, per RASTER.
        Bitmap bitmap = Bitmap.createBitmap(10, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 0, Color.BLACK);
        for (int x = 1; x <= 8; x++) bitmap.setPixel(x, 1, Color.DKGRAY);
        return bitmap;
    }

    /**
     * Strings are encoded as ISO-8859-1, so each character up to U+00FF is one byte, and expected
     * streams can mix command text with raw bytes. Any other part must be a byte[].
     */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            byte[] b = (part instanceof String) ? ((String) part).getBytes(StandardCharsets.ISO_8859_1) : (byte[]) part;
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    /**
     * Plain forward search from the from offset; it gives -1 when part is not found before the end
     * of data.
     */
    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) return i;
        }
        return -1;
    }

    /** Waits for the next label to be printed, up to its FORM and PRINT. */
    private byte[] nextLabel() throws Exception {
        // awaitPrinted(0, 0) reads what has been printed so far. The loop polls every 50 ms, up to
        // 100 times (about 5 seconds), until a FORM/PRINT ending appears after seen.
        byte[] end = bytes("FORM\r\nPRINT\r\n");
        byte[] printed = printer.awaitPrinted(0, 0);
        for (int i = 0; i < 100 && indexOf(printed, end, seen) < 0; i++) {
            Thread.sleep(50);
            printed = printer.awaitPrinted(0, 0);
        }
        int from = seen;
        // Moving seen past this ending makes the next call start at the following label.
        seen = indexOf(printed, end, seen) + end.length;
        return Arrays.copyOfRange(printed, from, seen);
    }

    @Test
    public void cpclLabelArrivesWholeWhenPrinted() throws Exception {
        CPCLPrinter cpcl = new CPCLPrinter(connection, "EUC-KR");
        cpcl.setForm(0, 200, 200, 300, 1);
        cpcl.setMedia(0);
        cpcl.printCPCLText(0, 7, 0, 10, 20, "사과 12,000", 0);
        cpcl.printCPCLBarcode(0, "128", 1, 1, 50, 10, 60, "12345", 0);
        cpcl.printCPCL2DBarCode(0, "QRCODE", 10, 120, 4, 0, 1, 0, "https://market.example");
        cpcl.printBitmap(bitmap(), 200, 10);
        cpcl.printForm();

        // setMedia(0) adds the LABEL and GAP-SENSE lines after the form header. The barcode is
        // followed by BARCODE-TEXT OFF. The QR data sits on its own line before ENDQRCODE. The
        // bitmap is sent as CG with byte width 2 and height 3 at (200, 10), followed by the raw
        // RASTER bytes.
        byte[] expected = bytes("! 0 200 200 300 1\r\nLABEL\r\nGAP-SENSE\r\nT 7 0 10 20 ",
                "사과 12,000".getBytes("EUC-KR"), "\r\nB 128 1 1 50 10 60 12345\r\nBARCODE-TEXT OFF\r\n"
                        + "B QRCODE 10 120 VER 0 ECL 1 MS 4 MSK 0\r\nhttps://market.example\r\nENDQRCODE\r\n"
                        + "CG 2 3 200 10 ", RASTER, "\r\nFORM\r\nPRINT\r\n");
        // Waits up to 5000 ms for expected.length bytes, so a missing or changed byte fails the
        // array comparison.
        assertArrayEquals(expected, printer.awaitPrinted(expected.length, 5000));
    }

    @Test
    public void zcgImageInflatesBackToItsRaster() throws Exception {
        CPCLPrinter cpcl = new CPCLPrinter(connection, "US-ASCII");
        cpcl.setForm(0, 200, 200, 50, 1);
        // The extra argument 1 selects the compressed ZCG form in place of CG.
        cpcl.printBitmap(bitmap(), 200, 10, 1);
        cpcl.printForm();

        byte[] printed = nextLabel();
        byte[] header = bytes("ZCG 2 3 200 10 ");
        int at = indexOf(printed, header, 0) + header.length;
        int space = indexOf(printed, bytes(" "), at);
        // After the ZCG header comes the compressed length in decimal and a space. Next come four
        // bytes equal to RASTER.length (6) stored low byte first, and then the compressed data.
        int length = Integer.parseInt(new String(printed, at, space - at, StandardCharsets.US_ASCII));
        assertArrayEquals(new byte[] { 6, 0, 0, 0 }, Arrays.copyOfRange(printed, space + 1, space + 5));

        // A default Inflater expects a zlib stream. The data must inflate to exactly the 6 raster
        // bytes and end there.
        Inflater inflater = new Inflater();
        inflater.setInput(printed, space + 5, length);
        byte[] raster = new byte[RASTER.length];
        assertEquals(RASTER.length, inflater.inflate(raster));
        assertTrue(inflater.finished());
        assertArrayEquals(RASTER, raster);
    }

    /** @return the dots of the CG image of the byte width in the next label */
    private int cgDots(int byteWidth) throws Exception {
        byte[] printed = nextLabel();
        // The label is decoded as ISO-8859-1 so that string offsets equal byte offsets. The
        // counted bytes are byte width × height, starting just after the header.
        Matcher graphic = Pattern.compile("CG " + byteWidth + " (\\d+) \\d+ \\d+ ")
                .matcher(new String(printed, StandardCharsets.ISO_8859_1));
        assertTrue(graphic.find());
        int dots = 0;
        for (int i = graphic.end(); i < graphic.end() + byteWidth * Integer.parseInt(graphic.group(1)); i++) {
            dots += Integer.bitCount(printed[i] & 0xff);
        }
        return dots;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void androidFontTextPrintsDarkDots() throws Exception {
        CPCLPrinter cpcl = new CPCLPrinter(connection, "US-ASCII");
        cpcl.setForm(0, 200, 200, 50, 1);
        // Width 96 gives 96 / 8 = 12 bytes per row, hence cgDots(12). NATIVE graphics mode makes
        // Robolectric really draw the text, so more than 50 dots shows that glyphs were rendered.
        cpcl.printAndroidFont("MARKET", 96, 24, 0, 0);
        cpcl.printForm();
        assertTrue(cgDots(12) > 50);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageFilePrintsItsRasterAndAFileThatIsNoImageGivesMinusOne() throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        bitmap().compress(Bitmap.CompressFormat.PNG, 100, image);
        File png = File.createTempFile("label", ".png");
        Files.write(png.toPath(), image.toByteArray());
        CPCLPrinter cpcl = new CPCLPrinter(connection, "US-ASCII");
        // An empty .txt file cannot be decoded as an image, which gives -1. The PNG of bitmap()
        // gives 0 and the same CG bytes as the bitmap itself.
        assertEquals(-1, cpcl.printBitmap(File.createTempFile("label", ".txt").getPath(), 0, 0));
        assertEquals(0, cpcl.printBitmap(png.getPath(), 200, 10));
        cpcl.printForm();

        byte[] expected = bytes("CG 2 3 200 10 ", RASTER, "\r\nFORM\r\nPRINT\r\n");
        assertArrayEquals(expected, printer.awaitPrinted(expected.length, 5000));
    }

    @Test
    public void ditheringSpreadsAGrayOverAboutHalfItsDots() throws Exception {
        // A 32-pixel width makes 4 bytes per row, hence cgDots(4). Undithered, this gray prints no
        // dots at all.
        Bitmap gray = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
        gray.eraseColor(Color.rgb(128, 128, 128));
        CPCLPrinter cpcl = new CPCLPrinter(connection, "US-ASCII");
        cpcl.printBitmap(gray, 0, 0);
        cpcl.printForm();
        assertEquals(0, cgDots(4));

        cpcl.setDithering(1);
        cpcl.printBitmap(gray, 0, 0);
        cpcl.printForm();
        int dots = cgDots(4);
        // Of 32 × 16 = 512 dots, dithering must set between 204 and 307 (2/5 and 3/5 of 512 in
        // integer arithmetic).
        assertTrue("dots: " + dots, dots > 32 * 16 * 2 / 5 && dots < 32 * 16 * 3 / 5);
    }

    @Test
    public void epostLabelArrivesWholeWhenPrinted() throws Exception {
        EPOSTPrinter epost = new EPOSTPrinter(connection, "EUC-KR");
        epost.setForm(0, 200, 200, 100, 1);
        epost.printCPCLText(0, 7, 0, 10, 10, "사과", 1);
        epost.printBitmap(bitmap(), 100, 10);
        epost.printForm();

        // EPOST keeps the same header and text lines, with no LABEL line, and sends the image as
        // EG with the raster written in hexadecimal text instead of raw bytes.
        byte[] expected = bytes("! 0 200 200 100 1\r\nT 7 0 10 10 ", "사과".getBytes("EUC-KR"),
                "\r\nEG 2 3 100 10 80407F800000\r\nFORM\r\nPRINT\r\n");
        assertArrayEquals(expected, printer.awaitPrinted(expected.length, 5000));
    }

    @Test
    public void rotatedLabelTurnsItsCoordinates() throws Exception {
        CPCLPrinter cpcl = new CPCLPrinter(connection, "US-ASCII");
        cpcl.setForm(8, 200, 200, 300, 384, 1, 1);
        cpcl.printCPCLText(0, 7, 0, 10, 20, "A", 0);
        cpcl.printLine(0, 0, 100, 0, 2);
        cpcl.printForm();

        // Per these bytes, the form turns by 180 degrees: x becomes 375 − x and y becomes 299 − y.
        // So text at (10, 20) lands at (365, 279) with the T180 command, and the line from (0, 0)
        // to (100, 0) runs from (375, 299) to (275, 299).
        byte[] expected = bytes("! 0 200 200 300 1\r\nPAGE-WIDTH 384\r\nT180 7 0 365 279 A\r\n"
                + "LINE 375 299 275 299 2\r\nFORM\r\nPRINT\r\n");
        assertArrayEquals(expected, printer.awaitPrinted(expected.length, 5000));
    }

    @Test
    public void characterSetChangesTheBytesOfTheTextThatFollows() throws Exception {
        CPCLPrinter cpcl = new CPCLPrinter(connection, "ISO-8859-1");
        cpcl.printCPCLText(0, 7, 0, 0, 0, "é", 0);
        assertEquals(0, cpcl.setCharacterSet(437));
        cpcl.printCPCLText(0, 7, 0, 0, 30, "é", 0);
        assertEquals(-1, cpcl.setCharacterSet(1234));
        cpcl.printForm();

        // The first é goes out as ISO-8859-1 0xE9. After setCharacterSet(437) it becomes 0x82, the
        // code page 437 byte. The unsupported 1234 returns -1 and sends nothing. No setForm was
        // called, so no header line appears.
        byte[] expected = bytes("T 7 0 0 0 \u00e9\r\nT 7 0 0 30 \u0082\r\nFORM\r\nPRINT\r\n");
        assertArrayEquals(expected, printer.awaitPrinted(expected.length, 5000));
    }

    @Test
    public void jposSequencesBecomeEscPosBytes() throws Exception {
        ESCPOSPrinter escpos = new ESCPOSPrinter(connection, "US-ASCII");
        // Returns 0 when every sequence is understood. Bold, centre, the size sequence and the
        // one-line feed each become one command. |N resets bold, alignment, font and size. The
        // barcode's {C part packs the digits 1234 into the bytes 12 and 34, so the data length is
        // 4 + 2 + 2 = 8.
        assertEquals(0, escpos.printNormal(ESC + "|bC" + ESC + "|cA" + ESC + "|4CTotal 30,000" + ESC + "|1lF"
                + ESC + "|N" + ESC + "|10dB{BNo{C1234"));

        byte[] expected = bytes(new byte[] { 0x1B, 'E', 1, 0x1B, 'a', 1, 0x1D, '!', 0x11 }, "Total 30,000",
                new byte[] { 0x1B, 'd', 1, 0x1B, '!', 0, 0x1D, 'B', 0, 0x1B, 'a', 0, 0x1B, 'M', 0,
                        0x1D, 'f', 0, 0x1D, 'w', 2, 0x1D, 'h', 40, 0x1D, 'H', 2, 0x1D, 'k', 73, 8 },
                "{BNo", new byte[] { '{', 'C', 12, 34,
                        0x1B, '!', 0, 0x1D, 'B', 0, 0x1B, 'a', 0, 0x1B, 'M', 0, 0x1D, '!', 0 });
        // printNormal closes with the full reset run, the same "end" bytes used in the next test.
        assertArrayEquals(expected, printer.awaitPrinted(expected.length, 5000));
    }

    @Test
    public void textBeforeTheFirstSequenceAndALoneResetArePrinted() throws Exception {
        // Three printers share one connection, so their output interleaves in call order.
        ESCPOSPrinter viscii = new ESCPOSPrinter(connection, ESCPOSPrinter.VISCII);
        ESCPOSPrinter farsi = new ESCPOSPrinter(connection, ESCPOSPrinter.FARSI);
        new ESCPOSPrinter(connection, "US-ASCII").printNormal("A" + ESC + "|bCB");
        assertEquals(0, viscii.printNormal("Vi" + ESC + "|bCt"));
        assertEquals(0, farsi.printNormal("\u06f1" + ESC + "|bC\u06f2"));
        assertEquals(0, viscii.printNormal(ESC + "|N"));
        assertEquals(0, farsi.printNormal(ESC + "|N"));
        assertEquals(0, viscii.printNormal("BEEF"));

        byte[] bold = { 0x1B, 'E', 1 };
        byte[] normal = { 0x1B, '!', 0, 0x1D, 'B', 0, 0x1B, 'a', 0, 0x1B, 'M', 0 };
        byte[] end = bytes(normal, new byte[] { 0x1D, '!', 0 });
        byte[] expected = bytes("A", bold, "B", end, "Vi", bold, "t", end, new byte[] { (byte) 0x81 }, bold,
                new byte[] { (byte) 0x82 }, end, normal, end, normal, end, "BEEF");
        // Text before the first sequence is printed first. Each call containing a sequence ends
        // with the reset run, and plain "BEEF" passes unchanged with no reset. Asking for one byte
        // more than expected lets the 500 ms wait run out, proving nothing extra was sent.
        assertArrayEquals(expected, printer.awaitPrinted(expected.length + 1, 500));
    }

    @Test
    public void visciiAndFarsiTextBecomeTheirCodePagesAndAStrangeCharacterSendsNothing() throws Exception {
        ESCPOSPrinter viscii = new ESCPOSPrinter(connection, ESCPOSPrinter.VISCII);
        ESCPOSPrinter farsi = new ESCPOSPrinter(connection, ESCPOSPrinter.FARSI);
        assertEquals(0, viscii.printNormal(ESC + "|bCVi\u1ec7t"));
        // A character the code page lacks makes the call return 2 and send no bytes for that call,
        // so expected holds nothing from these two calls.
        assertEquals(2, viscii.printNormal(ESC + "|bC한"));
        assertEquals(2, farsi.printText("é"));
        assertEquals(0, farsi.printText("\u06f1\u06f2\u06f3"));
        assertEquals(0, viscii.printText("\u1ea1"));

        byte[] expected = { 0x1B, 'E', 1, 'V', 'i', (byte) 0xAE, 't',
                0x1B, '!', 0, 0x1D, 'B', 0, 0x1B, 'a', 0, 0x1B, 'M', 0, 0x1D, '!', 0,
                (byte) 0x81, (byte) 0x82, (byte) 0x83, (byte) 0xD5 };
        assertArrayEquals(expected, printer.awaitPrinted(expected.length + 1, 500));
    }
}
