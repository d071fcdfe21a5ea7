/*
 * Binds product rows: each row shows the title, price, sales volume, deductible amount, coupon
 * price and picture of the Item at its position. The image is loaded with the app-wide shopOption
 * display settings.
 */
package com.tormeria.activity.tbk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TbkItemAdapter extends BaseAdapter<Item> {
    public TbkItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated with no parent only when none is
        // available.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tbk_product, null);
        }

        ImageView itemPic = ViewHolder.getViewID(convertView, R.id.itemPic);
        TextView quan = ViewHolder.getViewID(convertView, R.id.quan);
        TextView price = ViewHolder.getViewID(convertView, R.id.price);
        TextView volume = ViewHolder.getViewID(convertView, R.id.volume);
        TextView title = ViewHolder.getViewID(convertView, R.id.title);
        TextView couponPrice = ViewHolder.getViewID(convertView, R.id.couponPrice);


        Item item = getItem(position);

        title.setText(item.getTitle());
        price.setText("淘宝价：" + item.getPrice());
        volume.setText("销量：" + item.getVolume());
        quan.setText("可抵扣：" + item.getQuan() + "元");
        // The coupon price is set as-is, with no label, unlike the other text fields.
        couponPrice.setText(item.getCouponPrice());
        ImageLoader.getInstance().displayImage(item.getPicUrl(), itemPic, EcallApp.shopOption);
        return convertView;
    }
}
