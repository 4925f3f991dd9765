/*
 * Shows a member screen that loads the user's level, points and phone-credit offers from a server,
 * then lets the user buy a higher level or claim an offer with points. Each network call runs on a
 * new thread that writes its results into fields and posts numbered messages. handleMessage then
 * reads those fields and updates the views: code 0 is a finished load, 1 a failed one, 2 a
 * refresh, 3 a level-up, 4 the countdown tick, 5 a checked offer and 6 an exchange reply. The
 * flags levelUpRunning and exchangeRunning keep one request of each kind in flight and block the
 * back key until it ends. The last known point total is also kept in default shared preferences so
 * later calls can tell how many points were gained.
 */
package com.mivinex.wifiplus.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.DeviceInfo;
import unnamed.LogoAdManager;
import unnamed.ServerApi;
import unnamed.StatisticsReporter;
import unnamed.ToastUtil;
import unnamed.WifiHelper;

public class VipActivity extends MyActivity {

	/**
	 * Static, so the level, points and member id fetched by loadVipInfo stay readable from other
	 * classes after this screen closes. vipLevel indexes vipNames, vipColors and vipBackgrounds,
	 * so it is expected to be in 0 to 3.
	 */
	public static int userPoint;
	public static int vipLevel;
	public static long userId; // 会员id

	/**
	 * Set while the onResume refetch thread runs, so returning to the screen again before it ends
	 * starts no second request.
	 */
	private boolean refreshing;
	/**
	 * Turns true only after a successful load is shown. Until then the point and level panels
	 * ignore taps and onResume does not refresh.
	 */
	private boolean loaded;

	/**
	 * Filled by loadVipInfo at indexes 1 to 3 only: the cost in points of each level that can be
	 * bought. setupLevelButton reads it with levels 1, 2 and 3.
	 */
	public static int[] levelPoints;

	/**
	 * Indexed by vipLevel, from 0 to 3.
	 */
	public static final String[] vipNames = { "白银VIP", "黄金VIP", "白金VIP", "钻石VIP" };

	/**
	 * Parallel to vipNames: entry n is the text color for level n.
	 */
	private static final int[] vipColors = { -16608177, -1691360, -11990593, -16376389 };

	/**
	 * Each is true from the moment its request thread is started until that thread ends, whatever
	 * the reply.
	 */
	private boolean levelUpRunning;
	private boolean exchangeRunning;

	public static Bitmap levelPicture1;
	public static Bitmap levelPicture2;
	public static Bitmap levelPicture3;

	private Drawable[] vipBackgrounds;

	private Drawable soldOutDrawable; // 卖完图片
	private Drawable endedDrawable; // 已结束图片
	private Drawable[] digitDrawables; // 倒计时数字

	/**
	 * These five lists are parallel: entry i of each describes the same offer, and the same i is
	 * the position of its row in shopLayout. They stay null when the server lists no offers, which
	 * handleMessage uses to show the level-up panel instead of the shop.
	 */
	private List<Integer> activityIds; // 活动ID
	private List<Integer> activityFares; // 活动面值，弹框显示用
	private List<Integer> activityPoints; // 活动兑换需要的积分
	private List<Long> activityStartTimes; // 活动开始时间，显示用
	private List<Integer> activityRemaining; // 剩余名额，判断是否抢完用
	/**
	 * Server clock minus device clock in milliseconds. It is added to System.currentTimeMillis so
	 * offer start times, given in server time, are compared on the server's clock.
	 */
	private long timeOffset;
	/**
	 * Read from the "sign" field of the load reply; when true, a points-gift dialog opens after
	 * loading.
	 */
	private boolean signedToday;

	private WifiManager wifiManager;
	private WifiHelper connectionChecker;

	private View managerView;
	private View recommendView;
	private View vipView;
	private TextView vipText;

	private LinearLayout pointLayout;
	private LinearLayout levelLayout;
	private TextView pointText;

	private LinearLayout levelUpLayout;
	private TextView levelText1;
	private TextView levelText2;
	private TextView levelText3;
	private LinearLayout shopLayout;
	private View loadView;
	private RelativeLayout loadLayout;
	private TextView loadText;
	private Dialog exchangeDialog;

	private View homeButton;

	/**
	 * @Description: 获取最新的可用积分
	 * @param c
	 * @return
	 */
	public static int getAvailablePoint(Context c) {
		// The default of 1 is also the value awardPoints treats as no earlier total saved.
		return PreferenceManager.getDefaultSharedPreferences(c).getInt("VIP_AVAILABLEPOINT", 1);
	}

	/**
	 * 
	 * @Description: 弹出话费兑换对话框
	 * @param index
	 */
	private void showExchangeDialog(final int index) {
		// The dialog is built once and reused for every offer. Its texts and button listeners are
		// set again on each call so they use the current index.
		if (exchangeDialog == null) {
			exchangeDialog = new Dialog(context, R.style.DialogTheme);
			exchangeDialog.setCanceledOnTouchOutside(true);
			exchangeDialog.getWindow().setContentView(R.layout.dialog_vip_shop_exchange);

		}
		View closeView = exchangeDialog.findViewById(R.id.btn_close);
		closeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exchangeDialog.cancel();
			}
		});
		TextView faceVauleText = (TextView) exchangeDialog.findViewById(R.id.tv_title);
		int value = activityFares.get(index);
		faceVauleText.setText("兑换" + String.valueOf(value) + "元话费");
		TextView limitNumberText = (TextView) exchangeDialog.findViewById(R.id.tv_num);
		int limitNumber = activityRemaining.get(index);
		limitNumberText.setText("剩余" + String.valueOf(limitNumber) + "个名额");
		final EditText exhageInput = (EditText) exchangeDialog.findViewById(R.id.edt_exchange);
		View submitButton = exchangeDialog.findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!exchangeRunning) {
					String phone = exhageInput.getText().toString();
					// The entered number must be exactly 11 characters long; its content is not
					// checked further.
					if ((phone == null) || (phone.length() != 11)) {
						ToastUtil.showShort(context, "请输入有效手机号码");
					} else {
						exchangeRunning = true;
						ToastUtil.showLong(context, "正在抢，请稍候...");
						new Thread() {

							@Override
							public void run() {
								final String response = ServerApi.requestExchangeVipGoods(userId, activityIds.get(index), phone);
								AppLog.info(tag, "requestExchangeVipGoods:" + response);
								// Stays -1 when the reply is not ok or its "msg" field can't be
								// read; case 6 of handleMessage reports that as a busy network.
								int result = -1;
								if (ServerApi.isResponseOk(response)) {
									try {
										JSONObject jsonResponse = new JSONObject(response);
										result = jsonResponse.getInt("msg");
										switch (result) {
										case 1:// 抢到
											// On a win, "data" holds the offer's remaining count
											// at index 0 and the user's new point total at index
											// 1.
											JSONArray jsonArray = jsonResponse
													.getJSONArray("data");
											activityRemaining.set(index, jsonArray.getInt(0));
											userPoint = jsonResponse.getJSONArray("data")
													.getInt(1);
											break;
										case 2:// 抢完
											activityRemaining.set(index, 0);
											break;
										case 3:// 积分不够
										default:

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// arg2 carries the fare so the success dialog can show the amount
								// without another lookup.
								Message msg = new Message();
								msg.what = 6;
								msg.arg1 = result;
								msg.arg2 = activityFares.get(index);
								handler.sendMessage(msg);
								// Cleared only after posting, so a new tap is accepted once the
								// reply has been queued.
								exchangeRunning = false;
							}
						}.start();
					}
				}
			}
		});
		ToastUtil.showShort(context, "请输入手机号");
		exchangeDialog.show();
	}

	/**
	 * @Description: 购买商品前判断积分是否符合规则
	 * @param index
	 * @param needPoint
	 */
	private void startPurchase(final int index, final int needPoint) {
		// Three local checks run before any request: no places left, start time not yet reached on
		// the server clock, and too few points. Each shows a toast and stops; for example, with
		// 300 points and a needPoint of 500 no request is sent.
		if (!exchangeRunning) {
			int remaining = activityRemaining.get(index);
			if (remaining <= 0) {
				ToastUtil.showShort(context, "抢完了，下次再来吧");
			} else {
				// Device time shifted by timeOffset, so the comparison uses the server's clock.
				long nowTime = timeOffset + System.currentTimeMillis();
				if (nowTime < activityStartTimes.get(index)) {
					ToastUtil.showShort(context, "活动尚未开始！");
				} else {
					if (userPoint < needPoint) {
						ToastUtil.showShort(context, "积分不足，无法兑换");
					} else {
						exchangeRunning = true;
						ToastUtil.showShort(context, "正在获取数据...");
						new Thread() {

							@Override
							public void run() {
								// Asks the server for the offer's current remaining count, read
								// from index 1 of "data". Case 5 of handleMessage then opens the
								// exchange dialog only if that count is still above zero; if the
								// reply is not ok, the cached count is kept.
								final String response = ServerApi.requestGetVipGoods(userId, activityIds.get(index));
								AppLog.info(tag, "requestGetVipGoods:" + response);
								if (ServerApi.isResponseOk(response)) {
									try {
										int leftNumber = new JSONObject(response).getJSONArray("data").getInt(1);
										activityRemaining.set(index, leftNumber);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								Message msg = new Message();
								msg.what = 5;
								msg.arg1 = index;
								handler.sendMessage(msg);
								exchangeRunning = false;
							}
						}.start();
					}
				}
			}
		}
	}

	/**
	 * 
	 * @Description: 奖励积分
	 * @param c
	 * @param point
	 */
	public static void awardPoints(Context c, int point) {
		// Compares the new total with the last saved one to toast the gain. For example, a saved
		// 120 and a new 150 show a reward of 30; a drop or no change shows nothing, and a saved
		// value of 1 skips the toast. The new total is saved in every case.
		int rememberPoint = getAvailablePoint(c);
		if (rememberPoint != 1) { // 判断一下是否需要提示
			int differ = point - rememberPoint;
			if (differ > 0) {
				ToastUtil.showShort(c, "奖励积分：" + differ);
			}
		}
		savePoint(c, point);
	}

	/**
	 * @Description: 标记是否有新 VIP 提醒
	 * @param c
	 * @param prompt
	 */
	public static synchronized void setNewVipPrompt(Context c, boolean prompt) {
		// commit writes the flag to storage before returning.
		PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("VIP_NEW_PROMPT", prompt).commit();
	}

	/**
	 * Sets the button text to the level's cost and a click handler. The handler refuses if the
	 * user already has this level or a higher one, or lacks the points; otherwise it asks the
	 * server to raise the user to that level. For example, at level 1 with 800 points, tapping
	 * level 2 at a cost of 1000 shows the not-enough-points toast.
	 */
	private void setupLevelButton(TextView levelText, final int level) {
		levelText.setText(levelPoints[level] + "分立即升级");
		levelText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!levelUpRunning) {
					if (vipLevel == level) {
						ToastUtil.showShort(context, "已激活，无需重新激活");
					} else if (vipLevel > level) {
						ToastUtil.showShort(context, "已激活更高级别的VIP，无需激活此VIP");
					} else if (userPoint < levelPoints[level]) {
						ToastUtil.showShort(context, "积分不足，无法激活");
					} else {
						levelUpRunning = true;
						ToastUtil.showLong(context, "正在升级VIP，请稍候...");
						new Thread() {

							@Override
							public void run() {
								final String response = ServerApi.requestVipLevelUp(userId, level);
								AppLog.info(tag, "requestVipLevelUp:" + response);
								if (ServerApi.isResponseOk(response)) {
									try {
										JSONObject jsonResponse = new JSONObject(response);
										// RESULT_CODE 1 means success, 2 that the current level is
										// already higher, and 3 too few points; any other code
										// ends without a message.
										switch (jsonResponse.getInt("RESULT_CODE")) {
										case 1:
											// Updates the shared level and deducts the cost
											// locally before posting code 3, which redraws the
											// header and saves the new total. For example, 1500
											// points minus a cost of 1000 leaves 500.
											vipLevel = level;
											userPoint = userPoint - levelPoints[level];
											Message msg = new Message();
											msg.what = 3;
											msg.arg1 = level;
											handler.sendMessage(msg);
											ToastUtil.showShort(context, "恭喜您，激活成功");
											break;
										case 2:
											ToastUtil.showShort(context, "当前等级大于要升级的等级");
											break;
										case 3:
											ToastUtil.showShort(context, "积分不够");
											break;
										default:
										}
									} catch (JSONException e) {
										e.printStackTrace();
										ToastUtil.showShort(context, "激活失败，请稍候重试");
									}
								} else {
									ToastUtil.showShort(context, "激活失败，请稍候重试");
								}
								levelUpRunning = false;
							}
						}.start();
					}
				}
			}
		});
	}

	/**
	 * 
	 * @Description: 兑换成功弹出框
	 * @param number
	 */
	private void showExchangeSuccessDialog(int number) {
		// Builds a new dialog on each call, unlike the reused exchange dialog.
		final Dialog dialog = new Dialog(context, R.style.DialogTheme);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setContentView(R.layout.dialog_vip_shop_exchange_ok);
		View closeView = dialog.findViewById(R.id.btn_close);
		closeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		TextView keyText = (TextView) dialog.findViewById(R.id.tv_num);
		// number is the fare passed through msg.arg2 of the exchange reply.
		keyText.setText(number + "元话费将在15分钟内打入指定手机号");
		View confirmButton = dialog.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * @Description: 保存最新的可用积分
	 * @param c
	 * @param point
	 */
	public static synchronized void savePoint(Context c, int point) {
		// Overwrites the value that getAvailablePoint returns and awardPoints compares against.
		PreferenceManager.getDefaultSharedPreferences(c).edit().putInt("VIP_AVAILABLEPOINT", point).commit();
	}

	/**
	 * @Description: 加载VIP信息
	 */
	private void loadVipInfo() {
		// Spins the loading icon once a second around its center until handleMessage clears the
		// animation.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		loadView.startAnimation(rotate);
		new Thread() {
			@Override
			public void run() {
				boolean success = false;
				final String response = ServerApi.requestGetVip(DeviceInfo.imei);
				AppLog.info(tag, "requestGetVip:" + response);
				if (ServerApi.isResponseOk(response)) {
					try {
						// The reply is expected to hold one record at index 0 of "data" with the
						// sign flag, the user object, level costs, picture links, server time and
						// offers. Any missing field throws, and the load then counts as failed.
						JSONObject user = new JSONObject(response).getJSONArray("data").getJSONObject(0);
						signedToday = user.getBoolean("sign");
						JSONObject jsonUser = user.getJSONObject("user");
						userId = jsonUser.getLong("userId");
						AppLog.info(tag, "mUserId:" + userId);
						vipLevel = jsonUser.getInt("vipLevel");
						userPoint = jsonUser.getInt("point");
						JSONArray vipLevels = user.getJSONArray("vipLevels");
						// Index 0 is left at zero; only levels 1 to 3 get a cost.
						levelPoints = new int[4];
						levelPoints[1] = vipLevels.getInt(1);
						levelPoints[2] = vipLevels.getInt(2);
						levelPoints[3] = vipLevels.getInt(3);
						JSONArray vipPictures = user.getJSONArray("vipPicUrls");
						if (vipPictures.length() > 1) {
							levelPicture1 = null;
						}
						if (vipPictures.length() > 2) {
							levelPicture2 = null;
						}
						if (vipPictures.length() > 3) {
							levelPicture3 = null;
						}
						// For example, if the server reports 1,000,005,000 and the device reads
						// 1,000,000,000, timeOffset is 5000, so the device clock is treated as
						// five seconds behind.
						long myTime = System.currentTimeMillis();
						long yourTime = user.getLong("currentTime");
						timeOffset = yourTime - myTime;
						AppLog.info(tag, "TIME ME:" + System.currentTimeMillis() + " TIME YOU:" + yourTime + " 时间差:" + (timeOffset));
						JSONArray activities = user.getJSONArray("activities");
						// The lists are created only here, so an empty or absent offer array
						// leaves them null and the level-up panel is shown. A non-empty array
						// whose fares are all filtered out leaves empty lists and an empty shop.
						if ((activities != null) && (activities.length() > 0)) {
							activityIds = new ArrayList<Integer>();
							activityFares = new ArrayList<Integer>();
							activityPoints = new ArrayList<Integer>();
							activityStartTimes = new ArrayList<Long>();
							activityRemaining = new ArrayList<Integer>();
							digitDrawables = new Drawable[10];
							digitDrawables[0] = getResources().getDrawable(R.drawable.img_news_default);
							digitDrawables[1] = getResources().getDrawable(R.drawable.img_news_default);
							digitDrawables[2] = getResources().getDrawable(R.drawable.img_news_default);
							digitDrawables[3] = getResources().getDrawable(R.drawable.img_news_default);
							digitDrawables[4] = getResources().getDrawable(R.drawable.img_news_default);
							digitDrawables[5] = getResources().getDrawable(R.drawable.img_news_default);
							digitDrawables[6] = getResources().getDrawable(R.drawable.img_news_default);
							digitDrawables[7] = getResources().getDrawable(R.drawable.img_news_default);
							digitDrawables[8] = getResources().getDrawable(R.drawable.img_news_default);
							digitDrawables[9] = getResources().getDrawable(R.drawable.img_news_default);
							int count = activities.length();
							for (int i = 0; i < count; i++) {
								JSONObject activity = activities.getJSONObject(i);
								int value = activity.getInt("fare");
								// Only offers with a fare of 5, 10, 20, 30 or 50 are kept. Other
								// offers are skipped in all five lists, so the indexes stay
								// aligned.
								if (value == 5 || value == 10 || value == 20 || value == 30 || value == 50) {
									int id = activity.getInt("activityId");
									activityIds.add(id);
									activityFares.add(value);
									String timeString = activity.getString("startTime");
									// The start time arrives as a yyyyMMddHHmmss string and is
									// converted to milliseconds by CommonUtils.parseDateTime.
									long startTime = CommonUtils.parseDateTime(timeString, "yyyyMMddHHmmss");
									activityStartTimes.add(startTime);
									int needPoint = activity.getInt("point");
									activityPoints.add(needPoint);
									int remaining = activity.getInt("currentNum");
									activityRemaining.add(remaining);
								}
							}
						}
						// Reached only when every field above parsed.
						success = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (success) {
					handler.sendEmptyMessage(0); // 装载数据
				} else {
					handler.sendEmptyMessage(1); // 显示失败
				}
			}
		}.start();
	}

	/**
	 * @Description: 显示商品
	 */
	private void populateShopItems() {
		// One row per kept offer is inflated and added in list order, so row i of shopLayout
		// matches entry i of the lists. refreshCountdowns relies on that order.
		LayoutInflater inflater = getLayoutInflater();
		int count = activityFares.size();
		for (int i = 0; i < count; i++) {
			View goods = inflater.inflate(R.layout.item_vip_goods, null);
			final int index = i;
			final int fare = activityFares.get(i);
			final int needPoint = activityPoints.get(i);
			goods.findViewById(R.id.llyt_goods);
			String pointDes = "";
			// Point counts of ten thousand or more are shown in units of 万 with the remainder
			// dropped. For example, 25000 becomes 2万积分, while 9000 stays 9000积分.
			if (needPoint >= 10000) {
				pointDes = (needPoint / 10000) + "万积分";
			} else {
				pointDes = needPoint + "积分";
			}
			TextView goodsText = (TextView) goods.findViewById(R.id.tv_goods);
			goodsText.setText(pointDes + "立换" + fare + "元话费");
			// Both the row and its button start the same purchase check.
			goods.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startPurchase(index, needPoint);
				}
			});
			View buttonView = goods.findViewById(R.id.btn_goods);
			buttonView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startPurchase(index, needPoint);
				}
			});
			shopLayout.addView(goods);
		}
		// Fills in each row's state at once instead of waiting for the first tick.
		refreshCountdowns();
	}

	/**
	 * @Description: 刷新倒计时显示
	 */
	private void refreshCountdowns() {
		// Puts every offer row in one of three states. No places left shows the sold-out image, a
		// start time still ahead shows an hours, minutes and seconds countdown, and a start time
		// already reached shows the ended image. The sold-out and ended states also hide the timer
		// row.
		int count = activityFares.size();
		for (int i = 0; i < count; i++) {
			View item = shopLayout.getChildAt(i);
			int remaining = activityRemaining.get(i);
			if (remaining <= 0) { // 已卖完
				View stateView = item.findViewById(R.id.v_state);
				stateView.setBackgroundDrawable(soldOutDrawable);
				stateView.setVisibility(View.VISIBLE);
				item.findViewById(R.id.llyt_time).setVisibility(View.GONE);
			} else {
				// Milliseconds from now, on the server clock, until the offer opens.
				long remainTime = activityStartTimes.get(i) - (System.currentTimeMillis() + timeOffset);
				if (remainTime > 0) {
					item.findViewById(R.id.v_state).setVisibility(View.GONE);
					// For example, 3,725,000 ms is 3725 s, shown as 01:02:05. The tens digit of
					// hours indexes the ten-entry digit array, so 100 hours or more show as 99.
					int totalSeconds = (int) (remainTime / 1000);
					int hours = Math.min(totalSeconds / 60 / 60, 99);
					int minutes = (totalSeconds / 60) % 60;
					int seconds = (totalSeconds % 60);
					item.findViewById(R.id.v_hour_1).setBackgroundDrawable(digitDrawables[hours / 10]);
					item.findViewById(R.id.v_hour_2).setBackgroundDrawable(digitDrawables[hours % 10]);
					item.findViewById(R.id.v_minute_1).setBackgroundDrawable(digitDrawables[minutes / 10]);
					item.findViewById(R.id.v_minute_2).setBackgroundDrawable(digitDrawables[minutes % 10]);
					item.findViewById(R.id.v_second_1).setBackgroundDrawable(digitDrawables[seconds / 10]);
					item.findViewById(R.id.v_second_2).setBackgroundDrawable(digitDrawables[seconds % 10]);
				} else {
					View stateView = item.findViewById(R.id.v_state);
					stateView.setBackgroundDrawable(endedDrawable);
					stateView.setVisibility(View.VISIBLE);
					item.findViewById(R.id.llyt_time).setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void initViews() {
		// One slot per level, read by vipLevel when the header is drawn.
		vipBackgrounds = new Drawable[4];

		vipView = findViewById(R.id.v_vip);
		vipText = (TextView) findViewById(R.id.tv_vip);
		pointLayout = (LinearLayout) findViewById(R.id.llyt_point);
		pointLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before the load finishes do nothing, and taps during a level-up or exchange
				// only show a wait toast.
				if (loaded) {
					if(levelUpRunning){
						ToastUtil.showLong(context, "正在升级VIP，请稍候...");
					}else if(exchangeRunning){
						ToastUtil.showLong(context, "正在兑换话费，请稍候...");
					}else{
						StatisticsReporter.reportEvent(context, "CLICK_VIP_POINT");
					}
				}
			}
		});
		levelLayout = (LinearLayout) findViewById(R.id.llyt_level);
		levelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loaded) {
					if(levelUpRunning){
						ToastUtil.showLong(context, "正在升级VIP，请稍候...");
					}else if(exchangeRunning){
						ToastUtil.showLong(context, "正在兑换话费，请稍候...");
					}else{
						startActivity(new Intent(context, VipLevelActivity.class));
					}
				}
			}
		});

		pointText = (TextView) findViewById(R.id.tv_point);

		levelUpLayout = (LinearLayout) findViewById(R.id.llyt_vip_level_up);
		levelUpLayout.setVisibility(View.GONE);
		levelText1 = (TextView) findViewById(R.id.tv_vip_1);
		levelText2 = (TextView) findViewById(R.id.tv_vip_2);
		levelText3 = (TextView) findViewById(R.id.tv_vip_3);

		shopLayout = (LinearLayout) findViewById(R.id.llyt_vip_shop);
		shopLayout.setVisibility(View.GONE);

		loadLayout = (RelativeLayout) findViewById(R.id.rlyt_load);
		loadLayout.setVisibility(View.VISIBLE);
		loadView = findViewById(R.id.v_load);
		loadText = (TextView) findViewById(R.id.tv_load);
		managerView = findViewById(R.id.v_manager);
		managerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The management screen opens only when WiFi is switched on; no connection is
				// required for it.
				if (wifiManager.isWifiEnabled()) {
					startActivity(new Intent(context, ManagerActivity.class));
					StatisticsReporter.reportEvent(context, "CLICK_LINX_VIP");
				} else {
					ToastUtil.showShort(context, "请先打开WiFi");
				}
			}
		});
		homeButton = (Button) findViewById(R.id.btn_home);
		homeButton.setEnabled(true);
		homeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		recommendView = findViewById(R.id.v_recommend);
		recommendView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The recommendation needs an active WiFi connection.
				// LogoAdManager.infoflowEnabled picks between the recommend screen and a web page
				// at recommendUrl.
				boolean isConnectedToWifi = connectionChecker.isWifiConnected(context);
				if (isConnectedToWifi) {
					if (LogoAdManager.infoflowEnabled) {
						RecommendActivity.openRecommend(context);
						StatisticsReporter.reportEvent(context, "CLICK_SALE_VIP");
					} else {
						Intent i = new Intent(context, WebQQActivity.class);
						i.putExtra("TYPE", 2);
						i.putExtra("TITLE", "每日推荐");
						i.putExtra("URL", LogoAdManager.recommendUrl);
						startActivity(i);
					}
				} else {
					ToastUtil.showShort(context, "请先连接WiFi");
				}
			}
		});

		// Starts the network load last, after every view it will update has been found.
		loadVipInfo();
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // 显示数据
			// A load that ends after the screen was left shows no dialog and starts no countdown.
			if (isFinishing())
				break;
			vipView.setBackgroundDrawable(vipBackgrounds[vipLevel]);
			vipText.setText(vipNames[vipLevel]);
			vipText.setTextColor(vipColors[vipLevel]);
			pointText.setText(String.valueOf(userPoint));
			// awardPoints toasts any rise over the saved total and then saves the new one.
			VipActivity.awardPoints(context, userPoint); // 每弹出一次就要去奖励积分
			// A null offer list means the server sent no offers, so the level-up buttons are set
			// up. Otherwise the shop rows are built and the once-a-second tick, code 4, starts.
			if (activityFares == null) {
				setupLevelButton(levelText1, 1);
				setupLevelButton(levelText2, 2);
				setupLevelButton(levelText3, 3);
				levelUpLayout.setVisibility(View.VISIBLE);
			} else {
				populateShopItems();
				shopLayout.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(4, 1000);
			}
			if (levelPicture1 != null) {
				levelText1.setBackgroundDrawable(new BitmapDrawable(levelPicture1));
			}
			if (levelPicture2 != null) {
				levelText2.setBackgroundDrawable(new BitmapDrawable(levelPicture2));
			}
			if (levelPicture3 != null) {
				levelText3.setBackgroundDrawable(new BitmapDrawable(levelPicture3));
			}
			loadView.clearAnimation();
			loadLayout.setVisibility(View.GONE);
			setNewVipPrompt(context, true);
			loaded = true;
			// 弹出签到提醒
			if (signedToday) {
				final Dialog dialog = new Dialog(this, R.style.DialogTheme);
				dialog.setCanceledOnTouchOutside(true);
				dialog.getWindow().setContentView(R.layout.dialog_vip_new);
				TextView pointText = (TextView) dialog.findViewById(R.id.tv_point);
				pointText.setText("赠送" + userPoint + "积分");
				Button confirmButton = (Button) dialog.findViewById(R.id.btn_new);
				confirmButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.show();
			}
			
			StatisticsReporter.reportEvent(context, "SHOW_VIP");
			break;
		case 1: // 显示加载失败
			// On failure the spinner is removed, but loadLayout stays visible with the failure
			// text and loaded stays false.
			loadView.clearAnimation();
			loadView.setVisibility(View.GONE);
			loadText.setText("加载失败");
			break;
		case 2: // 刷新用户积分和VIP等级
			// Redraws the header from the static fields. onResume posts this code both before and
			// after its refetch.
			vipView.setBackgroundDrawable(vipBackgrounds[vipLevel]);
			vipText.setText(vipNames[vipLevel]);
			vipText.setTextColor(vipColors[vipLevel]);
			pointText.setText(String.valueOf(userPoint));
			VipActivity.awardPoints(context, userPoint); // 每弹出一次就要去奖励积分
			break;
		case 3:// 激活VIP成功
			vipView.setBackgroundDrawable(vipBackgrounds[vipLevel]);
			vipText.setText(vipNames[vipLevel]);
			vipText.setTextColor(vipColors[vipLevel]);
			pointText.setText(String.valueOf(userPoint));
			// Saving directly, rather than calling awardPoints, records the lowered total without
			// a reward toast.
			savePoint(context, userPoint);
			final Dialog dialog = new Dialog(context, R.style.DialogTheme);
			// arg1 is the level just bought and picks the matching dialog layout.
			switch (msg.arg1) {
			case 1:
				dialog.getWindow().setContentView(R.layout.dialog_vip_level_1);
				break;
			case 2:
				dialog.getWindow().setContentView(R.layout.dialog_vip_level_2);
				break;
			case 3:
				dialog.getWindow().setContentView(R.layout.dialog_vip_level_3);
				break;
			default:
			}
			View confirmButton = dialog.findViewById(R.id.btn_confirm);
			confirmButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show();
			break;
		case 4: // 刷新倒计时显示
			refreshCountdowns();
			// Reposts itself, so the countdown ticks every second until onDestroy removes pending
			// code 4 messages.
			handler.sendEmptyMessageDelayed(4, 1000);
			break;
		case 5:// 点击了抢购
			// arg1 is the offer index; startPurchase's thread has refreshed the count if the
			// server answered.
			int remain = activityRemaining.get(msg.arg1);
			if (remain > 0) {
				showExchangeDialog(msg.arg1);
			} else {
				ToastUtil.showShort(context, "抢完了，下次再来吧");
			}
			break;
		case 6:// 兑换后的返回
			// arg1 holds the result code from showExchangeDialog's thread. Codes 1, 2 and 3 close
			// the exchange dialog, while -1 leaves it open.
			switch (msg.arg1) {
			case -1:// 错误
				ToastUtil.showShort(context, "网络繁忙，请稍候重试");
				break;
			case 1:// 抢到
				ToastUtil.showShort(context, "兑换成功");
				pointText.setText(String.valueOf(userPoint));
				// userPoint was already set from the server reply, so saving it here keeps the
				// stored total in line with it.
				savePoint(context, userPoint);
				exchangeDialog.cancel();
				showExchangeSuccessDialog(msg.arg2);
				break;
			case 2:// 抢完
				ToastUtil.showShort(context, "抢完了，下次再来吧");
				exchangeDialog.cancel();
				break;
			case 3:// 积分不够
				ToastUtil.showShort(context, "积分不够");
				exchangeDialog.cancel();
				break;
			default:
			}
			break;
		}
	}

	@Override
	protected void adjustLayout() {
		// All sizes here scale with screen width. The top bar is 56/360 of the width, so 112
		// pixels on a 720-pixel-wide screen.
		findViewById(R.id.v_top).setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfo.screenWidth * 56 / 360));
		TextView levelTexts[] = { (TextView) findViewById(R.id.tv_vip_1), (TextView) findViewById(R.id.tv_vip_2), (TextView) findViewById(R.id.tv_vip_3) };
		// Level images span the width minus 24 scaled units and keep a 666:216 shape. With a width
		// of 720 and a scaledDensity of 2, that gives 672 wide and 672*216/666 = 217 tall.
		int levelImageWidth = (int) (DeviceInfo.screenWidth - 24.0 * DeviceInfo.scaledDensity);
		LinearLayout.LayoutParams levelLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, levelImageWidth * 216 / 666);
		levelLayoutParams.topMargin = (int) (10.0 * DeviceInfo.scaledDensity);
		int imageMargin = (int) (6.0 * DeviceInfo.scaledDensity);
		for (int i = 0; i < 3; i++) {
			levelTexts[i].setLayoutParams(levelLayoutParams);
			levelTexts[i].setGravity(Gravity.BOTTOM | Gravity.CENTER);// 从底部开始
			levelTexts[i].setPadding(0, 0, 0, imageMargin);
		}
		// The bottom bar's height and the home button's sides are all 150/720 of the width, which
		// is 150 pixels on a 720-pixel-wide screen.
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfo.screenWidth * 150 / 720);
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		findViewById(R.id.v_bottom).setLayoutParams(bottomLayoutParams);
		View homeView = findViewById(R.id.v_home);
		View homeBtn = findViewById(R.id.btn_home);
		RelativeLayout.LayoutParams homeLayoutParams = new RelativeLayout.LayoutParams(DeviceInfo.screenWidth * 150 / 720, DeviceInfo.screenWidth * 150 / 720);
		homeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		homeView.setLayoutParams(homeLayoutParams);
		homeBtn.setLayoutParams(homeLayoutParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before adjustLayout and initViews look up its views. The WiFi
		// helpers are created before initViews attaches the click handlers that use them.
		setContentView(R.layout.activity_vip);
		adjustLayout();
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		connectionChecker = new WifiHelper(wifiManager);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the once-a-second countdown, which posts itself again on every run.
		handler.removeMessages(4);
		try {
			// Release errors are caught and printed so they do not interrupt destruction.
			CommonUtils.releaseDrawables(vipBackgrounds);
			CommonUtils.releaseDrawable(endedDrawable);
			CommonUtils.releaseDrawable(soldOutDrawable);
			CommonUtils.releaseDrawables(digitDrawables);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in every case; it closes the screen only when no level-up or exchange
		// request is running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (levelUpRunning) {
				ToastUtil.showLong(context, "正在升级VIP，请稍候...");
			} else if (exchangeRunning) {
				ToastUtil.showLong(context, "正在兑换话费，请稍候...");
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nothing happens before the first successful load. After it, code 2 redraws from cached
		// values at once, then a thread refetches only the level and points and posts code 2
		// again. refreshing blocks overlapping refetches.
		if (loaded) {
			handler.sendEmptyMessage(2);
			if (!refreshing) {
				refreshing = true;
				new Thread() {
					@Override
					public void run() {
						final String response = ServerApi.requestGetVip(DeviceInfo.imei);
						if (ServerApi.isResponseOk(response)) {
							try {
								JSONObject jsonUser = new JSONObject(response).getJSONArray("data")
										.getJSONObject(0).getJSONObject("user");
								vipLevel = jsonUser.getInt("vipLevel");
								userPoint = jsonUser.getInt("point");
								handler.sendEmptyMessage(2);
								AppLog.info(tag, "VIP信息已更新");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						refreshing = false;
					}
				}.start();
			}
		}
	}
}
