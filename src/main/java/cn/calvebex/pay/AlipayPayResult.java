/*
 * Splits a raw payment result on semicolons and keeps the braced value of each known key. Keys
 * that are absent or malformed are left as empty strings.
 */
package cn.calvebex.pay;

/**
 * 支付宝支付结果：解析PayTask.pay返回的resultStatus={..};memo={..};result={..}
 */
public class AlipayPayResult {

	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public AlipayPayResult(String rawResult) {
		if (rawResult == null) return;
		for (String part : rawResult.split(";")) {
			// resultStatus must be tested before result, because it also starts with "result".
			if (part.startsWith("resultStatus")) resultStatus = getValue(part, "resultStatus");
			else if (part.startsWith("result")) result = getValue(part, "result");
			else if (part.startsWith("memo")) memo = getValue(part, "memo");
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		// For memo={} the prefix has length 6 and the last brace is at index 6, giving an empty
		// value. A missing brace gives -1, which also yields an empty value.
		return content.startsWith(prefix) && end >= prefix.length() ? content.substring(prefix.length(), end) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
