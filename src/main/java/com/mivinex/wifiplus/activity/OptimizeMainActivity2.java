/*
 * Shows the optimize entry screen. onCreate inflates the layout, reads whether Back should reopen
 * the main tabs, tints the status bar and calls HardwareActivity.prepare, then wires the views and
 * starts an ad load. Tapping the action text moves on to OptimizeActiveActivity2 only when a
 * network type is reported. The bottom layout's visibility follows LogoAdManager.hardwareEnabled.
 */
package com.mivinex.wifiplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MainTabActivity;
import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.WifiActivity;

import org.json.JSONArray;

import unnamed.LogoAdManager;
import unnamed.CommonUtils;
import unnamed.StatisticsReporter;
import unnamed.IntegralWallModel;
import unnamed.OptimizeStats;
import unnamed.StatusBarTinter;
import unnamed.ToastUtil;

public class OptimizeMainActivity2 extends MyActivity
{

  private TextView actionText;
  /**
   * Set from the launch intent in onCreate and read by onKeyDown.
   */
  private boolean returnToMain = false;

  private void loadAdData()
  {
    WifiActivity.setAddHardwareState(this.context, false);
    // Both callbacks are empty, so this screen does not use the results of this load.
    IntegralWallModel.getInstance().setup(getApplicationContext(), new IntegralWallModel.AdListener2()
    {
      @Override
      public void onError2(int code) {
      }

      @Override
      public void onAdsLoaded(JSONArray array) {
      }
    }).loadAds(this.context);
  }

  @Override
  protected void initViews()
  {
    super.initViews();

    this.actionText = ((TextView)findViewById(R.id.tv_action));
    this.actionText.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        StatisticsReporter.reportEvent(context, "OPTIMIZE_MAIN_ACTIVE_CLICK");
        // An empty network type string counts as no connection, so only a toast is shown and the
        // screen stays open.
        if (CommonUtils.getNetworkType(context).equals(""))
        {
          ToastUtil.showToast(context, getString(R.string.string_toast_net_error));
        }
        else {
          startActivity(new Intent(context, OptimizeActiveActivity2.class));
          finish();
        }
      }
    });
    RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_bottom);
		if (LogoAdManager.hardwareEnabled)
		{
			layout.setVisibility(View.VISIBLE);
		}else
		{
			// INVISIBLE rather than GONE keeps the bottom area's space in the layout.
			layout.setVisibility(View.INVISIBLE);
		}
  }
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_optimize);
    this.returnToMain = getIntent().getBooleanExtra(OptimizeStats.EXTRA_BACK_TO_MAIN, false);

    StatusBarTinter tint = new StatusBarTinter(this);
    tint.setTintEnabled(true);
    tint.setTintResource(R.color.bg_main_color);

    HardwareActivity.prepare();

    // Must follow setContentView, because initViews looks up views in the inflated layout.
    initViews();
    loadAdData();

    StatisticsReporter.reportEvent(this.context, "OPTIMIZE_MAIN_SHOW");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (this.returnToMain && keyCode == KeyEvent.KEYCODE_BACK) {
      // MainTabActivity is started before the default Back handling runs, and that handling still
      // happens because the super result is returned.
      startActivity(new Intent(getApplicationContext(), MainTabActivity.class));
    }
    return super.onKeyDown(keyCode, event);
  }
}
