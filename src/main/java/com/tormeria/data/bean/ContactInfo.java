/*
 * Serializable contact record used for phone-book listings and dial search, carrying numbers, sort
 * keys, pinyin and photo URIs. It maps the Android phone type code to a Chinese label and loads
 * the contact photo from the contacts provider on demand. The Uri fields are transient, so they
 * are lost when the object is serialized.
 */
package com.tormeria.data.bean;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactInfo implements Serializable {

    public String phone = "";
    /**
     * Uri is not Serializable, so this field and thumbnailUri are skipped by serialization and
     * come back null after deserializing.
     */
    public transient Uri photoUri;
    // 电话号码类型 0 自定义 1 家庭 2 手机 3工作 4 工作传真 5 家庭传真 6 寻呼机 7 其他
    public int type;
    public Long contact_id;

    /**
     * This boxed id is the one getAvator uses; if it is null, the unboxing throws inside the try
     * and the method returns null.
     */
    public Long id;
    /**
     * Acts as a flag: getAvator skips the provider lookup entirely when this is 0.
     */
    public int avator;
    public String name;

    public List<String> numberList = new ArrayList<String>();

    public String formattedNumber = "";
    public String pinyin;
    public String[] hotcall;
    public String number;

    public String sortKey;
    public String sortLetters;

    /**
     * 昵称，电话本中的拨号页面搜索结果时可能会用到
     */
    public String nickName;

    public transient Uri thumbnailUri;

    public ContactInfo() {

    }

    /**
     * Compares type against the Phone.TYPE_* constants. For example, type 2 (TYPE_MOBILE) gives
     * "手机", while any unlisted code, such as TYPE_ASSISTANT, keeps the default "未知".
     */
    public String getPhoneTypeNameById() {
        String res = "未知";
        switch (type) {
            case Phone.TYPE_CUSTOM:
                res = "自定义";
                break;
            case Phone.TYPE_HOME:
                res = "家庭";// 现在叫住宅
                break;
            case Phone.TYPE_MOBILE:
                res = "手机";
                break;
            case Phone.TYPE_WORK:
                res = "工作";
                break;
            case Phone.TYPE_FAX_WORK:
                res = "工作传真";
                break;
            case Phone.TYPE_FAX_HOME:
                res = "家庭传真";
                break;
            case Phone.TYPE_PAGER:
                res = "寻呼机";
                break;
            case Phone.TYPE_OTHER:
                res = "其他";
                break;
        }
        return res;
    }

    /**
     * 获取头像
     *
     * @return 头像 如果联系人头像为空必须要返回null
     */
    public Bitmap getAvator(Context context) {
        // The result stays null when avator is 0, when the provider returns no photo stream, or on
        // any exception, which meets the javadoc's null contract.
        Bitmap bitmap = null;
        if (avator != 0) {
            InputStream is = null;
            try {
                // Builds the contact URI from id; openContactPhotoInputStream then returns that
                // contact's stored photo, or null if it has none.
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                is = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
                if (is != null) {
                    // decodeStream can itself return null if the bytes are not a decodable image.
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }
}
