/*
 * Runnable that sends one PLC command each time it runs, chosen by the type given at construction.
 * The command is a set or reset of the stored address, or a read frame for M17, and each goes
 * through SerialPortSendQueue. Every constructor sets isRun to true and calls the static
 * SerialPortSendQueue.clear(), so creating a task touches the shared queue, not just this object.
 * ThreadPoolGeneralParameter runs one task per job at a fixed rate. Once setIsRun(false) is
 * called, each later run returns without sending.
 */
package com.telrerel.thread.generalparameter;

import com.dalberio.serialport.SerialPortSendQueue;
import com.dalberio.serialport.frame.ReadCommandFrame;
import com.dalberio.serialport.frame.RstCommandFrame;
import com.dalberio.serialport.frame.SetCommandFrame;

public class GeneralParameterTask implements Runnable {
    /**
     * Volatile because the scheduler thread reads it on every run, while the stop calls write it
     * from another thread.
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

    public GeneralParameterTask(int type) {
        clearPlcQuee();
        this.type = type;
    }

    public GeneralParameterTask(int type, String address) {
        clearPlcQuee();
        this.type = type;
        this.address = address;
    }

    public GeneralParameterTask(int type, String address, int id) {
        clearPlcQuee();
        this.type = type;
        this.address = address;
        this.id = id;
    }

    public GeneralParameterTask(int type, String address, String data, int id, String name) {
        clearPlcQuee();
        this.type = type;
        this.address = address;
        this.data = data;
        this.id = id;
        this.name = name;
    }

    /**
     * Runs first in every constructor, before any field is set. The queue is cleared even if the
     * task is never scheduled.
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
        // A type matching no case falls to default, so the task then does nothing on every
        // scheduled run.
        switch (type) {
            
            case GeneralParameterThreadType.runSet:
                runSet();
                break;
            case GeneralParameterThreadType.runRst:
                runRst();
                break;
            case GeneralParameterThreadType.runM17:
                runReadM17();
                break;
            default:
                break;
        }
    }

    private void runReadM17() {
        if (getIsRun()){
            // The second argument reuses the runM17 constant (17) as the tag for this read.
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("M17", 2), GeneralParameterThreadType.runM17, "M17");
        }
    }


    private void runSet() {
        if (getIsRun()){
            // Set and reset both pass the literal 18 here, unlike the M17 read, which passes its
            // type constant.
            SerialPortSendQueue.sendCommand(new SetCommandFrame(address), 18, address);
        }
    }

    private void runRst() {
        if (getIsRun()){
            SerialPortSendQueue.sendCommand(new RstCommandFrame(address), 18, address);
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
