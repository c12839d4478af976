package com.dravalor.request.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravalor.port.android.DeviceConnection;
import com.dravalor.port.android.WiFiPortConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import printer.Ports;
import printer.StandInPrinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardReadingTest {

    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            messages.add(Message.obtain(message));
        }
    };
    private final List<DeviceConnection> ports = new ArrayList<DeviceConnection>();

    @After
    public void close() throws Exception {
        StandardPG.getInstance().releaseInstance();
        UPlusVAN.getInstance().releaseInstance();
        for (DeviceConnection port : ports) port.close();
    }

    private <T extends DeviceConnection> T open(T port) {
        ports.add(port);
        return port;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Runs the main looper until the handler has count messages, or 10 seconds have gone. */
    private List<Integer> awaitMessages(int count) throws InterruptedException {
        List<Integer> whats = new ArrayList<Integer>();
        for (int i = 0; i < 500 && messages.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Message message : messages) whats.add(message.what);
        return whats;
    }

    /** A new StandardPG.getInstance(), on the shared link, with the test's handler and no messages yet. */
    private StandardPG newSharedReader() throws InterruptedException {
        StandardPG.getInstance().releaseInstance();
        StandardPG pg = StandardPG.getInstance();
        pg.setHandler(handler);
        messages.clear();
        return pg;
    }

    private byte[] rawData(int index) {
        return messages.get(index).getData().getByteArray(StandardPG.rawData);
    }

    @Test
    public void standardPGReadsAMagneticCardOverTheSharedLink() throws Exception {
        StandInPrinter printer = new StandInPrinter();
        open(Ports.bluetooth(printer));
        StandardPG pg = newSharedReader();

        pg.readICR();
        printer.swipe("%B4111^HONG/GILDONG^2512?", ";4111=2512?", ";0123?");
        assertEquals(Arrays.asList(2, 5, 7), awaitMessages(3));
        assertArrayEquals(ascii("\0%B4111^HONG/GILDONG^2512?\0;4111=2512?\0;0123?\u0003"), rawData(2));
    }

    @Test
    public void standardPGReadsAnICCardOverTheSharedLink() throws Exception {
        StandInPrinter printer = new StandInPrinter();
        open(Ports.bluetooth(printer));
        StandardPG pg = newSharedReader();

        pg.readICR();
        printer.insert("9410123456789012D2512");
        assertEquals(Arrays.asList(2, 3, 4, 6), awaitMessages(4));
        assertArrayEquals(ascii("\0\u00009410123456789012D2512\0\0\u0003"), rawData(3));
    }

    @Test
    public void standardPGReadsACardThroughADeviceConnection() throws Exception {
        StandInPrinter printer = new StandInPrinter();
        StandardPG pg = new StandardPG(open(new WiFiPortConnection("localhost", printer.listen())));
        pg.setHandler(handler);

        pg.readICR();
        printer.swipe("%B4111^HONG/GILDONG^2512?", ";4111=2512?");
        assertEquals(Arrays.asList(6), awaitMessages(1));
        assertArrayEquals(StandInPrinter.frame('M', 0x01, ascii("00000000%B4111^HONG/GILDONG^2512?\0;4111=2512?")),
                rawData(0));
        pg.cancelICR();
    }

    @Test
    public void standardPGErrorsReachTheHandler() throws Exception {
        StandInPrinter printer = new StandInPrinter();
        open(Ports.bluetooth(printer));

        StandardPG pg = newSharedReader();
        pg.readICR();
        printer.fail(0x0107);
        assertEquals(Arrays.asList(2, 9), awaitMessages(2));
        assertEquals(0x0107, messages.get(1).arg1);

        pg = newSharedReader();
        pg.readICR();
        byte[] badFrame = StandInPrinter.frame('M', 0x01, ascii("00000000;4111=2512?"));
        badFrame[badFrame.length - 1] ^= 0x55;
        printer.present(badFrame);
        assertEquals(Arrays.asList(2, 5, 11), awaitMessages(3));

        // cancelICR leaves the cancelled read's watchdog running: the time-out read below lasts past it
        pg = newSharedReader();
        pg.setTimeOut(100);
        pg.readICR();
        assertEquals(Arrays.asList(2), awaitMessages(1));
        pg.cancelICR();
        assertEquals(Arrays.asList(2, 8), awaitMessages(2));

        messages.clear();
        pg.readICR();
        assertEquals(Arrays.asList(2, 12), awaitMessages(2));
    }

    @Test
    public void uPlusVanWatchesACardOverTheSharedLink() throws Exception {
        StandInPrinter terminal = new StandInPrinter(true);
        open(Ports.bluetooth(terminal));
        terminal.insert("9410123456789012D2512");
        UPlusVAN van = UPlusVAN.getInstance();
        van.setHandler(handler);

        van.startWatching(new byte[] { 0x31, 'A', 'B' });
        assertEquals(Arrays.asList(3, 2, 4, 6), awaitMessages(4));
        assertArrayEquals(new byte[] { 0x02, 0x31, 0, 6, 'A', 'B', 0x03, 0x37 },
                messages.get(3).getData().getByteArray("ReceivedData"));

        van.stopWatching();
        assertEquals(Arrays.asList(3, 2, 4, 6, 8), awaitMessages(5));
    }

    @Test
    public void userWriteAndUserReadRoundTripAFrameThroughAConnection() throws Exception {
        StandInPrinter printer = new StandInPrinter();
        StandardPG pg = new StandardPG(open(new WiFiPortConnection("localhost", printer.listen())));
        byte[] buffer = new byte[64];
        pg.userWrite(ascii("10hi"));
        int count = pg.userRead(buffer);
        assertArrayEquals(StandInPrinter.frame('A', 0, ascii("10hi")), Arrays.copyOf(buffer, count));

        byte[] answer = { 0x02, 0x31, 0, 6, 'A', 'B', 0x03, 0x37 };
        StandInPrinter terminal = new StandInPrinter(true);
        UPlusVAN overWiFi = new UPlusVAN(open(new WiFiPortConnection("localhost", terminal.listen())));
        overWiFi.userWrite(new byte[] { 0x31, 'A', 'B' });
        count = overWiFi.userRead(buffer);
        assertArrayEquals(answer, Arrays.copyOf(buffer, count));

        UPlusVAN overUsb = new UPlusVAN(open(Ports.usb(new StandInPrinter(true), answer.length)));
        overUsb.setTimeOut(3000);
        overUsb.userWrite(new byte[] { 0x31, 'A', 'B' });
        count = overUsb.userRead(buffer);
        assertArrayEquals(answer, Arrays.copyOf(buffer, count));
    }
}
