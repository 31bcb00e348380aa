/*
 * Read-only description of the newest package, with getters only: an integer version code, a
 * display name, a download address and release text.
 */
package com.telrerel.model.domain;

/**
 * 服务器上最新安装包的信息。
 */
public class ApkInfoBean {
    private int version;
    private String versionName;
    private String downloadUrl;
    private String versionInfo;

    public int getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVersionInfo() {
        return versionInfo;
    }
}
