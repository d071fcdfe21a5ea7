/*
 * Mirrors a callback contact supplied by the server into the system address book.
 * refreshContectList posts a request, and on success a worker thread compares the raw response
 * with the copy saved in preferences. Only when they differ does it delete the contacts added
 * before, insert the new one, save the response and ask T9Service to reload contacts. Contacts
 * added here carry an email row whose data4 holds a fixed marker, which is how
 * deleteContactsByEmail finds them again. The response handler dismisses the caller's progress
 * dialog on each of its paths.
 */
package com.tormeria.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.tormeria.activity.BaseActivity;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.service.T9Service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统通讯录操作的相关工具类
 *
 */
public class SystemContactUtils {
	/**
	 * Response body of the callback number request: one name with its phone numbers.
	 */
	public static class BackcallPhoneList{
		/**
		 * 联系人姓名
		 */
		public String name;
		/**
		 * 联系人电话
		 */
		public List<String> phone_list;
	}
	

    /**
     * 删除带有本应用标记邮箱的联系人
     *
     */
    private static void deleteContactsByEmail(Context context) {
    	// 1:获取内容解析者对象
        ContentResolver resolver = context.getContentResolver();
        // 2:在data表中按标记邮箱查询数据并返回游标
        Uri uri = ContactsContract.Data.CONTENT_URI;
        // Matches the marker that addToSystemContact writes into data4, so only rows carrying that
        // marker are found.
        Cursor cursor = resolver.query(uri, new String[] { ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DISPLAY_NAME }, ContactsContract.Data.DATA4 + "=?", new String[] { "backcall@contacts.example" }, null);
        // 3:解析游标
        while (cursor.moveToNext()) {
            int rawContactId = cursor.getInt(0);
            String name = cursor.getString(1);
            // 4:按id删除raw_contacts中带标记的联系人（同名的其他联系人不动），再删除data中的相应数据
            uri = Uri.parse("content://com.android.contacts/raw_contacts");
            // The raw contact row goes first, then its data rows, both selected by the id read
            // from the marker row.
            resolver.delete(uri, BaseColumns._ID + "=?", new String[] { String.valueOf(rawContactId) });

            uri = Uri.parse("content://com.android.contacts/data");
            resolver.delete(uri, "raw_contact_id=?", new String[] { String.valueOf(rawContactId) });
        }
        cursor.close();


    }

    /**
     * 向系统通讯录添加一个联系人
     * @param name 联系人的名字
     * @param phone_list 联系人手机号码列表
     *
     */
    private static void addToSystemContact(Context context, String name, List<String> phone_list) {
    	if(phone_list == null || phone_list.size() == 0){
			return;
		}
    	
        Uri uri = ContactsContract.Data.CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        // 首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
        ContentValues values = new ContentValues();
        // Inserting an empty raw contact yields the new id in the returned Uri; every data row
        // below links to it.
        Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
        long rawContactsId = ContentUris.parseId(rawContactUri);
        // 往data表入姓名数据
        values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactsId);
        values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
        values.put("data1", name);
        resolver.insert(uri, values);
        // 往data表入电话数据
        for (String strPhone : phone_list) {
        	values = new ContentValues();
        	values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactsId);
            values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
            values.put("data1", strPhone);
            resolver.insert(uri, values);
		}
        // 往data表入邮箱数据，作为本应用添加的联系人标记
        values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactsId);
        values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/email_v2");
        // deleteContactsByEmail queries for this marker, so both values must stay equal or
        // contacts added earlier are no longer found.
        values.put("data4", "backcall@contacts.example");
        resolver.insert(uri, values);
    }
    
    /**
     * 从服务器获取回拨号码，添加到系统联系人
     * @param activity 用于关闭进度框的界面
     */
    public static void refreshContectList(final BaseActivity activity){
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("oemId", AppInfoUtil.getInstance().getOemId());
    	params.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
		HttpRequest.getInstance().post("/api/backcallPhoneList", params, new HttpCallBackListener<BackcallPhoneList>() {
			
			@Override
			public void onBack(HttpResult<BackcallPhoneList> httpResult) {
				try {
					if(httpResult.code == 1){
						final BackcallPhoneList backcallPhones = httpResult.data;
						// Raw text of the last applied response; it is compared with the new text
						// so an unchanged contact is not rewritten.
						final String jsonStr = PrefersUtil.getSingle().getStrValue("backcall_phone_list", "");
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									// Data with a name, or with no number list, takes the replace
									// path; null data, or an empty name with a number list, only
									// removes the marked contacts.
									if(backcallPhones != null && (!TextUtils.isEmpty(backcallPhones.name)
											|| backcallPhones.phone_list == null)){
										if(!jsonStr.equals(httpResult.text)){//联系人信息有改变
											deleteContactsByEmail(activity);
											// With a null list this adds nothing, so the net
											// effect is removal.
											addToSystemContact(activity, backcallPhones.name, backcallPhones.phone_list);
											PrefersUtil.getSingle().setValue("backcall_phone_list", httpResult.text);
											T9Service.getInstance().queryContact();
										}
									}else{
										deleteContactsByEmail(activity);
										T9Service.getInstance().queryContact();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Runs after the try block whether it succeeded or failed, so the
								// dialog closes once the thread's work ends.
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										activity.cancelProgressDialog();
									}
								});
							}
						}).start();
					}else{
						activity.cancelProgressDialog();
					}
				} catch (Exception e) {
					activity.cancelProgressDialog();
				}
			}
		});
    }
    
    
}
