// Plain stand-in for the ShareSDK social-sharing SDK: initSDK and getPlatform so that the app's code
// runs; it knows one platform, "Wechat", with the fixed test AppId "wx_standin", and reaches no network.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    /** Returns null for a platform that isn't set up, as for any name but "Wechat". */
    public static Platform getPlatform(String name) {
        return "Wechat".equals(name) ? new Platform("wx_standin") : null;
    }
}
