/*
 * Splits a string into tokens in one left-to-right pass. ASCII characters collect in a buffer that
 * is flushed as one LATIN token when a non-ASCII character or the end of input arrives. Each
 * non-ASCII character becomes a PINYIN token when pinyin4j knows a reading, otherwise an UNKNOWN
 * token. One shared instance, created lazily under a lock, keeps the output format that is set
 * once in the constructor.
 */
package com.valrotec.contacts;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * 把文字切成记号（基于 pinyin4j）：每个汉字一个 PINYIN 记号（target 为大写无声调拼音），
 * 连续的 ASCII 字符合成一个 LATIN 记号，其它字符各为一个 UNKNOWN 记号。
 */
public class HanziToPinyin {
	private static HanziToPinyin sInstance;
	private final HanyuPinyinOutputFormat mFormat;

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		/** 原文 */
		public String source;
		/** LATIN/UNKNOWN 与原文相同，PINYIN 为拼音 */
		public String target;

		Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private HanziToPinyin() {
		mFormat = new HanyuPinyinOutputFormat();
		mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Any char below 128 counts as Latin, including digits, spaces and punctuation.
			// Example: "ab张3" gives LATIN "ab", then PINYIN 张 with target "ZHANG", then LATIN "3".
			if (c < 128) {
				latin.append(c);
				continue;
			}
			if (latin.length() > 0) {
				tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
				latin.setLength(0);
			}
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// 上面的格式组合是合法的，不会发生
			}
			String source = String.valueOf(c);
			if (pinyins != null && pinyins.length > 0) {
				// For characters with several readings, only the first reading pinyin4j returns is
				// kept.
				tokens.add(new Token(Token.PINYIN, source, pinyins[0]));
			} else {
				tokens.add(new Token(Token.UNKNOWN, source, source));
			}
		}
		if (latin.length() > 0) {
			tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
		}
		return tokens;
	}
}
