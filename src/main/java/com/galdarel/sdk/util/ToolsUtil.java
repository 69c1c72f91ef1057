/*
 * Validates input strings with whole-string regular expressions. For ID numbers it also checks the
 * last character against a weighted checksum.
 */
package com.galdarel.sdk.util;

/**
 * 输入校验: 手机号/邮箱, 密码, 账号, 身份证号
 */
public class ToolsUtil {
	private static final int[] SFZ_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String SFZ_CHECK = "10X98765432";

	// 11位手机号或邮箱
	public static boolean checkPhoneAndEmail(String text) {
		return text != null && (text.matches("1\\d{10}") || text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"));
	}

	// 6-20位数字/字母
	public static boolean checkPassword(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,20}");
	}

	// 6-20位中/英文+数字, 不能是纯数字
	public static boolean checkAccount(String account) {
		// The second test rejects names made only of digits: "abc123" passes, "123456" fails.
		return account != null && account.matches("[\\u4e00-\\u9fa5A-Za-z0-9]{6,20}") && !account.matches("\\d+");
	}

	// 18位身份证号, 末位为校验码
	public static boolean checkSfz(String idcard) {
		if (idcard == null || !idcard.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * SFZ_WEIGHTS[i];
		}
		// The weighted digit sum mod 11 indexes SFZ_CHECK: a sum of 189 leaves 2, so the last
		// character must be X or x.
		return SFZ_CHECK.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
	}
}
