/*
 * Mutable per-day statistics row with a no-argument constructor and only getters and setters.
 */
package com.telrerel.model.domain;

/**
 * 每天一行的统计：清洗次数、进入次数、离开次数（十进制字符串），time 为当天的毫秒时间戳。
 */
public class CleaningBean {
    /**
     * A boxed Long, so unlike the primitive time it can be null.
     */
    private Long id;
    private long time;
    /**
     * The three counts are stored as decimal strings, so adding to one means parsing it, changing
     * the number and writing the string back.
     */
    private String cleanCount;
    private String inCount;
    private String outCount;

    public CleaningBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCleanCount() {
        return cleanCount;
    }

    public void setCleanCount(String cleanCount) {
        this.cleanCount = cleanCount;
    }

    public String getInCount() {
        return inCount;
    }

    public void setInCount(String inCount) {
        this.inCount = inCount;
    }

    public String getOutCount() {
        return outCount;
    }

    public void setOutCount(String outCount) {
        this.outCount = outCount;
    }
}
