/*
 * Shows one contact's call history, taken from a `CallLogInfo` passed as the serializable extra
 * `info`. A header shows name, number and a location lookup, with a button that places a call.
 * Below it, the inner adapter lists each individual call. The adapter reuses rows through a holder
 * kept in each view's tag and formats every call's direction, day, time and duration.
 */
package com.tormeria.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.data.bean.CallLogInfo;
import com.tormeria.util.PhoneLocalUtil;
import com.tormeria.util.TimeUtil;

public class HistoryDetailActivity extends BaseActivity {

    private ImageView avatarIV;
    private TextView name,phone,location;
    private ImageView call;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        setToolbarTitle("通话记录详情");

        // Its fields are read below with no null check, so the launching intent must carry this
        // extra.
        final CallLogInfo info = (CallLogInfo) getIntent().getSerializableExtra("info");

        avatarIV = (ImageView) findViewById(R.id.avatarIV);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        location = (TextView) findViewById(R.id.location);
        call = (ImageView) findViewById(R.id.call);
        listView = (ListView) findViewById(R.id.listView);
        listView.setFocusable(false);

        // With no name, the number moves to the top line, the location lookup takes the second
        // line, and the third line is blanked.
        if (TextUtils.isEmpty(info.name))
        {
            name.setText(info.number);
            phone.setText(PhoneLocalUtil.getInstance().queryVestIn(info.number));
            location.setText("");
        }
        else
        {
            name.setText(info.name);
            phone.setText(info.number);
            location.setText(PhoneLocalUtil.getInstance().queryVestIn(info.number));
        }
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinphoneHelper.call(listView, info.number, info.name);
            }
        });

        // The list is filled once from `info.callList`; nothing here refreshes it later.
        CallLogAdapter adapter = new CallLogAdapter(context);
        adapter.setList(info.callList);
        listView.setAdapter(adapter);
    }

    /**
     * 呼叫记录适配器
     *
     */
    public class CallLogAdapter extends com.tormeria.BaseAdapter<CallLogInfo.Call> {
        public CallLogAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated and its holder built only when no recycled view is given; a reused
            // view brings its holder through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_call_log, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            initializeViews(getItem(position), (ViewHolder) convertView.getTag());
            return convertView;
        }

        private void initializeViews(CallLogInfo.Call callRecord, ViewHolder holder) {
            // Any type other than incoming or outgoing is labelled as missed.
            if (callRecord.type == CallLogInfo.TYPE_INCOMING) {
                holder.type.setText("呼入");
            } else if (callRecord.type == CallLogInfo.TYPE_OUTCOMING) {
                holder.type.setText("呼出");
            }else {
                holder.type.setText("未接");
            }

            // Element 0 fills the day field and element 1 the time field, so `getCallTimes` must
            // return at least two strings.
            String[] dayAndTime = TimeUtil.getCallTimes(callRecord.time);
            holder.day.setText(dayAndTime[0]);
            holder.time.setText(dayAndTime[1]);
            holder.duration.setText(getDurationStr(callRecord.duration));
        }

        /**
         * 获取持续时间文本
         */
        private String getDurationStr(int duration) {
            String durationStr;
            if (duration < 60) {//小于60s
                durationStr = duration + "秒";
            } else if (duration < 60 * 60) {//小于1小时
                int min = duration / 60;
                int sec = duration % 60;
                durationStr = min + "分" + sec + "秒";
            } else {
                int hour = (duration / 60) / 60;
                int min = (duration % 3600) / 60;
                durationStr = hour + "小时" + min + "分";
            }

            return durationStr;
        }

        /**
         * Caches the four text views of one row, so `getView` does not repeat `findViewById` on
         * recycled rows.
         */
        protected class ViewHolder {
            private TextView day, time,type,duration;

            public ViewHolder(View view) {
                day = (TextView) view.findViewById(R.id.day);
                time = (TextView) view.findViewById(R.id.time);
                type = (TextView) view.findViewById(R.id.type);
                duration = (TextView) view.findViewById(R.id.duration);
            }
        }
    }
}
