/*
 * Runs the repeating debug jobs on a seven-thread scheduled pool. startALLRead launches six
 * address reads, and startSet and startRst repeat a set or reset frame on a given address. Each
 * job's DebugParameterTask and ScheduledFuture are kept in fields so that the matching stop can
 * reach them through stopRead. Every task constructor calls the send queue's clear, so starting
 * set or reset while reads are running clears the queue those reads share.
 */
package com.telrerel.thread.debugparameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolDebugParameter {

    /**
     * Holds twenty-nine "0" strings in a resizable copy; getValues returns this same list, so
     * callers share it and can change it.
     */
    private ArrayList<String> values = new ArrayList<>(Arrays.asList(
            "0", "0", "0", "0", "0",
            "0", "0", "0", "0", "0",
            "0", "0", "0", "0", "0",
            "0", "0", "0", "0", "0",
            "0", "0", "0", "0", "0",
            "0", "0", "0", "0"));

    /**
     * Plain, non-volatile flags that this class touches only through their accessors.
     */
    private boolean isReceive1 = false;
    private boolean isReceive2 = false;
    private boolean isReceive3 = false;

    private static final String TAG = "ThreadPoolGeneralParame";


    public ArrayList<String> getValues() {
        return values;
    }

    private DebugParameterTask mTaskRunY0;
    private DebugParameterTask mTaskRunX0;
    private DebugParameterTask mTaskRunM311;
    private DebugParameterTask mTaskRunM320;
    private DebugParameterTask mTaskRunM10;
    private DebugParameterTask mTaskRunMSet;
    private DebugParameterTask mTaskRunMRst;
    private DebugParameterTask mTaskRunM1411;


    private ScheduledFuture<?> mScheduledFutureY0;
    private ScheduledFuture<?> mScheduledFutureX0;
    private ScheduledFuture<?> mScheduledFutureM311;
    private ScheduledFuture<?> mScheduledFutureM320;
    private ScheduledFuture<?> mScheduledFutureM10;
    private ScheduledFuture<?> mScheduledFutureSet;
    private ScheduledFuture<?> mScheduledFutureRst;
    private ScheduledFuture<?> mScheduledFutureM1411;


    /**
     * DiscardOldestPolicy, set in the constructor, drops the oldest queued task instead of
     * throwing when a submission is rejected.
     */
    private ScheduledThreadPoolExecutor scheduled = new ScheduledThreadPoolExecutor(7);//设置线程池的大小

    public ThreadPoolDebugParameter() {
        scheduled.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    }


    /**
     * Initial delays of 0, 10, 30, 40, 50 and 60 ms stagger the six reads, so each 1000 ms cycle
     * starts them in the order M1411, M311, Y0, X0, M320, M10 unless a run overruns. Calling this
     * again replaces all six fields and leaves the earlier schedules running.
     */
    public void startALLRead() {

        mTaskRunM1411 = new DebugParameterTask(DebugParameterThreadType.runM1411);
        mScheduledFutureM1411 = scheduled.scheduleAtFixedRate(mTaskRunM1411, 0, 1000, TimeUnit.MILLISECONDS);

        mTaskRunM311 = new DebugParameterTask(DebugParameterThreadType.runM311);
        mScheduledFutureM311 = scheduled.scheduleAtFixedRate(mTaskRunM311, 10, 1000, TimeUnit.MILLISECONDS);

        mTaskRunY0 = new DebugParameterTask(DebugParameterThreadType.runY0);
        mScheduledFutureY0 = scheduled.scheduleAtFixedRate(mTaskRunY0, 30, 1000, TimeUnit.MILLISECONDS);

        mTaskRunX0 = new DebugParameterTask(DebugParameterThreadType.runX0);
        mScheduledFutureX0 = scheduled.scheduleAtFixedRate(mTaskRunX0, 40, 1000, TimeUnit.MILLISECONDS);


        mTaskRunM320 = new DebugParameterTask(DebugParameterThreadType.runM320);
        mScheduledFutureM320 = scheduled.scheduleAtFixedRate(mTaskRunM320, 50, 1000, TimeUnit.MILLISECONDS);

        mTaskRunM10 = new DebugParameterTask(DebugParameterThreadType.runM10);
        mScheduledFutureM10 = scheduled.scheduleAtFixedRate(mTaskRunM10, 60, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Covers all eight jobs, including set and reset; a job that was never started is skipped
     * because stopRead ignores null fields.
     */
    public void stopAll() {
        stopReadM1411();
        stopReadM311();
        stopReadM320();
        stopRst();
        stopSet();
        stopReadY0();
        stopReadX0();
        stopReadM10();
    }

    public boolean isReceive2() {
        return isReceive2;
    }

    public void setReceive2(boolean receive2) {
        isReceive2 = receive2;
    }

    public boolean isReceive1() {
        return isReceive1;
    }

    public void setReceive1(boolean receive1) {
        isReceive1 = receive1;
    }

    public boolean isReceive3() {
        return isReceive3;
    }

    public void setReceive3(boolean receive3) {
        isReceive3 = receive3;
    }

    public void stopReadM320() {
        stopRead(mTaskRunM320, mScheduledFutureM320);
    }

    public void stopReadM311() {
        stopRead(mTaskRunM311, mScheduledFutureM311);
    }

    public void stopReadM10() {
        stopRead(mTaskRunM10, mScheduledFutureM10);
    }

    public void stopReadM1411() {
        stopRead(mTaskRunM1411, mScheduledFutureM1411);
    }

    public void stopReadY0() {
        stopRead(mTaskRunY0, mScheduledFutureY0);
    }

    public void stopReadX0() {
        stopRead(mTaskRunX0, mScheduledFutureX0);
    }

    /**
     * Lowering isRun first means a run that fires before the cancel takes effect returns without
     * sending; cancel(true) then interrupts any run in progress and stops later ones.
     */
    public static void stopRead(DebugParameterTask threadTask, ScheduledFuture<?> scheduledFuture) {
        if (threadTask != null) {
            threadTask.setIsRun(false);
        }
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
    }

    /**
     * Repeats the reset frame for this address every 1000 ms, first 10 ms after the call, until
     * stopRst or stopAll runs; it does not send only once.
     */
    public void startRst(String address) {
        mTaskRunMRst = new DebugParameterTask(DebugParameterThreadType.runRst, address);
        mScheduledFutureRst = scheduled.scheduleAtFixedRate(mTaskRunMRst, 10, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Uses the same schedule as startRst but sends a set frame; starting both on one address sends
     * set and reset every cycle.
     */
    public void startSet(String address) {
        mTaskRunMSet = new DebugParameterTask(DebugParameterThreadType.runSet, address);
        mScheduledFutureSet = scheduled.scheduleAtFixedRate(mTaskRunMSet, 10, 1000, TimeUnit.MILLISECONDS);
    }


    public void stopRst() {
        stopRead(mTaskRunMRst, mScheduledFutureRst);
    }

    public void stopSet() {
        stopRead(mTaskRunMSet, mScheduledFutureSet);
    }


}
