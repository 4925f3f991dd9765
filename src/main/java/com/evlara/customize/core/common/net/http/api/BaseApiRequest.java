package com.evlara.customize.core.common.net.http.api;

import android.content.Context;

import com.evlara.customize.core.common.net.http.model.RequestConfig;
import com.evlara.customize.core.common.net.http.model.ResponseData;
import com.evlara.customize.core.net.AdApi;
import com.evlara.customize.http.request.HttpClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A report of a failed request (its URL, method and HTTP status) to the ad server, sent when run.
 * Subclasses add their own params.
 */
public class BaseApiRequest implements Runnable {
    protected Context context;
    private final RequestConfig request;
    private final ResponseData response;

    public BaseApiRequest(Context context, RequestConfig request, ResponseData response, RequestOptions options) {
        this.context = context;
        this.request = request;
        this.response = response;
    }

    protected void addExtraParams(JSONObject extraReportParams) {
    }

    @Override
    public void run() {
        try {
            JSONObject json = new JSONObject();
            json.put("url", request.getUrl());
            json.put("method", request.getMethod());
            json.put("code", response == null ? 0 : response.getCode());
            addExtraParams(json);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            // sent with default options, which report nothing, so a failed report is not reported
            HttpClient.postWithBody(context, AdApi.getUrl(context, "failure"), json.toString().getBytes("UTF-8"), headers, new RequestOptions());
        } catch (Exception ignored) {
        }
    }
}
