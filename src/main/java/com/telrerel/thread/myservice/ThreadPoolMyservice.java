/*
 * Manages the MyserviceTask jobs. Each start method builds a new task of one type and schedules it
 * at a fixed one-second rate on a shared six-thread scheduled pool, keeping the task and its
 * future in a field pair. Each stop method passes that pair to stopRead, which lowers the task's
 * run flag and then cancels its future. Because the task constructor calls
 * SerialPortSendQueue.clear(), every start also acts on the shared send queue. Calling a start
 * twice without its stop overwrites the pair, and the earlier schedule can then no longer be
 * reached by any stop method.
 */
package com.telrerel.thread.myservice;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolMyservice {

    private ScheduledThreadPoolExecutor scheduled;
    private MyserviceTask mTaskRunnX12;
    private ScheduledFuture<?> mScheduledFutureX12;
    private MyserviceTask mTaskRunM600;
    private ScheduledFuture<?> mScheduledFutureM600;
    private MyserviceTask mTaskRunMRstRM10;
    private ScheduledFuture<?> mScheduledFutureRstRM10;
    private MyserviceTask mTaskRunMSetMM10;
    private ScheduledFuture<?> mScheduledFutureSetMM10;
    private MyserviceTask mTaskRunM3;
    private ScheduledFuture<?> mScheduledFutureM3;
    private MyserviceTask mTaskRunMMM3;
    private ScheduledFuture<?> mScheduledFutureMMM3;
    private MyserviceTask mTaskRunMRst;
    private ScheduledFuture<?> mScheduledFutureRst;
    private MyserviceTask mTaskRunMSet;
    private ScheduledFuture<?> mScheduledFutureSet;
    private MyserviceTask mTaskRunWrite;
    private ScheduledFuture<?> mScheduledFutureWrite;
    private MyserviceTask MTaskRunM17;
    private ScheduledFuture<?> mScheduledFutureM17;
    private ScheduledFuture<?> mScheduledFutureM8;
    private MyserviceTask MTaskRunM8;
    private ScheduledFuture<?> mScheduledFutureD120;
    private MyserviceTask mTaskRunD120;
    private ScheduledFuture<?> mScheduledFutureDD120;
    private MyserviceTask mTaskRunDD120;
    private MyserviceTask mTaskRunD2;
    private ScheduledFuture<?> mScheduledFutureD2;

    public ThreadPoolMyservice() {
        // Core size 6. When more periodic tasks are due than there are threads, later runs wait
        // for a free thread, and a fixed-rate task never overlaps itself.
        this.scheduled = new ScheduledThreadPoolExecutor(6);
        // Rejected submissions go to DiscardOldestPolicy instead of raising
        // RejectedExecutionException.
        this.scheduled.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * 开始置位MM3
     */
    public void startSetMM3(String address) {
        // Type runnMM3 sends id 33 with the label "M" plus the address. The first run is
        // immediate, then one run every 1000 ms.
        mTaskRunM3 = new MyserviceTask(MyserviceThreadType.runnMM3, address);
        mScheduledFutureM3 = scheduled.scheduleAtFixedRate(mTaskRunM3, 0, 1000, TimeUnit.MILLISECONDS);
    }

    public void stopSetMM3() {
        stopRead(mTaskRunM3, mScheduledFutureM3);
    }

    /**
     * 开始读取M600、X12、D2
     */
    public void startALLRead() {

        // The three reads start together at delay 0 but stop separately, through stopReadM600,
        // stopReadX12 and stopReadD2. None of them takes an address.
        mTaskRunM600 = new MyserviceTask(MyserviceThreadType.runM600);
        mScheduledFutureM600 = scheduled.scheduleAtFixedRate(mTaskRunM600, 0, 1000, TimeUnit.MILLISECONDS);
        mTaskRunnX12 = new MyserviceTask(MyserviceThreadType.runX12);
        mScheduledFutureX12 = scheduled.scheduleAtFixedRate(mTaskRunnX12, 0, 1000, TimeUnit.MILLISECONDS);
        mTaskRunD2 = new MyserviceTask(MyserviceThreadType.runD2);
        mScheduledFutureD2 = scheduled.scheduleAtFixedRate(mTaskRunD2, 0, 1000, TimeUnit.MILLISECONDS);


    }

    /**
     * 停止读取D2
     */
    public void stopReadD2() {

        stopRead(mTaskRunD2, mScheduledFutureD2);
    }

    //开始置位M8
    public void startSetM8() {

        // Sets the fixed operand M8, so the task needs no address.
        MTaskRunM8 = new MyserviceTask(MyserviceThreadType.runM8);
        mScheduledFutureM8 = scheduled.scheduleAtFixedRate(MTaskRunM8, 0, 1000, TimeUnit.MILLISECONDS);
    }

    //开始置位M17
    public void startSetM17() {

        MTaskRunM17 = new MyserviceTask(MyserviceThreadType.runM17);
        mScheduledFutureM17 = scheduled.scheduleAtFixedRate(MTaskRunM17, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 开启复位线程
     */
    public void startRst(String address) {
        // Resets the address given here on every tick until stopRst is called.
        this.mTaskRunMRst = new MyserviceTask(MyserviceThreadType.runRst, address);
        mScheduledFutureRst = scheduled.scheduleAtFixedRate(mTaskRunMRst, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 开启DD写线程
     */
    public void startWriteDD120(String paraAddress, String data) {
        // data is run through HexUtils.hexStr2BinStr before each write, so it is taken as a hex
        // string.
        this.mTaskRunDD120 = new MyserviceTask(MyserviceThreadType.runDD120, paraAddress, data);
        mScheduledFutureDD120 = scheduled.scheduleAtFixedRate(mTaskRunDD120, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 停止DD写线程
     */
    public void stopWriteDD120() {

        stopRead(mTaskRunDD120, mScheduledFutureDD120);
    }

    /**
     * 开启W写线程
     */
    public void startWriteD120(String paraAddress, String data) {
        this.mTaskRunD120 = new MyserviceTask(MyserviceThreadType.runD120, paraAddress, data);
        mScheduledFutureD120 = scheduled.scheduleAtFixedRate(mTaskRunD120, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 停止W写线程
     */
    public void stopWriteD120() {

        stopRead(mTaskRunD120, mScheduledFutureD120);
    }

    /**
     * 停止读取X12
     */
    public void stopReadX12() {

        stopRead(mTaskRunnX12, mScheduledFutureX12);
    }


    /**
     * 开启置位线程
     */
    public void startSet(String address) {
        this.mTaskRunMSet = new MyserviceTask(MyserviceThreadType.runSet, address);
        mScheduledFutureSet = scheduled.scheduleAtFixedRate(mTaskRunMSet, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 开启写线程
     */
    public void startWrite(String paraAddress, String data) {
        // The plain write sends data as given, without the hex conversion the D120 and DD120
        // writes use, and goes through SerialPortManager rather than the queue.
        this.mTaskRunWrite = new MyserviceTask(MyserviceThreadType.runWrite, paraAddress, data);
        mScheduledFutureWrite = scheduled.scheduleAtFixedRate(mTaskRunWrite, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 停止写线程
     */
    public void stopWrite() {

        stopRead(mTaskRunWrite, mScheduledFutureWrite);
    }


    /**
     * 停止复位线程
     */
    public void stopRst() {

        stopRead(mTaskRunMRst, mScheduledFutureRst);
    }

    /**
     * 停止置位
     */
    public void stopSet() {


        stopRead(mTaskRunMSet, mScheduledFutureSet);
    }

    /**
     * 停止M600
     */
    public void stopReadM600() {


        stopRead(mTaskRunM600, mScheduledFutureM600);
    }

    /**
     * 停止线程
     * threadTask		对应的线程
     *
     * scheduledFuture	最后一次计划任务
     */
    public static void stopRead(MyserviceTask threadTask, ScheduledFuture<?> scheduledFuture) {
        // The run flag is lowered first, then cancel(true) is called. A run that has already
        // started skips its send even if the interrupt does not stop it, and no later run begins.
        // The null checks turn stopping a never-started task into a no-op.
        if (threadTask != null)
            threadTask.setIsRun(false);
        if (scheduledFuture != null)
            scheduledFuture.cancel(true);
    }

    /**
     * 停止置位M17
     */
    public void stopSetM17() {


        stopRead(MTaskRunM17, mScheduledFutureM17);
    }

    /**
     * 停止置位M8
     */
    public void stopSetM8() {

        stopRead(MTaskRunM8, mScheduledFutureM8);
    }

    /**
     * 停止读写、置位、复位线程
     */
    public void stopALLRead() {
        // Does not stop MM3, RM10, MM10 or MMM3. Those need stopSetMM3, stopRstRM10, stopSetMM10
        // and stopSetMMM3.
        this.stopWrite();
        // Each call is a no-op for a pair that was never started, because stopRead skips nulls.
        this.stopRst();
        this.stopSet();
        this.stopReadM600();
        this.stopSetM8();
        this.stopSetM17();
        this.stopWriteD120();
        this.stopWriteDD120();
        this.stopReadX12();

        this.stopReadD2();

    }

    /**
     * 开始复位RM10（延迟10毫秒启动）
     */
    public void startRstRM10(String address) {
        this.mTaskRunMRstRM10 = new MyserviceTask(MyserviceThreadType.runRstRM10, address);
        // The initial delay is 10 ms instead of 0, so runs fall at 10, 1010 and 2010 ms after the
        // call rather than at 0, 1000 and 2000.
        mScheduledFutureRstRM10 = scheduled.scheduleAtFixedRate(mTaskRunMRstRM10, 10, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 开始置位MM10（延迟10毫秒启动）
     */
    public void startSetMM10(String address) {
        this.mTaskRunMSetMM10 = new MyserviceTask(MyserviceThreadType.runSetMM10, address);
        // Uses the same 10 ms offset as startRstRM10. Both tasks send id 10 and differ only in
        // frame kind and label prefix.
        mScheduledFutureSetMM10 = scheduled.scheduleAtFixedRate(mTaskRunMSetMM10, 10, 1000, TimeUnit.MILLISECONDS);
    }


    /**
     * 停止复位RM10
     */
    public void stopRstRM10() {

        stopRead(mTaskRunMRstRM10, mScheduledFutureRstRM10);
    }

    /**
     * 停止置位MM10
     */
    public void stopSetMM10() {

        stopRead(mTaskRunMSetMM10, mScheduledFutureSetMM10);
    }

    /**
     * 停止置位MMM3
     */
    public void stopSetMMM3() {


        stopRead(mTaskRunMMM3, mScheduledFutureMMM3);
    }

    /**
     * 开始置位MMM3
     */
    public void startSetMMM3(String address) {
        // Type runnMMM3 sends id 3 with the label "MM" plus the address. Only stopSetMMM3 stops
        // it.
        this.mTaskRunMMM3 = new MyserviceTask(MyserviceThreadType.runnMMM3, address);
        mScheduledFutureMMM3 = scheduled.scheduleAtFixedRate(mTaskRunMMM3, 0, 1000, TimeUnit.MILLISECONDS);
    }

}
