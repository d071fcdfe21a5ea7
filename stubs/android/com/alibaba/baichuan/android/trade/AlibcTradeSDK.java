// Plain stand-in for the Alibaba Baichuan trade SDK: the set-up calls so that the app's code runs;
// it keeps the given settings in memory, reaches no network and reports init success.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

public class AlibcTradeSDK {
    static AlibcTaokeParams taokeParams;
    static String isvCode, channelType, channelName, isvVersion;
    static boolean syncForTaoke;

    /** Nothing to load here, so success is reported on the main thread once the caller returns. */
    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public static void setTaokeParams(AlibcTaokeParams params) {
        taokeParams = params;
    }

    public static void setISVCode(String code) {
        isvCode = code;
    }

    public static void setChannel(String type, String name) {
        channelType = type;
        channelName = name;
    }

    public static void setSyncForTaoke(boolean sync) {
        syncForTaoke = sync;
    }

    public static void setISVVersion(String version) {
        isvVersion = version;
    }

    public static void destory() {
    }
}
