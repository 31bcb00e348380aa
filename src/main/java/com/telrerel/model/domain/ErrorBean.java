/*
 * Write-only fault record: it has three string setters and no getters, so nothing in this class
 * reads the values back.
 */
package com.telrerel.model.domain;

/**
 * 一条故障：时间、内容、备注。
 */
public class ErrorBean {
    private String time;
    private String thingError;
    private String remark;

    public void setTime(String time) {
        this.time = time;
    }

    public void setThingError(String thingError) {
        this.thingError = thingError;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
