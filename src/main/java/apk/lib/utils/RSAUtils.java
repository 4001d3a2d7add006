package apk.lib.utils;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密；RSA/ECB/NoPadding，同一明文得同一密文
 */
public class RSAUtils {

	private static final String TRANSFORMATION = "RSA/ECB/NoPadding";

	public static PublicKey buildRSAPublicKey(byte[] x509) throws NoSuchAlgorithmException, InvalidKeySpecException {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(x509));
	}

	/**
	 * @return 密文；key为null或加密失败时为null
	 */
	public static byte[] encrypt(PublicKey key, byte[] data) {
		if (key == null) return null;
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	/**
	 * 加密后转十六进制；失败时为空串
	 */
	public static String cipherToHex(PublicKey key, String plain) {
		byte[] cipher = null;
		try {
			cipher = encrypt(key, plain.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8总是可用
		}
		if (cipher == null) return "";
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher) hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
