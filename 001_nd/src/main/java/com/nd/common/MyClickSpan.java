/*
 * Clickable text span that draws its text red on a white background; each subclass supplies the
 * click action.
 */
package com.nd.common;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class MyClickSpan extends ClickableSpan {
    public abstract void onClick(View view);
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.RED);
        ds.bgColor = Color.WHITE;
    }

}
