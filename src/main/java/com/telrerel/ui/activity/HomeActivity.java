/*
 * The home screen: a navigation drawer swaps fragments into the content frame, and the screen
 * shows the app version. It tracks the link to a management system through the persisted
 * CONNECT_STATE value, which is read back by cheeckConnectState. It checks for, downloads and
 * installs updates after a signature check, and its power-on dialog resends an M3 command over the
 * serial queue until it is acknowledged. Results come back through presenter callbacks and through
 * EventBus events received only between onStart and onStop. Cleaning state is shared with
 * MyService through static lists, changed while holding the lock of sCleaningLocationList.
 */
package com.telrerel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalberio.serialport.SerialPortSendQueue;
import com.dalberio.serialport.frame.SetCommandFrame;
import com.dalberio.serialport.message.Message;
import com.telrerel.R;
import com.telrerel.base.BaseFragment;
import com.telrerel.base.MvpActivity;
import com.telrerel.model.Heartbeat;
import com.telrerel.model.HoleInformation;
import com.telrerel.model.domain.ApkInfoBean;
import com.telrerel.model.message.ApiMessageEvent;
import com.telrerel.model.message.DownLoadMessageEvent;
import com.telrerel.mvp.home.HomePresenter;
import com.telrerel.mvp.home.HomeView;
import com.telrerel.service.DownPresenter;
import com.telrerel.service.MyService;
import com.telrerel.ui.dialog.CheckUpdatesDialog;
import com.telrerel.ui.dialog.ManagementSystemDialog;
import com.telrerel.ui.dialog.ShutdownDialog;
import com.telrerel.ui.fragment.HomepageFragment;
import com.telrerel.utils.FileUtil;
import com.telrerel.utils.HomePagerSimpleFactory;
import com.telrerel.utils.LongClickUtils;
import com.telrerel.utils.PreventSpeedClickUtil;
import com.telrerel.utils.SharedPreferencesUtils;
import com.telrerel.utils.ToastUtil;
import com.telrerel.utils.UiUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * It is its own HomeView for the presenter, the click listener for four views bound in initEvent,
 * and the progress listener registered on the DownPresenter singleton.
 */
public class HomeActivity extends MvpActivity<HomePresenter> implements HomeView, View.OnClickListener, DownPresenter.ProgressUpdate {
	private static final String TAG = "HomeActivity";

	private TextView mTvVersion;
	private TextView mTvUpdataAPK;
	private LinearLayout mLlBlack;
	private ImageView mIvShutownLogo;
	private FragmentManager mFragmentManager;
	private NavigationView mNavigationView;
	private ManagementSystemDialog mManagementSystemDialog;
	private TextView mTvConnectionSystem;
	private TextView mTvSystemId;

	/**
	 * Set true when power-on is confirmed in the shutdown dialog; while it is false, the
	 * all-cleaning button only shows a toast.
	 */
	public static boolean isStartingUp = false;
	private FrameLayout flHomeContent;
	private String systemId;
	private CheckUpdatesDialog updateDialog;    //更新弹窗
	/**
	 * True when the server's version number is above the local versionCode; it decides whether the
	 * update dialog's confirm button downloads or only closes.
	 */
	private boolean isUpdate;
	private ShutdownDialog shutdownDialog;

	/**
	 * Both timer fields are non-null only while M3 is being resent; stopTimerSet cancels them and
	 * clears timerSet.
	 */
	private Timer timerSet;
	private TimerTask timerTaskSet;
	private PreventSpeedClickUtil mPreventSpeedClickUtil;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initView();
		initEvent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration here and unregistration in onStop limit the three @Subscribe handlers to
		// the visible period; events posted while stopped are not delivered to this activity.
		EventBus.getDefault().register(this);
	}

	private void initView() {
		mNavigationView = findViewById(R.id.bnv_main_navigationbar);
		mTvVersion = findViewById(R.id.tv_version);
		// The label is the version_name string resource followed directly by the package's
		// versionName.
		mTvVersion.setText(UiUtil.getStringRes(R.string.version_name) + getVersionName());
		mTvUpdataAPK = findViewById(R.id.tv_updatapk);
		mLlBlack = findViewById(R.id.ll_black);
		mIvShutownLogo = findViewById(R.id.iv_shutown_logo);
		mNavigationView.setItemIconTintList(null);
		mFragmentManager = getSupportFragmentManager();
		mTvConnectionSystem = findViewById(R.id.connection_system);
		mTvSystemId = findViewById(R.id.tv_system_id);
		flHomeContent = findViewById(R.id.fl_home_content);

		// With a stored system id, the connection label is restored from the persisted state;
		// false keeps MyService from being started on this path.
		String managerId = (String) SharedPreferencesUtils.getParam("system_Id", "");
		if (managerId != null && !TextUtils.isEmpty(managerId)) {
			cheeckConnectState(false);
		}
		// Without this the singleton would have no listener, and onProgressUpdate would never move
		// the dialog's percentage.
		DownPresenter downPresenter = DownPresenter.getInstance();
		downPresenter.setProgressUpdate(this);

		mPreventSpeedClickUtil = new PreventSpeedClickUtil();

		TelephonyManager mTelNet = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation location = (GsmCellLocation) mTelNet.getCellLocation();
		if (location == null) {
			Log.d(TAG, "获取基站信息失败: ");

		}
	}

	//获取当前版本信息
	public String getVersionName() {
		//获取包管理器
		PackageManager pm = getPackageManager();
		//获取包信息
		PackageInfo packInfo = null;
		try {
			packInfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//返回版本名
		Log.e("TAG", "版本号" + packInfo.versionCode);
		Log.e("TAG", "版本名" + packInfo.versionName);
		return packInfo.versionName;
	}

	private void initEvent() {
		// The factory maps the menu item id to a fragment; a null result leaves the current
		// content in place, and returning true still marks the item as selected.
		mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				BaseFragment fragment = switchPage(item);
				if (fragment != null) {
					switchFragment(fragment);
				}

				return true;
			}
		});
		mNavigationView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "onClick: ");
				hidekeyboard(v);
				//返回true那么事件不再向下分发，所以touch的click监听无效掉了。 必须返回false
				return false;
			}
		});
		flHomeContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "onClick: ");
				hidekeyboard(v);
				//返回true那么事件不再向下分发，所以touch的click监听无效掉了。 必须返回false
				return false;
			}
		});
		mTvConnectionSystem.setOnClickListener(this);
		mTvUpdataAPK.setOnClickListener(this);
		mLlBlack.setOnClickListener(this);
		mIvShutownLogo.setOnClickListener(this);

		// LongClickUtils gets 3000 as its delay argument and a listener that finishes this
		// activity, so a long press on the version label closes the screen without opening
		// another.
		LongClickUtils.setLongClick(new Handler(), mTvVersion, 3000, new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				HomeActivity.this.finish();
				return false;
			}
		});
	}


	/**
	 * 点击空白取消 输入框焦点
	 */

	private void hidekeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		// Each case matches one of the four views that initEvent gives this listener; other ids do
		// nothing.
		switch (v.getId()) {
			case R.id.ll_black:
				gotoHomePageAActivity();
				break;
			case R.id.iv_shutown_logo:
				showGuanjiDialog();
				break;

			case R.id.connection_system:
				connectToServer();
				break;
			case R.id.tv_updatapk:
				mvpPresenter.updataapk();
				break;
		}
	}

	/**
	 * Finishing after the start takes this screen off the back stack, so Back from the new
	 * activity does not return here.
	 */
	private void gotoHomePageAActivity() {
		Intent intent = new Intent(this, HomePageAActivity.class);
		startActivity(intent);
		finish();
	}

	private void connectToServer() {
		// The dialog is built once and reused, but its listener is replaced on every call.
		if (mManagementSystemDialog == null) {
			mManagementSystemDialog = new ManagementSystemDialog(this);
		}
		mManagementSystemDialog.setCanceledOnTouchOutside(true);
		mManagementSystemDialog.setListener(new ManagementSystemDialog.DialogClickListener() {
			@Override
			public void onClickListener(int type, String systemId) {
				switch (type) {
					case R.id.btn_apply:

						// An apply with no client id stops here, before anything is persisted or
						// sent.
						if (Heartbeat.clientId == null || Heartbeat.clientId.equals("")) {
							ToastUtil.showToast(UiUtil.getStringRes(R.string.idsb));
							return;
						}

						HomeActivity.this.systemId = systemId;
						mvpPresenter.connectionSystem(systemId);
						// CONNECT_STATE becomes 1 right away, before the server answers;
						// initSuccess overwrites it once the reply arrives.
						SharedPreferencesUtils.setParam("CONNECT_STATE", 1);
						mTvSystemId.setText("连接申请中");
						mTvConnectionSystem.setVisibility(View.GONE);
						ToastUtil.showToast("连接申请中，请稍后！");
						break;
				}
			}
		});
		mManagementSystemDialog.show();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void event(ApiMessageEvent messageEvent) {
		switch (messageEvent.getName()) {
			case "statusType":
				// This is the only caller passing true, so this event is the one path in this
				// class that can start MyService, and only if the stored state is already 2.
				cheeckConnectState(true);

				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void event(DownLoadMessageEvent messageEvent) {
		switch (messageEvent.getType()) {

			case downloadApkSuccess:
				// 安装应用程序
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The installer always reads the same fixed path under external storage; the
				// dialog is dismissed whether or not the check passes.
				File f = new File(Environment.getExternalStorageDirectory().getPath() + "/apk/" + "mht.apk");
				if (!isSignedLikeThisApp(f)) {
					ToastUtil.showToast("安装包校验失败");
					if (updateDialog != null) {
						updateDialog.dismiss();
					}
					break;
				}
				intent.setDataAndType(Uri.fromFile(new File(f.getAbsolutePath())), "application/vnd.android.package-archive");

				startActivity(intent);
				if (updateDialog != null) {
					updateDialog.dismiss();
				}
				break;
		}
	}


	/**
	 * Returns true only if the archive parses, carries at least one signature, has this app's
	 * package name, and its signature array equals the installed one element by element, order
	 * included.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Reads CONNECT_STATE with -1 as default; -1 or any value other than 0, 1 or 2 leaves the
	 * views unchanged. In state 2 the connected label and toast need a non-empty system_Id, but
	 * the device id is set either way, and isFrist alone decides whether MyService is started with
	 * heartbeat set to 3.
	 */
	private void cheeckConnectState(boolean isFrist) {
		int connectState = (int) SharedPreferencesUtils.getParam("CONNECT_STATE", -1);
		if (connectState == 2) {
			String param = (String) SharedPreferencesUtils.getParam("system_Id", "");
			if (param != null && !TextUtils.isEmpty(param)) {
				mTvSystemId.setVisibility(View.VISIBLE);
				mTvSystemId.setText("已连接：" + param);
				mTvConnectionSystem.setVisibility(View.GONE);
				ToastUtil.showToast("连接成功");
			}
			SharedPreferencesUtils.setParam("CONNECT_STATE", 2);
			Heartbeat.deviceId = FileUtil.getDeviceId();
			Log.d(TAG, "cheeckConnectState: " + isFrist);
			if (isFrist) {
				Intent starMyIntent = new Intent(HomeActivity.this, MyService.class);
				Bundle b = new Bundle();
				b.putInt("heartbeat", 3);
				starMyIntent.putExtras(b);
				startService(starMyIntent);
			}
		} else if (connectState == 1) {
			mTvSystemId.setText("连接申请中！！！");
			mTvConnectionSystem.setVisibility(View.GONE);
		} else if (connectState == 0) {
			mTvConnectionSystem.setVisibility(View.VISIBLE);
			mTvSystemId.setVisibility(View.GONE);
		}
	}

	private BaseFragment switchPage(MenuItem item) {
		return HomePagerSimpleFactory.getFragment(item.getItemId());
	}

	private void switchFragment(BaseFragment fragment) {
		FragmentTransaction ftransaction = mFragmentManager.beginTransaction();
		// replace removes whatever fragment the content frame held before adding the new one;
		// commit schedules the change rather than applying it at once.
		ftransaction.replace(R.id.fl_home_content, fragment);
		ftransaction.commit();
	}

	@Override
	protected HomePresenter createPresenter() {
		return new HomePresenter(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping here ends the M3 resend when the screen leaves the foreground, even if no
		// acknowledgement arrived.
		stopTimerSet();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initSuccess(String s) {
		// The reply is matched against exact server strings. The applying reply stores 1. The
		// already-initialized reply stores 2, then saves Heartbeat.managerId as system_Id before
		// the refresh so the label can show it. Every other reply stores 0.
		if (s.equals("设备申请中，请耐心等待")) {
			ToastUtil.showToast(UiUtil.getStringRes(R.string.connecting1));
			SharedPreferencesUtils.setParam("CONNECT_STATE", 1);
			cheeckConnectState(false);
		} else if (s.equals("该设备已经初始化")) {
			// The refresh below passes false, so this path never starts MyService.
			EventBus.getDefault().post(new ApiMessageEvent("statusType1", null));
			SharedPreferencesUtils.setParam("CONNECT_STATE", 2);
			Log.e(TAG, "statusType: 申请通过");
			SharedPreferencesUtils.setParam("system_Id", Heartbeat.managerId);
			cheeckConnectState(false);
			Heartbeat.deviceId = FileUtil.getDeviceId();
		} else {
			if (s.equals("找不到商家")) {
				SharedPreferencesUtils.setParam("CONNECT_STATE", 0);
			} else if (s.equals("设备商家类型错误")) {
				SharedPreferencesUtils.setParam("CONNECT_STATE", 0);
			} else {
				SharedPreferencesUtils.setParam("CONNECT_STATE", 0);
			}
		}
	}

	@Override
	public void updataSuccess(ApkInfoBean apkInfoBean) {
		// Example: server version 12 with local versionCode 11 gives isUpdate true, so confirm
		// downloads; 11 or lower gives false and confirm just closes. Both branches show the same
		// dialog.
		int versionCode = getVersionCode();
		int version = apkInfoBean.getVersion();
		if (version > versionCode) {
			isUpdate = true;
			showUpdateDialog(apkInfoBean.getVersionName(), isUpdate, apkInfoBean.getVersion(), apkInfoBean.getDownloadUrl(), apkInfoBean.getVersionInfo());
		} else {
			isUpdate = false;
			showUpdateDialog(apkInfoBean.getVersionName(), isUpdate, apkInfoBean.getVersion(), apkInfoBean.getDownloadUrl(), apkInfoBean.getVersionInfo());
		}
	}

	@Override
	public void updataFailure(String msg) {
		ToastUtil.showToast(msg);
	}

	/**
	 * 获取本地当前版本号Code
	 */
	private int getVersionCode() {
		//获取包管理器
		PackageManager pm = getPackageManager();
		//获取包信息
		PackageInfo packInfo = null;
		try {
			packInfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//返回版本号
		return packInfo.versionCode;
	}

	/**
	 * 创建更新弹窗
	 */
	private void showUpdateDialog(String content, boolean isUpdate, final int version, final String url, final String versionInfo) {
		if (updateDialog == null) {
			updateDialog = new CheckUpdatesDialog(this);
		}
		updateDialog.setListener(new CheckUpdatesDialog.DialogClickListener() {
			@Override
			public void onClickListener(int type) {
				switch (type) {
					case R.id.btn_cancel:
						if (mvpPresenter.getDownloadApkIntent() != null) {
							stopService(mvpPresenter.getDownloadApkIntent());
						}
						ToastUtil.showToast("取消下载");
						updateDialog.dismiss();
						break;
					case R.id.btn_confirm:
						if (isUpdate) {
							// Any earlier download service is stopped first, so two downloads do
							// not run at once.
							if (mvpPresenter.getDownloadApkIntent() != null) {
								stopService(mvpPresenter.getDownloadApkIntent());
							}
							mvpPresenter.downloadApk(url, version);
						} else {
							updateDialog.dismiss();
						}
						break;
				}
			}
		});
		updateDialog.setUpdateContent(R.string.check_update, content, isUpdate, versionInfo);
		updateDialog.show();
	}

	@Override
	public void onProgressUpdate(double mDownload_so_far, double mDownload_all) {
		if (updateDialog != null) {
			// Example: 512 of 2048 gives 25. A total of 0 gives NaN for 0 done, cast to 0, and
			// infinity otherwise, cast to Integer.MAX_VALUE.
			updateDialog.setContent((int) ((mDownload_so_far / mDownload_all) * 100d));
		}
	}


	private void showGuanjiDialog() {
		if (shutdownDialog == null) {
			shutdownDialog = new ShutdownDialog(this);
		}
		shutdownDialog.setCanceledOnTouchOutside(true);
		shutdownDialog.setListener(new ShutdownDialog.DialogClickListener() {

			@Override
			public void onClickListener(int type) {
				switch (type) {
					case R.id.btn_confirm:
						// When isFastClick returns false, the press does nothing, so the timer and
						// the lists keep their state.
						if (!PreventSpeedClickUtil.isFastClick()) {
							return;
						}
						isStartingUp = true;
						// Stopping first means only one Timer ever sends M3; startTimerSet
						// overwrites both fields.
						stopTimerSet();
						startTimerSet("M3");
						HomepageFragment.lastTimeClean = -1;
						// This lock is the same one startClean holds, so the lists are never reset
						// halfway through a queue rebuild. The hole list is refilled with
						// TOTAL_SUM entries of HoleInformation(2, 0L).
						synchronized (MyService.sCleaningLocationList) {
							MyService.sHoleInformationList.clear();
							MyService.sCleaningLocationList.clear();
							for (int i = 0; i < MyService.TOTAL_SUM; i++) {
								MyService.sHoleInformationList.add(new HoleInformation(2, 0L));
							}
						}

						break;
					case R.id.btn_allcleaning:
						if (!isStartingUp) {
							ToastUtil.showToast("你好，此操作需要在开机后才能操作");
						} else {
							mvpPresenter.isCleaned();
						}
						break;
				}
			}
		});
		shutdownDialog.setBtnText(R.string.guang_ji, R.string.guang_ji1, R.string.open_now);
		shutdownDialog.show();
	}


	/**
	 * M3 is sent right away and then every 100 ms on the Timer's own thread. It keeps going until
	 * an M3 connected or ack message, or onStop, calls stopTimerSet.
	 */
	private void startTimerSet(String address) {
		timerSet = new Timer();
		timerTaskSet = new TimerTask() {
			@Override
			public void run() {
				// A new frame is built on every tick on the Timer thread, with the address
				// captured from the argument.
				SetCommandFrame setCommandFrame = new SetCommandFrame(address);
				SerialPortSendQueue.sendCommand(setCommandFrame, 3, address);
			}
		};
		timerSet.schedule(timerTaskSet, 0, 100);
	}

	/**
	 * Does nothing when no timer runs, so onStop and the ack handler can both call it.
	 */
	private void stopTimerSet() {
		if (timerSet != null) {
			timerTaskSet.cancel();
			timerSet.cancel();
			timerSet = null;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void event(Message message) {
		switch (message.getType()) {
			case connected:
			case ack:
				// Only replies named M3 end the resend; acknowledgements for other addresses fall
				// through unchanged.
				if (message.getName().equals("M3")) {
					stopTimerSet();
					ToastUtil.showToast(UiUtil.getStringRes(R.string.gjcg));
				}
				break;
			// A failed send leaves the timer running, so M3 is sent again.
			case sendError:
				break;
			case nak:
			case disconnected:
				// The timer is left running here, so M3 keeps being sent after a nak or
				// disconnect.
				ToastUtil.showToast(message.getContent().toString());
				break;
		}
	}

	@Override
	public void startClean() {
		// Called once the presenter's isCleaned check succeeds; outside the isLate case only the
		// loading view is hidden.
		hideLoading();
		if (MyService.isLate) {
			synchronized (MyService.sCleaningLocationList) {
				if (MyService.sCleaningLocationList.size() > 0) {
					// Only the head, the clean already under way, is kept. Example: with TOTAL_SUM
					// 4, queue [3,1,2] and saved selection [true,false,true,false], the result is
					// [3,1,3], so a hole can appear twice. An empty queue gets no head, so a full
					// list starts at 1.
					Integer integer = MyService.sCleaningLocationList.removeFirst();
					MyService.sCleaningLocationList.clear();
					MyService.sCleaningLocationList.addFirst(integer);
				}
				boolean[] isSelectCheckBox = MyService.getSavedSelection("isselectcheckbox");
				if (isSelectCheckBox != null) {
					for (int i = 1; i <= MyService.TOTAL_SUM; i++) {
						if (isSelectCheckBox[i - 1]) {
							MyService.sCleaningLocationList.addLast(i);
						}
					}
				} else {
					for (int i = 1; i <= MyService.TOTAL_SUM; i++) {
						MyService.sCleaningLocationList.addLast(i);
					}
				}
				// The "allcleaning" event, with the queue head or null when none is queued, is
				// posted only when no clean is running. Otherwise the new entries wait in the queue
				// behind the current one.
				if (!MyService.isCleanOK){
					EventBus.getDefault().post(new ApiMessageEvent("allcleaning", MyService.sCleaningLocationList.peekFirst()));
					ToastUtil.showToast("开始复位，准备开始全蹲位清洗，如果有人在里面使用，会等待人出来以后进行清洗。");
				}else {
					ToastUtil.showToast("已添加入清洗队列，等待本次清洗完成后开始清洗");
				}
			}
		}
	}


	@Override
	public void haveExpired() {
		ToastUtil.showToast("已过期，请充值后使用哦。");
	}

}
