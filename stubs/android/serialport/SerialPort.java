// Stand-in for the JNI serial port class: instead of opening the device file it wires the port,
// in-process, to the PLC stand-in of that device path (plc.PlcStandIn). Each frame written is
// answered by the PLC, and each reply arrives whole, so one read() takes one reply.
package android.serialport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import plc.PlcStandIn;

public class SerialPort {

    private final PlcStandIn plc;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private int etxAt = -1;
    private volatile boolean closed;

    /**
     * The library class checks the device file's read and write access and opens it natively with
     * baudrate and flags. This stub ignores baudrate and flags and makes no access check.
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        plc = PlcStandIn.connect(device.getPath());
    }

    public InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int available() throws IOException {
                synchronized (received) {
                    if (closed) throw new IOException("port closed");
                    return received.size();
                }
            }

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                synchronized (received) {
                    try {
                        while (received.size() == 0 && !closed) received.wait();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                    if (closed) return -1;
                    byte[] all = received.toByteArray();
                    int n = Math.min(len, all.length);
                    System.arraycopy(all, 0, b, off, n);
                    received.reset();
                    received.write(all, n, all.length - n);
                    return n;
                }
            }

            @Override
            public void close() {
                SerialPort.this.close();
            }
        };
    }

    /** Collects STX ... ETX SUM SUM and hands each whole frame to the PLC. */
    public OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public synchronized void write(int b) throws IOException {
                if (closed) throw new IOException("port closed");
                if (frame.size() == 0 && b != 0x02) return;
                frame.write(b);
                if (b == 0x03 && etxAt < 0) etxAt = frame.size() - 1;
                if (etxAt >= 0 && frame.size() == etxAt + 3) {
                    byte[] reply = plc.answer(frame.toByteArray());
                    frame.reset();
                    etxAt = -1;
                    synchronized (received) {
                        received.write(reply, 0, reply.length);
                        received.notifyAll();
                    }
                }
            }
        };
    }

    public void close() {
        synchronized (received) {
            closed = true;
            received.notifyAll();
        }
    }
}
