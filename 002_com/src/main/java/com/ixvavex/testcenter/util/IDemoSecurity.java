/*
 * Reversible string encryption whose key comes from a user key.
 */
package com.ixvavex.testcenter.util;

/**
 * 可逆的口令加解密，密钥由用户密钥决定。
 */
public interface IDemoSecurity {

	public void setUserKey(String userKey) throws Exception;

	public String encrypt(String in) throws Exception;

	public String decrypt(String in) throws Exception;
}
