/*
 * Hosts web content in a WebView that wraps itself in a LinearLayout container, loads a target URL
 * either as a GET with query parameters, as a POST, or as a local file path, and reports page and
 * navigation state to registered listeners. KonyWebViewClient decides which links open in other
 * apps, go to the UrlHandler or stay in the view, and turns load, HTTP and SSL failures into
 * LuaTable error records. KonyWebChromeClient forwards progress, shows fullscreen video in a
 * tagged fragment, runs file and camera uploads through a lazily built ActivityResultListener, and
 * asks the user about geolocation. The loadedUrl, pendingUrl and errorUrl markers are shared
 * between the error and finish callbacks so that one page load yields one success or failure
 * report. evaluateJs and EvalJsInterfaceCallback pair up through evalCallbacks, and the touch
 * overrides decide per move whether a drag scrolls the page or goes to the parent.
 */
package com.solvavo.api.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import internal.AppPaths;
import internal.BrowserWidget;
import internal.CommonUtils;
import internal.DisplayUtil;
import internal.I18nManager;
import internal.JsSettingKeys;
import internal.LayoutUtil;
import internal.LegacyPlatformHelper;
import internal.Metrics;
import internal.ModernPlatformHelper;
import internal.NavStateSink;
import internal.NavigationSource;
import internal.PermissionManager;
import internal.PlatformFlags;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Besides the view itself, the fields hold state shared across the two inner clients, the file
 * chooser and the touch handlers. For that reason, one instance should serve one widget for its
 * whole life, ending with destroyView.
 */
public class KonyWeb extends WebView implements BrowserWidget, NavigationSource {

	public static final String TAG = "KonyWeb";
	
	private static final String FAKE_SCHEME = "fake:";
	
	//Hybrid related
	/**
	 *  Hybrid mode disabled for web browser component.  
	 */ 
    private static final int MODE_HYBRID_OFF = 0;
    /**
     * Hybrid mode enabled for web browser component.  
     */
    private static final int MODE_HYBRID_ON = 1;
    /**
     * Any nonzero value makes the constructor register KonyHybridJSInterface under
     * "androidhybrid", but only when the runtime mode is not 1.
     */
    private int hybridMode;
	
    // Cache mode 2 is WebSettings.LOAD_NO_CACHE: the cache is not used and resources are loaded from the network.
    private static final int CACHE_MODE_DEFAULT = 2;
    
	public static final int VIEW_MODE_NORMAL = 1;
	/**
	 * These fields are static but not final, and setZoomMode compares against them at call time,
	 * so any value other than VIEW_MODE_SCALE selects VIEW_MODE_FIT.
	 */
	public static int VIEW_MODE_FIT = 1;
	public static int VIEW_MODE_SCALE = 2;
	
	/**
	 * Outer view handed out by getContainer. attachToParent adds this WebView to it, so callers
	 * place the container in their layout, not the WebView.
	 */
	private LinearLayout containerLayout;
	/**
	 * Four entries in setPadding order (left, top, right, bottom). Both arrays start at zero, so
	 * until they change, the caller's padding passes through unchanged.
	 */
	private int[] paddingOffset = new int[] {0,0,0,0};
	private int[] basePadding = new int[] {0,0,0,0};
	private int zoomMode = VIEW_MODE_FIT;
	private boolean telLinksEnabled = true;
	/**
	 * Holds the previous event's position, not the gesture's start, because every DOWN and MOVE
	 * overwrites it. Distances are therefore per-event deltas, shared by onInterceptTouchEvent and
	 * onTouchEvent.
	 */
	private float touchStartX, touchStartY;
	/**
	 * Incremented before each use, so the first evaluation gets key "1". The counter also serves
	 * as the JavaScript-side key that setReturnValue sends back.
	 */
	public int evalCounter;
	public String extraData;
	
	private boolean destroyed = false;
	private boolean initialized = false;
	public NavStateSink navStateSink = null;
	/**
	 * A Hashtable, whose methods are synchronized, because evaluateJs adds entries on the caller's
	 * thread while the JavaScript bridge removes them on its own thread. An entry stays until a
	 * matching setReturnValue call arrives.
	 */
	public Hashtable<String, JsSettingKeys.EvalResultListener> evalCallbacks = new Hashtable<String, JsSettingKeys.EvalResultListener>();
	private boolean showLoadingIndicator = true;
	private boolean fullscreenEnabled = false;
	/**
	 * Set on the first onPageFinished so that only that event forces a relayout. destroyView
	 * resets it.
	 */
	public boolean pageFinished = false;
	/**
	 * removeFragment finds the fullscreen-video fragment by this tag, and onShowCustomView adds it
	 * under the same tag.
	 */
	private String fragmentTag = "CustomViewScreen";
	
	/**
	 * Created on first use by initFileChooser and reused for every later chooser. It reads
	 * filePathCallback when sdkVersion is 21 or more, otherwise uploadCallback.
	 */
	private ActivityResultListener activityResultListener;
	private ValueCallback<Uri[]> filePathCallback;
	private ValueCallback<Uri> uploadCallback;
	private Boolean clearBeforeLoad = true;
	
	private PageStateListener pageListener;
	private UrlHandler urlHandler;
	private HttpAuthListener httpAuthListener;
	/**
	 * Toggled by setOverviewFlag and read by onTouchEvent. When true, vertical drags that the page
	 * cannot scroll any further are handed back to the parent.
	 */
	private Boolean interceptEnabled = true;
	
	/**
	 * this file will hold the camera capture temporarily
	 */
	private File captureFile = null;
	
	/**
	 * Used to store the file uri provided to camera activity, so that it can be used in the call back
	 */
	private Uri captureUri = null;
	
	private ProgressListener progressListener;
	public boolean attached = false;
	private Context hostContext;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private FrameLayout fullscreenContainer;
	private View videoProgressView;
	/**
	 * Passed to loadUrl only by loadUrlWithParams, and only when non-empty; postData does not send
	 * them.
	 */
	private  Hashtable<String, String> extraHeaders;
	/**
	 * -1 means unset. While it is negative and initTouchSlop has not run, onInterceptTouchEvent
	 * leaves touch handling to the superclass.
	 */
	private int minHeight = -1;
	private boolean touchInitialized = false;
	/**
	 * Stays 0 until initTouchSlop runs, so before then any vertical move counts as past the slop.
	 */
	private int touchSlop;
	
	private LinearLayout.LayoutParams webLayoutParams;
	private LinearLayout.LayoutParams containerLayoutParams;
	/**
	 * Kept from onReceivedHttpAuthRequest so that handleAuthLogin can answer the challenge later,
	 * once credentials arrive.
	 */
	private HttpAuthHandler httpAuthHandler;

	/**
	 * Feeds both the POST body built by postData and the query string built by loadUrlWithParams.
	 */
	private Hashtable<String, String> postParams;
	/**
	 * Set by setUrl. loadUrlWithParams does nothing while it is null.
	 */
	private String targetUrl;
	/**
	 * Holds the URL of the last failure reported to pageListener, so onPageFinished for that URL
	 * does not also report success.
	 */
	private String loadedUrl = "NO_URL";
	/**
	 * Set only by onReceivedSslError. onPageFinished then skips urlHandler.onUrlFinished once for
	 * that URL and resets the marker.
	 */
	private String errorUrl = "NO_URL";
	/**
	 * Holds the URL whose success was just reported, so a repeated onPageFinished for the same URL
	 * is ignored until onPageStarted clears it.
	 */
	private String pendingUrl = "NO_URL";
	/**
	 * Captured after the constructor's setup so that setSoftwareLayer(false) can return to it.
	 */
	private int savedLayerType;
	
	public KonyWeb(Context context,int hybridModeFlag) {
		super(context);
		hostContext = context;
		hybridMode = hybridModeFlag;
		containerLayout = new LinearLayout(context);
		// webLayoutParams ends up on the container inside its parent, while containerLayoutParams
		// places this WebView inside the container, as attachToParent shows.
		webLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		containerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Overridden by setZoomEnabled(false) at the end of the constructor, so zoom stays off
		// until a caller enables it.
		getSettings().setBuiltInZoomControls(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setCacheMode(CACHE_MODE_DEFAULT);
		
		// The hybrid bridge appears to page scripts as window.androidhybrid.
		if(KonyMain.getRuntimeMode() != 1){
			// Support for hybrid related operations
			if (hybridMode != MODE_HYBRID_OFF) {
				addJavascriptInterface(
						new KonyHybridJSInterface(hybridMode),
						"androidhybrid");
			}
		}
		setWebChromeClient(new KonyWebChromeClient());
		initDomStorage();
		initDatabaseStorage();
		setWebViewClient(new KonyWebViewClient());
		// Creates the CookieSyncManager singleton, which has to exist before anything calls
		// CookieSyncManager.getInstance.
		CookieSyncManager.createInstance(hostContext);
		setZoomEnabled(false);
		// Clears a fullscreen-video fragment that may remain under the same tag from an earlier
		// view.
		removeFragment();
		savedLayerType = getLayerType();
	}
		
	/**
	 * Calls setDomStorageEnabled(true) by reflection. If the call fails, the exception is printed
	 * and DOM storage keeps its default.
	 */
	private void initDomStorage(){
		WebSettings webSettings = getSettings();
    	try {
			Method jsEnabledMethod = webSettings.getClass().getMethod("setDomStorageEnabled",new Class[]{boolean.class});
			jsEnabledMethod.invoke(webSettings, new Object[]{true});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the database path to the app-private "database" directory before enabling database
	 * storage. If setting the path throws, the enable step is skipped as well.
	 */
	private void initDatabaseStorage(){
		WebSettings webSettings = getSettings();
		try {
			String databasePathStr = hostContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
			Method databasePath = webSettings.getClass().getMethod("setDatabasePath",new Class[]{String.class});
			databasePath.invoke(webSettings, new Object[]{databasePathStr});
			Method jsEnabledMethod = webSettings.getClass().getMethod("setDatabaseEnabled",new Class[]{boolean.class});
			jsEnabledMethod.invoke(webSettings, new Object[]{true});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Loads about:blank first, then loads the content 10 ms later from the message queue. A
	 * non-null baseUrl goes through loadDataWithBaseURL, and a null one through loadData.
	 */
	public void loadHtmlData(String htmlContent, String contentType, String encoding, String baseUrl){
        // Stop the current page first and load the content in one of the next queue operations.
        loadUrl("about:blank");
        final String data = htmlContent;
        final String mimeType = contentType;
        final String encoding1 = encoding;
        final String baseUrl1 = baseUrl;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (baseUrl1 != null) {
                    loadDataWithBaseURL(baseUrl1, data, mimeType, encoding1, null);
                } else {
                    loadData(data, mimeType, encoding1);
                }
            }
        }, 10);
	}
	
	public void onLoadHint(String url) {
	}
	
	/**
	 * Does nothing without an activity context. Otherwise it replaces the constructor's no-cache
	 * mode with LOAD_DEFAULT and points the app cache at the activity's cache directory.
	 */
	public void configureAppCache(boolean cacheAllowed){
		if (KonyMain.getActivityContext() != null){
			 getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			 getSettings().setAppCacheEnabled(cacheAllowed);
			 getSettings().setAppCachePath(KonyMain.getActivityContext().getCacheDir().getAbsolutePath());
		}
	}
	
	public void setShowLoadingIndicator(boolean showLoadingIndicator){
		this.showLoadingIndicator = showLoadingIndicator;
	}
	
	/**
	 * Shared entry point for initOnce, attachToParent and reloadUrl. Scale mode posts postParams
	 * to targetUrl, and every other mode loads by GET or from a local file.
	 */
	public void loadCurrentUrl(){
		if(zoomMode == VIEW_MODE_SCALE){
			postData();
		} else {
			loadUrlWithParams();
		}
	}
	
	/**
	 * Drives both the on-screen zoom controls and pinch zoom from the same flag.
	 */
	public void setZoomEnabled(boolean zoomEnabled){
		getSettings().setBuiltInZoomControls(zoomEnabled);
		getSettings().setSupportZoom(zoomEnabled);
	}
	
	
	/**
	 * Must be registered before evaluateJs results can come back, because the generated script
	 * calls window.evalJsInterfaceCallback.setReturnValue.
	 */
	public void addEvalInterface(){
  		 addJavascriptInterface(new EvalJsInterfaceCallback(), "evalJsInterfaceCallback");
	}
	
	/**
	 * Exposes the interface object to page scripts under the name "kony".
	 */
	public void addKonyJsInterface(){
		addJavascriptInterface(new KonyJsInterfaceToWebview(), "kony");
	}
	
	public void setPageListener(PageStateListener pageListener) {
		this.pageListener  = pageListener;
	}
	
	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}
	
	public void setUrlHandler(UrlHandler urlHandler) {
		this.urlHandler  = urlHandler;
	}
	
	public void setHttpAuthListener(HttpAuthListener httpAuthHandler) {
		this.httpAuthListener  = httpAuthHandler;
	}
	
	
	/**
	 * Loads at most once through this flag. attachToParent keeps its own flag, so calling both
	 * methods loads the URL twice.
	 */
	public void initOnce(){
		if(!initialized){
			loadCurrentUrl();
			initialized = true;
		}
	}
	
	/**
	 * Does nothing without an activity. commitAllowingStateLoss lets removal run even after the
	 * activity has saved its state.
	 */
	public void removeFragment(){
		if ((KonyMain.getActContext() != null)) {
			FragmentManager mgr = KonyMain.getActContext()
					.getSupportFragmentManager();
			FragmentTransaction transaction = mgr.beginTransaction();
			Fragment frag = mgr.findFragmentByTag(fragmentTag);
			if (frag != null) {
				transaction.remove(frag).commitAllowingStateLoss();
			}
		}
	}
	
	/**
	 * Sets interceptEnabled, which onTouchEvent reads.
	 */
	public void setOverviewFlag(boolean isEnabled){
		if(isEnabled == true){
			interceptEnabled = true;
		} else {
			interceptEnabled = false;
		}
		
	}
		
	/**
	 * Width 0 with a weight lets the parent LinearLayout share space by weight. The params belong
	 * to the container and take effect when attachToParent applies them or on the next layout.
	 */
	public void setWeight(float weight){
		webLayoutParams.width = 0;
		webLayoutParams.weight = weight;
	}
	
	/**
	 * A null argument hides the view instead of loading anything. Otherwise the HTML loads 10 ms
	 * later with a null base URL and UTF-8, is skipped if destroyView ran in between, and the view
	 * becomes visible at once.
	 */
	public void loadHtmlString(final String html){
		if(html == null){
			setVisibility(View.INVISIBLE);
		} else {
			if(clearBeforeLoad){
				clearView();
			}
            postDelayed(new Runnable() {
                @Override
                public void run() {
                   if(!destroyed) {
                       loadDataWithBaseURL(null,html, "text/html", "UTF-8", null);   
                   }
                }
            }, 10);
			setVisibility(View.VISIBLE);
		}
	}
			
	public void setClearBeforeLoad(Boolean clear){
		clearBeforeLoad = clear;
	}
	
	/**
	 * Uses the system's scaled touch slop, and sets touchInitialized so onInterceptTouchEvent
	 * switches to its own drag handling.
	 */
	public void initTouchSlop(){
		touchInitialized = true;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
/**
 * Routes each navigation the page makes. Returning true stops the WebView from loading the URL
 * itself.
 */
public class KonyWebViewClient extends  WebViewClient {
		
		/**
		 * The checks run in order: about:blank is blocked; geo: and market links, then .mp4 or
		 * .3gp paths, go to external apps; tel: depends on telLinksEnabled; mailto: becomes a send
		 * intent; URLs containing KonyCall or khparams go to urlHandler; everything else goes to
		 * urlHandler or to the scheme rules below.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Stays null when the URL does not parse as a URI, so the video check below is
			// skipped.
			String filename = null;
			boolean succeed = false;
			try {
				URI uri = new URI(url);
				filename = uri.getPath();
			} catch (URISyntaxException e) {
			}
	        if(url.equals("about:blank")){
	            return true;
	        }
	        else if(url.startsWith("geo:0,0?q=") ||
	           url.startsWith("market")){
	            // The return value reports whether an app took the link. When none is found, false
	            // lets the WebView try to load it.
	            succeed = openInExternalApp(url);
	            return succeed;
	        }
	        else if (filename != null && (filename.endsWith("mp4") || filename.endsWith("3gp"))) {
	        	succeed = openInExternalApp(url);
				return succeed;
			}
			//handle tel:, mailto:.
			else if(url.startsWith("tel:")){
				if (telLinksEnabled) {
					succeed = openInExternalApp(url);
					return succeed;
				}
				// With tel links disabled, false hands the tel: URL back to the WebView.
				return false;
			}
			else if(url.startsWith("mailto:")){
				// Maps the mailto fields onto a text/plain ACTION_SEND intent. Each of To, Cc and
				// Bcc goes in as a single array element holding the parsed string.
				MailTo email = MailTo.parse(url);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String cc = null;
					String toEmail = email.getTo();
					if(toEmail != null){
						intent.putExtra(Intent.EXTRA_EMAIL, new String[] { toEmail });
					}
					String subject = email.getSubject();
				if (subject != null) {
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				}
				cc = email.getCc();
				if (cc != null) {
					intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
				}
				String body = email.getBody();
				if (body != null) {
					intent.putExtra(Intent.EXTRA_TEXT, body);
				}
				// Bcc comes from the raw header map because MailTo exposes no getter for it.
				Map header = email.getHeaders();
				String bcc = (String)header.get("bcc");
				if(bcc != null){
					intent.putExtra(Intent.EXTRA_BCC, new String[] { bcc });
				}
				if (KonyMain.getActContext() != null) {
					KonyMain.getActContext().startActivity(intent);
				}
				// Returns true even when no activity was available to start, so the WebView never
				// loads a mailto: URL.
				return true;
			}
			else if(url.contains("KonyCall") || url.contains("khparams")){
				// Without a urlHandler this branch falls through to the superclass call at the
				// end.
				if(urlHandler != null)
					return urlHandler.shouldOverrideUrl(url);
			}
			else {
				if (urlHandler != null) {
					return urlHandler.shouldOverrideUrl(url);
				} else { // Handle other URLs here.
					// The "http" prefix also matches https URLs. These schemes stay in the
					// WebView, and any other scheme is offered to an external app.
					if (url.startsWith("http") || //TO handle https cases. 
							url.startsWith("javascript") || url.startsWith("inline") || url.startsWith("file:///")) { //TO handle js,inline, file
						return super.shouldOverrideUrlLoading(view, url);
					} else {
						succeed = openInExternalApp(url);
						return succeed;
					}
				}
			}
			
			return super.shouldOverrideUrlLoading(view, url);
	    }

		/**
		 * succeed becomes true whenever no ActivityNotFoundException is thrown, including when no
		 * activity context exists and nothing is started.
		 */
		private boolean openInExternalApp(String url) {
			boolean succeed = false;
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				if (KonyMain.getActContext() != null) {
					KonyMain.getActContext().startActivity(intent);
				}
				succeed = true;
			} catch (ActivityNotFoundException e) {
			}
			return succeed;
		}

		/**
		 * Pushes the back and forward availability to navStateSink after each history change.
		 */
		@Override
	 	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			if(navStateSink != null){
				navStateSink.setNavigationState(JsSettingKeys.CAN_GO_FORWARD, canGoForward());
				navStateSink.setNavigationState(JsSettingKeys.CAN_GO_BACK, canGoBack());
			}
		}
		
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (KonyMain.getActContext() != null){
				KonyMain.getActContext().dismissLoadingScreen();
			}
				
			if(pageListener != null && !KonyWeb.this.loadedUrl.equals(url) && !KonyWeb.this.pendingUrl.equals(url) ){
				pageListener.onPageStateChanged(true,url,null, null);
				KonyWeb.this.loadedUrl = "NO_URL";
				KonyWeb.this.pendingUrl = url;
			}
			
			super.onPageFinished(view, url);
			// The first finished page forces a relayout so the container can size itself to the
			// content.
			if(!KonyWeb.this.pageFinished){
				KonyWeb.this.requestLayout();
				KonyWeb.this.pageFinished = true;
			}
			if(navStateSink != null){
				navStateSink.setNavigationState(JsSettingKeys.CAN_GO_FORWARD, canGoForward());
				navStateSink.setNavigationState(JsSettingKeys.CAN_GO_BACK, canGoBack());
			}
			
			// Skips onUrlFinished once for a URL whose SSL error was cancelled, then clears the
			// marker so later loads report normally.
			if(urlHandler != null  && !KonyWeb.this.errorUrl.equals(url)){
				urlHandler.onUrlFinished(url);
				KonyWeb.this.errorUrl = "NO_URL";
			}
		}
			
		
		/**
		 * Clears the failure and reported markers at the start of every load, so each load gets
		 * its own report. errorUrl is left alone.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadedUrl="NO_URL";
			KonyWeb.this.pendingUrl = "NO_URL";
			if(showLoadingIndicator) {
				if (KonyMain.getActContext() != null)
					KonyMain.getActContext().showLoadingScreen();
			}
			super.onPageStarted(view, url, favicon);
			if(urlHandler != null) {
				urlHandler.onUrlLoading(url);
			}
		}
		
		@Override
		public void onLoadResource(final WebView view, final String url) {
			super.onLoadResource(view, url);
		}
			
		/**
		 * Uses buildSslErrorTable because that switch also covers the WebViewClient ERROR_ codes
		 * this callback receives.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			// From Android 6.0 the newer overload has reported the error before it comes here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
			// Marks the URL as failed so onPageFinished does not report success for it.
			loadedUrl=failingUrl;
			LuaTable errorTable = buildSslErrorTable(errorCode);
			
			if(pageListener != null) {
				pageListener.onPageStateChanged(false,failingUrl,description,errorTable);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	
		
		/**
		 * Maps an HTTP status to a table with errorCode, errorMessage, errorDetails and
		 * httpStatusCode. For example, 404 gives 1016, "Resource related Errors", "Not Found" and
		 * 404.
		 */
		private LuaTable buildHttpErrorTable(int errorCode) {
			
			LuaTable errorTable = new LuaTable();
			switch (errorCode) {
				case 400:
					errorTable.setTable("errorCode",1008);
					errorTable.setTable("errorMessage","Request failed");
					errorTable.setTable("errorDetails","Bad Request");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 401:
					errorTable.setTable("errorCode",1003);
					errorTable.setTable("errorMessage","Permission Related");
					errorTable.setTable("errorDetails","Unauthorized");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 402:
					errorTable.setTable("errorCode",1003);
					errorTable.setTable("errorMessage","Permission Related");
					errorTable.setTable("errorDetails","Payment Required");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 403:
					errorTable.setTable("errorCode",1003);
					errorTable.setTable("errorMessage","Permission Related");
					errorTable.setTable("errorDetails","Forbidden");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 404:
					errorTable.setTable("errorCode",1016);
					errorTable.setTable("errorMessage","Resource related Errors");
					errorTable.setTable("errorDetails","Not Found");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 405:
					errorTable.setTable("errorCode",1005);
					errorTable.setTable("errorMessage","Invalid method provided");
					errorTable.setTable("errorDetails","Method Not Allowed");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 406:
					errorTable.setTable("errorCode",1016);
					errorTable.setTable("errorMessage","Resource related Errors");
					errorTable.setTable("errorDetails","Not Acceptable");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 407:
					errorTable.setTable("errorCode",1003);
					errorTable.setTable("errorMessage","Permission Related");
					errorTable.setTable("errorDetails","Proxy Authentication");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 408:
					errorTable.setTable("errorCode",1010);
					errorTable.setTable("errorMessage","Request timed out");
					errorTable.setTable("errorDetails","Request Timed Out");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 409:
					errorTable.setTable("errorCode",1008);
					errorTable.setTable("errorMessage","Request failed");
					errorTable.setTable("errorDetails","Conflict");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 410:
					errorTable.setTable("errorCode",1016);
					errorTable.setTable("errorMessage","Resource related Errors");
					errorTable.setTable("errorDetails","Gone");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 411:
					errorTable.setTable("errorCode",1016);
					errorTable.setTable("errorMessage","Resource related Errors");
					errorTable.setTable("errorDetails","Length Required");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 412:
					errorTable.setTable("errorCode",1008);
					errorTable.setTable("errorMessage","Request failed");
					errorTable.setTable("errorDetails","Precondition Failed");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 413:
					errorTable.setTable("errorCode",1004);
					errorTable.setTable("errorMessage","Invalid input url");
					errorTable.setTable("errorDetails","Payload Too Large");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 414:
					errorTable.setTable("errorCode",1004);
					errorTable.setTable("errorMessage","Invalid input url");
					errorTable.setTable("errorDetails","Uri Too Long");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 415:
					errorTable.setTable("errorCode",1016);
					errorTable.setTable("errorMessage","Resource related Errors");
					errorTable.setTable("errorDetails","Unsupported Media Type");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 416:
					errorTable.setTable("errorCode",1016);
					errorTable.setTable("errorMessage","Resource related Errors");
					errorTable.setTable("errorDetails","Requested Range Not Satisfiable");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 417:
					errorTable.setTable("errorCode",1008);
					errorTable.setTable("errorMessage","Request failed");
					errorTable.setTable("errorDetails","Expectation Failed");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 421:
					errorTable.setTable("errorCode",1012);
					errorTable.setTable("errorMessage","Redirection related Errors");
					errorTable.setTable("errorDetails","Misdirected Request");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 422:
					errorTable.setTable("errorCode",1004);
					errorTable.setTable("errorMessage","Invlaid input url");
					errorTable.setTable("errorDetails","Unprocessable Entity");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 423:
					errorTable.setTable("errorCode",1016);
					errorTable.setTable("errorMessage","Resource related Errors");
					errorTable.setTable("errorDetails","Locked");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 424:
					errorTable.setTable("errorCode",1008);
					errorTable.setTable("errorMessage","Request failed");
					errorTable.setTable("errorDetails","Failed Dependency");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 426:
					errorTable.setTable("errorCode",1018);
					errorTable.setTable("errorMessage","SSL related error");
					errorTable.setTable("errorDetails","Upgrade Required");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 428:
					errorTable.setTable("errorCode",1008);
					errorTable.setTable("errorMessage","Request failed");
					errorTable.setTable("errorDetails","Precondition Required");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 429:
					errorTable.setTable("errorCode",1013);
					errorTable.setTable("errorMessage","Too many rrequests during this load");
					errorTable.setTable("errorDetails","Too Many Requests");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 431:
					errorTable.setTable("errorCode",1004);
					errorTable.setTable("errorMessage","Invalid input url");
					errorTable.setTable("errorDetails","Request Header Fields Too Large");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 500:
					errorTable.setTable("errorCode",1017);
					errorTable.setTable("errorMessage","Server Side Errors");
					errorTable.setTable("errorDetails","Internal Server Error");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 501:
					errorTable.setTable("errorCode",1005);
					errorTable.setTable("errorMessage","Invalid method provided");
					errorTable.setTable("errorDetails","Not Implemented");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 502:
					errorTable.setTable("errorCode",1017);
					errorTable.setTable("errorMessage","Server Side Errors");
					errorTable.setTable("errorDetails","Bad Gateway");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 503:
					errorTable.setTable("errorCode",1001);
					errorTable.setTable("errorMessage","Cannot connect to host");
					errorTable.setTable("errorDetails","Service Unavailable");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 504:
					errorTable.setTable("errorCode",1017);
					errorTable.setTable("errorMessage","Server Side Errors");
					errorTable.setTable("errorDetails","Gateway Time-out");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 505:
					errorTable.setTable("errorCode",1017);
					errorTable.setTable("errorMessage","Server Side Errors");
					errorTable.setTable("errorDetails","HTTP Version Not Supported");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 506:
					errorTable.setTable("errorCode",1012);
					errorTable.setTable("errorMessage","Redirection related Errors");
					errorTable.setTable("errorDetails","Variant Also Negotiates");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 507:
					errorTable.setTable("errorCode",1017);
					errorTable.setTable("errorMessage","Server Side Errors");
					errorTable.setTable("errorDetails","Insufficient Storage");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 508:
					errorTable.setTable("errorCode",1012);
					errorTable.setTable("errorMessage","Redirection related Errors");
					errorTable.setTable("errorDetails","Loop Detected");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 510:
					errorTable.setTable("errorCode",1017);
					errorTable.setTable("errorMessage","Server Side Errors");
					errorTable.setTable("errorDetails","Not Extended");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				case 511:
					errorTable.setTable("errorCode",1003);
					errorTable.setTable("errorMessage","Permission Related");
					errorTable.setTable("errorDetails","Network Authentication Required");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
				// Statuses not listed, such as 418, get errorCode 1000 and "ERROR_UNKNOWN" but
				// keep their real httpStatusCode.
				default://ERROR_UNKNOWN
					errorTable.setTable("errorCode",1000);
					errorTable.setTable("errorMessage","Unknown error while connecting");
					errorTable.setTable("errorDetails","ERROR_UNKNOWN");
					errorTable.setTable("httpStatusCode",errorCode);
					break;
			}
			return errorTable;

		}
		
		/**
		 * Handles SslError primary errors and WebViewClient ERROR_ codes in one switch. This
		 * compiles because the SslError values are non-negative and the WebViewClient ERROR_
		 * values are negative.
		 */
		private LuaTable buildSslErrorTable(int errorCode) {
			LuaTable errorTable = new LuaTable();
			switch (errorCode) {
				case SslError.SSL_DATE_INVALID:
					errorTable.setTable("errorCode",1018);
					errorTable.setTable("errorMessage","SSL related error");
					errorTable.setTable("errorDetails","SSL_DATE_INVALID");
					break;
				case SslError.SSL_EXPIRED:
					errorTable.setTable("errorCode",1018);
					errorTable.setTable("errorMessage","SSL related error");
					errorTable.setTable("errorDetails","SSL_EXPIRED");
					break;	
				case SslError.SSL_IDMISMATCH:
					errorTable.setTable("errorCode",1018);
					errorTable.setTable("errorMessage","SSL related error");
					errorTable.setTable("errorDetails","SSL_IDMISMATCH");
					break;	
				case SslError.SSL_INVALID:
					errorTable.setTable("errorCode",1018);
					errorTable.setTable("errorMessage","SSL related error");
					errorTable.setTable("errorDetails","SSL_INVALID");
					break;
				case SslError.SSL_MAX_ERROR:
					errorTable.setTable("errorCode",1018);
					errorTable.setTable("errorMessage","SSL related error");
					errorTable.setTable("errorDetails","SSL_MAX_ERROR");
					break;	
				case SslError.SSL_NOTYETVALID:
					errorTable.setTable("errorCode",1018);
					errorTable.setTable("errorMessage","SSL related error");
					errorTable.setTable("errorDetails","SSL_NOTYETVALID");
					break;
				case SslError.SSL_UNTRUSTED:
					errorTable.setTable("errorCode",1018);
					errorTable.setTable("errorMessage","SSL related error");
					errorTable.setTable("errorDetails","SSL_UNTRUSTED");
					break;
				////////Web Resource Errors/////////
				case WebViewClient.ERROR_AUTHENTICATION:
					errorTable.setTable("errorCode",1003);
					errorTable.setTable("errorMessage","Permission Related");
					errorTable.setTable("errorDetails","ERROR_AUTHENTICATION");
					break;
				case WebViewClient.ERROR_BAD_URL:
					errorTable.setTable("errorCode",1004);
					errorTable.setTable("errorMessage","Invalid input url");
					errorTable.setTable("errorDetails","ERROR_BAD_URL");
					break;
				case WebViewClient.ERROR_CONNECT:
					errorTable.setTable("errorCode",1001);
					errorTable.setTable("errorMessage","Cannot connect to host");
					errorTable.setTable("errorDetails","ERROR_CONNECT");
					break;
				case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
					errorTable.setTable("errorCode",1018);
					errorTable.setTable("errorMessage","SSL related error");
					errorTable.setTable("errorDetails","ERROR_FAILED_SSL_HANDSHAKE");
					break;
				case WebViewClient.ERROR_FILE:
					errorTable.setTable("errorCode",1006);
					errorTable.setTable("errorMessage","File Errors");
					errorTable.setTable("errorDetails","ERROR_FILE");
					break;
				case WebViewClient.ERROR_FILE_NOT_FOUND:
					errorTable.setTable("errorCode",1006);
					errorTable.setTable("errorMessage","File Errors");
					errorTable.setTable("errorDetails","ERROR_FILE_NOT_FOUND");
					break;
				case WebViewClient.ERROR_HOST_LOOKUP:
					errorTable.setTable("errorCode",1001);
					errorTable.setTable("errorMessage","Cannot connect to host");
					errorTable.setTable("errorDetails","ERROR_HOST_LOOKUP");
					break;
				case WebViewClient.ERROR_IO:
					errorTable.setTable("errorCode",1002);
					errorTable.setTable("errorMessage","Input Stream Related Errors");
					errorTable.setTable("errorDetails","ERROR_IO");
					break;
				case WebViewClient.ERROR_PROXY_AUTHENTICATION:
					errorTable.setTable("errorCode",1003);
					errorTable.setTable("errorMessage","Permission Related");
					errorTable.setTable("errorDetails","ERROR_PROXY_AUTHENTICATION");
					break;
				case WebViewClient.ERROR_REDIRECT_LOOP:
					errorTable.setTable("errorCode",1012);
					errorTable.setTable("errorMessage","Redirection related Errors");
					errorTable.setTable("errorDetails","ERROR_REDIRECT_LOOP");
					break;
				case WebViewClient.ERROR_TIMEOUT:
					errorTable.setTable("errorCode",1010);
					errorTable.setTable("errorMessage","Request timed out");
					errorTable.setTable("errorDetails","ERROR_TIMEOUT");
					break;
				case WebViewClient.ERROR_TOO_MANY_REQUESTS:
					errorTable.setTable("errorCode",1013);
					errorTable.setTable("errorMessage","Too many requests during this load");
					errorTable.setTable("errorDetails","ERROR_TOO_MANY_REQUESTS");
					break;
				case WebViewClient.ERROR_UNKNOWN:
					errorTable.setTable("errorCode",1000);
					errorTable.setTable("errorMessage","Unknown error while connecting");
					errorTable.setTable("errorDetails","ERROR_UNKNOWN");
					break;
				case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
					errorTable.setTable("errorCode",1003);
					errorTable.setTable("errorMessage","Permission Related");
					errorTable.setTable("errorDetails","ERROR_UNSUPPORTED_AUTH_SCHEME");
					break;
				case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
					errorTable.setTable("errorCode",1004);
					errorTable.setTable("errorMessage","Invalid input url");
					errorTable.setTable("errorDetails","ERROR_UNSUPPORTED_SCHEME");
				break;
				default:
					errorTable.setTable("errorCode",1000);
					errorTable.setTable("errorMessage","Unknown error while connecting");
					// Appends the raw code to the details, so an unlisted code 7 becomes
					// "ERROR_UNKNOWN 7".
					errorTable.setTable("errorDetails","ERROR_UNKNOWN "+errorCode);
					break;
				}
			// Transport and SSL failures carry no HTTP status, so every table built here reports
			// -1.
			errorTable.setTable("httpStatusCode",-1);
			return errorTable;
		}
		/**
		 * This state is invoked when we are loading a web resource that is invalid.
		 * 
		 * @param view
		 * @param request
		 * @param error
		 */
		
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			// A failing subresource, such as an icon, leaves the page loaded.
			if (!request.isForMainFrame()) return;
			// Applies to main-frame failures only. The reporting matches the older overload, with
			// the description read from the WebResourceError.
			int errorCode = error.getErrorCode();
			String failingUrl = request.getUrl().toString();
			loadedUrl=failingUrl;
			LuaTable errorTable = buildSslErrorTable(errorCode);
			String description = error.getDescription().toString();
			if(pageListener != null) {
				pageListener.onPageStateChanged(false,failingUrl,description,errorTable);
			}
			super.onReceivedError(view, request, error);
		}

		@Override
		public void onReceivedHttpError(WebView view,
				WebResourceRequest request, WebResourceResponse errorResponse) {
			// Ignores subresource errors. A main-frame status such as 404 marks loadedUrl, so
			// onPageFinished reports the failure but not a success.
			if (!request.isForMainFrame()) return;
			int statusCode  = errorResponse.getStatusCode();
			LuaTable errorTable = buildHttpErrorTable(statusCode);
			loadedUrl = request.getUrl().toString();
			if (pageListener != null) {
				pageListener.onPageStateChanged(false, loadedUrl, null, errorTable);
			}
		}
		
		/**
		 * Keeps the handler for handleAuthLogin and notifies the listener with alert type 1, the
		 * value handleAuthLogin checks for. Without a listener, the default WebViewClient behavior
		 * cancels the request.
		 */
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			
			httpAuthHandler = handler;
			if(httpAuthListener != null){
				httpAuthListener.onHttpAuthRequest(1);
			} else {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}
		
		/**
		 * Reports the SSL failure, then cancels the load. Setting both errorUrl and loadedUrl
		 * keeps onPageFinished from reporting success or calling onUrlFinished for this URL.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			int errorCode = error.getPrimaryError();
			LuaTable errorTable = buildSslErrorTable(errorCode);
			String failingUrl = error.getUrl();
			errorUrl = failingUrl;
			loadedUrl = failingUrl;
			if (pageListener != null) {
				pageListener.onPageStateChanged(false, failingUrl, null, errorTable);
			}
			handler.cancel();
		}

	}

	/**
	 * Read only by loadUrlWithParams.
	 */
	public void setHeaders(Hashtable<String, String> headers){
		extraHeaders = headers;
	}
	
	/**
	 * Read by both postData and loadUrlWithParams.
	 */
	public void setPostParams(Hashtable<String, String> params){
		postParams = params;
	}
	
	/**
	 * shouldOverrideUrl's result is returned straight from shouldOverrideUrlLoading, so true means
	 * the WebView does not load the URL. onUrlLoading and onUrlFinished bracket each page load.
	 */
	public interface UrlHandler {
		public boolean shouldOverrideUrl(String url);
		public void onUrlLoading(String url);
		public void onUrlFinished(String url);
	}
	
	
	/**
	 * Receives WebView progress values unchanged, normally 0 to 100.
	 */
	public interface ProgressListener {
		public void onProgressChanged(int percent);
	}
	
	/**
	 * status is true for a finished page, with null errorInfo and errorDict. It is false for
	 * failures, with errorDict built by the error table builders.
	 */
	public interface PageStateListener {
		public void onPageStateChanged(boolean status,  String url, String errorInfo, LuaTable errorDict);
	}
	
	/**
	 * onReceivedHttpAuthRequest passes 1, and handleAuthLogin acts only when its params[1] is also
	 * 1.
	 */
	public interface HttpAuthListener {
		public void onHttpAuthRequest(int alertType);
	}
	
	
	public final class KonyWebChromeClient extends WebChromeClient {
		/**
		 * Installed as the activity's back-key function while fullscreen video is shown, so Back
		 * leaves fullscreen through onHideCustomView.
		 */
		public Function hideCustomViewFunction = new HideCustomViewFunction();
				
		/**
		 * Kept so that onGeolocationPermissionsHidePrompt can dismiss the open prompt.
		 */
		private AlertDialog locationDialog = null;
		
		/**
		 * Fallback texts used when I18nManager returns null or an empty string for the matching
		 * key.
		 */
		private final String locationTitle = "Location";
		private final String locationMessage = " wants to know your location";
		private final String rememberLabel = " Remember Preference";
		private final String showLocationLabel = "Show Location";
		private final String declineLabel = "Decline";
		
		public class HideCustomViewFunction extends Function {
			@Override
			public synchronized Object[] execute(Object[] args) throws Exception {
				KonyWebChromeClient.this.onHideCustomView();
				return null;
			}
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(progressListener != null){
				progressListener.onProgressChanged(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
		
		
		/**
		 * Grants the estimated size as the new quota, so database growth is never refused here.
		 */
		@Override
		public void onExceededDatabaseQuota(final String url, final String databaseIdentifier,
                final long quota, final long estimatedDatabaseSize,
                final long totalQuota, final WebStorage.QuotaUpdater quotaUpdater){
			super.onExceededDatabaseQuota(url, databaseIdentifier, quota,
                    estimatedDatabaseSize, totalQuota, quotaUpdater);
			quotaUpdater.updateQuota(estimatedDatabaseSize);
		}
			
		/**
		 * Clears the back-key hook, removes the fullscreen fragment, and tells WebView the custom
		 * view is gone. The callback is cleared so it is notified only once.
		 */
		@Override 
		public void onHideCustomView(){
			if (KonyMain.getActivityContext() != null) {
				KonyMain.getActivityContext().setBackKeyFunction(null);
			}
			removeFragment();
			if(customViewCallback != null){
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
			super.onHideCustomView();
		}
		
		@Override
        public View getVideoLoadingProgressView() {
            // Built on first request and reused afterwards.
            if (videoProgressView == null) {
                // Create a new Loading view programmatically.
                
                videoProgressView = new ProgressBar(hostContext, null, android.R.attr.progressBarStyleLarge);
                ProgressBar videoLoadingProgressBar = (ProgressBar) videoProgressView;
                videoLoadingProgressBar.setIndeterminate(true);
                videoProgressView.setVisibility(View.VISIBLE);
            }
            return videoProgressView;
        }
		
		@Override
		@SuppressWarnings("deprecation")
		public void onShowCustomView(View view, CustomViewCallback callback) {			
			// With fullscreen disabled, the superclass default handles the request.
			if(fullscreenEnabled){				
				if(view == null || (KonyMain.getActivityContext() == null)){
					return;
				}
				// A previous fullscreen session is told it is hidden before its callback is
				// replaced.
				if(customViewCallback != null){
					customViewCallback.onCustomViewHidden();
				}
				removeFragment();
				KonyMain.getActivityContext().setBackKeyFunction(hideCustomViewFunction);
				// The fragment's onCreateView returns this container, so it must be built before
				// the transaction commits. Adding it to android.R.id.content places it over the
				// activity's content.
				fullscreenContainer = new FrameLayout(hostContext);
				fullscreenContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				fullscreenContainer.setBackgroundColor(Color.BLACK);
				fullscreenContainer.setClickable(true);
				fullscreenContainer.addView(view);
				customViewCallback = callback;
				
				FragmentManager mgr = null;
				CustomViewFragment fragScreen = null;
				FragmentTransaction transaction = null;
				
				fragScreen = new CustomViewFragment();
				mgr = KonyMain.getActivityContext().getSupportFragmentManager();
				transaction = mgr.beginTransaction();
				transaction.add(android.R.id.content, fragScreen, fragmentTag);
				transaction.commitAllowingStateLoss();
			} else {
				super.onShowCustomView(view, callback);
			}
		}
		
 	    @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
        	
            KonyWeb.this.filePathCallback = filePathCallback;
 
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            String str = "";
            for(int i=0;i<acceptTypes.length;i++) {
                if( acceptTypes[i]!=null && acceptTypes[i].length()!=0 ) {
                    str += acceptTypes[i] + ";";
                }
            }
            if( str.length()==0 ) {
                str = "*/*";
            }
            intent.setType(str);
            if(fileChooserParams.getMode()==FileChooserParams.MODE_OPEN_MULTIPLE) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            Intent chooser = Intent.createChooser(intent,"Choose File");
            
            if(activityResultListener == null) {
            	initFileChooser();
            }
      
            // The camera option is offered only when the types mention "image" and the page asked
            // for capture or the types mention "camera".
            if (str.contains("image") && (fileChooserParams.isCaptureEnabled() || str.contains("camera")) ) {
                launchCamera(chooser);
            } else {
                KonyMain.launchActivityForResult(chooser,activityResultListener);
            }
            return true;
        }
		
   		/**
   		 * Single-Uri variants that store uploadCallback. The result listener uses it when
   		 * sdkVersion is below 21.
   		 */
   		public void openFileChooser(ValueCallback<Uri> uploadFile){
    		openFileChooser(uploadFile, "","");
    	}

    	public void openFileChooser(ValueCallback<Uri> uploadFile,  String acceptType){
    		openFileChooser(uploadFile, acceptType,"");
    	}
    	
    	public void openFileChooser(ValueCallback<Uri> uploadFile,  String acceptType, String capture){
            uploadCallback = uploadFile;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if(acceptType == null || (acceptType !=null && acceptType.trim().length() == 0)){
            	acceptType = "*/*";
            }
            intent.setType(acceptType); 
            if (activityResultListener == null) {
                initFileChooser();
            }

            Intent chooser = Intent.createChooser(intent,"Choose File");
            // check for an image type and mounted external storage
            if (acceptType.contains("image") && Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED )) 
            {
                File imageStorageDir = KonyMain.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                long timeStamp = System.currentTimeMillis();
                // The timestamped directory is created on the first call and reused later. Each
                // call still names a new file, "<dir>/IMG_<time>.jpg".
                if(captureFile == null) {                                               
                    captureFile = new File( imageStorageDir + File.separator + timeStamp ); 
                    captureFile.mkdirs();
                }
                File file = new File( captureFile + File.separator + "IMG_"+ timeStamp + ".jpg");
                captureUri = Uri.fromFile(file);
                Intent capureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        
                // Adds the camera as an extra entry in the chooser next to the content pickers.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { capureIntent });
            }
            
            KonyMain.launchActivityForResult(chooser,activityResultListener);
        }
    	
    	/**
    	 * One instance per prompt. It answers the permission callback from the dialog buttons and
    	 * from cancellation, and tracks the "remember" checkbox.
    	 */
    	private class GeolocationPermissionListener
                implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, CompoundButton.OnCheckedChangeListener {
		
            private String origin;
            private GeolocationPermissions.Callback permissionCallback;
            
            /**
             * Follows the checkbox and is passed as the retain flag when a button is pressed.
             */
            private boolean rememberChecked = false;
 
            public GeolocationPermissionListener( String origin, GeolocationPermissions.Callback permissionCallback ) {
                this.origin = origin;
                this.permissionCallback = permissionCallback;
            }
 
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                // Any button other than the positive one denies access.
                if( which==DialogInterface.BUTTON_POSITIVE )
                    permissionCallback.invoke( origin, true, rememberChecked );
                else
                    permissionCallback.invoke( origin, false, rememberChecked );
            }

            @Override 
            public void onCancel( DialogInterface dialog ) {
                    // Cancellation denies access and never asks to remember the choice.
                    permissionCallback.invoke( origin, false, false );
            }
 
            @Override 
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                    this.rememberChecked = isChecked;
            }
	    }
		
		
	   /**
	    * Shows the localized title if I18nManager provides one, otherwise locationTitle.
	    * setTextAppearance takes a Context below Android 6.0 and not from 6.0 on.
	    */
	   private View createLocationTitleView() {
			TextView text = new TextView( hostContext );
		 	text.setPadding(
				 DisplayUtil.dpToPx( 10 ), DisplayUtil.dpToPx( 10 ), DisplayUtil.dpToPx( 10 ), DisplayUtil.dpToPx( 10 )
		     ); 
		     text.setTypeface( text.getTypeface(),Typeface.BOLD );
		     text.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
		 
		     if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
		     	text.setTextAppearance(hostContext, android.R.style.TextAppearance_Large );
		     } else {
		    	 text.setTextAppearance(android.R.style.TextAppearance_Large);
		     }		
		     String title = (String)I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{"platform.web.geolocation.alert.title"});   
	 		 if(title!=null && title.length() > 0){
	 			text.setText(title.trim());
	 		 } else {
	 			text.setText(locationTitle);
	 		 }
		 	 return text;
		}
	    
    
		/**
		 * Returns null without an activity context. The body is the origin followed by the
		 * message, with the remember checkbox under it.
		 */
		private View createLocationView(final String origin, final GeolocationPermissionListener listener) {
			if (KonyMain.getActivityContext() == null) {
				return null;
			}
			LinearLayout linearLayout = new LinearLayout(KonyMain.getActivityContext());
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.VERTICAL);
	
			TextView textView = new TextView(hostContext);
			textView.setPadding(DisplayUtil.dpToPx(10), DisplayUtil.dpToPx(10),
					DisplayUtil.dpToPx(10), DisplayUtil.dpToPx(10));
			String dialogMsg = (String) I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[] {
					"platform.web.geolocation.alert.description" });
	
			if (dialogMsg != null && dialogMsg.length() > 0) {
				// A space is added here because the localized text is trimmed, while the fallback
				// locationMessage already starts with a space.
				textView.setText(origin + " " + dialogMsg.trim());
			} else {
				textView.setText(origin + locationMessage);
			}
			CheckBox checkBox = new CheckBox(hostContext);
			String checkBoxMsg = (String) I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[] {
					"platform.web.geolocation.alert.remember" });
			if (checkBoxMsg != null && checkBoxMsg.length() > 0) {
				checkBox.setText(checkBoxMsg.trim());
			} else {
				checkBox.setText(rememberLabel);
			}
			checkBox.setOnCheckedChangeListener(listener);
			linearLayout.addView(textView);
			linearLayout.addView(checkBox);
			return linearLayout;
		}
    	
	 	 /**
	 	  * Builds a dialog whose buttons, cancel action and checkbox all report to the same
	 	  * listener. Without an activity context no dialog is shown and the callback is not
	 	  * invoked here.
	 	  */
	 	 @Override
	    public void onGeolocationPermissionsShowPrompt( String origin, GeolocationPermissions.Callback callback ) {
	            super.onGeolocationPermissionsShowPrompt( origin, callback ); 
	            if( KonyMain.getActivityContext()==null )
	                    return;
	 
	            GeolocationPermissionListener 	 listener = new GeolocationPermissionListener( origin, callback );
	 
	            AlertDialog.Builder builder = new AlertDialog.Builder( KonyMain.getActivityContext() );
	            builder.setCustomTitle(createLocationTitleView());
	           
	           	builder.setView(createLocationView(origin, listener));
	           
	             
	           String declineMsg = (String)I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{"platform.web.geolocation.alert.decline"});   
		 		if(declineMsg!=null && declineMsg.length() > 0){
		 			builder.setNegativeButton(declineMsg.trim(), listener);
		 		} else {
		 			builder.setNegativeButton(declineLabel, listener);		 			
		 		}
		 		
	           String acceptMsg = (String)I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{"platform.web.geolocation.alert.accept"});   
	 		   if(acceptMsg!=null && acceptMsg.length() > 0){
	 			   builder.setPositiveButton(acceptMsg.trim(), listener);
	 		   } else {
	 			   builder.setPositiveButton(showLocationLabel, listener);
	 		   }
		   
	            builder.setOnCancelListener( listener );
	 
	            this.locationDialog = builder.create();
	            this.locationDialog.show();
	    }
	     
	     
	     /**
	      * Cancelling the dialog runs the listener's onCancel, which denies access without
	      * remembering it.
	      */
	     @Override 
	    public void onGeolocationPermissionsHidePrompt() {
	            super.onGeolocationPermissionsHidePrompt();
	            if( this.locationDialog != null ) {
	                    this.locationDialog.cancel();
	                    this.locationDialog = null;
	            }
	    }
	     
	 	
	}
	
	/**
     * Intialize the file chooser for file upload.(Input Type=FIle)
     */
		  
    public void initFileChooser(){
        // On sdkVersion 21 or later a successful pick sends a Uri array: every ClipData item when
        // several were chosen, the single data URI otherwise, or the camera URI when the intent
        // has no data. A cancel sends null and clears the pending callback and camera URI.
        activityResultListener= new ActivityResultListener() {
            @SuppressLint("NewApi")
			@Override
            public void onActivityResult(Intent intent, int resultCode) {

				if(KonyMain.sdkVersion >= 21) {
                	//Build.VERSION_CODES.LOLLIPOP = 21
					if (resultCode == Activity.RESULT_OK) {
						if (intent != null) {
							if (intent.getClipData() != null) {
								// Picking two files produces ClipData with two items, which become
								// a Uri array of length 2.
								int count = intent.getClipData()
										.getItemCount();
								int currentItem = 0;
								Uri[] results = new Uri[count];

								while (currentItem < count) {
									Uri fileUri = intent
											.getClipData().getItemAt(currentItem).getUri();
									results[currentItem] = fileUri;
									currentItem = currentItem + 1;
									
								}

								filePathCallback.onReceiveValue(results);

							} else if (intent.getDataString() != null) {
								Uri[] results = new Uri[]{ Uri.parse(intent.getDataString())};
								filePathCallback.onReceiveValue(results);

							} else {
								// A camera capture that writes to EXTRA_OUTPUT may return no data,
								// so the URI stored before launch stands for the photo.
								if (captureUri != null) {
									Uri[] results = new Uri[]{ captureUri };
									filePathCallback.onReceiveValue(results);
									captureUri = null;
								}
							}
						} else {
							if (captureUri != null) {
								Uri[] results = new Uri[]{ captureUri };
								filePathCallback.onReceiveValue(results);
								captureUri = null;
							}
						}
					} else {
						filePathCallback.onReceiveValue(null);
						filePathCallback = null;
						captureUri = null;
					}
            } else {
                    // The older single-Uri path follows the same order: the returned data first,
                    // then the camera URI, and null on cancel.
                    if (resultCode == Activity.RESULT_OK) {
                            if (intent != null) {
                                    Uri result = intent.getData();                                        
                                    if (result != null) {
                                            uploadCallback.onReceiveValue(result);
                                    } else {
                                        if( captureUri!=null ) {
                                            uploadCallback.onReceiveValue(captureUri);
                                            captureUri = null;
                                        }
                                    }
                            }else {
                                    if( captureUri!=null ) {
                                        uploadCallback.onReceiveValue(captureUri);
                                        captureUri = null;
                                    }
                            }
                    } else {
                        uploadCallback.onReceiveValue(null);
                        uploadCallback = null;
                        captureUri = null;
                    }
            }
        
        }
      };
    }
	
	/**
	 * Creates the capture directory under the app's internal files directory and exposes the photo
	 * through FileProvider, using the package name as authority. The chooser always launches, but
	 * it includes the camera only when the permission result is 50002.
	 */
	private void launchCamera(final Intent intent) {
		
		File rootSDCardPath = KonyMain.getAppContext().getFilesDir();
		long timeStamp = System.currentTimeMillis();
		if (captureFile == null) {
			String appName = Metrics.getAppName();
			// For an app name "demo" the directory is "demo/<time>", and for "/" it is just
			// "<time>".
			String appFile = appName.equals("/") ? Long.toString(timeStamp) : appName
					+ File.separator + timeStamp;
			captureFile = new File(rootSDCardPath + File.separator + appFile);
			captureFile.mkdirs();
		}
		File file = new File(captureFile + File.separator + "IMG_" + timeStamp + ".jpg");
		captureUri = FileProvider.getUriForFile(KonyMain.getAppContext(), KonyMain.getAppContext().getPackageName(), file);
		final Intent capureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		capureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
		if (PermissionManager.checkPermission(4) == 50002) {
			intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { capureIntent });
			KonyMain.launchActivityForResult(intent, activityResultListener);
		} else {
			// Runs after the permission request. The chooser opens whatever the result, and the
			// camera entry is added only for 50002.
			class CameraPermissionCallback implements PermissionManager.PermissionCallback {
				@Override
				public void onPermissionResult(int resultCode) {
					if (resultCode == 50002) {
						intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { capureIntent });
					}
					KonyMain.launchActivityForResult(intent, activityResultListener);

				}
			}
			PermissionManager.requestPermission(4, new CameraPermissionCallback());
		}
	}
	
	/**
	 * Class to handle full screen video
	 *
	 */
	public class CustomViewFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return fullscreenContainer;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			if(customViewCallback!=null && KonyMain.getActivityContext()!=null)
			{
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
				KonyMain.getActivityContext().setBackKeyFunction(null);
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
		
		@Override
		public void onStop() {
			super.onStop();
			if(customViewCallback!=null && KonyMain.getActivityContext()!=null)
			{
				customViewCallback.onCustomViewHidden();
				customViewCallback=null;
				KonyMain.getActivityContext().setBackKeyFunction(null);
			}
		}
	}
	
	/**
	 * Applied only when sdkVersion is 7 or higher.
	 */
	public void setOverviewMode(boolean overviewMode){
		if(KonyMain.sdkVersion >= 7){
			getSettings().setLoadWithOverviewMode(overviewMode);
		}
	}
	
	public void setWideViewPort(boolean wideViewPort){
		getSettings().setUseWideViewPort(wideViewPort);
	}
	
	/**
	 * 0 maps to FAR, 1 to MEDIUM and 2 to CLOSE. Other values change nothing, and nothing happens
	 * below sdkVersion 7.
	 */
	public void setDefaultZoom(int type){
		if(KonyMain.sdkVersion >= 7){
			WebSettings webView = getSettings();		
			switch (type) {
				case 0:		webView.setDefaultZoom(WebSettings.ZoomDensity.FAR); break;
				case 1:     webView.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);break;
				case 2:     webView.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);break;
				default:
					break;
			}
		}
	}
	
	public interface ActivityResultListener {
		public void onActivityResult(Intent intent, int resultCode);
	}

	public String getUserAgent(){
		return getSettings().getUserAgentString();
	}
	
	/**
	 * Sets the container's height, and a value of 0 or more switches onInterceptTouchEvent to its
	 * own drag handling. The relayout is posted so it runs after the current pass.
	 */
	public void setMinHeight(int height){
		this.minHeight = height;
		webLayoutParams.height = this.minHeight;
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}
	
	public void setLayoutWidth(int width){
		webLayoutParams.width = width;
	}
	
	public void setZoomMode(int mode){
		if(mode == VIEW_MODE_SCALE){
			zoomMode = VIEW_MODE_SCALE;
		} else {
			zoomMode = VIEW_MODE_FIT;
		}
	}
	
	/**
	 * Lets both the container and the WebView fill their parents, and turns on custom touch
	 * handling through initTouchSlop.
	 */
	public void resetLayoutParams(){
		webLayoutParams.height = LayoutParams.MATCH_PARENT;
		containerLayoutParams.height = LayoutParams.MATCH_PARENT;
		initTouchSlop();
	}
	
	/**
	 * Runs once: it applies the container's params, puts this view inside, and starts the first
	 * load.
	 */
	public void attachToParent(){
		if(!attached){
			containerLayout.setLayoutParams(webLayoutParams);
			containerLayout.addView(this, containerLayoutParams);
			loadCurrentUrl();
			attached = true;
		}
	}
	
	/**
	 * Only stores the URL and notifies the platform helper. Nothing loads until loadCurrentUrl
	 * runs.
	 */
	public void setUrl(String url){
		targetUrl = url;
		if(PlatformFlags.isModern){
			ModernPlatformHelper.onUrlChanged();
		} else {
			LegacyPlatformHelper.onUrlChanged();
		}
	}
	
	public void setTelLinksEnabled(boolean telLinksEnabled){
		this.telLinksEnabled = telLinksEnabled;
	}
	
	/**
	 * Builds "key=value" pairs joined by "&" in the Hashtable's enumeration order, with values
	 * appended as they are. For example, {a:"1", b:"x"} gives "a=1&b=x" or "b=x&a=1". With no
	 * params the body is empty.
	 */
	public void postData(){
		StringBuilder sb = new StringBuilder();
		String key, value;
		if(postParams != null && postParams.size() > 0){
				Enumeration<String> e = postParams.keys();
				while (e.hasMoreElements()) {
					key = e.nextElement();
					value = postParams.get(key).toString();
					sb.append(key.toString()+"="+value);
					if(e.hasMoreElements()){
						sb.append("&");
					}
				}
		}
		byte[] postData = EncodingUtils.getBytes(sb.toString(), "UTF-8");
		// postUrl is looked up by reflection. Any failure, or an sdkVersion of 4 or lower, falls
		// back to a GET through loadUrlWithParams.
		if(KonyMain.sdkVersion > 4){
			try {
				Method postUrl = getClass().getMethod("postUrl", new Class[]{String.class, byte[].class});
				postUrl.invoke(this, new Object[]{targetUrl, postData});
			} catch (Exception e) {
				loadUrlWithParams();
			}
		} else {
			loadUrlWithParams();
		}
	}
	
	/**
	 * Each setting is applied only when its key is present (not LuaNil) and converts to the
	 * expected type, so missing entries keep their current values.
	 */
	public void applySettings(LuaTable appSettings){
		Object key, value;
		key = appSettings.getTable(JsSettingKeys.ENABLE_JAVASCRIPT);
		if(key != LuaNil.nil){
			value = CommonUtils.toBoolean(key);
			if(value != null){
				getSettings().setJavaScriptEnabled(((Boolean)value).booleanValue());
			}
		}

		key = appSettings.getTable(JsSettingKeys.USER_AGENT);
		if(key != LuaNil.nil){
			value = CommonUtils.convertToType(key, 2);
			if(value != null){
				getSettings().setUserAgentString(value.toString());
			}
		}

		key = appSettings.getTable(JsSettingKeys.ALLOW_FILE_ACCESS);
		if(key != LuaNil.nil){
			value = CommonUtils.toBoolean(key);
			if(value != null){
				getSettings().setAllowFileAccess(((Boolean)value).booleanValue());
			}
		}

		key = appSettings.getTable(JsSettingKeys.MINIMUM_FONT_SIZE);
		if(key != LuaNil.nil){
			value = CommonUtils.convertToType(key, 1);
			if(value != null){
				// The converted number arrives as a Double and is truncated, so 12.7 becomes a
				// minimum font size of 12.
				int fontSize = ((Double)value).intValue();
				getSettings().setMinimumFontSize(fontSize);
			}
		}
		
	}
	
	/**
	 * Lets callers run a URL through the same urlHandler decision as page navigation. Without a
	 * handler the answer is false.
	 */
	public boolean handleRequest(String url) {
		if (urlHandler != null) {
			return urlHandler.shouldOverrideUrl(url);
		}
		return false;
	}
	
	/**
	 * Acts only when params[1] is the Integer 1, a challenge is pending and params[2] is a table.
	 * String username and password proceed; anything else cancels. If the outer checks fail,
	 * nothing happens and the challenge stays open.
	 */
	public void handleAuthLogin(Object[] params) {
		if (params.length > 1 && (params[1] instanceof Integer)
				&& ((Integer) params[1]).intValue() == 1 && httpAuthHandler != null
				&& params.length > 2 && params[2] instanceof LuaTable) {
			LuaTable loginCredentials = (LuaTable) params[2];
			Object username = loginCredentials.getTable("username");
			Object password = loginCredentials.getTable("password");
			if (username instanceof String && password instanceof String) {
				httpAuthHandler.proceed(username.toString(), password.toString());
			} else {
				httpAuthHandler.cancel();
			}
		}
	}
	
	public View getContainer(){
		return containerLayout;
	}
	
	/**
	 * Registers the listener under the new counter and runs the script through a javascript: URL.
	 * JSONObject.quote turns the script into a JavaScript string literal, so data "1+1" with
	 * counter 3 yields window.evalJsInterfaceCallback.setReturnValue(3, eval("1+1")).
	 */
	public void evaluateJs(String data, JsSettingKeys.EvalResultListener listener){
		evalCounter++;
		evalCallbacks.put(String.valueOf(evalCounter), listener);
		loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue("+evalCounter+", eval("+ JSONObject.quote(data) + "))");
	}

	@Override
	public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
		super.evaluateJavascript(script, resultCallback);
	}

	@Override
	public long getBrowserHeight() {
		return Metrics.getMetric("BrowserHeight");
	}

	@Override
	public long getBrowserWidth() {
		return Metrics.getMetric("BrowserWidth");
	}
	
	public void setVisibilityAll(int visibility){
		setVisibility(visibility);
		containerLayout.setVisibility(visibility);
	}
	
	public void setContainerVisible(boolean visible){
		containerLayout.setVisibility(visible ? VISIBLE : GONE);
	}
	
	public void setFullscreenEnabled(boolean fullscreenEnabled){
		this.fullscreenEnabled = fullscreenEnabled;
	}
	
	public void reloadUrl(){
		loadCurrentUrl();
	}
	
	public void loadUrlWithParams(){
		if(clearBeforeLoad){
			clearView();
		}
		if(targetUrl!=null){
			StringBuffer url = new StringBuffer();
			URI targetUri = null;
			try {
				targetUri = new URI(targetUrl);
			} catch (URISyntaxException e) {
			}
			if(targetUri != null && targetUri.getScheme()!= null && targetUri.getHost() != null){
				url.append(targetUrl);
				if(postParams != null && postParams.size() > 0){
					url.append('?');
					Set<String> keys = postParams.keySet();
					for(Iterator<String> it = keys.iterator(); it.hasNext();) {
						String key = it.next();
						url.append(key+"=");
						url.append(postParams.get(key));
						if(it.hasNext()) {
							url.append('&');
						}
					}
				}
			} else {
				if(KonyMain.getAppType() == 3){
					url.append("file:///"+AppPaths.getInstance().getAppRootPath()+"/localfiles/");
				} else {
					if (!(targetUrl.startsWith("file:///"))) {
						url.append("file:///android_asset/web/localfiles/");
					}
				}
				url.append(targetUrl);
			}
			if(extraHeaders != null && extraHeaders.size() > 0){
				loadUrl(url.toString(), extraHeaders);
			} else {
				loadUrl(url.toString());
			}
			setVisibility(View.VISIBLE);
		}
	}
	
	// True unless the content is already at the top (for a downward move) or at the bottom (for an upward move).
	public boolean canScrollContent(int distance){
		// For example, at scrollY 0 with distance 20 the second clause fails, so a downward drag
		// at the top returns false.
		return (distance >= 0 || getScrollY() + getMeasuredHeight() != computeVerticalScrollRange())
				&& (distance <= 0 || getScrollY() != 0);
	}
	
	/**
	 * Custom handling starts once minHeight is set or initTouchSlop has run. DOWN asks the parent
	 * not to intercept. On MOVE, a mostly horizontal move such as dx 30, dy 10 is released to the
	 * parent, and a vertical move past the slop that the page can scroll is claimed by returning
	 * true.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean val = false;
		if(minHeight < 0 && !touchInitialized){
			val = super.onInterceptTouchEvent(event);
		} else {
			float y = event.getY();
			float x = event.getX();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStartY = y;
					touchStartX = x;
					ViewGroup parent = (ViewGroup)getParent();
					parent.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_MOVE:
					int distance = (int)(y - touchStartY);
					int diff = (int)Math.abs(x - touchStartX);
					touchStartY = y;
					touchStartX = x;
					if(diff > Math.abs(distance)){
						getParent().requestDisallowInterceptTouchEvent(false);
						return val;
					}
					if(Math.abs(distance) > touchSlop){
						if(canScrollContent(distance)){
							return true;
						}
					}
					break;
				default: 
					break;
				}
			val = super.onInterceptTouchEvent(event);
		}
		return val;
	}
	
	/**
	 * When intercepting is enabled and a mostly vertical move cannot scroll the page further, the
	 * parent may intercept again and the move is not passed to the WebView. Every other event
	 * reaches the superclass and then requests focus.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean  val = false;
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			touchStartX = event.getX();
			touchStartY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null){
			int yDistance = (int)(event.getY() - touchStartY);
			int xDistance = (int)(event.getX() - touchStartX);
			touchStartX = event.getX();
			touchStartY = event.getY();
			if(interceptEnabled){
				if(Math.abs(yDistance)  > Math.abs(xDistance)){
					if(!canScrollContent(yDistance)){
						getParent().requestDisallowInterceptTouchEvent(false);
						return val;
					}
				}
			}
		}
		val = super.onTouchEvent(event);
		requestFocus();
		return val;
	}
	
	/**
	 * Marks the view destroyed first so a pending loadHtmlString skips its load. destroy() is
	 * posted to the current thread's looper and runs after this method returns, after the back
	 * key, fragment and capture directory are cleared.
	 */
	public void destroyView() {
		destroyed = true;
		Handler hander=new Handler();
		 hander.postDelayed(new Runnable() {
			@Override
			public void run() {		
						destroy();
			}
		}, 0);
		pageFinished = false;
		progressListener = null;
		if (KonyMain.getActivityContext() != null) {
			KonyMain.getActivityContext().setBackKeyFunction(null);
		}
			removeFragment();
		if ((captureFile != null)) {
			CommonUtils.deleteFile(captureFile);
		}
	}
	
	/**
	 * Only applies on sdkVersion 16 or higher. false restores the layer type saved in the
	 * constructor.
	 */
	public void setSoftwareLayer(Boolean softwareLayer) {
		if(KonyMain.sdkVersion >= 16) {
			if(softwareLayer){
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} else {
				setLayerType(savedLayerType,null);
			}
		}
	}
	
	/**
	 * Pushes the current back and forward state at once, so the sink is correct before the next
	 * navigation.
	 */
	@Override
	public void setNavigationListener(NavStateSink navStateSink) {
		this.navStateSink = navStateSink;
		if(this.navStateSink != null){
			this.navStateSink.setNavigationState(JsSettingKeys.CAN_GO_FORWARD, canGoForward());
			this.navStateSink.setNavigationState(JsSettingKeys.CAN_GO_BACK, canGoBack());
		}
	}

	/**
	 * Adds basePadding to the caller's array in place, then applies it as this view's padding.
	 */
	public void applyPadding(int[] padding){
		for (int i=0;i<4;i++) {
			padding[i]+=basePadding[i];
		}
		setPadding(padding[0],padding[1],padding[2],padding[3]);
	}
	/**
	 * Adds paddingOffset to the caller's array in place, then hands it to LayoutUtil.applyMargins
	 * with the container and its layout params.
	 */
	public void applyPaddingWithBase(int[] padding){
		for (int i=0;i<4;i++) {
			padding[i]+=paddingOffset[i];
		}
		LayoutUtil.applyMargins(padding, containerLayout, webLayoutParams);
	}
  

    /**
     * Bridge object that page scripts reach as window.evalJsInterfaceCallback once
     * addEvalInterface has run.
     */
    public class EvalJsInterfaceCallback{
    	@JavascriptInterface
    	public void setReturnValue(String key,String value){
    		// JavaScript's undefined, in any letter case, reaches the listener as null.
    		if(value != null && value.equalsIgnoreCase("undefined")){
    			value = null;
    		}
    		// Removing the entry before calling the listener means each evaluation's listener runs
    		// at most once, and unknown keys are ignored.
    		JsSettingKeys.EvalResultListener listener = evalCallbacks.remove(key);
    		if (listener != null) listener.onResult(value);
    	}
    }
  	
}
