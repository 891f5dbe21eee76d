package tc.service.util;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 解码（VP 用户文件中的密码以 Base64 传送）。
 */
public class Base64Encode {
	public static byte[] decode(String s) {
		return Base64.decodeBase64(s);
	}
}
