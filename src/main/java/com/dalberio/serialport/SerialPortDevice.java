package com.dalberio.serialport;

/**
 * Device path and baud rate of a serial port. The baud rate stays text until open() parses it.
 */
public class SerialPortDevice {

    private String path;
    private String baudRate;

    public SerialPortDevice(String path, String baudRate) {
        this.path = path;
        this.baudRate = baudRate;
    }

    public String getPath() {
        return path;
    }

    public String getBaudRate() {
        return baudRate;
    }
}
