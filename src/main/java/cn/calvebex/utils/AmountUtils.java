/*
 * Converts money amounts between BigDecimal, double and whole hundredths, truncating toward zero
 * through RoundingMode.DOWN and intValue.
 */
package cn.calvebex.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AmountUtils {
	/**
	 * 取两位小数
	 * */
	public static String bigDecimalToString(BigDecimal amount){
		return amount.setScale(2, RoundingMode.DOWN).toString();
	}

	public static int bigDecimalToInt(BigDecimal amount){
			amount.setScale(2, RoundingMode.DOWN);
		// intValue drops the fraction: 12.345 becomes 1234.5 and then 1234.
		return amount.multiply(new BigDecimal(100)).intValue();
	}

	public static int doubleToInt(Double d){
		return BigDecimal.valueOf(d).multiply(new BigDecimal(100)).intValue();
	}

	public static String intToString(int fen){
		String result;

		if(fen==0){
			result = "0.00";
		}else{
			// A non-zero input is divided by 100 and shown with two decimals: 1234 gives 12.34,
			// 100 gives 1.00 and -5 gives -0.05.
			BigDecimal b = new BigDecimal(fen);
			b = b.divide(new BigDecimal(100));
			result = b.setScale(2, RoundingMode.DOWN).toString();
		}

		return result;
	}
}
