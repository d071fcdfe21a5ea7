/*
 * Reads the phone's contacts from the contacts provider into one entry per contact, each with
 * pinyin and a sort key, and keeps the sorted result as the shared list of a single instance.
 * queryContact rebuilds that list, and getContactList returns whatever the last rebuild produced,
 * which is empty before the first call. uploadContact sends every stored number to the server,
 * calling queryContact first when the list is empty, and hands the server's match map to
 * MatchFrientData.
 */
package com.tormeria.service;

import android.Manifest;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.tormeria.BaseApplication;
import com.tormeria.data.bean.ContactInfo;
import com.tormeria.data.cache.MatchFrientData;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.Log;
import com.tormeria.util.PermissionUtils;
import com.tormeria.util.PinyinLetterHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通讯录：读出联系人（带拼音，按拼音排序）供拨号盘 T9 搜索和联系人列表使用。
 * 不是 Android Service，只是单例。
 */
public class T9Service {
    private static final T9Service instance = new T9Service();
    /**
     * Volatile so that a list built by queryContact on one thread is seen whole by readers on
     * another; queryContact swaps in a new list rather than editing this one.
     */
    private volatile List<ContactInfo> contactList = new ArrayList<>();

    public static T9Service getInstance() {
        return instance;
    }

    /**
     * 上次 queryContact 读到的联系人
     */
    public List<ContactInfo> getContactList() {
        return contactList;
    }

    /**
     * 重新读取通讯录，每个联系人一项，numberList 为其全部号码；没有权限时为空列表
     */
    public void queryContact() {
        // Keyed by contact id so that rows for a contact's other numbers join one entry; a linked
        // map keeps entries in the order the provider returned them.
        Map<Long, ContactInfo> contacts = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = BaseApplication.appContext.getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.PHOTO_ID},
                    null, null, null);
            // A null cursor leaves the map empty, which gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(2);
                // Rows without a number are skipped, so a contact with no numbers gets no entry at
                // all.
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                long contactId = cursor.getLong(0);
                ContactInfo info = contacts.get(contactId);
                // Only the first row seen for a contact sets its name, first number, type and
                // photo fields; later rows only add to numberList.
                if (info == null) {
                    info = new ContactInfo();
                    info.id = contactId;
                    info.contact_id = contactId;
                    // A contact with no display name is named by its first number.
                    info.name = TextUtils.isEmpty(cursor.getString(1)) ? number : cursor.getString(1);
                    info.phone = number;
                    info.number = number;
                    // Spaces and dashes are stripped, so "138 0013-8000" becomes "13800138000".
                    info.formattedNumber = number.replace(" ", "").replace("-", "");
                    info.type = cursor.getInt(3);
                    info.avator = cursor.getInt(4);
                    info.pinyin = PinyinLetterHelper.getPinyinAllLetter(info.name);
                    info.sortKey = info.pinyin.toUpperCase();
                    // An empty pinyin gives '#', and a first character outside A to Z, such as a
                    // digit, also files the contact under "#".
                    char c = info.sortKey.length() > 0 ? info.sortKey.charAt(0) : '#';
                    info.sortLetters = c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
                    contacts.put(contactId, info);
                }
                info.numberList.add(number);
            }
        } catch (SecurityException e) {
            // A denied READ_CONTACTS permission is caught here, and the list then holds only the
            // contacts read before the failure, normally none.
            Log.e("T9Service", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<ContactInfo> list = new ArrayList<>(contacts.values());
        // 字母在前、"#" 在后，同字母按全拼排序
        Collections.sort(list, new Comparator<ContactInfo>() {
            @Override
            public int compare(ContactInfo a, ContactInfo b) {
                // For example, "#" against "Z" returns 1, so "#" entries sort after all letters;
                // two different letters, or two "#" entries, fall through to the full sort key.
                if (!a.sortLetters.equals(b.sortLetters)) {
                    if ("#".equals(a.sortLetters)) return 1;
                    if ("#".equals(b.sortLetters)) return -1;
                }
                return a.sortKey.compareTo(b.sortKey);
            }
        });
        // Assigned only after sorting, so readers never see a half-built list.
        contactList = list;
    }

    /**
     * 登录后上传通讯录号码，服务端返回其中已注册用户（号码 -> 用户信息），存入 MatchFrientData
     */
    public void uploadContact() {
        if (!PermissionUtils.checkPermission(Manifest.permission.READ_CONTACTS)) {
            return;
        }
        // The fresh read runs on the calling thread, so this call can block on the provider query.
        if (contactList.isEmpty()) {
            queryContact();
        }
        StringBuilder phones = new StringBuilder();
        for (ContactInfo info : contactList) {
            for (String number : info.numberList) {
                // Every number of every contact is joined with commas after stripping spaces and
                // dashes, for example "13800138000,13900139000"; duplicates are kept.
                phones.append(phones.length() > 0 ? "," : "").append(number.replace(" ", "").replace("-", ""));
            }
        }
        // No numbers means no request is sent.
        if (phones.length() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Needs a logged-in user, because the user id is read straight from the cached user info.
        params.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        params.put("phones", phones.toString());
        HttpRequest.getInstance().post("/api/friend/uploadContact", params, new HttpCallBackListener<Map>() {
            @Override
            public void onBack(HttpResult<Map> httpResult) {
                // Only code 1 updates the match data; any other code is ignored.
                if (httpResult.code == 1) {
                    MatchFrientData.getInstance().setMatchFrientNumberByMap(httpResult.data);
                }
            }
        });
    }
}
