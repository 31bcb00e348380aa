/*
 * Sends one serial command per run and is meant to be rescheduled repeatedly: the int type fixed
 * at construction selects a read frame for D79, D403, D418 or D426, queued through
 * SerialPortSendQueue, or a write frame built from address and data, handed straight to
 * SerialPortManager. Every constructor sets the volatile isRun flag and calls
 * SerialPortSendQueue.clear() before storing its arguments. Each run checks isRun again, so
 * setIsRun(false) from another thread stops further sends even if a scheduled run still fires.
 */
package com.telrerel.thread.advanceparameter;

import android.util.Log;

import com.dalberio.serialport.SerialPortManager;
import com.dalberio.serialport.SerialPortSendQueue;
import com.dalberio.serialport.frame.ReadCommandFrame;
import com.dalberio.serialport.frame.WriteCommandFrame;

public class AdvanceParameterTask implements Runnable {



    private String name;
    private String data;

    /**
     * Volatile because the thread that stops the task writes it and the pool thread running the
     * task reads it.
     */
    private volatile boolean isRun;
    private volatile String address;
    private int type;
    private volatile int id;
    private static final String TAG = "AdvanceParameterTask";

    public String getAddress() {
        return address;
    }

    public int getId() {
        return id;
    }

    public AdvanceParameterTask(int type) {
        clearPlcQuee();
        this.type = type;
    }

    public AdvanceParameterTask(int type, String address, String data) {
        clearPlcQuee();
        this.type = type;
        this.address = address;
        this.data = data;
    }

    public AdvanceParameterTask(int type, String address, int id) {
        clearPlcQuee();
        this.type = type;
        this.address = address;
        this.id = id;
    }
    public AdvanceParameterTask(int type, String address, String data,int id,String name) {
        clearPlcQuee();
        this.type = type;
        this.address = address;
        this.data = data;
        this.id = id;
        this.name = name;
    }


    /**
     * Called first in every constructor, so creating any task runs the static queue clear, which
     * is not tied to this task.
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

        // A type with no case here, such as runD427, makes run return without sending anything.
        switch (type) {
            case AdvanceParameterThreadType.runWrite:
                runWrite();
                break;
            case AdvanceParameterThreadType.runD79:
                runReadD79();
                break;

            case AdvanceParameterThreadType.runD403:
                runReadD403();
                break;
            case AdvanceParameterThreadType.runD418:
                runReadD418();
                break;
            case AdvanceParameterThreadType.runD426:
                runReadD426();
                break;
        }
    }

    /**
     * Each read method repeats the isRun guard, so a run already past the switch still skips its
     * send once the flag is lowered.
     */
    private void runReadD79() {
        if (getIsRun()){
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("D79", 2), 79, "D79");
        }

    }
    private void runReadD418() {
        if (getIsRun()){
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("D418", 16), 18, "D418");
        }
    }


    private void runReadD403() {
        if (getIsRun()){
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("D403", 2), 403, "D403");
        }
    }

    /**
     * The write does not go through SerialPortSendQueue and passes address both in the frame and
     * as the second argument. address and data are set only by the three- and five-argument
     * constructors or the setters; the single-argument constructor leaves them null.
     */
    private void runWrite() {
        if (getIsRun()){
            Log.d(TAG, "runWrite: ");
            SerialPortManager.getInstance().sendCommandFrame(new WriteCommandFrame(address, data),address);
        }

    }

    private void runReadD426() {
        if (getIsRun()){
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("D426", 18), 17, "D426");
        }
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
