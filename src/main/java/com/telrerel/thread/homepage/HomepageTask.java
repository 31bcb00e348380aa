/*
 * Runnable that sends one PLC command each time it runs, chosen by type. It can write data to an
 * address, set or reset an address, set M8, or write data to an address after converting it with
 * HexUtils.hexStr2BinStr. Plain writes go straight to the SerialPortManager singleton; every other
 * command is queued through SerialPortSendQueue. As in GeneralParameterTask, each constructor sets
 * isRun to true and calls SerialPortSendQueue.clear(). A cleared isRun turns each later run into a
 * no-op.
 */
package com.telrerel.thread.homepage;

import com.dalberio.serialport.SerialPortManager;
import com.dalberio.serialport.SerialPortSendQueue;
import com.dalberio.serialport.frame.RstCommandFrame;
import com.dalberio.serialport.frame.SetCommandFrame;
import com.dalberio.serialport.frame.WriteCommandFrame;
import com.dalberio.serialport.util.HexUtils;

public class HomepageTask implements Runnable {
    /**
     * Volatile because stopRead writes it from a caller's thread while the pool thread reads it in
     * each run.
     */
    private volatile boolean isRun;
    private int type;
    private volatile String address;

    public String getAddress() {
        return address;
    }

    public int getId() {
        return id;
    }

    private volatile int id;
    private String data;
    private String name;

    public HomepageTask(int type) {
        clearPlcQuee();
        this.type = type;
    }

    public HomepageTask(int type, String address) {
        clearPlcQuee();
        this.type = type;
        this.address = address;
    }

    public HomepageTask(int type, String address, int id) {
        clearPlcQuee();
        this.type = type;
        this.address = address;
        this.id = id;
    }

    /**
     * Used by ThreadPoolHomepage for both the plain write and the D120 write. Of the send methods,
     * only runWrite and runWriteD120 read data.
     */
    public HomepageTask(int type, String address, String data) {
        clearPlcQuee();
        this.type = type;
        this.address = address;
        this.data = data;
    }

    public HomepageTask(int type, String address, String data, int id, String name) {
        clearPlcQuee();
        this.type = type;
        this.address = address;
        this.data = data;
        this.id = id;
        this.name = name;
    }

    /**
     * Called before any field is assigned, so building a task of any type clears the queue that
     * the set, reset, M8 and D120 commands are added to.
     */
    private void clearPlcQuee() {
        setIsRun(true);
        SerialPortSendQueue.clear();
    }

    public void setIsRun(boolean isRun) {
        this.isRun = isRun;
    }

    public boolean getIsRun() {
        return isRun;
    }
    

    @Override
    public void run() {
        // An unmatched type falls to default, and the scheduled task then runs without sending
        // anything.
        switch (type) {
            case HomepageThreadType.runWrite:
                runWrite();
                break;
            case HomepageThreadType.runSet:
                runSet();
                break;
            case HomepageThreadType.runRst:
                runRst();
                break;
            case HomepageThreadType.runM8:
                runSetM8();
                break;
            case HomepageThreadType.runD120:
                runWriteD120();
                break;
            default:
                break;
        }
    }

    private void runWrite() {
        if (getIsRun()){
            // Skips SerialPortSendQueue and hands the frame to the SerialPortManager singleton,
            // with the address as the only extra argument and no type tag.
            SerialPortManager.getInstance().sendCommandFrame(new WriteCommandFrame(address, data), address);
        }
    }

    private void runSet() {
        if (getIsRun()){
            // Set and reset share the literal tag 18, while M8 and D120 pass their own type
            // constants.
            SerialPortSendQueue.sendCommand(new SetCommandFrame(address), 18, address);
        }
    }

    private void runRst() {
        if (getIsRun()){
            SerialPortSendQueue.sendCommand(new RstCommandFrame(address), 18, address);
        }
    }
    private void runSetM8() {
        if (getIsRun()){
            // Always targets the fixed address M8 and tags it with runM8 (8), so the stored
            // address is ignored.
            SerialPortSendQueue.sendCommand(new SetCommandFrame("M8"), HomepageThreadType.runM8, "M8");
        }
    }
    private void runWriteD120() {
        if (getIsRun()){
            // Unlike runWrite, data is converted by HexUtils.hexStr2BinStr before the frame is
            // built. The frame is queued with runD120 (120) as its tag.
            SerialPortSendQueue.sendCommand(new WriteCommandFrame(address, HexUtils.hexStr2BinStr(data)), HomepageThreadType.runD120, address);
        }
    }

    public void setAddressAndId(String variableAddr, int id) {
        this.address = variableAddr;
        this.id = id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
