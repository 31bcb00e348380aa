/*
 * Type codes for HomepageATask; each value is also the command id it sends.
 */
package com.telrerel.thread.homepageA.homepage;

/**
 * 定时任务的类型
 */
public interface HomepageAThreadType {

    int runD172 = 172;
    int runD169 = 169;
    int runD170 = 170;
}
