/*
 * Switches an input field's background between a normal underline drawable and an error underline
 * drawable, chosen by one flag.
 */
package com.nd.overseas.util;

import android.widget.EditText;

import com.nd.overseas.r.ThemeRes;

/**
 * 输入框下划线样式辅助类
 */
public class InputLineStyler {
    /**
     * 设置输入框下划线状态
     * @param editText 目标输入框
     * @param isNormal 是否为正常状态：true-正常样式，false-错误样式
     */
    public static void setInputLineState(EditText editText, boolean isNormal) {
        if (isNormal) {
            // setBackgroundResource replaces the field's whole background drawable, not just a
            // line drawn on top of it.
            editText.setBackgroundResource(ThemeRes.drawable.nd_input_base_line);
        } else {
            editText.setBackgroundResource(ThemeRes.drawable.nd_input_base_line_error);
        }
    }
}
