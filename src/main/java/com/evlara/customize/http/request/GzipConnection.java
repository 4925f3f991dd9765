/*
 * HTTP connection that asks for gzip or deflate responses and sends the advertising ID in an extra
 * header.
 */
package com.evlara.customize.http.request;

import android.content.Context;

import com.evlara.customize.core.common.net.http.model.RequestConfig;
import com.evlara.customize.core.common.net.http.connection.BaseHttpConnection;
import com.evlara.customize.core.sdk.HeaderKeys;
import com.evlara.customize.core.sdk.device.AdvertisingIdProvider;

import java.net.HttpURLConnection;

public class GzipConnection extends BaseHttpConnection {

    public GzipConnection(Context context, RequestConfig request) {
        super(context, request);
    }

    @Override
    protected void addHeaders(HttpURLConnection con) {
        super.addHeaders(con);
        // Runs after the base headers, so it replaces any Accept-Encoding they set. A failure
        // while reading the advertising ID is swallowed and that header is skipped.
        con.setRequestProperty("Accept-Encoding", "gzip, deflate");
        try {
            con.addRequestProperty(HeaderKeys.getIdHeader(), new AdvertisingIdProvider(context).getId());
        } catch (Throwable t) {}
    }

}
