package com.evlara.customize.core.common.net.http.api;

import org.json.JSONObject;

/**
 * Per-request options, taken from the SDK's control config: whether a failed request is reported.
 */
public class RequestOptions {
    private JSONObject config;

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    /**
     * True when the config says "report": 1; false with no config.
     */
    public boolean isReportEnabled() {
        return config != null && config.optInt("report", 0) == 1;
    }
}
