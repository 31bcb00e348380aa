package com.telrerel.model;

/**
 * 心跳包里上报的设备实时数据，MyService 每 5 分钟复制到 HeartbeatBean 上传。
 */
public class Heartbeat {
    /** 个推 clientId */
    public static String clientId;
    /** 设备 id，请求里作为 "clientId" 上传 */
    public static String deviceId;
    public static String managerId;
    public static String lastUpdateTime;
    /** 柜内湿度 */
    public static String cabinetHd;
    /** 柜内温度 */
    public static String cabinetTm;
    public static String furnaceTm;
    public static double latitude;
    public static double longitude;
    /** 氨气浓度 */
    public static int odorConcentration;
    public static int cleaner;
    public static int disinfectant;
    /** 人流量统计 */
    public static long peopleCounting;
    /** "4g"、"wifi" 或 "no" */
    public static String netWorkingMode;
}
