/*
 * Builds the ad playlists for two screens and talks to the device backend. play() first calls
 * leftVideoImageFile, which matches files in leftvideoimg against the "showAdA" list. It then
 * calls rightVideoImageFile, which matches files in rightvideoimg against the "show_out" map and
 * narrows them through setTimeRules to the current hour's slot. Each method stores its list in a
 * field that play() hands to the view when the count is nonzero. The other methods post requests
 * through addSubscription and then save replies in Hawk, set alarms, or fill slots 0 to 15 of a
 * parameter array from two register reads before notifying the view.
 */
package com.telrerel.mvp.advertising;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.telrerel.base.BaseApplication;
import com.telrerel.base.BasePresenter;
import com.telrerel.model.Global;
import com.telrerel.model.Heartbeat;
import com.telrerel.model.HttpResult;
import com.telrerel.model.HttpResult2;
import com.telrerel.model.domain.GetAdBean;
import com.telrerel.model.domain.ParameterBean;
import com.telrerel.retrofit.ApiCallback;
import com.telrerel.thread.advanceparameter.ThreadPoolAdvanceParameter;
import com.telrerel.utils.AlarmManagerUtil;
import com.telrerel.utils.FileUtil;
import com.telrerel.utils.HexadecimalUtil;
import com.wuxiaolong.androidutils.library.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AdvertisingPresenter extends BasePresenter<AdvertisingView> {
	private static final String TAG = "AdvertisingPresenter";
	/**
	 * Ad list read from the Hawk key "showAdA" and replaced on every leftVideoImageFile call.
	 */
	private ArrayList<GetAdBean> adBeans;
	private File[] allFiles;
	/**
	 * Maps each base file name (extension stripped) to its file in rightvideoimg; a later file
	 * with the same base name replaces an earlier one.
	 */
	private Map<String, File> playList;
	private ArrayList<GetAdBean> names;
	private List<File> allPlayList;

	public AdvertisingPresenter(AdvertisingView view) {
		attachView(view);
	}

	/**
	 * Left runs before right, and each rebuilds its fields on every call, so whatever list reaches
	 * the view was built during this call.
	 */
	public void play() {
		int leftFileSize=leftVideoImageFile();
		int rightFileSize=rightVideoImageFile();
		Log.d(TAG, "initView: leftFileSize"+leftFileSize);
		Log.d(TAG, "initView: rightFileSize"+rightFileSize);
		// A size of zero means the folder, the ad data or every match was missing, and that side's
		// view method is then not called at all.
		if (leftFileSize!=0){
			mvpView.playRight(playFile);
		}

		if (rightFileSize!=0){
			mvpView.playLeft(playFileList);
			for (File file:playFileList){
				Log.d(TAG, "play: "+file.getName());
			}

		}
	}

	/**
	 * Slot index to ad, read from the Hawk key "show_out"; only integer keys from 0 up to size
	 * minus one are ever looked up.
	 */
	private Map<Integer, GetAdBean> showOut;

	/**
	 * 右屏广告播放
	 * 说明：先获取所有本地文件，然后通过所有文件，查询要播放的文件，然后通过当前时间，查询要播放的时间段
	 */
	private int rightVideoImageFile() {
		//获取要播放的名
		showOut = Hawk.get("show_out", new HashMap<>());
		Log.d(TAG, "show_out rightVideoImageFile: " + showOut);

		//查找本地路径
		allFiles = FileUtil.getAllFiles(Environment.getExternalStorageDirectory().getPath() + "/rightvideoimg/", "");
		//判断是否有文件
		if (allFiles == null || allFiles.length <= 0) {
			LogUtil.d(TAG, "rightvideoimg initView: 文件为空，没有下载");
			return 0;
		}
		//将本地的文件名及路径放入map
		playList = new HashMap<>();
		for (int i = 0; i < allFiles.length; i++) {
			String name = allFiles[i].getName();
			// Assumes a dot plus a three-letter extension, so "ad12.mp4" becomes "ad12";
			// "ad12.jpeg" would become "ad12." and match no id, and a name shorter than four
			// characters makes substring throw.
			int subIndex = name.length() - 4;//去掉文件后缀名
			name = name.substring(0, subIndex);
			LogUtil.d(TAG, "rightvideoimg initView: 本地所有的文件名：" + name);
			playList.put(name, allFiles[i]);
		}
		//查找要播放的文件
		if (showOut == null || showOut.size() <= 0) {
			LogUtil.d(TAG, "showOut initView: 没有要播放的文件");
			return 0;
		}

		names = new ArrayList<>();
		// show_out keys 0 to showOut.size() - 1 are read, as the ad download stores them.
		for (int i = 0; i < showOut.size(); i++) {
			if (showOut.get(i) != null) {
				String itemShowOut = showOut.get(i).getId();
				LogUtil.d(TAG, "showOut initView: 广告选择要播放的文件名：" + itemShowOut);
				names.add(showOut.get(i));
			}
		}
		if (names == null || names.size() <= 0) {
			LogUtil.d(TAG, "showOut initView: 没有选择播放的文件");
			return 0;
		}
		//通过查找要播放的名字，查询文件路径
		allPlayList = new ArrayList<>();
		if (playList == null || playList.size() <= 0) {
			LogUtil.d(TAG, "rightvideoimg initView: playList为空");
			return 0;
		}

		for (int i = 0; i < names.size(); i++) {
			// Ids with no local file are dropped here; allPlayList only decides the early return,
			// and the hour filter below starts again from names.
			File playFile = playList.get(names.get(i).getId());
			if (playFile != null) {
				LogUtil.d(TAG, "rightvideoimg initView: 通过名字找到的播放文件：" + playFile.getName());
				allPlayList.add(playFile);
			}
		}
		if (allPlayList == null || allPlayList.size() <= 0) {
			LogUtil.d(TAG, "rightvideoimg showOUt initView: allPlayList为0");
			return 0;
		}
		Log.d(TAG, "rightVideoImageFile: " + allPlayList.size());
		return setTimeRules();
	}

	private ArrayList<GetAdBean> playRules;
	private ArrayList<File> playFileList;

	/**
	 * Filters names by the rule for the current hour, leaves the matching files in playFileList
	 * and returns their count; it reads names and playList as rightVideoImageFile just built them,
	 * so it must run only after that method gets this far.
	 */
	private int setTimeRules() {
		playFileList = new ArrayList<>();
		playRules = new ArrayList<>();
		//区分当前时间段播放的文件
		HashMap<String, String> ad_rules_map = Hawk.get("ad_rules_map", new HashMap<>());
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		LogUtil.e(TAG, "judeImgVideoAndPlay: hour=" + hour);
		// The slot label is the hour and the next one: at 14:20 it is "14-15" and at 23:05 it is
		// "23-24", so a rule must list slots in that exact form.
		String timeSort = "" + hour + "-" + (hour + 1);
		LogUtil.d(TAG, "judeImgVideoAndPlay:timeSort= " + timeSort);

		Log.d(TAG, "setTimeRules: names" + names);
		for (int i = 0; i < names.size(); i++) {
			for (Map.Entry<String, String> entry : ad_rules_map.entrySet()) {
				// The rule value holds slots joined with "、"; one of them must equal timeSort. A
				// name that appears several times in names is added once per appearance.
				if (Arrays.asList(entry.getValue().split("、")).contains(timeSort) && entry.getKey().equals(names.get(i).getId())) {
					LogUtil.d(TAG, "judeImgVideoAndPlay: 添加要播放的文件:" + names.get(i).getId());
					playRules.add(names.get(i));
				}
			}
		}
		for (int i = 0; i < playRules.size(); i++) {
			// Rule matches with no local file are skipped, so the returned count can be lower than
			// playRules.size().
			File playFile = playList.get(playRules.get(i).getId());
			if (playFile != null) {
				LogUtil.d(TAG, "judeImgVideoAndPlay: 当前时间段要播放的文件的id：" + playRules.get(i).getId());
				playFileList.add(playFile);
			}
		}
		LogUtil.e(TAG, "setTimeRules: playFileList.size()=" + playFileList.size());
		if (playFileList.size() <= 0) {
			LogUtil.d(TAG, "playFileList: 空");
			return 0;
		}

		return playFileList.size();
	}

	private ArrayList<File> playFile;

	/**
	 * 获取左屏数据
	 * 说明：根据名字对比广告列表里名字是否相同，相同，播放，所有相同的都播放
	 */
	private int leftVideoImageFile() {
		// Local array, separate from the allFiles field that the right-screen method fills.
		File[] allFiles = FileUtil.getAllFiles(Environment.getExternalStorageDirectory().getPath() + "/leftvideoimg/", "");
		if (allFiles == null || allFiles.length <= 0) {
			LogUtil.e(TAG, "playCorporationAd: 没有下载A屏文件");
			return 0;
		}
		adBeans = Hawk.get("showAdA", new ArrayList<>());
		Log.d(TAG, "showAdA leftVideoImageFile: " + adBeans);
		if (adBeans == null || adBeans.size() <= 0) {
			LogUtil.e(TAG, "playCorporationAd: 没有下载A屏数据");
			return 0;
		}

		playFile = new ArrayList<>();
		// The outer loop over ads keeps playFile in ad-list order, and every file whose base name
		// equals the id is added, so "ad3.mp4" and "ad3.jpg" both play for id "ad3", and an id
		// listed twice adds its files twice.
		for (int i = 0; i < adBeans.size(); i++) {
			GetAdBean getAdBean = adBeans.get(i);
			for (int j = 0; j < allFiles.length; j++) {
				String name = allFiles[j].getName();
				LogUtil.d(TAG, "playCorporationAd: name= " + name);
				name = name.substring(0, name.length() - 4);
				Log.d(TAG, "leftVideoImageFile: " + name + ":getAdBean.getId()+" + getAdBean.getId());
				if (name.equals(getAdBean.getId())) {
					playFile.add(allFiles[j]);
				}
			}
		}

		if (playFile == null || playFile.size() <= 0) {
			Log.d(TAG, "playCorporationAd: 没有匹配的广告数据");
			return 0;
		}

		// Pairs are logged by position only; the i-th file need not belong to the i-th ad.
		for (int i = 0; i < playFile.size() && i < adBeans.size(); i++) {
			LogUtil.d(TAG, "playCorporationAd: 本地的 name=" + playFile.get(i).getName());
			LogUtil.d(TAG, "playCorporationAd: 网络的 name=" + adBeans.get(i).getId());
		}
		return playFile.size();
	}

	/**
	 * 获取清洗规则，按返回的时间设置闹钟
	 */
	public void requstCleanRule() {
		Map<String, String> params = new HashMap<>();
		params.put("clientId", Heartbeat.deviceId);


		// Reply data is a comma-separated list of colon-separated triples, so "8:30:0,20:0:0" sets
		// two alarms, with index 0 and 1, and Global.alarmNumber becomes 2.
		addSubscription(apiStores.cleanRule(params),
				new ApiCallback<HttpResult<String>>() {
					@Override
					public void onSuccess(HttpResult<String> model) {
						String Alltime = model.getData().trim();
						Log.d(TAG, "onSuccess: " + Alltime);

						// 尚未设定清洗规则
						if ("尚未设定清洗规则".equals(Alltime))
							return;
						Log.d(TAG, "onSuccess: ");
						Log.d(TAG, "onSuccess2: " + Alltime);
						if (TextUtils.isEmpty(Alltime))
							return;
						String[] split =Alltime.split("\\,");
						Global.alarmNumber=split.length;
						for (int i = 0, l = split.length; i < l; i++) {
							String[] split1= split[i].split(":");
							for (String s : split1) {
								Log.d(TAG, "onSuccess1: " + s);
							}

							// The three fields are passed as integers together with the item
							// index; a triple with fewer than three fields or a non-numeric field
							// throws here and stops the remaining alarms.
							AlarmManagerUtil.setAlarm(BaseApplication.getContext(), 1, Integer.valueOf(split1[0]), Integer.valueOf(split1[1]), Integer.valueOf(split1[2]), i, 0, "闹钟响了26");
						}
					}

					@Override
					public void onFailure(String msg) {
						Log.d(TAG, "onFailure: " + msg);
					}

					@Override
					public void onFinish() {

					}
				});
	}



	/**
	 * 获取到期时间和剩余面积
	 */
	public void requestCleanTimeAndRemaining() {
		Map<String, String> params = new HashMap<>();
		params.put("clientId", Heartbeat.deviceId);


		addSubscription(apiStores.getCleanTimeAndRemaining(params),
				new ApiCallback<HttpResult2<String>>() {
					@Override
					public void onSuccess(HttpResult2<String> model) {
						Log.d(TAG, "onSuccess11: "+model);
						String overdueDate = model.getOverdueDate();
						String remaining = model.getRemaining();

						//到期时间，保存为毫秒数
						if (TextUtils.isEmpty(overdueDate)) {
							Hawk.put("overdueDate", null);
						} else {
							// The text must match yyyy-MM-dd HH:mm:ss and is read in the device's
							// default time zone, then stored as epoch milliseconds; a parse
							// failure stores null, just as an empty value does.
							try {
								Calendar calendar = Calendar.getInstance();
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date date = sdf.parse(overdueDate);
								calendar.setTime(date);
								long timeInMillis = calendar.getTimeInMillis();
								Hawk.put("overdueDate", timeInMillis);
							} catch (Exception e) {
								e.printStackTrace();
								Hawk.put("overdueDate", null);
							}
						}

						//剩余面积
						if (TextUtils.isEmpty(remaining)) {
							Hawk.put("remaining", null);
						} else {
							Hawk.put("remaining", remaining);
						}
					}

					@Override
					public void onFailure(String msg) {
						Log.d(TAG, "onFailure: " + msg);
					}

					@Override
					public void onFinish() {

					}
				});
	}

	/**
	 * D418 and D426 each need at least 8 words. Each channel is accepted only once until
	 * both have arrived. Then the view is notified and both flags are reset for the next read.
	 */
	public void setAdvanced(String chanel, ArrayList<String> convertData, ThreadPoolAdvanceParameter threadGetParameter1) {
		// D418 sets receive2 and D426 sets receive1, and a repeat of either channel before the
		// pair completes is ignored; any other channel only reaches the completion check below.
		if (chanel.equals("D418")) {
			if (!threadGetParameter1.isReceive2()) {
				threadGetParameter1.setReceive2(true);
				threadGetParameter1.stopReadD418();

				//十六进制转十进制后换算
				threadGetParameter1.getValues()[6] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(convertData.get(0))));
				threadGetParameter1.getValues()[7] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(convertData.get(1))));
				threadGetParameter1.getValues()[0] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(convertData.get(2))));
				threadGetParameter1.getValues()[1] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(convertData.get(3))));
				threadGetParameter1.getValues()[2] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(convertData.get(4))));
				threadGetParameter1.getValues()[3] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(convertData.get(5))));
				threadGetParameter1.getValues()[4] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(convertData.get(6))));
				threadGetParameter1.getValues()[5] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(convertData.get(7))));
                Log.d(TAG, "D418setAdvanced: " + convertData.size());
			}
		} else if (chanel.equals("D426")) {
			if (!threadGetParameter1.isReceive1()) {
				threadGetParameter1.setReceive1(true);
				threadGetParameter1.stopReadD426();

				//十六进制转十进制
				threadGetParameter1.getValues()[8] = String.valueOf(HexadecimalUtil.hex2dec(convertData.get(0)));
				threadGetParameter1.getValues()[9] = String.valueOf(HexadecimalUtil.hex2dec(convertData.get(1)));
				threadGetParameter1.getValues()[10] = String.valueOf(HexadecimalUtil.hex2dec(convertData.get(2)));
				threadGetParameter1.getValues()[11] = String.valueOf(HexadecimalUtil.hex2dec(convertData.get(3)));
				threadGetParameter1.getValues()[12] = String.valueOf(HexadecimalUtil.hex2dec(convertData.get(4)));
				threadGetParameter1.getValues()[13] = String.valueOf(HexadecimalUtil.hex2dec(convertData.get(5)));
				threadGetParameter1.getValues()[14] = String.valueOf(HexadecimalUtil.hex2dec(convertData.get(6)));
				threadGetParameter1.getValues()[15] = String.valueOf(HexadecimalUtil.hex2dec(convertData.get(7)));
				Log.d(TAG, "D426setAdvanced: " + convertData.size());
			}
		}
		// Checked on every call, so whichever channel arrives second triggers the view and clears
		// both flags for the next cycle.
		if (threadGetParameter1.isReceive1() && threadGetParameter1.isReceive2()) {
			mvpView.getDataSuccess();
			threadGetParameter1.setReceive1(false);
			threadGetParameter1.setReceive2(false);
		}

	}

	/**
	 * Divides in double arithmetic, multiplies by 10 and rounds: 1778 gives 100.001, returned as
	 * "100", and 0 gives "0".
	 */
	private String get177Data(long value) {
		return String.valueOf(Math.round(value / 177.778 * 10));
	}

	public void updateAdvanced(ArrayList<ParameterBean> values) {
		// The device id is part of the path, and the list is sent as a JSON array body; the reply
		// is only logged and a failure is ignored.
		String url = "/api/app_equipment/index/updateParam/1/" + Heartbeat.deviceId + ".htm";
		Gson gson = new Gson();
		String json = gson.toJson(values);
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
		addSubscription(apiStores.updateParamApi(url, body),
				new ApiCallback<HttpResult<String>>() {
					@Override
					public void onSuccess(HttpResult<String> model) {
						Log.d(TAG, "onSuccess: " + model);

					}

					@Override
					public void onFailure(String msg) {

					}


					@Override
					public void onFinish() {

					}
				});

	}

	public void sendPositionNum(int positionNum) {
		// Sends the number with the device id as string parameters; the reply is discarded.
		Map<String, String> params = new HashMap<>();
		params.put("clientId", "" + Heartbeat.deviceId);
		params.put("num", "" + positionNum);
		Log.d(TAG, "sendPositionNum: " + positionNum);
		addSubscription(apiStores.sendPositionNum(params),
				new ApiCallback<HttpResult<String>>() {
					@Override
					public void onSuccess(HttpResult<String> model) {

					}

					@Override
					public void onFailure(String msg) {

					}

					@Override
					public void onFinish() {

					}
				});

	}
}
