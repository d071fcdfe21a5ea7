/*
 * Singleton that looks up contact profiles on an HTTP server and uploads avatars. A list of ids is
 * joined with commas and posted as one imIds request. Each returned user is merged into the
 * contact held by DemoHelper, or into a new one, and written to UserInfoCache; it is saved to the
 * database only if the database already holds it. asyncGetUserInfo and asyncGetCurrentUserInfo
 * wrap the lookup for a single user. uploadParseAvatar blocks the calling thread while it posts a
 * file.
 */
package com.hyphenate.chat.parse;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.Log;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.DemoHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.db.DemoDBManager;
import com.hyphenate.chat.utils.UserInfoCache;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class ParseManager {
    private static final String TAG = ParseManager.class.getSimpleName();
    private static final String ParseAppID = "YOUR_PARSE_APP_ID";
    private static final String ParseClientKey = "YOUR_PARSE_CLIENT_KEY";

    private static final String CONFIG_TABLE_NAME = "hxuser";
    private static final String CONFIG_NICK = "nickname";
    private static final String CONFIG_AVATAR = "avatar";
    private static final String CONFIG_USERNAME = "username";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this one object.
     */
    private static ParseManager instance = new ParseManager();

    private ParseManager() { }

    public static ParseManager getInstance() {
        return instance;
    }

    /**
     * init parse
     * @param context
     */
    public void onInit(Context context) {
    }

    /**
     * fetch contact infos from the server
     * @param contacts
     * @param callback
     */
    public void getContactInfos(List<String> contacts, final EMValueCallBack<List<EaseUser>> callback) {
        // join the ids into one comma separated string
        StringBuffer sb = new StringBuffer();
        // Each id gets a leading comma, e.g. [a, b] builds ",a,b"; the first comma is removed
        // below, giving "a,b".
        for (String contact : contacts) {
            sb.append(",").append(contact);
        }

        // An empty list leaves the buffer empty, so no request is sent and the callback is never
        // called.
        if (sb.length() != 0) {
            sb.deleteCharAt(0);
            getContactInfos(sb.toString(), callback);
        }

    }

    /**
     * fetch contact infos from the server
     * @param uids
     * @param callback
     */
    public void getContactInfos(String uids, final EMValueCallBack<List<EaseUser>> callback) {
        // Null or empty uids send nothing and never call the callback.
        if (!TextUtils.isEmpty(uids)) {
            Map<String, String> params = new HashMap<>();
            params.put("imIds", uids);
            HttpRequest.getInstance().post("/api/friend/queryFriendInfo", params, new HttpCallBackListener<EaseUser>() {
                @Override
                public void onBack(HttpResult<EaseUser> httpResult) {
                    // A code of 1 marks success; any other code goes to onError with the server's
                    // message.
                    if (httpResult.code == 1) {
                        List<EaseUser> users = httpResult.data != null ? (List) httpResult.data : new ArrayList<EaseUser>();
                        if (!users.isEmpty()) {
                            for (EaseUser user : users) {
                                EaseCommonUtils.setUserInitialLetter(user);  //set the initialletter according to nick, otherwise the pinyin will not correct
                                // Reusing the object from DemoHelper's contact map updates that
                                // entry in place; only an unknown username gets a fresh EaseUser.
                                EaseUser contact = DemoHelper.getInstance().getContactList().get(user.getUsername());
                                if (contact == null) {
                                    contact = new EaseUser(user.getUsername());
                                }
                                contact.setId(user.getId());
                                contact.setImId(user.getImId());
                                contact.setAvatar(user.getAvatar());
                                contact.setNick(user.getNick());
                                contact.setPhone(user.getPhone());
                                contact.setBirthday(user.getBirthday());
                                contact.setGender(user.getGender());
                                contact.setUserSign(user.getUserSign());
                                contact.setArea(user.getArea());
                                UserInfoCache.getInstance().setUser(contact);
                                // Only contacts already stored in the database are rewritten;
                                // other users stay in UserInfoCache only.
                                if (DemoDBManager.getInstance().getContactList().containsKey(contact.getUsername())) {
                                    DemoDBManager.getInstance().saveContact(contact);
                                }
                            }

                        }
                        if (callback != null) {
                            // This is reached on success even when users is empty; no data gives an empty list.
                            callback.onSuccess(users);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(httpResult.code, httpResult.msg);
                        }
                    }
                }
            });

        }
    }

    /**
     * get current user's info
     * @param callback
     */
    public void asyncGetCurrentUserInfo(EMValueCallBack<EaseUser> callback) {
        String username = EMClient.getInstance().getCurrentUser();
        //fetch current user's info
        asyncGetUserInfo(username, callback);
    }

    /**
     * get user's informaion with username
     * @param username
     * @param callback
     */
    public void asyncGetUserInfo(final String username, final EMValueCallBack<EaseUser> callback) {
        getContactInfos(username, new EMValueCallBack<List<EaseUser>>() {

            @Override
            public void onSuccess(List<EaseUser> easeUsers) {
                if (callback != null) {
                    // The first returned user is taken as the match; an empty list is reported as
                    // error 404 instead of success.
                    if (easeUsers.size() > 0) {
                        callback.onSuccess(easeUsers.get(0));
                    } else {
                        callback.onError(404, "服务器没有此用户");
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * Runs the upload synchronously, so it has to be called off the UI thread. It returns the
     * server's data string when the code is 1 and null otherwise. The file is sent under the
     * current username plus ".jpg", and try-with-resources closes the response on every path.
     */
    public String uploadParseAvatar(File file, String uid) {
        String username = EMClient.getInstance().getCurrentUser();
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", uid);
        try (Response response = HttpRequest.getInstance().postFileSync("/api/uploadAvatar", map, username+".jpg", file)) {
            if (response.isSuccessful()) {
                String body = response.body().string();
                // A non-successful HTTP status or a code other than 1 falls through to the warning
                // log and returns null.
                HttpResult<String> result = JSON.parseObject(body, HttpResult.class);
                if (result.code == 1) {
                    return result.data;
                }
            }
            Log.w(JSON.toJSONString(response));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
