/*
 * Read-only advertisement record with getters only; every field except screenType is a raw string.
 */
package com.telrerel.model.domain;

/**
 * 一条广告。本地文件名为 "id.扩展名"；screenType 0 为 A 屏，其他为 B 屏。
 */
public class GetAdBean {
    /**
     * Also forms the base of the local file name, so two ads with the same id and extension map to
     * one file.
     */
    private String id;
    private String name;
    private String url;
    private String adType;
    /** "棉花糖宣传广告" 或 "外接广告" */
    private String locationType;
    private int screenType;
    /**
     * Kept as unparsed text; no date handling happens here.
     */
    private String createDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getAdType() {
        return adType;
    }

    public String getLocationType() {
        return locationType;
    }

    public int getScreenType() {
        return screenType;
    }

    public String getCreateDate() {
        return createDate;
    }
}
