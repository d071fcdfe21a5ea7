/*
 * Places an outgoing call for a number through one of several routes and forwards login and
 * lifecycle calls to the dial module from ModuleManager. call first puts the cached area code in
 * front of 7- or 8-digit numbers. With no network it dials through the system dialer; otherwise it
 * looks up a display name in contacts and picks a route from the saved "call_type" preference. The
 * routes are a direct call through the dial module, a callback through CallBackActivity, or a
 * bottom dialog offering both. The direct and callback routes strip spaces and dashes before
 * dialling and then write an outgoing entry into the system call log.
 */
package com.tormeria.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormeria.EcallApp;
import com.tormeria.ModuleManager;
import com.tormeria.R;
import com.tormeria.activity.view.myview.MyDialog;
import com.tormeria.data.cache.AppCache;
import com.tormeria.util.NetworkInfoUtil;
import com.tormeria.util.ResUtil;
import com.tormeria.util.ScreenUtility;
import com.tormeria.util.SharePreferce;
import com.tormeria.util.ToastUtil;

public class LinphoneHelper {
    /**
     * Values of the "call_type" preference read in call; RADIO_SMART_DIAL is the default when none
     * is stored, and it picks direct on Wi-Fi and callback otherwise.
     */
    public static final int RADIO_SMART_DIAL = 0;
    public static final int RADIO_DEFAULT_DIRECT = 1;
    public static final int RADIO_DEFAULT_CALLBACK = 2;
    public static final int RADIO_YOURSELF_CHOICE = 3;
    
    /**
     * Route codes for doCall: direct puts "2" in front of the number and P2P appends "7"; only
     * TYPE_DIRECT_CALLL is passed by the code here.
     */
    private final static int TYPE_DIRECT_CALLL = 4;
    private final static int TYPE_P2P_CALLL = 5;
    
	/**
	 * Static so the anonymous listener can dismiss it. Only the dialog on screen is held: it is
	 * let go once dismissed.
	 */
	private static MyDialog myDialog;
    /**
     * showAtLocation supplies the Context and is handed to doChoiceCall. A displayName that is
     * empty or equal to the number is replaced by the contacts lookup.
     */
    public static void call(View showAtLocation, String callNumber,String displayName) {
        Context context = showAtLocation.getContext();
        // A local number of 7 or 8 digits gets the cached area code prefixed. Without an area
        // code, a dialog is shown and no call is placed. Shorter numbers are dialled as they are.
        if (callNumber.length() < 11 && (callNumber.length() == 8 || callNumber.length() == 7)) {
            String areaCode = AppCache.getInstance().getAreaCode();
            if (TextUtils.isEmpty(areaCode)) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View v = inflater.inflate(R.layout.textview, null);
                TextView textView = (TextView) v.findViewById(R.id.textv_content);
                textView.setText(context.getResources().getString(R.string.contact_dialogmsg));
                myDialog = new MyDialog(context, context.getResources().getString(R.string.contact_dialogtitle), v,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                myDialog.dismiss();
                                myDialog = null;
                            }
                        });
                myDialog.show();
                // Returning here means nothing is dialled; the user has to call again once an area
                // code is cached.
                return;
            } else {
                callNumber = areaCode + callNumber;
            }
        }
        if (!NetworkInfoUtil.isAvailable()) {
            // With no network the system dialer places the call through ACTION_CALL, and this path
            // writes no call-log row.
            Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNumber));
            context.startActivity(dialIntent);
        } else {
            // The lookup runs even when displayName is kept, and gives "" when no contact matches.
            String queryDisplayName = getContactNameFromPhoneNum(context, callNumber);
            if(TextUtils.isEmpty(displayName)||callNumber.equals(displayName)){
            	displayName = queryDisplayName;
            }
            int callType = SharePreferce.getInstance(context.getApplicationContext()).getInt("call_type", RADIO_SMART_DIAL);
            // Without a dial module only callback is possible
            if(ModuleManager.getInstance().getDialCall() instanceof ModuleManager.EmptyDialCall){
               callType = RADIO_DEFAULT_CALLBACK;
            }
			// A stored value outside the four constants matches no case, so no call is placed.
			switch (callType) {
				case RADIO_DEFAULT_DIRECT:
					doLinphoneCall(context,TYPE_DIRECT_CALLL,callNumber,displayName,null);
					break;
				case RADIO_DEFAULT_CALLBACK:
					doBackCall(callNumber, context,displayName);
					break;
				case RADIO_YOURSELF_CHOICE:
					doChoiceCall(showAtLocation, callNumber, displayName, context);
					break;
				case RADIO_SMART_DIAL:
						if(NetworkInfoUtil.isWifi()){
							doLinphoneCall(context, TYPE_DIRECT_CALLL, callNumber, displayName, null);
						}else{
							doBackCall(callNumber, context, displayName);
						}
					break;
			}
        }
    }

	/**
	 * Records the call as outgoing with a duration of 1 at the current time; any exception is
	 * printed and dropped, so a failed insert never reaches the caller.
	 */
	private static void instertCallLog(Context context, String number, String displayName) {
		try {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.CACHED_NAME, displayName);
			values.put(CallLog.Calls.NUMBER, number);  
			values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);  
			values.put(CallLog.Calls.DATE, System.currentTimeMillis());  
			values.put(CallLog.Calls.DURATION, 1);  
			context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" when no contact has exactly this NUMBER string or the query throws. Matching is
	 * plain string equality, so "138 0000 0000" and "13800000000" differ. When the number contains
	 * "+86", its first three characters are dropped first, e.g. "+8613800000000" becomes
	 * "13800000000".
	 */
	public static String getContactNameFromPhoneNum(Context context,
			String phoneNum) {
		String contactName = "";
		String number = phoneNum;
		if (number.contains("+86")) {
			number = number.substring(3, number.length());
		}
		try {
			Cursor cursor = context
					.getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[] { number }, null);
			if (cursor.moveToFirst()) {
				contactName = cursor.getString(cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactName;
	}

    /**
     * Builds a non-cancelable dialog anchored at the bottom from layout_call_menu, with cancel,
     * direct-call and callback buttons; each action button starts its route and then dismisses the
     * dialog. context must be an Activity, since it is cast to one.
     */
    private static void doChoiceCall(View showAtLocation, final String callNumber, final String displayName,
    		final Context context) {
		View layout = LayoutInflater.from(context).inflate(
				ResUtil.getInstance().getLayout("layout_call_menu"), null);
		final Dialog dialog =new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 0.9f; //设置透明度  
		window.setAttributes(wl);
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(ResUtil.getInstance().getStyle("dialog_anim"));
		layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.findViewById(ResUtil.getInstance().getId("direct_call")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doLinphoneCall(context,TYPE_DIRECT_CALLL,callNumber,displayName,null);
				dialog.dismiss();
			}
		});
		layout.findViewById(ResUtil.getInstance().getId("callback")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doBackCall(callNumber, context,displayName);
				dialog.dismiss();
			}
		});
		
        dialog.show(); 
        WindowManager windowManager = ((Activity) context).getWindowManager();  
        // The width is set after show(), widening the window to the screen width reported by
        // ScreenUtility.
        wl.width =ScreenUtility.getInstance().getScreenWidth();  
        dialog.getWindow().setAttributes(wl);
	}
    
	/**
	 * The toast on mobile data is only a notice; the call goes ahead either way.
	 */
	private static void doLinphoneCall(Context context,int callType,String number,String displayName,Uri photo){
		if(!NetworkInfoUtil.isWifi()){
			ToastUtil.show("正在使用流量拨打电话.");
		}
		doCall(context, callType, number,displayName,photo);
	}
    /**
     * For example, "555-1234" with TYPE_DIRECT_CALLL reaches the dial module as "25551234", while
     * the call log records the original "555-1234".
     */
    private static void doCall(Context context,int callType,String number,String displayName,Uri photo) {
    	String callNumber = number;
    	if(callNumber.contains(" ")||callNumber.contains("-")){
    		callNumber = callNumber.replace(" ", "").replace("-", "");
    	}
    	if(callType == TYPE_DIRECT_CALLL){
    		callNumber = "2"+callNumber;
    	}else if(callType == TYPE_P2P_CALLL){
    		callNumber = callNumber+"7";
    	}
    	ModuleManager.getInstance().getDialCall().doCall(context,callNumber,displayName);
        instertCallLog(context,number,displayName);
    }

    /**
     * The cleaned number goes to CallBackActivity as the "phone" extra, while the call log again
     * gets the unmodified callNumber.
     */
    private static void doBackCall(String callNumber, final Context context,final String displayName) {
        String callNum = callNumber;
        if(callNum.contains(" ")||callNum.contains("-")){
        	callNum = callNum.replace(" ", "").replace("-", "");
        }
        Intent intent = new Intent(context, CallBackActivity.class);
        intent.putExtra("phone", callNum);
        context.startActivity(intent);
        instertCallLog(context,callNumber,displayName);
    }
    
	/**
	 * This and the following methods forward to whatever dial module ModuleManager returns at the
	 * moment of each call.
	 */
	public static void loginLinphone(Context context,String username, String password, String domain,String ipAndPort,Integer expires,Boolean reg) {
		ModuleManager.getInstance().getDialCall().login(context,username,password,domain,ipAndPort,expires,reg);
	}
	
    public static void refreshRegisterInfo(String domain,Integer expires,Boolean reg) {
    	ModuleManager.getInstance().getDialCall().refreshRegisterInfo(domain,expires,reg);
	}
    
    /**
     * Stops the dial module before removing its account, using the application-wide context.
     */
    public static void exit() {
        ModuleManager.getInstance().getDialCall().exit();
        ModuleManager.getInstance().getDialCall().removeAccount(EcallApp.appContext);
    }
    
    public static void init(Context context){
    	ModuleManager.getInstance().getDialCall().init(context, MainActivity.class);
    }
    
    public static void onNewIntent(Intent intent){
    	ModuleManager.getInstance().getDialCall().onNewIntent(intent);
    }
    
    public static void onResume(){
    	ModuleManager.getInstance().getDialCall().onResume();
    }
    
    public static void onCreate(Bundle savedInstanceState,Activity activity){
    	ModuleManager.getInstance().getDialCall().onCreate(savedInstanceState, activity);
    }
}
