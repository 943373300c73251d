/*
 * Runs HTTP requests through their own HandlerThreads and, for background requests, through
 * JobIntentService work items. Each request gets a KNYHttpServiceHandler on its thread's looper
 * that is sent the phases BeginPrepare, EndPrepare, BeginRequest and ProcessRequest. Foreground
 * requests send all four phases straight away. Background ones send BeginPrepare, store the
 * handler in a static map under a random UUID, and let onHandleWork send the request phases later.
 * stopService drops the entry and counts completions to decide when the service stops.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.util.concurrent.ConcurrentHashMap;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;
import static com.wellato.sdkcommons.Network.NetworkCore.KNYHttpServicePhase.BeginPrepare;
import static com.wellato.sdkcommons.Network.NetworkCore.KNYHttpServicePhase.BeginRequest;
import static com.wellato.sdkcommons.Network.NetworkCore.KNYHttpServicePhase.EndPrepare;
import static com.wellato.sdkcommons.Network.NetworkCore.KNYHttpServicePhase.ProcessRequest;

public class KNYHttpJobIntentService extends JobIntentService {

    /**
     * Computed once when the class loads, and intValue keeps only the low 32 bits; every enqueue
     * in the process uses this single id.
     */
    private static final Long JOB_ID = System.nanoTime() / 1000;

    private static final String SERVICE_HANDLER_KEY = "com.wellato.sdkcommons.Network.extra.param.key";
    private static final String INTENT_ID_KEY = "INTENT_ID";
    private static final String ACTION_HTTP_CONNECTION = "com.wellato.sdkcommons.Network.action.http.conn";

    /**
     * Shared by the static start path, the service instance and many threads; an entry is added
     * before work is enqueued and removed in stopService.
     */
    private static ConcurrentHashMap<String, KNYHttpServiceHandler> serviceHandlers = new ConcurrentHashMap<>(32);

    /**
     * Changed only under this object's lock; stopService compares completed work against received
     * work to decide when to stop.
     */
    private int totalNoOfRequests;
    private int totalNoOfRequestsCompleted;
    private int mostRecentStartId;

    public static void startHttpConnection(@NonNull final Context context, final KNYHttpServiceParameters serviceParams) {
        // onLooperPrepared runs on the new thread once its looper exists, so the handler built
        // below is bound to that thread and not the caller's.
        new HandlerThread("KNYHttpJobIntentService", THREAD_PRIORITY_BACKGROUND) {
            @Override
            protected void onLooperPrepared() {
                startHttpConnection(context, serviceParams, this);
            }
        }.start();
    }

    private static void startHttpConnection(@NonNull Context context, KNYHttpServiceParameters parameters, HandlerThread handlerThread) {
        String key = KNYNetworkHelper.generateRandomUUID();
        KNYHttpServiceHandler eventHandler = new KNYHttpServiceHandler(handlerThread.getLooper(), parameters);
        BeginPrepare.sendMessageTo(eventHandler);
        // The map entry must be in place before enqueueWork, since onHandleWork can run at once on
        // another thread and looks the key up.
        if (parameters.isRunInBackground()) {
            serviceHandlers.put(key, eventHandler);
            KNYLoggerUtility.getSharedInstance().logDebug("Initiating service with key " + key + " for " + parameters.getRequest().getUrl());
            Intent httpServiceIntent = new Intent(context, KNYHttpJobIntentService.class);
            httpServiceIntent.setAction(ACTION_HTTP_CONNECTION);
            httpServiceIntent.putExtra(SERVICE_HANDLER_KEY, key);
            httpServiceIntent.putExtra(INTENT_ID_KEY, (int) System.nanoTime()/1000);
            enqueueWork(context, KNYHttpJobIntentService.class, JOB_ID.intValue(), httpServiceIntent);
        } else {
            // Foreground path: the handler gets the caller's context, and every phase is sent from
            // this thread without involving the service.
            eventHandler.setContext(context);
            EndPrepare.sendMessageTo(eventHandler);
            handleHttpConnection(eventHandler);
        }
    }

    private static void handleHttpConnection(KNYHttpServiceHandler serviceHandler) {
        BeginRequest.sendMessageTo(serviceHandler);
        ProcessRequest.sendMessageTo(serviceHandler);
    }

    @Override
    public void onDestroy() {
        KNYLoggerUtility.getSharedInstance().logDebug("Destroying Service");
        super.onDestroy();
    }

    /**
     * Quitting the looper ends the request's HandlerThread. The service stops only when
     * completions equal work items received: after two items, the first completion leaves 1 of 2,
     * and the second reaches 2 and calls stopSelf.
     */
    public void stopService(int startId, String serviceKey) {
        KNYHttpServiceHandler serviceHandler = serviceHandlers.get(serviceKey);
        Looper looper = serviceHandler.getLooper();
        looper.quit();
        serviceHandlers.remove(serviceKey);
        KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for key : " + serviceKey + " and startId : " + startId);
        synchronized (this) {
            totalNoOfRequestsCompleted++;
            if (totalNoOfRequestsCompleted == totalNoOfRequests) {
                KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for most recent startId " + mostRecentStartId);
                stopSelf(mostRecentStartId);
            }
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if(intent.getExtras() == null) {
            KNYLoggerUtility.getSharedInstance().logWarning("Failed to start the service as the Bundle is null.");
            return;
        }
        if (ACTION_HTTP_CONNECTION.equals(intent.getAction())) {
            int startId;
            synchronized (this) {
                totalNoOfRequests++;
                // startId is the value put into the intent extra at enqueue time, not a platform
                // start id.
                startId = intent.getExtras().getInt(INTENT_ID_KEY);
                mostRecentStartId = startId;
            }
            String serviceKey = intent.getStringExtra(SERVICE_HANDLER_KEY);
            KNYLoggerUtility.getSharedInstance().logDebug("Starting service with key : " + serviceKey + " and startId : " + startId);
            KNYHttpServiceHandler serviceHandler = serviceHandlers.get(serviceKey);
            // The handler gets this service, the id and the key; then only the BeginRequest and
            // ProcessRequest phases are sent.
            serviceHandler.setJobIntentService(this, startId, serviceKey);
            handleHttpConnection(serviceHandler);
        }
    }
}
