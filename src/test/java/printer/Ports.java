/*
 * Builds the Bluetooth and USB port connections that tests drive, and wires each one to a
 * StandInPrinter through Robolectric's shadows. Each method creates the port first. It then gives
 * the printer two streams: one that receives what the port writes, and one whose writes become
 * what the port reads. That way the printer's answers come back through the port.
 */
package printer;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.dravalor.port.android.BluetoothPortConnection;
import com.dravalor.port.android.USBPortConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ports of the tests, joined to a stand-in printer through Robolectric's shadows.
 */
public class Ports {

    /** The shared Bluetooth link, to a printer paired as 00:11:22:33:44:55. */
    public static BluetoothPortConnection bluetooth(StandInPrinter printer) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothPortConnection port = new BluetoothPortConnection(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        // The socket's shadow gives a sink holding what the port writes and a feeder whose bytes
        // the port reads, and attach hands both to the printer.
        ShadowBluetoothSocket socket = shadowOf(port.getSocket());
        printer.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        return port;
    }

    /**
     * A USB printer with a bulk OUT and a bulk IN endpoint, opened through UsbManager. Robolectric fills an IN
     * request only when its whole packet has come: the packet is the size of the answers a test waits for.
     */
    public static USBPortConnection usb(StandInPrinter printer, int answerSize) throws IOException {
        // Address 0x01 is an OUT endpoint and 0x81 is an IN endpoint, since the high bit marks the
        // IN direction in USB.
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        // The max packet size is answerSize, so a bulk IN read completes once that many bytes
        // arrive; for example, 1 fits the single STATUS byte sent for DLE EOT n.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, answerSize, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        usbInterface.setEndpoints(new Parcelable[] { out, in });
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[] { usbInterface });
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Dravalor", "Printer",
                "1.0", new UsbConfiguration[] { configuration }, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The true argument grants permission, so openDevice below returns a connection for this
        // device.
        shadowOf(manager).addOrUpdateUsbDevice(device, true);

        UsbDeviceConnection usb = manager.openDevice(device);
        USBPortConnection port = new USBPortConnection(device, usb);
        final ShadowUsbDeviceConnection shadow = shadowOf(usb);
        printer.attach(shadow.getOutgoingDataStream(), new OutputStream() {
            public void write(int b) {
                // A single byte goes through the array write, so every answer reaches
                // writeIncomingData.
                write(new byte[] { (byte) b }, 0, 1);
            }

            public void write(byte[] b, int off, int len) {
                // Only off to off+len is passed, because writeIncomingData takes a whole array;
                // off 2 and len 3 send bytes 2 to 4.
                shadow.writeIncomingData(Arrays.copyOfRange(b, off, off + len));
            }
        });
        return port;
    }
}
