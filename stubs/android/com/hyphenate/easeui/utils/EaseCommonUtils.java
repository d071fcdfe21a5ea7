// Plain stand-in for the Hyphenate EaseUI kit: its helpers so that the app's code runs;
// setUserInitialLetter files a user under the first letter of the nick (or username), pinyin for
// Chinese, "#" otherwise.
package com.hyphenate.easeui.utils;

import android.text.TextUtils;

import com.hyphenate.easeui.domain.EaseUser;

import net.sourceforge.pinyin4j.PinyinHelper;

public class EaseCommonUtils {

    public static void setUserInitialLetter(EaseUser user) {
        String name = !TextUtils.isEmpty(user.getNick()) ? user.getNick() : user.getUsername();
        String letter = "#";
        if (!TextUtils.isEmpty(name)) {
            char c = name.charAt(0);
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0 && !pinyin[0].isEmpty()) {
                c = pinyin[0].charAt(0);
            }
            if (c < 128 && Character.isLetter(c)) {
                letter = String.valueOf(Character.toUpperCase(c));
            }
        }
        user.setInitialLetter(letter);
    }
}
