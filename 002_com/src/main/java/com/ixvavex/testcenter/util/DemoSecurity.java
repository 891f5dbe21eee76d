/*
 * Encrypts and decrypts strings with AES in ECB mode. The key is the first 16 bytes of the SHA-256
 * digest of a user key, and setUserKey must run before either call. Ciphertext is carried as
 * lowercase hex.
 */
package com.ixvavex.testcenter.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 以用户密钥的 SHA-256 摘要前 16 字节作 AES 密钥，密文以十六进制串保存。
 */
public class DemoSecurity implements IDemoSecurity {

	private SecretKeySpec key;

	public DemoSecurity(String userKey) throws Exception {
		if (userKey != null) {
			setUserKey(userKey);
		}
	}

	public void setUserKey(String userKey) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(userKey.getBytes("UTF-8"));
		byte[] k = new byte[16];
		System.arraycopy(digest, 0, k, 0, 16);
		key = new SecretKeySpec(k, "AES");
	}

	public String encrypt(String in) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] out = cipher.doFinal(in.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : out) {
			// Each byte becomes two hex digits, high nibble first, and masking with 0xf drops sign
			// extension: byte 0xAB gives "ab".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public String decrypt(String in) throws Exception {
		// Undoes the hex encoding two characters per byte, ignoring an odd trailing character.
		byte[] data = new byte[in.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(in.substring(i * 2, i * 2 + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(data), "UTF-8");
	}
}
