/*
 * Contract for a push module: startup init, binding, token upload, tags and unbinding.
 */
package com.tormeria.module;

import android.content.Context;

public interface IPush {
    void appCreateInit(Context context);
    void bind(Context context, String appname);
    void uploadPushToken();
    void setTags(Context context, String[] tags);
    void unBindForApp(Context context);
}
