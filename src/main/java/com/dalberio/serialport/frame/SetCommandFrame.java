package com.dalberio.serialport.frame;

import com.dalberio.serialport.Command;

public class SetCommandFrame extends CommandFrame {
    /**
     * Command 0x37 swaps the address halves for every area and leaves out BYTE_NUM.
     */
    public SetCommandFrame(String address) {
        super(Command.CMD_SET, address);
    }

    public static void main(String[] args) {
        CommandFrame command = new SetCommandFrame("Y0");
        System.out.print("{");
        for (byte b : command.getFrameData()) {
            System.out.print(Integer.toHexString(b));
            System.out.print(",");

        }
        System.out.println("}");
    }
}
