/*
 * Hosts an Egret native runtime that plays the H5 game, and links it to native code through a JS
 * bridge, a network-state observer, a startup state machine and the union game SDK. onCreate sets
 * the static instance, shows the splash and registers the startup states. It then calls initGame,
 * which creates and configures the runtime, registers the bridge channels and network observer,
 * loads the game URL and adds a short-lived GL surface that reads the GPU strings. Last, onCreate
 * enters the user-agreement state. Lifecycle callbacks always go to UnionGameSDK, but reach the
 * runtime and the appStatus module only once nativeAndroidInitialized is true. openWebView lays a
 * closable WebView over the game, which the back key or the close button removes.
 */
package com.nd.mycs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.apkfuns.jsbridge.JsBridge;
import com.apkfuns.jsbridge.JsBridgeConfig;
import com.apkfuns.jsbridge.common.IPromptResult;
import com.appsflyer.AppsFlyerLib;
import com.nd.common.CommonUtils;
import com.nd.common.LoadingSplash;
import com.nd.common.NotchScreenUtil;
import com.nd.common.QuitGameDialog;
import com.nd.common.ResUtil;
import com.nd.common.StatisticsInventory;
import com.nd.mycs.jsb.AccountModule;
import com.nd.mycs.jsb.AppStatusListenerModule;
import com.nd.mycs.jsb.BuglyModule;
import com.nd.mycs.jsb.DeviceModule;
import com.nd.mycs.jsb.PayModule;
import com.nd.mycs.jsb.PromptModule;
import com.nd.mycs.jsb.StartupModule;
import com.nd.mycs.netstate.NetStateChangeObserver;
import com.nd.mycs.netstate.NetStateChangeReceiver;
import com.nd.mycs.netstate.NetworkType;
import com.nd.overseas.util.SdkUtil;
import com.nd.states.GetAppDbState;
import com.nd.states.ReqPermissionState;
import com.nd.states.SdkLoginState;
import com.nd.states.StateConst;
import com.nd.states.StateMachineMgr;
import com.nd.states.UpdateAppState;
import com.nd.states.UserAgreementState;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity  implements NetStateChangeObserver {

    public static  String TAG="myh5";

    /**
     * Assigned as the first step of onCreate; before that getMainActivity returns null.
     */
    private static MainActivity mainActivity;  //单例，用于java主动调用
    public static MainActivity getMainActivity(){
        return mainActivity;
    }

    /**
     * Assigned in initGame only after the runtime initializes, so openWebView, closeWebView and
     * the GL renderer depend on that call having succeeded.
     */
    private FrameLayout rootLayout = null;
    /**
     * Both memory fields are written only by getMemory and keep their defaults until it runs on
     * API 19 or higher.
     */
    public String curProcessMemoryDetailInfo = "";
    public int  curProcessMemoryTotal = 0;

    /**
     * Looked up by name in initJsBridge; callbacks null-check it because lifecycle, memory and
     * network events can arrive before initGame reaches the bridge, or after initGame bailed out
     * early.
     */
    private AppStatusListenerModule appStatusListenerModule = null;
    private WebView webView = null;
    private ImageView imgCloseWeb = null;
    public static final int INSTALL_PERMISSION_CODE = 778;
    /**
     * Set on the GL thread by onSurfaceChanged; they stay 0 until the temporary surface has been
     * laid out.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private AlertDialog confirmQuitDlg = null;
    /**
     * Static and set in initJsBridge; the NdJsBridge.callNative channel dereferences it for every
     * message from the page.
     */
    public static JsBridge jsBridge;
    public static final String appState = "state";
    public static final String appError = "error";
    public static final String stateEngineStarted = "starting";
    public static final String stateEngineRunning = "running";
    public static final String errorIndexLoadFailed = "load";
    public static final String errorJSLoadFailed = "start";
    public static final String errorJSCorrupted = "stopRunning";
    public static final int REQUEST_CODE_PERMISSIONS = 777;//请求动态权限码
    /**
     * Becomes true only as the last step of a successful initGame; onResume, onPause, onStop and
     * the other lifecycle methods return early while it is false.
     */
    private boolean nativeAndroidInitialized = false;
    public boolean gameJsInitialized = false;
    private GLSurfaceView mGlSurfaceView;
    private EgretNativeAndroid nativeAndroid;

    public static boolean sGameReviewMode = false;

    private String mGpuVendor;
    private String mGpuRenderer;
    public String getGpuVendor() {
        return  mGpuVendor;
    }

    public String getGpuRenderer() {
        return  mGpuRenderer;
    }


    /**
     * Renderer of the throwaway GLSurfaceView built in initGLView, used only to read the GPU
     * vendor and renderer; until onSurfaceCreated runs, both getters return null.
     */
    private GLSurfaceView.Renderer mGlRenderer = new GLSurfaceView.Renderer() {
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            mGpuVendor = gl.glGetString(GL10.GL_VENDOR);
            mGpuRenderer = gl.glGetString(GL10.GL_RENDERER);

            Logger.d("mGpuVendor: "+ mGpuVendor);
            Logger.d("mGpuRenderer: "+ mGpuRenderer);

            //去除第一个GLSurface
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // The renderer runs on the GL thread, so the view removal is posted to the UI
                    // thread, the only thread allowed to change the view tree.
                    rootLayout.removeView(mGlSurfaceView);
                }
            });
        }
        // Records the surface size in pixels; openWebView is the only other place that reads these
        // fields.
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            screenWidth = width;
            screenHeight = height;
        }
        public void onDrawFrame(GL10 gl) {}
    };

    public Boolean isAgreeUserAgreement = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so the default back action never finishes the activity:
        // it walks the overlay's history, closes the overlay, or shows the quit dialog when there
        // is no overlay.
        if (keyCode ==  KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack(); //goBack()表示返回WebView的上一页面
                } else {
                    closeWebView();
                }
                return true;
            }
            else{
                QuitGameDialog.getInstance().show();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Expects JSON such as
     * {"x":0,"y":0,"width":640,"height":960,"stageWidth":640,"stageHeight":960,"url":"host/page"};
     * a missing or non-numeric key throws JSONException and the method returns before touching any
     * view.
     */
    public void openWebView(String params) {
        int stageWidth = 0;
        int stageHeight = 0;
        String url = "";
        try {
            JSONObject jsonObj = new JSONObject(params);
            // The x, y, width and height values are not kept, but reading them still makes each of
            // those keys required.
            jsonObj.getInt("x");
            jsonObj.getInt("y");
            jsonObj.getInt("width");
            jsonObj.getInt("height");
            stageWidth = jsonObj.getInt("stageWidth");
            stageHeight = jsonObj.getInt("stageHeight");
            url = jsonObj.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if (stageWidth > 0 && stageHeight > 0) {
            int viewWidth = screenWidth;
        }

        // Removing any current overlay first keeps at most one WebView and one close button in the
        // root layout.
        closeWebView();

        webView = new WebView(mainActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        // 没有协议头时默认使用http
        String fullUrl = (!url.startsWith("http://") && !url.startsWith("https://")) ? "http://" + url : url;
        webView.loadUrl(fullUrl);
        webView.requestFocus();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps every navigation out of the system handler; a URL that
                // contains "tel:" anywhere is dropped, and every other URL is loaded into the same
                // view.
                if (url.indexOf("tel:") < 0) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Builds a dialog from the primary SSL error code; "continue" calls proceed and
                // "cancel" calls cancel on the handler for this load.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                String message;
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    default:
                        message = "SSL Certificate error.";
                        break;
                }
                message += " Do you want to continue anyway?";
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.create().show();
            }
        });
        // The WebView is added before the close button, and FrameLayout draws later children on
        // top, so the button stays visible over the page.
        rootLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // 右上角关闭按钮
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // setMargins takes pixels, so the offset from the top-right corner is 5 px at any screen
        // density.
        closeParams.setMargins(0, 5, 5, 0);
        imgCloseWeb = new ImageView(this);
        // The icon comes from the drawable resource named "close" via ResUtil.
        Drawable drawable = ResUtil.getDrawable("close");
        imgCloseWeb.setImageDrawable(drawable);
        rootLayout.addView(imgCloseWeb, closeParams);
        imgCloseWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWebView();
            }
        });
    }

    /**
     * Can be called repeatedly: each part is removed only if present, and the WebView is detached
     * from the layout before destroy is called.
     */
    public void closeWebView() {
        if (webView != null) {
            rootLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (imgCloseWeb != null) {
            rootLayout.removeView(imgCloseWeb);
            imgCloseWeb = null;
        }
    }


    @Override
    public void onTrimMemory(int level) {
        Logger.d(String.format("onTrimMemory, level: %d",level));
        // The trim levels are ordered, so RUNNING_CRITICAL (15) and every higher level reach the
        // module: UI_HIDDEN (20) is forwarded, RUNNING_LOW (10) is not.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            if (appStatusListenerModule != null) {
                appStatusListenerModule.onLowMemory("");
            }
        }
        showMemoryUseage();
    }

    public void showMemoryUseage(){
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the SDK first; the state machine hears about it only in the case
        // checked below.
        UnionGameSDK.onActivityResult(this, requestCode, resultCode, data);

        // 4: app更新状态
        if (resultCode == Activity.RESULT_OK &&
                requestCode == INSTALL_PERMISSION_CODE &&
                StateMachineMgr.getInstance().getCurrentState() == StateConst.STATE_UPDATE_APP){
            // Fires only when the result is RESULT_OK, the request code is 778, and the machine is
            // currently in the app-update state; any other combination is ignored here.
            StateMachineMgr.getInstance().fireEvent(StateConst.EVENT_INSTALL_PERMISSION_OK);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UnionGameSDK.onNewIntent(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The OK event is fired for request code 777 whatever grantResults contains.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            StateMachineMgr.getInstance().fireEvent(StateConst.EVENT_REQ_PERMISSION_OK);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showCurrentProcessMemoryInfo() {
        Logger.d( "showCurrentProcessMemoryInfo...");
        // getMemoryStats needs API 23, hence the check; Debug.MemoryInfo reports kilobytes, so
        // 153600 KB prints as 150.0 M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            Logger.d( "======当前进程内存情况:");
            Logger.d( String.format("   Total Pss: %s M",   (memoryInfo.getTotalPss()/1024.0)));
            Logger.d( String.format("   Total PrivateDirty: %s M",  (memoryInfo.getTotalPrivateDirty()/1024.0)));
            Logger.d( String.format("   Total SharedDirty: %s M",  (memoryInfo.getTotalSharedDirty()/1024.0)));
            Logger.d( String.format("   Total PrivateClean: %s M",  (memoryInfo.getTotalPrivateClean()/1024.0)));
            Logger.d( String.format("   Total SharedClean: %s M",  (memoryInfo.getTotalSharedClean()/1024.0)));
            Logger.d( "======当前进程内存情况 End");
            Logger.d( "\n======当前进程内存概要:");
            Map<String, String> memoryStats = memoryInfo.getMemoryStats();
            for (Map.Entry<String, String> item : memoryStats.entrySet()) {
                Logger.d( item.getKey() + ": " + item.getValue());
            }
            Logger.d( "\n======当前进程内存概要 End");
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showProcessMaxHeap() {
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void getMemory() {
        // getTotalSwappablePss needs API 19; on older devices both memory fields keep their
        // previous values.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            int totalPrivateClean = memoryInfo.getTotalPrivateClean();
            int totalPrivateDirty = memoryInfo.getTotalPrivateDirty();
            int totalPss = memoryInfo.getTotalPss();
            int totalSharedClean = memoryInfo.getTotalSharedClean();
            int totalSharedDirty = memoryInfo.getTotalSharedDirty();
            int totalSwappablePss = memoryInfo.getTotalSwappablePss();
            // Sums six kilobyte counters: for example 1000 + 2000 + 5000 + 300 + 400 + 800 gives
            // 9500.
            curProcessMemoryTotal = totalPrivateClean + totalPrivateDirty + totalPss + totalSharedClean + totalSharedDirty + totalSwappablePss;
            curProcessMemoryDetailInfo = String.format("total: %s\ntotalPrivateClean: %s\ntotalPrivateDirty: %s\ntotalPss: %s\ntotalSharedClean: %s\ntotalSharedDirty: %s\ntotalSwappablePss: %s"
                    , curProcessMemoryTotal,totalPrivateClean, totalPrivateDirty, totalPss, totalSharedClean, totalSharedDirty, totalSwappablePss);
        }
    }

    //sdk初始化
    //=============================================================================

    public void performInitGame(){
        // Posts initGame with an empty URL to the UI thread, so callers on any thread get the
        // default game URL.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initGame("");
            }
        });
    }

    public boolean isObsoleteApp()
    {
        return false;
    }


    public void initGame(String gameUrl) {
        // Each early return below leaves nativeAndroidInitialized false, and every one after this
        // check also leaves rootLayout null.
        CommonUtils.LogTimeStamp("MainActivity.initGame");

        if(isObsoleteApp()) {
            return;
        }

        StatisticsInventory.addLog(StatisticsInventory.NATIVE_H5_START);

        String curAppVer = CommonUtils.getAppVersion(MainActivity.this);

        // An empty string selects the default game URL; a null argument would throw here.
        if(0 == gameUrl.length()){
            gameUrl = "https://game.example/index.html";
        }

        // Logs the fixed default URLs, not the gameUrl that will actually be loaded.
        Logger.d(String.format("game url: %s, game url review: %s, appdb.json: %s, cur app ver: %s",
                "https://game.example/index.html",
                "https://game.example/index.html",
                "https://update.example/androidapp/appdb.json",
                CommonUtils.getAppVersion(this))
        );

        nativeAndroid = new EgretNativeAndroid(this);
        // Returns before initGameBase, so on a device without GL ES 2.0 no bridge channel, JS
        // bridge or network observer is registered.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        // Must run after nativeAndroid is created and before initialize: it registers the external
        // channels on that runtime and injects it into the JS bridge.
        initGameBase();

        Logger.d(String.format("game url: %s, cur app version: %s, remote app version: %s, reviewMode: %s", gameUrl, curAppVer,AppDbBean.getAppBinVer(), (sGameReviewMode ? "yes" : "no")));

        // If this fails, the bridge and network observer are already registered but the lifecycle
        // forwarding stays disabled.
        if (!nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        // The root layout becomes the content view before initGLView adds the temporary GL view to
        // it.
        setContentView(nativeAndroid.getRootFrameLayout());

        rootLayout = nativeAndroid.getRootFrameLayout();
        initGLView();
        nativeAndroidInitialized = true;
        Logger.d("nativeAndroidInitialized");
    }

    @Override
    protected void onResume() {
        super.onResume();

        UnionGameSDK.onResume(this);

        // The SDK is resumed even if the game failed to start; the runtime and module only after a
        // successful initGame.
        if(!nativeAndroidInitialized) return;
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
        if (appStatusListenerModule != null) {
            appStatusListenerModule.onResume("");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        UnionGameSDK.onStart(this);

        if(!nativeAndroidInitialized) return;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        UnionGameSDK.onRestart(this);

        if(!nativeAndroidInitialized) return;
    }

    @Override
    protected void onStop() {
        super.onStop();

        UnionGameSDK.onStop(this);

        if(!nativeAndroidInitialized) return;
        if (appStatusListenerModule != null) {
            appStatusListenerModule.onStop("");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        UnionGameSDK.onPause(this);

        if(!nativeAndroidInitialized) return;

        nativeAndroid.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        UnionGameSDK.onDestroy(this);
        // The receiver stays with the application; this activity stops observing it.
        NetStateChangeReceiver.unregisterObserver(this);

        if(!nativeAndroidInitialized) return;

    }

    public void exitGame() {
        exitGame(true);
    }

    /**
     * Whatever code and data the SDK passes to its exit callback, the runtime's exitGame is
     * called; with exitSystem true, the activity is finished and System.exit(0) ends the process.
     */
    public void exitGame(final boolean exitSystem) {

        UnionGameSDK.exitGame(this, new UnionCallback<Boolean>() {
            @Override
            public void callback(int code, Boolean data) {
                nativeAndroid.exitGame();
                if(exitSystem) {
                    MainActivity.this.finish();
                    System.exit(0);
                }
            }
        });
    }

    void initNetDetector() {
        // Registers the receiver, then this activity as an observer; onDestroy removes only the
        // observer.
        NetStateChangeReceiver.registerReceiver(this);
        NetStateChangeReceiver.registerObserver(this);
    }

    /**
     * Last network state seen by this activity; it stays None until the first callback arrives.
     */
    public enum NetState{
        None,
        Connected,
        DisConnected,
    }
    private NetState netState = NetState.None;

    @Override
    public void onNetDisconnected() {
        netState = NetState.DisConnected;
        Logger.d("onNetDisconnected");
        if (appStatusListenerModule != null) {
            appStatusListenerModule.onNetDisconnected("");
        }
    }

    @Override
    public void onNetConnected(NetworkType networkType) {
        Logger.d(String.format("onNetConnected, type: %s",  networkType));
        if (appStatusListenerModule != null) {
            // The module gets the NetworkType's toString text, and netState is updated only after
            // it has been notified.
            appStatusListenerModule.onNetConnected(networkType.toString());
        }
        netState = NetState.Connected;
    }

    private void initGLView() {
        // The renderer removes this view again once its surface exists, so it only serves to
        // collect the GPU strings and screen size.
        mGlSurfaceView = new GLSurfaceView(this);
        mGlSurfaceView.setRenderer(mGlRenderer);
        rootLayout.addView(mGlSurfaceView);
    }

    private void initJsBridge() {

        // The protocol name is the same prefix used by the "NdJsBridge.callNative" channel
        // registered in setExternalInterfaces.
        JsBridgeConfig.getSetting()
                .setProtocol("NdJsBridge")
                .registerDefaultModule(
                        StartupModule.class,
                        AppStatusListenerModule.class,
                        PromptModule.class,
                        DeviceModule.class ,
                        AccountModule.class,
                        PayModule.class,
                        BuglyModule.class
                )
                .debugMode(false);

        jsBridge = JsBridge.loadModule();
        // Needs nativeAndroid to exist already, which is why initGameBase runs after the runtime
        // is created in initGame.
        jsBridge.injectDeps(this, nativeAndroid);

        // Looked up under the name "appStatus" and cast; the same object is stored in the module's
        // static instance for access from other classes.
        appStatusListenerModule = (AppStatusListenerModule)jsBridge.getModule("appStatus");
        AppStatusListenerModule.setInstance(appStatusListenerModule);
    }

    private void initGameBase() {
        // The bridge is built before the network observer is registered, so network callbacks find
        // appStatusListenerModule already set.
        setExternalInterfaces();
        initJsBridge();
        initNetDetector();
        showProcessMaxHeap();
    }

    private void showRealNameInfo(String state) {
        // An unparsable state falls back to 1; for example "3" shows adult, "2" minor, "abc" not
        // verified or verification failed, "0" real-name verification not enabled for this
        // channel, and "7" verification failed.
        int stateValue = 0;
        try {
            stateValue = Integer.parseInt(state);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("NdlhDemo", "verify state parse error");
            stateValue = 1;
        }

        String stateText = "";
        switch (stateValue) {
            case 3:
                stateText = "成年";
                break;
            case 2:
                stateText = "未成年";
                break;
            case 1:
                stateText = "未认证或认证失败";
                break;
            case 0:
                stateText = "该渠道未启用实名认证";
                break;
            default:
                stateText = "认证失败";
                break;
        }
        Toast.makeText(this, "实名认证信息:" + stateText, Toast.LENGTH_SHORT).show();
    }

    private void createStates(){
        /*
            00、获取appdb
            01、设置用户协议
            02、申请权限
            03、sdk 登录
            04、app更新
        */
        StateMachineMgr.getInstance()
                .addState(StateConst.STATE_GET_APPDB, new GetAppDbState(this))
                .addState(StateConst.STATE_USER_AGREEMENT, new UserAgreementState(this))
                .addState(StateConst.STATE_SDK_LOGIN, new SdkLoginState(this))
                .addState(StateConst.STATE_REQ_PERMISSION, new ReqPermissionState(this))
                .addState(StateConst.STATE_UPDATE_APP, new UpdateAppState(this));
    }

    private void initApp(){
        // 设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Keeps the screen on and switches to full screen using the notch helper.
        NotchScreenUtil.fullScreen(this, true);

        Logger.addLogAdapter(new AndroidLogAdapter(
                PrettyFormatStrategy.newBuilder()
                        .showThreadInfo(false)
                        .methodCount(0)
                        .tag(TAG)
                        .build()) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Returning false makes this adapter drop every message, so the Logger.d calls in
                // this class print nothing through it.
                return false; //为true则会打印log
            }
        });

        Logger.d("集成SDK环境：%s", "外网");

        // The SDK's device ID becomes the AppsFlyer customer user ID.
        String deviceId = SdkUtil.getDeviceId(this);
        AppsFlyerLib.getInstance().setCustomerUserId(deviceId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before everything else so getMainActivity returns this activity for all of the
        // following setup.
        mainActivity = this;
        CommonUtils.LogTimeStamp("MainActivity.onCreate");

        LoadingSplash.getInstance().show();

        createStates();
        initApp();
        // The game runtime is started synchronously, before the state machine enters the
        // user-agreement state.
        initGame("");
        // 进入用户协议状态
        StateMachineMgr.getInstance().transitionTo(StateConst.STATE_USER_AGREEMENT);

    }



    //接收h5相关对象-----------------------------------------------------------------------------
    private void setExternalInterfaces() {
        //h5调原生通道设定
        nativeAndroid.setExternalInterface("NdJsBridge.callNative", new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(final String msg) {
                        // The bridge call is posted to the UI thread; PromptResultImpl ignores any
                        // value it confirms, so the result of the native call is not sent back
                        // here.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jsBridge.callJsPrompt(msg, new PromptResultImpl());
                            }
                        });
                    }
                });

        //接收h5回调的event
        //h5发回通知js错误信息(错误信息，状态信息)通道的设定
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // A message such as {"error":"load"} leads to the errorIndexLoadFailed log; a
                    // parse failure logs and returns, so the raw message is not logged in that
                    // case.
                    JSONObject jsonObj = new JSONObject(message);

                    String errorMessage = jsonObj.getString(appError);

                    handleErrorEvent(errorMessage);

                } catch (JSONException e) {
                    Log.e(TAG, "onError message failed to analyze");
                    return;
                }
                Log.e(TAG, "Native get onError message: " + message);
            }
        });
        //h5发回通知js状态信息(错误信息，状态信息)通道的设定
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // A message such as {"state":"running"} marks the game JS as initialized;
                    // unlike the error channel, the raw message is logged even after a parse
                    // failure.
                    JSONObject jsonObj = new JSONObject(message);
                    String stateMessage = jsonObj.getString(appState);
                    handleStateEvent(stateMessage);
                } catch (JSONException e) {
                    Log.e(TAG, " onState message failed to analyze");
                }
                Log.e(TAG, "Native get onState message: " + message);
            }
        });
    }

    /**
     * Result sink for jsBridge.callJsPrompt; confirm discards the value.
     */
    public static class PromptResultImpl implements IPromptResult {

        @Override
        public void confirm(String value) {


        }
    }

    private void handleErrorEvent(String errorMessage) {
        // Unknown error values fall through to the default and are ignored.
        switch (errorMessage) {
            case errorIndexLoadFailed:
                Log.e(TAG, "errorIndexLoadFailed");
                break;
            case errorJSLoadFailed:
                Log.e(TAG, "errorJSLoadFailed");
                break;
            case errorJSCorrupted:
                Log.e(TAG, "errorJSCorrupted");
                break;
            default:
                break;
        }
    }

    private void handleStateEvent(String stateMessage) {
        switch (stateMessage) {
            case stateEngineStarted:
                CommonUtils.LogTimeStamp("MainActivity.stateEngineStarted");
                Logger.d( "stateEngineStarted");
                break;
            // Only "running" sets gameJsInitialized, and nothing in this class resets it to false.
            case stateEngineRunning:
                CommonUtils.LogTimeStamp("MainActivity.stateEngineRunning");
                Logger.d( "stateEngineRunning");
                gameJsInitialized = true;
                break;
            default:
                break;
        }

    }
}
