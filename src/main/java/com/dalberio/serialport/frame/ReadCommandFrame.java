/*
 * Builds read frames by passing the address text and the number of bytes to read to CommandFrame,
 * which encodes them with the read command code and adds the checksum.
 */
package com.dalberio.serialport.frame;

import com.dalberio.serialport.Command;

/**
 * 构建读命令
 */
public class ReadCommandFrame extends CommandFrame {
    public ReadCommandFrame(String address) {
        // Reads one byte when no length is given.
        this(address, 1);
    }

    /**
     * Y10 S0 M640 D0
     *
     * @param address
     */
    public ReadCommandFrame(String address, int dataLength) {
        super(Command.CMD_READ, address, dataLength);
    }

    public static void main(String[] args) {
        CommandFrame command = new ReadCommandFrame("X10");
        System.out.print("{");
        for (byte b : command.getFrameData()) {
            System.out.print(Integer.toHexString(b));
            System.out.print(",");

        }
        System.out.println("}");
    }
}
