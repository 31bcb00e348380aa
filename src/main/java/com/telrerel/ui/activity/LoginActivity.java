/*
 * Login screen that passes the trimmed username and password to LoginPresenter. It reacts to the
 * presenter's LoginView callbacks with toasts, and opens HomeActivity when login succeeds.
 * Alongside login it runs an idle countdown: onCreate starts a one-second Timer, and when the
 * count runs out the screen switches to HomePageAActivity. The back button leads to the same
 * screen. The countdown state is the static time field plus the countDownTimer/timerTask pair, and
 * onDestroy cancels that pair.
 */
package com.telrerel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telrerel.R;
import com.telrerel.base.MvpActivity;
import com.telrerel.mvp.login.LoginPresenter;
import com.telrerel.mvp.login.LoginView;
import com.telrerel.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends MvpActivity<LoginPresenter> implements LoginView, View.OnClickListener {

    private EditText mEtUserName;
    private EditText mEtUserPassword;
    private TextView mTvUuserLogin;
    private View mLlHideKeyMap;
    private TextView mTvBak;

    /**
     * Static, so every instance shares one counter. startTimeDown sets it to 60 before the first
     * tick, so the initial 120 is never counted down.
     */
    private static int time = 120;
    /**
     * Both are replaced on each startTimeDown and are cancelled only through
     * stopTimerAndTimerTask.
     */
    private Timer countDownTimer;
    private TimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();

        //开启60秒倒计时，超时后返回广告界面
         startTimeDown();
    }

    /**
     * The timer is cancelled before super, so the countdown can no longer switch screens once this
     * activity is being torn down.
     */
    @Override
    protected void onDestroy() {
        //销毁timer定时器
        stopTimerDown();
        super.onDestroy();
    }

    private void initView() {
        mEtUserName = findViewById(R.id.et_username);
        mEtUserPassword = findViewById(R.id.et_userpassword);
        mEtUserPassword.requestFocus();//请求主动显示焦点
        mTvUuserLogin = findViewById(R.id.tv_userlogin);
        mLlHideKeyMap = findViewById(R.id.ll_hidekeymap);
        mTvBak = findViewById(R.id.tv_back);

        // All three views share this activity as their click listener, and onClick tells them
        // apart by view id.
        mTvUuserLogin.setOnClickListener(this);
        mLlHideKeyMap.setOnClickListener(this);
        mTvBak.setOnClickListener(this);
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    /**
     * finish() after starting HomeActivity removes the login screen from the back stack. The
     * resulting onDestroy also cancels the countdown.
     */
    @Override
    public void loginSuccessful() {
        ToastUtil.showToast("登录成功！");
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void loginUserFailed() {
        ToastUtil.showToast("用户名或者密码错误,登录失败！！！");
    }

    @Override
    public void inputEmpty() {
        ToastUtil.showToast("请输入账户名或者密码！！");
    }

    /**
     * Shows the wait the caller passes in, read as seconds by the message, e.g. 30 gives
     * 请在30秒后输入！.
     */
    @Override
    public void laterInput(int time) {
        ToastUtil.showToast("请在" + time + "秒后输入！");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_userlogin:
                // Both fields are trimmed first, so input made only of spaces reaches the
                // presenter as an empty string.
                mvpPresenter.login(mEtUserName.getText().toString().trim(),
                        mEtUserPassword.getText().toString().trim());
                break;
            case R.id.ll_hidekeymap://隐藏键盘
                // hideSoftInputFromWindow with flags 0 closes the soft keyboard for the window
                // that holds the tapped layout.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case R.id.tv_back:
                gotoHomePageAActivity();
                break;
        }
    }

    /**
     * 界面跳转到HomePageAActivity
     */
    private void gotoHomePageAActivity() {
        // finish() drops the login screen, so back from the next screen does not return here. This
        // method is also reached from the countdown task.
        Intent intent = new Intent(this, HomePageAActivity.class);
        startActivity(intent);
        finish();
    }


    /**启动定时器*/
    public void startTimeDown() {
        // The counter is reset and any earlier timer/task pair is cancelled first, so a repeated
        // call restarts the countdown instead of running two timers.
        time = 60;//60秒
        stopTimerAndTimerTask(countDownTimer,timerTask);
        countDownTimer = new Timer();
        // Runs on the Timer's own thread, first at once and then every 1000 ms. Starting from 60,
        // the runs leave 59, 58 and so on. The 61st run comes about 60 s after start and takes
        // time to -1, which stops the timer and opens HomePageAActivity.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                time--;
                if(time<0){
                    stopTimerDown();
                    gotoHomePageAActivity();
                }
            }
        };
        countDownTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * 停止倒计时timer
     */
    public void stopTimerDown() {
        // Called from onDestroy and from the task itself when the count runs out; it resets the
        // shared counter and cancels the current pair.
        time = 60;//60秒
        stopTimerAndTimerTask(countDownTimer,timerTask);
    }

    /**
     * 停止定时器和定时任务
     */
    public void stopTimerAndTimerTask(Timer timer,TimerTask timerTask){
        // On the first startTimeDown no timer exists yet, so nothing is cancelled. Otherwise the
        // task is cancelled before its timer.
        if (timer!=null){
            timerTask.cancel();
            timer.cancel();
        }
    }
}
