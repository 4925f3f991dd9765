package unnamed;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.activity.SpeedTestHistoryActivity;
import com.mivinex.wifiplus.activity.VelocityMeasureResultActivity;
import com.mivinex.wifiplus.view.net_test.ArcView;
import com.mivinex.wifiplus.view.net_test.NeedleView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeedTestFragment extends Fragment implements View.OnClickListener {

    private TextView testHistoryButton;
    private ArcView arcView;
    private NeedleView needleView;
    private ImageView downloadImg, uploadImg;
    private TextView throwText;
    private TextView testButton,currentResult, pingDetail, downloadDetail, uploadDetail;
    private ImageView pingDetailImg;
    private WifiManager wifiManager;
    private int maxSpeed;
    private int avgSpeed;
    private String delay;
    private TextView wifiName;
    /**
     * These must stay final with literal initializers so they remain constants usable as case
     * labels in the handler's switch.
     */
    private final int codePing = 1, codeDownload = 2;
    private boolean canStart = true, unusedFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events can arrive while no view
        // exists; the subscribers check the button for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_speed_test, container,
                false);

        bindViews(rootView);

        wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen resets the button and all readings to 0, including after
        // coming back from the result screen.
        testButton.setText(R.string.speed_test_button_text);
        testButton.setEnabled(true);
        pingDetail.setText("0");
        downloadDetail.setText("0");
        uploadDetail.setText("0");
        currentResult.setText("0");
        needleView.setSpeed(0, false);
        if (AdPreferences.isShowSpeedHistoryEnter(getContext())) {
            if(testHistoryButton != null) {
                testHistoryButton.setVisibility(View.VISIBLE);
            }
        } else {
            if(testHistoryButton != null) {
                testHistoryButton.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showHistoryButton(TaggedValue value) {
        // Code 6 means earlier results exist on the server. The flag is stored so later screens
        // show the button without asking again.
        if (value != null && value.getCode() == 6) {
            AdPreferences.setShowSpeedHistoryEnter(getContext(), true);
            if (testHistoryButton != null) {
                 testHistoryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveHistoryState(TaggedValue value) {
        // Code 5 is posted after a speed report is accepted, so the history entry is enabled even
        // if this view is gone.
        if (value != null && value.getCode() == 5) {
            AdPreferences.setShowSpeedHistoryEnter(getContext(), true);
        }
    }

    private void startTest() {
        // Begins with the ping; the rest of the test is driven by handler messages.
        canStart = false;
        pingDetailImg.setVisibility(View.VISIBLE);
        pingDetailImg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim));
        pingDetail.setVisibility(View.INVISIBLE);
        testButton.setText(getResources().getString(R.string.speed_test_testing));
        testButton.setEnabled(false);
    }

    /**
     * Here maxSpeed is the parameter, shadowing the field; codeDownload passes the average download
     * speed. The needle gets ten readings at 400 ms intervals with progress 0, 10, … 90, each a
     * random value from maxSpeed/2 up to just below maxSpeed. A final reading of exactly maxSpeed
     * at progress 100 follows. For 200 the readings fall in 100..199 and end on 200.
     */
    private void animateSpeed(final int maxSpeed) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    int value = ((int) (Math.random() * (maxSpeed / 2)));
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.arg1 = i * 10;
                    msg.arg2 = value + maxSpeed / 2;
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Only this progress-100 message makes updateNeedle start the end animation. That
                // ends in NeedleView's end listener, which schedules message 4.
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.arg1 = 100;
                msg.arg2 = maxSpeed;
                handler.sendMessage(msg);
            }
        });
    }

    private void showFinalSpeed(int progress, int finalSpeed) {
        currentResult.setText("" + finalSpeed);
        currentResult.setTextColor(getResources().getColor(R.color.white));
        currentResult.setTypeface(null, Typeface.NORMAL);
        currentResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
        needleView.setTextView(currentResult);
        downloadDetail.setVisibility(View.INVISIBLE);
         downloadDetail.setTextColor(getResources().getColor(R.color.white));
        uploadDetail.setVisibility(View.INVISIBLE);
        uploadDetail.setTextColor(getResources().getColor(R.color.white));
        downloadImg.setVisibility(View.VISIBLE);
        uploadImg.setVisibility(View.VISIBLE);
        downloadImg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim));
        uploadImg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim));
    }

    private void bindViews(View rootView) {
        arcView = (ArcView)rootView.findViewById(R.id.arcView);
        testButton = (TextView) rootView.findViewById(R.id.test_button);
        currentResult = (TextView) rootView.findViewById(R.id.currentTestResult);
        pingDetailImg = (ImageView) rootView.findViewById(R.id.ping_detail_img);
        pingDetail = (TextView) rootView.findViewById(R.id.ping_detail);
        testButton.setOnClickListener(this);
        downloadImg = (ImageView)rootView.findViewById(R.id.download_detail_img);
        uploadImg = (ImageView)rootView.findViewById(R.id.upload_detail_img);
        needleView = (NeedleView)rootView.findViewById(R.id.needleView);
        needleView.setArcView(arcView);
        // The 800 ms delay lets the needle's end animation play before the result is shown.
        needleView.setEndSpeedTestListener(new NeedleView.EndSpeedTestListener() {
            @Override
            public void onSpeedTestEnd(int maxSpeed) {
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.arg1 = maxSpeed;
                handler.sendMessageDelayed(msg, 800);
            }
        });
        downloadDetail = (TextView)rootView.findViewById(R.id.download_detail);
        uploadDetail = (TextView)rootView.findViewById(R.id.upload_detail);
        throwText = (TextView)rootView.findViewById(R.id.throwTextView);
        wifiName = (TextView) rootView.findViewById(R.id.wifi_name);
        testHistoryButton = (TextView) rootView.findViewById(R.id.test_history_button);
        // The button starts hidden; onResume and showHistoryButton decide whether it appears.
        testHistoryButton.setVisibility(View.GONE);
        testHistoryButton.setOnClickListener(this);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server is asked only while the history entry is not yet enabled. Any
                    // non-empty result posts TaggedValue 6, and showHistoryButton turns that into
                    // the stored flag.
                    if (!AdPreferences.isShowSpeedHistoryEnter(getContext())) {
                        List<ProductInfo> infoList = AdConfigParser.getSpeedTestResults(DeviceInfo.imei);
                        if (infoList != null && infoList.size() > 0) {
                            EventBus.getDefault().post(new TaggedValue(6, null));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void flyToTarget(View viewStart, View viewDest) {
        Rect startRect = new Rect();
        viewStart.getGlobalVisibleRect(startRect);

        Rect destRect = new Rect();
        viewDest.getGlobalVisibleRect(destRect);

        float dx = destRect.exactCenterX() - startRect.exactCenterX();
        float dy = destRect.exactCenterY() - startRect.exactCenterY();

        // The flying text shrinks from full size to 40% over the 1000 ms run.
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0.0f, 1.0f),
                Keyframe.ofFloat(0.1f, 0.95f),
                Keyframe.ofFloat(0.2f, 0.90f),
                Keyframe.ofFloat(0.3f, 0.85f),
                Keyframe.ofFloat(0.4f, 0.80f),
                Keyframe.ofFloat(0.5f, 0.75f),
                Keyframe.ofFloat(0.6f, 0.70f),
                Keyframe.ofFloat(0.7f, 0.65f),
                Keyframe.ofFloat(0.8f, 0.60f),
                Keyframe.ofFloat(0.9f, 0.55f),
                Keyframe.ofFloat(0.95f, 0.50f),
                Keyframe.ofFloat(1.0f, 0.4f));
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0.0f, 1.0f),
                Keyframe.ofFloat(0.1f, 0.95f),
                Keyframe.ofFloat(0.2f, 0.90f),
                Keyframe.ofFloat(0.3f, 0.85f),
                Keyframe.ofFloat(0.4f, 0.80f),
                Keyframe.ofFloat(0.5f, 0.75f),
                Keyframe.ofFloat(0.6f, 0.70f),
                Keyframe.ofFloat(0.7f, 0.65f),
                Keyframe.ofFloat(0.8f, 0.60f),
                Keyframe.ofFloat(0.9f, 0.55f),
                Keyframe.ofFloat(0.95f, 0.50f),
                Keyframe.ofFloat(1.0f, 0.4f));
        // Translation is relative to throwText's own position, using the offset between the two
        // view centres in screen coordinates. It starts at 10% of the offset and reaches the full
        // offset at 90% of the run. For dx = 200 it goes 20, 40 … 200.
        PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0f, dx * 0.1f),
                Keyframe.ofFloat(0.1f, dx * 0.2f),
                Keyframe.ofFloat(0.2f, dx * 0.3f),
                Keyframe.ofFloat(0.3f, dx * 0.4f),
                Keyframe.ofFloat(0.4f, dx * 0.5f),
                Keyframe.ofFloat(0.5f, dx * 0.6f),
                Keyframe.ofFloat(0.6f, dx * 0.7f),
                Keyframe.ofFloat(0.7f, dx * 0.8f),
                Keyframe.ofFloat(0.8f, dx * 0.9f),
                Keyframe.ofFloat(0.9f, dx),
                Keyframe.ofFloat(1f, dx));
        PropertyValuesHolder pvhTranslateY = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y,
                Keyframe.ofFloat(0f, dy * 0.1f),
                Keyframe.ofFloat(0.1f, dy * 0.2f),
                Keyframe.ofFloat(0.2f, dy * 0.3f),
                Keyframe.ofFloat(0.3f, dy * 0.4f),
                Keyframe.ofFloat(0.4f, dy * 0.5f),
                Keyframe.ofFloat(0.5f, dy * 0.6f),
                Keyframe.ofFloat(0.6f, dy * 0.7f),
                Keyframe.ofFloat(0.7f, dy * 0.8f),
                Keyframe.ofFloat(0.8f, dy * 0.9f),
                Keyframe.ofFloat(0.9f, dy),
                Keyframe.ofFloat(1f, dy));
        // Only throwText moves; viewStart and viewDest only supply the start and end centres.
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(throwText, pvhScaleX, pvhScaleY, pvhTranslateX, pvhTranslateY)
                .setDuration(1000);
        objectAnimator.start();
    }

    private void showPingResult(String delay) {
        pingDetailImg.clearAnimation();
        pingDetailImg.setVisibility(View.GONE);
        pingDetail.setVisibility(View.VISIBLE);
        pingDetail.setTextColor(getResources().getColor(R.color.white));
        pingDetail.setText(delay);
        currentResult.clearAnimation();
    }

    private void runPingTest() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Process process = Runtime.getRuntime().exec(ServerApi.getSetting("SPEED_TEST_PING", "ping -c 4 www.baidu.com"));
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    String avgLine = null;
                    while ((line = reader.readLine()) != null) {
                        if (line.contains("avg")) {
                            // This takes the text after the first '/' at or after index 20, up to
                            // the next '.', so only the whole milliseconds of the second figure
                            // are kept. For "rtt min/avg/max/mdev = 10.123/20.456/30.789/4.5 ms"
                            // the first '/' from index 20 is at 29, giving "20".
                            int startIndex = line.indexOf("/", 20);
                            int endIndex = line.indexOf(".", startIndex);
                            String delay = line.substring(startIndex+1, endIndex);
                            Message msg = new Message();
                            msg.what = codePing;
                            msg.obj = delay;
                            // The ping result is shown one second late, so the spinner stays
                            // visible for at least that long.
                            handler.sendMessageDelayed(msg, 1000);
                            avgLine = line;
                        }
                    }
                    // avgLine is only set when an "avg" line was seen; without one the test is
                    // reported as failed through message 11.
                    if (avgLine == null) {
                        handler.sendEmptyMessage(11);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateNeedle(int progress, int speed) {
        needleView.setSpeed(speed, true);
        if (progress == 100) {
            needleView.setEndAnimation(true);
        }
    }

    private void runDownloadTest() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                float speed = 0;
                float total = 0;
                float max = 0;
                int rounds = 0;
                // There are three download rounds. The average is over the rounds that finished
                // (0 when none did) and the peak is the largest single round.
                for (int i = 0; i < 3; i++) {
                    long startTime = 0;
                    long endTime = 0;
                    int len = 0;
                    HttpURLConnection conn = null;
                    InputStream in = null;
                    try {
                        URL url = new URL(ServerApi.getSetting("SPEED_TEST_URL", "http://cn.bing.com/"));
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        conn.setRequestMethod("POST");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:34.0) Gecko/20100101 Firefox/34.0");
                        startTime = System.currentTimeMillis();
                        int ln = 0;
                        byte[] b = new byte[1024];
                        // an error response fails this round, as a failed connection does
                        if(conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                            continue;
                        }
                        in = conn.getInputStream();
                        while (in != null && (ln = in.read(b)) > 0) {
                            len += ln;
                        }
                        endTime = System.currentTimeMillis();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if(conn != null) {
                            conn.disconnect();
                        }
                        if(in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (endTime == 0) {
                        continue;
                    }
                    // Bytes times 1000 over 1024 over milliseconds gives KB per second, computed
                    // in integer arithmetic and truncated before it becomes a float. For 51200
                    // bytes in 250 ms: 51200*1000/1024 = 50000, and 50000/250 = 200.
                    speed = (len * 1000 / 1024) / (endTime - startTime);
                    total += speed;
                    rounds++;
                    max = max > speed ? max : speed;
                }
                Message msg = handler.obtainMessage();
                //网速结果
                msg.obj = rounds == 0 ? 0 : (int)(total / rounds);
                //峰值
                msg.arg1 = (int)max;
                msg.what = codeDownload;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The handler runs the test as a chain. codePing (ping) starts the download, codeDownload
     * (download) starts the needle readings, and 3 moves the needle. 4 shows the result, and 5 opens the
     * result screen. 11 resets the screen after a failed ping. It binds to the looper of the
     * thread that builds the fragment, and every case touches views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The test's threads go on after the user has left the screen
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case codePing:
                    String delay = (String)msg.obj;        //ping延时
                    SpeedTestFragment.this.delay = delay;
                    showPingResult(delay);
                    // This clears the number left from the previous run and starts the download
                    // and upload spinners before the download begins.
                    showFinalSpeed(0, 0);
                    runDownloadTest();
                    break;
                case codeDownload:
                    int averageSpeed = (int)msg.obj;
                    maxSpeed = msg.arg1;
                    animateSpeed(averageSpeed);
                    break;
                case 3:
                    int progress = msg.arg1;
                    int speed = msg.arg2;
                    updateNeedle(progress, speed);
                    break;
                case 4:
                    final int finalSpeed = msg.arg1;
                    WifiSpeedFragment.averageDownloadSpeed = finalSpeed;
                    SpeedTestFragment.this.avgSpeed = finalSpeed;
                    throwText.setText("" + finalSpeed);
                    throwText.setVisibility(View.VISIBLE);
                    // This runs after the 1000 ms flight, replacing the spinners with the final
                    // numbers and allowing a new test.
                    downloadImg.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downloadImg.setVisibility(View.GONE);
                            downloadImg.clearAnimation();
                            uploadImg.setVisibility(View.GONE);
                            uploadImg.clearAnimation();
                            throwText.setVisibility(View.INVISIBLE);
                            downloadDetail.setVisibility(View.VISIBLE);
                            downloadDetail.setText("" + finalSpeed);
                            uploadDetail.setVisibility(View.VISIBLE);
                            // The upload field shows the peak download speed from the three
                            // rounds, not a separate upload measurement.
                            uploadDetail.setText("" + maxSpeed);
                            canStart = true;
                        }
                    }, 1000);
                    flyToTarget(currentResult, downloadDetail);
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // 500 is reported when the stored delay is missing or not a plain
                            // integer.
                            int pingDelay = 500;
                            try {
                                pingDelay = Integer.valueOf(SpeedTestFragment.this.delay);
                            } catch (Exception e) {

                            }
                            if (ServerApi.isResponseOk(ServerApi.reportSpeedInfo(DeviceInfo.imei, pingDelay, maxSpeed, avgSpeed))) {
                                EventBus.getDefault().post(new TaggedValue(5, null));
                            }
                        }
                    });
                    // This handler code 5 is separate from TaggedValue code 5. It opens the result
                    // screen 1.5 s after the result appears, so the 1 s delayed update and the 1 s
                    // flight have run first.
                    handler.sendEmptyMessageDelayed(5, 1500);
                    break;
                case 5:
                    Intent intent = new Intent(getContext(), VelocityMeasureResultActivity.class);
                    intent.putExtra("delay", SpeedTestFragment.this.delay).putExtra("avg_speed", avgSpeed).putExtra("max_speed", maxSpeed);
                    getContext().startActivity(intent);
                    break;
                case 11:
                    // This restores the idle state after a ping with no average line, clearing the
                    // spinner and showing 0 in the normal content colour.
                    canStart = true;
                    pingDetailImg.clearAnimation();
                    pingDetailImg.setVisibility(View.GONE);
                    pingDetail.setVisibility(View.VISIBLE);
                    testButton.setText(R.string.speed_test_button_text);
                    testButton.setEnabled(true);
                    currentResult.clearAnimation();
                    currentResult.setText("0");
                    currentResult.setTextColor(getResources().getColor(R.color.speed_test_content));
                    currentResult.setTypeface(null, Typeface.NORMAL);
                    currentResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
                    ToastUtil.show(getContext(), getResources().getString(R.string.speed_test_failed));
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.test_button:

                StatisticsReporter.reportEvent(this.getContext(),"WIFI_NETTEST_TEST_BUTTON_CLICK");

                // With Wi-Fi off the user is warned, and "OK" still runs the test over whatever
                // connection is active; cancel only closes the dialog.
                if (!wifiManager.isWifiEnabled()) {
                    final WarningDialog dialog = new WarningDialog(getContext(), R.style.DialogTheme);
                    dialog.setContentView(R.layout.layout_speed_test_warnning);
                    TextView okTV = (TextView)dialog.getWindow().findViewById(R.id.tv_ok);
                    TextView cannelTV = (TextView)dialog.getWindow().findViewById(R.id.tv_cannel);
                    dialog.show();
                    okTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startTest();
                            runPingTest();
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    cannelTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    StatisticsReporter.reportEvent(this.getContext(),"SPEED_TEST_START_TEST_CLICK");
                    startTest();
                    runPingTest();
                }

                break;
            case R.id.test_history_button:
                StatisticsReporter.reportEvent(this.getContext(),"SPEED_TEST_HISTORY_CLICK");
                startActivity(new Intent(getContext(), SpeedTestHistoryActivity.class));
                break;
        }
    }
}
