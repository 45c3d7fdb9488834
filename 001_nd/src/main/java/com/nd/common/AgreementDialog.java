/*
 * Shows a modal user-agreement dialog that cannot be cancelled, whose text has two tappable spans,
 * and records the user's answer. The constructor inflates the layout, wires the buttons and builds
 * the span text once. show() then wraps that view in a new AlertDialog sized to the screen.
 * Tapping a span opens a second, full-screen dialog that loads a text asset chosen by language.
 * Agree sets the activity flag, saves true through AppPreferences, fires the agreement-OK event on
 * the state machine and dismisses; disagree saves false and asks the activity to exit.
 */
package com.nd.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nd.mycs.MainActivity;
import com.nd.states.StateConst;
import com.nd.states.StateMachineMgr;

import java.io.IOException;
import java.io.InputStream;

public class AgreementDialog {

    private MainActivity mainActivity = null;
    /**
     * Created in show(); the agree handler dismisses it, so show() must run before that button can
     * be tapped.
     */
    private AlertDialog dialog = null;
    /**
     * Inflated once in the constructor and reused by every show() call.
     */
    private View dialogView;
    private TextView textView;
    private Button btnAgree;
    private Button btnDisagree;

    public AgreementDialog(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        dialogView = LayoutInflater.from(mainActivity)
                .inflate(ResUtil.getLayoutId("agreement_dialog"), null);
        textView = dialogView.findViewById(ResUtil.getId("contentTextView"));
        btnAgree = dialogView.findViewById(ResUtil.getId("agreeButton"));
        btnDisagree = dialogView.findViewById(ResUtil.getId("disagreeButton"));
        registerListener();
        updateContent();
    }

    private void updateContent() {
        String ua = mainActivity.getString(ResUtil.getStringId("ua_desc1"));
        String privacy = mainActivity.getString(ResUtil.getStringId("ua_desc2"));

        String str = mainActivity.getString(ResUtil.getStringId("ua_desc3"));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(str);

        MyClickSpan uaSpan = new MyClickSpan() {
            @Override
            public void onClick(View widget) {
                showDetail("ua");
            }
        };
        // The link text from ua_desc1 must occur inside ua_desc3; if it does not, indexOf gives -1
        // and setSpan receives a negative start. Only the first occurrence is linked, and the same
        // rule holds for ua_desc2 below.
        int start = str.indexOf(ua);
        builder.setSpan(uaSpan, start, start + ua.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        MyClickSpan privacySpan = new MyClickSpan() {
            @Override
            public void onClick(View widget) {
                showDetail("privacy");
            }
        };
        start = str.indexOf(privacy);
        builder.setSpan(privacySpan, start, start + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(builder);
        // Without LinkMovementMethod the TextView does not pass taps to the click spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void registerListener() {
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-memory flag and the stored preference are both updated before the state
                // machine event is fired.
                mainActivity.isAgreeUserAgreement = true;
                AppPreferences.getInstance(mainActivity).setAgreeUserAgreement(true);
                StateMachineMgr.getInstance().fireEvent(StateConst.EVENT_USER_AGREEMENT_OK);
                dialog.dismiss();
            }
        });
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance(mainActivity).setAgreeUserAgreement(false);
                // The dialog is not dismissed here; leaving the app is handed to exitGame.
                mainActivity.exitGame();
            }
        });
    }

    public void show() {
        // Reset so the flag reads false while the dialog is up, until the agree button sets it
        // back to true.
        mainActivity.isAgreeUserAgreement = false;
        //用户协议
        StatisticsInventory.addLog(StatisticsInventory.NATIVE_SHOW_AGREEMENT);
        if (null != dialogView) {
            dialog = new AlertDialog.Builder(this.mainActivity).create();
            // The content view is set after show(), so it replaces the layout the AlertDialog
            // installs when first shown; setCancelable(false) blocks the back key and outside
            // touches, leaving the two buttons as the only way out.
            dialog.show();
            dialog.setCancelable(false);

            Window window = dialog.getWindow();
            window.setContentView(dialogView);
            // A transparent background lets the inflated layout's own look show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);

            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            Point point = new Point();
            display.getSize(point);
            // The width is the screen width divided by 1.3 and rounded: a 1080-pixel-wide screen
            // gives 831 pixels.
            lp.width = Math.round(point.x / 1.3f);
            window.setAttributes(lp);
        }
    }

    private void showDetail(final String name) {

        View dialogView = LayoutInflater.from(mainActivity)
                .inflate(ResUtil.getLayoutId("agreement_content"), null);
        Button closeButton = dialogView.findViewById(ResUtil.getId("closeButton"));
        TextView detailTextView = dialogView.findViewById(ResUtil.getId("detailTextView"));

        String fileName = name;
        //获取手机的语言代码，zh-CN表示中文大陆
        String localInfo = CommonUtils.getLanguageStr();
        // Only these two locales get their own file: name "ua" with zh-CN reads ua_zh-CN.txt,
        // while any other locale reads ua.txt.
        if (localInfo.equals("zh-CN") || localInfo.equals("zh-TW")) {
            fileName = name + "_" + localInfo;
        }

        // A missing asset yields an empty string, so the detail dialog then shows no text.
        String agreement = readAssets(mainActivity, fileName + ".txt");
        //用TextView显示文字的时候，换行是\r\n，而在html中换行需要写<br>，
        agreement = agreement.replace("\r\n", "<br>");
        detailTextView.setText(Html.fromHtml(agreement));

        final AlertDialog detailDialog = new AlertDialog.Builder(mainActivity).create();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailDialog != null) {
                    detailDialog.dismiss();
                }
            }
        });
        detailDialog.show();
        detailDialog.setCancelable(false);

        Window window = detailDialog.getWindow();
        window.setContentView(dialogView);//通过调用 window.setContentView(view) 来实现对话框加载自定义的对话框

        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        Point point = new Point();
        display.getSize(point);
        // The detail dialog takes the full display size in both directions.
        lp.width = point.x;
        lp.height = point.y;
        window.setAttributes(lp);//设置生效
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. Any
     * IOException is printed and gives an empty string, and the finally block closes the stream on
     * both paths.
     */
    private String readAssets(Context context, String filename) {
        InputStream is = null;
        try {
            is = context.getAssets().open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            return new String(buffer, "utf-8");

        } catch (IOException e) {

            e.printStackTrace();

            return "";
        } finally {

            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

}
