/*
 * Queues file downloads through Android's DownloadManager and tracks APK download progress.
 * onStartCommand reads a "download" bundle from an Intent and picks one of two routes. An APK goes
 * to /apk as mht.apk; an ad file goes to /leftvideoimg or /rightvideoimg depending on screen type.
 * Every queued id is stored in the Hawk map "download" together with its file name. For APKs,
 * mTaskId is set and a Handler loop calls queryState every 100 ms, sends byte counts as message
 * 1001 and forwards them to the ProgressUpdate listener until the status reads successful.
 */
package com.telrerel.service;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.hawk.Hawk;
import com.telrerel.base.BaseApplication;
import com.telrerel.utils.FileUtil;
import com.telrerel.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownPresenter {
    /**
     * Application context comes from BaseApplication, so the singleton never holds an Activity.
     */
    Context context= BaseApplication.getContext();
    private DownloadManager mDownloadManager;
    private ProgressUpdate progressUpdate;
    /**
     * Decides whether QueryRunnable schedules itself again. It is set true for each APK download
     * and false only in stopQuery.
     */
    private  boolean isRuning=true;
    /**
     * Only APK downloads set this id, so queryState and remove act on the latest APK, never on ad
     * downloads. It starts at 0, which startQuery treats as "nothing to poll".
     */
    private long mTaskId;//下载编号
    private static DownPresenter mDownPresenter;
    static final String TAG="DownPresenter";
    /**
     * The first call builds the instance. Its mHandler field binds to the calling thread's Looper,
     * so that first call must run on a thread that has one, such as the main thread.
     */
    public static DownPresenter getInstance(){
       if(null==mDownPresenter){
          synchronized (DownPresenter.class){
              mDownPresenter=new DownPresenter();
          }
       }
        return mDownPresenter;
    }
    private DownPresenter() {
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
    private final QueryRunnable mQueryProgressRunnable = new QueryRunnable();

    /**
     * Bundle keys: "downloadtype" equal to "apk" picks the APK route using "downloadApkUrl". Any
     * other value is used as the file extension for "downloadUrl". A missing "scrrentype" reads as
     * 0, the left screen.
     */
    public void onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null){
            Bundle downloadBundle=intent.getBundleExtra("download");
            if(downloadBundle!=null) {
                String downloadUrl = downloadBundle.getString("downloadUrl");
                String title = downloadBundle.getString("title");
                String description = downloadBundle.getString("downloadtype");
                String download_name = downloadBundle.getString("download_name");
                int screenType = downloadBundle.getInt("scrrentype");
                if (description.equals("apk")) {
                    String downloadApkUrl = downloadBundle.getString("downloadApkUrl");
                    if (!TextUtils.isEmpty(downloadApkUrl)) {
                        long downloadId = downloadApk(downloadApkUrl, title, description);
                        // mTaskId must hold the new id before startQuery, since the poll filters
                        // DownloadManager by it.
                        mTaskId = downloadId;
                        isRuning = true;
                        startQuery();
                        SharedPreferencesUtils.setParam("taskid", downloadId);
                        // downloadApk has just saved "apkname", so this reads the fixed name
                        // mht.apk.
                        String filename = (String) SharedPreferencesUtils.getParam("apkname", "");
                        // The whole map is read, extended and written back. Entries build up
                        // across downloads, and a repeated id replaces its old name.
                        Map<Long, String> map = Hawk.get("download", new HashMap<Long, String>());
                        map.put(downloadId, filename);
                        Hawk.put("download", map);
                    }
                } else {
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        long downloadId = downloadAd(downloadUrl, title, description, screenType);
                        SharedPreferencesUtils.setParam("taskid",downloadId);
                        // "filename" was just saved by downloadAd for this download.
                        String filename = (String) SharedPreferencesUtils.getParam("filename", "");
                        Map<Long, String> map = Hawk.get("download", new HashMap<Long, String>());
                        map.put(downloadId, filename);
                        Hawk.put("download", map);
                    }
                }
            }
        }
    }
    /**
     * 下载广告
     */
    private long downloadAd(String url, String title, String description, int screenType) {
        Log.d(TAG, "downloadAd: url=" + url);
        Uri uri = Uri.parse(url);
        Log.d(TAG, "downloadAd: getPath=" + uri.getPath());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // getName drops any directory part of the title. For example, title "ads/spring" with
        // description "mp4" gives "spring.mp4".
        String filename = new File(title + "." + description).getName();
        DownloadManager downloadManager = null;
        // 0 means the left directory; any other value means the right one. The choice is also
        // saved as Hawk "screen_type" 0 or 1.
        if (screenType == 0) {
            Hawk.put("screen_type", 0);
            Log.d(TAG, "downloadAd: 下载：" + filename);
            File appDir = new File("/leftvideoimg");
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            // An earlier file with the same name is deleted so that the name saved under
            // "filename" refers to the new download.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/leftvideoimg/" + filename);
            if (file.isFile()) {
                file.delete();
            }
            request.setDestinationInExternalPublicDir("/leftvideoimg", filename);
            SharedPreferencesUtils.setParam("filename", filename);
            request.setVisibleInDownloadsUi(true);//设置显示UI
            request.setTitle(title);
            //获取系统的DownloadManager对象
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        } else {//右侧屏吧
            Hawk.put("screen_type", 1);
            File appDir = new File("/rightvideoimg");
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/rightvideoimg/" + filename);
            if (file.isFile()) {
                file.delete();
            }
            Log.d(TAG, "downloadAd: 下载：" + filename);
            request.setDestinationInExternalPublicDir("/rightvideoimg", filename);
            SharedPreferencesUtils.setParam("filename", filename);
            request.setVisibleInDownloadsUi(true);//设置显示UI
            request.setTitle(title);
            //获取系统的DownloadManager对象
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        // The returned id is the key the caller stores in the "download" map.
        return downloadManager.enqueue(request);
    }

    public interface ProgressUpdate {
        public void onProgressUpdate(double progress, double progress2);
    }

    /**
     * Runs on mHandler's thread. After each poll it posts itself again 100 ms later, but only
     * while isRuning holds.
     */
    private class QueryRunnable implements Runnable {
        @Override
        public void run() {
            queryState();
            Log.d(TAG, "QueryRunnablerun: ");
            if(isRuning){
                mHandler.postDelayed(mQueryProgressRunnable, 100);
            }
        }
    }

    /**
     * Cancels and removes the current APK task in DownloadManager.
     */
    public void remove() {
        mDownloadManager.remove(mTaskId);
    }
    /**
     * 下载apk
     */
    private long downloadApk(String url, String title, String description) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The name is fixed, so every APK download targets the same file.
        String filename = "mht.apk";
        // 设置下载后文件存放的位置  外部
        File externalFilesDir = context.getExternalFilesDir("apk");
        // The public apk directory under external storage, where
        // setDestinationInExternalPublicDir("/apk", ...) writes, is passed to FileUtil.deleteFile
        // when it exists.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/apk/");
        if (file.exists()) {
            FileUtil.deleteFile(file);
        }
        if (externalFilesDir != null && !externalFilesDir.exists()) {
            externalFilesDir.mkdir();
        }
        File files = context.getExternalFilesDir("apk/mht.apk");
        Log.d(TAG, "downloadApk: 下载:" + (files != null ? files.getAbsolutePath() : null));
        if (files != null && files.exists()) {
            files.delete();
        }
        request.setDestinationInExternalPublicDir("/apk", filename);
        SharedPreferencesUtils.setParam("apkname",filename);
        request.setVisibleInDownloadsUi(true);//设置显示UI
        request.setTitle(title);
        //获取系统的DownloadManager对象
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Log.d(TAG, "downloadApk: 下载apk");
        long downloadId = downloadManager.enqueue(request);
        startQuery();
        return downloadId;

    }
    /**
     * 开始查询下载进度
     */
    private void startQuery() {
        // An id of 0 means no APK has been queued yet, so polling is not started.
        if (mTaskId != 0) {
            mHandler.post(mQueryProgressRunnable);
            Log.d(TAG, "startQuery: ");
        }
    }

    //下载状态
    private void queryState() {
        Cursor c = mDownloadManager.query(new DownloadManager.Query().setFilterById(mTaskId));
        if (c != null && c.moveToFirst()) {
            // Only STATUS_SUCCESSFUL stops polling. A failed download is only logged, so the loop
            // keeps running while isRuning stays true.
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_RUNNING:
                    Log.d(TAG, "queryState: 下载中");
                    break;

                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.d(TAG, "queryState: 下载成功");
                    stopQuery();
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.d(TAG, "queryState: 下载失败");
                    break;
            }
        }

        // The cursor is checked again for a first row. An empty result closes it and returns
        // without reporting progress.
        if (c != null) {
            if (!c.moveToFirst()) {
                if (!c.isClosed()) {
                    c.close();
                }
                return;
            }
            int mDownload_so_far = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int mDownload_all = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            Message msg = Message.obtain();
            // DownloadManager reports the total as -1 until the size is known, so no message is
            // sent yet. For example, 512 of 2048 bytes sends arg1=512 and arg2=2048.
            if (mDownload_all > 0) {
                msg.what = 1001;
                msg.arg1 = mDownload_so_far;
                msg.arg2 = mDownload_all;
                mHandler.sendMessage(msg);
            }

            if (!c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Setting the flag and removing pending callbacks stops the loop whether or not a run is
     * already queued.
     */
    private void stopQuery() {
        isRuning=false;
        mHandler.removeCallbacks(mQueryProgressRunnable);
    }

    /**
     * Bound to the Looper of the thread that created the instance. Both the polling runnable and
     * the 1001 messages run there, so the listener is called on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                Log.d(TAG, "handleMessage msg.arg1:  "+msg.arg1);
                Log.d(TAG, "handleMessage msg.arg2: "+msg.arg2);
                if (progressUpdate != null) {
                    // The listener gets raw byte counts widened to double, not a fraction. With no
                    // listener set, progress is dropped.
                    progressUpdate.onProgressUpdate(msg.arg1, msg.arg2);
                }
            }
        }

    };

    /**
     * Replaces any earlier listener. Passing null stops forwarding without stopping the poll.
     */
    public void setProgressUpdate(ProgressUpdate progressUpdate) {
        this.progressUpdate = progressUpdate;
    }
}
