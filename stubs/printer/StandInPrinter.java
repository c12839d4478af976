package printer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A stand-in for the printer, a device that is not here. It takes what a port sends, over a local TCP port
 * (WiFi) or a given pair of streams (Bluetooth, USB), and:
 * - keeps every byte meant for printing, in order;
 * - answers DLE EOT n with one status byte;
 * - plays the card reader behind the printer's bypass: ESC [ I 1 and ESC [ I 0 turn it on and off (it starts on),
 *   and ESC [ B hi lo is followed by a frame for the reader, which it answers. Behind it sits StandardPG's card
 *   reader or, given vanTerminal, UPlusVAN's terminal. The frame of a card a run presents goes to the host
 *   while the reader is on.
 */
public class StandInPrinter {

    public static final byte STATUS = 0x12;

    private static final int STX = 0x02;
    private static final int ETX = 0x03;
    private static final int MAGNETIC_CARD = 0x01;
    private static final int IC_CARD = 0x02;

    private final boolean vanTerminal;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final List<byte[]> presented = new ArrayList<byte[]>();
    private OutputStream toHost;
    private boolean readerOn = true;
    private String card = null;

    /** A printer with StandardPG's card reader behind its bypass. */
    public StandInPrinter() {
        this(false);
    }

    public StandInPrinter(boolean vanTerminal) {
        this.vanTerminal = vanTerminal;
    }

    /**
     * Listens on a free local TCP port, as a WiFi printer does.
     *
     * @return the port
     */
    public int listen() throws IOException {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        start(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        attach(socket.getInputStream(), socket.getOutputStream());
                    }
                } catch (IOException e) {
                    // no more connections
                }
            }
        });
        return server.getLocalPort();
    }

    /**
     * Takes what the host sends from fromHost and answers on toHost.
     */
    public void attach(final InputStream fromHost, OutputStream toHost) {
        synchronized (this) {
            this.toHost = toHost;
        }
        start(new Runnable() {
            public void run() {
                try {
                    take(new PushbackInputStream(fromHost, 2));
                } catch (IOException e) {
                    // the host is gone
                }
            }
        });
    }

    /**
     * Waits up to timeoutMs for count bytes meant for printing.
     *
     * @return the bytes printed so far
     */
    public byte[] awaitPrinted(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (printed) {
            while (printed.size() < count && System.currentTimeMillis() < end) {
                printed.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return printed.toByteArray();
        }
    }

    /** A magnetic card swiped through StandardPG's reader. */
    public void swipe(String... tracks) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write("00000000".getBytes(StandardCharsets.US_ASCII)); // the reader's header, which the host skips
        for (int i = 0; i < tracks.length; i++) {
            if (i > 0) data.write(0);
            data.write(tracks[i].getBytes(StandardCharsets.US_ASCII));
        }
        present(frame('M', MAGNETIC_CARD, data.toByteArray()));
    }

    /** An IC card put into the reader (or the VAN terminal): a card reader tells the host at once. */
    public void insert(String card) throws IOException {
        synchronized (this) {
            this.card = card;
        }
        if (!vanTerminal) present(frame('S', IC_CARD, new byte[0]));
    }

    /** The reader failed to read a card: an error frame with the code. */
    public void fail(int code) throws IOException {
        present(frame('N', 0, new byte[] { '0', '0', (byte) (code >> 8), (byte) code }));
    }

    /** Sends a frame from the reader, at once if the reader is on, else once it is turned on. */
    public synchronized void present(byte[] frame) throws IOException {
        presented.add(frame);
        if (readerOn) sendPresented();
    }

    /**
     * A frame of StandardPG's reader: STX, length (2 bytes), type, status, data, ETX, BCC,
     * where the length counts type, status and data, and BCC is the XOR of the bytes from the length to ETX.
     */
    public static byte[] frame(int type, int status, byte[] data) {
        byte[] frame = new byte[data.length + 7];
        frame[0] = STX;
        frame[1] = (byte) ((data.length + 2) >> 8);
        frame[2] = (byte) (data.length + 2);
        frame[3] = (byte) type;
        frame[4] = (byte) status;
        System.arraycopy(data, 0, frame, 5, data.length);
        frame[frame.length - 2] = ETX;
        frame[frame.length - 1] = bcc(frame, 1, frame.length - 1);
        return frame;
    }

    /**
     * A frame of UPlusVAN's terminal: STX, code, length (2 bytes, the frame's length less 2), data, ETX, BCC,
     * where BCC is the XOR of the bytes from the code to ETX.
     */
    private static byte[] vanFrame(int code, byte[] data, int from) {
        int length = data.length - from + 6;
        byte[] frame = new byte[length];
        frame[0] = STX;
        frame[1] = (byte) code;
        frame[2] = (byte) ((length - 2) >> 8);
        frame[3] = (byte) (length - 2);
        System.arraycopy(data, from, frame, 4, data.length - from);
        frame[length - 2] = ETX;
        frame[length - 1] = bcc(frame, 1, length - 1);
        return frame;
    }

    private static byte bcc(byte[] bytes, int from, int to) {
        byte bcc = 0;
        for (int i = from; i < to; i++) bcc ^= bytes[i];
        return bcc;
    }

    private void take(PushbackInputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        while (true) {
            int b = data.readUnsignedByte();
            int next = (b == 0x10 || b == 0x1B) ? data.readUnsignedByte() : -1;
            if (b == 0x10 && next == 0x04) {
                data.readUnsignedByte();
                answer(new byte[] { STATUS });
            } else if (b == 0x1B && next == '[') {
                int command = data.readUnsignedByte();
                if (command == 'I') {
                    turnReader(data.readUnsignedByte() != 0);
                } else if (command == 'B') {
                    byte[] frame = new byte[data.readUnsignedShort()];
                    data.readFully(frame);
                    answer(vanTerminal ? answerVan(frame) : answerPG(frame));
                } else {
                    print(b);
                    in.unread(new byte[] { (byte) next, (byte) command });
                }
            } else {
                print(b);
                if (next >= 0) in.unread(next);
            }
        }
    }

    /** StandardPG's frame: STX, length, command (2 bytes), parameters, ETX, BCC. */
    private synchronized byte[] answerPG(byte[] frame) {
        byte[] command = Arrays.copyOfRange(frame, 3, frame.length - 2);
        int status = (card != null) ? IC_CARD : 0;
        if (new String(command, StandardCharsets.US_ASCII).startsWith("43")) {
            // read the IC card: the card's data after the command, or error 1 without a card
            if (card == null) return frame('N', 0, new byte[] { '4', '3', 0, 1 });
            return frame('I', status, ("43" + card).getBytes(StandardCharsets.US_ASCII));
        }
        return frame('A', status, command);
    }

    /** UPlusVAN's frame: STX, code, data, ETX, BCC. D7 asks whether a card is in. */
    private synchronized byte[] answerVan(byte[] frame) {
        byte[] command = Arrays.copyOfRange(frame, 1, frame.length - 2);
        if ((command[0] & 0xff) == 0xD7) return vanFrame(0xD7, new byte[] { (byte) (card != null ? 1 : 0) }, 0);
        return vanFrame(command[0], command, 1);
    }

    private synchronized void turnReader(boolean on) throws IOException {
        readerOn = on;
        if (on) sendPresented();
    }

    private void sendPresented() throws IOException {
        for (byte[] frame : presented) answer(frame);
        presented.clear();
    }

    private synchronized void answer(byte[] bytes) throws IOException {
        toHost.write(bytes);
        toHost.flush();
    }

    private void print(int b) {
        synchronized (printed) {
            printed.write(b);
            printed.notifyAll();
        }
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable, "stand-in printer");
        thread.setDaemon(true);
        thread.start();
    }
}
