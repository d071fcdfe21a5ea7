/*
 * Binds call-log entries to list rows, showing a title, a secondary line, a direction icon and a
 * readable time for each entry. getView reads only the first element of each entry's callList for
 * the time and the call type. It passes the time to timestampToHumanDate, which uses isToday and
 * isYesterday (both built on isSameDay) to choose between a labelled time-only format and a full
 * history format. Row views are reused through a Holder stored as the view's tag.
 */
package com.tormeria.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.data.bean.CallLogInfo;
import com.tormeria.util.Log;
import com.tormeria.util.PhoneLocalUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CallHistoryAdapter extends BaseAdapter<CallLogInfo> {
    /**
     * Created once from the adapter's context and reused to inflate every new row.
     */
    private LayoutInflater mInflater;

    public CallHistoryAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @SuppressLint("SimpleDateFormat")
    private String timestampToHumanDate(Calendar cal) {
        String date_string;
        SimpleDateFormat dateFormat;
        if (isToday(cal)) { //判断是不是今天
            dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.today_date_format));
            date_string = "今天 " + dateFormat.format(cal.getTime());
        } else if (isYesterday(cal)) { //判断是不是昨天
            dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.today_date_format));
            date_string = "昨天 " + dateFormat.format(cal.getTime());
        } else {
            dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.history_date_format));
            date_string = dateFormat.format(cal.getTime());
        }
        return date_string;
    }

    /**
     * 判断两个Calendar是不是在同一天
     *
     * @return true 是在同一天 ；false 不在同一天
     */
    private boolean isSameDay(Calendar cal1, Calendar cal2) {
        // Era, year and day of year must all match for two instants to fall on the same calendar
        // day. A null on either side returns false.
        boolean ret = false;
        if (null != cal1 && null != cal2) {
            if (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                    && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                    && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 判断当前Calendar是不是今天
     */
    private boolean isToday(Calendar cal) {
        Calendar today = Calendar.getInstance();
        return isSameDay(cal, today);
    }

    /**
     * 判断当前Calendar是不是昨天
     */
    private boolean isYesterday(Calendar cal) {
        Calendar yesterday = Calendar.getInstance();
        // Subtracting one day rolls across month and year boundaries, so on January 1 this becomes
        // December 31 of the previous year.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return isSameDay(cal, yesterday);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled row already carries its Holder as a tag, set at the end of its first bind.
        if (convertView != null) {
            holder = (Holder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.history_cell,
                    parent, false);
            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.des = (TextView) convertView.findViewById(R.id.des);
            holder.detail = (ImageView) convertView.findViewById(R.id.detail);
            holder.callDirection = (ImageView) convertView.findViewById(R.id.icon);
            holder.contactPicture = (ImageView) convertView.findViewById(R.id.contact_picture);
            holder.call_time = (TextView) convertView.findViewById(R.id.call_time);
        }

        // Each entry needs at least one element in callList, since index 0 supplies both the time
        // and the call type.
        CallLogInfo log = list.get(position);
        long timestamp = log.callList.get(0).time;
        holder.name.setSelected(true);
        Calendar logTime = Calendar.getInstance();
        logTime.setTimeInMillis(timestamp);
        holder.call_time.setText(timestampToHumanDate(logTime));

        if (log.callList.get(0).type == CallLog.Calls.INCOMING_TYPE) {
            holder.callDirection.setImageResource(R.drawable.call_status_incoming);
        } else if (log.callList.get(0).type == CallLog.Calls.OUTGOING_TYPE) {
            holder.callDirection.setImageResource(R.drawable.call_status_outgoing);
        } else {
            // Any type other than incoming or outgoing clears the icon, so a recycled row does not
            // keep a stale arrow.
            holder.callDirection.setImageDrawable(null);
        }

        Log.d("history", log.name + " " + log.number);

        // The avatar is reset on every bind so a reused row never shows a picture from another
        // entry.
        holder.contactPicture.setImageResource(R.drawable.avatar);
        // With no contact name, the number becomes the title and the secondary line shows
        // PhoneLocalUtil's queryVestIn result for that number. Otherwise the name is the title and
        // the number goes on the secondary line.
        if (TextUtils.isEmpty(log.name)) {
            holder.name.setText(log.number);
            holder.des.setText(PhoneLocalUtil.getInstance().queryVestIn(log.number));
        } else {
            holder.name.setText(log.name);
            holder.des.setText(log.number);
        }

        holder.detail.setVisibility(View.VISIBLE);

        // Tagging here, after the views are bound, keeps the Holder attached for the next reuse of
        // this view.
        convertView.setTag(holder);

        return convertView;
    }

    private class Holder {
        TextView name;
        TextView des;
        ImageView detail;
        ImageView callDirection;
        ImageView contactPicture;
        TextView call_time;
    }
}
