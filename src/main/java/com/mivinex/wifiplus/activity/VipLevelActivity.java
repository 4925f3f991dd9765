/*
 * Shows the user's points and three VIP tiles, and lets the user spend points to reach level 1, 2
 * or 3, with the state kept in static fields of VipActivity. onCreate sizes the tiles in
 * adjustLayout, then initViews wires each tile through setupVipLevel. Tapping a tile checks the
 * level and points locally, then asks the server on a background thread; on success it updates the
 * VipActivity statics and posts what=2 so the level dialog is shown. onResume posts what=1 and
 * fetches fresh VIP data unless a fetch is already running. While an upgrade is in flight, the
 * upgrading flag blocks further taps and leaving the screen.
 */
package com.mivinex.wifiplus.activity;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.DeviceInfo;
import unnamed.ServerApi;
import unnamed.StatisticsReporter;
import unnamed.ToastUtil;

public class VipLevelActivity extends MyActivity {
	private Button backButton;
	private TextView pointText;
	private Button pointButton;
	private TextView vipText1;
	private TextView vipText2;
	private TextView vipText3;
	/**
	 * Set while an upgrade thread runs and cleared at the end of that thread whatever the server
	 * answered; it gates the tiles, the back button, the back key and the point button.
	 */
	private boolean upgrading;
	/**
	 * Keeps onResume from starting a second VIP info fetch while one is still running.
	 */
	private boolean loading;

	/**
	 * Labels the tile with its cost from VipActivity.levelPoints[level] and binds the upgrade
	 * flow; level is used as an index into levelPoints and is passed 1, 2 or 3.
	 */
	private void setupVipLevel(TextView textview, final int level) {
		textview.setText(VipActivity.levelPoints[level] + "分立即升级");
		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!upgrading){
					// The local checks run first, so no request is sent when this level or a
					// higher one is already active, or when points fall short; e.g. 300 points
					// against a 500-point level only shows a toast.
					if (VipActivity.vipLevel == level) {
						ToastUtil.show(context, "已激活，无需重新激活");
					} else if (VipActivity.vipLevel > level) {
						ToastUtil.show(context, "已激活更高级别的VIP，无需激活此VIP");
					} else {
						if (VipActivity.userPoint < VipActivity.levelPoints[level]) {
							ToastUtil.show(context, "积分不足，无法激活");
						}else{
							upgrading=true;
							ToastUtil.showLong(context, "正在升级VIP，请稍候...");
							new Thread(){
								@Override
								public void run() {
									StringBuilder logSb = new StringBuilder();
									// The network call runs off the UI thread, and the raw result
									// is logged before it is parsed.
									String result = ServerApi.requestVipLevelUp(VipActivity.userId, level);
									logSb.append("requestVipLevelUp:").append(result);
									AppLog.info(tag, logSb.toString());
									if (ServerApi.isResponseOk(result)) {
										int resultCode;
										try {
											resultCode = new JSONObject(result).getInt("RESULT_CODE");
											// Going by the toasts, RESULT_CODE 1 means upgraded, 2
											// means the current level is higher and 3 means not
											// enough points; any other code shows nothing.
											switch (resultCode) {
											case 1:
												// The points are deducted locally, so 800 points
												// spent on a 500-point level leave 300. The UI
												// refresh is handed to handleMessage as what=2, with
												// the new level in arg1.
												VipActivity.vipLevel=level;
												VipActivity.userPoint-=VipActivity.levelPoints[level];
												Message msg = new Message();
												msg.what = 2;
												msg.arg1 = level;
												handler.sendMessage(msg);
												ToastUtil.show(context, "恭喜您，激活成功");
												break;
											case 2:
												ToastUtil.show(context, "当前等级大于要升级的等级");
												break;
											case 3:
												ToastUtil.show(context, "积分不够");
												break;
											}
										} catch (JSONException ex) {
											ex.printStackTrace();
											ToastUtil.show(context, "激活失败，请稍候重试");
										}
									} else {
										ToastUtil.show(context, "激活失败，请稍候重试");
									}
									upgrading=false;
								}
							}.start();
						}
					}
				}
			}
		});

	}

	@Override
	protected void initViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(upgrading){
					ToastUtil.show(context, "正在升级VIP，请稍候...");
				}else{
					finish();
				}
			}
		});
		pointText = (TextView) findViewById(R.id.tv_point);
		pointText.setText(String.valueOf(VipActivity.userPoint));
		pointButton = (Button) findViewById(R.id.btn_point);
		pointButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(upgrading){
					ToastUtil.showLong(context, "正在升级VIP，请稍候...");
				}else{
					StatisticsReporter.reportEvent(context, "CLICK_VIP_POINT");
				}
			}
		});
		vipText1 = (TextView) findViewById(R.id.tv_vip_1);
		vipText2 = (TextView) findViewById(R.id.tv_vip_2);
		vipText3 = (TextView) findViewById(R.id.tv_vip_3);
		// Levels 1 to 3 map to the three tiles. The bitmaps below replace a tile's background only
		// when VipActivity holds a non-null picture for that level.
		setupVipLevel(vipText1, 1);
		setupVipLevel(vipText2, 2);
		setupVipLevel(vipText3, 3);
		
		if(VipActivity.levelPicture1!=null){
			vipText1.setBackgroundDrawable(new BitmapDrawable(VipActivity.levelPicture1));
		}
		if(VipActivity.levelPicture2!=null){
			vipText2.setBackgroundDrawable(new BitmapDrawable(VipActivity.levelPicture2));
		}
		if(VipActivity.levelPicture3!=null){
			vipText3.setBackgroundDrawable(new BitmapDrawable(VipActivity.levelPicture3));
		}
		
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			pointText.setText(String.valueOf(VipActivity.userPoint));
			VipActivity.awardPoints(context, VipActivity.userPoint);
			break;
		case 2:
			pointText.setText(String.valueOf(VipActivity.userPoint));
			VipActivity.savePoint(context, VipActivity.userPoint);
			final Dialog dialog = new Dialog(context, R.style.DialogTheme);
			// Each level has its own dialog layout; all three need a btn_confirm view, because its
			// listener is set after this switch for every level.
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
			}
			dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show();
			break;
		}
	};

	@Override
	protected void adjustLayout() {
		TextView[] vips={(TextView)findViewById(R.id.tv_vip_1),(TextView)findViewById(R.id.tv_vip_2),(TextView)findViewById(R.id.tv_vip_3)};
		// The tile width is the screen width minus 24 scaled units, and the height keeps a 666:216
		// ratio. E.g. screenWidth 1080 and scaledDensity 3 give a width of 1008 and a height of
		// 1008*216/666 = 326 after integer division.
		int vipWidth=(int)(DeviceInfo.screenWidth-24.0*DeviceInfo.scaledDensity);
		int vipHeight=vipWidth*216/666;
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,vipHeight);
		lp.topMargin=(int)(10.0*DeviceInfo.scaledDensity);
	    int padding=(int)(6.0*DeviceInfo.scaledDensity);
		for(int i=0;i<3;i++){
			vips[i].setLayoutParams(lp);
			vips[i].setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			vips[i].setPadding(0, 0, 0, padding);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_level);
		// adjustLayout and initViews both look up views in the layout set just above, so
		// setContentView must come first.
		adjustLayout();
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key acts like the back button: it is always consumed, and it finishes the
		// activity only when no upgrade is running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(upgrading){
				ToastUtil.showLong(context, "正在升级VIP，请稍候...");
			}else{
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the cached points at once, then refreshes them from the server. The fetch reads
		// vipLevel and point from data[0].user and posts what=1 again.
		handler.sendEmptyMessage(1);
		if(!loading){
			loading=true;
			new Thread(){
				@Override
				public void run() {
					String result = ServerApi.requestGetVip(DeviceInfo.imei);
					if (ServerApi.isResponseOk(result)) {
						try {
							JSONObject user = new JSONObject(result).getJSONArray("data").getJSONObject(0).getJSONObject("user");
							VipActivity.vipLevel=user.getInt("vipLevel");
							VipActivity.userPoint=user.getInt("point");
							handler.sendEmptyMessage(1);
		                    AppLog.info(tag, "VIP信息已更新");
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
					// Cleared whether the response failed, parsing threw, or the update succeeded,
					// so the next onResume can fetch again.
					loading=false;
				}
			}.start();
		}
	}

}
