/*
 * Shared constants: an elevation value and the two ends of the alpha range, 0 for transparent and
 * 255 for opaque.
 */
package cn.calvebex.utils;

public class AppUtils {
	public static final int ELEVATION = 20;
	public static final int ALPHA_TRANSPARENT = 0;
	public static final int ALPHA_OPAQUE = 255;
}
