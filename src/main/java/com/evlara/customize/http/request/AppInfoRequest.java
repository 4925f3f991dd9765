/*
 * Report request that HttpClient sends after a failed call. It extends BaseApiRequest and adds
 * device and app identifiers to the report parameters.
 */
package com.evlara.customize.http.request;

import android.content.Context;

import com.evlara.customize.core.common.util.JsonUtils;
import com.evlara.customize.core.common.net.http.model.RequestConfig;
import com.evlara.customize.core.common.net.http.model.ResponseData;
import com.evlara.customize.core.common.net.http.api.BaseApiRequest;
import com.evlara.customize.core.common.net.http.api.RequestOptions;
import com.evlara.customize.core.sdk.device.AdvertisingIdProvider;
import com.evlara.customize.core.sdk.device.AppIdProvider;

import org.json.JSONObject;

class AppInfoRequest extends BaseApiRequest {

    public AppInfoRequest(Context context, RequestConfig request, ResponseData response, RequestOptions option) {
        super(context, request, response, option);
    }

    @Override
    protected void addExtraParams(JSONObject extraReportParams) {
        // Adds the advertising ID, the fixed value "2" and the app ID under concatenated keys. An
        // exception stops the remaining puts and is ignored, so the report keeps only the fields
        // already added.
        try {
            AdvertisingIdProvider advertisingIdProvider = new AdvertisingIdProvider(context);
            JsonUtils.put(extraReportParams, "c".trim() + "id", advertisingIdProvider.getId());
            JsonUtils.put(extraReportParams, "pc".trim() + "v", "2");
            JsonUtils.put(extraReportParams, "app".trim() + "id", AppIdProvider.getAppId(this.context));

        } catch (Exception ignored) {
        }
    }

}
