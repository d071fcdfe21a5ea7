/*
 * Shows the device's call history as a list and opens a detail screen for a tapped entry. On each
 * resume, refresh pulls the entries from CallLogHelper into mLogs.
 * hideHistoryListAndDisplayMessageIfEmpty then filters them to missed calls when
 * onlyDisplayMissedCalls is set and swaps the list for an empty-state message, and only a
 * non-empty result is handed to CallHistoryAdapter. onClick does the same after clearing the
 * missed-only flag. The adapter draws each CallLogInfo from the first element of its callList,
 * with a day-relative time, a direction icon and either the contact name or the number.
 * onCreateView must run first, since it creates the views and the adapter that the other methods
 * use.
 */
package com.tormeria.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.BaseFragment;
import com.tormeria.R;
import com.tormeria.data.bean.CallLogInfo;
import com.tormeria.util.CallLogHelper;
import com.tormeria.util.Log;
import com.tormeria.util.PhoneLocalUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView noCallHistory;
    private TextView noMissedCallHistory;
    private ListView historyList;
    /**
     * Kept from onCreateView so that the adapter's getView can inflate rows with it.
     */
    private LayoutInflater mInflater;
    /**
     * When true, the log list is cut down to entries whose first call was missed; it starts false
     * and onClick resets it to false.
     */
    private boolean onlyDisplayMissedCalls;
    private CallHistoryAdapter adapter;
    /**
     * Holds the list last read by refresh, replaced by a filtered copy when only missed calls are
     * shown; it is null until refresh first runs.
     */
    private List<CallLogInfo> mLogs;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        initCustomActionBar(view);

        adapter = new CallHistoryAdapter(getActivity());

        noCallHistory = (TextView) view.findViewById(R.id.no_call_history);
        noMissedCallHistory = (TextView) view.findViewById(R.id.no_missed_call_history);
        historyList = (ListView) view.findViewById(R.id.history_list);
        historyList.setOnItemClickListener(this);
        historyList.setAdapter(adapter);
        return view;
    }

    /**
     * Only reloads mLogs and touches neither views nor adapter, so callers follow it with
     * hideHistoryListAndDisplayMessageIfEmpty and setList.
     */
    public void refresh() {
        mLogs = CallLogHelper.getInstance().callLogInfoList();
    }

    private void removeNotMissedCallsFromLogs() {
        if (onlyDisplayMissedCalls) {
            List<CallLogInfo> missedCalls = new ArrayList<CallLogInfo>();
            for (CallLogInfo log : mLogs) {
                // Only the first element of callList decides, so an entry is kept when that call
                // is missed, whatever its other calls are.
                if (log.callList.get(0).type == CallLog.Calls.MISSED_TYPE) {
                    missedCalls.add(log);
                }
            }
            // A new list replaces mLogs rather than removing entries in place, so the list
            // returned by CallLogHelper is not modified here.
            mLogs = missedCalls;
        }
    }

    /**
     * Returns true when nothing is left to show, making the matching empty message visible and
     * hiding the ListView; callers then skip setList, so the adapter keeps its earlier data behind
     * the hidden list. Filtering runs first, so a log holding no missed calls counts as empty when
     * onlyDisplayMissedCalls is set.
     */
    private boolean hideHistoryListAndDisplayMessageIfEmpty() {
        boolean isEmpty = false;
        removeNotMissedCallsFromLogs();
        if (mLogs.isEmpty()) {
            isEmpty = true;
            if (onlyDisplayMissedCalls) {
                noMissedCallHistory.setVisibility(View.VISIBLE);
            } else {
                noCallHistory.setVisibility(View.VISIBLE);
            }
            historyList.setVisibility(View.GONE);
        } else {
            // Both messages are hidden, because either one may still be visible from an earlier
            // empty result in the other mode.
            noCallHistory.setVisibility(View.GONE);
            noMissedCallHistory.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        }
        return isEmpty;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Reloading on every resume picks up calls made while the fragment was not in front.
        refresh();
        if (!hideHistoryListAndDisplayMessageIfEmpty()) {
            adapter.setList(mLogs);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        onlyDisplayMissedCalls = false;
        refresh();
        if (!hideHistoryListAndDisplayMessageIfEmpty()) {
            adapter.setList(mLogs);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), HistoryDetailActivity.class);
        // The entry travels to HistoryDetailActivity under the key "info".
        intent.putExtra("info", (CallLogInfo) parent.getItemAtPosition(position));
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes this fragment's toolbar the action bar of the activity returned by
     * MainActivity.instance(); it always returns true, and onCreateView ignores the result.
     */
    private boolean initCustomActionBar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        MainActivity.instance().setSupportActionBar(toolbar);
        return true;
    }

    /**
     * Picks an avatar source: the default drawable when pictureUri is null, ImageLoader when the
     * scheme starts with "http", and otherwise a bitmap read through MediaStore. If the full
     * picture throws IOException it falls back to thumbnailUri, and to the default drawable if
     * both fail. A non-null pictureUri must have a scheme, since getScheme() is dereferenced.
     */
    public static void setImagePictureFromUri(Context c, ImageView view, Uri pictureUri, Uri thumbnailUri) {
        if (pictureUri == null) {
            view.setImageResource(R.drawable.avatar);
        } else if (pictureUri.getScheme().startsWith("http")) {
            ImageLoader.getInstance().displayImage(pictureUri.toString(), view);
        } else {
            Bitmap bm = null;
            try {
                bm = MediaStore.Images.Media.getBitmap(c.getContentResolver(), pictureUri);
            } catch (IOException e) {
                if (thumbnailUri != null) {
                    try {
                        bm = MediaStore.Images.Media.getBitmap(c.getContentResolver(), thumbnailUri);
                    } catch (IOException e2) {
                    }
                }
            }

            if (bm != null) {
                view.setImageBitmap(bm);
            } else {
                view.setImageResource(R.drawable.avatar);
            }
        }
    }

    /**
     * Stored as the row view's tag so that recycled rows skip the findViewById lookups.
     */
    static class Holder {
        TextView name;
        TextView des;
        ImageView detail;
        ImageView callDirection;
        ImageView contactPicture;
        TextView call_time;
    }

    class CallHistoryAdapter extends BaseAdapter<CallLogInfo> {

        public CallHistoryAdapter(Context context) {
            super(context);
        }

        /**
         * Today and yesterday get a fixed word prefix followed by the time in the
         * today_date_format pattern, while older calls use history_date_format alone. For example,
         * a call at 09:30 yesterday yields the yesterday prefix plus 09:30 formatted with
         * today_date_format.
         */
        @SuppressLint("SimpleDateFormat")
        private String timestampToHumanDate(Calendar cal) {
            String pattern;
            if (isToday(cal)) {
                String time = "今天 ";
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        HistoryListFragment.this.getResources().getString(R.string.today_date_format));
                time += dateFormat.format(cal.getTime());
                return time;
            } else if (isYesterday(cal)) {
                String time = "昨天 ";
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        HistoryListFragment.this.getResources().getString(R.string.today_date_format));
                time += dateFormat.format(cal.getTime());
                return time;
            } else {
                pattern = HistoryListFragment.this.getResources().getString(R.string.history_date_format);
                SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
                return dateFormat.format(cal.getTime());
            }
        }

        /**
         * Compares era, year and day of year, so two times on the same calendar day match at any
         * hour; a null argument gives false.
         */
        private boolean isSameDay(Calendar cal1, Calendar cal2) {
            if (cal1 == null || cal2 == null)
                return false;
            return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                    && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                    && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
        }

        private boolean isToday(Calendar cal) {
            return isSameDay(cal, Calendar.getInstance());
        }

        /**
         * Subtracting one day from now rolls over month and year, so on 1 January this compares
         * against 31 December of the previous year.
         */
        private boolean isYesterday(Calendar cal) {
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            return isSameDay(cal, yesterday);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            View view = null;
            // A recycled row already carries its Holder as tag, set at the end of this method.
            if (convertView != null) {
                view = convertView;
                holder = (Holder) view.getTag();
            } else {
                view = HistoryListFragment.this.mInflater.inflate(R.layout.history_cell, parent, false);
                holder = new Holder();
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.des = (TextView) view.findViewById(R.id.des);
                holder.detail = (ImageView) view.findViewById(R.id.detail);
                holder.callDirection = (ImageView) view.findViewById(R.id.icon);
                holder.contactPicture = (ImageView) view.findViewById(R.id.contact_picture);
                holder.call_time = (TextView) view.findViewById(R.id.call_time);
            }
            CallLogInfo log = list.get(position);
            // Time, direction and type all come from the first call in callList.
            long timestamp = log.callList.get(0).time;
            holder.name.setSelected(true);
            
            Calendar logTime = Calendar.getInstance();
            logTime.setTimeInMillis(timestamp);
            holder.call_time.setText(timestampToHumanDate(logTime));
            // Missed calls and any other type get no icon; setImageDrawable(null) clears an icon
            // left behind by a recycled row.
            if (log.callList.get(0).type == CallLog.Calls.INCOMING_TYPE) {
                holder.callDirection.setImageResource(R.drawable.call_status_incoming);
            } else if (log.callList.get(0).type == CallLog.Calls.OUTGOING_TYPE) {
                holder.callDirection.setImageResource(R.drawable.call_status_outgoing);
            } else {
                holder.callDirection.setImageDrawable(null);
            }
            Log.d("history", log.name + " " + log.number);
            // The picture is reset to the default avatar on every bind, so a recycled row never
            // keeps another entry's image.
            holder.contactPicture.setImageResource(R.drawable.avatar);
                // Without a name, the number becomes the title and the subtitle comes from
                // PhoneLocalUtil.queryVestIn for that number; with a name, the number becomes the
                // subtitle.
                if (TextUtils.isEmpty(log.name)) {
                    holder.name.setText(log.number);
                    holder.des.setText(PhoneLocalUtil.getInstance().queryVestIn(log.number));
                }else{
                    holder.name.setText(log.name);
                    holder.des.setText(log.number);
                } 

            holder.detail.setVisibility(View.VISIBLE);
            // For fresh rows this attaches the new Holder; for recycled rows it sets the same
            // Holder again.
            view.setTag(holder);
            return view;
        }
    }
}
