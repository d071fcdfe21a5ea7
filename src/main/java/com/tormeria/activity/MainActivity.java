/*
 * Hosts five tab fragments in one container, switching between them by hiding and showing rather
 * than replacing, so each keeps its state once added. The fragments list, the MENU_ constants and
 * the fragment tags share one index, so each tab's fragment is stored, tagged and highlighted by
 * the same number. A static field exposes the live instance, and LinphoneHelper receives the
 * create, resume and new-intent events. Each resume may fetch and show a server notice until its
 * id is acknowledged, and Back sends the task to the background instead of closing the screen.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.tbk.TbkShopFragment;
import com.tormeria.activity.view.myview.MyDialog;
import com.tormeria.data.bean.VersionInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.push.PushMsgInfo;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.DateUtil;
import com.tormeria.util.PrefersUtil;
import com.tormeria.util.SystemContactUtils;
import com.tormeria.util.UpdateManager;
import com.zbar.lib.ZbarManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this object, so a newer
     * instance created before the old one is destroyed stays registered.
     */
    private static MainActivity instance;
    /**
     * These values are positions in fragments and also the tags given to the added fragments, so
     * the order of the fragments.add calls in onCreate must match them.
     */
    private static final int MENU_KEYBORD = 0;
    private static final int MENU_CALL_LOG = 1;
    private static final int MENU_CONTACT_LIST = 2;
    private static final int MENU_FIND = 3;
    private static final int MENU_MORE = 4;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Defaults to 0, the MENU_KEYBORD tab; after recreation it is set to whichever restored
     * fragment is not hidden.
     */
    private int currentTabIndex;
    private Fragment.SavedState dialerSavedState;
    private ImageView imgMain, callLogImg, contactsImg, findImg, imgMore, imgUnread, callLogUnread;
    private TextView txtMain, callLogTxt, contactsTxt, findTxt, txtMore;
    private View callLog;
    private LinearLayout mTabBar;
    private RelativeLayout layout;

    public static final boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Throws instead of returning null when no instance exists, so code that may run without one
     * needs isInstanciated first.
     */
    public static final MainActivity instance() {
        if (instance != null)
            return instance;
        throw new RuntimeException("LinphoneActivity not instantiated yet");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        requestPermissions();
        instance = this;
        ZbarManager.initContext(context);
        LinphoneHelper.onCreate(savedInstanceState, instance);
        mTabBar = (LinearLayout) findViewById(R.id.footer);
        layout = (RelativeLayout) findViewById(R.id.relativeLayoutMain);
        findViewById(R.id.main).setOnClickListener(this);
        callLog = findViewById(R.id.call_log);
        callLog.setOnClickListener(this);
        findViewById(R.id.contacts).setOnClickListener(this);
        findViewById(R.id.find).setOnClickListener(this);
        findViewById(R.id.more).setOnClickListener(this);
        imgMain = (ImageView) findViewById(R.id.main_img);
        callLogImg = (ImageView) findViewById(R.id.call_log_img);
        contactsImg = (ImageView) findViewById(R.id.contacts_img);
        findImg = (ImageView) findViewById(R.id.find_img);
        imgMore = (ImageView) findViewById(R.id.more_img);
        txtMain = (TextView) findViewById(R.id.main_txt);
        callLogTxt = (TextView) findViewById(R.id.call_log_txt);
        contactsTxt = (TextView) findViewById(R.id.contacts_txt);
        findTxt = (TextView) findViewById(R.id.find_txt);
        txtMore = (TextView) findViewById(R.id.more_txt);
        imgUnread = (ImageView) findViewById(R.id.icon_unread_msg);
        callLogUnread = (ImageView) findViewById(R.id.call_log_unread_img);
        // Contacts are refreshed only when an account is cached.
        if (!TextUtils.isEmpty(UserDataCache.getInstance().getAccount())) {
            SystemContactUtils.refreshContectList(this);
        }
        // Fresh fragment objects are created on every onCreate; after recreation the ones the
        // FragmentManager restored replace them below, matched by tag.
        fragments.add(new CallFragment());
        fragments.add(new HistoryListFragment());
        fragments.add(new ContactListFragment());
        fragments.add(new TbkShopFragment());
        fragments.add(new MoreFragment());
        // On a first start only the current tab (index 0) is added, receiving the launch intent's
        // extras as arguments; the other tabs are added when first selected. If the container view
        // is missing, nothing is added and no tab is highlighted.
        if (savedInstanceState == null) {
            if (findViewById(R.id.fragmentContainer) != null) {
                fragments.get(currentTabIndex).setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragments.get(currentTabIndex), String.valueOf(currentTabIndex)).show(fragments.get(currentTabIndex)).commit();
                selectMenu(MENU_KEYBORD);
            }
        } else {
            // 重建时沿用系统恢复的标签页，当前页是未隐藏的那个
            for (int i = 0; i < fragments.size(); i++) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
                // If no restored fragment is visible, currentTabIndex keeps its default of 0, and
                // tabs never opened before recreation stay as new, unadded instances.
                if (restored != null) {
                    fragments.set(i, restored);
                    if (!restored.isHidden()) {
                        currentTabIndex = i;
                    }
                }
            }
            selectMenu(currentTabIndex);
        }
       promptUpdate();
    }

    /**
     * 推荐更新
     */
    private void promptUpdate() {
        // versionInfo must be non-null. The prompt appears only when the server version is higher
        // than the installed version code, a download URL exists and the stored day is earlier
        // than today.
        VersionInfo versionInfo =  AppCache.getInstance().getVersionInfo();
        int time = PrefersUtil.getSingle().getIntValue("promptUpdateTime",0);
        // Days are compared as integers in yyyyMMdd form, so a later day is always larger. The
        // stored default of 0 lets the first check pass, and a second call on the same day gives
        // today - time = 0, which is skipped.
        int today = Integer.valueOf(DateUtil.getCurDateStr("yyyyMMdd"));
        if (versionInfo.version > AppInfoUtil.getInstance().getVersionCode()&& !TextUtils.isEmpty(versionInfo.downloadUrl)&&(today-time)>0) {
            // The day is recorded before the prompt is shown, so it appears at most once per day
            // whatever the user does with it.
            PrefersUtil.getSingle().setValue("promptUpdateTime",today);
            new UpdateManager(MainActivity.this,versionInfo.description,versionInfo.downloadUrl).updatePrompt(true);
        }
    }
    @Override
    public void onClick(View v) {
        // Each tab button maps to its MENU_ index; the contacts and find tabs also hide the unread
        // badge.
        switch (v.getId()) {
            case R.id.main:
                changeCurrentFragment(MENU_KEYBORD, null);
                querydata(null);
                break;
            case R.id.call_log:
                changeCurrentFragment(MENU_CALL_LOG, null);
                querydata(null);
                break;
            case R.id.contacts:
                changeCurrentFragment(MENU_CONTACT_LIST, null);
                querydata(null);
                imgUnread.setVisibility(View.GONE);
                break;
            case R.id.find:
                changeCurrentFragment(MENU_FIND, null);
                querydata(null);
                imgUnread.setVisibility(View.GONE);
                break;
            case R.id.more:
                changeCurrentFragment(MENU_MORE, null);
                querydata(null);
                break;
        }
    }

    private void querydata(HttpCallBackListener oklistener) {
        HashMap<String, String> ps = new HashMap<>();
        ps.put("username", UserDataCache.getInstance().getAccount());
    }

    private void getMsg() {
        final String msgId = AppCache.getInstance().getAppConfigInfo().msgId;

        if (!TextUtils.isEmpty(msgId)) {
            String oldMsgId = PrefersUtil.getSingle().getStrValue("notifyMsgId");

            // A notice is fetched only when msgId is not "0" and differs from the last
            // acknowledged id stored under notifyMsgId.
            if (!msgId.equals("0")&&!msgId.equals(oldMsgId)) {
                Map<String, String> ps = new HashMap<>();
                ps.put("msgId", msgId);
                HttpRequest.getInstance().post("/api/notify/queryById", ps, new HttpCallBackListener<PushMsgInfo>() {
                    @Override
                    public void onBack(HttpResult<PushMsgInfo> httpResult) {
                        if (httpResult.code == 1) {
                            View v = LayoutInflater.from(context).inflate(R.layout.textview, null);
                            TextView  textView = (TextView) v.findViewById(R.id.textv_content);
                            textView.setText(httpResult.data.description);
                            // The id is recorded only in this button listener, so until it fires
                            // the same notice is fetched and shown again on each onResume.
                            myDialog = new MyDialog(context, httpResult.data.title, v, new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                        PrefersUtil.getSingle().setValue("notifyMsgId",msgId);
                                        myDialog.dismiss();
                                }
                            });

                            myDialog.show();
                        }
                    }
                });
            }
        }

    }

    /**
     * Holds the most recent notice dialog so its button listener can dismiss it; each new notice
     * replaces the reference.
     */
    MyDialog myDialog;

    /**
     * The highlight is updated first, even when the tab does not change. Choosing the tab that is
     * already current does nothing more, except on the keyboard tab, where it calls showOrhideDia
     * on CallFragment.
     */
    private void changeCurrentFragment(int newFragmentIndex, Bundle extras) {
        selectMenu(newFragmentIndex);
        Fragment newFragment = fragments.get(newFragmentIndex);
        if (currentTabIndex == newFragmentIndex) {
            if (newFragmentIndex == MENU_KEYBORD)
                ((CallFragment) newFragment).showOrhideDia();

            return;
        }
        // Any exception from saving the keyboard fragment's state is swallowed, so the switch
        // still goes ahead.
        if (newFragmentIndex == MENU_KEYBORD) {
            try {
                dialerSavedState = getSupportFragmentManager().saveFragmentInstanceState(newFragment);
            } catch (Exception e) {

            }
        }
        // The transaction hides the fragment at the old currentTabIndex, adds the target under its
        // index as tag if it was never added, and shows it. currentTabIndex is updated only after
        // this because the hide step must read the old value.
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        trx.hide(fragments.get(currentTabIndex));
        if (!fragments.get(newFragmentIndex).isAdded()) {
            trx.add(R.id.fragmentContainer, fragments.get(newFragmentIndex), String.valueOf(newFragmentIndex));
        }
        trx.show(fragments.get(newFragmentIndex)).commit();
        currentTabIndex = newFragmentIndex;
    }

    /**
     * Each of the five tabs gets its pressed icon and primary colour when it matches index, and
     * its normal icon and grey text otherwise; for example, selectMenu(2) highlights only
     * contacts. The views must already be looked up, which is why onCreate calls this only after
     * its findViewById calls.
     */
    public void selectMenu(int index) {
        imgMain.setImageResource(index == MENU_KEYBORD ? R.drawable.ic_keybord_up : R.drawable.ic_keybord_normal);
        txtMain.setTextColor(ContextCompat.getColor(context, index == MENU_KEYBORD ? R.color.colorPrimary : R.color.font_grey));
        callLogImg.setImageResource(index == MENU_CALL_LOG ? R.drawable.ic_calllog_pressed : R.drawable.ic_calllog_normal);
        callLogTxt.setTextColor(ContextCompat.getColor(context, index == MENU_CALL_LOG ? R.color.colorPrimary : R.color.font_grey));
        contactsImg.setImageResource(index == MENU_CONTACT_LIST ? R.drawable.ic_contact_pressed : R.drawable.ic_contact_normal);
        contactsTxt.setTextColor(ContextCompat.getColor(context, index == MENU_CONTACT_LIST ? R.color.colorPrimary : R.color.font_grey));
        findImg.setImageResource(index == MENU_FIND ? R.drawable.ic_find_pressed : R.drawable.ic_find_normal);
        findTxt.setTextColor(ContextCompat.getColor(context, index == MENU_FIND ? R.color.colorPrimary : R.color.font_grey));
        imgMore.setImageResource(index == MENU_MORE ? R.drawable.ic_more_pressed : R.drawable.ic_more_normal);
        txtMore.setTextColor(ContextCompat.getColor(context, index == MENU_MORE ? R.color.colorPrimary : R.color.font_grey));
    }

    public void hideTabBar(boolean hide) {
        // GONE removes the tab bar from layout, not just from view.
        mTabBar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public TextView getTxtMain() {
        return txtMain;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first-run flag is cleared on every resume with commit(), which writes synchronously.
        getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        LinphoneHelper.onResume();
        getMsg();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LinphoneHelper.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back moves the task to the background instead of finishing, so this activity and its
        // fragments stay alive. With false, the move happens only when this activity is the root
        // of its task. Returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            moveTaskToBack(false);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


}
