/*
 * Holds one device's reported state as a mutable bean: several ids, cabinet and furnace values
 * kept as strings, a position as two doubles, and counters for cleaner, people flow, odor and
 * disinfectant. Each field has a plain getter and setter with no checks, so whatever is passed,
 * including null strings, is stored and returned as given. Numeric fields are primitives except
 * odorConcentration, which is the only one that can be null.
 */
package com.telrerel.model.domain;

public class HeartbeatBean {

    private String deviceId;
    private String cabinetHd;
    private String cabinetTm;
    private String clientId;
    private String furnaceSp;
    private String furnaceTm;
    /**
     * Kept as a plain string; nothing here parses it or enforces a format, so comparing update
     * times is left to the caller.
     */
    private String lastUpdateTime;
    /**
     * Primitive doubles, so an unset position reads as 0.0 rather than null, and that cannot be
     * told apart from a real zero coordinate.
     */
    private double latitude;
    private double longitude;
    private String managerId;
    private String netWorkingMode;
    private String gtClientId;// 个推ClientId
    /**
     * Like disinfectant, a primitive int that reads as 0 until it is set.
     */
    private int cleaner;
    /**
     * Held as a long so the count can grow past the int range without wrapping.
     */
    private long peopleCounting;//人流量统计
    /**
     * Boxed Integer, unlike the other counters, so it stays null until set; unboxing
     * getOdorConcentration() into an int before that throws NullPointerException.
     */
    private Integer odorConcentration;
    private int disinfectant;

    public long getPeopleCounting() {
        return peopleCounting;
    }

    public void setPeopleCounting(long peopleCounting) {
        this.peopleCounting = peopleCounting;
    }

    public int getDisinfectant() {
        return disinfectant;
    }

    public void setDisinfectant(int disinfectant) {
        this.disinfectant = disinfectant;
    }

    public Integer getOdorConcentration() {
        return odorConcentration;
    }

    /**
     * Accepts null, which puts the value back into its unset state.
     */
    public void setOdorConcentration(Integer odorConcentration) {
        this.odorConcentration = odorConcentration;
    }

    public int getCleaner() {
        return cleaner;
    }

    public void setCleaner(int cleaner) {
        this.cleaner = cleaner;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCabinetHd() {
        return cabinetHd;
    }

    public void setCabinetHd(String cabinetHd) {
        this.cabinetHd = cabinetHd;
    }

    public String getCabinetTm() {
        return cabinetTm;
    }

    public void setCabinetTm(String cabinetTm) {
        this.cabinetTm = cabinetTm;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getFurnaceSp() {
        return furnaceSp;
    }

    public void setFurnaceSp(String furnaceSp) {
        this.furnaceSp = furnaceSp;
    }

    public String getFurnaceTm() {
        return furnaceTm;
    }

    public void setFurnaceTm(String furnaceTm) {
        this.furnaceTm = furnaceTm;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getNetWorkingMode() {
        return netWorkingMode;
    }

    public void setNetWorkingMode(String netWorkingMode) {
        this.netWorkingMode = netWorkingMode;
    }

    public String getGtClientId() {
        return gtClientId;
    }

    public void setGtClientId(String gtClientId) {
        this.gtClientId = gtClientId;
    }

}
