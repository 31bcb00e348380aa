/*
 * Builds write frames by passing the address and a binary digit string to CommandFrame, which
 * turns the string into the BYTE_NUM count and ASCII hex DATA before summing.
 */
package com.dalberio.serialport.frame;

import com.dalberio.serialport.Command;

/**
 * 构建写命令帧
 */
public class WriteCommandFrame extends CommandFrame {

    /**
     * binDataStr may hold only '0' and '1'. For example, "10000001" sends BYTE_NUM "02" and DATA
     * "8100".
     */
    public WriteCommandFrame(String address, String binDataStr) {
        // Any character other than 0 or 1 makes Integer.parseInt throw NumberFormatException
        // during construction.
        super(Command.CMD_WRITE, address, binDataStr);
    }

    public static void main(String[] args) {
        CommandFrame command = new WriteCommandFrame("Y0", "10000001");
        System.out.print("{");
        for (byte b : command.getFrameData()) {
            System.out.print(Integer.toHexString(b));
            System.out.print(",");
        }
        System.out.println("}");
    }
}
