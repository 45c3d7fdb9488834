/*
 * Full-screen base dialog for the SDK's views. The constructor registers each instance with
 * DialogManager, makes it non-cancelable and records the host activity's system UI flags, which
 * onCreate then copies onto the dialog window to hide its status and navigation bars.
 * setContentView stretches the window to fill the screen and wires the title and close button; for
 * layout resources it also applies per-layout text overrides from the app info. Loading requests
 * are posted through a Handler, and the spinner overlay is built lazily in the content frame.
 * show, hide and dismiss pair page-view start and end analytics through the isShow flag, and
 * closeDialog also restores the activity's UI flags.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.mvp.view.contract.BaseView;
import com.nd.overseas.r.Res;
import com.nd.overseas.util.NotchScreenUtils;

import java.util.Map;
import java.util.Set;

public abstract class BaseDialog extends Dialog implements BaseView {

    private final static String TAG = "BaseDialog";
    /**
     * Private message codes, compared only inside mHandler's callback.
     */
    private final static int MSG_SHOW_LOADING = 9001;
    private final static int MSG_HIDE_LOADING = 9002;
    private final static int MSG_REMOVE_LOADING = 9003;

    /**
     * Host activity, used for the finishing check in show, for analytics and for reading and
     * restoring its decor UI flags.
     */
    private Activity mContext;
    /**
     * Decor system UI flags read from the activity at construction, with LAYOUT_STABLE removed
     * when it was set; 0 means there is nothing to mirror in hideSystemUi or restore in
     * resetActivityUiOptions.
     */
    private int activityUiOptions = 0;
    /**
     * True from a successful show until the next hide or dismiss, so pageViewEnd is sent at most
     * once for each pageViewStart.
     */
    private boolean isShow = false;
    private String pageName;

    /**
     * Loading overlay; null until the first show request builds it, and null again after
     * removeProgressBar.
     */
    private LinearLayout mLoadingLayout = null;

    /**
     * Layout last passed to setContentView(int), matched against the override map in
     * setExtCustomerText; it stays 0 when content is set from a View.
     */
    private int layoutResID;

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the dialog, so overlay
     * changes run there whichever thread calls showLoading, hideLoading or removeLoading.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    showProgressBar();
                    break;

                case MSG_HIDE_LOADING:
                    hideProgressBar();
                    break;

                case MSG_REMOVE_LOADING:
                    removeProgressBar();
                    break;
            }
            return false;
        }
    });

    /**
     * The activity's window is read here, so the saved UI flags reflect the activity as it was
     * when the dialog was created.
     */
    private BaseDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        this.setCancelable(false);
        DialogManager.addDialog(this);
        initActivityUiOptions(context);
    }

    protected BaseDialog(Activity context) {
        // Every subclass goes through this constructor and gets the full-screen dialog style.
        this(context, Res.style.nd_dialog_full);
    }

    @Override
    public Activity getActivityContext() {
        return mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Runs before super.onCreate, and so before any subclass onCreate body inflates its
        // content.
        hideSystemUi();
        super.onCreate(savedInstanceState);
        // The notch flag is skipped when no app info is available.
        if (SdkManager.getInstance().getAppInfo() != null && SdkManager.getInstance().getAppInfo().showNotch()) {
            NotchScreenUtils.applyNotchScreenFlag(getWindow());
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Recorded after inflation; setExtCustomerText below reads it to pick the override entry.
        this.layoutResID = layoutResID;
        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.FILL);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // Both steps look views up by id, so they must follow inflation.
        initTitle();
        setExtCustomerText();
    }

    /**
     * The map is keyed by layout resource name, and each value holds rows of [view id name, string
     * name]. Example: a key that resolves to the current layout with a row {"title_view",
     * "title_text"} sets that TextView's text from that string resource. Any exception ends the
     * remaining overrides silently.
     */
    private void setExtCustomerText() {
        if (SdkManager.getInstance().getAppInfo() == null) {
            return;
        }
        Map<String, String[][]> map = SdkManager.getInstance().getAppInfo().getCustomerTextMap();
        if (null == map || map.isEmpty()) {
            return;
        }
        try {
            Set<String> set = map.keySet();
            if (null == set || set.isEmpty()) {
                return;
            }
            for (String resName : set) {
                if (!TextUtils.isEmpty(resName)) {
                    // getIdentifier returns 0 for an unknown name, and a layout set from a View
                    // leaves layoutResID at 0.
                    int resLayoutId = getContext().getResources().getIdentifier(resName, "layout",
                            getContext().getPackageName());
                    if (layoutResID == resLayoutId) {
                        String[][] values = map.get(resName);
                        if (values != null && values.length > 0) {
                            for (int i = 0; i < values.length; i++) {
                                // Each row must hold at least two entries, and rows with an empty
                                // view or string name are skipped.
                                if (TextUtils.isEmpty(values[i][0]) || TextUtils.isEmpty(values[i][1])) {
                                    continue;
                                }
                                int viewId = getContext().getResources().getIdentifier(values[i][0], "id",
                                        getContext().getPackageName());
                                int stringId = getContext().getResources().getIdentifier(values[i][1], "string",
                                        getContext().getPackageName());
                                // Both names must resolve to a resource in this package;
                                // unresolved ones return 0 and are ignored.
                                if (viewId > 0 && stringId > 0) {
                                    TextView textView = findViewById(viewId);
                                    if (null != textView) {
                                        textView.setText(stringId);
                                    }
                                }
                            }
                            // Only the first matching key with a non-empty row array is applied.
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void setContentView(@NonNull View view) {
        // A View passed in directly records no layout id and gets no text overrides.
        super.setContentView(view);
        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.FILL);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        initTitle();
    }

    /**
     * Sets the title from getTitleId and routes the close view's clicks to onBack; either view may
     * be absent from a layout.
     */
    private void initTitle() {
        TextView titleTv = findViewById(Res.id.nd_tv_dialog_title);
        int titleResID = getTitleId();
        // Both 0 and -1 mean "no title", and then the layout's own text stays.
        if (titleTv != null && titleResID != -1 && titleResID != 0) {
            titleTv.setText(titleResID);
        }

        View back = findViewById(Res.id.nd_iv_dialog_close);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
        }
    }


    /**
     * Subclasses return a string resource id for the title; the default of 0 leaves the title view
     * untouched.
     */
    protected int getTitleId() {
        return 0;
    }

    /**
     * Default back handling asks DialogManager to show the previous dialog; subclasses override it
     * for their own navigation.
     */
    public void onBack() {
        DialogManager.showPrevious();
    }

    @Override
    public void hideMainView() {

    }

    /**
     * 是否需要进行数据分析
     */
    private boolean isNeedAnalytics() {
        // Loading dialogs are left out of page-view analytics.
        return !(this instanceof LoadingDialog);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop->" + this.toString());
        super.onStop();
        // Unregisters the dialog; this pairs with the addDialog in the constructor.
        DialogManager.removeDialog(this);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    private void hideInputKey() {
        // Uses the decor view's window token, so it has an effect only while the window is
        // attached.
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Window window = getWindow();
        if (imm != null && window != null) {
            imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void showLoading() {
        // When loadingEnable returns false, show requests are dropped, but hide and remove
        // requests are still posted.
        if (loadingEnable()) {
            mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        }
    }

    @Override
    public void hideLoading() {
        // Hiding keeps the overlay attached for reuse; removeLoading detaches and discards it.
        mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
    }

    public void removeLoading() {
        mHandler.sendEmptyMessage(MSG_REMOVE_LOADING);
    }

    /**
     * 是否开启加载loading效果
     */
    protected boolean loadingEnable() {
        return true;
    }


    /**
     * Builds a centered large indeterminate spinner inside a full-size LinearLayout and adds it on
     * top of the android.R.id.content frame. If that view is not a FrameLayout, the overlay is
     * built but never attached.
     */
    private void initProgressBar(Context context) {
        try {
            Log.d(TAG, "initProgressBar()->mProgressBar=" + mLoadingLayout);
            mLoadingLayout = new LinearLayout(context);
            mLoadingLayout.setGravity(Gravity.CENTER);
            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateDrawable(progressBar.getContext().getResources().getDrawable(Res.drawable.nd_progress_large));
            mLoadingLayout.addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Consuming every touch keeps the dialog content underneath from reacting while
            // loading is shown.
            mLoadingLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            View content = findViewById(android.R.id.content);
            if (null != content && content instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ((FrameLayout) content).addView(mLoadingLayout, params);
            }
        } catch (Exception e) {
        }
    }

    private void showProgressBar() {
        if (null == mLoadingLayout) {
            initProgressBar(getContext());
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The view is detached and the field cleared, so a later showLoading builds and attaches a new
     * one.
     */
    private void removeProgressBar() {
        if (mLoadingLayout != null) {
            View content = findViewById(android.R.id.content);
            if (null != content && content instanceof FrameLayout) {
                ((FrameLayout) content).removeView(mLoadingLayout);
            }
            mLoadingLayout = null;
        }
    }

    @Override
    public void show() {
        // A finishing activity cannot host a new window, so the dialog is closed instead of shown.
        if (mContext != null && !mContext.isFinishing()) {
            super.show();
            isShow = true;
            if (isNeedAnalytics()) {
                // The page name falls back to the class name when none is set.
                AnalyticsHelper.pageViewStart(getActivityContext(), "", getPageName());
            }
        } else {
            closeDialog();
        }
    }

    @Override
    public void dismiss() {
        Log.d(TAG, "dismiss->" + this.toString());
        // Overlay removal is only queued here, and the keyboard is hidden while the window still
        // has its token.
        removeLoading();
        hideInputKey();
        try {
            // Exceptions from super.dismiss are swallowed, so the analytics end and the isShow
            // reset below still run.
            super.dismiss();
        } catch (Exception e) {
        }
        // The page view is ended only if show actually started one.
        if (isShow && isNeedAnalytics()) {
            AnalyticsHelper.pageViewEnd(getActivityContext(), "", getPageName());
        }
        isShow = false;
    }

    @Override
    public void hide() {
        // Unlike dismiss, hide keeps the overlay and leaves the activity's UI flags alone, but it
        // still ends the page view.
        super.hide();
        if (isShow && isNeedAnalytics()) {
            AnalyticsHelper.pageViewEnd(getActivityContext(), "", getPageName());
        }
        isShow = false;
    }

    @Override
    public void closeDialog() {
        // Only this path restores the activity's UI flags; a plain dismiss leaves them as they
        // are.
        dismiss();
        resetActivityUiOptions();
    }

    private void resetActivityUiOptions() {
        // A value of 0 means either an older platform or an activity with no flags set, so there
        // is nothing to restore.
        if (activityUiOptions == 0) {
            return;
        }

        Runnable setUi = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mContext.getWindow().getDecorView().setSystemUiVisibility(activityUiOptions);
                }
            }
        };
        // The view system update must run on the UI thread, so it runs inline when the caller is
        // already there and is posted otherwise.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            setUi.run();
        } else {
            mContext.runOnUiThread(setUi);
        }
    }

    /**
     * Saves the activity's decor flags. If LAYOUT_STABLE is set, a UI-thread task clears it from
     * both the saved value and the activity. Example: FULLSCREEN|LAYOUT_STABLE leaves the
     * activity, and later the saved value, as FULLSCREEN. The saved value keeps the flag until
     * that task runs.
     */
    private void initActivityUiOptions(final Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activityUiOptions = context.getWindow().getDecorView().getSystemUiVisibility();
            if ((activityUiOptions & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) > 0) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            activityUiOptions = activityUiOptions & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                            context.getWindow().getDecorView().setSystemUiVisibility(activityUiOptions);
                        }
                    }
                });
            }
        }
    }

    /**
     * Mirrors the activity on the dialog window. Either status flag on the activity turns on both
     * status flags here, and likewise for navigation; immersive sticky is added on KitKat and
     * later. Example: an activity with only FULLSCREEN gives
     * FULLSCREEN|LAYOUT_FULLSCREEN|IMMERSIVE|IMMERSIVE_STICKY. With saved flags of 0 the window is
     * left alone.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (activityUiOptions != 0) {
                boolean hideStatus = (activityUiOptions & View.SYSTEM_UI_FLAG_FULLSCREEN) > 0 ||
                        (activityUiOptions & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) > 0;

                boolean hideNavigation = (activityUiOptions & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) > 0 ||
                        (activityUiOptions & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) > 0;

                // Calculate new UI visibility
                int options = 0;

                options |= hideStatus ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0;
                options |= hideNavigation ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION : 0;
                if (hideStatus || hideNavigation) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        options |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    }
                    options &= ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                }

                final Window window = getWindow();
                if (null != window) {
                    if (hideNavigation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Translucent navigation is added only when hiding navigation in
                        // landscape.
                        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        }
                    }

                    final int finalOptions = options;
                    window.getDecorView().setSystemUiVisibility(options);
                    // When the system changes visibility, for example when a swipe reveals the
                    // bars, the computed flags are applied again so the bars hide again.
                    window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                window.getDecorView().setSystemUiVisibility(finalOptions);
                            }
                        }
                    });
                }
            }
        }
    }

    public String getPageName() {
        // Null and empty names both fall back to the class name, which is the value used for
        // analytics.
        if (TextUtils.isEmpty(pageName)) {
            return getClass().getName();
        }
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
