package com.telrerel.model;

/**
 * 全局设置，由 BaseApplication 启动时按设置页保存的值填入。
 */
public class Global {
    /** 串口设备路径，如 /dev/ttyS4 */
    public static String dev;
    /** 复位前允许的连续清洗次数 */
    public static int cleanCount;
    /** 已设置的定时清洗闹钟个数 */
    public static int alarmNumber;
}
