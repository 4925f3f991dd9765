package com.evlara.customize.core.common.net.http.model;

/**
 * One HTTP exchange that can be run (blocking), read and cancelled.
 */
public interface HttpRequest {
    void execute();

    ResponseData getResponse();

    RequestConfig getConfig();

    void cancel();
}
