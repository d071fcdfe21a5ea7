// Plain stand-in for the ShareSDK social-sharing SDK: a platform and its set-up values so that the
// app's code runs; it answers only "AppId".
package cn.sharesdk.framework;

public class Platform {
    private final String appId;

    Platform(String appId) {
        this.appId = appId;
    }

    public String getDevinfo(String key) {
        return "AppId".equals(key) ? appId : null;
    }
}
