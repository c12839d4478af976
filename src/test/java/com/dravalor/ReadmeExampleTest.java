/*
 * Runs the README's code against a StandInPrinter on localhost. One WiFiPortConnection carries a
 * CPCL label, an ESC/POS receipt line and a StandardPG card read. The StandInPrinter then swipes a
 * card, and the test pumps the main looper until the handler has stored the card data. Last, it
 * checks the printed bytes, decoded as EUC-KR.
 */
package com.dravalor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravalor.jpos.printer.CPCLPrinter;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.WiFiPortConnection;
import com.dravalor.request.android.StandardPG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

import printer.StandInPrinter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example, run against the stand-in printer.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExampleTest {

    /**
     * Written by the handler, which only runs when the test idles the main looper, so it is read
     * and written on the test thread.
     */
    private byte[] card;

    @Test
    public void printsALabelAndALineAndReadsACard() throws Exception {
        StandInPrinter standIn = new StandInPrinter();
        String host = "localhost";
        // listen() gives the port the StandInPrinter accepts connections on.
        int port = standIn.listen();

        // the README's example
        WiFiPortConnection printer = new WiFiPortConnection(host, port);

        CPCLPrinter label = new CPCLPrinter(printer, "EUC-KR");
        label.setForm(0, 200, 200, 240, 1);
        label.printCPCLText(0, 7, 0, 10, 20, "사과 1박스 12,000원", 0);
        label.printCPCLBarcode(0, "128", 1, 1, 50, 10, 60, "8801234567890", 0);
        label.printForm();

        ESCPOSPrinter receipt = new ESCPOSPrinter(printer, "EUC-KR");
        receipt.printNormal("\u001b|bC\u001b|cA합계 12,000원\u001b|1lF");

        StandardPG reader = new StandardPG(printer);
        reader.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 6 or 7 carry the card bytes kept here.
                if (msg.what == 6 || msg.what == 7) card = msg.getData().getByteArray(StandardPG.rawData);
            }
        });
        reader.readICR();
        // end of the example

        standIn.swipe(";4111=2512?", ";0123?");
        // Polls for up to 250 × 20 ms, about 5 seconds, idling each time so that messages posted
        // from the reader's thread are handled.
        for (int i = 0; i < 250 && card == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(card);
        String printed = new String(standIn.awaitPrinted(0, 0), Charset.forName("EUC-KR"));
        assertTrue(printed, printed.contains("T 7 0 10 20 사과 1박스 12,000원\r\n")
                && printed.contains("FORM\r\nPRINT\r\n") && printed.contains("합계 12,000원"));
        // The read is cancelled before the connection is closed.
        reader.cancelICR();
        printer.close();
    }
}
