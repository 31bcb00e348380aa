/*
 * Byte constants for the serial protocol: STX and ETX bracket a reply payload, and ACK and NAK are
 * one-byte replies.
 */
package com.dalberio.serialport;

public class Command {

    public static final byte STX = 0x02;

    public static final byte ETX = 0x03;

    public static final byte CMD_READ = 0x30;

    public static final byte CMD_WRITE = 0x31;

    public static final byte CMD_SET = 0x37;

    public static final byte CMD_RST = 0x38;

    public static final byte ACK = 0x06;

    public static final byte NAK = 0x15;

}
