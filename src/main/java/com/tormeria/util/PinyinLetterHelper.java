/*
 * Converts Chinese text to Hanyu pinyin with pinyin4j, one character at a time, and builds search
 * aids from it: uppercase initials, readings for each character, and a highlight match. For every
 * character only the first reading pinyin4j offers is used. Characters outside the three CJK
 * blocks that isChinese tests pass through unchanged, uppercased where the method uppercases.
 * getIntelligentIdentity combines getFirstLeterAll and getPinyinAllLetterArray, and relies on both
 * giving one entry per character of name, so an index into either points at the same character of
 * name.
 */
package com.tormeria.util;

import android.text.TextUtils;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音工具类
 */
public final class PinyinLetterHelper {
	
	/**
	 * 取出第一个字的拼音（带声调数字）。如果不是汉字，则返回原字符，大写；为空或无法转换时返回"!"
	 * @param name 任意字符串
	 * @return
	 */
	public static String getPinyinFirstLetter(String name) {
		StringBuffer buffer = new StringBuffer();
		if(TextUtils.isEmpty(name)){
			buffer.append("!");
			return buffer.toString();
		} else {
			if(isChinese(name.charAt(0))) {
				// pinyin4j readings end in a tone digit, so 张 gives "zhang1" and the method
				// returns "ZHANG1".
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
				if(pinyins != null && pinyins.length > 0) {
					buffer.append(pinyins[0]);
				} else {
					buffer.append("!");
				}
			} else {
				buffer.append(String.valueOf(name.charAt(0)));
			}
		}
		return buffer.toString().toUpperCase();
	}
	
	/**
	 * 取出所有字的拼音（不带声调）。如果不是汉字，则保留原字符
	 * @param name 任意字符串
	 * @return
	 */
	public static String getPinyinAllLetter(String name) {
		StringBuffer buffer = new StringBuffer();
		if(!TextUtils.isEmpty(name)){
			char[] c = name.toCharArray();
			for (int i = 0; i < c.length; i++) {
				if(isChinese(c[i])) {
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c[i]);
					if(pinyins != null && pinyins.length > 0) {
						// A Chinese character with no reading adds nothing here, so the result can
						// be shorter than name.
						buffer.append(pinyins[0].substring(0, pinyins[0].length()-1)); //丢掉最后一位声调数字
					}
				} else {
					buffer.append(c[i]);
				}
			}
		}
		return buffer.toString();
	}
	
	/**
	 * 判断是不是汉字
	 * @param c
	 * @return
	 */
	public static boolean isChinese(char c) {
		// Only these three blocks count; any other character, CJK punctuation included, is treated
		// as non-Chinese and copied by the callers.
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
			return true;
		}
		return false;
	}
	
	/**
	 * 取所有字的拼音首字母
	 * @param name
	 * @return
	 */
	public static String getFirstLeterAll(String name) {
		StringBuilder all = new StringBuilder();
		if(!TextUtils.isEmpty(name)){
			char[] c = name.toCharArray();
			for (int i = 0; i < c.length; i++) {
				if(isChinese(c[i])) {
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c[i]);
					if(pinyins != null && pinyins.length > 0) {
						all.append(pinyins[0].substring(0, 1).toUpperCase());  //取首字母
					} else {
						// A character without a reading stands for itself, so positions in the
						// result keep matching positions in name.
						all.append(c[i]);
					}
				} else {
					all.append(String.valueOf(c[i]).toUpperCase());
				}
			}
		}
		return all.toString();
	}
	
	/**
	 * 取所有字的拼音列表（大写）
	 * @param name 姓名
	 * @return 每个字的拼音列表，末尾附所有字的首字母
	 */
	public static ArrayList<String> getPinyinAllLetterArray(String name) {
		ArrayList<String> list = new ArrayList<String>();
		if(!TextUtils.isEmpty(name)){
			char[] c = name.toCharArray();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < c.length; i++) {
				String s = null;
				if(isChinese(c[i])) {
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c[i]);
					if(pinyins != null && pinyins.length > 0) {
						s = pinyins[0].substring(0, pinyins[0].length()-1).toUpperCase(); //丢掉最后一位声调数字
						
					} else {
						s = String.valueOf(c[i]);
					}
				} else {
					s = String.valueOf(c[i]).toUpperCase();
				}
				
				// One entry per character; a character with no reading is its own entry, in the
				// initials too. For "张三" the list is ["ZHANG", "SAN", "ZS"].
				list.add(s);
				
				if(!StringUtil.isEmpty(s)) {
					buffer.append(s.charAt(0));
				}
			}
			list.add(buffer.toString()); //所有字的首字母
		}
		return list;
	}
	
	
	
	/**
	 * 智能识别，生成高亮字符串
	 * @param name 姓名
	 * @param key 高亮的关键字
	 * @return 高亮字符串
	 */
	public static String getIntelligentIdentity(String name, String key) {
		String firstNameAll = getFirstLeterAll(name);
		ArrayList<String> arrPinYin = getPinyinAllLetterArray(name);
		
		String copyKey = key;
		StringBuilder hightLight = new StringBuilder();
		
		// Exact match on the initials comes first: for name "张三" and key "ZS", index is 0 and the
		// highlight is "张三". The key must be uppercase to match letters.
		int index = firstNameAll.indexOf(copyKey);
		if(index != -1) { //匹配到的有可能是姓名中间的
			hightLight.append(name.substring(index, copyKey.length() + index));
		} else {
			index = firstNameAll.indexOf(copyKey.substring(0, 1)); //必须匹配到一个字母或更多
			if(index != -1) {
				//匹配起始点之后的拼音总长度不能小于关键字长度
				int length = 0;
				// The sum also counts the trailing all-initials entry of arrPinYin.
				for (int i = index; i < arrPinYin.size(); i++) {
					length += arrPinYin.get(i).length();
				}
				
				if(length >= copyKey.length()) {
					// Walks the readings from index and uses up the key. For key "ZHANGS", "ZHANG"
					// is a shorter prefix, so 张 is kept and the key becomes "S"; "SAN" then starts
					// with "S", so 三 is kept and the loop stops with "张三".
					for (int i = index; i < arrPinYin.size(); i++) {
						String pinyin = arrPinYin.get(i);
						
						if(pinyin.length() >= copyKey.length() && pinyin.startsWith(copyKey)) { //拼音以剩余关键字开头，则直接截取
							hightLight.append(name.substring(i, i+1));
							break;
						} else if(pinyin.length() < copyKey.length() && copyKey.startsWith(pinyin)) {
							hightLight.append(name.substring(i, i+1));
							copyKey = copyKey.substring(copyKey.indexOf(pinyin) + pinyin.length()); //去掉pinyin
						} else {
							//这个情况连包含都无法满足
							hightLight.setLength(0);
							break;
						}
					}
				}
			}
		}
		return hightLight.toString();
	}
}
