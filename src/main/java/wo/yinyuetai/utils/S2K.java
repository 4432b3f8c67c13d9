/*
 * Loads the s2k_chris native library once and forwards s_2_k to its native s2k.
 */
package wo.yinyuetai.utils;

public class S2K {
	static {
		System.loadLibrary("s2k_chris");
	}

	public static String s_2_k(String encrypt_s) {
		return s2k(encrypt_s);
	}

	private static native String s2k(String encrypt_s);
}
