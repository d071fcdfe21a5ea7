/*
 * Runs the dial-pad screen: a twelve-key grid appends digits to a number field the user cannot
 * edit directly, and every change to that field refilters the T9 contact matches. The same change
 * switches between the idle layout (ad banner, scrolling LED text, keypad, main tab bar) and the
 * dialing layout (matches list, number field, bottom bar). Calls go through LinphoneHelper.call
 * with the typed or tapped number, and the field is then cleared, which brings the idle layout
 * back. onCreateView builds the views before onResume runs. onResume starts the banner cycle and
 * LED scroll, registers the banner-refresh receiver that onPause unregisters, and reloads call
 * history when READ_CALL_LOG is granted.
 */
package com.tormeria.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseFragment;
import com.tormeria.R;
import com.tormeria.activity.adapter.CallHistoryAdapter;
import com.tormeria.activity.adapter.T9Adapter;
import com.tormeria.activity.view.textview.MyTextView;
import com.tormeria.data.GlobalData;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.bean.CallLogInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.service.T9Service;
import com.tormeria.util.CallLogHelper;
import com.tormeria.util.ToastUtil;
import com.tormeria.view.MyViewPagerBanners;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the keypad toggle, call and delete buttons, which onClick
 * tells apart by view id.
 */
public class CallFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the number being dialed. Every setText on it, whether from a key, delete, long-press
     * or call, runs the TextWatcher set up in initview.
     */
    public EditText editText;
    private ListView listView;
    private LinearLayout bt_call;//打电话
    private LinearLayout bt_delete;//删除按键
    private LinearLayout bt_leftimage;//向下按键
    private ImageView image;
    private GridView gvDia;
    private LinearLayout linear_bottom;
    private PhoneNumberAdapter phoneNumberAdapter;
    private MyTextView ledTextView;
    private MyViewPagerBanners myViewPagerBanners;
    /**
     * Built lazily on the first text change once T9Service has contacts, then reused for each
     * later filter pass.
     */
    private T9Adapter adapter;
    CallHistoryAdapter callLogAdapter;
    ListView historyList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is assigned first because initview hands it to PhoneNumberAdapter, and banner
        // clicks use it to start activities.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_call, null);
        initview(view);
        initCallLog(view);
        // The LED text comes from the cached app config. init runs here so that startScroll in
        // onResume works on an initialised view.
        ledTextView.setText(AppCache.getInstance().getAppConfigInfo().ad_config.led);
        ledTextView.init(getActivity().getWindowManager());
        return view;
    }

    /**
     * Creates the history adapter but does not attach it. onResume attaches it only when call-log
     * permission is granted, so without that permission the list has no adapter.
     */
    private void initCallLog(View view) {
        callLogAdapter = new CallHistoryAdapter(getActivity());
        historyList = (ListView) view.findViewById(R.id.history_list);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HistoryDetailActivity.class);
                // Rows are cast to CallLogInfo, so the adapter's items must be of that type; the
                // detail screen receives the row under the "info" extra.
                intent.putExtra("info", (CallLogInfo) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        myViewPagerBanners.startImageCycle();
        ledTextView.startScroll();
        // Registered here and unregistered in onPause, so each registration is paired with one
        // unregistration.
        context.registerReceiver(updateBroadcastReceiver, new IntentFilter("update_login_data"));
        //权限判断
        if (((BaseActivity) context).selfPermissionGranted(Manifest.permission.READ_CALL_LOG)) {
            callLogAdapter.setList(CallLogHelper.getInstance().callLogInfoList());
            historyList.setAdapter(callLogAdapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        myViewPagerBanners.pushImageCycle();
        ledTextView.stopScroll();
        context.unregisterReceiver(updateBroadcastReceiver);
    }

    private void initview(View view) {

        gvDia = (GridView) view.findViewById(R.id.gv_dia);
        phoneNumberAdapter = new PhoneNumberAdapter(context);
        gvDia.setAdapter(phoneNumberAdapter);
        // Consuming ACTION_MOVE keeps the grid from scrolling under a drag, while taps still reach
        // the item click listener.
        gvDia.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        gvDia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Key positions follow PhoneNumberAdapter's arrays. Positions 0 to 8 append
                // position+1 (position 4 appends "5"), and position 10 is the 0 key, which falls
                // to default with the initial "0". Positions 9 and 11 open other screens and
                // return without touching the field.
                String number = "0";
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        number = String.valueOf(position + 1);
                        break;
                    case 9:
                        // 拨号设置
                        startActivity(new Intent(context, CallSettingActivity.class));
                        return;
                    case 11:
                        // 打开系统添加联系人界面
                        Intent addIntent = new Intent("android.intent.action.INSERT",
                                Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),
                                        "contacts"));
                        addIntent.setType("vnd.android.cursor.dir/person");
                        addIntent.setType("vnd.android.cursor.dir/contact");
                        addIntent.setType("vnd.android.cursor.dir/raw_contact");
                        addIntent.putExtra("phone", "");
                        startActivity(addIntent);
                        return;
                    default:
                        break;
                }
                // Appending to the Editable and setting it back fires the TextWatcher, which
                // refilters the matches and shows the dialing layout.
                editText.setText(editText.getText().append(number));
            }
        });
        image = (ImageView) view.findViewById(R.id.image);
        bt_call = (LinearLayout) view.findViewById(R.id.bt_call);
        bt_call.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.lv_call_contacts);
        bt_leftimage = (LinearLayout) view.findViewById(R.id.bt_leftimage);
        bt_leftimage.setOnClickListener(this);
        bt_delete = (LinearLayout) view.findViewById(R.id.bt_delete);
        bt_delete.setOnClickListener(this);
        editText = (EditText) view.findViewById(R.id.edite_text);
        ledTextView = (MyTextView) view.findViewById(R.id.ledTextView);
        linear_bottom = (LinearLayout) view.findViewById(R.id.linear_bottom);
        // Hidden until the field has text; the TextWatcher shows it again.
        linear_bottom.setVisibility(View.GONE);
        linear_bottom.setOnClickListener(this);

        view.findViewById(R.id.tvAccount).setOnClickListener(this);

        //广告配置产品
        myViewPagerBanners = (MyViewPagerBanners) view.findViewById(R.id.ad_view);
        ViewGroup.LayoutParams layoutParams = myViewPagerBanners.getLayoutParams();
        // The banner spans the screen width at a 320:200 ratio, e.g. a 1080 px wide screen gives
        // 1080*200/320 = 675 px height.
        layoutParams.width = GlobalData.getInstance().screenData.getScreenWidth();
        layoutParams.height = (GlobalData.getInstance().screenData.getScreenWidth() * 200) / 320;
        myViewPagerBanners.setLayoutParams(layoutParams);
        //加载广告
        bindBanners();
        //禁止弹出系统键盘
        editText.setInputType(InputType.TYPE_NULL);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        // Reset so that a recreated view builds a fresh T9Adapter attached to the new listView.
        adapter = null;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (T9Service.getInstance().getContactList().size() > 0) {
                    if (adapter == null) {
                        adapter = new T9Adapter(getActivity());
                        adapter.assignment(T9Service.getInstance().getContactList());
                        listView.setAdapter(adapter);
                        listView.setTextFilterEnabled(true);
                    }
                    adapter.getFilter().filter(s);
                }
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    MainActivity.instance().hideTabBar(false);
                    listView.setVisibility(View.GONE);
                    editText.setVisibility(View.GONE);
                    ledTextView.setVisibility(View.VISIBLE);
                    linear_bottom.setVisibility(View.GONE);
                    myViewPagerBanners.setVisibility(View.VISIBLE);
                    gvDia.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the banner's space in the layout, and showOrhideDia reads
                    // this visibility as its toggle state.
                    myViewPagerBanners.setVisibility(View.INVISIBLE);
                    MainActivity.instance().hideTabBar(true);
                    listView.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.VISIBLE);
                    ledTextView.setVisibility(View.GONE);
                    linear_bottom.setVisibility(View.VISIBLE);

                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        bt_delete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clearing fires the TextWatcher, which returns to the idle layout. Returning
                // false leaves the event unconsumed, so an ordinary click may follow, and that
                // click does nothing on empty text.
                editText.setText("");
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Match rows must contain a TvNumAddr view; its trimmed text is the number dialed.
                TextView textView = (TextView) view.findViewById(R.id.TvNumAddr);
                final String number = textView.getText().toString().trim();
                call(number);
            }
        });

    }

    /**
     * Image URLs are added in ad_config.dial order, so a clicked position indexes the same list to
     * find its target URL. Runs when the view is created and again whenever the login-data
     * broadcast arrives.
     */
    private void bindBanners() {
        List<String> mImageUrlList = new ArrayList<>();
        for (AppConfigInfo.AdImg banner : AppCache.getInstance().getAppConfigInfo().ad_config.dial) {
            mImageUrlList.add(banner.img);
        }
        myViewPagerBanners.setImageResources(mImageUrlList, new MyViewPagerBanners.PagerBannersListener() {
            @Override
            public void onImageClick(int position, View imageView) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "商家推荐");
                intent.putExtra("url", AppCache.getInstance().getAppConfigInfo().ad_config.dial.get(position).url);
                startActivity(intent);
            }
        });
    }

    /**
     * Called from outside the fragment to switch between the keypad and call history. It uses
     * banner visibility as the toggle state and retitles MainActivity. The null check skips calls
     * made before the view exists.
     */
    public void showOrhideDia() {
        if (myViewPagerBanners != null) {
            if (myViewPagerBanners.getVisibility() == View.VISIBLE) {
                myViewPagerBanners.setVisibility(View.INVISIBLE);
                gvDia.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);
                MainActivity.instance().getTxtMain().setText("通话记录");
            } else {
                myViewPagerBanners.setVisibility(View.VISIBLE);
                gvDia.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.GONE);
                MainActivity.instance().getTxtMain().setText("拨号");
            }
        }
    }

    private BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("update_login_data".equals(intent.getAction())) {
                bindBanners();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_leftimage:
                // Toggles the keypad and swaps the arrow icon to match; gravity is set to BOTTOM
                // in both branches.
                if (gvDia.getVisibility() == View.VISIBLE) {
                    gvDia.setVisibility(View.GONE);
                    image.setImageResource(R.drawable.ic_keybord_up);
                    linear_bottom.setGravity(Gravity.BOTTOM);
                } else {
                    gvDia.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.ic_keybord_down);
                    linear_bottom.setGravity(Gravity.BOTTOM);
                }
                break;

            case R.id.bt_call:
                call(editText.getText().toString().trim());
                break;
            case R.id.bt_delete:
                // Drops the last character, e.g. "1234" becomes "123" and "1" becomes "". An empty
                // field is left unchanged, so no TextWatcher pass runs.
                String content = editText.getText().toString();
                int len = content.length();
                if (len == 1) {
                    editText.setText("");
                } else if (len > 1) {
                    editText.setText(content.substring(0, len - 1));
                }
                break;
        }
    }

    private void call(String number) {
        // A number that is empty after trimming only shows a toast and leaves the field as it is.
        // Otherwise the call starts with bt_call as the view argument and the field is cleared,
        // which returns the screen to the idle layout.
        if (TextUtils.isEmpty(number)) {
            ToastUtil.show("请输入拨打的电话号码");
            return;
        }
        LinphoneHelper.call(bt_call,number,null);
        editText.setText("");
    }

    /**
     * 九宫格键盘
     */
    public class PhoneNumberAdapter extends BaseAdapter {

        private Context context;

        /**
         * Parallel arrays indexed by grid position: number holds each key's label and letter its
         * sub-label. Positions 9 and 11 are drawn as icons instead, and the click handler in
         * initview relies on this order.
         */
        private String[] number = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
        private String[] letter = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "+", ""};

        public PhoneNumberAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Twelve keys; getView sizes each cell to a quarter of the grid's height.
            return number.length > 0 ? number.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Position serves as both item and id; clicks are decoded by position alone.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A holder is tagged once per inflated cell and reused when the grid recycles that
            // cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_number, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
                viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                convertView.setTag(viewHolder);
                viewHolder.callNum = (ImageView) convertView.findViewById(R.id.callNum);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_letter.setText(letter[position]);
            viewHolder.tv_number.setText(number[position]);
            // The settings (9) and add-contact (11) cells show only an icon. The else branch
            // restores the text and hides the icon because a recycled cell may have been one of
            // these two.
            if (position == 9 || position == 11) {
                if (position == 9) {
                    viewHolder.callNum.setImageResource(R.drawable.ic_contact_set);
                } else
                    viewHolder.callNum.setImageResource(R.drawable.ic_contact_add);
                viewHolder.tv_number.setText("");
                viewHolder.tv_letter.setVisibility(View.GONE);
                viewHolder.tv_number.setVisibility(View.GONE);
                viewHolder.callNum.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_letter.setVisibility(View.VISIBLE);
                viewHolder.tv_number.setVisibility(View.VISIBLE);
                viewHolder.callNum.setVisibility(View.GONE);
            }
            // Cell height is a quarter of the grid's current height, e.g. an 800 px grid gives 200
            // px cells.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    parent.getHeight() / 4);
            convertView.setLayoutParams(layoutParams);
            convertView.setSoundEffectsEnabled(true);
            convertView.playSoundEffect(SoundEffectConstants.CLICK);
            return convertView;
        }

        public class ViewHolder {
            TextView tv_number;
            TextView tv_letter;
            ImageView callNum;
        }

    }
}
