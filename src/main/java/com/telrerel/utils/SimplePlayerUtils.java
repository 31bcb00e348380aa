/*
 * Plays a list of files in rotation, using a MediaPlayer on a SurfaceView for ".mp4" files and
 * Glide on an ImageView for ".png" files. setFileData loads the list and resets the position, and
 * playVideo shows the current item. Completion, player errors and a ten-second timer for images
 * all call playNext, which advances and wraps the index, so the rotation continues until
 * onDestroy. A Handler switches which view is visible and loads images from the static mPath set
 * by playVideo. setImageView must be called before playback because the handler uses the ImageView
 * for both kinds of item.
 */
package com.telrerel.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telrerel.base.BaseApplication;
import com.wuxiaolong.androidutils.library.LogUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SimplePlayerUtils implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Created in setup and set to null by onDestroy; the background consumer checks for null
     * before touching it.
     */
    private MediaPlayer iMediaPlayer;
    private SurfaceHolder holder;
    private SurfaceView mSurfaceView;
    private String TAG = "SimplePlayer";
    private Surface surface;
    /**
     * Handler() binds to the Looper of the constructing thread, so the object must be built on the
     * main thread for the view changes in handleMessage to be legal.
     */
    private final SimplePlayerUtils.MyHandler mHandler;
    private List<File> playList = new ArrayList<>();
    private int index; //代表轮播播放 图片和视频的
    /**
     * Set to true by onDestroy so queued background work skips the released player.
     */
    private boolean error = false;
    /**
     * Static, so it is shared by all instances; handleMessage reads it after message 2 to know
     * which image to load.
     */
    private static String mPath;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private ImageView mImageView;

    /**
     * Mutes both channels; the player must not have been released yet.
     */
    public void CloseVolume() {
        iMediaPlayer.setVolume(0,0);
    }

    public void setImageView(ImageView mIv) {
        mImageView = mIv;

    }


    /**
     * If surfaceView is null, no surface callback is registered and video has nowhere to render.
     */
    public SimplePlayerUtils(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
        mHandler = new MyHandler();
        LogUtil.d(TAG, "setup: "+ mHandler);
        setup();
    }

    private void setup() {
        iMediaPlayer = new MediaPlayer();
        LogUtil.d(TAG, "setup: "+ iMediaPlayer);
        if (mSurfaceView !=null ) {
            holder = mSurfaceView.getHolder();
            holder.addCallback(new SimplayerCallBack());

        }
        // Routes completion and errors back into this object so that either one advances the
        // rotation.
        iMediaPlayer.setOnPreparedListener(this);
        iMediaPlayer.setOnCompletionListener(this);
        iMediaPlayer.setOnErrorListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        iMediaPlayer.start();
    }

    /**
     * Replaces the list contents and restarts at the first item; playVideo needs at least one
     * file, since get(0) on an empty list throws.
     */
    public void setFileData(List<File> files) {
        playList.clear();
        playList.addAll(files);
        index = 0;
    }

    public void playVideo() {
        LogUtil.d(TAG,"vpplayVideo: "+index);
        mPath = playList.get(index).getAbsolutePath();
        // Compares the text after the last dot, e.g. "/sdcard/a.mp4" splits into ["/sdcard/a",
        // "mp4"]. For any other value nothing runs and no next item is scheduled.
        String[] split = mPath.split("\\.");
        if (split[split.length - 1].equals("mp4")) {
            // Posted to the handler so the views switch to video on the handler's thread.
            mHandler.sendEmptyMessage(1);
            try {
                // subscribeOn only affects where the value is emitted; observeOn moves reset,
                // setDataSource and prepareAsync onto an io thread.
                Flowable.just(mPath)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String url) throws Exception {
                                //子线程中执行耗时操作
                                if (iMediaPlayer != null && !error) {
                                    LogUtil.d(TAG, "播放视频："+ url);

                                    try {
                                        if (iMediaPlayer.isPlaying()) {
                                            error = false;
                                            LogUtil.d(TAG+"accepti", "isPlaying");
                                            iMediaPlayer.stop();
                                        }
                                        // reset returns the player to the idle state, which
                                        // setDataSource requires after any earlier playback or
                                        // error.
                                        iMediaPlayer.reset();
                                        iMediaPlayer.setDataSource(url);
                                        iMediaPlayer.prepareAsync();
                                    }catch (Exception e) {
                                        // onError moves on to the next item.
                                        e.printStackTrace();
                                        LogUtil.e(TAG, "异常"+e.toString());
                                        onError(null,0,0);
                                    }

                                }

                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "异常 -1："+e.toString());
            }

        }else if (split[split.length - 1].equals("png")){
            // Message 2 makes the handler show the ImageView and load mPath into it.
            mHandler.sendEmptyMessage(2);
            if(iMediaPlayer.isPlaying()){
                error = false;
                LogUtil.d(TAG+"accepti", "isPlaying");
                iMediaPlayer.stop();
            }
            iMediaPlayer.reset();
            // The image stays up until the timer calls playNext ten seconds later.
            startPlayImg();
        }

    }



    /**
     * Sets error first so a pending background consumer does nothing, releases the player, stops
     * the image timer, and removes queued view messages.
     */
    public void onDestroy() {
        LogUtil.d(TAG+"i", "onDestroy");
        error = true;
        if (iMediaPlayer != null) {
            iMediaPlayer.release();
            iMediaPlayer.setOnCompletionListener(null);
            iMediaPlayer.setOnErrorListener(null);
            iMediaPlayer.setOnPreparedListener(null);
            iMediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        stopPlayImg(mTimer,mTimerTask);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        LogUtil.d(TAG, "onCompletion"+ playList.size()+",index:"+index+" mediaPlayer.isPlaying()"+mediaPlayer.isPlaying());

        // Moves to the next file, or wraps to the first.
        playNext();
    }

    /**
     * Plays the next item; with 3 files, index 2 becomes 3 and wraps to 0.
     */
    private void playNext() {
        index++;
        if (index >= playList.size()) {
            index = 0;
        }
        playVideo();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        LogUtil.d(TAG, "onError first:" + i +" second:"+ i1);
        /**
         * 播放下一个，同 onCompletion
         */
        playNext();
        return true;
    }

    /**
     * what 1 shows the video surface, what 2 shows and loads the image; any other value is
     * ignored.
     */
    public class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: //视频播放
                    mImageView.setVisibility(View.GONE);
                    mSurfaceView.setVisibility(View.VISIBLE);
                    break;
                case 2: //图片展示
                    mImageView.setVisibility(View.VISIBLE);
                    mSurfaceView.setVisibility(View.GONE);

                    Glide.with(BaseApplication.getContext())
                            .load(mPath)
                            .apply(new RequestOptions().override((int) DensityUtil.dp2px(960f), (int) DensityUtil.dp2px(1080f)))
                            .into(mImageView);


                    break;
            }
        }
    }

    /**
     * The player can only render once the surface exists, so the display is attached when the
     * surface is created.
     */
    public class SimplayerCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (iMediaPlayer != null) {
                iMediaPlayer.setDisplay(surfaceHolder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }
    }

    /**
     * 开启定时器播放图片
     */
    private void startPlayImg(){
        // The timer is created lazily and reused; cancelling the old task keeps only one pending
        // advance.
        if(mTimer==null){
            mTimer = new Timer();
        }
        if(mTimer!=null&&mTimerTask!=null){
            mTimerTask.cancel();
        }
        // The task runs on the timer's thread, so playNext and playVideo run there too, and view
        // changes still go through the handler.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.d(TAG, "run: " + playList.size());
                playNext();
            }
        };
        //10秒后播放下一个
        mTimer.schedule(mTimerTask,1000*10);
    }

    /**
     * Cancels the task, purges it from the queue, then cancels the timer, which cannot schedule
     * again afterwards; a null timer means nothing was started.
     */
    private void stopPlayImg(Timer timer, TimerTask timerTask) {
        if (timer !=null) {
            timerTask.cancel();
            timer.purge();
            timer.cancel();
        }


    }

}
