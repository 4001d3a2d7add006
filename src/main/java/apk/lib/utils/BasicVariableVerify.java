package apk.lib.utils;

import java.util.regex.Pattern;

/**
 * 基本数据校验
 */
public class BasicVariableVerify {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean emailValidate(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}
}
