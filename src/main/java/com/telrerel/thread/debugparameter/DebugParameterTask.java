/*
 * Sends one serial command per run for a repeating scheduler. The int type chosen at construction
 * selects a read of a fixed address (M10, M320, M1411, X0, Y0 or M311) or a set or reset frame for
 * the stored address, and every command goes through SerialPortSendQueue.sendCommand. Each
 * constructor sets isRun and clears that queue, and each command method checks isRun again, so
 * lowering the flag halts the task. address and id are volatile so that values changed from
 * another thread are seen by the next scheduled run.
 */
package com.telrerel.thread.debugparameter;

import com.dalberio.serialport.SerialPortSendQueue;
import com.dalberio.serialport.frame.ReadCommandFrame;
import com.dalberio.serialport.frame.RstCommandFrame;
import com.dalberio.serialport.frame.SetCommandFrame;

public class DebugParameterTask implements Runnable {


    private String name;


    private String data;
    /**
     * Volatile so that a flag lowered by the stopping thread is seen by the pool thread.
     */
    private volatile boolean isRun;
    private volatile String address;
    private int type;
    private volatile int id;



    public String getAddress() {
        return address;
    }

    public int getId() {
        return id;
    }

    public DebugParameterTask(int type) {
        clearPlcQuee();
        this.type = type;
    }

    public DebugParameterTask(int type, String address) {
        clearPlcQuee();
        this.type = type;
        this.address = address;
    }

    public DebugParameterTask(int type, String address, int id) {
        clearPlcQuee();
        this.type = type;
        this.address = address;
        this.id = id;
    }
    public DebugParameterTask(int type, String address, String data, int id, String name) {
        clearPlcQuee();
        this.type = type;
        this.address = address;
        this.data = data;
        this.id = id;
        this.name = name;
    }


    /**
     * Runs before the fields are assigned in every constructor, so building any task calls the
     * queue-wide clear.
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
        // A type with no case makes run do nothing. The single-argument constructor leaves address
        // null, which the read cases never use because their addresses are fixed.
        switch (type) {
            case DebugParameterThreadType.runRst:
                runRst();
                break;
            case DebugParameterThreadType.runSet:
                runSet();
                break;
            case DebugParameterThreadType.runY0:
                runReadY0();
                break;
            case DebugParameterThreadType.runX0:
                runReadX0();
                break;
            case DebugParameterThreadType.runM10:
                runReadM10();
                break;
            case DebugParameterThreadType.runM311:
                runReadM311();
                break;
            case DebugParameterThreadType.runM320:
                runReadM320();
                break;
            case DebugParameterThreadType.runM1411:
                runReadM1411();
                break;
        }
    }

    private void runReadM10() {
        if (getIsRun()){
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("M10", 2), 10, "M10");
        }
    }


    private void runReadM320() {
        if (getIsRun()){
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("M320", 2), 320, "M320");
        }
    }


    private void runReadM1411() {
        if (getIsRun()) {
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("M1411", 2), 1411, "M1411");
        }
    }

    /**
     * X0 and Y0 request 4 where the M reads request 2, and pass 2 and 1 as the integer argument
     * instead of their address number.
     */
    private void runReadX0() {
        if (getIsRun()){
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("X0", 4), 2, "X0");
        }
    }

    private void runReadY0() {
        if (getIsRun()){
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("Y0", 4), 1, "Y0");
        }
    }






    private void runReadM311() {
        if (getIsRun()){
            SerialPortSendQueue.sendCommand(new ReadCommandFrame("M311", 2), 311, "M311");
        }
    }

    /**
     * Reset and set both read the address through getAddress for the frame and the tag, and both
     * pass 311, the same integer the M311 read uses.
     */
    private void runRst() {
        if (getIsRun()){
            SerialPortSendQueue.sendCommand(new RstCommandFrame(getAddress()), 311, getAddress());
        }
    }

    private void runSet() {
        if (getIsRun()){
            SerialPortSendQueue.sendCommand(new SetCommandFrame(getAddress()), 311, getAddress());
        }
    }




    /**
     * The two volatile writes are separate, so a run in between may see the new address with the
     * old id.
     */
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
