/*
 * Runs the port connections and RequestQueue against a StandInPrinter. The WiFi, USB and shared
 * Bluetooth links must each print queued requests in order and hand back the status byte the
 * printer answers with. Further tests cover these cases: a failed send drops only its own request,
 * and reads give -1 after their time-out. A TimeOutStripe releases a waiting BlockingReadICR
 * unless its thread is interrupted, and a request added with false goes to the head of the queue.
 */
package com.dravalor.port.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravalor.jpos.request.BlockingReadICR;
import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.jpos.request.TimeOutStripe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import printer.Ports;
import printer.StandInPrinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PortsTest {

    /**
     * Placed between two text lines. It is answered with one status byte and not printed, so the
     * printed text is exactly "first\nsecond\n", 6 + 7 = 13 bytes.
     */
    private static final byte[] STATUS_REQUEST = { 0x10, 0x04, 0x01 };

    private final StandInPrinter printer = new StandInPrinter();

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /** Queues two lines and a status request: the lines print in order and the status comes back. */
    private void carriesRequestsAndAnswers(RequestQueue queue) throws Exception {
        queue.addRequest(ascii("first\n"));
        queue.addRequest(STATUS_REQUEST);
        queue.addRequest(ascii("second\n"));
        assertEquals("first\nsecond\n", new String(printer.awaitPrinted(13, 5000), StandardCharsets.US_ASCII));
    }

    private static void assertStatus(byte[] buffer, int count) {
        assertEquals(1, count);
        // Exactly one byte must come back, and it must be the StandInPrinter's STATUS value.
        assertEquals(StandInPrinter.STATUS, buffer[0]);
    }

    @Test
    public void wifiCarriesRequestsInOrderAndAnswersBack() throws Exception {
        WiFiPortConnection connection = new WiFiPortConnection("localhost", printer.listen());
        byte[] buffer = new byte[16];
        // With nothing answered yet, read gives 0 at once instead of waiting.
        assertEquals(0, connection.read(buffer));

        carriesRequestsAndAnswers(connection.getQueue());
        assertStatus(buffer, connection.readData(buffer));

        connection.getQueue().addRequest(STATUS_REQUEST);
        int count = 0;
        // Since read does not wait, this polls every 10 ms, up to 500 times (about 5 seconds),
        // until the answer arrives.
        for (int i = 0; i < 500 && count == 0; i++) {
            Thread.sleep(10);
            count = connection.read(buffer);
        }
        assertStatus(buffer, count);

        connection.close();
        // After close, read reports -1.
        assertEquals(-1, connection.read(buffer));
    }

    @Test
    public void usbCarriesRequestsInOrderAndAnswersBack() throws Exception {
        USBPortConnection connection = Ports.usb(printer, 1);
        carriesRequestsAndAnswers(connection.getQueue());
        byte[] buffer = new byte[16];
        assertStatus(buffer, connection.readData(buffer));
        connection.close();
    }

    @Test
    public void sharedBluetoothLinkCarriesTheSharedQueueAndFeedsTheReaders() throws Exception {
        BluetoothPortConnection port = Ports.bluetooth(printer);
        // The Bluetooth link takes requests from the shared RequestQueue.getInstance(), and its
        // answers reach a BlockingReadICR.
        carriesRequestsAndAnswers(RequestQueue.getInstance());
        byte[] buffer = new byte[16];
        assertStatus(buffer, new BlockingReadICR(5000).readData(buffer));
        port.close();
    }

    @Test
    public void aFailedSendLeavesTheLaterRequestsGoing() throws Exception {
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The first send throws and later sends go through to the stream passed to connect.
        DeviceConnection connection = new DeviceConnection() {
            private boolean busy = true;

            @Override
            protected void send(byte[] request) throws IOException {
                if (busy) {
                    busy = false;
                    throw new IOException("bulk transfer failed");
                }
                super.send(request);
            }
        };
        connection.connect(new ByteArrayInputStream(new byte[0]), printed, printed);
        connection.getQueue().addRequest(ascii("lost\n"));
        connection.getQueue().addRequest(ascii("printed\n"));
        // Only "printed\n" may arrive. This shows that the queue kept taking requests after the
        // IOException and dropped only "lost\n".
        for (int i = 0; i < 500 && printed.size() == 0; i++) Thread.sleep(10);
        assertEquals("printed\n", printed.toString("US-ASCII"));
        connection.close();
    }

    @Test
    public void readsWaitNoLongerThanTheirTimeOut() throws Exception {
        WiFiPortConnection connection = new WiFiPortConnection("localhost", printer.listen());
        connection.setDevTimeout(100);
        long start = System.currentTimeMillis();
        // With no request sent, readData returns -1 no sooner than the 100 ms time-out.
        assertEquals(-1, connection.readData(new byte[16]));
        assertTrue(System.currentTimeMillis() - start >= 100);
        connection.close();

        start = System.currentTimeMillis();
        assertEquals(-1, new BlockingReadICR(100).readData(new byte[16]));
        assertTrue(System.currentTimeMillis() - start >= 100);
    }

    @Test
    public void timeOutStripeReleasesAWaitingReaderUnlessInterrupted() throws Exception {
        final List<Integer> messages = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                messages.add(message.what);
            }
        };

        // The first stripe is interrupted straight after it starts. The second runs its 100 ms and
        // must release the read with -1 long before the read's own 10000 ms time-out.
        Thread interrupted = new Thread(new TimeOutStripe(handler, 100));
        interrupted.start();
        interrupted.interrupt();
        new Thread(new TimeOutStripe(handler, 100)).start();
        long start = System.currentTimeMillis();
        assertEquals(-1, new BlockingReadICR(10000).readData(new byte[16]));
        assertTrue(System.currentTimeMillis() - start < 5000);

        // Waits past the second stripe's 100 ms so its message is posted before the looper is
        // idled. Only one message, 12, may arrive, so the interrupted stripe sent none.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(12), messages);
    }

    @Test
    public void aRequestAddedNotLastGoesAheadOfTheWaitingOnes() throws Exception {
        // A new queue rather than the shared instance. addRequest without a flag and with true
        // both append, while false puts the request first, so status, "a" and "b" come out in that
        // order.
        RequestQueue queue = new RequestQueue();
        queue.addRequest(ascii("a"));
        queue.addRequest(ascii("b"), true);
        queue.addRequest(STATUS_REQUEST, false);
        assertArrayEquals(STATUS_REQUEST, queue.takeRequest());
        assertArrayEquals(ascii("a"), queue.takeRequest());
        assertArrayEquals(ascii("b"), queue.takeRequest());
    }
}
