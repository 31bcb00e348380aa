/*
 * Immutable download event: type says which outcome it reports, data is an untyped Object that the
 * receiver casts, and screenType separates the two ad screens from other downloads.
 */
package com.telrerel.model.message;

/**
 * 下载结果事件：data 为文件名或进度，screenType 0 为 A 屏、1 为 B 屏，其他下载为 -1。
 */
public class DownLoadMessageEvent {
    /**
     * Six outcomes: a single file's success or failure, all files done, and the package download's
     * success, progress and failure.
     */
    public enum Type {
        success, failed, downloadAll, downloadApkSuccess, downloadApkProcess, downloadApkFailed
    }

    private final Type type;
    private final Object data;
    private final int screenType;

    public DownLoadMessageEvent(Type type, Object data, int screenType) {
        this.type = type;
        this.data = data;
        this.screenType = screenType;
    }

    public Type getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public int getScreenType() {
        return screenType;
    }
}
