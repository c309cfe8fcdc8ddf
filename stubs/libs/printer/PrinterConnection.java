// Stand-in for the ESC/POS printer library's Bluetooth connection: an RFCOMM (serial port) socket to a paired printer.
package printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class PrinterConnection {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket;

    public PrinterConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Opens the socket; does nothing while one is open. */
    public synchronized void connect() throws IOException {
        if (socket != null) return;
        BluetoothSocket s = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        try {
            s.connect();
        } catch (IOException e) {
            s.close();
            throw e;
        }
        socket = s;
    }

    public synchronized void disconnect() throws IOException {
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) s.close();
    }

    public synchronized OutputStream getOutputStream() throws IOException {
        if (socket == null) throw new IOException("Printer belum terhubung");
        return socket.getOutputStream();
    }
}
