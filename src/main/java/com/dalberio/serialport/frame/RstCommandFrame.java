/*
 * Builds a reset frame for one address. CommandFrame swaps the address halves and leaves out
 * BYTE_NUM for this command.
 */
package com.dalberio.serialport.frame;

import com.dalberio.serialport.Command;

/**
 * 构建清零操作命令
 */
public class RstCommandFrame extends CommandFrame {
    public RstCommandFrame(String address) {
        super(Command.CMD_RST, address);
    }

    /**
     * Prints the frame bytes for Y0 as comma-separated hex.
     */
    public static void main(String[] args) {
        CommandFrame command = new RstCommandFrame("Y0");
        System.out.print("{");
        for (byte b : command.getFrameData()) {
            System.out.print(Integer.toHexString(b));
            System.out.print(",");

        }
        System.out.println("}");
    }
}
