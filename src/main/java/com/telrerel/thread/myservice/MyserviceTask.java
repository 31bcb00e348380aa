/*
 * Periodic PLC command job. run switches on the type fixed at construction and, while the volatile
 * isRun flag is true, sends one set, reset, write or read frame. Most branches queue the frame on
 * SerialPortSendQueue with a numeric id and a label string, but the plain write goes straight to
 * SerialPortManager. Some branches use the address and data fields, while others use fixed
 * operands such as M17 or X12. Every constructor sets isRun and calls SerialPortSendQueue.clear()
 * before assigning fields. ThreadPoolMyservice stops a task by clearing isRun and cancelling its
 * future.
 */
package com.telrerel.thread.myservice;

import com.dalberio.serialport.SerialPortManager;
import com.dalberio.serialport.SerialPortSendQueue;
import com.dalberio.serialport.frame.ReadCommandFrame;
import com.dalberio.serialport.frame.RstCommandFrame;
import com.dalberio.serialport.frame.SetCommandFrame;
import com.dalberio.serialport.frame.WriteCommandFrame;
import com.dalberio.serialport.util.HexUtils;

public class MyserviceTask implements Runnable {
    /**
     * Volatile so the worker thread sees a stop made by another thread at its next check.
     */
    private volatile boolean isRun;
    private volatile String address;//地址
    private String data;//数据
    private String name;
    private int type;//任务的类型
    private volatile int id;

    public String getAddress() {
        return address;
    }

    public int getId() {
        return id;
    }

    public MyserviceTask(int type) {
        this.clearPlcQuee();
        this.type = type;
    }

    public MyserviceTask(int type, String address) {
        this.clearPlcQuee();
        this.type = type;
        this.address = address;
    }

    public MyserviceTask(int type, String address, int id) {
        this.clearPlcQuee();
        this.type = type;
        this.address = address;
        this.id = id;
    }

    public MyserviceTask(int type, String address, String data) {
        this.clearPlcQuee();
        this.type = type;
        this.address = address;
        this.data = data;
    }

    public MyserviceTask(int type, String address, String data, int id, String name) {
        this.clearPlcQuee();
        this.type = type;
        this.address = address;
        this.data = data;
        this.id = id;
        this.name = name;
    }

    //清空PLC线程队列
    private void clearPlcQuee() {
        // Shared by every constructor. The task starts armed, and constructing any task, for
        // example in a ThreadPoolMyservice start method, calls the static clear on the queue the
        // other tasks send through.
        this.setIsRun(true);
        SerialPortSendQueue.clear();

    }

    public void setIsRun(boolean isRun) {
        this.isRun = isRun;
    }

    public boolean getIsRun() {
        return isRun;
    }


    public void run() {

        // Unknown types fall to default and send nothing on each tick. The id a branch sends is
        // not always its type code: runnMMM3 is 333 but sends 3, runSetMM10 is 101 but sends 10,
        // and runD2 is 22 but sends 1002.
        switch (this.type) {
            case MyserviceThreadType.runRst:
                runRst();
                break;
            case MyserviceThreadType.runSet:
                // 置位
                runSet();
                break;
            case MyserviceThreadType.runWrite:
                //写寄存器
                runWrite();
                break;

            case MyserviceThreadType.runM17:

                runSetM17();
                break;
            case MyserviceThreadType.runM8:
                runSetM8();

                break;

            //复位
            case MyserviceThreadType.runRstRM10:

                runnRM10();
                break;
            case MyserviceThreadType.runX12:
                runX12();

                break;
            case MyserviceThreadType.runD2:

                runD2();
                break;
            case MyserviceThreadType.runM600:
                runReadM600();
                break;


            //置位
            case MyserviceThreadType.runSetMM10:
                runnMM10();


                break;
            case MyserviceThreadType.runnMM3:
                runnMM3();

                break;
            case MyserviceThreadType.runnMMM3:
                runnMMM3();

                break;
            case MyserviceThreadType.runDD120:
                runWriteDD120();

                break;
            case MyserviceThreadType.runD120:
                runWriteD120();

                break;
            default:
                break;
        }
    }

    //置位
    private void runnMMM3() {

        if (getIsRun()) {
            // With address "100", this labels the set frame "MM100" under id 3, while runnMM3
            // labels the same frame "M100" under id 33.
            SerialPortSendQueue.sendCommand(new SetCommandFrame(address), 3, "MM" + address);

        }
    }


    //复位
    private void runnRM10() {

        if (getIsRun()) {
            // Here and in runnMM10, reset and set on the same address share id 10; only the label
            // prefix differs, "R" versus "M".
            SerialPortSendQueue.sendCommand(new RstCommandFrame(address), 10, "R" + address);

        }
    }

    //置位
    private void runnMM10() {

        if (getIsRun()) {
            SerialPortSendQueue.sendCommand(new SetCommandFrame(address), 10, "M" + address);

        }
    }

    //置位
    private void runnMM3() {

        if (getIsRun()) {
            SerialPortSendQueue.sendCommand(new SetCommandFrame(address), 33, "M" + address);

        }
    }

    private void runD2() {

        if (getIsRun()) {

            // Reads two units from the fixed address D2 and ignores the address field.
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("D2", 2), 1002, "D2");

        }
    }

    private void runWriteDD120() {

        if (getIsRun()) {

            // data goes through HexUtils.hexStr2BinStr before framing. This branch and
            // runWriteD120 send the same frame with id 120 and differ only in the "D" prefix added
            // to the label.
            SerialPortSendQueue.sendCommand(new WriteCommandFrame(address, HexUtils.hexStr2BinStr(data)), 120, "D" + address);
        }
    }

    private void runX12() {

        if (getIsRun()) {

            SerialPortSendQueue.sendCommand(new ReadCommandFrame("X12", 2), 12, "X12");
        }
    }


    private void runWrite() {

        if (getIsRun()) {
            // Unlike the other branches, this bypasses SerialPortSendQueue and hands data
            // unconverted to SerialPortManager, keyed by the address alone.
            SerialPortManager.getInstance().sendCommandFrame(new WriteCommandFrame(address, data), address);
        }
    }

    private void runSet() {

        if (getIsRun()) {

            // Set here and reset in runRst both use id 18, with the bare address as the label.
            SerialPortSendQueue.sendCommand(new SetCommandFrame(address), 18, address);

        }
    }

    private void runRst() {

        if (getIsRun()) {

            SerialPortSendQueue.sendCommand(new RstCommandFrame(address), 18, address);

        }
    }

    private void runSetM17() {

        if (getIsRun()) {

            // Uses the fixed operand M17, so any address passed to the constructor has no effect
            // on this branch.
            SerialPortSendQueue.sendCommand(new SetCommandFrame("M17"), 17, "M17");

        }
    }

    private void runWriteD120() {

        if (getIsRun()) {

            SerialPortSendQueue.sendCommand(new WriteCommandFrame(address, HexUtils.hexStr2BinStr(data)), 120, address);

        }
    }

    private void runSetM8() {

        if (getIsRun()) {

            SerialPortSendQueue.sendCommand(new SetCommandFrame("M8"), 8, "M8");

        }
    }

    private void runReadM600() {

        if (getIsRun()) {
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("M600", 8), 600, "M600");

        }
    }


    public void setAddressAndId(String address, int id) {
        this.address = address;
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
