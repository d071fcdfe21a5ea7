/*
 * Fills grid cells with an image and a caption from a list of AppConfigInfo.Feature items. It
 * reuses a cell when the grid supplies one and looks up the cell's image and text views through
 * ViewHolder.getViewID on every bind.
 */
package com.tormeria.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.data.bean.AppConfigInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SimpleGridViewAdapter extends BaseAdapter<AppConfigInfo.Feature> {

    public SimpleGridViewAdapter(Context context, List<AppConfigInfo.Feature> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_module, null);
        }
        ImageView imageView = (ImageView) ViewHolder.getViewID(convertView, R.id.imgView);
        TextView textView = (TextView) ViewHolder.getViewID(convertView, R.id.textView);

        AppConfigInfo.Feature feature = list.get(position);
        // ImageLoader loads feature.img asynchronously into this view, so the cell can show its
        // caption before the image arrives.
        ImageLoader.getInstance().displayImage(feature.img, imageView);
        textView.setText(feature.text);
        return convertView;
    }
}
