package com.tormeria.util;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * 呼叫相关公共类
 */
public class CallUtil {

    /**
     * 利用aidl直接接听电话
     */
    public static void answerCallAidl(Context context) throws Exception {
        // getITelephony is a hidden TelephonyManager method, so it is reached by reflection;
        // lookup or invoke failures propagate to the caller through the throws clause.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class c = Class.forName(tm.getClass().getName());
        Method m = c.getDeclaredMethod("getITelephony");
        m.setAccessible(true);
        ITelephony telephonyService = (ITelephony) m.invoke(tm);
        // Only NoSuchMethodError from the binder call is caught here; every other failure still
        // reaches the caller.
        try {
            // 接听电话
            telephonyService.answerRingingCall();
        }
        catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过发送耳机按键广播接听电话
     */
    public static void answerCallButton(Context context) throws Exception {
        // A headset-hook press is sent as ACTION_DOWN followed by ACTION_UP; receivers treating it
        // as one click need both, in this order.
        Intent hookDownIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        hookDownIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // Only receivers holding CALL_PRIVILEGED receive these ordered broadcasts.
        context.sendOrderedBroadcast(hookDownIntent, "android.permission.CALL_PRIVILEGED");
        Intent hookUpIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        hookUpIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(hookUpIntent, "android.permission.CALL_PRIVILEGED");
    }

    /**
     * 接听电话 通过模拟插入耳机并发送按键广播方式实现的
     */
    public static void answerCallHeadset(Context context) throws Exception {
        // The sequence is plug (state 1), hook down, hook up, unplug (state 0), so the hook key
        // arrives while a wired headset with microphone appears present, and the plug state is
        // restored afterwards.
        Intent plugIntent = new Intent(Intent.ACTION_HEADSET_PLUG); // android.intent.action.HEADSET_PLUG
        // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime;
        // manifest receivers are not woken.
        plugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        plugIntent.putExtra("state", 1);
        plugIntent.putExtra("microphone", 1);
        plugIntent.putExtra("name", "Headset");
        context.sendOrderedBroadcast(plugIntent, "android.permission.CALL_PRIVILEGED");
        Intent hookDownIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        hookDownIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(hookDownIntent, "android.permission.CALL_PRIVILEGED");
        Intent hookUpIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        hookUpIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(hookUpIntent, "android.permission.CALL_PRIVILEGED");
        Intent unplugIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
        unplugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        unplugIntent.putExtra("state", 0);
        unplugIntent.putExtra("microphone", 1);
        unplugIntent.putExtra("name", "Headset");
        context.sendOrderedBroadcast(unplugIntent, "android.permission.CALL_PRIVILEGED");
    }

    /**
     * 模拟点击屏幕上的一个位置
     */
    public static void answerCallPointer() {
        // The tap lands at fixed pixel coordinates (40, 230) whatever the screen size or layout.
        Instrumentation in = new Instrumentation();
        float x = 40f;
        float y = 230f;
        // Down and up both use the current uptime as down time and event time, forming an instant
        // tap with no hold.
        MotionEvent downMotionEvent = MotionEvent.obtain(SystemClock
                .uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, x, y, 0);
        // sendPointerSync blocks until the event is handled and refuses to run on the main thread.
        in.sendPointerSync(downMotionEvent);
        // The event goes back to the pool after sending and must not be touched afterwards.
        downMotionEvent.recycle();
        // 模拟手指抬起
        MotionEvent upMotionEvent = MotionEvent.obtain(SystemClock
                .uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0);
        in.sendPointerSync(upMotionEvent);
        upMotionEvent.recycle();

    }

    /**
     * 静音切换
     */
    public static void callMuteSwitch(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Read-then-write toggle; two callers at once can both see the same state and cancel each
        // other out.
        boolean isMuteOn = audioManager.isMicrophoneMute();
        audioManager.setMicrophoneMute(isMuteOn ? false : true);
    }

    /**
     * 扬声器切换
     */
    public static void callSpeakerSwitch(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Same read-then-write toggle as the microphone mute above.
        boolean isSpeakerOn = audioManager.isSpeakerphoneOn();
        audioManager.setSpeakerphoneOn(isSpeakerOn ? false : true);
    }

    /**
     * 小米拨号
     */
    public static void dialNumberForXiaoMi(Context context, String strPhoneNumber) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The explicit dialer component must exist on the device, otherwise startActivity throws.
        intent.setClassName("com.android.contacts", "com.android.contacts.activities.TwelveKeyDialer");
        intent.setData(Uri.parse("tel:" + strPhoneNumber));
        context.startActivity(intent);
    }

    /**
     * 结束通话
     */
    public static void endCall(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ITelephony iTelephony = null;
        try {
            Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            iTelephony = (ITelephony) getITelephonyMethod.invoke(telephonyManager);
            // Any failure, including a null binder, is caught below, so hanging up fails silently
            // unlike answerCallAidl.
            iTelephony.endCall();// 挂断电话
        } catch (Exception | NoSuchMethodError e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过重启电话进程来结束通话
     */
    public static void endCallRestart(Context context) {
        ActivityManager am = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        // The call ends only as a side effect of restarting the phone package.
        am.restartPackage("com.android.phone");
    }

    /**
     * Removes only spaces and hyphens; "138 0013-8000" gives "13800138000", and null is returned
     * as null.
     */
    public static String formatPhonenumber(String phoneNumber) {
        if (phoneNumber != null) {
            return phoneNumber.replaceAll(" ", "").replaceAll("-", "");
        }
        return phoneNumber;
    }

    /**
     * 检测是否是移动号码
     */
    public static boolean isMobileNumber(String phoneNumber) {
        // Accepts an optional +86, 86 or 0086 prefix followed by eleven digits starting with 1;
        // "+8613800138000" matches.
        return phoneNumber != null && Pattern.matches("(\\+86|86|0086)?1[3-9]\\d{9}", phoneNumber);
    }

    /**
     * 检测是否为系统号码
     */
    public static boolean isSystemPhoneCall(String phoneNumber) {
        // A number counts as a system number when it contains ten zeros in a row; null does not.
        return phoneNumber != null && phoneNumber.indexOf("0000000000") != -1;
    }

    /**
     * 检测拨号合法性
     */
    public static boolean isTelNumber(String phoneNumber) {
        // Prefixes are stripped first, so "+86 138-0013-8000" is checked as "13800138000": digits
        // only, 3 to 12 long.
        String phoneNumberTmp = removePrefix(phoneNumber);
        if (isNumeric(phoneNumberTmp) && phoneNumberTmp.length() >= 3
                && phoneNumberTmp.length() <= 12) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断字符串是否为数字
     */
    public static boolean isNumeric(String str) {
        // The pattern allows zero digits, so an empty string counts as numeric.
        return str != null && Pattern.matches("[0-9]*", str);
    }

    public static boolean isfixphone(String fixphone) {
        // Only the first character decides: anything not starting with 0, 1 or 9 passes, including
        // an empty string.
        return !fixphone.startsWith("0")
                && !fixphone.startsWith("1")
                && !fixphone.startsWith("9");// 这里要考虑一下，根据区号去处理
    }

    /**
     * 移除号码前缀
     */
    public static String removePrefix(String phoneNumber) {
        try {
            // Spaces, hyphens and '+' are removed before prefix checks, so "+86 138-0013-8000"
            // becomes "8613800138000".
            phoneNumber = phoneNumber.replaceAll(" ", "");
            phoneNumber = phoneNumber.replaceAll("-", "");
            phoneNumber = phoneNumber.replace("+", "");
            // A leading 86 is dropped unless the whole number is 7 or 8 digits, which is kept as a
            // local number starting with 86.
            if (phoneNumber.matches("^86.*") && phoneNumber.length() != 7 && phoneNumber.length() != 8) {
                phoneNumber = phoneNumber.substring(2);
            }
            // After the 86 step, one five-digit dial prefix is removed: "1259313800138000" becomes
            // "13800138000".
            if (phoneNumber.matches("^12593.*|17951.*|17909.*|17911.*")) {
                phoneNumber = phoneNumber.substring(5);
            }
            // A 12-digit number whose last 11 form a mobile number loses its first digit:
            // "013800138000" becomes "13800138000".
            if (phoneNumber.length() == 12) {
                String phoneNumberTmp = phoneNumber.substring(1, phoneNumber.length());
                if (CallUtil.isMobileNumber(phoneNumberTmp)) {
                    phoneNumber = phoneNumberTmp;
                }
            }
        } catch (Exception e) {
            // A null input throws inside the try, lands here and is returned as null.
            e.printStackTrace();
        }
        return phoneNumber;
    }

    /**
     * 简单移除号码前缀
     */
    public static String removeSimplePrefix(String phoneNumber) {
        if (phoneNumber != null) {
            // Same as formatPhonenumber but also removes '+'; no country prefix is removed.
            return phoneNumber.replaceAll(" ", "").replaceAll("-", "").replace("+", "");
        }
        return phoneNumber;
    }


    public static String hidePhoneNumber(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            phone = removePrefix(phone);
            // Masks characters 3 to 6 of at least 7 left after prefix removal; "13800138000"
            // becomes "138****8000". A shorter number is returned unmasked.
            if (phone.length() >= 7) {
                phone = phone.substring(0, 3) + "****" + phone.substring(7);
            }
        }

        return phone;
    }
}
