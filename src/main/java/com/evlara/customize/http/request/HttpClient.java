/*
 * GET and POST helpers built on GzipConnection. Each call builds a RequestConfig, executes it and
 * returns the response body, or null when no body arrives or anything throws. A failed request
 * whose host resolves to a 127.x address is executed once more if its config allows a fallback
 * host. Failures that remain are queued as AppInfoRequest reports on RequestExecutor. GET calls
 * with a cancel tag first cancel, then register, through RequestRegistry.
 */
package com.evlara.customize.http.request;

import android.content.Context;

import com.evlara.customize.core.common.util.StringUtils;
import com.evlara.customize.core.common.net.task.RequestExecutor;
import com.evlara.customize.core.common.net.http.HostResolver;
import com.evlara.customize.core.common.net.http.model.HttpRequest;
import com.evlara.customize.core.common.net.http.model.RequestConfig;
import com.evlara.customize.core.common.net.http.api.RequestOptions;
import com.evlara.customize.core.sdk.ConfigProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpClient {
    public static String get(Context context, String url, RequestOptions option) {
        // Untagged GET with UTF-8 encoding and no extra headers.
        return getWithCancelTag(context, url, null, "UTF-8", null, option);
    }

    public static String getWithCancelTag(Context context, String url, String cancelTag, String encode, Map headers, RequestOptions option) {
        String response = null;
        try {
            // Cancels the request still registered under this tag before a new one takes its
            // place.
            if (!StringUtils.isEmpty(cancelTag)) {
                RequestRegistry.cancel(cancelTag);
            }
            RequestConfig requestConfig = new RequestConfig();
            requestConfig.setUrl(url);
            requestConfig.setMethod("GET");
            requestConfig.setHeaders(headers);
            requestConfig.setEncoding(encode);
            HttpRequest connection = new GzipConnection(context, requestConfig);
            if(!StringUtils.isEmpty(cancelTag)) {
                RequestRegistry.register(cancelTag, connection);
            }
            connection.execute();
            // A non-null body is returned even if the response is also marked failed. A null body
            // that is not marked failed returns null with no retry and no report.
            if(connection.getResponse().getBody() != null) {
                response = connection.getResponse().getBody();
            } else if(connection.getResponse().isFailed()) {
                String hostAddress = HostResolver.resolve(requestConfig.getUrl());
                // Retry once when the host resolves to a loopback address
                if(!StringUtils.isEmpty(hostAddress) &&
                        hostAddress.trim().startsWith("127.") &&
                        connection.getConfig().useFallbackHost()) {
                    connection.execute();
                    if(connection.getResponse().getBody() != null) {
                        return connection.getResponse().getBody();
                    }
                }
                // Without caller options, reporting follows the shared ConfigProvider config.
                if(option == null) {
                    option = new RequestOptions();
                    option.setConfig(ConfigProvider.getConfig());
                }
                if(option.isReportEnabled()) {
                    // The report is queued on RequestExecutor and does not change the null return.
                    RequestExecutor.execute(new AppInfoRequest(context, requestConfig, connection.getResponse(), option));
                }
            }
        } catch (Throwable ignored) {
        }
        return response;
    }

    /**
     * POST with the same retry and report flow as getWithCancelTag. It takes no cancel tag, so these
     * requests are never registered or cancelled.
     */
    public static String post(Context context, String url, Map params, byte[] data, String encode, Map headers, RequestOptions option) {
        String response = null;
        try {
            RequestConfig requestConfig = new RequestConfig();
            requestConfig.setUrl(url);
            requestConfig.setMethod("POST");
            requestConfig.setHeaders(headers);
            requestConfig.setEncoding(encode);
            requestConfig.setBody(data);
            requestConfig.setParams(params);
            HttpRequest connection = new GzipConnection(context, requestConfig);
            connection.execute();
            if(connection.getResponse().getBody() != null) {
                response = connection.getResponse().getBody();
            } else if(connection.getResponse().isFailed()) {
                String hostAddress = HostResolver.resolve(requestConfig.getUrl());
                // Retry once when the host resolves to a loopback address
                if (!StringUtils.isEmpty(hostAddress) &&
                        hostAddress.trim().startsWith("127.") &&
                        connection.getConfig().useFallbackHost()) {
                    connection.execute();
                    if (connection.getResponse().getBody() != null) {
                        return connection.getResponse().getBody();
                    }
                }
                if(option == null) {
                    option = new RequestOptions();
                    option.setConfig(ConfigProvider.getConfig());
                }
                if(option.isReportEnabled()) {
                    RequestExecutor.execute(new AppInfoRequest(context, requestConfig, connection.getResponse(), option));
                }
            }
        } catch (Throwable ignored) {
        }
        return response;
    }

    public static String postWithBody(Context context, String url, byte[] data, Map headers, RequestOptions option) {
        // POST of raw bytes with UTF-8 encoding and no form params.
        return post(context, url, null, data, "UTF-8", headers, option);
    }

    /**
     * Appends value to the list stored under key, and starts a new list when the entry is missing
     * or empty. Example: {k:[a]} plus b gives {k:[a, b]}. A null map is ignored, and a non-list
     * value under key throws inside the block, leaving the map unchanged.
     */
    public static void addToListParam(Map params, String key, String value) {
        if (params != null) {
            try {
                List list = (List) params.get(key);
                if(list == null || list.isEmpty()) {
                    list = new ArrayList();
                }
                list.add(value);
                params.put(key, list);
            } catch (Throwable ignored) {
            }
        }
    }
}
