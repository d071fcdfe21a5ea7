package com.tormeria.activity.view.textview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 跑马灯文字: a single-line TextView that always counts as focused, so the marquee runs without
 * the view taking focus. startScroll/stopScroll switch the marquee on and off.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets up the marquee. The window manager is not needed by the marquee itself; callers pass it
     * and may call this again after changing the text.
     */
    public void init(WindowManager windowManager) {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
    }

    public void startScroll() {
        setSelected(true);
    }

    public void stopScroll() {
        setSelected(false);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
