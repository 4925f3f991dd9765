/*
 * Runs a timed, animated WiFi safety check screen: five check items are processed one after
 * another, and each one raises a 0–100 score shown with digit drawables while a light view sweeps
 * back and forth. onCreate lays out and wires the views, then calls startCheck, which resets state
 * and posts START_CHECK and DOWN to the handler. START_CHECK and TICK messages drive the items and
 * the score, while DOWN and UP alternate the sweep animation. Every loop continues only while
 * isChecking is true, so finishCheck stops them all and picks a status from the final score; it is
 * reached on completion, cancel or onPause. A broadcast receiver, registered in onResume and
 * unregistered in onPause, keeps the WiFi switch icon in step with the WiFi state.
 */
package com.mivinex.wifiplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.WifiActivity;

import unnamed.CommonUtils;
import unnamed.DeviceInfo;
import unnamed.LogoAdManager;
import unnamed.StatisticsReporter;
import unnamed.WifiHelper;
import unnamed.ToastUtil;

public class SafeCheckActivity extends MyActivity
{
    private View recommendView;
    private View managerView;
    private WifiManager wifiManager;
    /**
     * One label per check item, indexed like checkProcess; initViews sizes it to 5, so
     * checkProcess and its parallel arrays must stay at five entries.
     */
    private TextView[] checkList;
    /**
     * Pixel offset for the light sweep, set in startCheck; it is negative, so the view moves
     * toward the top of the screen.
     */
    private float slideDistance;
    private Drawable[] numberDrawables;
    private View tensView; // 十位
    private View hundredsView; // 百位
    private View onesView; // 个位
    /**
     * Score currently displayed, 0 to 100; TICK adds to it and showProgress stores it.
     */
    private int currentNumber;
    private TextView statusView;
    private TextView tipsView;
    /**
     * levelStatus, levelTips and levelMaxNumber are parallel; the first level whose max is at
     * least the final score supplies the status and tip.
     */
    private final String[] levelStatus = { "很危险", "危险", "不安全", "较", "超级安全" };
    private final String[] levelTips = { "请停用", "请不要使用", "请谨慎使用", "请小心使用", "请放心使用" };
    private final int[] levelMaxNumber = { 20, 40, 60, 80, 100 };
    private final int maxNumber = 100;
    /**
     * Item captions shown while running; checkProcess, timecosts, checkPassStatus and
     * checkFailStatus are parallel and indexed by checkStatusIndex.
     */
    private final String[] checkProcess =
    { "检测DNS是否安全...", "检查路由器WPS是否关闭...", "检测通信数据是否加密", "检查是否被人举报过...", "检查防火墙状态是否正常..." };
    /**
     * Nominal duration per item in milliseconds; TICK divides it by 100 to get the number of 100
     * ms ticks over which the item's 20 points are spread.
     */
    private final int[] timecosts = { 800, 500, 1800, 2000, 1200 };
    private final String[] checkPassStatus =
    { "您连接的WiFi DNS安全", "路由器WPS已关闭", "通信数据已加密", "无人举报过此WiFi", "防火墙已启动" };
    private final String[] checkFailStatus =
    { "您连接的WiFi DNS不安全", "路由器WPS未关闭", "通信数据未加密", "此WiFi曾被举报", "防火墙未开启" };
    /**
     * Indicator states as used: 0 waiting, 1 spinning while the item runs, 2 done.
     */
    private Drawable[] checkIndictors;
    private View[] checkIndictorViews;

    private Button switchWifiView;// 开启或关闭wifi控件
    private View lightView;// 光芒扫描框
    private Button checkBtn; // 开始按钮
    private View homeBtn; // 返回主页按钮
    /**
     * Guards every self-repeating message and animation callback; clearing it is what ends the
     * loops.
     */
    private boolean isChecking;// 当前是否正在检测
    /**
     * Set once the last item finishes and never cleared, so the check button then closes the
     * screen instead of starting again.
     */
    private boolean isCheckOver; // 安全检测过程完全结束
    /**
     * Index of the item in progress; it equals checkProcess.length after the last item, which
     * finishCheck checks before touching the indicator views.
     */
    private int checkStatusIndex;
    /**
     * Per-item result, where 1 means pass; startCheck sets every entry to 1 before each run.
     */
    private int[] checkResult;
    private WifiHelper wifiChecker;

    /**
     * Refreshes the WiFi switch icon whenever one of the WiFi or connectivity broadcasts
     * registered in onResume arrives.
     */
    class WifiStateReceiver extends BroadcastReceiver
    {
        private WifiStateReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action != null)
            {
                // The icon shows the on image whenever WiFi is enabled and the off image
                // otherwise.
                if (wifiManager.isWifiEnabled())
                {
                    if (wifiChecker.isWifiConnected(SafeCheckActivity.this.context))
                    {
                        switchWifiView.setBackgroundResource(R.drawable.ic_wifi_switch_on);
                    }
                    else
                    {
                        switchWifiView.setBackgroundResource(R.drawable.ic_wifi_switch_on);
                    }
                }
                else
                {
                    switchWifiView.setBackgroundResource(R.drawable.ic_wifi_switch_off);
                }
            }

        }

    }

    private WifiStateReceiver wifiReceiver;

    /**
     * Draws the value with the tens and ones digit views and shows the hundreds view only from 100
     * up; values must not be negative, since a negative digit would index outside numberDrawables.
     * Example: 7 shows 0 and 7, 45 shows 4 and 5, and 100 reveals the hundreds view and shows 0
     * and 0.
     */
    private void showProgress(int newProgress)
    {
        currentNumber = newProgress;
        if (newProgress < 10)
        {
            hundredsView.setVisibility(View.INVISIBLE);
            tensView.setBackgroundDrawable(numberDrawables[0]);
            onesView.setBackgroundDrawable(numberDrawables[newProgress]);
        }
        else if (newProgress < 100)
        {
            hundredsView.setVisibility(View.INVISIBLE);
            tensView.setBackgroundDrawable(numberDrawables[newProgress / 10]);
            onesView.setBackgroundDrawable(numberDrawables[newProgress % 10]);
        }
        else
        {
            hundredsView.setVisibility(View.VISIBLE);
            tensView.setBackgroundDrawable(numberDrawables[(newProgress % 100) / 10]);
            onesView.setBackgroundDrawable(numberDrawables[newProgress % 10]);
        }
    }


    /**
     * Resets the score, texts, indicators and results, then posts DOWN to start the sweep and
     * START_CHECK to begin the first item; it relies on initViews having filled all the view
     * fields.
     */
    private void startCheck()
    {
        isChecking = true;

        statusView.setText("WiFi安全状态：正在检测");
        tipsView.setText("请稍候");
        showProgress(0);

        // Each item goes back to its caption and waiting indicator, overwriting pass or fail text
        // left by an earlier run.
        for (int i = 0; i < checkProcess.length; i++)
        {
            checkList[i].setText(checkProcess[i]);
            checkIndictorViews[i].setBackgroundDrawable(checkIndictors[0]);
        }

        checkBtn.setText("取消检测");

        // Recomputed on each run; for example, a scaledDensity of 2.0 gives -350 px.
        slideDistance = (float) (-175.0 * DeviceInfo.scaledDensity);

        // The result array is allocated once and reused on later runs.
        if (checkResult == null)
        {
            checkResult = new int[checkProcess.length];
        }
        for (int i = 0; i < checkProcess.length; i++)
        {
            checkResult[i] = 1;
        }
        checkStatusIndex = 0;

        lightView.setVisibility(View.VISIBLE);
        // Both messages are sent at once, so the sweep and the item sequence run side by side.
        handler.sendEmptyMessage(DOWN);
        handler.sendEmptyMessage(START_CHECK);
    }

    /**
     * Ends a run either after all items (isCheckOver) or on cancel or pause. Clearing isChecking
     * stops both message loops from scheduling again, and the item steps still queued are dropped
     * so that a new run does not tick beside them.
     */
    private void finishCheck()
    {
        isChecking = false;
        handler.removeMessages(START_CHECK);
        handler.removeMessages(TICK);
        if (isCheckOver)
        {
            int i;
            // Example: a finished run ends at 100, which fails every bound until the last one,
            // 100, so the last status and tip are shown.
            for (i = 0; i < levelMaxNumber.length; i++)
            {
                if (currentNumber <= levelMaxNumber[i])
                {
                    statusView.setText("WiFi安全状态：" + levelStatus[i]);
                    tipsView.setText(levelTips[i]);
                    break;
                }
            }
        }
        else
        {
            statusView.setText("检测已中断...");
            tipsView.setText("请重新检测");
        }
        // After a completed run the index equals the item count, so this bound keeps the lookup
        // inside the indicator array.
        if (checkStatusIndex < checkProcess.length)
        {
            checkIndictorViews[checkStatusIndex].clearAnimation();
        }
        lightView.clearAnimation();
        lightView.setVisibility(View.GONE);

        // After a complete run the button reads as done and its next press closes the screen;
        // after an interruption it offers a retry.
        checkBtn.setText(isCheckOver ? "完成" : "重新检测");
        homeBtn.setEnabled(true);
    }

    /**
     * Loads drawables, finds the views and attaches click handlers; it must run before startCheck,
     * which writes to these views.
     */
    @Override
    protected void initViews()
    {
        Resources resources = getResources();
        numberDrawables = new Drawable[10];
        numberDrawables[0] = resources.getDrawable(R.drawable.img_news_default);
        numberDrawables[1] = resources.getDrawable(R.drawable.img_news_default);
        numberDrawables[2] = resources.getDrawable(R.drawable.img_news_default);
        numberDrawables[3] = resources.getDrawable(R.drawable.img_news_default);
        numberDrawables[4] = resources.getDrawable(R.drawable.img_news_default);
        numberDrawables[5] = resources.getDrawable(R.drawable.img_news_default);
        numberDrawables[6] = resources.getDrawable(R.drawable.img_news_default);
        numberDrawables[7] = resources.getDrawable(R.drawable.img_news_default);
        numberDrawables[8] = resources.getDrawable(R.drawable.img_news_default);
        numberDrawables[9] = resources.getDrawable(R.drawable.img_news_default);
        checkIndictors = new Drawable[3];
        checkIndictors[0] = resources.getDrawable(R.drawable.img_news_default);
        checkIndictors[1] = resources.getDrawable(R.drawable.ic_check_state_1);
        checkIndictors[2] = resources.getDrawable(R.drawable.img_news_default);

        // 开关wifi
        switchWifiView = (Button) findViewById(R.id.btn_wifi_switch);
        switchWifiView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // While a check runs, WiFi cannot be toggled here; otherwise the state is flipped,
                // and the receiver updates the icon once the system broadcasts the change.
                if (isChecking)
                {
                    ToastUtil.showToast(context, "正在安全检测，请勿关闭");
                }
                else
                {
                    if (wifiManager.isWifiEnabled())
                    {
                        wifiManager.setWifiEnabled(false);
                        ToastUtil.showToast(context, "正在关闭WiFi");

                    }
                    else
                    {
                        wifiManager.setWifiEnabled(true);
                        ToastUtil.showToast(context, "正在打开WiFi");
                    }
                }

            }
        });

        hundredsView = findViewById(R.id.v_check_num_1);// 百位
        tensView = findViewById(R.id.v_check_num_2);// 十位
        onesView = findViewById(R.id.v_check_num_3);// 个位
        statusView = (TextView) findViewById(R.id.tv_check_prompt_1);
        tipsView = (TextView) findViewById(R.id.tv_check_prompt_2);
        lightView = findViewById(R.id.v_check_light);// 光芒
        checkList = new TextView[5];// 具体检查项
        checkList[0] = (TextView) findViewById(R.id.tv_check_1);
        checkList[1] = (TextView) findViewById(R.id.tv_check_2);
        checkList[2] = (TextView) findViewById(R.id.tv_check_3);
        checkList[3] = (TextView) findViewById(R.id.tv_check_4);
        checkList[4] = (TextView) findViewById(R.id.tv_check_5);
        checkIndictorViews = new View[5];// 具体指示图标
        checkIndictorViews[0] = findViewById(R.id.v_check_1);
        checkIndictorViews[1] = findViewById(R.id.v_check_2);
        checkIndictorViews[2] = findViewById(R.id.v_check_3);
        checkIndictorViews[3] = findViewById(R.id.v_check_4);
        checkIndictorViews[4] = findViewById(R.id.v_check_5);

        // 检查安全按钮
        checkBtn = (Button) findViewById(R.id.btn_check);
        checkBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The button has three roles: cancel a running check, close the screen after a
                // completed one, or start a new run when WiFi is connected.
                if (isChecking)
                {
                    finishCheck();
                }
                else
                {
                    if (isCheckOver)
                    {
                        finish();
                    }
                    else
                    {
                        if (wifiChecker.isWifiConnected(context))
                        {
                            // The home button stays disabled for the whole run; finishCheck
                            // enables it again.
                            homeBtn.setEnabled(false);
                            startCheck();
                        }
                        else
                        {
                            ToastUtil.showToast(context, "请先连接WiFi，再进行检测");
                        }
                    }
                }
            }
        });

        // 去管家
        managerView = findViewById(R.id.v_manager);
        managerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isChecking)
                {
                    ToastUtil.showToast(context, "正在安全检测，请稍候");
                    return;
                }

                // Only requires WiFi to be enabled, whereas the recommend view below requires an
                // actual connection.
                if (wifiManager.isWifiEnabled())
                {
                    startActivity(new Intent(context, ManagerActivity.class));
                    StatisticsReporter.reportEvent(context, "CLICK_LINX_SCAN");
                }
                else
                {
                    ToastUtil.showToast(context, "请先打开WiFi");
                }
            }
        });

        // 立即返回
        homeBtn = (Button) findViewById(R.id.btn_home);
        // Stays disabled until the first run ends, since onCreate starts a check immediately.
        homeBtn.setEnabled(false);
        homeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SafeCheckActivity.this.finish();
            }
        });

        // 推荐页
        recommendView = findViewById(R.id.v_recommend);
        recommendView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isChecking)
                {
                    ToastUtil.showToast(context, "正在安全检测，请稍候");
                    return;
                }
                if (!wifiChecker.isWifiConnected(context))
                {
                    ToastUtil.showToast(context, "请先连接WiFi");
                    return;
                }

                // The static flag chooses between the recommend screen and a web screen loaded
                // with LogoAdManager.recommendUrl.
                if (LogoAdManager.infoflowEnabled)
                {
                    RecommendActivity.openRecommend(context);
                    StatisticsReporter.reportEvent(context, "CLICK_SALE_SCAN");
                }
                else
                {
                    Intent rcIntent = new Intent(context, WebQQActivity.class);
                    rcIntent.putExtra("TYPE", 2);
                    rcIntent.putExtra("TITLE", "每日推荐");
                    rcIntent.putExtra("URL", LogoAdManager.recommendUrl);
                    startActivity(rcIntent);
                }
            }
        });
    }

    /**
     * Message codes for handleMessage: DOWN and UP alternate the sweep, START_CHECK begins the
     * next item, and TICK advances the score.
     */
    private final int DOWN = 0;
    private final int UP = 1;
    private final int START_CHECK = 2;
    private final int TICK = 3;

    @Override
    protected void handleMessage(Message message)
    {
        switch (message.what)
        {
            // Moves the light view by slideDistance pixels vertically over one second and holds
            // the end position; when the animation ends it posts UP, but only while a check is
            // running.
            case DOWN:
            {
                TranslateAnimation down = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, slideDistance);
                down.setDuration(1000);
                down.setFillAfter(true);
                down.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        if (isChecking)
                        {
                            handler.sendEmptyMessage(UP);
                        }
                    }
                });
                lightView.startAnimation(down);
            }
                break;
            // Reverses DOWN, moving from slideDistance back to the start; when it ends it posts
            // DOWN again while checking, so the two cases alternate until isChecking is cleared.
            case UP:
            {
                TranslateAnimation up = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, slideDistance, Animation.RELATIVE_TO_SELF, 0.0f);
                up.setDuration(1000);
                up.setFillAfter(true);
                up.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        if (isChecking)
                        {
                            handler.sendEmptyMessage(DOWN);
                        }
                    }
                });
                lightView.startAnimation(up);
            }
                break;
            case START_CHECK:
            {
                // Starts the current item: its indicator spins five turns over five seconds about
                // the point 9·scaledDensity pixels in on both axes, and the first TICK is posted
                // at once.
                if (checkStatusIndex < checkProcess.length)
                {
                    checkIndictorViews[checkStatusIndex].setBackgroundDrawable(checkIndictors[1]);
                    float pivot = (float) (18.0 * DeviceInfo.scaledDensity / 2.0);
                    RotateAnimation rotate = new RotateAnimation(0.0f, 5 * 360.0f, pivot, pivot);
                    rotate.setDuration(5000);
                    checkIndictorViews[checkStatusIndex].startAnimation(rotate);
                    handler.sendEmptyMessage(TICK);
                }
                else
                {
                    // All items are done, so the run is marked over, the status is shown and the
                    // event is reported; if WifiActivity.safeCheckPending is set, the screen
                    // closes straight away.
                    isCheckOver = true;
                    finishCheck();

                    StatisticsReporter.reportEvent(context, "DONE_SCAN"); // 完成wifi扫描

                    if (WifiActivity.safeCheckPending)
                    {
                        finish();
                    }
                }
                return;
            }
            case TICK:
            {
                // Each item owns 100 / 5 = 20 points of the score.
                int steps = 100 / checkProcess.length;

                // The tick count per item comes from integer division of its time by 100, and the
                // float step is truncated again when added to the int score. For the first item,
                // 800 / 100 = 8 gives a step of 2.5, but 0 + 2.5 stores 2, then 4 and so on,
                // reaching 20 after ten ticks; for 1800 the step of 1.11 adds 1 per tick, so it
                // takes twenty ticks.
                float realtimeStep = (float) steps / (this.timecosts[checkStatusIndex] / 100);
                int stepRangeEnd = steps * (checkStatusIndex + 1);
                currentNumber += realtimeStep;
                // Clamping to the item's range end makes the equality test below exact even when
                // the step overshoots.
                if (currentNumber >= stepRangeEnd)
                {
                    currentNumber = stepRangeEnd;
                }
                showProgress(currentNumber);
                if (currentNumber == stepRangeEnd)
                {
                    // On reaching the end it stops the spin, shows the done indicator and the pass
                    // or fail text, then moves to the next item through START_CHECK.
                    if (isChecking)
                    {
                        checkIndictorViews[checkStatusIndex].clearAnimation();
                        checkIndictorViews[checkStatusIndex].setBackgroundDrawable(checkIndictors[2]);

                        if (checkResult[checkStatusIndex] == 1)
                        {
                            checkList[checkStatusIndex].setText(checkPassStatus[checkStatusIndex]);
                        }
                        else
                        {
                            checkList[checkStatusIndex].setText(checkFailStatus[checkStatusIndex]);
                        }

                        checkStatusIndex++;
                        handler.sendEmptyMessage(START_CHECK);
                    }
                }
                else
                {
                    if (isChecking)
                    {
                        // The range end is not reached yet, so the next tick comes in 100 ms and
                        // the score climbs in steps about 100 ms apart.
                        handler.sendEmptyMessageDelayed(TICK, 100);
                    }
                }
            }
                break;
            default:
                break;
        }
    }

    /**
     * Sizes the bars from the screen width: the top is 56/360 of it and the bottom 150/720, e.g.
     * 112 px and 150 px on a 720 px wide screen. The home view and button share one square
     * LayoutParams, 150/720 of the width and centred horizontally.
     */
    @Override
    protected void layoutViews()
    {
        View top = findViewById(R.id.v_top);
        top.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceInfo.screenWidth * 56 / 360));
        View bottom = findViewById(R.id.v_bottom);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceInfo.screenWidth * 150
                / 720);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom.setLayoutParams(lp);
        View homeView = findViewById(R.id.v_home);
        // A local lookup; the homeBtn field is only assigned later in initViews.
        View homeBtn = findViewById(R.id.btn_home);
        lp = new RelativeLayout.LayoutParams(DeviceInfo.screenWidth * 150 / 720, DeviceInfo.screenWidth * 150 / 720);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        homeView.setLayoutParams(lp);
        homeBtn.setLayoutParams(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);

        layoutViews();

        // The manager and helper must exist before initViews, whose listeners read them.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiChecker = new WifiHelper(wifiManager);

        initViews();

        // The first run starts without checking for a WiFi connection, unlike the check button.
        startCheck();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Exceptions from releasing the drawables are only printed, so destruction carries on.
        try
        {
            CommonUtils.releaseDrawables(numberDrawables);
            CommonUtils.releaseDrawables(checkIndictors);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is swallowed while a check runs; the check button must cancel the run first.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (isChecking))
        {
            ToastUtil.showToast(context, "正在安全检测，请稍候");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Leaving the screen interrupts a running check and shows the interrupted text.
        if (isChecking)
        {
            finishCheck();
        }

        // Unregistering pairs with the registration made in each onResume; failures, such as a
        // receiver that never got registered, are printed and ignored.
        try
        {
            if (wifiReceiver != null)
            {
                unregisterReceiver(wifiReceiver);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Sets the icon now, because the broadcasts only report later changes.
        if (wifiManager.isWifiEnabled())
        {
            switchWifiView.setBackgroundResource(wifiChecker.isWifiConnected(context) ? R.drawable.ic_wifi_switch_on
                    : R.drawable.ic_wifi_switch_on);
        }
        else
        {
            switchWifiView.setBackgroundResource(R.drawable.ic_wifi_switch_off);
        }

        try
        {
            // One receiver instance is created and then re-registered on every resume.
            if (wifiReceiver == null)
            {
                wifiReceiver = new WifiStateReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            registerReceiver(wifiReceiver, filter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reported on every resume, not only on the first show.
        StatisticsReporter.reportEvent(context, "SHOW_SCAN");
    }

}
