/*
 * Stand-in for the share component's initial lookup: the initial of a character, a Chinese
 * character's from its pinyin (pinyin4j), '0' where there is none.
 */
package com.meltavex.mobile.rmsdk.component.share.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

public class Dict {

	public static char char2Initial(char ch) {
		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
			return Character.toUpperCase(ch);
		}
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(ch);
		if (pinyin != null && pinyin.length > 0) {
			return Character.toUpperCase(pinyin[0].charAt(0));
		}
		return '0';
	}
}
