/*
 * Schedules GeneralParameterTask jobs once a second on a scheduled pool and stops them again. One
 * job reads M17; the others set or reset an address passed in by the caller. Each start builds a
 * fresh task, which clears the shared send queue, and keeps that task and its future in the fields
 * for its kind. The matching stop clears the task's flag and cancels the future.
 */
package com.telrerel.thread.generalparameter;

import android.util.Log;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * description：线程池管理
 */
public class ThreadPoolGeneralParameter {
    
    /**
     * 23 characters long, which fits the tag-length limit that older Android releases enforce.
     */
    private static final String TAG = "ThreadPoolGeneralParame";
    /**
     * Two core threads serve up to three periodic jobs. A fixed-rate run that falls behind starts
     * late rather than overlapping itself.
     */
    private ScheduledThreadPoolExecutor scheduled = new ScheduledThreadPoolExecutor(2);
    private ScheduledFuture<?> mScheduledFutureRst;
    private ScheduledFuture<?> mScheduledFutureSet;
    private ScheduledFuture<?> mScheduledFutureM17;
    private GeneralParameterTask mTaskRunMRst;
    private GeneralParameterTask mTaskRunMSet;
    private GeneralParameterTask mTaskRunM17;

    public ThreadPoolGeneralParameter() {
        scheduled.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public void startALLRead() {
        mTaskRunM17 = new GeneralParameterTask(GeneralParameterThreadType.runM17);
        // First run after 10 ms, then every 1000 ms. If a run throws, every later run of this
        // schedule is suppressed.
        mScheduledFutureM17 = scheduled
                .scheduleAtFixedRate(mTaskRunM17, 10, 1000, TimeUnit.MILLISECONDS);
        Log.d(TAG, "startALLRead: "+mTaskRunM17+":"+mScheduledFutureM17);
    }

    public void stopAll(){
        stopReadM17();
        stopRst();
        stopSet();
    }
    public void stopReadM17() {
        // Acts on whatever task and future were stored last, so a second start before stop leaves
        // the earlier schedule out of its reach.
        stopRead(mTaskRunM17, mScheduledFutureM17);
    }

    public void stopRst() {
        stopRead(mTaskRunMRst, mScheduledFutureRst);
    }

    public void stopSet() {
        stopRead(mTaskRunMSet, mScheduledFutureSet);
    }

    public void startRst(String rstAddr) {
        mTaskRunMRst = new GeneralParameterTask(GeneralParameterThreadType.runRst, rstAddr);
        mScheduledFutureRst = scheduled
                .scheduleAtFixedRate(mTaskRunMRst, 10, 1000, TimeUnit.MILLISECONDS);
    }

    public void startSet(String setAddr) {
        mTaskRunMSet = new GeneralParameterTask(GeneralParameterThreadType.runSet, setAddr);
        mScheduledFutureSet = scheduled
                .scheduleAtFixedRate(mTaskRunMSet, 10, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Null-safe, so stopping a kind that was never started does nothing. The flag is cleared
     * first, so a run that has not yet checked it sends nothing. cancel(true) then interrupts a
     * run in progress and prevents any further runs.
     */
    public static void stopRead(GeneralParameterTask mTask,ScheduledFuture<?> scheduledFuture){
        if (mTask != null){
            mTask.setIsRun(false);
        }
        if (scheduledFuture != null){
            scheduledFuture.cancel(true);
        }
    }
    
}
