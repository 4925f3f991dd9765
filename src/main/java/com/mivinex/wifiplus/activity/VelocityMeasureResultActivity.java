/*
 * Shows the result of a speed test passed in through the Intent: average and maximum speed plus
 * the delay text. The average speed then picks one of five colored frames, a "better than X%"
 * message and the image URL used for sharing. onCreate must run showResultValues before
 * showGradeFrame, because that grading reads averageSpeed. When the ad manager allows it, a
 * recommendation ad fills recommendLayout. A share button posts a Facebook link whose image
 * matches the grade.
 */
package com.mivinex.wifiplus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;

import unnamed.AdConfigParser;
import unnamed.LogoAdManager;
import unnamed.DeviceInfo;
import unnamed.DisplayUtils;
import unnamed.StatisticsReporter;
import unnamed.HotRecommendAdView;
import unnamed.StatusBarTinter;

public class VelocityMeasureResultActivity extends MyActivity {
    private Context context;

    private RelativeLayout recommendLayout;

    /**
     * Both speeds arrive as whole numbers from the Intent; values above 999 are shown in the M/S
     * unit.
     */
    private int averageSpeed;
    private int maxSpeed;
    /**
     * Shown as the Intent gave it.
     */
    private String delay;

    private RelativeLayout redFrame;
    private RelativeLayout originFrame;
    private RelativeLayout yellowFrame;
    private RelativeLayout greenFrame;
    private RelativeLayout blueFrame;

    private RelativeLayout shareLayout;

    private LinearLayout adapterLayout;

    private ShareDialog shareDialog;
    private CallbackManager callbackManager;

    private String shareImageUrl;

    private boolean shouldShowResult = true;

    /**
     * Bold-italic yellow spans start at fixed index 12, so they cover the percentage only when
     * speed_test_congratulation_part1 is 12 characters long. Flag 0 spans two characters for "5%";
     * any other flag spans three for "15%" up to "95%".
     */
    private SpannableString buildSpeedText(String text, int flag) {
        SpannableString ss = new SpannableString(text);
        if (flag == 0) {
            ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 12, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#fdeb3f")), 12, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 12, 15, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#fdeb3f")), 12, 15, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    private void showResultValues() {
        Intent intent = getIntent();
        // Missing extras fall back to 100 for the average and 200 for the maximum.
        averageSpeed = intent.getIntExtra("avg_speed", 100);
        maxSpeed = intent.getIntExtra("max_speed", 200);
        delay = intent.getStringExtra("delay");

        TextView delayText = (TextView) findViewById(R.id.result_delay_time);
        delayText.setText(delay);

        TextView averageSpeedValue = (TextView) findViewById(R.id.result_average_speed);
        averageSpeedValue.setText(String.valueOf(averageSpeed));
        if (averageSpeed > 999) {
            TextView averageUnit = (TextView) findViewById(R.id.result_average_speed_unit);
            averageUnit.setText("M/S");
            // Converts to one truncated decimal. Example: 1530 * 10 = 15300, / 1000 = 15 in
            // integer math, / 10.0 = 1.5.
            averageSpeedValue.setText(String.valueOf(averageSpeed * 10 / 1000 / 10.0));
        }

        TextView maxSpeedValue = (TextView) findViewById(R.id.result_max_speed);
        maxSpeedValue.setText(String.valueOf(maxSpeed));
        // Same conversion for the maximum: 2999 becomes 29990 / 1000 = 29, then 2.9.
        if (maxSpeed > 999) {
            TextView maxUnit = (TextView) findViewById(R.id.result_max_speed_unit);
            maxUnit.setText("M/S");
            maxSpeedValue.setText(String.valueOf(maxSpeed * 10 / 1000 / 10.0));
        }
    }

    private void loadRecommendAd() {
        // Reads the "hot" value from the JSON in the adv_platform property: 1 loads a set of hot
        // items, 2 a content ad, and any other value shows no ad.
        int adv_hot = AdConfigParser.getJsonInt(LogoAdManager.properties.getProperty("adv_platform", ""), "hot");
        if (adv_hot == 1) {
            new HotRecommendAdView(activityContext, 6, 5).fetchHotItems(activityContext, new HotRecommendAdView.AdEventListener() {
                @Override
                public void onViewReady(View adView) {
                    // Only the hot-items path skips a null view; the show event is counted only
                    // after the view is added.
                    if (adView != null) {
                        recommendLayout.removeAllViews();
                        recommendLayout.addView(adView);
                        StatisticsReporter.reportEvent(activityContext, "VELOCITY_MEASURE_RESULT_OPEN_RECOMMEND_AD_SHOW");
                    }
                }

                @Override
                public void onDownloadClicked() {
                    StatisticsReporter.reportEvent(activityContext, "VELOCITY_MEASURE_RESULT_OPEN_RECOMMEND_AD_CLICK");
                }
            });
        }

        if (adv_hot == 2) {
            // In this path the show event is reported before the view is placed.
            new HotRecommendAdView(activityContext).loadContentAd(activityContext, new HotRecommendAdView.AdEventListener() {
                @Override
                public void onViewReady(View adView) {
                    StatisticsReporter.reportEvent(activityContext, "VELOCITY_MEASURE_RESULT_OPEN_RECOMMEND_AD_SHOW");
                    recommendLayout.removeAllViews();
                    recommendLayout.addView(adView);
                }

                @Override
                public void onDownloadClicked() {
                    StatisticsReporter.reportEvent(activityContext, "VELOCITY_MEASURE_RESULT_OPEN_RECOMMEND_AD_CLICK");
                }
            });
        }
    }

    private void showGradeFrame() {
        // Also looks up all five frame fields, so it must run before any branch below sets one
        // visible.
        hideAllFrames();
        TextView gradeText = (TextView) findViewById(R.id.wifi_speed_grade);
        // Bands by average speed: below 32 gives 5%, below 64 gives 15% and below 128 gives 30%
        // (all red), below 256 gives 40%, below 384 gives 55%, below 500 gives 75% and anything
        // higher gives 95%. Example: 300 falls in the yellow band with 55%.
        if (averageSpeed < 1 * 32) {
            redFrame.setVisibility(View.VISIBLE);
            String percentText = getResources().getString(R.string.speed_test_congratulation_part1) + "5%" +
                    getResources().getString(R.string.speed_test_congratulation_part2);
            // Each branch sets shareImageUrl, which the share click reads later, so a grade must
            // always be chosen before sharing.
            shareImageUrl = "http://res.media.example/share/wifispeed-5.png";
            // Flag 0 only here, because "5%" is the one two-character percentage.
            gradeText.setText(buildSpeedText(percentText, 0));
            TextView speedText = (TextView) findViewById(R.id.red_frame_text);
            speedText.setText(averageSpeed + "");
        } else if (averageSpeed < 2 * 32) {
            redFrame.setVisibility(View.VISIBLE);
            String percentText = getResources().getString(R.string.speed_test_congratulation_part1) + "15%" +
                    getResources().getString(R.string.speed_test_congratulation_part2);
            shareImageUrl = "http://res.media.example/share/wifispeed-15.png";
            gradeText.setText(buildSpeedText(percentText, 1));
            TextView speedText = (TextView) findViewById(R.id.red_frame_text);
            speedText.setText(averageSpeed + "");
        } else if (averageSpeed < 4 * 32) {
            redFrame.setVisibility(View.VISIBLE);
            String percentText = getResources().getString(R.string.speed_test_congratulation_part1) + "30%" +
                    getResources().getString(R.string.speed_test_congratulation_part2);
            shareImageUrl = "http://res.media.example/share/wifispeed-30.png";
            gradeText.setText(buildSpeedText(percentText, 1));
            TextView speedText = (TextView) findViewById(R.id.red_frame_text);
            speedText.setText(averageSpeed + "");
        } else if (averageSpeed < 8 * 32) {
            originFrame.setVisibility(View.VISIBLE);
            String percentText = getResources().getString(R.string.speed_test_congratulation_part1) + "40%" +
                    getResources().getString(R.string.speed_test_congratulation_part2);
            shareImageUrl = "http://res.media.example/share/wifispeed-40.png";
            gradeText.setText(buildSpeedText(percentText, 1));
            TextView speedText = (TextView) findViewById(R.id.origin_frame_text);
            speedText.setText(averageSpeed + "");
        } else if (averageSpeed < 12 * 32) {
            yellowFrame.setVisibility(View.VISIBLE);
            String percentText = getResources().getString(R.string.speed_test_congratulation_part1) + "55%" +
                    getResources().getString(R.string.speed_test_congratulation_part2);
            shareImageUrl = "http://res.media.example/share/wifispeed-55.png";
            gradeText.setText(buildSpeedText(percentText, 1));
            TextView speedText = (TextView) findViewById(R.id.yellow_frame_text);
            speedText.setText(averageSpeed + "");
        } else if (averageSpeed < 500) {
            greenFrame.setVisibility(View.VISIBLE);
            String percentText = getResources().getString(R.string.speed_test_congratulation_part1) + "75%" +
                    getResources().getString(R.string.speed_test_congratulation_part2);
            shareImageUrl = "http://res.media.example/share/wifispeed-75.png";
            gradeText.setText(buildSpeedText(percentText, 1));
            TextView speedText = (TextView) findViewById(R.id.green_frame_text);
            speedText.setText(averageSpeed + "");
        } else {
            blueFrame.setVisibility(View.VISIBLE);
            String percentText = getResources().getString(R.string.speed_test_congratulation_part1) + "95%" +
                    getResources().getString(R.string.speed_test_congratulation_part2);
            shareImageUrl = "http://res.media.example/share/wifispeed-95.png";
            gradeText.setText(buildSpeedText(percentText, 1));
            TextView speedText = (TextView) findViewById(R.id.blue_frame_text);
            speedText.setText(averageSpeed + "");

            // Only the blue band can exceed 999, so only its frame text and unit switch to M/S,
            // using the same conversion as the result values.
            if (averageSpeed > 999) {
                TextView unitText = (TextView) findViewById(R.id.blue_unit_text);
                unitText.setText("M/S");
                speedText.setText(String.valueOf(averageSpeed * 10 / 1000 / 10.0));
            }
        }
    }

    private void hideAllFrames() {
        // Besides hiding the frames, these lookups are the only place the frame fields get
        // assigned.
        redFrame = (RelativeLayout) findViewById(R.id.red_frame);
        // INVISIBLE keeps each hidden frame's layout space, unlike GONE.
        redFrame.setVisibility(View.INVISIBLE);

        originFrame = (RelativeLayout) findViewById(R.id.origin_frame);
        originFrame.setVisibility(View.INVISIBLE);

        yellowFrame = (RelativeLayout) findViewById(R.id.yellow_frame);
        yellowFrame.setVisibility(View.INVISIBLE);

        greenFrame = (RelativeLayout) findViewById(R.id.green_frame);
        greenFrame.setVisibility(View.INVISIBLE);

        blueFrame = (RelativeLayout) findViewById(R.id.blue_frame);
        blueFrame.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_velocity_measure_result);
        StatusBarTinter statusBarTinter = new StatusBarTinter(this);
        statusBarTinter.setTintEnabled(true);
        statusBarTinter.setTintColorResource(R.color.bg_main_color);

        context = this;
        StatisticsReporter.reportEvent(context, "OPEN_VELOCITY_MEASURE_RESULT");

        // Must come first, since showGradeFrame reads averageSpeed to pick the frame.
        showResultValues();
        showGradeFrame();

        ImageView backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView resultTitle = (TextView) findViewById(R.id.result_title);
        // Tapping the title closes the screen just like the back button.
        resultTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recommendLayout = (RelativeLayout) findViewById(R.id.lay_recommend);
        // The ad is requested only when LogoAdManager.exitEnabled is set.
        if (LogoAdManager.exitEnabled) {
            loadRecommendAd();
        }

        shareLayout = (RelativeLayout) findViewById(R.id.lay_share);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.reportEvent(getApplicationContext(), "SPEED_TEST_RESULT_FACEBOOK_SHARE_CLICK");
                // The link always points to the app's store page; only the image changes with the
                // grade chosen in showGradeFrame.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.mivinex.wifiplus"))
                        .setImageUrl(Uri.parse(shareImageUrl))
                        .build();
                // shareDialog is built at the end of onCreate, which is safe because this listener
                // only reads it on a click.
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            }
        });

        adapterLayout = (LinearLayout) findViewById(R.id.lay_adapter);

        // The adapter area gets the screen height minus 350 scaled units and the status bar.
        // Example: 1920 px screen, scaledDensity 3 and a 75 px status bar give 1920 - 1050 - 75 =
        // 795 px.
        int layoutHeight = (int) (DisplayUtils.getScreenHeight(this)
                - 350.0 * DeviceInfo.scaledDensity
                - DisplayUtils.getStatusBarHeight(this));
        DisplayUtils.setViewHeight(adapterLayout, layoutHeight);

        // The SDK is initialized before ShareDialog is constructed below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
