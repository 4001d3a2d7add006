package cn.calvebex.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Amounts travel in fen and show in yuan: the rules every payment screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class AmountUtilsTest {

	@Test
	public void fenShowAsYuanWithTwoDecimalsAndYuanGoBackToFen() {
		assertEquals("0.00", AmountUtils.intToString(0));
		assertEquals("0.05", AmountUtils.intToString(5));
		assertEquals("123.40", AmountUtils.intToString(12340));
		assertEquals(1999, AmountUtils.bigDecimalToInt(new BigDecimal("19.99")));
		assertEquals(1999, AmountUtils.bigDecimalToInt(new BigDecimal("19.999")));
		assertEquals(29, AmountUtils.doubleToInt(0.29));
	}
}
