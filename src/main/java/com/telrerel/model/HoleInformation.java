/*
 * Holds the live state of one squat position as plain mutable fields behind getter and setter
 * pairs, with no logic of its own. The constructor fixes the starting state and the entry time.
 * Every other field keeps its Java default or its initializer until a setter changes it, and
 * nothing here enforces the state codes or the order in which they change.
 */
package com.telrerel.model;

/**
 * 一个蹲位的状态：1 有人，2 空闲或已排队，3 有人超过 10 秒，4 刚离开，0 可清洗。
 */
public class HoleInformation {
    /**
     * Any int is accepted here; this class does not check it against the five codes in the class
     * comment.
     */
    private int state;
    /** 进入（state 1）的时间，毫秒 */
    private long timeDuration;
    /** 离开（state 4）的时间，毫秒 */
    private long outTimeDuration;
    /** 人体传感器 "0"/"1" */
    private String bodySensor;
    /**
     * Kept apart from bodySensor; no method here derives one from the other.
     */
    private boolean inBodySensor;
    /** 上传的使用状态 "0" 无人、"1" 有人、"2" 清洗；在第一次读到 PLC 之前就会被比较和上传，所以从 "0" 开始 */
    private String userStates = "0";
    /** 是否有人 */
    private boolean userAndEmpty;

    /**
     * Sets only state and entry time; outTimeDuration stays 0, bodySensor null and userAndEmpty
     * false.
     */
    public HoleInformation(int state, long timeDuration) {
        this.state = state;
        this.timeDuration = timeDuration;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTimeDuration() {
        return timeDuration;
    }

    public void setTimeDuration(long timeDuration) {
        this.timeDuration = timeDuration;
    }

    public long getOutTimeDuration() {
        return outTimeDuration;
    }

    public void setOutTimeDuration(long outTimeDuration) {
        this.outTimeDuration = outTimeDuration;
    }

    public String getBodySensor() {
        return bodySensor;
    }

    public void setBodySensor(String bodySensor) {
        this.bodySensor = bodySensor;
    }

    public boolean isInBodySensor() {
        return inBodySensor;
    }

    public void setInBodySensor(boolean inBodySensor) {
        this.inBodySensor = inBodySensor;
    }

    public String getUserStates() {
        return userStates;
    }

    public void setUserStates(String userStates) {
        this.userStates = userStates;
    }

    public boolean isUserAndEmpty() {
        return userAndEmpty;
    }

    public void setUserAndEmpty(boolean userAndEmpty) {
        this.userAndEmpty = userAndEmpty;
    }
}
