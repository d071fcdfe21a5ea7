/*
 * Keeps the login account, password and parsed login response in the "user_cache"
 * SharedPreferences file, with the response also held in memory after the first read. refreshData
 * posts the stored account and password together with the app config version. On code 1 it stores
 * the response and broadcasts UPDATE_LOGIN_DATA, and on code 2 it shows the server message. Any
 * listener passed in is then called for every result.
 */
package com.tormeria.data.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseApplication;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.EncryptionUtil;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;

/**
 * 用户信息
 */
public class UserDataCache {

    private static SharedPreferences cache;
    private SharedPreferences.Editor editor;
    private static final String FILE_NAME = "user_cache";
    private static UserDataCache instance;

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USERINFO = "user_info";


    /**
     * Broadcast action sent after refreshData stores a successful login, so receivers can reread
     * getUserInfo.
     */
    public static final String UPDATE_LOGIN_DATA = "update_login_data";

    private UserLoginInfo userInfo;

    public static UserDataCache getInstance() {
        if (instance == null) {
            instance = new UserDataCache(BaseApplication.appContext);
        }
        return instance;
    }

    private UserDataCache(Context context) {
        cache = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        editor = cache.edit();
    }


    /**
     * Missing or empty JSON yields a fresh UserLoginInfo whose nested objects are defaults
     * (user.id is ""); that object is kept in memory only.
     */
    public UserLoginInfo getUserInfo(){
        if(userInfo == null ){
            String text = cache.getString(KEY_USERINFO, null);
            if(!TextUtils.isEmpty(text)){
                userInfo = JSON.parseObject(text, UserLoginInfo.class);
            }else{
                userInfo  = new UserLoginInfo();
            }
        }
        return userInfo;
    }
    /**
     * The object serves reads for this process, and the JSON string is what a later process
     * parses, so both should describe the same login.
     */
    public void setUserInfo(UserLoginInfo userInfo, String userInfoData){
        this.userInfo = userInfo;
        editor.putString(KEY_USERINFO, userInfoData);
        editor.commit();
    }

    public String getAccount(){
        return cache.getString(KEY_ACCOUNT, "");
    }
    public void setAccount(String value) {
        editor.putString(KEY_ACCOUNT, value);
        editor.commit();
    }

    public String getPassword(){
        // Falls back to "1" when nothing is saved; getMD5Password uses the same fallback.
        return cache.getString(KEY_PASSWORD, "1");
    }

    public String getMD5Password(){
        // Applies md5Encode twice, hashing the hash of the stored value, while refreshData sends
        // the stored value from getPassword.
        return EncryptionUtil.md5Encode(  EncryptionUtil.md5Encode( cache.getString(KEY_PASSWORD, "1")));
    }

    public void setPassword(String value) {
        editor.putString(KEY_PASSWORD, value);
        editor.commit();
    }


    /**
     * Wipes every key in user_cache and drops the in-memory login data. The next getUserInfo then
     * returns a fresh default object, and getPassword falls back to "1".
     */
    public void clearAll(){
        editor.remove(KEY_ACCOUNT).commit();
        editor.clear().commit();
        userInfo = null;
    }


    public void refreshData(final Activity activity) {
        refreshData(activity, null);
    }

    /**
     * 刷新登录数据
     */
    public void refreshData(final Activity activity, final HttpCallBackListener<UserLoginInfo> oklistener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("username", getAccount());
        params.put("password", getPassword());
        params.put("mode", "0");
        // Reads the ver field of AppCache's config, which is 0 when no config was ever stored.
        params.put("ver", ""+AppCache.getInstance().getAppConfigInfo().ver);
        HttpRequest.getInstance().post("", params,
                new HttpCallBackListener<UserLoginInfo>() {
                    @Override
                    public void onBack(HttpResult<UserLoginInfo> result) {
                        // Code 1 stores result.data with result.text as its raw JSON. Any other
                        // code leaves the stored login data unchanged.
                        if (result.code == 1) {
                            setUserInfo(result.data, result.text);

                            // 登录成功
                            activity.sendBroadcast(new Intent(UPDATE_LOGIN_DATA));
                        }else if(result.code == 2){
                            ToastUtil.show(result.msg);
                        }
                        // Runs for every result, including failures, after the cache update, so a
                        // code 1 listener already sees the new getUserInfo.
                        if(oklistener != null){
                            oklistener.onBack(result);
                        }
                    }

                });
    }


}
