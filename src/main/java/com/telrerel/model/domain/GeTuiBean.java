/*
 * Carries four string values, kind, kind_data, netTime and webTime, each with a plain getter and
 * setter that store and return it unchanged.
 */
package com.telrerel.model.domain;

public class GeTuiBean {

    private String kind_data;
    private String kind;
    private String netTime;
    private String webTime;

    public String getNetTime() {
        return netTime;
    }

    public void setNetTime(String netTime) {
        this.netTime = netTime;
    }

    public String getWebTime() {
        return webTime;
    }

    public void setWebTime(String webTime) {
        this.webTime = webTime;
    }

    public String getKind_data() {
        return kind_data;
    }

    public void setKind_data(String kind_data) {
        this.kind_data = kind_data;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    /**
     * Prints every field as name='value' in declaration order, so an unset field shows inside the
     * quotes as null, e.g. GeTuiBean{kind_data='x', kind='y', netTime='null', webTime='null'}.
     */
    @Override
    public String toString() {
        return "GeTuiBean{" +
                "kind_data='" + kind_data + '\'' +
                ", kind='" + kind + '\'' +
                ", netTime='" + netTime + '\'' +
                ", webTime='" + webTime + '\'' +
                '}';
    }
}
