/*
 * Shows a full-screen, non-cancelable dialog over the main activity as a loading screen. The
 * screen has a background image chosen by the language's region, a "Loading..." label at the
 * bottom right and a centered spinner. getInstance builds one shared instance bound to the main
 * activity. show builds the dialog only when none is open, and hide dismisses it and clears the
 * field, so the two can be called in pairs repeatedly.
 */
package com.nd.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.mycs.MainActivity;

public class LoadingSplash {
	/**
	 * Non-null exactly while the splash is showing; show and hide both use it as their guard.
	 */
	private MainActivity mainActivity = null;
	private AlertDialog mDialog = null;

	private static  LoadingSplash instance = null;
	
	public LoadingSplash(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		mDialog = null;
	}
	
	public void show() {
		// A second show before hide is ignored, so only one dialog is ever open.
		if (mDialog != null) return;
		
		CommonUtils.LogTimeStamp("MainActivity.showLoadingView");
		mDialog = new AlertDialog.Builder(mainActivity).create();
		// The dialog is shown first, and its window is then resized and given content after that.
		mDialog.show();
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key opens the quit dialog on the press only, not the release.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					QuitGameDialog.getInstance().show();
				}
				return false;
			}
		});
		mDialog.setCancelable(false);
		
		Display display = mainActivity.getWindowManager().getDefaultDisplay();
		Point pt = new Point();
		display.getSize(pt);
		
		Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is sized to the full display size in pixels.
        lp.width = pt.x;
        lp.height = pt.y;
        window.setAttributes(lp);
		// Clearing the background drawable leaves only the content view drawn in the window.
		window.setBackgroundDrawable(null);

		window.setContentView(createView(pt));
	}
	
	public void hide() {
		if (mDialog != null) {
			CommonUtils.LogTimeStamp("MainActivity.hideLoadingView");
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	private View createView(Point pt) {
		// The scale is the smaller of width/640 and height/1136. On 1080x1920 this is min(1.6875,
		// 1.690) = 1.6875, so the image becomes 1518 x 2700 px.
		float scale = (float) (pt.x) / 640.0f;
		float scaley = (float) (pt.y) / 1136.0f;
		if (scale > scaley) {
			scale = scaley;
		}

		FrameLayout layout = new FrameLayout(mainActivity);
		ImageView topView = new ImageView(mainActivity);
		String resName = "bg";


		// The part after the first dash picks the image. "zh-sg" or "zh-cn" give "bg_cn", "zh-hk",
		// "zh-mo" or "zh-tw" give "bg_tw", and a string with no dash or any other region keeps
		// "bg".
		String lang = CommonUtils.getLanguageStr();
		String [] langArr = lang.toLowerCase().split("-");
		String LOCALE_CN = "cn";
		String LOCALE_TW = "tw";
		if(langArr.length > 1) {
			String suffix = langArr[1];
			if( suffix.equals(LOCALE_CN) || suffix.equals("sg")) {
				resName = resName + "_cn";
			}else if(suffix.equals("hk") || suffix.equals("mo") || suffix.equals(LOCALE_TW)) {
				resName = resName + "_" + LOCALE_TW;
			}
		}

		Drawable drawable = ResUtil.getDrawable(resName);
		topView.setImageDrawable(drawable);
		FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		topParams.gravity = Gravity.CENTER;
		topParams.width = (int) (900 * scale);
		topParams.height = (int) (1600 * scale);
		// Fixed 41-pixel top margin; unlike the image size, it is not scaled.
		topParams.topMargin = 41 ;
		layout.addView(topView, topParams);
		
		TextView textView = new TextView(mainActivity);
		textView.setText("Loading...");
		textView.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		// Margins are raw pixels, so the label sits 100 px from the right and 50 px from the
		// bottom on every screen.
		tvParams.setMargins(0, 0, 100, 50);
		layout.addView(textView, tvParams);
		
		ProgressBar progressBar = new ProgressBar(mainActivity, null);
		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		progressParams.gravity = Gravity.CENTER;
		progressBar.setVisibility(View.VISIBLE);
		layout.addView(progressBar, progressParams);
		return layout;
	}

	/**
	 * The instance is created on the first call with the main activity current at that moment;
	 * later calls return that same object.
	 */
	public static LoadingSplash getInstance() {
		if(instance == null) { //第一次判断
			synchronized (AppPreferences.class) { //同步锁
				if(instance == null) { //第二次判断
					instance = new LoadingSplash(MainActivity.getMainActivity());
				}
			}
		}
		return instance;
	}
}
