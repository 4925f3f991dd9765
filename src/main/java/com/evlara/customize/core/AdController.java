/*
 * Drives ad loading for one placement: loadAd or loadNativeAd fetches control config, builds the
 * list of ad types to try, and starts an AdRequestTask whose result comes back to handleResponse,
 * or to handleCampaignResponse for type 2806. Each handler either notifies the AdListener2 or
 * issues another request while untried entries remain in adTypes. index and adTypes are shared by
 * the whole retry chain, and AdRequestTask flips requestInFlight around its network call.
 * setListener must run before loading, because every callback is skipped while the listener is
 * null. A campaign kept by handleCampaignResponse is later shown through AdActivity by
 * showCampaign.
 */
package com.evlara.customize.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.evlara.customize.AdActivity;
import com.evlara.customize.AdError;
import com.evlara.customize.ImpressionListener;
import com.evlara.customize.ads.Interstitial;
import com.evlara.customize.ads.NativeAdapter;
import com.evlara.customize.init.ConfigLoader;
import com.evlara.customize.base.debug.log.Logger;
import com.evlara.customize.base.util.common.JsonUtils;
import com.evlara.customize.base.util.common.StringUtils;
import com.evlara.customize.base.util.device.network.WifiStateReceiver;
import com.evlara.customize.core.net.AdTypeConfig;
import com.evlara.customize.core.net.ErrorMessages;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdController {
    private Context context;
    private AdListener2 listener;
    private NativeAdapter adRenderer;
    private ImpressionListener impressionListener;
    private int placementType;
    private boolean requestInFlight = false;

    /**
     * Rebuilt by every loadAd or loadNativeAd call, which also resets index to 0; the retry paths
     * compare index with this length to choose between another request and a failure callback.
     */
    Integer[] adTypes;

    private int index;

    private AdCampaign campaign;
    private Interstitial interstitial;

    private Bundle extras;

    /**
     * Handed to AdActivity when it starts; stays 0 unless setAnimationType runs first.
     */
    private int animationType = 0;

    public AdController(Context context, int placementType) {
        this.context = context;
        extras = new Bundle();
        this.placementType = placementType;
    }

    private void loadAdType(int placementType, int adType) {
        // index counts the types tried, so the retries end with the list
        index++;
        requestAd(placementType);
    }

    /**
     * AdActivity gets its listener, campaign and animation through static setters, so they must be
     * set before startActivity, and a second call overwrites the values of the first.
     * FLAG_ACTIVITY_NEW_TASK lets the activity start from a Context that is not an Activity.
     */
    private void startAdActivity(Context context, AdCampaign campaign, int viewType, AdListener2 listener) {
        AdActivity.setListener(listener);
        AdActivity.setCampaign(campaign);
        AdActivity.setAnimationType(animationType);
        Intent intent = new Intent(context, AdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ad_type", 2806);
        intent.putExtra("view_type", viewType);
        context.startActivity(intent);
    }

    private void requestAd(int placementType) {
        try {
            // requestInFlight is true only while an AdRequestTask is inside its network call, so
            // no second task starts. Once the type list is exhausted, the listener gets
            // INTERNAL_ERROR instead.
            if (!requestInFlight) {
                // The request carries only the placement as text, e.g. placement 5 sends
                // {"adtype": "5"}.
                HashMap params = new HashMap();
                params.put("adtype", String.valueOf(placementType));

                new AdRequestTask(context, this, placementType, params, listener).execute();
            } else {
                if (index < adTypes.length) {
                    loadAdType(placementType, adTypes[index]);
                } else {
                    if (listener != null) {
                        listener.onAdFailed(AdError.INTERNAL_ERROR);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Resets index and rebuilds adTypes from a JSON array of ints, e.g. "[3,1]" gives {3, 1}. An
     * empty string, an empty array, unparsable text or a non-numeric element gives the single
     * entry {0}.
     */
    private void parseAdTypes(String s) {
        try {
            adTypes = null;
            index = 0;
            if (StringUtils.isEmpty(s)) {
                adTypes = new Integer[1];
                adTypes[0] = 0;
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        adTypes = new Integer[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getInt also accepts numeric text and truncates decimals, so ["3",
                            // 1.7] gives {3, 1}.
                            adTypes[i] = jsonArray.getInt(i);
                        }
                    } else {
                        adTypes = new Integer[1];
                        adTypes[0] = 0;
                    }
                } catch (JSONException e) {
                    adTypes = new Integer[1];
                    adTypes[0] = 0;
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * parseAdTypes falls back to {0} for an empty or unreadable config, so adTypes[0] exists here;
     * the first loadAdType call moves index to 1.
     */
    public void loadAd() {
        ConfigLoader.requestControl(context, placementType);
        parseAdTypes(AdTypeConfig.getAdTypes(context, placementType));
        loadAdType(placementType, adTypes[0]);
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    /**
     * Without a network (type -1), nothing is shown and only a debug line is logged. Drawable and
     * position are stored on the campaign before AdActivity starts. The campaign path and the
     * interstitial path can both run.
     */
    public void showCampaign(Drawable drawable, int position, int viewType) {
        if (WifiStateReceiver.getNetworkType(context) != -1) {
            if (campaign != null) {
                campaign.setDrawable(drawable);
                campaign.setPosition(position);
                startAdActivity(context, campaign, viewType, listener);
            }
            if (interstitial != null) {
                interstitial.show();
            }
        } else {
            Logger.debug(ErrorMessages.noNetwork());
        }

    }

    public void setOnTouchListener(View.OnTouchListener l) {
        if (adRenderer != null ) {
            adRenderer.setOnTouchListener(l);
        }
    }

    public void registerView(View view) {
        if (adRenderer != null) {
            adRenderer.registerView(view);
        }
    }

    public void setImpressionListener(ImpressionListener listener) {
        this.impressionListener = listener;
    }

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    /**
     * A "c" of 0 means success, and a missing "c" counts as -1, which is a failure. If the
     * response holds no ads, get(0) throws and the catch below reports INTERNAL_ERROR.
     */
    public void handleResponse(String responseString) {
        try {
            JSONObject jsonObject = JsonUtils.parse(responseString);
            int errorNo = JsonUtils.optInt(jsonObject, "c", -1);
            if (errorNo == 0) {
                if (!StringUtils.isEmpty(responseString)) {
                    ArrayList campaigns = CampaignParser.parseCampaigns(jsonObject);
                    // Only the first parsed campaign reaches the listener; any further campaigns
                    // in the response are dropped.
                    AdCampaign firstCampaign = (AdCampaign) campaigns.get(0);
                    if(listener != null){
                        listener.onCampaignReady(firstCampaign);
                    }
                }
            } else {
                // Worked case: with adTypes {3, 1}, the first request leaves index at 1; a failing
                // code moves index to 2 and requests again; a second failure finds 2 not below 2
                // and maps the code, e.g. -2007 becomes NO_FILL. Every retry reuses the same
                // placementType.
                if (index < adTypes.length) {
                    loadAdType(placementType, adTypes[index]);
                } else if (listener != null) {
                    listener.onAdFailed(ErrorMapper.loadErrorFor(errorNo));
                }
            }
        }catch (Exception e){
            if (listener != null) {
                listener.onAdFailed(AdError.INTERNAL_ERROR);
            }
        }
    }

    public void setRequestInFlight(boolean requestInFlight) {
        this.requestInFlight = requestInFlight;
    }

    public void pauseView() {
        if (adRenderer != null) {
            adRenderer.bindMediaView();
        }
    }

    /**
     * Does the same as handleResponse, but for the 2806 route. The first campaign is kept in the
     * field for showCampaign, and onAdLoaded is sent.
     */
    public void handleCampaignResponse(String responseString) {
        try {
            JSONObject jsonObject = JsonUtils.parse(responseString);
            int code = JsonUtils.optInt(jsonObject, "c", -1);
            if (code == 0) {
                if (!StringUtils.isEmpty(responseString)) {
                    ArrayList campaigns = CampaignParser.parseCampaigns(jsonObject);
                    // Replaces any campaign kept from an earlier load; showCampaign reads this
                    // field.
                    campaign = (AdCampaign) campaigns.get(0);
                    if(listener != null){
                        listener.onAdLoaded();
                    }
                }
            } else {
                if (index < adTypes.length) {
                    // Retries on this route always use 2806, so their results come back to this
                    // method.
                    loadAdType(2806, adTypes[index]);
                } else if (listener != null) {
                    listener.onAdFailed(ErrorMapper.loadErrorFor(code));
                }
            }


        } catch (Exception e) {
            if (listener != null) {
                listener.onAdFailed(AdError.INTERNAL_ERROR);
            }
        }
    }


    /**
     * The type list comes from the config for 2806 while the control request uses placementType;
     * requests go out with adtype 2806, so AdRequestTask routes their results to
     * handleCampaignResponse.
     */
    public void loadNativeAd() {
        ConfigLoader.requestControl(context, placementType);
        parseAdTypes(AdTypeConfig.getAdTypes(context, 2806));
        loadAdType(2806, adTypes[0]);
    }

    /**
     * A task still running after this call can reach the handlers, but with listener null they
     * send no callbacks, and showCampaign skips the campaign path.
     */
    public void destroy() {
        if (interstitial != null) {
            interstitial.release();
        }
        if (adRenderer != null) {
            adRenderer.release();
        }
        campaign = null;
        listener = null;
        impressionListener = null;
    }
}
