/*
 * File helpers for listing a directory by name suffix, getting a stable device id, and deleting
 * recursively.
 */
package com.telrerel.utils;

import android.provider.Settings;
import android.text.TextUtils;

import com.telrerel.base.BaseApplication;

import java.io.File;
import java.io.FileFilter;
import java.util.UUID;

public class FileUtil {

    /**
     * 目录下文件名以 extension 结尾的文件（"" 为全部文件，不含子目录）；目录不存在时返回空数组。
     */
    public static File[] getAllFiles(String dirPath, final String extension) {
        File[] files = new File(dirPath).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // endsWith("") is true for every name, so an empty extension keeps all plain
                // files; the match is case-sensitive, so ".MP4" does not match ".mp4".
                return file.isFile() && file.getName().endsWith(extension);
            }
        });
        // listFiles returns null when the path is missing or is not a directory.
        return files == null ? new File[0] : files;
    }

    /**
     * 设备号：ANDROID_ID；取不到时生成一个并保存，以后一直使用它。
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(BaseApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = (String) SharedPreferencesUtils.getParam("device_id", "");
            if (TextUtils.isEmpty(id)) {
                // A random UUID without its dashes leaves 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                SharedPreferencesUtils.setParam("device_id", id);
            }
        }
        return id;
    }

    /** 删除文件；目录连同其内容一起删除。 */
    public static void deleteFile(File file) {
        // A plain file gives null here and skips the loop; a directory's children are removed
        // first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The boolean result is ignored, so a failed delete is silent.
        file.delete();
    }
}
