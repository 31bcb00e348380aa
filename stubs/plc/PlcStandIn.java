// Stand-in for the PLC on the other end of the serial line (a plain in-process device, one per
// device path). It answers the frames of com.dalberio.serialport from its own byte memory, laid out
// at the byte addresses the frames carry: X from 0x80, Y from 0xA0, M from 0x100 (M8000 up from
// 0x1E0), D from 0x1000 (D8000 up from 0x0E00), two bytes per D word, low byte first.
package plc;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PlcStandIn {

    private static final byte STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15;
    private static final Map<String, PlcStandIn> PLCS = new HashMap<>();
    private static PlcStandIn last;

    private final byte[] mem = new byte[0x10000];

    /** The PLC wired to this device path, made on first use. */
    public static synchronized PlcStandIn get(String path) {
        PlcStandIn plc = PLCS.get(path);
        if (plc == null) {
            PLCS.put(path, plc = new PlcStandIn());
        }
        return plc;
    }

    /** The PLC a serial port connected to last, or null before any port opened. */
    public static synchronized PlcStandIn any() {
        return last;
    }

    /** Called by the serial port stand-in when it opens on this path. */
    public static synchronized PlcStandIn connect(String path) {
        return last = get(path);
    }

    /** Element names as the app writes them: "X12", "Y0" (octal numbers), "M600", "D120". */
    public synchronized void setBit(String name, boolean on) {
        int a = byteAddress(name), bit = 1 << (number(name) % 8);
        mem[a] = (byte) (on ? mem[a] | bit : mem[a] & ~bit);
    }

    public synchronized boolean getBit(String name) {
        return (mem[byteAddress(name)] >> (number(name) % 8) & 1) == 1;
    }

    /** A D register, 16 bits; getWord gives it unsigned. */
    public synchronized void setWord(String name, int value) {
        int a = byteAddress(name);
        mem[a] = (byte) value;
        mem[a + 1] = (byte) (value >> 8);
    }

    public synchronized int getWord(String name) {
        int a = byteAddress(name);
        return (mem[a] & 0xFF) | (mem[a + 1] & 0xFF) << 8;
    }

    private static int number(String name) {
        char area = name.charAt(0);
        return Integer.parseInt(name.substring(1), area == 'X' || area == 'Y' ? 8 : 10);
    }

    private static int byteAddress(String name) {
        int n = number(name);
        switch (name.charAt(0)) {
            case 'X': return 0x80 + n / 8;
            case 'Y': return 0xA0 + n / 8;
            case 'M': return n < 8000 ? 0x100 + n / 8 : 0x1E0 + (n - 8000) / 8;
            case 'D': return n < 8000 ? 0x1000 + n * 2 : 0x0E00 + (n - 8000) * 2;
            case 'S': return n / 8;
            default: throw new IllegalArgumentException(name);
        }
    }

    /**
     * One whole frame in (STX, command, fields, ETX, SUM), the reply out: STX, data, ETX, SUM for a
     * read; ACK for a write, set or reset; NAK for a wrong sum or a frame it cannot serve.
     */
    public synchronized byte[] answer(byte[] frame) {
        String f = new String(frame, StandardCharsets.ISO_8859_1);
        int etx = f.length() - 3;
        try {
            if (f.charAt(0) != STX || f.charAt(etx) != ETX || !sum(f.substring(1, etx + 1)).equals(f.substring(etx + 1))) {
                return new byte[]{NAK};
            }
            char cmd = f.charAt(1);
            if (cmd == 0x37 || cmd == 0x38) {
                // Set and reset name one bit, sent low byte first: X 0x400 + number, Y 0x500 +
                // number (octal names), M 0x800 + number
                int b = Integer.parseInt(f.substring(4, 6) + f.substring(2, 4), 16);
                String name = b >= 0x800 ? "M" + (b - 0x800)
                        : b >= 0x500 && b < 0x600 ? "Y" + Integer.toOctalString(b - 0x500)
                        : b >= 0x400 && b < 0x500 ? "X" + Integer.toOctalString(b - 0x400) : null;
                if (name == null) return new byte[]{NAK};
                setBit(name, cmd == 0x37);
                return new byte[]{ACK};
            }
            int a = Integer.parseInt(f.substring(2, 6), 16), n = Integer.parseInt(f.substring(6, 8), 16);
            if (cmd == 0x31 && etx == 8 + n * 2) {
                for (int i = 0; i < n; i++) mem[a + i] = (byte) Integer.parseInt(f.substring(8 + i * 2, 10 + i * 2), 16);
                return new byte[]{ACK};
            }
            if (cmd != 0x30 || etx != 8) return new byte[]{NAK};
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < n; i++) body.append(String.format("%02X", mem[a + i] & 0xFF));
            body.append((char) ETX);
            return ((char) STX + body.toString() + sum(body.toString())).getBytes(StandardCharsets.ISO_8859_1);
        } catch (RuntimeException e) {
            return new byte[]{NAK};
        }
    }

    private static String sum(String bytes) {
        int s = 0;
        for (int i = 0; i < bytes.length(); i++) s += bytes.charAt(i);
        return String.format("%02X", s & 0xFF);
    }
}
