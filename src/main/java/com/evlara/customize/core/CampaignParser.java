/*
 * Converts ad data into AdCampaign objects: parseCampaign maps one NativeAdData with sub type 1,
 * and parseCampaigns builds one sub type 0 campaign per entry in a server response's "ads" array.
 * Both swallow exceptions and return what they built so far: parseCampaign a partly filled
 * campaign, parseCampaigns the campaigns added before the failure, which can be an empty list.
 */
package com.evlara.customize.core;

import com.evlara.customize.Campaign;
import com.evlara.customize.ads.NativeAdData;
import com.evlara.customize.base.util.common.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignParser {
    public static AdCampaign parseCampaign(NativeAdData nativeAdData) {
        AdCampaign campaign = new AdCampaign();
        try {
            campaign.setId(nativeAdData.getId());
            campaign.setTitle(nativeAdData.getTitle());
            campaign.setSubTitle(nativeAdData.getSubtitle());
            campaign.setBody(nativeAdData.getBody());
            campaign.setImage(Campaign.Image.fromJSONObject(nativeAdData.getCoverImage()));
            campaign.setIcon(Campaign.Image.fromJSONObject(nativeAdData.getIcon()));
            campaign.setStarRating(nativeAdData.getStarRating());
            campaign.setCallToAction(nativeAdData.getCallToAction());
            campaign.setView(nativeAdData.getMediaView());
            campaign.setSocialContext(nativeAdData.getSocialContext());
            campaign.setSubType(1);
        } catch (Exception e) {

        }

        return campaign;
    }

    public static ArrayList parseCampaigns(JSONObject jsonObject) {
        ArrayList campaigns = new ArrayList();

        try {
            // These response-level values are copied into every campaign built below.
            String requestSession = JsonUtils.optString(jsonObject, "rsd", "");
            String extraInfo = JsonUtils.optString(jsonObject, "e", "");
            int timeToLive = JsonUtils.optInt(jsonObject, "nt", 1800);
            // "ads" is read as text and parsed again; when the key is missing, the text cannot be
            // parsed as a JSON array, so the method returns an empty list.
            JSONArray jsonArray = new JSONArray(JsonUtils.optString(jsonObject, "ads", ""));
            if (jsonArray != null && jsonArray.length() > 0) {
                // Worked case: {"c":0,"nt":600,"ads":[{"id":"a"},{"id":"b"}]} gives two campaigns
                // with ids "a" and "b", time to live 600 and open type 0.
                for (int index = 0; index < jsonArray.length(); ++index) {
                    AdCampaign campaign = new AdCampaign();
                    campaign.setRequestSession(requestSession);
                    campaign.setExtraInfo(extraInfo);
                    campaign.setTimeToLive(timeToLive);
                    campaign.setId(JsonUtils.optString(jsonArray.getJSONObject(index), "id", ""));
                    campaign.setAdType(JsonUtils.optInt(jsonArray.getJSONObject(index), "adtype", 0));
                    campaign.setUrl(JsonUtils.optString(jsonArray.getJSONObject(index), "url", ""));
                    campaign.setGoal(JsonUtils.optInt(jsonArray.getJSONObject(index), "goal", 0));
                    campaign.setTitle(JsonUtils.optString(jsonArray.getJSONObject(index), "name", ""));
                    campaign.setSubTitle(JsonUtils.optString(jsonArray.getJSONObject(index), "subtitle", ""));
                    campaign.setBody(JsonUtils.optString(jsonArray.getJSONObject(index), "desc", ""));

                    // Only the first picture is used; with no "pic" entries the image stays unset.
                    JSONArray picArray = JsonUtils.optJSONArray(jsonArray.getJSONObject(index), "pic", null);
                    if (picArray != null && picArray.length()>0) {
                        campaign.setImage(Campaign.Image.fromJSONObject(picArray.getJSONObject(0)));
                    }
                    // "browser" is read from the response, not from the ad entry, so every
                    // campaign in one response shares the same open type.
                    campaign.setOpenType(JsonUtils.optInt(jsonObject, "browser", 0));
                    campaign.setCallToAction(JsonUtils.optString(jsonArray.getJSONObject(index), "action", ""));
                    campaign.setIcon(Campaign.Image.fromJSONObject(JsonUtils.optJSONObject(jsonArray.getJSONObject(index), "icon", null)));
                    campaign.setVersionCode(JsonUtils.optString(jsonArray.getJSONObject(index), "vc", ""));
                    campaign.setPkgName(JsonUtils.optString(jsonArray.getJSONObject(index), "pn", ""));
                    campaign.setSize(JsonUtils.optString(jsonArray.getJSONObject(index), "size", ""));
                    campaign.setSocialContext(JsonUtils.optString(jsonArray.getJSONObject(index), "label", ""));
                    campaign.setStarRating(JsonUtils.optDouble(jsonArray.getJSONObject(index), "rating", 0.0));
                    campaign.setSubType(0);
                    campaigns.add(campaign);
                }
            }
        } catch (Exception e) {
        }

        return campaigns;
    }


}
