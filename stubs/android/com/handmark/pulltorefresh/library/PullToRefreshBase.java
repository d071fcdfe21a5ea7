// Working replacement for Android-PullToRefresh (com.handmark.pulltorefresh.library), written for this
// app: a vertical LinearLayout holding a header text, the refreshable view and a footer text. Pulling
// down at the top (or up at the bottom, in Mode.BOTH) past a threshold starts a refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes here; the library's Mode also has others, such as DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode { PULL_FROM_START, BOTH }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private float downY;
    private int pulling; // 0 none, 1 down from the top, -1 up from the bottom
    private boolean refreshing;

    /**
     * attrs goes only to createRefreshableView. The library also reads its own ptr attributes,
     * such as ptrMode, from the layout; here the mode stays PULL_FROM_START until setMode is
     * called.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = newIndicator(context);
        footer = newIndicator(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView newIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setVisibility(GONE);
        return tv;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first item fully. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last item fully. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /**
     * Hides the indicators at once, without the library's animated scroll back.
     */
    public void onRefreshComplete() {
        refreshing = false;
        pulling = 0;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && pulling == 0) {
            checkPull(ev);
        }
        return pulling != 0;
    }

    private void checkPull(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (dy > touchSlop && isReadyForPullStart()) {
            pulling = 1;
        } else if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
            pulling = -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) return false;
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // nothing below took the touch: follow it here
            downY = ev.getY();
            pulling = 0;
            return true;
        }
        if (pulling == 0 && action == MotionEvent.ACTION_MOVE) checkPull(ev);
        if (pulling == 0) return true;
        boolean far = (ev.getY() - downY) * pulling >= threshold;
        TextView indicator = pulling == 1 ? header : footer;
        if (action == MotionEvent.ACTION_MOVE) {
            indicator.setVisibility(VISIBLE);
            indicator.setText(far ? "松开刷新" : pulling == 1 ? "下拉刷新" : "上拉加载更多");
        } else if (action == MotionEvent.ACTION_UP && far && listener != null) {
            refreshing = true;
            indicator.setText(pulling == 1 ? "正在刷新..." : "正在加载...");
            if (pulling == 1) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            onRefreshComplete();
        }
        return true;
    }
}
