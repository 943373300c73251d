/*
 * Wraps a Cordova system web view in a LinearLayout container and controls what it loads: a stored
 * URL plus query parameters sent by GET or POST, or an HTML string, with relative URLs resolved
 * under a local www folder. The constructor installs a ViewClient and a ChromeClient on a
 * SystemWebViewEngine, then initialises a CordovaWebViewImpl with plugins parsed from config.xml,
 * sharing one static CordovaInterface across instances. ViewClient decides which navigations stay
 * in the view and which become Android intents, and it reports page results and back/forward state
 * to the registered listeners. ChromeClient reports progress, shows full-screen media in a
 * fragment over the activity content and asks the user about geolocation. Callers set the url,
 * params and mode before attachToLayout or ensureLoaded triggers the first load.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import internal.NavStateSink;
import internal.NavStateAware;
import internal.ViewSizeProvider;
import internal.PlatformFlags;
import internal.AppPaths;
import internal.LegacyPlatformHelper;
import internal.LayoutUtil;
import internal.Metrics;
import internal.JsSettingKeys;
import internal.ModernPlatformHelper;
import internal.ValueConverter;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Implements ViewSizeProvider by reading the browser size from Metrics, and NavStateAware by
 * pushing canGoBack and canGoForward into a NavStateSink.
 */
public class KonyCordovaWeb extends SystemWebView implements ViewSizeProvider, NavStateAware {
    private static final String FAKE_PREFIX = "fake:";
    public static final String TAG = "KonyCordovaWeb";
    /**
     * Created by the first constructed instance and reused by every later one, so all views'
     * Cordova plugins share the activity captured at that time.
     */
    public static CordovaInterface cordovaInterface = null;
    /**
     * Full-screen state shared with the inner classes: customViewContainer is the black
     * FrameLayout that CustomViewFragment shows, customViewCallback tells WebView the custom view
     * was dismissed, and customView holds the video loading spinner.
     */
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;

    /**
     * Called with success true and a null error from onPageFinished, or with false, the failing
     * URL and the description from onReceivedError.
     */
    public interface PageListener {
        void onPageEvent(boolean success, String url, String error);
    }
    /**
     * Receives each onProgressChanged value from ChromeClient; destroyView sets it back to null.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }
    /**
     * Outer layout that holds this view. Margins, width, weight and height go on containerParams,
     * while webParams size the web view inside the container.
     */
    private LinearLayout container;
    private PageListener pageListener;
    private ProgressListener progressListener;
    private LinearLayout.LayoutParams containerParams;
    private LinearLayout.LayoutParams webParams;

    /**
     * Appended to the URL for GET loads or sent as a form body for POST; the Hashtable's iteration
     * order decides the parameter order.
     */
    private Hashtable<String, String> queryParams;

    /**
     * Lets the owner claim navigations: shouldOverrideUrlLoading returns the handler's answer, and
     * true keeps the WebView from loading the URL itself.
     */
    public interface UrlHandler {
        boolean shouldHandle(String url);
    }
    private UrlHandler urlHandler;
    /**
     * Added element-wise to the arrays passed to applyMargins and applyPadding; for padding the
     * order is left, top, right, bottom, as setPadding takes it.
     */
    private int[] margins = new int[]{0, 0, 0, 0};
    private int[] padding = new int[]{0, 0, 0, 0};
    /**
     * Position of the last ACTION_DOWN, used in onInterceptTouchEvent to compare horizontal and
     * vertical travel.
     */
    private float lastTouchY;
    private float lastTouchX;
    /**
     * Set only by initTouchSettings; until then it is 0, so under the custom interception any
     * vertical move of more than zero pixels counts as a scroll.
     */
    private int touchSlop;
    /**
     * Raw URL as passed to setUrl; loadWithParams resolves it and adds the query parameters again
     * on every load.
     */
    private String url;
    public String extraData;

    private Context context;
    /**
     * Chooses between postWithParams and loadWithParams in loadWithCurrentMode; setMode only ever
     * stores MODE_POST or DEFAULT_MODE.
     */
    private int mode = DEFAULT_MODE;
    private static final int MODE_NONE = 0;
    private static final int MODE_LOAD = 1;
    private static final int MODE_RESERVED = 2;
    /**
     * Both statics are public and non-final, so other code can change which value counts as the
     * default mode and which counts as POST.
     */
    public static int DEFAULT_MODE = MODE_LOAD;
    public static int MODE_POST = MODE_RESERVED;

    /**
     * A non-zero value registers a KonyHybridJSInterface named androidhybrid in the constructor,
     * unless the runtime mode is 1.
     */
    private int hybridType = 0;
    /**
     * When false, tel: links return false from shouldOverrideUrlLoading, so the WebView handles
     * them itself instead of an intent being launched.
     */
    private boolean telEnabled = true;
    /**
     * Set by initTouchSettings; together with fixedHeight it switches onInterceptTouchEvent to its
     * own gesture handling.
     */
    private boolean interceptDisabled = false;
    /**
     * Set by destroyView and checked by the delayed load in loadHtmlString, so that load is
     * skipped once destroy has been posted.
     */
    private boolean destroyed = false;
    public NavStateSink navStateSink = null;
    /**
     * Incremented before each evalJs call, and its decimal string is the ticket key in
     * evalCallbacks; as an int it wraps to negative after Integer.MAX_VALUE calls.
     */
    public int evalCounter;
    // pending script evaluations, keyed by the ticket passed to the JS callback
    public Hashtable<String, JsSettingKeys.EvalCallback> evalCallbacks = new Hashtable<String, JsSettingKeys.EvalCallback>();
    /**
     * When true, onPageStarted shows the activity's loading indicator; onPageFinished hides it
     * whatever this value is.
     */
    private boolean showProgressOnLoad = true;//default
    private boolean useCustomView = false;//default False
    /**
     * Fragment tag used both to add CustomViewFragment and to find it again in
     * removeCustomViewFragment.
     */
    private String customViewTag = "CustomViewScreen";//default
    /**
     * A boxed Boolean that is unboxed in loadWithParams and loadHtmlString, so setting it to null
     * makes those throw a NullPointerException.
     */
    private Boolean clearBeforeLoad = true;//default

    /**
     * Guards attachToLayout so the view is added to its container and loaded only once.
     */
    public boolean attached = false;
    /**
     * -1 means no fixed height; any value set through setFixedHeight, including 0, turns on the
     * custom gesture handling in onInterceptTouchEvent.
     */
    private int fixedHeight = -1;

    /**
     * Makes ensureLoaded load at most once. attachToLayout keeps its own flag, and both call
     * loadWithCurrentMode.
     */
    private boolean jsInitialized = false;
    /**
     * Set by the first onPageFinished after construction or destroyView, which is when the
     * one-time requestLayout is issued.
     */
    public boolean pageFinished = false;
    /**
     * Exposed to page scripts as window.evalJsInterfaceCallback by addEvalInterface; the scripts
     * built by evalJs call setReturnValue with their ticket and the eval result.
     */
    public class EvalCallbackInterface {
        @JavascriptInterface
        public void setReturnValue(String ticket, String value) {
            // The text undefined, in any letter case, is reported to the callback as null.
            if (value != null && value.equalsIgnoreCase("undefined")) {
                value = null;
            }
            // remove makes each ticket fire at most once, and unknown or repeated tickets are
            // ignored. Hashtable methods are synchronized, which matters because this runs on the
            // WebView's JavaScript bridge thread while evalJs puts entries from the caller's
            // thread.
            JsSettingKeys.EvalCallback callback = evalCallbacks.remove(ticket);
            if (callback != null) callback.onResult(value);
        }
    }

    /**
     * Static accessors such as this one let the inner client classes read and write this view's
     * private fields through an explicit instance.
     */
    public static UrlHandler getUrlHandler(KonyCordovaWeb web) {
        return web.urlHandler;
    }

    public static FrameLayout setCustomViewContainer(KonyCordovaWeb web, FrameLayout customViewContainer) {
        web.customViewContainer = customViewContainer;
        return customViewContainer;
    }

    public static Context getHostContext(KonyCordovaWeb web) {
        return web.context;
    }

    public static boolean isShowProgressOnLoad(KonyCordovaWeb web) {
        return web.showProgressOnLoad;
    }

    public static WebChromeClient.CustomViewCallback getCustomViewCallback(KonyCordovaWeb web) {
        return web.customViewCallback;
    }

    public static PageListener getPageListener(KonyCordovaWeb web) {
        return web.pageListener;
    }

    public static View getCustomView(KonyCordovaWeb web) {
        return web.customView;
    }

    public static boolean isTelEnabled(KonyCordovaWeb web) {
        return web.telEnabled;
    }

    public static WebChromeClient.CustomViewCallback setCustomViewCallback(KonyCordovaWeb web,
            WebChromeClient.CustomViewCallback customViewCallback) {
        web.customViewCallback = customViewCallback;
        return customViewCallback;
    }

    public static FrameLayout getCustomViewContainer(KonyCordovaWeb web) {
        return web.customViewContainer;
    }

    public static View setCustomView(KonyCordovaWeb web, View customView) {
        web.customView = customView;
        return customView;
    }

    public static String getCustomViewTag(KonyCordovaWeb web) {
        return web.customViewTag;
    }

    public static boolean isUseCustomView(KonyCordovaWeb web) {
        return web.useCustomView;
    }

    public static boolean isDestroyed(KonyCordovaWeb web) {
        return web.destroyed;
    }

    public static ProgressListener getProgressListener(KonyCordovaWeb web) {
        return web.progressListener;
    }

    /**
     * Returns the value Metrics stores under BrowserHeight, not this view's measured height.
     */
    @Override
    public long getBrowserHeight() {
        return Metrics.get("BrowserHeight");
    }

    /**
     * Sets the container height and fixedHeight together; requestLayout is posted to the view's
     * message queue, so it runs after the current call returns.
     */
    public void setFixedHeight(int height) {
        fixedHeight = height;
        containerParams.height = height;
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * 0, 1 and 2 map to the FAR, MEDIUM and CLOSE default zoom; other values, and API levels below
     * ECLAIR_MR1, leave the setting unchanged.
     */
    public void setZoomLevel(int zoom) {

        if (KonyMain.apiLevel >= Build.VERSION_CODES.ECLAIR_MR1) {
            WebSettings settings = getSettings();
            switch(zoom) {
                case 0:
                    settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                    break;
                case 1:
                    settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                    break;
                case 2:
                    settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                    break;
            }
        }
    }

    /**
     * evalJs results only reach evalCallbacks once this interface is present in the page, and
     * interfaces added through addJavascriptInterface appear after the next page load.
     */
    public void addEvalInterface() {

        addJavascriptInterface(new EvalCallbackInterface(), "evalJsInterfaceCallback");
    }
    /**
     * Builds key=value pairs joined by & without URL-encoding keys or values, so the parameters
     * a=1 and b=2 give the body a=1&b=2, in Hashtable order, posted to url.
     */
    public void postWithParams() {

        StringBuilder sb = new StringBuilder();
        // Null or empty params still post, with an empty body.
        if (queryParams != null && queryParams.size() > 0) {
            Enumeration<String> keys = queryParams.keys();
            while (keys.hasMoreElements()) {
                Object objkey = keys.nextElement();
                String value = queryParams.get(objkey).toString();
                sb.append(objkey.toString() + "=" + value);
                if (keys.hasMoreElements()) sb.append("&");
            }
        }
        byte[] data = EncodingUtils.getBytes(sb.toString(), "UTF-8");
        boolean loaded = false;
        // postUrl is looked up by reflection and only on API levels above DONUT; an exception from
        // the lookup or the call falls back to a GET load through loadWithParams.
        if (KonyMain.apiLevel > Build.VERSION_CODES.DONUT) {
            try {
                getClass().getMethod("postUrl", new Class[]{String.class, byte[].class}).invoke(this, url, data);
                loaded = true;
            } catch (Exception e) {}
        }
        if (!loaded) {
            loadWithParams();
            return;
        }
    }

    public void setUseCustomView(boolean value) {

        useCustomView = value;
    }

    /**
     * Registers a KonyJsInterfaceToWebview object that page scripts see as window.kony.
     */
    public void addKonyJsInterface() {

        addJavascriptInterface(new KonyJsInterfaceToWebview(), "kony");
    }

    public void setClearBeforeLoad(Boolean value) {

        clearBeforeLoad = value;
    }

    /**
     * Hides with GONE, so the container takes no layout space while hidden.
     */
    public void setContainerVisible(boolean value) {

        container.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the view destroyed at once but posts destroy() to a Handler on the calling thread's
     * looper, so the WebView teardown runs after the current call stack returns. The progress
     * listener, the activity's back handler and any custom view fragment are cleared immediately.
     */
    public void destroyView() {

        destroyed = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                destroy();
            }
        }, 0);
        pageFinished = false;
        progressListener = null;
        if (KonyMain.getActivityContext() != null) {
            KonyMain.getActivityContext().setBackHandler(null);
        }
        removeCustomViewFragment();
    }

    public String getUserAgent() {

        return getSettings().getUserAgentString();
    }

    public void setUrlHandler(UrlHandler handler ) {

        urlHandler = handler;
    }

    /**
     * Navigates to about:blank first, then after 10 ms loads the HTML. A base URL, when given,
     * lets relative links resolve against it; without one, loadData is used.
     */
    public void loadHtml(final String html, final String mimeType, final String encoding, final String baseUrl) {

        loadUrl("about:blank");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (baseUrl != null)
                    loadDataWithBaseURL(baseUrl, html, mimeType, encoding, null);
                else
                    loadData(html, mimeType, encoding);
            }
        }, 10);
    }

    /**
     * Applies the same visibility to the web view and to its container.
     */
    public void setVisibilityAll(int visibility) {

        setVisibility(visibility);
        container.setVisibility(visibility);
    }

    /**
     * Acts only when an activity context exists. The cache path is that activity's cache
     * directory, and the cache mode switches from the constructor's LOAD_NO_CACHE to LOAD_DEFAULT.
     */
    public void setAppCacheEnabled(boolean enabled) {

        if (KonyMain.getActivityContext() != null) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            getSettings().setAppCacheEnabled(enabled);
            getSettings().setAppCachePath(KonyMain.getActivityContext().getCacheDir().getAbsolutePath());
        }
    }

    /**
     * Any mode other than MODE_POST loads by GET.
     */
    public void loadWithCurrentMode() {

        if (mode == MODE_POST) {
            postWithParams();
        }
        else {
            loadWithParams();
        }
    }
    public void setProgressListener(ProgressListener listener) {

        progressListener = listener;
    }
    public void ensureLoaded() {

        if (!jsInitialized) {
            loadWithCurrentMode();
            jsInitialized = true;
        }
    }
    public void setShowProgressOnLoad(boolean value) {

        showProgressOnLoad = value;
    }

    /**
     * Reads two keys from the Lua table. An absent key yields LuaNil.nil and leaves that setting
     * unchanged, as does a value the converter turns into null.
     */
    public void applySettings(LuaTable settings) {

        Object val = settings.getTable(JsSettingKeys.JAVASCRIPT_ENABLED);
        if (val != LuaNil.nil) {
            val = ValueConverter.toJava(val);//Boolean.
            // A converted value that is not a Boolean throws a ClassCastException here.
            if (val != null) getSettings().setJavaScriptEnabled((Boolean)val);
        }
        val = settings.getTable(JsSettingKeys.USER_AGENT);
        if (val != LuaNil.nil) {
            val = ValueConverter.toJavaTyped(val, 2);//string
            if (val != null) {
                getSettings().setUserAgentString(val.toString());
            }
        }
    }
    /**
     * Turns on the custom gesture handling in onInterceptTouchEvent and loads the platform touch
     * slop that vertical motion is compared against.
     */
    public void initTouchSettings() {

        interceptDisabled = true;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
    /**
     * Adds this view's margins to marg in place, so the caller's array changes; marg must have at
     * least four entries.
     */
    public void applyMargins(int[] marg) {

        for (int i = 0; i < 4; ++i) marg[i] += margins[i];
        LayoutUtil.applyLayout(marg, container, containerParams);
    }
    @Override
    public long getBrowserWidth() {
        return Metrics.get("BrowserWidth");
    }

    public void setTelEnabled(boolean value) {

        telEnabled = value;
    }

    /**
     * A later setWeight resets this width to 0.
     */
    public void setContainerWidth(int width) {

        containerParams.width = width;
    }
    /**
     * Resolves url and loads it by GET. When url is null, nothing happens apart from the optional
     * clearView.
     */
    public void loadWithParams() {

        if (clearBeforeLoad) clearView();
        if (url != null) {
            StringBuffer buffer = new StringBuffer();

            URI mUri = null;
            // A string that is not a valid URI, such as one containing spaces, leaves mUri null
            // and is treated as relative below.
            try {
                mUri = new URI(url);
            } catch (URISyntaxException e) {
                Log.d(TAG, "URISyntaxException: " + e.getMessage());

            }
            if(mUri != null && mUri.getScheme() != null && mUri.getHost() != null){//Absolute URL with host name
                buffer.append(url);
                if (queryParams != null && queryParams.size() > 0) {
                    buffer.append(url.indexOf('?') < 0 ? '?' : '&');
                    for (Iterator<String> iterator = queryParams.keySet().iterator();iterator.hasNext();) {
                        String key = iterator.next();
                        buffer.append(Uri.encode(key) + "=");
                        buffer.append(Uri.encode(String.valueOf(queryParams.get(key))));
                        if (iterator.hasNext()) buffer.append('&');
                    }
                }
            }else{//Relative URL
                if (KonyMain.getAppType() == 3) {
                    buffer.append("file:///" + AppPaths.getInstance().getBasePath() + "/cordova/www/");
                } else if(!url.startsWith("file:///")) {
                    buffer.append("file:///android_asset/www/");
                }
                buffer.append(url);
            }
            loadUrl(buffer.toString());
            // Visibility is set right after loadUrl, not when the page finishes loading.
            setVisibility(View.VISIBLE);
        }
    }
    /**
     * Adds the stored padding to pad in place and applies it as left, top, right, bottom; pad
     * needs four entries.
     */
    public void applyPadding(int[] pad) {

        for (int i = 0; i < 4; ++i) pad[i] += padding[i];
        setPadding(pad[0], pad[1], pad[2], pad[3]);
    }
    public void setPlaceholder(String placeholder) {

        return;
    }
    public void reloadContent() {

        loadWithCurrentMode();
    }

    /**
     * Stores the URL without loading it; loading happens in attachToLayout, ensureLoaded or
     * reloadContent. Every call also runs the modern or the legacy platform helper, as chosen by
     * PlatformFlags.USE_MODERN.
     */
    public void setUrl(String url) {

        this.url = url;
        if (PlatformFlags.USE_MODERN) ModernPlatformHelper.apply();
        else LegacyPlatformHelper.apply();
    }

    /**
     * Returns without doing anything when there is no activity or no fragment with customViewTag.
     * commitAllowingStateLoss avoids the exception a normal commit throws after the activity has
     * saved its state.
     */
    public void removeCustomViewFragment() {

        if (KonyMain.getActContext() != null) {
            FragmentManager fm = KonyMain.getActContext().getSupportFragmentManager();
            FragmentTransaction removeftr = fm.beginTransaction();
            Fragment fragment = fm.findFragmentByTag(customViewTag);
            if (fragment != null) {
                removeftr.remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    public void setUseWideViewPort(boolean value) {

        getSettings().setUseWideViewPort(value);
    }
    public void setMode(int value) {

        if (value == MODE_POST) {
            mode = MODE_POST;
        }
        else {
            mode = DEFAULT_MODE;
        }
    }
    /**
     * Width 0 together with a weight lets the parent LinearLayout share out free space by weight;
     * a later setContainerWidth replaces the 0.
     */
    public void setWeight(float weight) {

        containerParams.width = 0;
        containerParams.weight = weight;
    }
    /**
     * -1 is MATCH_PARENT for both the container and web view heights; the call also runs
     * initTouchSettings, which turns on custom touch interception.
     */
    public void fillParent() {
        containerParams.height = -1;//fill
        webParams.height = -1;
        initTouchSettings();
    }
    public View getContainerView() {
        return container;
    }
    public void setPageListener(PageListener listener) {

        pageListener = listener;
    }
    /**
     * Registers the callback under the next ticket, then runs eval on the quoted script through a
     * javascript: URL, and the page hands the result back through setReturnValue. Example: the
     * third call with the script 1+1 loads
     * javascript:window.evalJsInterfaceCallback.setReturnValue(3, eval("1+1")), and the callback
     * stored under "3" then receives the result. Without addEvalInterface the page call fails and
     * the callback stays in evalCallbacks.
     */
    public void evalJs(String script, JsSettingKeys.EvalCallback callback) {

        evalCounter++;
        evalCallbacks.put(String.valueOf(evalCounter), callback);
        loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue(" + String.valueOf(evalCounter) + ", "
                + "eval(" + JSONObject.quote(script) + "))");
    }
    /**
     * Keeps the caller's table itself, so the caller's later changes affect the next load.
     */
    public void setQueryParams(Hashtable params) {
        queryParams = params;
    }
    /**
     * Pushes the current back/forward availability as soon as a sink is attached; after that,
     * ViewClient updates it after each history update and page finish.
     */
    @Override
    public void setNavStateSink(NavStateSink sink) {
        navStateSink = sink;
        if (navStateSink != null) {
            navStateSink.setState(JsSettingKeys.CAN_GO_FORWARD, canGoForward());
            navStateSink.setState(JsSettingKeys.CAN_GO_BACK, canGoBack());
        }
    }
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
    }
    /**
     * Returns false when no handler is set.
     */
    public boolean handleRequest(String url) {
        return urlHandler != null ? urlHandler.shouldHandle(url) : false;
    }
    /**
     * Default interception applies unless a fixed height is set or initTouchSettings has run. In
     * that case a touch-down stops the parents from intercepting; on a move, mostly horizontal
     * travel hands the gesture back to the parent and returns false, while vertical travel beyond
     * touchSlop makes this view intercept. Example with a slop of 8: dx 3, dy 12 returns true, and
     * dx 10, dy 4 releases the gesture to the parent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result;
        if (fixedHeight < 0 && !interceptDisabled) {
            result = super.onInterceptTouchEvent(event);
        }

        else {
            float y = event.getY();
            float x = event.getX();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                lastTouchX = x;
                //accept all commands by disallowing parent intercept
                ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);

                break;

            case MotionEvent.ACTION_MOVE:
                int dy = (int) Math.abs(y - lastTouchY);
                int dx = (int) Math.abs(x - lastTouchX);
                // A tie, where dx equals dy, falls through to the slop check.
                if (dx > dy) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                if (dy > touchSlop) {
                    return true;
                }
            }
            result = super.onInterceptTouchEvent(event);
        }


        return result;
    }
    /**
     * Requests focus after normal handling of every touch event, so the web view holds focus for
     * keyboard input in the page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = super.onTouchEvent(event);
        requestFocus();
        return result;
    }
    /**
     * Puts this view into its container with the current params and starts the first load;
     * repeated calls do nothing. The caller still has to add getContainerView to the screen.
     */
    public void attachToLayout() {
        if (!attached) {
            container.setLayoutParams(containerParams);
            container.addView(this, webParams);
            loadWithCurrentMode();
            attached = true;
        }
    }

    /**
     * Toggles both the built-in zoom controls and zoom support together; after the constructor
     * both are off.
     */
    public void setZoomControls(final boolean value) {

        getSettings().setBuiltInZoomControls(value);
        getSettings().setSupportZoom(value);
    }
    public void setOverviewMode(boolean value) {

        if (KonyMain.apiLevel >= Build.VERSION_CODES.ECLAIR_MR1)
            getSettings().setLoadWithOverviewMode(value);
    }
    /**
     * A null string hides the view instead of loading anything. Otherwise the page loads after 10
     * ms as UTF-8 text/html with no base URL, and the load is skipped if destroyView ran in
     * between; visibility is set immediately.
     */
    public void loadHtmlString(final String html) {

        if (html == null) {
            setVisibility(View.INVISIBLE);
        }
        else {
            if (clearBeforeLoad) clearView();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!destroyed){
                        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    }
                }
            }, 10);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * The clients, DOM storage and database settings are installed on this view before
     * CordovaWebViewImpl wraps the engine. init then receives the plugin entries and preferences
     * that ConfigXmlParser reads from the activity's resources.
     */
    public KonyCordovaWeb(Context context, int hybridType) {
        super(context);
        this.context = context;
        this.hybridType = hybridType;
        container = new LinearLayout(context);
        containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setAllowFileAccess(true);
        // Starts with caching disabled; setAppCacheEnabled later switches the mode to
        // LOAD_DEFAULT.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if((KonyMain.getRuntimeMode() != 1) && (hybridType != 0)){
            addJavascriptInterface(new KonyHybridJSInterface(hybridType), "androidhybrid");
        }
        CordovaWebView webMain=null;
        SystemWebViewEngine engine = new SystemWebViewEngine(this);
        setWebChromeClient(new ChromeClient(engine));
        enableDomStorage();
        enableDatabase();
        setWebViewClient(new ViewClient(engine));
        // CookieSyncManager.createInstance has to run before any CookieSyncManager.getInstance
        // call, which otherwise throws.
        CookieSyncManager.createInstance(this.context);

        setZoomControls(false);
        // Removes a full-screen fragment with this tag left over from an earlier instance, since
        // every instance uses the same default tag.
        removeCustomViewFragment();
        webMain = new CordovaWebViewImpl(engine);
         ConfigXmlParser parser = new ConfigXmlParser();
         parser.parse(KonyMain.getActContext());
         if (cordovaInterface == null) {
             cordovaInterface = new CordovaInterfaceImpl(KonyMain.getActContext());
         }
        if (cordovaInterface != null) {
            webMain.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        }

   }

    /**
     * Routes navigations and reports the page lifecycle to the outer view's listeners and nav
     * sink; the Cordova base class handles whatever this class passes down to it.
     */
    public class ViewClient extends SystemWebViewClient {
        public ViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        /**
         * Opens url with ACTION_VIEW. Returns true even when no activity context exists and
         * nothing was started, and false only when no app can handle the URL.
         */
        private boolean launchIntent(String url) {
            boolean launched = false;
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if(KonyMain.getActContext() != null){
                    KonyMain.getActContext().startActivity(intent);
                }
                launched = true;
            }
            catch (ActivityNotFoundException ex) {}
            return launched;
        }

        /**
         * Same as launchIntent, but limited to activities that accept CATEGORY_BROWSABLE, with the
         * component and selector explicitly cleared.
         */
        private boolean launchBrowsableIntent(String url) {
            boolean launched = false;
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if(KonyMain.getActContext() != null){
                    KonyMain.getActContext().startActivity(intent);
                }
                launched = true;
            }
            catch (ActivityNotFoundException ex) {}
            return launched;
        }
        
        @Override
        public void doUpdateVisitedHistory (WebView view, String url, boolean isReload){
           super.doUpdateVisitedHistory(view, url, isReload);
           if (navStateSink != null) {
                navStateSink.setState(JsSettingKeys.CAN_GO_FORWARD, canGoForward());
                navStateSink.setState(JsSettingKeys.CAN_GO_BACK, canGoBack());
            }

        }
        @Override
        public void onLoadResource(WebView view, String url) {

            super.onLoadResource(view, url);
        }
        /**
         * Shows the loading indicator only when showProgressOnLoad is set and an activity context
         * exists.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (isShowProgressOnLoad(KonyCordovaWeb.this) && KonyMain.getActContext() != null){
                KonyMain.getActContext().showLoading();
            }
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Hides the loading indicator and reports success. On the first finish after construction
         * or destroyView it requests a layout, so the WRAP_CONTENT container is measured again
         * against the loaded content.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if(KonyMain.getActContext() != null){
                KonyMain.getActContext().hideLoading();
            }
            if(getPageListener(KonyCordovaWeb.this) != null) getPageListener(KonyCordovaWeb.this).onPageEvent(true, url, null);
            super.onPageFinished(view, url);
            if(!pageFinished) {
                requestLayout();
                pageFinished = true;
            }
            if (navStateSink != null) {
                navStateSink.setState(JsSettingKeys.CAN_GO_FORWARD, canGoForward());
                navStateSink.setState(JsSettingKeys.CAN_GO_BACK, canGoBack());
            }

        }

        /**
         * The listener gets false together with the failing URL and the description.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if(getPageListener(KonyCordovaWeb.this) != null) getPageListener(KonyCordovaWeb.this).onPageEvent(false, failingUrl, description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Returning true keeps the WebView from loading url itself. Checks run in order and the
         * first match wins: about:blank, map and market links, mp4 and 3gp paths, tel:, mailto:,
         * bridge URLs containing KonyCall or khparams, any UrlHandler, web, javascript, inline and
         * file schemes passed to Cordova, and finally everything else as a browsable intent.
         * Example: tel:123 with telEnabled launches an ACTION_VIEW intent and returns true; with
         * it disabled the method returns false.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String path = null;
            try {
                // A URL that does not parse leaves path null, which skips the video check below.
                path = new URI(url).getPath();
            } catch (URISyntaxException e) {
                // Not a URI  use default behavior.
            }
            boolean result = true;
            // about:blank navigations that reach this callback are always consumed without
            // loading.
            if(url.equals("about:blank"))
                return true;
            else if(url.startsWith("geo:0,0?q=") || url.startsWith("market")) {
                result = launchIntent(url);
            }
            else if (path != null && (path.endsWith("mp4") || path.endsWith("3gp"))) {
                result = launchIntent(url);
            }
            else if (url.startsWith("tel:")) {
                if (isTelEnabled(KonyCordovaWeb.this)) {
                    result = launchIntent(url);
                } else {
                    return false;
                }
            }
            else if(url.startsWith("mailto:")) {
                // Builds an ACTION_SEND text/plain intent from the mailto fields. result stays
                // true even without an activity context, so the WebView never loads the mailto
                // URL; with no app to handle the intent, startActivity throws
                // ActivityNotFoundException, which is not caught here.
                MailTo mailTo = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");

                String to = mailTo.getTo();
                if (to != null) i.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
                String subject = mailTo.getSubject();
                if (subject != null) i.putExtra(Intent.EXTRA_SUBJECT, subject);
                String cc = mailTo.getCc();
                if (cc != null) i.putExtra(Intent.EXTRA_CC, new String[] {cc});
                String body = mailTo.getBody();
                if (body != null) i.putExtra(Intent.EXTRA_TEXT, body);

                // MailTo has no bcc getter, so the value is read from the raw header map.
                String bcc = mailTo.getHeaders().get("bcc");
                if (bcc != null) {
                    i.putExtra(Intent.EXTRA_BCC, new String[] {bcc});
                }
                if(KonyMain.getActContext() != null){
                    KonyMain.getActContext().startActivity(i);
                }
            }
            else if (url.contains("KonyCall") || url.contains("khparams")) {
                if(getUrlHandler(KonyCordovaWeb.this) != null) {
                    return getUrlHandler(KonyCordovaWeb.this).shouldHandle(url);
                }
                else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
            }

            else if (getUrlHandler(KonyCordovaWeb.this) != null) {
                return getUrlHandler(KonyCordovaWeb.this).shouldHandle(url);
            }
            
            else if (url.startsWith("http") || url.startsWith("javascript") || url.startsWith("inline") || url.startsWith("file:///")) {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            else result = launchBrowsableIntent(url);
            return result;
        }
    }
    /**
     * Extends the Cordova chrome client with progress reporting, an in-app geolocation prompt, a
     * growing database quota and optional full-screen custom views.
     */
    public final class ChromeClient extends SystemWebChromeClient {
        private final String locationTitle = "Location";
        private final String locationMessageSuffix = " wants to know your location";
        private final String rememberText = " Remember Preference";
        private final String showLocationText = "Show Location";
        private final String declineText = "Decline";

        /**
         * One listener per prompt: it records the remember checkbox and answers the WebView
         * callback when a dialog button is clicked or the dialog is cancelled. Cancelling always
         * declines without remembering.
         */
        private class LocationPermissionListener
                implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener,
                CompoundButton.OnCheckedChangeListener {
            private GeolocationPermissions.Callback callback;
            private String origin;
            private boolean rememberChoice = false;

            public LocationPermissionListener(String origin, GeolocationPermissions.Callback callback) {
                this.origin = origin;
                this.callback = callback;
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                callback.invoke(origin, false, false);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rememberChoice = isChecked;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any button other than the positive one counts as a decline, but the remember
                // choice is still passed on.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    callback.invoke(origin, true, rememberChoice);
                } else {
                    callback.invoke(origin, false, rememberChoice);
                }
            }
        }

        /**
         * Latest prompt dialog, cancelled when the WebView hides the prompt; a new prompt replaces
         * this reference without closing the previous dialog.
         */
        private AlertDialog locationDialog = null;

        public ChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        /**
         * Returns null without an activity context, although the caller in this class checks for
         * one first.
         */
        private View buildLocationView(String origin, LocationPermissionListener listener) {
            if (KonyMain.getActivityContext() == null) {
                return null;
            } else {
                LinearLayout layout = new LinearLayout(KonyMain.getActivityContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(params);

                TextView location = new TextView(getHostContext(KonyCordovaWeb.this));
                location.setText(origin + locationMessageSuffix);

                CheckBox rememberCheck = new CheckBox(KonyMain.getActivityContext());
                rememberCheck.setText(rememberText);
                rememberCheck.setOnCheckedChangeListener(listener);

                layout.addView(location);
                layout.addView(rememberCheck);

                return layout;
            }
        }

        /**
         * Installed as the activity's back handler while a custom view is showing, so Back closes
         * the full-screen view.
         */
        public Function backHandler = new Function() {
            @Override
            public synchronized Object[] execute(Object[] arg) throws Exception {
                onHideCustomView();
                return null;
            }
        };

        /**
         * Creates one large indeterminate ProgressBar on the first request and returns that same
         * view on later requests.
         */
        @Override
        public View getVideoLoadingProgressView() {
            if (getCustomView(KonyCordovaWeb.this) == null) {
                setCustomView(KonyCordovaWeb.this, new ProgressBar(getHostContext(KonyCordovaWeb.this), null, android.R.attr.progressBarStyleLarge));
                ((ProgressBar) getCustomView(KonyCordovaWeb.this)).setIndeterminate(true);
                getCustomView(KonyCordovaWeb.this).setVisibility(View.VISIBLE);
            }
            return getCustomView(KonyCordovaWeb.this);
        }

        /**
         * Grants the page's estimated database size as the new quota, so the database can grow to
         * what the page asked for.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            super.onExceededDatabaseQuota(url, databaseIdentifier,quota,estimatedDatabaseSize,totalQuota, quotaUpdater);
            quotaUpdater.updateQuota(estimatedDatabaseSize);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
            if (locationDialog != null) {
                locationDialog.cancel();
                locationDialog = null;
            }
        }
        
        /**
         * Shows a dialog built in this class, and without an activity context the WebView callback
         * is never answered.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {            
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if (KonyMain.getActivityContext() == null) return;
            LocationPermissionListener listener = new LocationPermissionListener(origin, callback);
            AlertDialog.Builder builder = new AlertDialog.Builder(KonyMain.getActivityContext());
            builder.setTitle(locationTitle);
            builder.setView(buildLocationView(origin, listener));
            builder.setPositiveButton(showLocationText, listener);
            builder.setNegativeButton(declineText, listener);
            builder.setOnCancelListener(listener);
            
            locationDialog = builder.create();
            locationDialog.show();
        }

        /**
         * Clears the back handler, removes the fragment and tells WebView once that the view is
         * gone; nulling the callback keeps CustomViewFragment's onStop and onDestroy from calling
         * it again.
         */
        @Override
        public void onHideCustomView() {
            if(KonyMain.getActivityContext() != null){
                KonyMain.getActivityContext().setBackHandler(null);
            }
            removeCustomViewFragment();
            if (customViewCallback != null){
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            super.onHideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            if (getProgressListener(KonyCordovaWeb.this) != null) {
                getProgressListener(KonyCordovaWeb.this).onProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * With useCustomView false, the Cordova default handles full screen. Otherwise the
         * previous custom view is dismissed, a black, clickable, MATCH_PARENT FrameLayout wraps
         * the media view, and CustomViewFragment is added over android.R.id.content under
         * customViewTag.
         */
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            if(!isUseCustomView(KonyCordovaWeb.this)){
                super.onShowCustomView(view, callback);
                return;
            }
            // A null view or a missing activity context turns the request into a no-op, and the
            // callback is never answered.
            if(view == null || KonyMain.getActivityContext() == null)
                return;
            if (getCustomViewCallback(KonyCordovaWeb.this) != null) {
                getCustomViewCallback(KonyCordovaWeb.this).onCustomViewHidden();
            }
            removeCustomViewFragment();
            KonyMain.getActivityContext().setBackHandler(backHandler);
            setCustomViewContainer(KonyCordovaWeb.this, new FrameLayout(getHostContext(KonyCordovaWeb.this)));
            getCustomViewContainer(KonyCordovaWeb.this).setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getCustomViewContainer(KonyCordovaWeb.this).setBackgroundColor(Color.BLACK);
            getCustomViewContainer(KonyCordovaWeb.this).setClickable(true);
            getCustomViewContainer(KonyCordovaWeb.this).addView(view);
            setCustomViewCallback(KonyCordovaWeb.this, callback);
            CustomViewFragment fragment = new CustomViewFragment();
            FragmentManager fm = KonyMain.getActivityContext().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, fragment, getCustomViewTag(KonyCordovaWeb.this));
            ft.commitAllowingStateLoss();
        }
    }


    /**
     * Shows the shared customViewContainer. Stopping or destroying the fragment dismisses the
     * custom view if it is still active and clears the back handler, so leaving the activity exits
     * full screen.
     */
    public class CustomViewFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return getCustomViewContainer(KonyCordovaWeb.this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (getCustomViewCallback(KonyCordovaWeb.this) != null && KonyMain.getActivityContext() != null) {
                getCustomViewCallback(KonyCordovaWeb.this).onCustomViewHidden();
                setCustomViewCallback(KonyCordovaWeb.this, null);
                KonyMain.getActivityContext().setBackHandler(null);
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (getCustomViewCallback(KonyCordovaWeb.this) != null && KonyMain.getActivityContext() != null) {
                getCustomViewCallback(KonyCordovaWeb.this).onCustomViewHidden();
                setCustomViewCallback(KonyCordovaWeb.this, null);
                KonyMain.getActivityContext().setBackHandler(null);
            }
        }

        @Override
        public void onPause() {

            super.onPause();
        }

        @Override
        public void onResume() {

            super.onResume();
        }
    }
    
    /**
     * Calls setDatabasePath and setDatabaseEnabled through reflection, using the app's private
     * database directory; any failure is only printed, and the view then runs without that
     * setting.
     */
    private void enableDatabase() {
        WebSettings webSettings = this.getSettings();
        try {
            String databasePath = context.getApplicationContext().getDir("database",
                    Context.MODE_PRIVATE).getPath();
            webSettings.getClass().getMethod("setDatabasePath", new Class[]{String.class})
                    .invoke(webSettings, databasePath);
            webSettings.getClass().getMethod("setDatabaseEnabled", new Class[]{boolean.class})
                    .invoke(webSettings, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Turns on DOM storage through reflection; a failure is only printed and leaves DOM storage at
     * its default.
     */
    private void enableDomStorage() {
        WebSettings webSettings = this.getSettings();
        try {
            webSettings.getClass().getMethod("setDomStorageEnabled", new Class[]{boolean.class})
                    .invoke(webSettings, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
