/*
 * Lets the user pick a call type from a radio group and stores it as an int under "call_type"
 * through SharePreferce. The saved choice is checked again whenever the screen opens.
 */
package com.tormeria.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.tormeria.R;
import com.tormeria.util.SharePreferce;

public class CallSettingActivity extends BaseActivity {

    /**
     * The stored values double as child indexes in rg_calltype, so the layout's radio order must
     * match 0 to 3.
     */
    public static final int RADIO_SMART_DIAL = 0;
    public static final int RADIO_DEFAULT_DIRECT = 1;
    public static final int RADIO_DEFAULT_CALLBACK = 2;
    public static final int RADIO_YOURSELF_CHOICE = 3;
    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_setting_layout);

        setToolbarTitle("拨号设置");

        init();
    }

    private void init() {
        // With nothing saved, smart dial (0) is checked; a saved 2 checks the third child. The
        // check runs before the listener is set, so restoring the choice does not write the
        // preference again.
        int callType = SharePreferce.getInstance(getApplicationContext()).getInt("call_type", RADIO_SMART_DIAL);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_calltype);
        mRadioGroup.check(mRadioGroup.getChildAt(callType).getId());
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id writes its constant at once; an id not listed here writes nothing.
                switch (checkedId) {
                    case R.id.radio_smart_dial:
                        SharePreferce.getInstance(getApplicationContext()).setCache("call_type", RADIO_SMART_DIAL);
                        break;
                    case R.id.radio_default_direct:
                        SharePreferce.getInstance(getApplicationContext()).setCache("call_type", RADIO_DEFAULT_DIRECT);
                        break;
                    case R.id.radio_default_callback:
                        SharePreferce.getInstance(getApplicationContext()).setCache("call_type", RADIO_DEFAULT_CALLBACK);
                        break;
                    case R.id.radio_yourself_choice:
                        SharePreferce.getInstance(getApplicationContext()).setCache("call_type", RADIO_YOURSELF_CHOICE);
                        break;
                }
            }
        });
    }
}
