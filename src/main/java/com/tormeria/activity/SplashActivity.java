/*
 * Shows the launch screen, picks one welcome ad image from the cached app config, and after a
 * delay routes to the main screen when a cached account exists or to the login screen otherwise.
 * onCreate fires three posts: updateTaokeParam stores affiliate parameters, loadAdImage refreshes
 * the cached app config and prefetches its images, and updateCheck may stop routing to show a
 * forced update prompt. Routing runs through mHandler: init queues a delayed message, and the
 * first one handled clears the rest and finishes the activity. While shown, the screen keeps the
 * system bars hidden.
 */
package com.tormeria.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.MainService;
import com.tormeria.R;
import com.tormeria.activity.tbk.HttpUtils;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.bean.VersionInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.service.T9Service;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.CallLogHelper;
import com.tormeria.util.Log;
import com.tormeria.util.PrefersUtil;
import com.tormeria.util.UpdateManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {
    /**
     * 延迟时间
     */
    private static final int SPLASH_DELAY_MILLIS = 3000;

    /**
     * Message codes for mHandler; init queues GO_HOME or GO_LOGIN, and a forced update removes all
     * three so no navigation happens.
     */
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    private static final int GO_LOGIN = 1002;

    /**
     * Ad image options: the bundled splash drawable is shown while loading, for an empty URL and
     * on failure, and images are kept in memory and disk cache, which onCreate later checks to
     * decide whether to show the skip label.
     */
    public static DisplayImageOptions adOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.splash_img)
            .showImageForEmptyUri(R.drawable.splash_img)
            .showImageOnFail(R.drawable.splash_img)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    /**
     * Whatever code arrives, after dispatching it removes every pending routing message and
     * finishes the splash, so when several delayed messages are queued (the startup one and one
     * per skip tap) only the first to fire navigates.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
                case GO_LOGIN:
                    goLogin();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
            mHandler.removeMessages(GO_HOME);
            mHandler.removeMessages(GO_GUIDE);
            mHandler.removeMessages(GO_LOGIN);
            SplashActivity.this.finish();

        }
    };
    /**
     * Set by init from the "first_pref" preferences; onResume preloads contacts and call logs only
     * while it is false.
     */
    boolean isFirstIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageView iv_welcome = (ImageView) findViewById(R.id.iv_welcome);
        TextView tomain = (TextView) findViewById(R.id.tomain);
        List<AppConfigInfo.AdImg> welcome = AppCache.getInstance().getAppConfigInfo().ad_config.welcome;
        if (welcome != null && welcome.size() > 0) {
            // Picks a fixed index, Integer.MAX_VALUE modulo the list size: with three images
            // 2147483647 % 3 = 1, so the second one is shown every time; with one image it is
            // index 0.
            AppConfigInfo.AdImg adImg = welcome.get(Integer.MAX_VALUE % welcome.size());
            String imgUrl = adImg.img;
            String url = adImg.url;
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.getInstance().displayImage(imgUrl, iv_welcome, adOptions);
                // The skip label is revealed only when the image file is already in the disk
                // cache, which loadAdImage's prefetch fills for a later launch.
                if (ImageLoader.getInstance().getDiskCache().get(imgUrl).exists()) {
                    //有缓存
                    tomain.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(url)) {
                    iv_welcome.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the ad opens its link, which is only wired up when the entry
                            // has a non-empty url.
                            WebViewActivity.startBrowser(SplashActivity.this.context, url);
                        }
                    });
                }
            }
        }
        //更新淘客参数
        updateTaokeParam();
        loadAdImage();
        updateCheck();

        // No running MainService instance marks a cold start: the service is started, the layout
        // fades from 30% to full opacity over 1.5 s and routing waits 3000 ms; otherwise routing
        // waits only 300 ms.
        if (MainService.getInstance() == null) {
            //服务没启动需要播放启动动画
            startService(new Intent(this, MainService.class));

            View view = findViewById(R.id.splash_layout);
            AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
            fadeIn.setDuration(1500);
            view.startAnimation(fadeIn);

            init(SPLASH_DELAY_MILLIS);


        } else {
            init(300);
        }


        // Skipping queues another routing message 100 ms out; whichever message fires first
        // navigates, and the handler clears the others.
        findViewById(R.id.tomain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init(100);
            }
        });
        //隐藏状态栏
        sHandler = new Handler();
        // 只要进入就做隐藏
        sHandler.post(mHideRunnable);
        View decorView = getWindow().getDecorView();
        // The listener fires when the bars come back, for example after a swipe, and each time
        // re-posts mHideRunnable to hide them again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                sHandler.post(mHideRunnable);
            }
        });
    }

    private static Handler sHandler;

    /**
     * Hides the navigation bar; from KitKat on it also hides the status bar and uses immersive
     * mode, so the bars stay hidden until the user swipes.
     */
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            int systemUiVisibility;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else {
                systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // By the time onResume runs, onCreate has already called init, which read isFirstIn with
        // true as the default, so this preloading happens only once the preference is stored as
        // false, and each load also needs its runtime permission.
        if (!isFirstIn) {
            if (selfPermissionGranted(Manifest.permission.READ_CONTACTS))
                T9Service.getInstance().queryContact();
            if (selfPermissionGranted(Manifest.permission.READ_CALL_LOG)) {
                CallLogHelper.getInstance().loadCallLogs();
            }

        }
    }

    /**
     * A non-empty cached account goes to the main screen; otherwise the login screen.
     */
    private void init(int delayMillis) {
        // The preference is read on every call, including each skip tap; the route itself depends
        // only on whether the cached account is empty.
        SharedPreferences preferences = getSharedPreferences("first_pref",
                MODE_PRIVATE);
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        // 已登录则跳转到主界面，否则跳转到登录界面
        if (!TextUtils.isEmpty(UserDataCache.getInstance().getAccount())) {
            mHandler.sendEmptyMessageDelayed(GO_HOME, delayMillis);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_LOGIN, delayMillis);
        }
    }

    private void updateCheck() {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("userId", UserDataCache.getInstance().getAccount());
        ps.put("oemId", AppInfoUtil.getInstance().getOemId());
        // Sends the current account and OEM id; a result code of 1 marks success, and the version
        // info is then cached together with its raw text.
        HttpRequest.getInstance().post("/api/version/info", ps, new HttpCallBackListener<VersionInfo>() {
            @Override
            public void onBack(HttpResult<VersionInfo> httpResult) {
                if (httpResult.code == 1) {
                    VersionInfo versionInfo = httpResult.data;
                    AppCache.getInstance().setVersionInfo(httpResult.text, versionInfo);

                    // 版本检查
                    if (versionInfo.version > AppInfoUtil.getInstance().getVersionCode()) {
                        if (!TextUtils.isEmpty(versionInfo.downloadUrl)) {
                            if ("1".equals(versionInfo.forced)) {
                                //必须更新
                                //有新版本
                                mHandler.removeMessages(GO_HOME);
                                mHandler.removeMessages(GO_GUIDE);
                                mHandler.removeMessages(GO_LOGIN);
                                UpdateManager updateManager = new UpdateManager(SplashActivity.this, versionInfo.description, versionInfo.downloadUrl);
                                updateManager.updatePrompt(true);
                            }
                        }
                    }
                }
            }
        });
    }

    private void loadAdImage() {
        Map<String, String> ps = new HashMap<String, String>();
        // Unlike the other two requests, the user id here comes from the cached user info object
        // rather than the account string.
        ps.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        ps.put("oemId", AppInfoUtil.getInstance().getOemId());
        HttpRequest.getInstance().post("/api/init", ps, new HttpCallBackListener<AppConfigInfo>() {
            @Override
            public void onBack(HttpResult<AppConfigInfo> httpResult) {
                if (httpResult.code == 1) {
                    AppConfigInfo data = httpResult.data;
                    // Caching the new config is what onCreate reads on the next launch to pick the
                    // welcome image.
                    AppCache.getInstance().setAppConfigInfo(data, httpResult.text);

                    // SIP registration info is refreshed only when the config carries a sip block;
                    // reg equal to 1 is passed as a boolean with the domain and expiry.
                    if (data.sip != null) {
                        //刷新服务器信息
                        LinphoneHelper.refreshRegisterInfo(data.sip.domain, data.sip.expires, data.sip.reg == 1);
                    }

                    if (data.ad_config.welcome != null) {
                        // Loads each welcome image with no target view purely to fill the image
                        // caches, so a later launch finds it on disk and shows the skip label.
                        for (AppConfigInfo.AdImg adImg : data.ad_config.welcome) {
                            ImageLoader.getInstance().loadImage(adImg.img, null);
                        }
                    }


                    if (data.share.img != null) {
                        ImageLoader.getInstance().loadImage(data.share.img, null);
                    }


                }
            }
        });
    }

    private void updateTaokeParam() {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("userId", UserDataCache.getInstance().getAccount());
        ps.put("oemId", AppInfoUtil.getInstance().getOemId());

        HttpUtils.post("/tbk/param", ps, new HttpCallBackListener<Map>() {
            @Override
            public void onBack(HttpResult<Map> httpResult) {
                if (httpResult.code == 1) {
                    Map<String, Object> param = httpResult.data;
                    // Objects.toString turns a missing key into "", so absent and empty values are
                    // treated the same.
                    String appKey = Objects.toString(param.get("taokeAppKey"), "");
                    String pid = Objects.toString(param.get("pid"), "");
                    String adzoneid = Objects.toString(param.get("adzoneid"), "");
                    Log.w("lyf", "t" + appKey + " pid" + pid + " adzoneid" + adzoneid);
                    // All three values must be non-empty before anything is written; otherwise the
                    // previously stored values are kept.
                    if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(pid)) {
                        //广告位参数为空则不做任何更新
                        if (!TextUtils.isEmpty(adzoneid)) {
                            PrefersUtil.getSingle().setValue("tk_pid", pid);
                            PrefersUtil.getSingle().setValue("tk_Appkey", appKey);
                            PrefersUtil.getSingle().setValue("tk_adzoneid", adzoneid);
                        }
                    }

                }
            }
        });
    }


    /**
     * Each go method starts its target screen and finishes the splash so that Back does not return
     * to it.
     */
    private void goHome() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void goGuide() {
        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    private void goLogin() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
