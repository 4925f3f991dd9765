package com.evlara.customize;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evlara.customize.core.AdCampaign;
import com.evlara.customize.core.AdListener2;
import com.evlara.customize.core.util.IdGenerator;
import com.evlara.customize.interstitial.InterstitialAdLayout;
import com.evlara.customize.store.fragment.StoreFragment;
import com.evlara.customize.store.fragment.StorePresenterImpl;

/**
 * The SDK's screen. With ad_type 2806 it shows the interstitial campaign that AdController set
 * (view_type 1 a dialog card, 2 full screen); with any other ad_type it shows the store screen
 * (StoreFragment) under the intent's "title".
 */
public class AdActivity extends FragmentActivity {
    private static AdListener2 listener;
    private static AdCampaign campaign;
    private static int animationType;
    private InterstitialAdLayout layout;

    public static void setListener(AdListener2 adListener) {
        listener = adListener;
    }

    public static void setCampaign(AdCampaign adCampaign) {
        campaign = adCampaign;
    }

    public static void setAnimationType(int type) {
        animationType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // a recreated screen starts afresh: the store fragment is not restored without its presenter
        super.onCreate(null);
        if (getIntent().getIntExtra("ad_type", 2806) == 2806) {
            if (campaign == null) {
                finish();
                return;
            }
            if (getIntent().getIntExtra("view_type", 1) == 2) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            layout = new InterstitialAdLayout(this, campaign, listener);
            layout.setAnimation(animationType);
            layout.load();
            layout.show();
        } else {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            FrameLayout frame = new FrameLayout(this);
            frame.setId(IdGenerator.nextId());
            setContentView(frame);
            StoreFragment fragment = StoreFragment.newInstance(getIntent().getStringExtra("title"));
            fragment.setPresenter(new StorePresenterImpl(this, fragment));
            getSupportFragmentManager().beginTransaction().add(frame.getId(), fragment).commit();
        }
    }

    /**
     * Back closes the interstitial the way its close button does.
     */
    @Override
    public void onBackPressed() {
        if (layout != null) {
            layout.close();
        } else {
            super.onBackPressed();
        }
    }
}
