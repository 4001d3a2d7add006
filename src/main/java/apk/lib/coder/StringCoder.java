package apk.lib.coder;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 字符串编码
 */
public class StringCoder {

	private static final ConcurrentHashMap<String, String> MD5_CACHE = new ConcurrentHashMap<String, String>();

	/**
	 * 32位小写十六进制MD5(UTF-8)
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 同MD5，结果记住以便重复使用
	 */
	public static String MD5UseCache(String s) {
		String md5 = MD5_CACHE.get(s);
		if (md5 == null) {
			md5 = MD5(s);
			MD5_CACHE.put(s, md5);
		}
		return md5;
	}

	public static String androidBase64Encode(String s) {
		try {
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String androidBase64Decode(String s) {
		try {
			return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
