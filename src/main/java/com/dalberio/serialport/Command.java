package com.dalberio.serialport;

/**
 * STX and ETX delimit a reply payload; a single ACK or NAK byte answers a command.
 */
public class Command {

    public static final byte STX = (byte) 0x02;

    public static final byte ETX = (byte) 0x03;

    public static final byte CMD_READ = (byte) 0x30;

    public static final byte CMD_WRITE =(byte)  0x31;

    public static final byte CMD_SET =(byte) 0x37;

    public static final byte CMD_RST = (byte) 0x38;

    public static final byte ACK =(byte)  0x06;

    public static final byte NAK = (byte) 0x15;

}
