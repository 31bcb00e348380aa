/*
 * Reacts to a download broadcast by looking up that download in the system DownloadManager and
 * turning its status into DownLoadMessageEvent posts on EventBus. The id comes from the broadcast
 * or, when the broadcast has none, from the last id saved under taskid. The file name comes from a
 * Hawk map of download ids to names. Its extension decides whether the event is an apk event or a
 * media event tagged with the stored screen type. Paused and pending states are only logged.
 */
package com.telrerel.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.orhanobut.hawk.Hawk;
import com.telrerel.base.BaseApplication;
import com.telrerel.model.message.DownLoadMessageEvent;
import com.telrerel.utils.SharedPreferencesUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class DownReceiver extends BroadcastReceiver {
    private static final String TAG = "DownReceiver";
    private DownloadManager downloadManager;
    /**
     * Set in onReceive and read by checkDownloadStatus, so the two must run in that order.
     */
    private long mTaskId;


    @Override
    public void onReceive(Context context, Intent intent) {
        //对应的下载任务，下载状态，下载进度：广播带来的已完成任务，没有时用最近保存的任务
        mTaskId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) SharedPreferencesUtils.getParam("taskid", 0L));
        //下载完成,进行查询
        checkDownloadStatus();
    }

    private void checkDownloadStatus() {

        downloadManager = (DownloadManager) BaseApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        //通过下载的id查找
        query.setFilterById(mTaskId);
        Cursor c = downloadManager.query(query);
        Log.d(TAG, "checkDownloadStatus: 》》》下载");
        // An id that DownloadManager does not know gives an empty cursor, so nothing is posted,
        // and the cursor is still closed below.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            Log.d(TAG, "checkDownloadStatus: 》》》 status=" + status);
            // The screen type defaults to 10 when none is stored, and it is attached only to
            // non-apk events.
            int screenType = Hawk.get("screen_type", 10);
            HashMap<Long, String> map = Hawk.get("download");
            // The name lookup relies on this id already being a key in the Hawk download map.
            String name = map.get(mTaskId);
            // The text after the last dot is the type, e.g. "update.apk" gives "apk"; a name
            // without a dot yields the whole name.
            String fileTyle = name.substring(name.lastIndexOf(".") + 1);
            Log.d(TAG, "checkDownloadStatus: 》》》 fileTyle=" + fileTyle);
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Log.d(TAG, "checkDownloadStatus: >>>下载暂停");
                    break;
                case DownloadManager.STATUS_PENDING:
                    Log.d(TAG, "checkDownloadStatus: >>>下载延迟");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.d(TAG, "checkDownloadStatus: >>>下载完成" + name);
                    if (fileTyle.equals("apk")) {
                        EventBus.getDefault().post(new DownLoadMessageEvent(DownLoadMessageEvent.Type.downloadApkSuccess, name, -1));
                    } else {
                        EventBus.getDefault().post(new DownLoadMessageEvent(DownLoadMessageEvent.Type.success, name, screenType));
                    }
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Log.d(TAG, "checkDownloadStatus: >>>正在下载");
                    int totalSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int currentSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // Float division keeps the ratio from truncating to 0, e.g. 512 of 2048 bytes
                    // gives 0.25 * 100 = 25.
                    int progress = (int) (((float) currentSize) / ((float) totalSize) * 100);
                    Log.d(TAG, "checkDownloadStatus: " + progress);
                    // Progress is posted only for apk downloads; other files report just success
                    // or failure.
                    if (fileTyle.equals("apk")) {
                        EventBus.getDefault().post(new DownLoadMessageEvent(DownLoadMessageEvent.Type.downloadApkProcess, progress, -1));
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.d(TAG, "checkDownloadStatus: >>>下载失败" + name);
                    if (fileTyle.equals("apk")) {
                        EventBus.getDefault().post(new DownLoadMessageEvent(DownLoadMessageEvent.Type.downloadApkFailed, name, -1));
                    } else {
                        EventBus.getDefault().post(new DownLoadMessageEvent(DownLoadMessageEvent.Type.failed, name, screenType));
                    }
                    break;
            }
        }
        c.close();
    }
}
