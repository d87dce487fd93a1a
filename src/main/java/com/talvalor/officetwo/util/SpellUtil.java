/*
 * Turns a string into pinyin initials one character at a time, using a transliterator that is
 * created once and shared by all calls.
 */
package com.talvalor.officetwo.util;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音首字母 (for A-Z sorting and indexing), using ICU's "Han-Latin" transliterator.
 */
public class SpellUtil {

	private static Transliterator transliterator;

	/**
	 * Built on first use under the class lock, then reused by every later call.
	 */
	private static synchronized Transliterator get() {
		if (transliterator == null) {
			// Han-Latin gives pinyin with tone marks, and Latin-ASCII strips them, so the first
			// character is a plain letter.
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator;
	}

	/**
	 * 汉字转换为拼音首字母(小写), 其他字符原样保留. 例如 "张三" 得 "zs", "A店" 得 "Ad".
	 */
	public static String converterToFirstSpell(String chines) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chines.length(); i++) {
			char c = chines.charAt(i);
			// Each Han character is transliterated on its own, so a character with several
			// readings gets one reading without context. A result that does not start with a
			// letter keeps the original character. A null input throws.
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				String pinyin = get().transliterate(String.valueOf(c)).trim();
				if (pinyin.length() > 0 && Character.isLetter(pinyin.charAt(0))) {
					sb.append(Character.toLowerCase(pinyin.charAt(0)));
				} else {
					sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
