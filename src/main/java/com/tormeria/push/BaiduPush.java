/*
 * Checks push setup data. bind shows a toast when the given push key is null or empty.
 * uploadPushToken reads the cached token string and tests whether it contains a comma with
 * non-empty text in the first two comma-separated parts.
 */
package com.tormeria.push;

import android.content.Context;
import android.text.TextUtils;

import com.tormeria.data.cache.AppCache;
import com.tormeria.util.ToastUtil;

/**
 * 百度推送接入相关
 */

public class BaiduPush {

    public static void appCreateInit(Context context) {

    }

    /**
     * 检查推送KEY，未配置时提示
     *
     * @param context
     */
    public static void bind(Context context, String apikey) {
        // TextUtils.isEmpty treats null and "" the same, so both produce the toast.
        if (TextUtils.isEmpty(apikey)) {
            ToastUtil.show("未绑定推送KEY");
        }
    }


    public static void setTags(Context context, String[] tags) {
    }


    public static void unBindForApp(Context context) {
    }


    /**
     * 读取缓存的推送token并检查格式
     */
    public static void uploadPushToken() {
        String tokens = AppCache.getInstance().getBaiduPush();
        if (!TextUtils.isEmpty(tokens)) {
            if (tokens.contains(",")) {
                String[] parts = tokens.split(",");
                if (!TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1])) {
                }
            }
        }
    }

}
