package com.ralvinex.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public final class EmojiInputFilter implements InputFilter {
    Pattern invalidCharPattern = Pattern.compile("[^\\u0000-\\uFFFF]");

    @Override
    public final CharSequence filter(CharSequence source,
            int start, int end, Spanned dest,
            int dstart, int dend) {
        if (!this.invalidCharPattern.matcher(source).find()) {
            return null;
        }
        if (BaseAnchorImpl.sAppContext != null) {
            ToastUtils.show(BaseAnchorImpl.sAppContext, "非法字符");
        }
        return "";
    }
}
