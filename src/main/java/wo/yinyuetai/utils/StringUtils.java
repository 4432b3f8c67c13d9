/*
 * Static string helpers: null-safe checks for emptiness, email, mobile number, full-width
 * characters and Chinese text, plus helpers that turn titles and image URLs into file names, hash
 * with MD5 and pull an artist name out of a title.
 */
package wo.yinyuetai.utils;

import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {
	/**
	 * The whole string must match: a local part of word characters, dots, plus or minus signs, an
	 * @, then at least two dot-separated labels.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Exactly 11 digits, the first being 1.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 给字符串加上引号，用于拼接JSON
	 */
	public static String markStr(String str) {
		return "\"" + str + "\"";
	}

	public static boolean emailCheck(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean phoneCheck(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * 是否含有全角字符
	 */
	public static boolean checkFull(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// U+3000 is the ideographic space and U+FF01 to U+FF5E are the full-width forms of the
			// printable ASCII characters.
			if (c == '\u3000' || (c >= '\uff01' && c <= '\uff5e')) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否含有汉字
	 */
	public static boolean checkChinese(String str) {
		return str != null && CHINESE.matcher(str).find();
	}

	/**
	 * 去掉文件名里不能用的字符
	 */
	public static String encode(String name) {
		// Backslash, slash, colon, star, question mark, quote, angle brackets, pipe and any
		// whitespace each become an underscore, so "A/B C" becomes "A_B_C".
		return name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
	}

	/**
	 * 图片地址对应的本地文件名
	 */
	public static String getImageName(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// For ".../cover.png" the suffix is ".png"; a name with no dot gets no suffix.
		String suffix = dot < 0 ? "" : name.substring(dot).replaceAll("[^.\\w]", "");
		return getMD5(url) + suffix;
	}

	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes from sign-extending, so each byte gives
				// exactly two lowercase hex digits and the 16-byte digest gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// On any failure the input comes back unhashed.
			return str;
		}
	}

	/**
	 * 艺人名为空时从“艺人-歌名”形式的标题里取出艺人名
	 */
	public static String splitStr(String artistName, String title) {
		if (!isEmpty(artistName)) {
			return artistName;
		}
		if (title != null && title.contains("-")) {
			// A title of "Artist - Song" gives "Artist"; a title without a dash gives an empty
			// string.
			return title.substring(0, title.indexOf('-')).trim();
		}
		return "";
	}
}
