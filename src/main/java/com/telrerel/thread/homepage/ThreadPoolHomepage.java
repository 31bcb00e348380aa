/*
 * Starts and stops the homepage's periodic PLC commands on a six-thread scheduled pool. The five
 * kinds are M8 set, set, reset, plain write and D120 write. Each kind starts immediately and then
 * repeats every 1000 ms. Each start builds a new HomepageTask, which clears the shared send queue,
 * and keeps its task and future in that kind's fields. The matching stop clears the task's flag
 * and cancels the future. stopALLRead stops all five kinds, and stopping a kind that was never
 * started does nothing.
 */
package com.telrerel.thread.homepage;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * description：线程池管理
 */
public class ThreadPoolHomepage {
    /**
     * Six core threads, one more than the five periodic kinds.
     */
    private ScheduledThreadPoolExecutor scheduled = new ScheduledThreadPoolExecutor(6);
    private ScheduledFuture<?> mScheduledFutureRst;
    private ScheduledFuture<?> mScheduledFutureSet;
    private ScheduledFuture<?> mScheduledFutureWrite;
    private ScheduledFuture<?> mScheduledFutureM8;
    private ScheduledFuture<?> mScheduledFutureD120;
    private HomepageTask mTaskRunMRst;
    private HomepageTask mTaskRunMSet;
    private HomepageTask mTaskRunWrite;
    /**
     * Capitalised unlike its siblings; only startSetM8 and stopSetM8 read it.
     */
    private HomepageTask MTaskRunM8;
    private HomepageTask mTaskRunD120;

    public ThreadPoolHomepage() {
        // If a submission is rejected, DiscardOldestPolicy drops the oldest queued task and
        // retries the new one.
        scheduled.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    }


    public void startSetM8() {
        MTaskRunM8 = new HomepageTask(HomepageThreadType.runM8);
        // Zero initial delay, so the first M8 set is sent at once; the general-parameter jobs wait
        // 10 ms instead.
        mScheduledFutureM8 = scheduled
                .scheduleAtFixedRate(MTaskRunM8, 0, 1000, TimeUnit.MILLISECONDS);
    }

    public void startRst(String rstAddr) {
        mTaskRunMRst = new HomepageTask(HomepageThreadType.runRst, rstAddr);
        mScheduledFutureRst = scheduled
                .scheduleAtFixedRate(mTaskRunMRst, 0, 1000, TimeUnit.MILLISECONDS);
    }

    public void startSet(String setAddr) {
        mTaskRunMSet = new HomepageTask(HomepageThreadType.runSet, setAddr);
        mScheduledFutureSet = scheduled
                .scheduleAtFixedRate(mTaskRunMSet, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Calling this again before stopWrite replaces both fields, so stopWrite then reaches only the
     * newest schedule. Each call also clears the send queue through the task constructor.
     */
    public void startWrite(String variableAddr, String variableValue) {
        mTaskRunWrite = new HomepageTask(HomepageThreadType.runWrite, variableAddr, variableValue);
        mScheduledFutureWrite = scheduled
                .scheduleAtFixedRate(mTaskRunWrite, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * The value is converted later, on each run, by the task rather than here.
     */
    public void startWriteD120(String variableAddr, String variableValue) {
        mTaskRunD120 = new HomepageTask(HomepageThreadType.runD120, variableAddr, variableValue);
        mScheduledFutureD120 = scheduled
                .scheduleAtFixedRate(mTaskRunD120, 0, 1000, TimeUnit.MILLISECONDS);
    }

    public void stopWriteD120() {
        stopRead(mTaskRunD120, mScheduledFutureD120);
    }

    public void stopWrite() {
        stopRead(mTaskRunWrite, mScheduledFutureWrite);
    }

    public void stopRst() {
        stopRead(mTaskRunMRst, mScheduledFutureRst);
    }

    public void stopSet() {
        stopRead(mTaskRunMSet, mScheduledFutureSet);
    }

    /**
     * Same order as in the general-parameter pool: the flag is cleared first, then cancel(true)
     * interrupts a running send and prevents further runs.
     */
    public static void stopRead(HomepageTask mTask,ScheduledFuture<?> scheduledFuture){
        if (mTask != null){
            mTask.setIsRun(false);
        }
        if (scheduledFuture != null){
            scheduledFuture.cancel(true);
        }
    }
    public void stopSetM8() {
        stopRead(MTaskRunM8, mScheduledFutureM8);
    }

    /**
     * Each stop is null-safe, so this also works when only some kinds were started.
     */
    public void stopALLRead(){
        stopWrite();
        stopRst();
        stopSet();
        stopSetM8();
        stopWriteD120();
    }
}
