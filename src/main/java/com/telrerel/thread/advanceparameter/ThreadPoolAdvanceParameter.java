/*
 * Owns a six-thread scheduled pool and, for each job, one AdvanceParameterTask and its
 * ScheduledFuture, and repeats each job every 1000 ms. A start method builds a new task, whose
 * constructor clears the serial send queue, then schedules it. The matching stop lowers that
 * task's isRun flag before cancelling its future. Each start overwrites the stored task and
 * future, so calling it twice leaves the first schedule running with no field that reaches it.
 */
package com.telrerel.thread.advanceparameter;

import android.util.Log;

import com.telrerel.adapter.AdvanceParameterAdapter;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolAdvanceParameter {
    private boolean isReceive1 = false;
    private boolean isReceive2 = false;
    private boolean isReceive3 = false;

    /**
     * Sized to the adapter's paraName array and starts full of nulls; getValues returns this same
     * array, so callers share its contents.
     */
    private String[] values = new String[AdvanceParameterAdapter.paraName.length];


    public String[] getValues() {
        return values;
    }

    private AdvanceParameterTask mTaskRunD79;
    private AdvanceParameterTask mTaskRunD418;
    private AdvanceParameterTask mTaskRunD403;
    private AdvanceParameterTask mTaskRunWrite;
    private AdvanceParameterTask mTaskRunD426;

    private ScheduledFuture<?> mScheduledFutureD79;
    private ScheduledFuture<?> mScheduledFutureD418;
    private ScheduledFuture<?> mScheduledFutureD403;
    private ScheduledFuture<?> mScheduledFutureWrite;
    private ScheduledFuture<?> mScheduledFutureD426;

    /**
     * With the DiscardOldestPolicy set in the constructor, a rejected submission drops the oldest
     * queued task instead of throwing.
     */
    private ScheduledThreadPoolExecutor scheduled = new ScheduledThreadPoolExecutor(6);//设置线程池的大小

    public ThreadPoolAdvanceParameter() {
        scheduled.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public boolean isReceive1() {
        return isReceive1;
    }

    public void setReceive1(boolean receive1) {
        isReceive1 = receive1;
    }

    public boolean isReceive2() {
        return isReceive2;
    }

    public void setReceive2(boolean receive2) {
        isReceive2 = receive2;
    }

    public boolean isReceive3() {
        return isReceive3;
    }

    public void setReceive3(boolean receive3) {
        isReceive3 = receive3;
    }

    /**
     * Polls D418 and D426 from 10 ms after the call, then every 1000 ms; D79 and D403 have their
     * own start methods.
     */
    public void startALLRead() {
        mTaskRunD418 = new AdvanceParameterTask(AdvanceParameterThreadType.runD418);
        mScheduledFutureD418 = scheduled.scheduleAtFixedRate(mTaskRunD418, 10, 1000, TimeUnit.MILLISECONDS);

        mTaskRunD426 = new AdvanceParameterTask(AdvanceParameterThreadType.runD426);
        mScheduledFutureD426 = scheduled.scheduleAtFixedRate(mTaskRunD426, 10, 1000, TimeUnit.MILLISECONDS);

    }

    public void startReadD79() {
        mTaskRunD79 = new AdvanceParameterTask(AdvanceParameterThreadType.runD79);
        mScheduledFutureD79 = scheduled.scheduleAtFixedRate(mTaskRunD79, 10, 1000, TimeUnit.MILLISECONDS);
    }

    public void startReadD403() {
        mTaskRunD403 = new AdvanceParameterTask(AdvanceParameterThreadType.runD403);
        mScheduledFutureD403 = scheduled.scheduleAtFixedRate(mTaskRunD403, 10, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops D426, the write job, D403 and D418; only stopReadD79 stops the D79 job.
     */
    public void stopAll() {
        Log.d("ThreadPoolAdvanceParr", "stopAll:  "+mTaskRunD418);
        stopReadD426();
        stopWrite();
        stopReadD403();
        stopReadD418();
    }

    public void stopReadD418() {
        stopRead(mTaskRunD418, mScheduledFutureD418);
    }

    public void stopReadD426() {
        stopRead(mTaskRunD426, mScheduledFutureD426);
    }

    public void stopReadD403() {
        stopRead(mTaskRunD403, mScheduledFutureD403);
    }


    public void stopReadD79() {
        stopRead(mTaskRunD79, mScheduledFutureD79);
    }

    /**
     * The null checks let a stop run before its start. Lowering the flag first makes a run that
     * has not yet reached its isRun check skip its send, and cancel(true) interrupts a run in
     * progress and blocks later ones.
     */
    public static void stopRead(AdvanceParameterTask threadTask, ScheduledFuture<?> scheduledFuture) {
        if (threadTask != null) {
            threadTask.setIsRun(false);
        }
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
    }

    /**
     * Delay 0 sends the write at once and then again every 1000 ms until stopWrite or stopAll;
     * under scheduleAtFixedRate, a run that throws ends all later repeats.
     */
    public void startWrite(String address, String data) {
        mTaskRunWrite = new AdvanceParameterTask(AdvanceParameterThreadType.runWrite, address, data);
        mScheduledFutureWrite = scheduled.scheduleAtFixedRate(mTaskRunWrite, 0, 1000, TimeUnit.MILLISECONDS);
    }


    public void stopWrite() {
        stopRead(mTaskRunWrite, mScheduledFutureWrite);
    }
}
