/*
 * Runs one ad request per instance off the main thread: doInBackground calls AdApi.request and
 * raises the controller's requestInFlight around the call. onPostExecute then runs on the main
 * thread and hands the body to handleCampaignResponse for type 2806 or to handleResponse
 * otherwise. When no network is found at that point, it skips parsing and reports NETWORK_ERROR.
 * AsyncTask allows one execute per instance, so AdController builds a new task for every request.
 */
package com.evlara.customize.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.evlara.customize.AdError;
import com.evlara.customize.base.debug.log.Logger;
import com.evlara.customize.base.util.device.network.WifiStateReceiver;
import com.evlara.customize.core.net.AdApi;
import com.evlara.customize.core.net.ErrorMessages;

import java.util.HashMap;

public class AdRequestTask extends AsyncTask<Void, Void, String> {

    private AdController adController;
    private Context context;
    private HashMap params;
    private AdListener2 listener;
    /**
     * Decides which AdController handler receives the result; AdController passes either the
     * placement type or 2806.
     */
    private int adType;

    public AdRequestTask(Context context, AdController controller, int adType, HashMap params, AdListener2 listener) {
        this.context = context;
        this.adController = controller;
        this.params = params;
        this.listener = listener;
        this.adType = adType;
    }

    /**
     * Runs on the background thread. requestInFlight is raised before AdApi.request and lowered
     * after it, even when the call throws. If the call throws, the result stays "".
     */
    private String request() {
        String result = "";

        try {
            if (getAdController() != null) {
                getAdController().setRequestInFlight(true);
            }
            result =  AdApi.request(context, params);
        } catch (Exception e) {
        }
        if (getAdController() != null) {
            getAdController().setRequestInFlight(false);
        }
        return result;
    }

    public AdController getAdController() {
        return adController;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return request();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The network is checked after the request has finished, so a connection lost in the
        // meantime turns any body into NETWORK_ERROR.
        if (WifiStateReceiver.getNetworkType(context) != -1) {
            if (adType == 2806) {
                getAdController().handleCampaignResponse(result);
            } else {
                getAdController().handleResponse(result);
            }

        } else {
            Logger.debug(ErrorMessages.noNetwork());
            if (listener != null) {
                listener.onAdFailed(AdError.NETWORK_ERROR);
            }
        }

    }

    /**
     * Cancellation skips onPostExecute, so requestInFlight is cleared here as well. The String
     * overload needs API 11, hence the NewApi suppression.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCancelled(String result) {
        if (getAdController() != null) {
            getAdController().setRequestInFlight(false);
        }
        super.onCancelled(result);
    }
}
