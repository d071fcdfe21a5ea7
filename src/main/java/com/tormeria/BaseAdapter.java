/*
 * Keeps a list behind android.widget.BaseAdapter so subclasses only write getView. The list is
 * never null, and every setter or add ends with notifyDataSetChanged so attached views redraw.
 * getCount and getItem read the list directly. ViewHolder.getViewID caches a row's child views in
 * that row's tag.
 */
package com.tormeria;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，子类只需实现 getView
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    protected Context context;
    protected List<T> list;

    public BaseAdapter(Context context) {
        this(context, null);
    }

    public BaseAdapter(Context context, List<T> list) {
        this.context = context;
        // A null list becomes an empty one, so getCount never throws on a missing list.
        this.list = list != null ? list : new ArrayList<T>();
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void addList(List<T> list) {
        if (list != null) {
            // Appends to the held list, which may be the same list object a caller passed in
            // earlier.
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addListTop(List<T> list) {
        if (list != null) {
            // Inserts at index 0 and keeps the given order; for example [c] followed by
            // addListTop([a, b]) gives [a, b, c].
            this.list.addAll(0, list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so an item's id changes when items are inserted above it.
        return position;
    }

    /**
     * 行内控件缓存，保存在 convertView 的 tag 中
     */
    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <V extends View> V getViewID(View convertView, int id) {
            // Expects the row's tag to be unset or this cache; a tag of any other type throws
            // ClassCastException.
            SparseArray<View> views = (SparseArray<View>) convertView.getTag();
            if (views == null) {
                views = new SparseArray<View>();
                convertView.setTag(views);
            }
            View view = views.get(id);
            if (view == null) {
                // Each id is looked up once per row; an id not in the row stores null, so it is
                // searched again on every call.
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
