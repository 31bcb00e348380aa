/*
 * Read-only rule with getters only; the time range stays an unparsed string, and getAd returns the
 * stored list itself.
 */
package com.telrerel.model.domain;

import java.util.List;

/**
 * 广告播放时间规则：time 为时间段（如 "8-10"），ad 为该时间段播放的广告 id。
 */
public class TimeRuleBean {
    private List<String> ad;
    private String time;

    public List<String> getAd() {
        return ad;
    }

    public String getTime() {
        return time;
    }
}
