/*
 * Application subclass that sets up shared image display options and runs one-time SDK setup at
 * startup. In order, it initializes Bugly crash reporting, registers HttpBaseParams with
 * HttpRequest, initializes LinphoneHelper and starts a location upload. It then starts the Alibaba
 * trade SDK asynchronously. The affiliate parameters and ISV settings are applied only in the
 * success callback of that initialization; a failure only shows a toast.
 */
package com.tormeria;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.tormeria.activity.LinphoneHelper;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpRequest;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.LocationUtil;
import com.tormeria.util.Log;
import com.tormeria.util.PrefersUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

public class EcallApp extends BaseApplication {

    /**
     * Shows the same drawable while loading, for an empty URI and on failure. Images are cached in
     * memory and on disk, and EXIF orientation is respected.
     */
    public static DisplayImageOptions shopOption = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_normal)
            .showImageForEmptyUri(R.drawable.img_normal)
            .showImageOnFail(R.drawable.img_normal).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).build();
    /**
     * Same policy as shopOption, but with the avatar drawable.
     */
    public static DisplayImageOptions avatarOption = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.avatar)
            .showImageForEmptyUri(R.drawable.avatar)
            .showImageOnFail(R.drawable.avatar).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).build();

    /**
     * Reads pid, adzone id and app key from preferences, falling back to the given defaults when a
     * key is missing. The pid fills both pid and unionId. The params are registered with the trade
     * SDK as well as returned.
     */
    public static AlibcTaokeParams buildAlibcTaokeParams() {
        String pid = PrefersUtil.getSingle().getStrValue("tk_pid", "YOUR_TAOKE_PID");
        String adzoneid = PrefersUtil.getSingle().getStrValue("tk_adzoneid", "YOUR_TAOKE_ADZONE_ID");
        String taokeAppkey = PrefersUtil.getSingle().getStrValue("tk_Appkey", "YOUR_TAOKE_APP_KEY");

        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams();
        alibcTaokeParams.pid = pid;
        alibcTaokeParams.unionId = pid;
        alibcTaokeParams.adzoneid = adzoneid;
        alibcTaokeParams.extraParams = new HashMap<>();
        // Dereferences getUserInfo().user, so the cached user info and its user must be non-null
        // when this runs.
        alibcTaokeParams.extraParams.put("isv_code", UserDataCache.getInstance().getUserInfo().user.phone);
        alibcTaokeParams.extraParams.put("taokeAppkey", taokeAppkey);   //设置打点参数
        AlibcTradeSDK.setTaokeParams(alibcTaokeParams);
        return alibcTaokeParams;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Makes Arrays and Collections sorting use the legacy merge sort. That sort does not throw
        // "Comparison method violates its general contract" for inconsistent comparators.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        // The channel string has the form packageName_appName_appId.
        strategy.setAppChannel(getPackageName() + "_"+AppInfoUtil.getInstance().getAppName()+"_"+AppInfoUtil.getInstance().getAppId());  //设置渠道
        // The third argument is Bugly's debug flag, taken from Log.isDisAbledLog().
        CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", Log.isDisAbledLog(), strategy);

        // The crash user id is the account and app id joined by "_".
        CrashReport.setUserId(UserDataCache.getInstance().getAccount()+"_"+AppInfoUtil.getInstance().getAppId()); //用户编号
        HttpRequest.getInstance().setHttpBaseParams(new HttpBaseParams());
        LinphoneHelper.init(this);
        LocationUtil.getInstance().uploadLocation();

        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {

            @Override
            public void onSuccess() {
                //百川平台基础SDK初始化完成，意味着插件初始化完成
                buildAlibcTaokeParams();
                // The ISV code is set only when the cached phone is non-empty.
                if(!TextUtils.isEmpty(UserDataCache.getInstance().getUserInfo().user.phone)){
                    AlibcTradeSDK.setISVCode(UserDataCache.getInstance().getUserInfo().user.phone);
                }
                // The channel type is "0", and the name is appName_appId_oemId.
                AlibcTradeSDK.setChannel("0",AppInfoUtil.getInstance().getAppName()+"_"+AppInfoUtil.getInstance().getAppId()+"_"+AppInfoUtil.getInstance().getOemId());
                AlibcTradeSDK.setSyncForTaoke(true);
                //设置全局的app version
                AlibcTradeSDK.setISVVersion(AppInfoUtil.getInstance().getVersionName());
            }

            @Override
            public void onFailure(int code, String msg) {
                //初始化失败，可以根据code和msg判断失败原因
                Toast.makeText(BaseApplication.appContext, "初始化失败,错误码=" + code + " / 错误消息=" + msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

}
