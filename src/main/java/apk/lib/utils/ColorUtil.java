package apk.lib.utils;

public class ColorUtil {

	/**
	 * 替换颜色的透明度(0-255)
	 */
	public static int changeAlpha(int color, int alpha) {
		return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
	}
}
