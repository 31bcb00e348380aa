/*
 * Pairs a request code and an address text with the command frame to send for them. Equality and
 * hash use only the code and the address. As a result, two orders for the same request match
 * whatever frame they hold, and hash-based collections treat them as duplicates.
 */
package com.dalberio.serialport.util;

import com.dalberio.serialport.frame.CommandFrame;

import java.util.Objects;

public class Order {
    private int what;
    private String maddress;
    private CommandFrame mCommand;

    public Order(int what, String maddress, CommandFrame command) {
        this.what = what;
        this.maddress = maddress;
        mCommand = command;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Order order = (Order) o;
        // maddress must not be null, or this throws NullPointerException.
        return what == order.what &&
                maddress.equals(order.maddress);
    }

    @Override
    public int hashCode() {
        return Objects.hash(what, maddress);
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public String getMaddress() {
        return maddress;
    }

    public void setMaddress(String maddress) {
        this.maddress = maddress;
    }

    public CommandFrame getCommand() {
        return mCommand;
    }

    public void setCommand(CommandFrame command) {
        mCommand = command;
    }
}
