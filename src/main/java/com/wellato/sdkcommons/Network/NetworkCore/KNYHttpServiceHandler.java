/*
 * Ignores every phase message except ProcessRequest. On that message it runs the connection on
 * this handler's looper and passes the response map or the exception to the request's callback. It
 * then ends the run through the service or job service when one was set, or else by quitting its
 * own looper. The setters choose that owner and its start id, so they must be called before
 * ProcessRequest arrives.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.util.HashMap;

/**
 * Runs a request's phases on its looper. On ProcessRequest it makes the connection, hands the
 * result to the request's callback, then stops the service it was run through, or else quits its
 * looper.
 */
class KNYHttpServiceHandler extends Handler {
    private final KNYHttpServiceParameters parameters;
    private Context context;
    private KNYHttpService service;
    private KNYHttpJobIntentService jobIntentService;
    private int startId;
    private String serviceKey;

    KNYHttpServiceHandler(Looper looper, KNYHttpServiceParameters parameters) {
        super(looper);
        this.parameters = parameters;
    }

    void setContext(Context context) {
        this.context = context;
    }

    void setService(KNYHttpService service, int startId, String serviceKey) {
        // The service also serves as the Context for the connection.
        this.context = this.service = service;
        this.startId = startId;
        this.serviceKey = serviceKey;
    }

    void setJobIntentService(KNYHttpJobIntentService service, int startId, String serviceKey) {
        this.context = this.jobIntentService = service;
        this.startId = startId;
        this.serviceKey = serviceKey;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what is the phase ordinal that KNYHttpServicePhase.sendMessageTo puts there; a value
        // outside the enum would throw here.
        KNYHttpServicePhase phase = KNYHttpServicePhase.values()[msg.what];
        KNYLoggerUtility.getSharedInstance().logDebug(phase + " " + parameters.getRequest().getUrl());
        if (phase != KNYHttpServicePhase.ProcessRequest) {
            return;
        }
        KNYHttpConnectionUtil.invokeHttpConnection(context, parameters);
        // The callback gets a copy of the response values, or null when no response was recorded.
        HashMap responseMap = parameters.getResponse() != null ? parameters.getResponse().toMap() : null;
        KNYNetworkHelper.checkAndInvokeNetworkCallback(parameters.getCallback(), responseMap, parameters.getException());
        if (service != null) {
            service.stopService(startId, serviceKey);
        } else if (jobIntentService != null) {
            jobIntentService.stopService(startId, serviceKey);
        } else {
            // With no service set, quitting the looper stops it from handling any further
            // messages.
            getLooper().quit();
        }
    }
}
