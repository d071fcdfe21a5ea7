package com.tormeria.activity.view;

import android.support.v4.view.ViewPager;

/**
 * 滑动指示器动画接口
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * 绑定ViewPager给指示器
     *
     * @param view
     */
    public void setViewPager(ViewPager view);

    /**
     * 设置指示器显示的ViewPager同时设置滑动到第几页开始的位置
     *
     * @param view
     * @param initialPosition
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * 设置ViewPager的当前页面位置
     *
     * @param item
     */
    public void setCurrentItem(int item);

    /**
     * 设置OnPageChangeListener监听
     *
     * @param listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 通知ViewPager Adapter数据改变调用
     */
    public void notifyDataSetChanged();

}
