/*
 * Defines the license checks a request goes through: license validity, the online-user count
 * against the licensed number, and the license type. Return codes are documented on the methods
 * that have them.
 */
package com.allarel.struts.controller;

import javax.servlet.http.HttpServletRequest;

/**
 * 许可校验: 许可是否有效、在线人数是否超出许可数。
 */
public interface ICheckControl {

	/** -1 许可无效, 0 超出在线人数, 1 通过 */
	public int CheckLiscence(HttpServletRequest request);

	public int CheckLiscencePublic(HttpServletRequest request) throws Exception;

	public int getType();

	public String getTypeName();

	public boolean checkLicenseAvaliable();

	public boolean checkLicenseNumAvaliable(String ip, String sessionId, String userName);

	/** 1 许可人数已满, 0 未满 */
	public int checkLicenseIsAvaliable();
}
