package com.ralvinex.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public final class EmojiInputFilter implements InputFilter {
    Pattern invalidCharPattern = Pattern.compile("[^\\u0000-\\uFFFF]");

    @Override
    public final CharSequence filter(CharSequence paramCharSequence,
            int paramInt1, int paramInt2, Spanned paramSpanned,
            int paramInt3, int paramInt4) {
        if (!this.invalidCharPattern.matcher(paramCharSequence).find()) {
            return null;
        }
        if (BaseAnchorImpl.sAppContext != null) {
            ToastUtils.show(BaseAnchorImpl.sAppContext, "非法字符");
        }
        return "";
    }
}
