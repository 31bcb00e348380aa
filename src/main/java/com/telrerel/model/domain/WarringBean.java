/*
 * Holds one warning record: a boxed id, a time as a long, the error text and a remark. It is built
 * either all at once or empty and then filled through setters.
 */
package com.telrerel.model.domain;

public class WarringBean {

    /**
     * Boxed Long, so a record can exist without an id; the no-argument constructor leaves it null
     * while time starts at 0.
     */
    private Long id;
    private long time;
    private String thingError;
    private String remark;

    public WarringBean(Long id, long time, String thingError, String remark) {
        this.id = id;
        this.time = time;
        this.thingError = thingError;
        this.remark = remark;
    }

    public WarringBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getThingError() {
        return this.thingError;
    }

    public void setThingError(String thingError) {
        this.thingError = thingError;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
