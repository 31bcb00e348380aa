/*
 * Type codes selecting MyserviceTask branches; several differ from the sent id, e.g. runD2 (22)
 * sends 1002.
 */
package com.telrerel.thread.myservice;

/**
 * 定时任务的类型
 */
public interface MyserviceThreadType {

    int runRst = 0, runSet = 1, runWrite = 2;
    int runnMMM3 = 333, runRstRM10 = 10, runSetMM10 = 101, runM17 = 17, runnMM3 = 33;
    int runD2 = 22;
    int runM8 = 8;
    int runD120 = 120, runDD120 = 121;
    int runX12 = 12, runM600 = 600;
}
