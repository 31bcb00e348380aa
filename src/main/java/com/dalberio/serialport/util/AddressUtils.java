package com.dalberio.serialport.util;

import com.dalberio.serialport.Command;

public class AddressUtils {
    /**
     * x 128-
     * y 160-
     * m 256-
     * d 4096-
     * s
     */
    private static int BASE_D_LOW = 4096;
    private static int BASE_D_HIGH = 3584;
    private static int BASE_M_LOW = 256;
    private static int BASE_M = 2048;
    private static int BASE_M_HIGH = 480;
    private static int BASE_Y = 160;
    private static int BASE_X = 128;

    /**
     * The first character picks the area and the rest is parsed as a number, octal for X and Y,
     * decimal otherwise. An unknown area returns null, and a non-numeric rest throws
     * NumberFormatException.
     */
    public static byte[] getAddress(String addressStr, byte cmd) {
        char area = addressStr.charAt(0);
        int address = Integer.parseInt(addressStr.substring(1, addressStr.length()),
                area == 'X' || area == 'Y' ? 8 : 10);
        return parserAddress(area, address, cmd);
    }

    private static byte[] parserAddress(char area, int address, byte cmd) {
        switch (area) {
            case 'X':
                // Read and write take a byte offset: X10 (bit 8) gives 8 / 8 + 128 = 129, sent as
                // "0081". Set and reset take the bit address: X10 gives 8 + 128 * 8 = 1032, "0408".
                address = cmd == Command.CMD_READ || cmd == Command.CMD_WRITE ? address / 8 + BASE_X : address + BASE_X * 8;
                break;
            case 'Y':
                address = cmd == Command.CMD_READ || cmd == Command.CMD_WRITE ? address / 8 + BASE_Y : address + BASE_Y * 8;
                break;
            case 'M':
                // Reads and writes address M by byte. Set and reset address single bits, so there
                // is no division by 8: M8 for set gives 8 + 2048, sent as "0808".
                if (cmd == Command.CMD_READ || cmd == Command.CMD_WRITE) {
                    if (address >= 0 && address < 8000) {
                        address = address / 8 + BASE_M_LOW;
                    } else if (address >= 8000) {
                        address = (address - 8000) / 8 + BASE_M_HIGH;
                    }
                } else {
                    address = address + BASE_M;
                }
                break;
            case 'D':
                if (address >= 0 && address < 8000) {
                    // Each D register takes two bytes: D0 gives 4096, sent as "1000", and D8000
                    // gives 3584, sent as "0E00".
                    address = address * 2 + BASE_D_LOW;
                } else if (address >= 8000) {
                    address = (address - 8000) * 2 + BASE_D_HIGH;
                }
                break;
            case 'S':
                address = address / 8;
                break;
            default:
                return null;
        }

        // The result is always four uppercase ASCII hex characters, left-padded with '0', and only
        // the low 16 bits are kept.
        String addrHexStr = Integer.toHexString(address & 0xffff).toUpperCase();
        if (addrHexStr.length() == 1) {
            return new byte[]{'0', '0', '0', (byte) addrHexStr.charAt(0)};
        } else if (addrHexStr.length() == 2) {
            return new byte[]{'0', '0', (byte) addrHexStr.charAt(0), (byte) addrHexStr.charAt(1)};
        } else if (addrHexStr.length() == 3) {
            return new byte[]{'0', (byte) addrHexStr.charAt(0),
                    (byte) addrHexStr.charAt(1), (byte) addrHexStr.charAt(2)};
        } else {
            return new byte[]{(byte) addrHexStr.charAt(0),
                    (byte) addrHexStr.charAt(1),
                    (byte) addrHexStr.charAt(2),
                    (byte) addrHexStr.charAt(3)};
        }
    }

    public static void main(String[] args) {
        System.out.println(0x02);
        System.out.println(0x03);

        System.out.println(0x03);
        byte[] address1 = AddressUtils.getAddress("Y10", Command.CMD_READ);
        for (byte b : address1) {
            System.out.println(Integer.toHexString(b));
        }

        int k = 33024;
        System.out.println(Integer.toBinaryString(k));
    }
}
