/*
 * Periodic PLC read job. run looks at the type given at construction and, while the volatile isRun
 * flag is true, queues a two-unit read of D169, D170 or D172 on SerialPortSendQueue, passing the
 * type code itself as the command id. Every constructor first sets isRun to true and calls
 * SerialPortSendQueue.clear(), so building a task acts on the shared queue before the task is ever
 * scheduled. ThreadPoolHomepageA runs each task once a second and stops it by clearing isRun and
 * cancelling its future.
 */
package com.telrerel.thread.homepageA.homepage;

import com.dalberio.serialport.SerialPortSendQueue;
import com.dalberio.serialport.frame.ReadCommandFrame;

public class HomepageATask implements Runnable {
    /**
     * Volatile because the pool's worker thread reads it in runRead while a different thread
     * writes it to stop the task.
     */
    private volatile boolean isRun;
    private volatile int id;
    private volatile String address;//地址
    private String data;//数据
    private String name;
    private int type;//任务的类型

    public String getAddress() {
        return address;
    }

    public int getId() {
        return id;
    }

    public HomepageATask(int type) {
        this.clearPlcQuee();
        this.type = type;
    }

    public HomepageATask(int type, String address) {
        this.clearPlcQuee();
        this.type = type;
        this.address = address;
    }

    public HomepageATask(int type, String address, int id) {
        this.clearPlcQuee();
        this.type = type;
        this.address = address;
        this.id = id;
    }

    public HomepageATask(int type, String address, String data) {
        this.clearPlcQuee();
        this.type = type;
        this.address = address;
        this.data = data;
    }

    public HomepageATask(int type, String address, String data, int id, String name) {
        this.clearPlcQuee();
        this.type = type;
        this.address = address;
        this.data = data;
        this.id = id;
        this.name = name;
    }

    //清空PLC线程队列
    private void clearPlcQuee() {
        // Runs from every constructor, so the task is armed and the send queue cleared before any
        // of the constructor's own fields are assigned.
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

        switch (this.type) {
            // The type is passed as the id, so runD172 queues id 172 with address "D172"; a type
            // matching no case sends nothing on each tick.
            case HomepageAThreadType.runD172:
                runRead(2, type, "D172");

                break;
            case HomepageAThreadType.runD170:

                runRead(2, type, "D170");

                break;
            case HomepageAThreadType.runD169:
                runRead(2, type, "D169");

                break;


        }
    }


    /**
     * The send is skipped once isRun is false, so a run already under way when a stop arrives does
     * not queue its read.
     */
    private void runRead(int datLength, int id, String address) {

        if (getIsRun()) {
            SerialPortSendQueue.sendCommand(new ReadCommandFrame(address, datLength), id, address);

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
