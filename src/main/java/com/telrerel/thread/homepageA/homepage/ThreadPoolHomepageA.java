/*
 * Starts and stops the three HomepageATask reads of D169, D170 and D172, each run at a fixed
 * one-second rate on a shared three-thread scheduled pool. startAll builds fresh tasks and keeps
 * their futures in fields. stopAll hands each task and future pair to stopRead, which lowers the
 * task's run flag and then cancels the future.
 */
package com.telrerel.thread.homepageA.homepage;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHomepageA {

    private ScheduledThreadPoolExecutor scheduled;
    private HomepageATask mTaskRunD172;
    private ScheduledFuture<?> mScheduledFutureD172;
    private HomepageATask mTaskRunD169;
    private ScheduledFuture<?> mScheduledFutureD170;
    private HomepageATask mTaskRunD170;
    private ScheduledFuture<?> mScheduledFutureD169;

    public ThreadPoolHomepageA() {
        this.scheduled = new ScheduledThreadPoolExecutor(3);
        // Rejected submissions go to DiscardOldestPolicy instead of raising
        // RejectedExecutionException.
        this.scheduled.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    //读取线程
    public void startAll() {
        // The first run is immediate, then every 1000 ms. Calling startAll again before stopAll
        // overwrites these fields, so stopAll reaches only the latest three schedules.
        mTaskRunD169 = new HomepageATask(HomepageAThreadType.runD169);
        mScheduledFutureD169 = scheduled.scheduleAtFixedRate(mTaskRunD169, 0, 1000, TimeUnit.MILLISECONDS);
        mTaskRunD170 = new HomepageATask(HomepageAThreadType.runD170);
        mScheduledFutureD170 = scheduled.scheduleAtFixedRate(mTaskRunD170, 0, 1000, TimeUnit.MILLISECONDS);
        mTaskRunD172 = new HomepageATask(HomepageAThreadType.runD172);
        mScheduledFutureD172 = scheduled.scheduleAtFixedRate(mTaskRunD172, 0, 1000, TimeUnit.MILLISECONDS);

    }

    /**
     * 停止线程
     * <p>
     * threadTask		对应的线程
     *
     * scheduledFuture	最后一次计划任务
     */
    public static void stopRead(HomepageATask threadTask, ScheduledFuture<?> scheduledFuture) {
        // The flag is lowered before cancel(true), so a run already executing skips its send even
        // if the interrupt does not stop it. The null checks let stopping happen before startAll.
        if (threadTask != null)
            threadTask.setIsRun(false);
        if (scheduledFuture != null)
            scheduledFuture.cancel(true);
    }


    //停止所有读取线程
    public void stopAll() {
        ThreadPoolHomepageA.stopRead(mTaskRunD169, mScheduledFutureD169);
        ThreadPoolHomepageA.stopRead(mTaskRunD170, mScheduledFutureD170);
        ThreadPoolHomepageA.stopRead(mTaskRunD172, mScheduledFutureD172);

    }


    public void stopALLRead() {

        this.stopAll();
    }
}
